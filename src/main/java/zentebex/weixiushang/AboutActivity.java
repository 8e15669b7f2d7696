/*
 * Shows the app name and the installed version name in a text view built in code, with no layout
 * file.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		// Padding is in raw pixels, not dp.
		tv.setPadding(30, 30, 30, 30);
		String version = "";
		try {
			// A failed lookup leaves the version text empty.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		tv.setText(getString(R.string.app_name) + "\n版本：" + version);
		setContentView(tv);
	}
}
