package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/** Shared steps of the screen tests: the backend stand-in, waiting for the main looper, following started screens. */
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
		context().getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).edit()
				.putString("MAP_LOGIN_USERNAME", user).putString("MAP_LOGIN_PASSWORD", password).commit();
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
}
