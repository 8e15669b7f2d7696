/*
 * Robolectric tests of app start-up. The first run goes from the splash screen to the first-open
 * screen, records that run in the `first_open` preferences, and then opens the login screen. Later
 * starts check for an update and pass the result to the login screen as the `checkUpdate` extra. A
 * newer version offers a dialog only once, and the login screen shows the saved login and the app
 * version.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import platform.Data;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunRecordsItAndOpensTheLoginScreen() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		FirstOpenActivity first = next(splash, FirstOpenActivity.class);
		assertEquals("1", context().getSharedPreferences("first_open", Context.MODE_PRIVATE)
				.getString("first_open_check", ""));
		next(first, MainActivity.class);
	}

	@Test
	public void everyLaterStartChecksForAnUpdateAndOpensTheLoginScreen() {
		for (int i = 0; i < 2; i++) {
			MainActivity main = openLoginScreen();
			// With no newer version in `Data`, each start passes `"false"` and raises no dialog.
			assertEquals("false", main.getIntent().getStringExtra("checkUpdate"));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionIsOfferedOnce() throws Exception {
		// Raising the stored version code to 2 makes the start find an update.
		Data.get("version").put("version_code", 2).put("version_name", "2.0");
		MainActivity main = openLoginScreen();
		assertEquals("true", main.getIntent().getStringExtra("checkUpdate"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle().toString());
		// A second start shows no new dialog, so the latest dialog is still the first one.
		openLoginScreen();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theLoginScreenShowsTheSavedLoginAndTheVersion() {
		loggedIn("merchant1", "pass1");
		MainActivity main = openLoginScreen();
		assertEquals("merchant1", text(main, R.id.user_name));
		assertEquals("pass1", text(main, R.id.password));
		assertEquals(true, ((CheckBox) main.findViewById(R.id.loginRemember)).isChecked());
		assertEquals("1.0", text(main, R.id.txt_code_name));
		assertEquals(View.GONE, main.findViewById(R.id.ll_send_code).getVisibility());
	}
}
