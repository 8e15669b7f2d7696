/*
 * Robolectric test that starts PlatformServer, launches the app's launcher activity, and then
 * follows each activity the current one starts, printing every screen's class name and visible
 * texts. When no new start appears within the wait, it renders the last screen at 480×800 and
 * writes it out as a PNG.
 */
package zentebex;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import platform.PlatformServer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Starts the app under Robolectric, its host here: the backend stand-in, then the manifest's LAUNCHER
 * activity; follows the screens it opens, prints each one's class and visible texts, and saves a PNG
 * of the last one to target/screen.png. Run: mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		PlatformServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = start(launch);
		while (true) {
			Intent next = null;
			// Waits up to 100 rounds, each advancing the main looper 50 ms and sleeping 20 ms for
			// background threads, which is about 5 s of looper time and 2 s of real time before
			// giving up.
			for (int i = 0; i < 100 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				next = shadowOf(screen).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (next == null) {
				break;
			}
			screen = start(next);
		}
		View root = screen.getWindow().getDecorView();
		// Explicit measure and layout give the decor view a 480×800 size before it is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// Builds the target activity from the class name in the intent's component, so the intent
		// must name a component.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so its views hold their first
		// texts.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen: " + cls.getName() + "\n  texts:" + texts);
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden views and all their children are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// An empty text falls back to the hint, so empty inputs still show their placeholder.
			if (text.length() > 0) {
				texts.append(" [").append(text).append(']');
			} else if (hint != null) {
				texts.append(" [").append(hint).append("]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
