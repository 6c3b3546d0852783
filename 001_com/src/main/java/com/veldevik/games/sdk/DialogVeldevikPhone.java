/*
 * Runs a web flow in a full-screen WebView that is opened with a POST request and reports back
 * through the browser console. createWebView posts params to url. When a page whose URL contains
 * result.php finishes, the client injects a script that logs the body HTML prefixed with
 * HIGHBROWRESULT. The chrome client catches that console line, dismisses the dialog and logs the
 * text after the prefix. A load error or the close button also dismisses, and every dismissal
 * reports onResultCompleted to the current session.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.apache.http.util.EncodingUtils;

public class DialogVeldevikPhone extends Dialog {

	private final String url;
	private final String params;
	private FrameLayout layout;
	private boolean check = false;
	private VeldevikWebView webView = null;
	private ImageButton btClose = null;

	public DialogVeldevikPhone(Context context, String url,
			String params) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		this.params = params;
		Veldevik.log("notic -> " + url + params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layout = new FrameLayout(getContext());
		setContentView(layout, params);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(0xD9000000));

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Veldevik.getCurrentSession().onResultCompleted();
			}
		});

		createWebView();
		createNavigation();

		VeldevikUtil.setViewScale(getContext(), layout);
	}

	private void createWebView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		webView = new VeldevikWebView(getContext());

		webView.setWebChromeClient(new VeldevikPhoneWebChromeClient());
		webView.setWebViewClient(new VeldevikPhoneWebViewClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// The indicator is shown before the first load, and onPageFinished hides it again.
		webView.progress.setVisibility(View.VISIBLE);
		layout.addView(webView, params);

		// The params string is turned into bytes and sent as the POST body to url.
		webView.postUrl(url,
				EncodingUtils.getBytes(this.params, "BASE64"));
	}

	class VeldevikPhoneWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			final String startsKey = "HIGHBROWRESULT";
			// Only messages that start with the key count as results: 'HIGHBROWRESULTok' gives the
			// result 'ok'. Any other console output goes straight to the default handler.
			if (consoleMessage.message().startsWith(startsKey)) {
				String result = consoleMessage.message().substring(
						startsKey.length());
				DialogVeldevikPhone.this.dismiss();
				Veldevik.log("auth result -> " + result);
			}
			return super.onConsoleMessage(consoleMessage);
		}
	}

	class VeldevikPhoneWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A navigation to about:blank is left to the WebView and does not show the indicator.
			if (url.indexOf("about:blank") != -1) {
				return false;
			}
			if (view instanceof VeldevikWebView) {
				if (((VeldevikWebView) view).progress != null) {
					((VeldevikWebView) view).progress
							.setVisibility(View.VISIBLE);
				}
			}
			Veldevik.log("auth url loading -> " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			try {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(DialogVeldevikPhone.this
						.getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {

			}
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (view instanceof VeldevikWebView) {
				if (((VeldevikWebView) view).progress != null) {
					((VeldevikWebView) view).progress
							.setVisibility(View.INVISIBLE);
				}
			}
			// the result page body is passed back through the console
			if (url.indexOf("result.php") != -1) {
				// Builds a console.log call that joins the key and the body HTML, so the chrome
				// client receives them as one message.
				view.loadUrl("javascript:console.log('"
						+ "HIGHBROWRESULT"
						+ "'+"
						+ "document.getElementsByTagName('body')[0].innerHTML"
						+ ");");
			}
			Veldevik.log("auth url finish -> " + url);
		}

		/**
		 * Any error reported here closes the dialog, and that also fires the dismiss listener.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DialogVeldevikPhone.this.dismiss();
		}
	}

	private void createNavigation() {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// The margin is 10 scaled by density/1.5 and rounded: density 3.0 gives (int)20.5=20
		// pixels, and density 1.5 gives (int)10.5=10.
		int margin = (int) (10 * scale / 1.5f + 0.5f);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = margin;
		params.rightMargin = margin;

		// Added after the web view, so the button sits above the page in the top-right corner.
		btClose = new ImageButton(getContext());
		btClose.setBackgroundResource(R.drawable.veldevik_bt_exit);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogVeldevikPhone.this.dismiss();
			}
		});

		layout.addView(btClose, params);
	}
}
