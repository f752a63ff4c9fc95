/*
 * Splash screen that waits 1.5 seconds and then checks connectivity and Google Play Services. It
 * either starts cloud-messaging registration or moves straight to checkStateLogin. With no stored
 * registration id, it sends a registration request, hands itself to ResourceCuponStar and waits;
 * dismissGoogleDialog is the call that resumes the flow. checkStateLogin resets the user's daily
 * counter on a new day, then shows DniLoginFragment or posts a login. The login result reaches
 * handlerResponseData: success opens MainActivity, a wrong-user error falls back to the login
 * form, and other errors show a dialog that closes the activity.
 */
package co.solvalor.yelinformatica;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import co.solvalor.yelinformatica.data.HandlerResponseData;
import co.solvalor.yelinformatica.data.ManagerData;
import co.solvalor.yelinformatica.entities.User;
import co.solvalor.yelinformatica.fragments.DniLoginFragment;
import co.solvalor.yelinformatica.notification.GoogleCloudMessagingUtilities;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;
import co.solvalor.yelinformatica.utilities.UtilitiesViews;

import com.draletra.net.ManagerConnection;

import java.util.Calendar;

public class SplashLoginActivity extends CouponStarBaseActivity implements
		Runnable {

	private FragmentManager fragmentManager;
	private ProgressDialog pDialog;
	private String regid;
	private static final String TAG = "SplashLoginActivity";
	private HandlerResponseData handlerResponseData = new HandlerResponseData() {

		@Override
		public void onSuccessResponse(Object data) {
			dismissProgressDialog();
			startApp();
		}

		@Override
		public void onErrorResponse(TypeError error) {
			dismissProgressDialog();
			// Same outcome as the unregistered path in checkStateLogin: clear the registered flag,
			// recolor the splash background and show the login form.
			if (error == TypeError.USER_WRONG) {
				ManagerData
						.getInstance(getApplicationContext())
						.setRegistered(false);
				UtilitiesViews.setColorBackGround(findViewById(R.id.container_splash),
						ResourceCuponStar.getInstance(
								getApplicationContext()).getColorAppBlack());
				startLogin();
			}
			else handlerErrorType(error, SplashLoginActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		fragmentManager = getSupportFragmentManager();
		// The activity is its own Runnable, so run() executes on the main thread 1500 ms after
		// creation.
		new Handler(getMainLooper()).postDelayed(this, 1500);
	}

	@Override
	public void run() {

		// With no connection, an error dialog is shown whose button closes the activity.
		if (!ManagerConnection.checkInternetConnection(getApplicationContext())) {
			handlerErrorType(
					HandlerResponseData.TypeError.NO_INTERNET, this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		} else if (GoogleCloudMessagingUtilities.checkPlayServices(this)) {
			regid = GoogleCloudMessagingUtilities
					.getRegistrationId(getApplicationContext());

			// An empty id means registration is still needed; the flow then continues later
			// through dismissGoogleDialog, not from here.
			if (TextUtils.isEmpty(regid))
				startGoogleCloudMessages();
			else {
				checkStateLogin();
			}
		} else
			Log.i(TAG, "No valid Google Play Services APK found.");

	}

	private void startApp() {
		// Finishing the splash keeps it out of the back path from MainActivity.
		ManagerData.getInstance(getApplicationContext()).initValueCall();
		Intent i = new Intent(SplashLoginActivity.this, MainActivity.class);
		startActivity(i);
		this.finish();
	}

	private void startGoogleCloudMessages() {
		showProgressDialog();
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		// Addressed to Google Services Framework: a service intent without a package is refused.
		registrationIntent.setPackage("com.google.android.gsf");
		// The broadcast PendingIntent tells the registration service which app is asking.
		registrationIntent.putExtra(
				"app",
				PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
		startService(registrationIntent);
		// Hands this activity to ResourceCuponStar so dismissGoogleDialog can be reached there.
		ResourceCuponStar.getInstance(getApplicationContext())
				.setSplashLoginActivity(this);
	}

	private void startLogin() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(R.id.frame_splash, new DniLoginFragment()).commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void checkStateLogin() {
		
		// Check if is a new day
		
		User user = ManagerData.getInstance(this).getUserData();
		// Users with an empty document skip the daily reset. Otherwise, if today's string differs
		// from the one stored for the document (say "5/2/2014" against "4/2/2014"), today's date
		// is saved and that document's counter is set back to 0.
		if(!user.getDoc().equals("")){
			String today = today();
			if(!today.equals(ResourceCuponStar.getInstance(this).getDate(user.getDoc()))){
				ResourceCuponStar.getInstance(this)
				.saveDate(user.getDoc(), today());
				ResourceCuponStar.getInstance(this).saveTodayCounter(user.getDoc(), 0);
				Log.i(TAG, "today: "+ today());
			}
		}
		
		if (!ManagerData.getInstance(getApplicationContext())
				.isRegistered()) {
			ManagerData.getInstance(getApplicationContext())
					.setRegistered(false);
			UtilitiesViews.setColorBackGround(findViewById(R.id.container_splash),
					ResourceCuponStar.getInstance(getApplicationContext())
							.getColorAppBlack());
			startLogin();
		} else {
			showProgressDialog();

			// Sends the area code followed by the phone number as one argument, along with the
			// document, the stored registration id and the sex.
			ManagerData.getInstance(this).postLogin(handlerResponseData,
					user.getAreaCode() + user.getNumberPhone(),
					user.getDoc(),
					GoogleCloudMessagingUtilities.getRegistrationId(this),
					user.getSex());
		}
	}

	/**
	 * One dialog is created on first use and shown again on later calls, not recreated.
	 */
	private void showProgressDialog() {
		if (pDialog == null)
			pDialog = ProgressDialog.show(this, "", getString(R.string.loading));
		if (pDialog != null)
			pDialog.show();
	}

	private void dismissProgressDialog() {
		if (pDialog != null)
			pDialog.dismiss();
	}

	/**
	 * Closes the dialog and carries on with checkStateLogin, the same step run takes when an id is
	 * already stored.
	 */
	public void dismissGoogleDialog() {
		if (pDialog != null)
			pDialog.dismiss();
		checkStateLogin();
	}
	
	/**
	 * Gives "day/month/year" with a 0-based month, so 5 March 2014 becomes "5/2/2014".
	 */
	private String today(){
	    Calendar c = Calendar.getInstance(); 
	    int day = c.get(Calendar.DATE);
	    int month = c.get(Calendar.MONTH);
	    return (day+"/"+month+"/"+c.get(Calendar.YEAR));
	}

}
