/*
 * Shows a centered indeterminate progress spinner over a dark translucent full-screen backdrop. It
 * has no buttons or callbacks, so whoever shows it must also dismiss it. onCreate builds a
 * FrameLayout root, sets the window background and clears the system dim. It then adds a
 * ProgressBar that uses the veldevik_progress resource as its indeterminate drawable.
 */
package com.veldevik.games.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class DialogVeldevikLoading extends Dialog {

	private ViewGroup layout;

	public DialogVeldevikLoading(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layout = new FrameLayout(getContext());
		setContentView(layout, params);

		getWindow().setBackgroundDrawable(new ColorDrawable(0xD9000000));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// The animated drawable comes from the anim resource folder and replaces the ProgressBar's
		// default spinner graphic.
		Drawable drawProgress = getContext().getResources().getDrawable(R.anim.veldevik_progress);
		FrameLayout.LayoutParams paramsProgress = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,	FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsProgress.gravity = Gravity.CENTER;
		
		ProgressBar progress = new ProgressBar(getContext());
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(drawProgress);
		layout.addView(progress, paramsProgress);
	}
}
