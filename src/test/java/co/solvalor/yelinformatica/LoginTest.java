/*
 * Signs a member in through the splash screen's document, phone and SMS-code steps and checks the
 * server's outbox, the stored member data and the next started activity. Each step is driven by
 * filling and clicking the real views by id. shown() tells which step's fragment is in the splash
 * frame. reachTheSmsStep chains the document and phone steps for member 30111222 and hands back
 * the code from the newest SMS, so most tests start from that point.
 */
package co.solvalor.yelinformatica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;

import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.fragments.PhoneNumberLoginFragment;
import co.solvalor.yelinformatica.fragments.SMSLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import webservice.WebServiceStandIn;

/** Jobs 2, 3 and 4: sign in by document, phone and SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String PHONE = "2215550101";
	private Application app;
	private WebServiceStandIn server;
	private ActivityController<SplashLoginActivity> controller;
	private SplashLoginActivity splash;

	@Before
	public void setUp() throws Exception {
		// Order matters: the server and device are reset before the activity is built, and the
		// registration is answered only after the activity has been set up and idled, so every
		// test starts with registration already answered.
		server = Host.server();
		Host.newDevice();
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(SplashLoginActivity.class).setup();
		splash = controller.get();
		Host.idleFor(1500);
		Host.answerRegistration("token-login");
	}

	/**
	 * Returns the fragment now in the splash frame, or null if none; tests compare its class to
	 * tell which step is showing.
	 */
	private Fragment shown() {
		return splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash);
	}

	/**
	 * The sign-in answer can come back later, so callers follow this with a wait on shown() or on
	 * an alert, except for the blank document, which is refused at once.
	 */
	private void signInWithDocument(String document) {
		((EditText) splash.findViewById(R.id.et_dni_login)).setText(document);
		splash.findViewById(R.id.tv_sign_in_login).performClick();
	}

	/**
	 * Item 1 of both spinners is chosen so the operator is set; the full sign-in test expects item
	 * 1 of the sex spinner to be stored as Femenino.
	 */
	private void enterPhone(String areaCode, String number) {
		((EditText) splash.findViewById(R.id.et_area_code_login)).setText(areaCode);
		((EditText) splash.findViewById(R.id.et_number_phone_login)).setText(number);
		((Spinner) splash.findViewById(R.id.sp_sex_login)).setSelection(1);
		((Spinner) splash.findViewById(R.id.sp_operadora_login)).setSelection(1);
		splash.findViewById(R.id.tv_continue_login).performClick();
	}

	/** Document and phone steps of a known member; returns the SMS code sent. */
	private String reachTheSmsStep(String number) throws Exception {
		signInWithDocument("30111222");
		Host.waitUntil(() -> shown() instanceof PhoneNumberLoginFragment);
		// Counting the outbox first lets the assertion below demand exactly one new message, even
		// when earlier rounds of the same test already sent to this number.
		int sent = server.getOutbox("221" + number).size();
		enterPhone("221", number);
		Host.waitUntil(() -> shown() instanceof SMSLoginFragment);
		List<String> outbox = server.getOutbox("221" + number);
		assertEquals(sent + 1, outbox.size());
		// The newest message must start with the send_sms_msg text, and its last four characters
		// are taken as the code, e.g. a message ending in 4821 yields 4821.
		String message = outbox.get(outbox.size() - 1);
		assertTrue(message.startsWith(Host.string(R.string.send_sms_msg)));
		return message.substring(message.length() - 4);
	}

	@Test
	public void aMemberSignsInWithDocumentPhoneAndSmsCode() throws Exception {
		String code = reachTheSmsStep("5550101");
		((EditText) splash.findViewById(R.id.et_insert_code_login)).setText(code);
		splash.findViewById(R.id.tv_continue_login).performClick();

		// A correct code leaves the member registered with the phone and sex from the phone step
		// and the company name stored, and MainActivity is the next activity started.
		assertTrue(ManagerData.getInstance(app).isRegistered());
		assertEquals("5550101", ManagerData.getInstance(app).getUserData().getNumberPhone());
		assertEquals("Femenino", ManagerData.getInstance(app).getUserData().getSex());
		assertEquals("Yel Informática", ManagerData.getInstance(app).getCompanyMainData().getName());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDocumentStepRefusesAnEmptyOrUnknownDocument() throws Exception {
		// A document of one space is refused as data_incomplete with no wait, while an unknown
		// document needs an answer before user_wrong shows.
		signInWithDocument(" ");
		assertEquals(Host.string(R.string.data_incomplete), Host.alertMessage());
		Host.acceptAlert();

		signInWithDocument("12345678");
		Host.waitUntil(() -> Host.alertMessage() != null);
		assertEquals(Host.string(R.string.user_wrong), Host.alertMessage());
		assertFalse(shown() instanceof PhoneNumberLoginFragment);
	}

	@Test
	public void aDocumentAnswerThatComesLateLeadsOnOnlyOnScreen() throws Exception {
		// Holding the stand-in keeps each answer back until the screen is stopped or gone.
		synchronized (server) {
			signInWithDocument("30111222");
			// The click is made and the activity paused, its state saved and stopped before the
			// server can answer, so the phone step is expected only once the activity starts and
			// resumes again.
			controller.pause().saveInstanceState(new Bundle()).stop();
		}
		Host.waitUntil(() -> !Host.progressShowing());
		controller.start().resume();
		Host.idle();
		assertTrue(shown() instanceof PhoneNumberLoginFragment);

		// Back returns to the document step; in the second round the activity is destroyed before
		// the answer, and the test only requires the progress indicator to go away.
		splash.onBackPressed();
		Host.idle();
		synchronized (server) {
			signInWithDocument("30111222");
			controller.pause().stop().destroy();
		}
		Host.waitUntil(() -> !Host.progressShowing());
	}

	@Test
	public void thePhoneStepNeedsEveryFieldAndAnOperator() throws Exception {
		signInWithDocument("30111222");
		Host.waitUntil(() -> shown() instanceof PhoneNumberLoginFragment);
		((EditText) splash.findViewById(R.id.et_area_code_login)).setText("221");
		((EditText) splash.findViewById(R.id.et_number_phone_login)).setText("5550102");
		splash.findViewById(R.id.tv_continue_login).performClick();

		// With no operator chosen the spinner selection is null, so continue shows data_incomplete
		// and nothing is sent to 2215550102.
		assertNull(((Spinner) splash.findViewById(R.id.sp_operadora_login)).getSelectedItem());
		assertEquals(Host.string(R.string.data_incomplete), Host.alertMessage());
		assertTrue(server.getOutbox("2215550102").isEmpty());
	}

	@Test
	public void aPhoneThatIsNotANumberGetsNoSms() throws Exception {
		signInWithDocument("30111222");
		Host.waitUntil(() -> shown() instanceof PhoneNumberLoginFragment);
		// A number containing a dash and a letter gets user_wrong, and the phone step stays on
		// screen.
		enterPhone("221", "55-A");
		Host.waitUntil(() -> Host.alertMessage() != null);

		assertEquals(Host.string(R.string.user_wrong), Host.alertMessage());
		assertTrue(shown() instanceof PhoneNumberLoginFragment);
	}

	@Test
	public void theFourthSmsOfTheDayIsRefused() throws Exception {
		// Each round sends one SMS to the same number; two backs leave the SMS step and then the
		// phone step, so the next round can sign in by document again.
		for (int i = 0; i < 3; i++) {
			reachTheSmsStep("5550103");
			splash.onBackPressed();
			Host.idle();
			splash.onBackPressed();
			Host.idle();
		}
		signInWithDocument("30111222");
		Host.waitUntil(() -> shown() instanceof PhoneNumberLoginFragment);
		enterPhone("221", "5550103");
		Host.waitUntil(() -> Host.alertMessage() != null);

		// The fourth request for the same number is refused with limit_msj, and the outbox still
		// holds exactly 3 messages.
		assertEquals(Host.string(R.string.limit_msj), Host.alertMessage());
		assertEquals(3, server.getOutbox("2215550103").size());
	}

	@Test
	public void aWrongCodeUnregistersAndResendSendsTheSameCodeAgain() throws Exception {
		String code = reachTheSmsStep("5550104");
		((EditText) splash.findViewById(R.id.et_insert_code_login)).setText(code.equals("0000") ? "1111" : "0000");
		// The code typed above always differs from the real one: 1111 when the real code is 0000,
		// otherwise 0000.
		splash.findViewById(R.id.tv_continue_login).performClick();

		// A wrong code shows wrong_code, unregisters the member and starts no activity.
		assertEquals(Host.string(R.string.wrong_code), Host.alertMessage());
		assertFalse(ManagerData.getInstance(app).isRegistered());
		assertNull(shadowOf(splash).getNextStartedActivity());

		Host.acceptAlert();
		// Resending adds a second message that ends with the first code, so a resend repeats the
		// same code rather than making a new one.
		splash.findViewById(R.id.tv_forward_sms_login).performClick();
		Host.waitUntil(() -> server.getOutbox("2215550104").size() == 2);
		assertTrue(server.getOutbox("2215550104").get(1).endsWith(code));
	}
}
