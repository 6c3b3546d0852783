package com.ixvofen.naswall;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * The CPA screen: it loads the Intent's page in a CustomWebView, hides the page on the host
 * addresses, and reports the ad on the follow address. When the Intent names an image, it is
 * fetched and uploaded with the config text's settings.
 */
public final class NASWallCpaActivity extends Activity {

	final Activity activity = this;
	CustomWebView webView;
	ProgressBar progress;
	ArrayList<String> hostUrls;
	String injectScript;
	String followUrl;
	String cancelUrl;
	String adCode;
	String startMessage;
	String endMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostUrls = getIntent().getStringArrayListExtra("hostUrls");
		if(hostUrls == null)
			hostUrls = new ArrayList<String>();
		injectScript = getIntent().getStringExtra("injectScript");
		followUrl = getIntent().getStringExtra("followUrl");
		cancelUrl = getIntent().getStringExtra("cancelUrl");
		adCode = getIntent().getStringExtra("adCode");
		startMessage = getIntent().getStringExtra("startMessage");
		endMessage = getIntent().getStringExtra("endMessage");

		FrameLayout layout = new FrameLayout(this);
		webView = new CustomWebView(this);
		webView.config = getIntent().getStringExtra("config");
		webView.setListener(new WebEventListener(this));
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progress = new ProgressBar(this);
		layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		String image = getIntent().getStringExtra("image");
		if(image != null)
			new HttpFetcher().requestData(image, new UploadOwner(webView));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	void handleBackPressed() {
		progress.setVisibility(View.GONE);
	}
}
