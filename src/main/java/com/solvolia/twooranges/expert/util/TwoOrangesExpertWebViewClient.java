package com.solvolia.twooranges.expert.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvolia.twooranges.expert.R;
import com.solvolia.twooranges.expert.view.dialog.ProgressDialog;

/**
 * Keeps every link inside the WebView and toasts a failed load. The type selects whether the
 * loading dialog is shown while a page loads.
 */
public class TwoOrangesExpertWebViewClient extends WebViewClient {
	/** Type that shows the loading dialog until the page has finished. */
	public static final int TYPE_SHOW_LOADING = 1;

	private final Activity activity;
	private final int type;

	public TwoOrangesExpertWebViewClient(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the url in the same view and returning true keeps every link in the WebView
		// instead of handing it to a browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// A dialog cannot be shown on an activity that is finishing, so a late page start shows
		// nothing.
		if (type == TYPE_SHOW_LOADING && !activity.isFinishing())
			ProgressDialog.show(activity, true, true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Cancelled for every type, including ones that never showed the dialog.
		ProgressDialog.cancel();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// An error can end the load, so the dialog is closed here as well as in onPageFinished.
		ProgressDialog.cancel();
		MethodUtil.showToast(activity, activity.getString(R.string.request_error));
	}
}
