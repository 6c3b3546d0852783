/*
 * Shows a borderless banner dialog anchored to the top of the screen that loads one URL into a
 * VeldevikWebView and puts a close image in its bottom-right corner. The constructor only stores
 * the URL. onCreate sizes the content from the screen height and sets the window so touches
 * outside the banner reach the activity beneath. It then builds the web view before the button, so
 * the button is drawn on top of it.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DialogVeldevikPromoSmall extends Dialog {
	
	private final String url;
	private FrameLayout layout;
	private ImageView btClose;
	
	public DialogVeldevikPromoSmall(Context context, final String url) {
		super(context, R.style.Veldevik_styles_promo);
		this.url = url;
		Veldevik.log("promo small -> " + url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Both sides come from the screen height, so the width is 1.15 times the height in pixels.
		// With heightPixels 1080 the box is 1242 by 270.
		final int width  = ((int) ((metrics.heightPixels * 0.23) * 5));
		final int height = ((int) ((metrics.heightPixels * 0.25)));
		
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.TOP; 
		
		layout = new FrameLayout(getContext());
		layout.setBackgroundResource(R.drawable.veldevik_bot_box);
		setContentView(layout, layoutParams);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Turning off dimming and setting FLAG_NOT_TOUCH_MODAL let the screen behind keep
		// receiving touches outside the banner.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); 
		getWindow().setGravity(Gravity.TOP);
		
		createWebView();
		createButton();
	}
	
	private void createWebView() {
		
		final FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		final VeldevikWebView webView = new VeldevikWebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		layout.addView(webView, webParams);
		webView.loadUrl(url);
	}

	private void createButton() {
		
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// The padding scales with density and is rounded. At density 3.0, 10*3/1.5+0.5 gives 20.5,
		// which becomes 20 px. It is applied only on the left and top.
		final int padding = (int) (((10 * scale) / 1.5f) + 0.5f);
		
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM; 

		btClose = new ImageView(getContext());
		btClose.setImageResource(R.drawable.veldevik_bt_exit_3);
		btClose.setPadding(padding, padding, 0, 0);
		btClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		layout.addView(btClose, layoutParams);
	}
}
