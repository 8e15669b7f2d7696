/*
 * Marks the first launch as done and moves straight on to MainActivity.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 首次启动：记录已启动过，进入登录页
 */
public class FirstOpenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// commit writes synchronously, so the flag is stored before the next screen starts.
		getSharedPreferences("first_open", Context.MODE_PRIVATE).edit()
				.putString("first_open_check", "1").commit();
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes this screen from the back stack.
		finish();
	}
}
