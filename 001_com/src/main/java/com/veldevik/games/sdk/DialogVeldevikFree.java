/*
 * Shows a full-screen promotional web page with a confirm button and a script bridge that lets the
 * page check for and open other apps. onCreate inflates veldevik_promofree_layout. createWebView
 * then places the page in its veldevik_free_promo frame, and createButton wires
 * veldevik_free_confirm to dismiss. Every dismissal, whether from the button, back or a touch
 * outside, reports onResultCompleted to the current session. onResume and onPause are plain
 * methods rather than Dialog callbacks, so they run only when the host calls them.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class DialogVeldevikFree extends Dialog {
	private String url;

	private LinearLayout layout;
	private VeldevikWebView webview; 
	
	private float scale = 1.0f;
	
	public DialogVeldevikFree(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		Veldevik.log("promofree -> " + url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        int defWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int defHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		float scaleWidth = ((float) defWidth / 1024);
		float scaleHeight = ((float) defHeight / 640);
		
		scale = (scaleWidth > scaleHeight) ? scaleWidth : scaleHeight;
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout = (LinearLayout) View.inflate(getContext(),
				R.layout.veldevik_promofree_layout, null);
		setContentView(layout, params);
		
		// A touch outside the content cancels the dialog, and that also runs the dismiss listener
		// below.
		setCanceledOnTouchOutside(true);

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
		createButton();

		VeldevikUtil.setViewScale(getContext(), layout);
	}

	public void createWebView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout view = (FrameLayout) layout
				.findViewById(R.id.veldevik_free_promo);

		// Kept in a field so that onResume can reload the same view later.
		webview = new VeldevikWebView(getContext());
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		// The bridge is visible to page scripts as the global object veldevik.
		webview.addJavascriptInterface(new VeldevikFreeBridge(), "veldevik");
		view.addView(webview, params);

		webview.loadUrl(url);
	}

	public void createButton() {
		FrameLayout btConfirm = (FrameLayout) layout
				.findViewById(R.id.veldevik_free_confirm);
		btConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogVeldevikFree.this.dismiss();
			}
		});
	}

	class VeldevikFreeBridge {
		@JavascriptInterface
		public boolean getInstallPackage(String packageName) {
			Intent startLink = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
			if (startLink == null) {
				return false;
			} else {
				return true;
			}			
		}

		@JavascriptInterface
		public void moveInstallPackage(String url) {
			Intent startLink = new Intent(Intent.ACTION_VIEW);
			startLink.setData(Uri.parse(url));
			startLink.addCategory(Intent.CATEGORY_BROWSABLE);
			startLink.setComponent(null);
			startLink.setSelector(null);
			getContext().startActivity(startLink);		
		}
	}
	
	// reload once with the notRefresh param appended to the url //
	public void onResume()
	{
		// Reloads at most once: after the first call the url contains notRefresh, so later calls
		// do nothing. The text is appended with &, so url is expected to have a query string
		// already. webview must already be set, so call this only after onCreate.
		if (url.indexOf("notRefresh") == -1) {
			url += "&notRefresh=1";
			webview.loadUrl(url);
		}
	}
	
	public void onPause()
	{
		
	}
}
