/*
 * Handles broadcasts from Google Cloud Messaging. An error or unregistration extra only closes the
 * pending Google dialog on the splash screen. A registration_id is stored on the device, sent to
 * the web service, and then the dialog is closed. Any other message becomes a status-bar
 * notification that opens SplashLoginActivity. The splash activity comes from the
 * ResourceCuponStar singleton and may be null, so every use of it is guarded.
 */
package co.solvalor.yelinformatica.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.SplashLoginActivity;
import co.solvalor.yelinformatica.resource.ResourceCuponStar;

import com.draletra.net.ManagerConnection;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class GCMBroadcastReceiver extends BroadcastReceiver 
{
	static final String TAG = "GCMBroadcastReceiver";
	/**
	 * Set at the start of onReceive and read by sendNotification, so sendNotification must only
	 * run after onReceive has assigned it.
	 */
	private Context ctx;

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private String title = "";
	private String msj = "";
	
	/**
	 * When true, push messages dump their extras to Notification.txt on external storage and show
	 * the fixed text TEST instead of the price extra.
	 */
	private static boolean DEBUG = false;

	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		ctx = context;
		SplashLoginActivity splashLoginActivity = ResourceCuponStar.getInstance(context).getSplashLoginActivity();
 
		// Extras are checked in priority order: error, then unregistered, then registration_id.
		// Only when all three are absent is the intent treated as a push message.
		String tokenRegistration = intent.getStringExtra("registration_id");
		//Se verifica el error
		String error  = intent.getStringExtra("error");
		if(error != null)
		{
			Log.i(TAG, "ERROR");
			
			if (splashLoginActivity!=null) {
				splashLoginActivity.dismissGoogleDialog();
			}
		}
		else
		{
			//Se verifica el unregistered
			String unregistered = intent.getStringExtra("unregistered");
			
			if(unregistered != null)
			{
				Log.i(TAG, "UNREGISTERED");
				
				if (splashLoginActivity!=null) {
					splashLoginActivity.dismissGoogleDialog();
				}
			}
			else
			{	
				if(tokenRegistration != null)
				{
					// Guardar el token de registro en el dispositivo
					Log.i(TAG, tokenRegistration);
					GoogleCloudMessagingUtilities.setRegistrationId(context, tokenRegistration);
		
					//Realizar el registro del dispositivo en el WS
					ServiceRegister.registerInWebServiceDevice(tokenRegistration, context);
					
					if (splashLoginActivity!=null) {
						splashLoginActivity.dismissGoogleDialog();
					}
				}
				else
				{	
					if (DEBUG) {
						try {
							File file = new File(Environment.getExternalStorageDirectory(), "Notification.txt");
							FileUtils.writeStringToFile(file, intent.getExtras().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						sendNotification(context, "TEST");
					} else {
						// The notification body is the value of the price extra in the push
						// payload.
						sendNotification(context, intent.getExtras().getString("price"));
					}
					// RESULT_OK is set only on this push-message branch; the registration and
					// error branches leave the result code untouched.
					setResultCode(Activity.RESULT_OK);
				}
			}
		}
	}
	
	private void sendNotification(Context context, String msg) {
		mNotificationManager = (NotificationManager)
		        ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(ctx, SplashLoginActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(ctx)
		        .setSmallIcon(R.drawable.ic_stat_notification)
		        .setAutoCancel(true)
		        .setContentIntent(contentIntent) 
		        .setContentTitle(context.getString(R.string.app_name))
		        .setContentText(msg);
		
		int defaults = Notification.FLAG_AUTO_CANCEL
				| Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		
		mBuilder.setDefaults(defaults);

		// The cast binds before the remainder, so the millisecond time is first truncated to an
		// int and then reduced modulo Integer.MAX_VALUE. Because the id follows the clock,
		// notifications posted at different moments normally get different ids and appear side by
		// side.
		mNotificationManager.notify((int) System.currentTimeMillis() % Integer.MAX_VALUE, mBuilder.getNotification());
	}
	
	/**
	 * Connection callback that only logs whether a request succeeded or failed; the body and error
	 * text are not inspected.
	 */
	ManagerConnection.ConnectionHandlerResponseBody handlerResponseBody = new ManagerConnection.ConnectionHandlerResponseBody()
	{
		@Override
		public void onSuccess(String body) 
		{
			Log.i(TAG, "success CONNECTION");	
		}

		@Override
		public void onError(String exrror) 
		{
			Log.i(TAG, "ERROR CONNECTION");
		}
	};
}
