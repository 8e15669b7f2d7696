/*
 * Keeps two background services alive: on each broadcast it restarts whichever one has stopped,
 * but only while the saved start flag equals 1.
 */
package zentebex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 服务守护：TIME_TICK和LIVE_BROADCAST时，服务应在运行(MAP_SERVICE_START为1)却已停止的，重新启动
 */
public class LiveBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other value, including the 2 that MapActivity writes on exit or a missing key read
		// as 0, makes the broadcast a no-op.
		if (context.getSharedPreferences(Config.STR_SHARED_TAG, Context.MODE_PRIVATE)
				.getInt(Config.STR_SERVICE_START, 0) != 1) {
			return;
		}
		if (!Common.check_service_is_live(context)) {
			Common.start_cmd_service(context);
		}
		if (!Common.check_live_service_is_live(context)) {
			Common.start_live_service(context);
		}
	}
}
