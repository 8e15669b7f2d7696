/*
 * Shows the frequently-asked-questions screen under a custom title bar whose back area closes the
 * activity by routing a synthetic Back key-down event through onKeyDown.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FQA_Activity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView or the window rejects
		// it, and setFeatureInt below then fills that title with the titlebar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activirty_fqa);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		LinearLayout LinearLayoutButton = (LinearLayout)findViewById(R.id.btn_title_bar_back);
		LinearLayoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, key);
			}
		});
		TextView title = (TextView) findViewById(R.id.txt_title_bar);
		title.setText("常见问题");
	}

	// 设置返回键可用
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return false;
		}
}
