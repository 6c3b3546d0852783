package com.ixvofen.naswall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The offerwall screen's views and the wall page's callbacks: the NasWebView with the close
 * button over it, and a child window when the page opens one.
 */
final class WallController implements NasWebView.WebViewCallback, HeaderWebViewClient.PageListener {

	final Activity activity;
	final RelativeLayout layout;
	final ImageView bannerView;
	private final NasWebView webView;
	private WebView childView = null;

	String clickUrl = null;
	String rfnValue = null;
	String joinUrl = null;
	String cbtnUrl = null;
	int cbtnWidth = 0;
	int cbtnHeight = 0;
	int cbtnTopMargin = 0;
	int cbtnRightMargin = 0;

	WallController(Activity activity) {
		this.activity = activity;
		layout = new RelativeLayout(activity);

		webView = new NasWebView(activity);
		webView.setListener(this);
		layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		bannerView = new ImageView(activity);
		bannerView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		bannerView.setVisibility(View.INVISIBLE);
		bannerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WallController.this.activity.finish();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(bannerView, lp);
	}

	NasWebView getWebView() {
		return webView;
	}

	void showBanner(Activity activity, ImageView view, Bitmap image) {
		view.setImageBitmap(image);
	}

	public void onClose() {
		if(childView != null) {
			layout.removeView(childView);
			childView = null;
		}
		else
			activity.finish();
	}

	public void onFinish() {
		activity.finish();
	}

	public void onPageStarted() {}

	public void onPageFinished(NasWebView view) {}

	public String getInstallCheckText() {
		return clickUrl;
	}

	public String getJoinText() {
		return joinUrl;
	}

	public WebView createChildView() {
		if(childView != null)
			layout.removeView(childView);
		childView = new WebView(activity);
		childView.getSettings().setJavaScriptEnabled(true);
		HeaderWebViewClient client = new HeaderWebViewClient();
		client.setListener(this);
		childView.setWebViewClient(client);
		childView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onCloseWindow(WebView view) {
				onClose();
			}
		});
		layout.addView(childView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bannerView.bringToFront();
		return childView;
	}

	public void onPageStarted(String url) {}

	public void onPageFinished(String url) {}

	public boolean shouldInterceptUrl(String url) {
		return false;
	}
}
