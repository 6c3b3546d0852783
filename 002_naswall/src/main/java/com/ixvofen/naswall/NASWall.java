package com.ixvofen.naswall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * The offerwall SDK's public calls. init() comes first: it keeps the app code and test mode
 * for the other calls.
 */
public final class NASWall {

	public enum SEX { SEX_UNKNOWN, SEX_MALE, SEX_FEMALE }

	public interface OnUserPointListener {
		void OnSuccess(String userId, int point, String unit);
		void OnError(String userId, int errorCode);
	}

	public interface OnPurchaseItemListener {
		void OnSuccess(String userId, String itemId, int itemCount, int point, String unit);
		void OnNotEnoughPoint(String userId, String itemId, int itemCount);
		void OnError(String userId, String itemId, int itemCount, int errorCode);
	}

	public interface OnAdListListener {
		void OnSuccess(ArrayList<NASWallAdInfo> adInfoList);
		void OnError(int errorCode);
	}

	public interface OnAdDescriptionListener {
		void OnSuccess(NASWallAdInfo adInfo, String description);
		void OnError(NASWallAdInfo adInfo, int errorCode);
	}

	public interface OnJoinAdListener {
		void OnSuccess(NASWallAdInfo adInfo, String url);
		void OnError(NASWallAdInfo adInfo, int errorCode);
	}

	static String appCode = "";
	static boolean testMode = false;

	public static void init(Context context, String appCode, boolean testMode) {
		NASWall.appCode = appCode;
		NASWall.testMode = testMode;
		NASWallUtils.fetchAdvertisingId(context);
		NASWallUtils.checkInstallList(context, appCode, testMode);
	}

	/**
	 * Opens the offerwall screen for the user.
	 */
	public static void open(Activity activity, String userId, String userData, int adTarget, SEX sex) {
		Intent intent = new Intent(activity, NASWallActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("userData", userData);
		intent.putExtra("adTarget", adTarget);
		intent.putExtra("sex", sex);
		activity.startActivity(intent);
	}

	public static void getUserPoint(Context context, String userId, OnUserPointListener listener) {
		NASWallUtils.requestUserPoint(context, appCode, userId, listener);
	}

	public static void purchaseItem(Context context, String userId, String itemId, int itemCount, OnPurchaseItemListener listener) {
		NASWallUtils.requestPurchaseItem(context, appCode, userId, itemId, itemCount, listener);
	}

	public static void getAdList(Context context, String userId, String userData, int adTarget, SEX sex, OnAdListListener listener) {
		NASWallUtils.requestAdList(context, appCode, testMode, userId, userData, adTarget, sex, listener);
	}

	public static void getAdDescription(NASWallAdInfo adInfo, OnAdDescriptionListener listener) {
		NASWallUtils.requestAdDescription(appCode, adInfo, listener);
	}

	/**
	 * Joins an ad from the last ad list.
	 */
	public static void joinAd(Context context, NASWallAdInfo adInfo, OnJoinAdListener listener) {
		NASWallUtils.requestJoinAd(context, adInfo, listener);
	}

	private NASWall() {
	}
}
