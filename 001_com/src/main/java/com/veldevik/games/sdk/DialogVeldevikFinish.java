/*
 * Shows an exit confirmation box sized from the screen, optionally with a web promo inside it.
 * onCreate picks a layout by whether url is blank. A non-blank url inflates the promo layout and
 * loads url into a web view in its veldevik_exit_promo frame, while a blank one inflates the plain
 * layout. Both layouts must hold the confirm and cancel frames that createButton wires. Confirm
 * reports onFinishCompleted to the current session before dismissing, and cancel only dismisses.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DialogVeldevikFinish extends Dialog {

	private final String url;
	private ViewGroup layout;
	
	private float scale = 1.0f;

	public DialogVeldevikFinish(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		Veldevik.log("finish -> " + url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int defWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		int defHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		// scale is the larger of the two ratios to a 1024x640 reference; on a 1920x1080 screen
		// 1.875 beats 1.6875, so 1.875 is used.
		float scaleWidth = ((float) defWidth / 1024);
		float scaleHeight = ((float) defHeight / 640);
		
		scale = (scaleWidth > scaleHeight) ? scaleWidth : scaleHeight;
		// url must be non-null, and a whitespace-only url counts as blank. With scale 1.875 the
		// promo box is (int)(648*1.875)=1215 by (int)(300*1.875)=562 pixels.
		if(url.trim().length() != 0) {
			int width = (int) (648f * scale);
			int height = (int) (300f * scale);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.gravity = Gravity.CENTER;
			layout = (ViewGroup) View.inflate(getContext(), R.layout.veldevik_finish_layout, null);
			setContentView(layout, params);
	
			getWindow().setBackgroundDrawable(new ColorDrawable(0xD9000000));
			// The dialog paints its own dark backdrop, so the system dim behind the window is
			// removed.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			createWebView();
			createButton();
		} else {
			// With scale 1.875 the plain box is (int)969.375=969 by (int)388.125=388 pixels.
			int width = (int) (517f * scale);
			int height = (int) (207f * scale);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.gravity = Gravity.CENTER;
			layout = (ViewGroup) View.inflate(getContext(), R.layout.veldevik_finish_default_layout, null);
			setContentView(layout, params);
	
			getWindow().setBackgroundDrawable(new ColorDrawable(0xD9000000));
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			createButton();
		}
		
		VeldevikUtil.setViewScale(getContext(), layout);
	}

	private void createWebView() {
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The web view fills the veldevik_exit_promo frame, so that id must exist in
		// veldevik_finish_layout.
		FrameLayout view = (FrameLayout) layout.findViewById(R.id.veldevik_exit_promo);
		
		VeldevikWebView webView = new VeldevikWebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		view.addView(webView, params);

		webView.loadUrl(url);
	}
	
	public void createButton() {
		FrameLayout btConfirm = (FrameLayout) layout.findViewById(R.id.veldevik_review_confirm);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The session is notified before the dialog closes; the cancel button never makes
				// this call.
				Veldevik.getCurrentSession().onFinishCompleted();
				DialogVeldevikFinish.this.dismiss();
			}
		});
		
		FrameLayout btCancel = (FrameLayout) layout.findViewById(R.id.veldevik_review_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogVeldevikFinish.this.dismiss();
			}
		});
	}
}
