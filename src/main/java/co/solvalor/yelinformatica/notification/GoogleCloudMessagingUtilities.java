/*
 * Checks whether the Play Services package is installed and stores the registration id in a
 * private preferences file. Both id methods go through getPreferences, so reads and writes share
 * the same file and key.
 */
package co.solvalor.yelinformatica.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Play Services check and the device's GCM registration id, kept in the preferences.
 */
public class GoogleCloudMessagingUtilities {

	private static final String PREFERENCES = "gcm";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static boolean checkPlayServices(Activity activity) {
		try {
			// Any installed version counts as present; only a NameNotFoundException, meaning the
			// package is absent, gives false.
			activity.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * "" when the device has not been registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegistrationId(Context context, String registrationId) {
		// commit writes synchronously and blocks until the value is stored; its boolean result is
		// not checked.
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
