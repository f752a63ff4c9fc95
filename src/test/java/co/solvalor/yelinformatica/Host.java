package co.solvalor.yelinformatica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import webservice.WebServiceStandIn;

/**
 * The host's part, as Robolectric plays the device: the web-service stand-in, Google Play services,
 * the GCM registration answer, and looking at the screen.
 */
public class Host {

	/**
	 * Static across test classes in one JVM. It is started once and never stopped, so its state,
	 * such as outboxes, carries over between tests.
	 */
	private static WebServiceStandIn server;
	/** The last main screen that openMain opened, to pause and resume it. */
	public static ActivityController<MainActivity> mainController;

	/** Starts the stand-in once, on the port of the app's url_web_service setting. */
	public static synchronized WebServiceStandIn server() throws Exception {
		if (server == null) {
			Application app = RuntimeEnvironment.getApplication();
			// Uri.getPort returns -1 when url_web_service names no explicit port.
			server = new WebServiceStandIn(Uri.parse(app.getString(R.string.url_web_service)).getPort());
			server.start();
		}
		return server;
	}

	/**
	 * A fresh device for each test: the app's singletons keep the first Context they get, so they
	 * are dropped; Google Play services is installed.
	 */
	public static void newDevice() throws Exception {
		for (String singleton : new String[] {"data.ManagerData", "resource.ResourceCuponStar",
				"net.ConnectionsWSCuponStart", "db.DBAdapter"}) {
			// Each listed class must declare a static INSTANCE field, or getDeclaredField throws
			// NoSuchFieldException.
			Field field = Class.forName("co.solvalor.yelinformatica." + singleton).getDeclaredField("INSTANCE");
			field.setAccessible(true);
			// The database helper is closed before it is dropped. On the first test the field is
			// still null and is only set to null.
			if (field.get(null) instanceof SQLiteOpenHelper) {
				((SQLiteOpenHelper) field.get(null)).close();
			}
			field.set(null, null);
		}
		// Destroyed so it can be set up again with this test's context. It is only destroyed when
		// it has been set up.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Registers a package named com.google.android.gms with the package manager.
		shadowOf(app.getPackageManager()).installPackage(playServices);
	}

	/**
	 * A member who signed in earlier: logged in with the web service, stored and registered, the
	 * way the SMS step leaves the app.
	 */
	public static void signIn(String document, String areaCode, String number) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final boolean[] done = {false};
		ManagerData.getInstance(app).postLogin(new HandlerResponseData() {
			public void onSuccessResponse(Object result) {
				done[0] = true;
			}

			public void onErrorResponse(TypeError error) {
				// Thrown on the main looper while waitUntil idles, so it fails the calling test.
				throw new AssertionError(error);
			}
		}, areaCode + number, document, "token", "Femenino");
		waitUntil(() -> done[0]);
		User user = new User();
		user.setDoc(document);
		user.setAreaCode(areaCode);
		user.setNumberPhone(number);
		user.setOperator("Movistar");
		user.setSex("Femenino");
		user.setName("Ana");
		ManagerData.getInstance(app).saveUserData(user);
		ManagerData.getInstance(app).setRegistered(true);
		ManagerData.getInstance(app).initValueCall();
	}

	/** The message of the newest alert dialog on screen (a progress dialog aside), or null. */
	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is itself an AlertDialog, so it has to be excluded. A dismissed dialog
		// gives null.
		return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Whether a progress dialog is still on screen. */
	public static boolean progressShowing() {
		// All shown dialogs are checked because the progress dialog need not be the latest one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Presses the only button of the newest alert dialog. */
	public static void acceptAlert() {
		// The alert's only button is the neutral one; any other layout makes getButton return
		// null. The idle runs the click handler.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
	}

	/** The texts of the newest dialog of the app's own kind (not an alert), or null. */
	public static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : visibleTexts(dialog.getWindow().getDecorView());
	}

	/** A view of the newest dialog of the app's own kind. */
	public static View dialogView(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Taps a row of a list as a person does. */
	public static void clickRow(AbsListView list, int position) {
		// The position is passed both as the position and as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** A finger scrolls to the list's top (or end), pulls it down (or up) and lets go. */
	public static void pull(PullToRefreshListView list, boolean up) {
		ListView rows = list.getRefreshableView();
		// The last row before the pull-to-refresh footer.
		rows.setSelection(up ? rows.getCount() - 2 : 0);
		idleFor(100);
		int x = list.getWidth() / 2, y = list.getHeight() / 2, sign = up ? -1 : 1;
		// Offsets from the press point. The sign makes a pull from the end drag upward. The finger
		// lifts at 400 px.
		float[] path = {0, 20, 25, 400};
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (float step : path) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + sign * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + sign * 400, 0));
		idle();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The main screen of a signed-in member, with its first content loaded. */
	public static MainActivity openMain() throws Exception {
		signIn("30111222", "221", "5550100");
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		waitUntil(() -> main.findViewById(R.id.lv_couponstar_fragment) != null
				&& ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
		return main;
	}

	/** Opens the side menu with the header's button and taps one of its rows. */
	public static void chooseInMenu(MainActivity main, int row) {
		main.findViewById(R.id.container_menu_actionbar).performClick();
		clickRow((ListView) main.findViewById(android.R.id.list), row);
	}

	/** Answers the app's C2DM REGISTER request as Google's service does, if one was sent. */
	public static boolean answerRegistration(String token) {
		Application app = RuntimeEnvironment.getApplication();
		// Takes the next started service off the queue, so it is consumed even when false is
		// returned.
		Intent request = shadowOf(app).getNextStartedService();
		if (request == null || !"com.google.android.c2dm.intent.REGISTER".equals(request.getAction())) {
			return false;
		}
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", token));
		idle();
		return true;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets requests and image loads finish until the condition holds (at most 10 s). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Wall-clock time, because server answers and image loads arrive from other threads while
		// the looper clock stands still.
		long end = System.currentTimeMillis() + 10000;
		// Idles first, so work already posted counts before the first check.
		idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** The texts (and hints of empty fields) that a person sees in the view tree. */
	public static String visibleTexts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// Skips a view that is not visible, together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// A hint counts only for an empty EditText; an empty plain TextView adds nothing.
			CharSequence text = textView.getText().length() == 0 && view instanceof EditText
					? textView.getHint() : textView.getText();
			if (text != null && text.length() > 0) {
				texts.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window to a PNG file (needs the native graphics mode). */
	public static void screenshot(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Before layout the window measures 0 by 0, and createBitmap throws for a zero size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
