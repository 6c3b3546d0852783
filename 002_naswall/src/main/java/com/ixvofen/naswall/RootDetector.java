/*
 * Looks for signs of a rooted device. hasSuBinary checks a fixed list of paths synchronously.
 * checkRemote downloads lists of file paths and package names and reports through
 * RootCheckCallback, on the UI thread where HttpFetcher delivers its callbacks. The result is true
 * if any listed file exists or any listed package is installed.
 */
package com.ixvofen.naswall;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RootDetector {
	
	interface RootCheckCallback {
		
		void onResult(boolean hasRoot);
		void onError();
	}

	private static String[] SU_PATHS = new String[] {
		"/system/bin/su",
		"/system/xbin/su",
		"/system/app/SuperUser.apk",
		"/data/data/com.noshufou.android.su"
	};
	
	private static boolean fileExists(String path) {

		File file = new File(path);

		if (file.exists()) {
			return true;
		}

		return false;
	}
	
	static boolean hasSuBinary() {
		for (String path : SU_PATHS) {
			if (fileExists(path)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isPackageInstalled(Context context, String name) {
		try {
			PackageManager manager = context.getPackageManager();

			// Only whether the lookup throws matters; the returned info is ignored.
			manager.getPackageInfo(name, PackageManager.GET_META_DATA);

			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	static void checkRemote(final Context context, final RootCheckCallback callback) {
		
		// A null argument makes it return silently, and the callback is never called.
		if(context == null
				|| callback == null) {
			return;	
		}

		HttpFetcher fetcher = new HttpFetcher();

		fetcher.requestHtml("http://www.adwall.example/nas/ow/json/app/rootcheckinfo.json.asp", new HttpFetcher.FetchCallback() {

			@Override
			public final void onSuccess(final HttpFetcher response) {
				try {
					boolean hasRoot = false;
					JSONObject info = new JSONObject(response.body);
					// Both arrays are required; if either is missing, a JSONException reports
					// onError instead of a result.
					JSONArray arrPackageList = info.getJSONArray("arrPackageList");
					JSONArray arrFilePathList = info.getJSONArray("arrFilePathList");

					// check files
					for(int i = 0; i < arrFilePathList.length(); i++) {
						if(fileExists(arrFilePathList.getString(i))) {
							hasRoot = true;
							break;
						}
					}

					// check packages
					if(!hasRoot) {
						for(int i = 0; i < arrPackageList.length(); i++) {
							if(isPackageInstalled(context, arrPackageList.getString(i))) {
								hasRoot = true;
								break;
							}
						}
					}

					callback.onResult(hasRoot);

				} catch(JSONException e) {

					callback.onError();
				}
			}

			@Override
			public final void onFailure() {

				callback.onError();
			}
		});
	}
}
