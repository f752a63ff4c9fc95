/*
 * Runs HTTP GET and form POST requests on a shared cached thread pool and delivers the answer on
 * the main looper. get and post both go through request; post first builds a form-encoded body,
 * and a non-null body is what makes the request a POST. Each request opens its own
 * HttpURLConnection, reads the whole answer as UTF-8, then posts one callback to the handler,
 * onSuccess or onError.
 */
package com.draletra.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests made off the main thread, whose answer is handed back on the main thread.
 */
public class ManagerConnection {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Threads are created as requests arrive and reused when idle, so concurrent requests don't
	 * queue behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Receives the body of an answer: onSuccess for a 2xx status, onError otherwise or when the
	 * server can't be reached (with an empty body).
	 */
	public interface ConnectionHandlerResponseBody {
		public void onSuccess(String body);

		public void onError(String body);
	}

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void get(String url, ConnectionHandlerResponseBody handler) {
		request(url, null, handler);
	}

	/**
	 * Posts the parameters form-encoded.
	 */
	public static void post(String url, Map<String, String> params, ConnectionHandlerResponseBody handler) {
		StringBuilder body = new StringBuilder();
		try {
			// Example: mensaje "hola mundo" and celular "123" give mensaje=hola+mundo&celular=123;
			// a null value is sent as an empty one.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		request(url, body.toString(), handler);
	}

	private static void request(final String url, final String body, final ConnectionHandlerResponseBody handler) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String answer = "";
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					// A null body leaves the method at GET, the HttpURLConnection default.
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// getResponseCode sends the request if needed and waits for the status line.
					int status = connection.getResponseCode();
					success = status >= 200 && status < 300;
					// Non-2xx answers carry their body on the error stream, which can be null,
					// hence the empty fallback below.
					InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
					answer = in == null ? "" : read(in);
					connection.disconnect();
				} catch (IOException e) {
					// answer is still empty here, since it is assigned only after a full read, so
					// a network failure reaches onError with an empty body.
					success = false;
				}
				final boolean ok = success;
				final String result = answer;
				// The callback always runs on the main thread, so handlers may touch views, and it
				// runs after request has returned.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							handler.onSuccess(result);
						} else {
							handler.onError(result);
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		// The whole body is buffered before decoding, so a multibyte character split across two
		// reads still decodes correctly.
		return bytes.toString("UTF-8");
	}
}
