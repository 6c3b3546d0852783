/*
 * Consumes the install-check list. It clears the stored check flag, then reports the ad key of
 * each listed package that is installed to the "curl" URL. An uninstalled package, a failed report
 * or a parse error sets the flag back to true, so checkInstallList will request the list again.
 */
package com.ixvofen.naswall;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InstallCheckCallback implements HttpFetcher.FetchCallback {
	private final Context context;
	
	InstallCheckCallback(Context context) {
		this.context = context;
	}
	public void onSuccess(HttpFetcher sender) {
		try {
			// The flag is cleared before parsing, so a pass where every listed package is
			// installed and reported leaves it false.
			NASWallUtils.saveInstallCheckFlag(context, false);
			JSONObject result = new JSONObject(sender.body);
			// A reply without "curl" or "items" returns with the flag cleared, so no retry is
			// scheduled.
			if(result.isNull("curl") || result.isNull("items"))
				return;
			final String curl = result.getString("curl");
			JSONArray items = result.getJSONArray("items");
			for(int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String packageId = item.getString("PACKAGE_ID");
				
				if(NASWallUtils.isPackageInstalled(context, packageId)) {
					String adKey = item.getString("AD_KEY");
					String url = curl + "&a=" + adKey;
					HttpFetcher request = new HttpFetcher();
					request.requestHtml(url, new HttpFetcher.FetchCallback() {
						public void onSuccess(HttpFetcher sender) {}
						public void onFailure() {
							NASWallUtils.saveInstallCheckFlag(context, true);
						}
					});
				}
				else {
					// A package that is not installed yet keeps the check pending for a later run.
					NASWallUtils.saveInstallCheckFlag(context, true);
				}
			}				
		}
		catch (JSONException e) {
			e.printStackTrace();
			NASWallUtils.saveInstallCheckFlag(context, true);
		}
	}
	public void onFailure() {}
}
