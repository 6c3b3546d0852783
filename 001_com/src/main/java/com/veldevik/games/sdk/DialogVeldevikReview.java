/*
 * Shows a centred confirm/cancel dialog over a translucent black backdrop. Confirm opens the
 * stored URL in whatever app handles it, then reports completion through the session's result
 * callback. The cancel button, or a touch outside, only closes the dialog. The layout comes from a
 * resource and is scaled after its buttons are wired.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DialogVeldevikReview extends Dialog {

	private FrameLayout layout;
	private final String url;
	private float scale = 1.0f;
	
	public DialogVeldevikReview(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				
		this.url = url;
		Veldevik.log("review -> " + url);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final int defWidth  = getContext().getResources().getDisplayMetrics().widthPixels;
		final int defHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		
		final float scaleWidth  = (float) defWidth / 1024;
		final float scaleHeight = (float) defHeight / 640;
		// Takes the larger of the two ratios to a 1024 by 640 reference. On a 1920x1080 screen
		// 1.875 beats 1.6875, giving a 969 by 388 box.
		scale = (scaleWidth > scaleHeight) ? scaleWidth : scaleHeight;
		
		final int width  = (int) (517 * scale);
		final int height = (int) (207 * scale);
		
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER;

		layout = (FrameLayout) View.inflate(getContext(), R.layout.veldevik_review_layout, null);
		setContentView(layout, layoutParams);
		
		setCanceledOnTouchOutside(true);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(0xD9000000)); 
		
		createButton();
		
		VeldevikUtil.setViewScale(getContext(), layout);
	}
	
	public void createButton() {
		
		FrameLayout btConfirm = (FrameLayout) layout.findViewById(R.id.veldevik_review_confirm);
		btConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse(url));
				// A missing handler for the URL is ignored, so the flow still completes and the
				// dialog still closes.
				try {
					getContext().startActivity(callIntent);
				}
				catch (ActivityNotFoundException e) {
				}
				
				// Fires and clears the callback that openReview registered, whether or not an
				// activity started.
				Veldevik.getCurrentSession().onResultCompleted();

				dismiss();
			}
		});
		
		FrameLayout btCancel = (FrameLayout) layout.findViewById(R.id.veldevik_review_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		});
	}
}
