/*
 * Runs once the remote root check answers. It builds the init URL through
 * NASWallUtils.buildInitUrl, and a separate ad-list URL from the same inputs. It then fetches only
 * the init URL and passes the ad-list URL to an AdListResponseHandler, which requests that list
 * after init succeeds.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

final class AdListRootCallback implements RootDetector.RootCheckCallback {
	private final Context context;
	private final NASWall.SEX sex;
	private final String appCode;
	private final boolean testMode;
	private final String userId;
	private final String userData;
	private final int adTarget;
	private final NASWall.OnAdListListener listener;
	
	AdListRootCallback(Context context, NASWall.SEX sex, String appCode, boolean testMode, String userId, String userData, int adTarget, NASWall.OnAdListListener listener) {
		this.context = context;
		this.sex = sex;
		this.appCode = appCode;
		this.testMode = testMode;
		this.userId = userId;
		this.userData = userData;
		this.adTarget = adTarget;
		this.listener = listener;
	}
	public void onResult(boolean isBlocked) {
		String appVersion = "";
		try {
			// If the package lookup fails, the app version stays empty and is still sent as an
			// empty "av" parameter.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		
		// isr is the local su check, reported next to isBlocked, which comes from the remote
		// check.
		boolean isr = RootDetector.hasSuBinary();		
		
		int sexCode = 0;
		// Same mapping as buildInitUrl, repeated here for the "ts" parameter of the list URL.
		switch(sex) {
			case SEX_UNKNOWN:
				sexCode = 0;
				break;
			case SEX_MALE:
				sexCode = 1;
				break;
			case SEX_FEMALE:
				sexCode = 2;
				break;
		}
		
		String initUrl = NASWallUtils.buildInitUrl(context, appCode, testMode, userId, userData, adTarget, sex, isBlocked);
		
		// This URL is not fetched here; the handler fetches it only after the init reply passes
		// its checks.
		String url = "http://api.offerwall.example/nas/ow/json/app/AdList.json.asp?lv=2&app=1&os=a";
		url += (testMode ? "&tm=1" : "");
		url += "&av=" + Uri.encode(appVersion);
		url += "&ap=" + Uri.encode(appCode);
		url += "&u=" + NASWallUtils.getDeviceIdHash(context);
		url += "&ua=" + NASWallUtils.getAdvertisingId();
		url += "&isr=" + (isr ? "1" : "0");
		url += "&isb=" + (isBlocked ? "1" : "0");
		url += "&ta=" + adTarget;
		url += "&ts=" + sexCode;
		
		HttpFetcher request = new HttpFetcher();
		request.requestHtml(initUrl, new AdListResponseHandler(url, listener, context));
	}
	/**
	 * A failed root check reports -99905, and no request is made.
	 */
	public void onError() {
		if(listener != null)
			listener.OnError(-99905);
	}
}
