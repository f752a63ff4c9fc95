package co.solvalor.yelinformatica.notification;

import android.content.Context;
import android.util.Log;

import co.solvalor.yelinformatica.net.ConnectionsWSCuponStart;

import com.draletra.net.ManagerConnection.ConnectionHandlerResponseBody;

/**
 * Registers the device's GCM token with the web service, so that it can send pushes to it.
 */
public class ServiceRegister {

	private static final String TAG = "ServiceRegister";

	public static void registerInWebServiceDevice(String token, Context context) {
		// The result is only logged, so a failed registration is not retried here. The context
		// matters only if the connection singleton is not yet built.
		ConnectionsWSCuponStart.getInstance(context).postRegisterDevice(new ConnectionHandlerResponseBody() {
			@Override
			public void onSuccess(String body) {
				Log.i(TAG, "Device registered " + body);
			}

			@Override
			public void onError(String body) {
				Log.i(TAG, "Device not registered " + body);
			}
		}, token);
	}
}
