/*
 * A WebView for remote HTML pages. It has JavaScript enabled, a transparent background, and a
 * centered indeterminate spinner that hides when a page finishes loading. Any link the page
 * navigates to is sent out to an external app instead. The constructor sets everything up, and the
 * public progress field ties the spinner to the client's onPageFinished callback.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class VeldevikWebView extends WebView {
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public VeldevikWebView(Context context) {
		super(context);
		
		// html UI 호출
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled( true );
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls( false );
		settings.setSupportZoom( false );
		settings.setLoadsImagesAutomatically( true );
		settings.setUseWideViewPort(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSavePassword(false);
		settings.setAppCacheEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(true);	
		settings.setLoadWithOverviewMode(true);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		// setLayerType exists only from HONEYCOMB onward; the view is drawn in software there.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.setScrollbarFadingEnabled(true);
		this.setWebChromeClient( new WebChromeClient() );
		this.setWebViewClient(new WebViewClient(){
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation leaves the WebView and is handed to an external ACTION_VIEW
                // activity, if one takes it; returning true stops the in-view load.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                }
                return true;
            }
			// progress is assigned later in this constructor, so the null check covers a callback
			// that runs before the spinner exists.
			@Override
			public void onPageFinished(WebView view, String url) {
				if( progress != null )
					progress.setVisibility( View.INVISIBLE );
				super.onPageFinished(view, url);
			}			
		});
		
		// The host frame fills the web view, so the WRAP_CONTENT spinner with CENTER gravity sits
		// in the middle of the view.
		FrameLayout.LayoutParams paramHost = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT );		
		FrameLayout progressHost = new FrameLayout( getContext() );
		addView( progressHost, paramHost );
		Drawable d = getContext().getResources().getDrawable(R.anim.veldevik_progress);
		FrameLayout.LayoutParams paramProgress = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT );
		paramProgress.gravity = Gravity.CENTER;
		progress = new ProgressBar(getContext());
		progress.setIndeterminate(true); 						
		progress.setIndeterminateDrawable(d);
		progressHost.addView( progress, paramProgress );
		
		// The method is looked up by reflection, so on platforms without removeJavascriptInterface
		// the lookup throws and is ignored. Where the method exists, it removes the interface
		// registered as "searchBoxJavaBridge_".
		try {
			Method m = getClass().getMethod("removeJavascriptInterface", String.class);
			m.invoke(this, "searchBoxJavaBridge_");
		} 
		catch (Exception e) {
		}
	}
	
	/**
	 * Set once in the constructor and read by onPageFinished; callers may also show or hide it.
	 */
	public ProgressBar progress;
}
