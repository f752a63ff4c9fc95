/*
 * Shows a remote suggestions page in a WebView, with a progress dialog during loading. On each
 * resume the address is fetched again from ManagerData and loaded through init, and onPause
 * replaces the page with a blank one. The shared webViewClient shows the dialog when a page starts
 * and hides it when the page finishes. On a load error it hides the dialog, sets the error flag so
 * no progress appears until the next init, and shows a message whose button navigates back.
 */
package co.solvalor.yelinformatica.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.solvalor.yelinformatica.R;
import co.solvalor.yelinformatica.data.ManagerData;

public class SuggestionFragment extends CouponStarBaseFragment {

	/**
	 * Cached across view recreations, so inflation happens once and onDestroyView has to detach it
	 * from its old parent.
	 */
	private View view;

	private ProgressDialog progressDialog;

	private static final String TAG = "SuggestionFragment";

	private WebView webView;


	private String mainUrl;
	private boolean error = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (view == null) {
			view = inflater.inflate(R.layout.suggestion_fragment, null);
		}

		webView = (WebView) view.findViewById(R.id.suggestion_web_view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleHeader(R.string.suggestions);
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void init(WebView wv) {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(webViewClient);
		// A new load of the page may show its progress again, after an earlier error.
		error = false;
		wv.loadUrl(mainUrl);
	}

	@Override
	public void onResume() {
		super.onResume();
		goneMsg();

		// Must be set before init, since init loads it and shouldOverrideUrlLoading parses its
		// host. Reading it on every resume picks up the current value from ManagerData.
		mainUrl = ManagerData.getInstance(getActivity()).getSuggestionsURL();
		init(webView);
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.loadUrl("about:blank");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "DestroyView");
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();

			if (parentViewGroup != null) {
				// The reused view would otherwise still have a parent, and adding it to a new
				// container would throw.
				parentViewGroup.removeAllViews();
			}
		}
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The blank page that onPause loads shows no progress.
			if (error == false && isResumed())
				onProgress();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e(TAG, "onPageFinished: "+ url);
			super.onPageFinished(view, url);
			// A failed load still reports a finish; the flag keeps that finish from counting as a
			// success.
			if (error == false)
				onSuccess();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(TAG, "onError");
			error = true;
			onError();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true blocks the load, and false lets the WebView follow the link. With
			// this flag on, only links whose host equals the host of mainUrl are followed. With
			// the flag off, every link loads.
			boolean denegarOtrosHosts = getActivity().getResources().getBoolean(R.bool.seccion_sugerencias_denegar_otros_hosts);
			boolean otroHost = false;
			if (denegarOtrosHosts)
			{
				String newUrlHost = Uri.parse(url).getHost();
				String mainUrlHost = Uri.parse(mainUrl).getHost();
				otroHost = !mainUrlHost.equals(newUrlHost);
			}

			return otroHost;
		}

	};

	private void onProgress() {
		if (progressDialog == null) {
			// The first call creates a dialog that is already visible; later calls reuse it and
			// show it again.
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
		}
		progressDialog.show();
	}

	private void onSuccess() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void onError() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Confirming the message closes it and triggers a back press, leaving the screen after a
		// failed load.
		showDialog(R.string.no_response_web_service, getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivity().onBackPressed();
			}
		});
	}

}
