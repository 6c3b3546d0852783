/*
 * Shows a full-screen promotion page with a bottom bar that holds a close button and a checkbox.
 * It tells the session when the last open promo closes. A static counter shared by all instances
 * rises in each constructor and falls with each dismissal, so the session's closePromoFull runs
 * only when the count returns to zero. Closing with the box ticked passes url to
 * VeldevikShared.setSharedToday first.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DialogVeldevikPromoFull extends Dialog {

	private final String url;
	/**
	 * Counts instances constructed but not yet dismissed. Building two promos makes it 2;
	 * dismissing one makes it 1 with no session call, and dismissing the other makes it 0 and
	 * calls closePromoFull.
	 */
	private static int countPromo = 0;
	private FrameLayout layout;
	private boolean check = false;

	public DialogVeldevikPromoFull(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		// The count rises at construction, not when the dialog is shown, so it falls only when the
		// dismiss listener set in onCreate runs.
		countPromo++;
		Veldevik.log("promo full -> " + url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layout = new FrameLayout(getContext());
		setContentView(layout, params);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(0xD9000000));

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// notify the session only when the last open promo is closed
				countPromo--;
				// The floor keeps extra dismissals from pushing the count below zero, where later
				// promos could never bring it back to zero.
				if (countPromo < 0)
					countPromo = 0;
				if (countPromo == 0) {
					Veldevik.getCurrentSession().closePromoFull();
				}
			}
		});

		createWebViewDefault();
		createNavigation();

		VeldevikUtil.setViewScale(getContext(), layout);
	}

	private void createWebViewDefault() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		VeldevikWebView webView = new VeldevikWebView(getContext());
		// The page fills the whole dialog; the bar that createNavigation adds next covers its
		// bottom 50 pixels.
		layout.addView(webView, params);

		webView.loadUrl(url);
	}

	private void createNavigation() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 50);
		params.gravity = Gravity.BOTTOM;
		FrameLayout view = (FrameLayout) View.inflate(getContext(),
				R.layout.veldevik_today_layout, null);

		// swallow clicks so they do not reach the views underneath
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		layout.addView(view, params);

		ImageView btClose = (ImageView) view
				.findViewById(R.id.veldevik_today_close);
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = DialogVeldevikPromoFull.this.url;
				// The url is recorded only when the box is ticked; otherwise close just dismisses.
				if (check) {
					VeldevikShared.setSharedToday(getContext(), url);
				}
				DialogVeldevikPromoFull.this.dismiss();
			}
		});

		LinearLayout btCheck = (LinearLayout) view
				.findViewById(R.id.veldevik_today_check);
		btCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int resId = R.drawable.veldevik_check_off;
				// Each tap flips check and updates the image found inside the tapped row, so two
				// taps return to the off state.
				if (check) {
					DialogVeldevikPromoFull.this.check = false;
					resId = R.drawable.veldevik_check_off;
				} else {
					DialogVeldevikPromoFull.this.check = true;
					resId = R.drawable.veldevik_check_on;
				}
				ImageView btCheckImage = (ImageView) v
						.findViewById(R.id.veldevik_today_check_image);
				btCheckImage.setImageResource(resId);
			}
		});
	}
}
