package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;
import zentebex.common.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** Shared steps of the screen tests: the backend stand-in, waiting for the main looper, following started screens, reading views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startBackend() {
		PlatformServer.start();
		PlatformServer.reset();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (advancing its clock) until the condition holds, for at most 10 s. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the screen that the given one starts, checks its class and starts it. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The intent of the next screen that the activity starts, waiting for it. */
	protected static Intent nextIntent(Activity from) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(started[0]);
		return started[0];
	}

	/** Stores a login as the login screen does after a successful login. */
	protected static void loggedIn(String user, String password) {
		prefs().edit().putString("MAP_LOGIN_USERNAME", user).putString("MAP_LOGIN_PASSWORD", password).commit();
	}

	/** Opens the home screen as the login screen opens it after a successful login. */
	protected static MapActivity openHome(String user, String password) {
		loggedIn(user, password);
		Intent intent = new Intent(context(), MapActivity.class)
				.putExtra("str_user_name", user).putExtra("str_password", password)
				.putExtra("is_forwarding", "0").putExtra("parent_id", "0");
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	/** Starts the app as the launcher does, after its first run, and follows the splash to the login screen. */
	protected static MainActivity openLoginScreen() {
		context().getSharedPreferences("first_open", Context.MODE_PRIVATE).edit()
				.putString("first_open_check", "1").commit();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		return next(splash, MainActivity.class);
	}

	/** The platform pushes a new order (10001) to the logged-in user: LoginThreadService passes it on as this broadcast. */
	protected static void pushOrder(int repairId, String body) {
		context().sendBroadcast(new Intent(Config.STR_MYBROADCAST).putExtra("what", 10001).putExtra("obj", body).putExtra("arg1", repairId));
	}

	/** Ends the screen's 获取验证码 countdown, whose thread would post for 30 s more, into later tests' setup. */
	protected static void endCountdown(Activity screen) {
		ReflectionHelpers.setField(screen, "wait_time", -1);
	}

	/** The preferences where the app keeps the login and the service state (MAP_SHARE_LOGIN_TAG). */
	protected static SharedPreferences prefs() {
		return context().getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The adapter's view at this position (header rows count). */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The list's own rows, without the header and footer rows. */
	private static ListAdapter data(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** How many own rows the list has (0 before it has an adapter). */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : data(list).getCount();
	}

	/** The texts of these views of an own row, joined with "|". */
	protected static String rowTexts(ListView list, int row, int... ids) {
		View v = data(list).getView(row, null, list);
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(b.length() > 0 ? "|" : "").append(text(v, id));
		}
		return b.toString();
	}

	/** The texts of one view of every own row, as the adapter shows them. */
	protected static List<String> column(ListView list, int id) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			l.add(rowTexts(list, i, id));
		}
		return l;
	}

	/** The page's text (tags dropped), read through the stand-in. */
	protected static String pageText(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8").replaceAll("<[^>]+>", "");
	}
}
