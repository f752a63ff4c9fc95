/*
 * Follows the same path a device launch takes: it resolves the launcher activity through the
 * package manager, answers the registration, and if that activity started another one, builds that
 * one from the same intent. It then prints the activity's name, any fragment in the splash or main
 * frame, and all visible texts before the screenshot. Native graphics mode lets the screenshot
 * draw real pixels.
 */
package co.solvalor.yelinformatica;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: `mvn test -Dtest=StartApp`. Launches the manifest's launcher
 * activity on an online device with Google Play services, against the web-service stand-in, then
 * prints the screen's texts and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.server();
		Host.newDevice();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcherActivity = app.getPackageManager().resolveActivity(launcher, 0);
		// The resolved class name is loaded as an Activity subclass so Robolectric can build it,
		// with the launcher intent as its own intent.
		Class<? extends Activity> type = Class.forName(launcherActivity.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

		Host.idleFor(1500);
		// System.nanoTime makes each run's registration token distinct.
		Host.answerRegistration("host-token-" + System.nanoTime());
		// The sleep gives work on other threads time to post its results, which idle then runs.
		Thread.sleep(500);
		Host.idle();
		// Only the first activity started is followed, and it is built from that intent so its
		// extras arrive.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			Thread.sleep(1000);
			Host.idle();
		}

		System.out.println("Activity: " + activity.getClass().getSimpleName());
		if (activity instanceof FragmentActivity) {
			// Both frames are looked up because either activity may be showing; a frame absent
			// from the layout just gives null and prints nothing.
			for (int id : new int[] {R.id.frame_splash, R.id.main_frame_activity_main}) {
				Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
				if (fragment != null) {
					System.out.println("Fragment: " + fragment.getClass().getSimpleName());
				}
			}
		}
		System.out.println("Texts:\n" + Host.visibleTexts(activity.getWindow().getDecorView()));
		Host.screenshot(activity, "target/start-screen.png");
		System.out.println("Screenshot: target/start-screen.png");
	}
}
