package co.solvalor.yelinformatica;

import android.app.Application;
import android.content.Context;

/**
 * Application of the app; keeps the application context for the classes that have none at hand.
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate has run; it holds the application context, never an activity's.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
