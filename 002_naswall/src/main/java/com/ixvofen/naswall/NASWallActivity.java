package com.ixvofen.naswall;

import android.app.Activity;
import android.os.Bundle;

/**
 * The offerwall screen: its controller shows the wall once the root check and the init request
 * have answered.
 */
public final class NASWallActivity extends Activity {

	WallController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new WallController(this);
		setContentView(controller.layout);

		RootDetector.checkRemote(this, new BannerOwner(controller,
				getIntent().getStringExtra("userId"),
				getIntent().getStringExtra("userData"),
				getIntent().getIntExtra("adTarget", 0),
				(NASWall.SEX) getIntent().getSerializableExtra("sex")));
	}
}
