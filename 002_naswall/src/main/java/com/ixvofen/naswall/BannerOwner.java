package com.ixvofen.naswall;

import android.widget.Toast;

/**
 * Asks for the wall's init settings once the root check has answered; BannerConfigCallback
 * applies them to the wall controller.
 */
final class BannerOwner implements RootDetector.RootCheckCallback {

	final WallController wallController;
	private final String userId;
	private final String userData;
	private final int adTarget;
	private final NASWall.SEX sex;

	BannerOwner(WallController wallController, String userId, String userData, int adTarget, NASWall.SEX sex) {
		this.wallController = wallController;
		this.userId = userId;
		this.userData = userData;
		this.adTarget = adTarget;
		this.sex = sex;
	}

	public void onResult(boolean isBlocked) {
		String initUrl = NASWallUtils.buildInitUrl(wallController.activity, NASWall.appCode, NASWall.testMode, userId, userData, adTarget, sex, isBlocked);
		HttpFetcher request = new HttpFetcher();
		request.requestHtml(initUrl, new BannerConfigCallback(this, wallController.activity));
	}

	public void onError() {
		Toast.makeText(wallController.activity, "(1) 서버에 접속할 수 없습니다.\n잠시 후 다시 이용해주세요.", Toast.LENGTH_SHORT).show();
		wallController.activity.finish();
	}
}
