/*
 * Shows a URL full screen in a VeldevikWebView over a dark translucent backdrop, and lets the
 * loaded page close the dialog itself. The constructor stores and logs the url. onCreate builds
 * the root FrameLayout and the window settings. createWebView then attaches the client and the
 * script bridge, adds the web view and starts the load, and the layout is scaled last.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class DialogVeldevikClub extends Dialog {

	private FrameLayout layout;
	private final String url;

	public DialogVeldevikClub(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		Veldevik.log("club -> " + url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layout = new FrameLayout(getContext());
		setContentView(layout, params);

		// The window is forced fullscreen over a mostly opaque black backdrop (alpha 0xD9 of
		// 0xFF), and hardware acceleration is switched on for the window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(0xD9000000));
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// createWebView adds its view to layout, so it must run after setContentView has assigned
		// layout; setViewScale runs only once the web view is a child.
		createWebView();

		VeldevikUtil.setViewScale(getContext(), layout);
	}

	private void createWebView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		VeldevikWebView webView = new VeldevikWebView(getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (view instanceof VeldevikWebView) {
					if (((VeldevikWebView) view).progress != null) {
						((VeldevikWebView) view).progress
								.setVisibility(View.VISIBLE);
					}
				}
				Veldevik.log("auth url loading -> "+url);
				return super.shouldOverrideUrlLoading(view, url);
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
				Veldevik.log("auth url finish -> "+url);
			}
		});

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		// Page scripts can call veldevik.closeWebView() to dismiss the dialog from inside the
		// page.
		webView.addJavascriptInterface(new VeldevikClubBridge(), "veldevik");
		
		layout.addView(webView, params);

		webView.loadUrl(url);
	}

	class VeldevikClubBridge {
		@JavascriptInterface
        public void closeWebView() {
			DialogVeldevikClub.this.dismiss();	
        }
	}
}
