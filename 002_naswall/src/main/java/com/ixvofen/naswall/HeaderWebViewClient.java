package com.ixvofen.naswall;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends every navigation back through loadUrl with an extra header, and passes page start and
 * finish to an optional listener.
 */
final class HeaderWebViewClient extends WebViewClient {

    interface PageListener {
        public void onPageStarted(String url);
        public void onPageFinished(String url);
        public boolean shouldInterceptUrl(String url);
    }
    private PageListener listener = null;

    final void setListener(PageListener l) {
        this.listener = l;
    }

    @Override
    public final void onPageStarted(WebView view,  String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageStarted(url);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
	public final void onPageFinished(WebView view, String url) {
        if (listener != null) {
            listener.onPageFinished(url);
        }
        super.onPageFinished(view, url);
	}

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            // A true from the listener claims the URL, so nothing is loaded here.
            if (listener.shouldInterceptUrl(url)) {
                return true;
            }
        }
        // load the url ourselves with an empty X-Requested-With header
        Map<String, String> header = new HashMap<String, String>();
        header.put("X-Requested-With", "");
        // Returning true after this call stops the WebView from also loading the URL itself.
        view.loadUrl(url, header);
        return true;
    }
}
