/*
 * Runs as a sticky service that keeps a one-second heartbeat thread broadcasting a keep-alive
 * intent, and listens for the is_live_map_send broadcast, which refreshes a shared timestamp.
 * onStart starts the thread only when none is running and records state 1 in MAP_SHARE_LOGIN_TAG.
 * onDestroy stops the thread and unregisters both receivers. It then either exits the process or
 * calls Common to restart, depending on that stored state.
 */
package zentebex.weixiushang;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import zentebex.common.Common;
import zentebex.common.LiveBroadcastReceiver;

public class LiveThreadService extends Service {
	private Thread socket_thread = null;

	/**
	 * Loop flag for the heartbeat thread: onStart sets it to false, and stop_login and close_all
	 * set it to true.
	 */
	private boolean is_close = true;
	private long long_last_up_time = System.currentTimeMillis();
	/**
	 * Seven seconds in milliseconds, compared in the heartbeat loop with the time since
	 * long_last_up_time.
	 */
	private long long_restart_live_time = 1000*7;
	private LiveBroadcastReceiver LiveBroadcastReceiver;
	private SelfLiveBroadcastReceiver SelfLiveBroadcastReceiver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand delivers to onStart, where the work happens.
		return super.onStartCommand(intent, android.app.Service.START_STICKY,
				startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		SharedPreferences MAP_LOGIN = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		
		long_last_up_time = System.currentTimeMillis();

		// Prevents a second thread when onStart runs again on the same instance.
		if (socket_thread == null) {
			is_close = false;
			socket_thread = new Thread(new login());
			socket_thread.start();
		}
		// State 1 marks a normal start; onDestroy reads it to choose between restarting and
		// exiting.
		MAP_LOGIN.edit().putInt("MAP_SERVICE_START", 1).commit();
		// The receivers are registered once per service instance: onDestroy unregisters these two.
		if (LiveBroadcastReceiver != null) {
			return;
		}
		LiveBroadcastReceiver = new LiveBroadcastReceiver();
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(LiveBroadcastReceiver, filter2);
		
		final IntentFilter filter;
		//注册广播
		filter = new IntentFilter();
		SelfLiveBroadcastReceiver = new SelfLiveBroadcastReceiver();
		filter.addAction("zentebex.weixiushang.is_live_map_send");
		this.registerReceiver(SelfLiveBroadcastReceiver, filter);

	}

	/**
	 * Setting the flag lets the loop exit after its current sleep; dropping the reference lets a
	 * later onStart create a fresh thread.
	 */
	public void stop_login() {
		is_close = true;
		socket_thread = null;
	}

	@Override
	public void onDestroy() {
		// This instance's heartbeat thread ends; a restarted service starts its own.
		stop_login();
		this.unregisterReceiver(SelfLiveBroadcastReceiver);
		this.unregisterReceiver(LiveBroadcastReceiver);
		SharedPreferences MAP_LOGIN = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		int service_start = MAP_LOGIN.getInt("MAP_SERVICE_START", 0);

		// Any value other than 1 ends the process through close_all.
		if (service_start != 1) {
			close_all();
		} else {
			Common.send_live_broad(this);
			Common.start_cmd_service(this);
		}
	}

	public void close_all() {
		is_close = true;
		socket_thread = null;
		stopForeground(true);
		SharedPreferences MAP_LOGIN = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		MAP_LOGIN.edit().putInt("MAP_SERVICE_START", 2).commit();
		// System.exit ends the whole process, so no code after close_all runs.
		System.exit(0);
	}

	public class login implements Runnable {
		@Override
		public void run() {

			while (!is_close) {
				try {
					Thread.sleep(1000);
					// After more than seven seconds without an update, the timestamp is reset to
					// now; the broadcast below is sent on every pass either way.
					if (System.currentTimeMillis() - long_last_up_time > long_restart_live_time) {
						long_last_up_time = System.currentTimeMillis();
					}
					Intent intentss = new Intent(
							"zentebex.weixiushang.is_live_live_send");
					intentss.putExtra(
							"live",
							"我是守护进程，我还活着，请不要担心，赶紧更新时间吧");
					sendBroadcast(intentss);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	// 广播接收
		public class SelfLiveBroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent_SendSocket) {
				if ("zentebex.weixiushang.is_live_map_send".equals(intent_SendSocket
						.getAction())) {
					// Runs on the main thread, while the heartbeat thread also writes this field.
					long_last_up_time = System.currentTimeMillis();
					intent_SendSocket.getExtras();
				}

			}
		}
}
