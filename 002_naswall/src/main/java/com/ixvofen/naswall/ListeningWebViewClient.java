/*
 * Passes page start and finish events to an optional WebPageListener before the default
 * WebViewClient handling. It also lets the listener choose between the default URL-loading answer
 * and false.
 */
package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ListeningWebViewClient extends WebViewClient {
	
	private WebPageListener listener = null;
	
	interface WebPageListener {
		
		void onStart(final String url);
		void onFinish(final String url);
		boolean shouldOverride(final String url);
	}
	
	final void setListener(WebPageListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(this.listener != null) {
			this.listener.onStart(url);
		}
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		if(this.listener != null) {
			this.listener.onFinish(url);
		}
		super.onPageFinished(view, url);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A null URL, no listener, or true from the listener gives the default WebViewClient
		// answer; only false from the listener makes the method return false.
		if(url == null || this.listener == null || this.listener.shouldOverride(url)) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		return false;
	}
}
