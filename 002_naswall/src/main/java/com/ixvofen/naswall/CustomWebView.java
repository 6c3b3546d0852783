/*
 * Sets up a WebView for an ad screen: JavaScript and DOM storage on, no cache, zoom allowed but
 * the on-screen buttons hidden. Its ListeningWebViewClient passes page events to one
 * WebViewEventListener: a started page arrives as onMatchedUrl and a finished page as
 * onSpecialUrl. It also holds a newline-separated config text that other classes read by line
 * number. Its helpers show an event code as a toast and close the screen, and both cast the
 * context to Activity, so the view must be built with an Activity.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

final class CustomWebView extends WebView  {
	
	private ListeningWebViewClient pageClient = null;
	WebViewEventListener listener = null;
	/**
	 * Empty until set by the caller; with "" getConfigLine(0) returns "" and any higher index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	String config = "";
	
	private ListeningWebViewClient.WebPageListener pageListener = new ListeningWebViewClient.WebPageListener() {

		@Override
		public final void onStart(final String url) {
			// Events that arrive before setListener is called are dropped.
			if(listener != null) {
				listener.onMatchedUrl(CustomWebView.this, url);
			}
		}

		@Override
		public final void onFinish(final String url) {
			if(listener != null) {
				listener.onSpecialUrl(url);
			}
		}

		@Override
		public final boolean shouldOverride(final String url) {
			// Returning true makes the client fall back to the default WebViewClient handling for
			// every URL.
			return true;
		}
	};


	interface WebViewEventListener {

		void onMatchedUrl(final CustomWebView view, final String url);
		void onSpecialUrl(final String url);
	}
	
	final void setListener(WebViewEventListener listener) {
		this.listener = listener;
	}
	
	CustomWebView(Context context) {
		super(context);

		this.setInitialScale(100);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setScrollbarFadingEnabled(true);
		this.pageClient = new ListeningWebViewClient();
		this.pageClient.setListener(this.pageListener);
		this.setWebViewClient(this.pageClient);
		WebSettings settings = this.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setGeolocationEnabled(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		settings.setLightTouchEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);

		// Honeycomb and later hide the zoom buttons through a setting. Older versions reach the
		// zoom controller by reflection, and on any failure the stack trace is printed and the
		// buttons stay visible.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSettings().setDisplayZoomControls(false);
		} else {
			try {
				((ZoomButtonsController)this.getClass().getMethod("getZoomButtonsController").invoke(this)).getContainer().setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** Line n (from 0) of the config text that the CPA screen was started with. */
	final String getConfigLine(int n) {
		// Example: config "a\nb" gives "b" for n = 1; split drops trailing empty lines, so n past
		// the last non-empty line throws.
		return config.split("\n")[n];
	}

	/** Shows the event code to the user; callable from any thread. */
	final void reportEvent(final String code) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			// Runs on the UI thread through runOnUiThread, so callers such as PostUploader can
			// report from a worker thread.
			public void run() {
				Toast.makeText(getContext(), "(NB-" + code + ")", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Reports the event code and closes the screen. */
	final void dismiss(int code) {
		// The toast is posted to the UI thread, while finish is called at once on the calling
		// thread.
		reportEvent(String.valueOf(code));
		((Activity) getContext()).finish();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// A press or release gives the view focus if it lacks it. The event then goes to WebView's
		// own handling, which supplies the return value.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if(!this.hasFocus()) {
					this.requestFocus(View.FOCUS_DOWN|View.FOCUS_UP);
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
