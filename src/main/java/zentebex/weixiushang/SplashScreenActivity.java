/*
 * Shows the launch screen and decides where the app goes next. If no "first_open_check" value has
 * been stored, it opens FirstOpenActivity straight away. Otherwise it fades the splash in and runs
 * the update check from the UpdateManager singleton on a background thread. That thread posts
 * CLOSESPLASH to the main-thread handler after SPLASHTIME, which opens MainActivity with the check
 * result as an extra and finishes.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentebex.common.UpdateManager;

/**
 * 闪屏页
 * 
 */
public class SplashScreenActivity extends Activity {

	/** 本页面结束常量 */
	private final static int CLOSESPLASH = 1;
	/** 闪屏持续时间 */
	private final static long SPLASHTIME = 1500;

	/**
	 * STOPSPLASH plays the fade-out and schedules CLOSESPLASH 200 ms later.
	 */
	private final static int STOPSPLASH = 0;

	private Animation animatino_action;
	private Animation animatino_gone;
	private LinearLayout splash;
	private TextView tv;

	/**
	 * Stops the update check from running more than once in this activity instance.
	 */
	private int CheckLoginCount = 0; // 调用检查登录更新的次数

	/**
	 * Shared singleton. checkUpdate is written on the worker thread and read later by the handler
	 * on the main thread.
	 */
	UpdateManager manager = UpdateManager.getInstance();
	private int status = 0;
	// 闪屏Handler
	private Handler splashHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created while the activity is built on the main thread, so these
			// cases can touch views.
			switch (msg.what) {
			case STOPSPLASH:
				splash.startAnimation(animatino_gone);
				splashHandler.sendEmptyMessageDelayed(CLOSESPLASH, 200);
				break;
			case CLOSESPLASH:
				splash.setVisibility(View.GONE);
				Intent intent = new Intent(SplashScreenActivity.this,
						MainActivity.class);
				// The result is passed as its string form, for MainActivity to read as a string
				// extra.
				intent.putExtra("checkUpdate",
						String.valueOf(manager.checkUpdate));
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 屏蔽按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default key handling, including Back,
		// does not run while the splash shows.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		// 初始化更新管理器
		manager.setContext(getApplicationContext());
		// 判断是否首次启动
		SharedPreferences prefs = getSharedPreferences("first_open",
				Context.MODE_PRIVATE);
		// The empty default means the value has never been written.
		String name = prefs.getString("first_open_check", "");

		// On first launch the splash animation and the update check are skipped, and this activity
		// finishes right after starting FirstOpenActivity.
		if (name == "") {
			Intent intent = new Intent(SplashScreenActivity.this,
					FirstOpenActivity.class);
			startActivity(intent);
			finish();
		} else {
			// 初始化动画
			animatino_action = AnimationUtils.loadAnimation(this,
					R.anim.alpha_action);
			animatino_gone = AnimationUtils.loadAnimation(this,
					R.anim.alpha_gone);
			splash = (LinearLayout) findViewById(R.id.splashscrren);
			splash.startAnimation(animatino_action);

			// The update check talks to the server, so it runs off the main thread.
			Thread mythread = new Thread(networkTask);
			mythread.start();
		}
	}

	Runnable networkTask = new Runnable() {
		// 在这里调用服务器的接口检查更新
		@Override
		public void run() {
			// CLOSESPLASH is sent after SPLASHTIME (1500 ms) whether the check succeeds or throws,
			// so the splash always closes.
			Message msg = new Message();
			msg.what = CLOSESPLASH;
			try {
				if (0 == CheckLoginCount) {
					// 进行更新检查
					manager.checkUpdate = manager.checkUpdate2();
					CheckLoginCount++;
					splashHandler.sendMessageDelayed(msg, SPLASHTIME);
				}
			} catch (Exception e) {
				// 出错时仍然关闭闪屏
				splashHandler.sendMessageDelayed(msg, SPLASHTIME);

			}

		}
	};

}
