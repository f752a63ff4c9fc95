/*
 * Robolectric tests that start SplashLoginActivity against a local web service and check each
 * start-up path. Those paths are first-run push registration ending at the document login, the
 * no-network dialog, silent entry for a saved member, a return to the login when the service
 * rejects the saved document, and a push broadcast becoming a notification. setUp prepares the
 * server and device state before each test. start() builds the activity and then runs
 * Host.idleFor(1500) before a test reads the splash state.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.fragments.DniLoginFragment;
import co.solvalor.yelinformatica.notification.GoogleCloudMessagingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStandIn;

/** Job 1 (start) and job 20 (push message). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Application app;
	/**
	 * Kept so tests can read what the app reported to the service, such as the registered device
	 * tokens.
	 */
	private WebServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		Host.newDevice();
		app = RuntimeEnvironment.getApplication();
	}

	private SplashLoginActivity start() {
		SplashLoginActivity splash = Robolectric.buildActivity(SplashLoginActivity.class).setup().get();
		// Assertions about the splash follow this 1500 ms of idling, so the work the activity
		// queued after setup gets a chance to run.
		Host.idleFor(1500);
		return splash;
	}

	@Test
	public void firstStartRegistersTheDeviceThenAsksForTheDocument() throws Exception {
		SplashLoginActivity splash = start();
		// The token returned to the push registration must be saved locally and then reach the
		// server's device list before the login fragment is checked.
		assertTrue(Host.answerRegistration("token-first-start"));

		assertEquals("token-first-start", GoogleCloudMessagingUtilities.getRegistrationId(app));
		// The device list is polled with waitUntil instead of being read once, because the
		// registration may reach the server after the local id is saved.
		Host.waitUntil(() -> server.getDevices().contains("token-first-start"));
		assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash) instanceof DniLoginFragment);
	}

	@Test
	public void withoutNetworkTheDialogClosesTheApp() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connectivity, so the no_internet alert must appear, and
		// accepting it must finish the activity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashLoginActivity splash = start();

		assertEquals(Host.string(R.string.no_internet), Host.alertMessage());
		Host.acceptAlert();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aRegisteredMemberEntersSilently() throws Exception {
		// With a saved sign-in and a stored registration id, the splash must start MainActivity on
		// its own, without showing any login screen.
		Host.signIn("30111222", "11", "5551234");
		GoogleCloudMessagingUtilities.setRegistrationId(app, "token-known");
		SplashLoginActivity splash = start();

		Host.waitUntil(() -> splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMemberTheServiceNoLongerKnowsGoesBackToTheLogin() throws Exception {
		Host.signIn("30111222", "11", "5551234");
		User user = ManagerData.getInstance(app).getUserData();
		// The saved document is replaced with one the service is expected not to know, so the app
		// must fall back to the login fragment and clear the registered flag.
		user.setDoc("99999999");
		ManagerData.getInstance(app).saveUserData(user);
		GoogleCloudMessagingUtilities.setRegistrationId(app, "token-known");
		SplashLoginActivity splash = start();

		// This waits until some fragment fills frame_splash and only then checks that it is the
		// login fragment.
		Host.waitUntil(() -> splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash) != null);
		assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash) instanceof DniLoginFragment);
		assertFalse(ManagerData.getInstance(app).isRegistered());
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensTheApp() {
		// The broadcast uses the GCM receive action, and its price extra must become the text of
		// the only notification, whose intent reopens SplashLoginActivity.
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("price", "Nuevo beneficio: 20% en libros"), null);
		Host.idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Nuevo beneficio: 20% en libros", shadowOf(notification).getContentText());
		assertEquals(SplashLoginActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
