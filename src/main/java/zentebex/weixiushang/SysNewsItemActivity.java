/*
 * Shows one message body: a "content" extra as plain text, or else a "content2" extra rendered as
 * HTML; with neither extra the text view keeps its layout text.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SysNewsItemActivity extends Activity {

	@ViewInject(R.id.sys_content)
	private TextView sys_content;
	String flog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_sys_news);
		// Must follow setContentView so that the annotated sys_content field finds its view.
		ViewUtils.inject(this);
		Intent intent = getIntent();

		if (intent.hasExtra("content")) {
			flog = intent.getStringExtra("content");
			sys_content.setText(flog);
		} else if (intent.hasExtra("content2")) {
			flog = intent.getStringExtra("content2");
			sys_content.setText(Html.fromHtml(flog));
		}

	}

}
