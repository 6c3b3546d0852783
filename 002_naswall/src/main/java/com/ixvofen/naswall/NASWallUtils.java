package com.ixvofen.naswall;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvofen.naswall.NASWall.OnAdDescriptionListener;
import com.ixvofen.naswall.NASWall.OnAdListListener;
import com.ixvofen.naswall.NASWall.OnJoinAdListener;
import com.ixvofen.naswall.NASWall.OnPurchaseItemListener;
import com.ixvofen.naswall.NASWall.OnUserPointListener;
import com.ixvofen.naswall.NASWall.SEX;

/**
 * Static helpers and caches shared by the SDK. Only advertisingId is volatile; the other fields
 * are written without locking.
 */
final class NASWallUtils {
	private static String deviceIdHash = null;
	private static String encodedDeviceId = null;
	private static volatile String advertisingId = null;
	private static HttpFetcher installCheckRequest = null;
	
	static String clickUrl = null;
	static String joinUrl = null;
	
	/**
	 * Get Device ID Hash.
	 * 
	 * @param context Global information about an application environment
	 * @return Device ID Hash
	 */
	static String getDeviceIdHash(Context context) {
		// Computed once and cached; a null result is recomputed on the next call.
		if(NASWallUtils.deviceIdHash == null) {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Falls back to the Wi-Fi MAC address, upper-cased, when there is no telephony device
			// id.
			NASWallUtils.deviceIdHash = tManager.getDeviceId();
			
			if(NASWallUtils.deviceIdHash == null) {
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(manager != null) {
					WifiInfo wifiInfo = manager.getConnectionInfo();
					if(wifiInfo != null)
						NASWallUtils.deviceIdHash = wifiInfo.getMacAddress();
					if(NASWallUtils.deviceIdHash != null)
						NASWallUtils.deviceIdHash = NASWallUtils.deviceIdHash.toUpperCase(Locale.getDefault());
				}
			}
			if(NASWallUtils.deviceIdHash != null) {
				try {
					java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
					md.update(NASWallUtils.deviceIdHash.getBytes());
					final byte[] digest = md.digest();
					
					// Replaces the raw id with its MD5 hex. 16 bytes give 32 lowercase characters,
					// each byte padded to two, e.g. 0x0a gives "0a".
					NASWallUtils.deviceIdHash = "";
					for(int i = 0; i < digest.length; i++) {
						String hex = Integer.toHexString(0xff & digest[i]);
						while(hex.length() < 2)
							hex = "0" + hex;
						NASWallUtils.deviceIdHash += hex;
					}
				}
				catch(Exception e) {
					// A digest failure leaves null, so the next call starts over.
					NASWallUtils.deviceIdHash = null;
				}
			}
		}
		return NASWallUtils.deviceIdHash;
	}
	
	/**
	 * Fetch Advertising ID.
	 * 
	 * @param context Global information about an application environment
	 */
	static void fetchAdvertisingId(final Context context) {
		// Runs on a new thread because the advertising id lookup blocks. The result lands in the
		// volatile field.
		new Thread(new Runnable() {
			public void run() {
				try {
					NASWallAdvertisingIdClient.AdInfo info = NASWallAdvertisingIdClient.getAdvertisingIdInfo(context);
					NASWallUtils.advertisingId = info.getId();
				}
				catch (Exception e) {
					e.printStackTrace();
					// Empty on failure. getAdvertisingId returns empty both for this case and for
					// a fetch still in progress.
					NASWallUtils.advertisingId = "";
				}
			}
		}).start();
	}
	
	/**
	 * Get Advertising ID.
	 * 
	 * @return Advertising ID
	 */
	static String getAdvertisingId() {
		// Returns empty until fetchAdvertisingId finishes, so early urls carry an empty "ua".
		if(advertisingId == null)
			return "";
		return advertisingId;
	}
	
	/**
	 * Get the list of account name sha1 hashes
	 * 
	 * @param context Global information about an application environment
	 * @return list of account hashes
	 */
	static String getGoogleAccountHashes(Context context) {
		String result = "";
		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			AccountManager acm = AccountManager.get(context);
			Account[] accounts = acm.getAccountsByType("com.google");
			for(Account a : accounts) {
				// Only names that look like email addresses are hashed. The result is a
				// comma-separated list of 40-character SHA-1 hex strings, empty when none match or
				// the lookup throws.
				if(emailPattern.matcher(a.name).matches()) {
					if(!result.equals(""))
						result += ",";
					result += sha1Hex(a.name);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * SHA1 encode helper.
	 * 
	 * @param value String to hash
	 * @return Hash value
	 */
	private static String sha1Hex(String value) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
			md.update(value.getBytes());
			final byte[] digest = md.digest();
			String hash = "";
			for(int i = 0; i < digest.length; i++) {
				String hex = Integer.toHexString(0xff & digest[i]);
				while(hex.length() < 2)
					hex = "0" + hex;
				hash += hex;
			}
			return hash;
		}
		catch(Exception e) {}
		// Empty when SHA-1 hashing throws.
		return "";
	}

	/**
	 * Request a user point from the server with the unique identifier.
	 * 
	 * @param context Global information about an application environment
	 * @param appCode App code issued by the administration
	 * @param userId User id
	 * @param listener Request callback
	 */
	static void requestUserPoint(final Context context, final String appCode, final String userId, final OnUserPointListener listener) {
		// The listener must not be null; it is called without a check.
		String url = "http://api.offerwall.example/nas/ow/json/app/AppUser_Money.json.asp?app=1&os=a&ap=" + Uri.encode(appCode) + "&u=" + NASWallUtils.getDeviceIdHash(context) + "&ua=" + NASWallUtils.getAdvertisingId() + "&uid=" + Uri.encode(userId);
		HttpFetcher request = new HttpFetcher();
		request.requestHtml(url, new HttpFetcher.FetchCallback() {
			public void onSuccess(HttpFetcher sender) {
				try {
					JSONObject result = new JSONObject(sender.body);
					// -2 covers a missing "r" or bad JSON and -1 a failed request. Other codes
					// come from the server.
					if(result.isNull("r")) {
						listener.OnError(userId, -2);
						return;
					}
					
					int returnCode = result.getJSONObject("r").getInt("c");
					if(returnCode == 0)
						listener.OnSuccess(userId, result.getInt("m"), result.getString("u"));
					else
						listener.OnError(userId, returnCode);
				}
				catch (JSONException e) {
					e.printStackTrace();
					listener.OnError(userId, -2);
				}
			}
			public void onFailure() {
				listener.OnError(userId, -1);
			}
		});
	}
	
	/**
	 * Purchase a item.
	 * 
	 * @param context Global information about an application environment
	 * @param appCode App code issued by the administration
	 * @param userId User id
	 * @param itemId Item id
	 * @param itemCount Item count
	 * @param listener Request callback
	 */
	static void requestPurchaseItem(final Context context, final String appCode, final String userId, final String itemId, final int itemCount, final OnPurchaseItemListener listener) {
		// The listener must not be null; it is called without a check.
		String url = "http://api.offerwall.example/nas/ow/json/app/AppUser_Use.json.asp?app=1&os=a&ap=" + Uri.encode(appCode) + "&u=" + NASWallUtils.getDeviceIdHash(context) + "&ua=" + NASWallUtils.getAdvertisingId() + "&uid=" + Uri.encode(userId) + "&aid=" + itemId + "&aic=" + itemCount;
		HttpFetcher request = new HttpFetcher();
		request.requestHtml(url, new HttpFetcher.FetchCallback() {
			public void onSuccess(HttpFetcher sender) {
				try {
					JSONObject result = new JSONObject(sender.body);
					if(result.isNull("r")) {
						listener.OnError(userId, itemId, itemCount, -2);
						return;
					}
					
					int returnCode = result.getJSONObject("r").getInt("c");
					if(returnCode == 0)
						listener.OnSuccess(userId, itemId, itemCount, result.getInt("m"), result.getString("u"));
					else {
						// -100 is reported as not enough points rather than as an error.
						if(returnCode == -100)
							listener.OnNotEnoughPoint(userId, itemId, itemCount);
						else
							listener.OnError(userId, itemId, itemCount, returnCode);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					listener.OnError(userId, itemId, itemCount, -2);
				}
			}
			public void onFailure() {
				listener.OnError(userId, itemId, itemCount, -1);
			}
		});
	}
	
	/**
	 * Check if the app is installed with the given package name to whether install app.
	 * 
	 * @param context Global information about an application environment
	 * @param packageId package id
	 * @return true if installed, false if not
	 */
	static boolean isPackageInstalled(Context context, String packageId) {
		// True whenever a package with this id exists for the package manager.
		PackageManager pm = context.getPackageManager();
		try	{
			pm.getPackageInfo(packageId, PackageManager.GET_META_DATA);
			return true;
		}
		catch (NameNotFoundException e) {}
		return false;
	}
	
	/**
	 * Store the install check flag to given context.
	 * 
	 * @param context Global information about an application environment
	 * @param flag flag
	 */
	static void saveInstallCheckFlag(Context context, boolean flag) {
		try {
			// The preferences file name includes the device hash, so a different hash reads a
			// different file.
			SharedPreferences pref = context.getSharedPreferences("NASWall" + NASWallUtils.getDeviceIdHash(context), Context.MODE_PRIVATE);
			Editor edit = pref.edit();
			edit.putBoolean("init_install_check", flag);
			edit.commit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check which listed ad apps have been installed and report them to the server.
	 * 
	 * @param context Global information about an application environment
	 * @param appCode App code issued by the administration
	 * @param testMode Whether test mode is on
	 */
	static void checkInstallList(Context context, String appCode, boolean testMode) {
		SharedPreferences pref = context.getSharedPreferences("NASWall" + NASWallUtils.getDeviceIdHash(context), Context.MODE_PRIVATE);
		// Defaults to false, so no check runs until the flag has been saved as true.
		boolean status = pref.getBoolean("init_install_check", false);
		
		if(status) {
			// The field is assigned only here, so at most one install-check request is made per
			// process.
			if(NASWallUtils.installCheckRequest != null)
				return;
			
			// "tm" is either "1" or empty here; the list urls omit it instead.
			String url = "http://api.offerwall.example/nas/ow/json/InstallCheckList.json.asp?app=1&os=a&tm=" + (testMode ? "1" : "") + "&ap=" + Uri.encode(appCode) + "&u=" + NASWallUtils.getDeviceIdHash(context) + "&ua=" + NASWallUtils.getAdvertisingId();
			NASWallUtils.installCheckRequest = new HttpFetcher();
			NASWallUtils.installCheckRequest.requestHtml(url, new InstallCheckCallback(context));
		}
	}
	
	/**
	 * Request a ad list from the server with the unique identifier.
	 * 
	 * @param context Global information about an application environment
	 * @param appCode App code issued by the administration
	 * @param testMode Whether test mode is on
	 * @param userId User id
	 * @param userData Custom user data string
	 * @param adTarget Ad target
	 * @param sex Sex
	 * @param listener Request callback
	 */
	static void requestAdList(final Context context, final String appCode, final boolean testMode, final String userId, final String userData, final int adTarget, final SEX sex, final OnAdListListener listener) {
		RootDetector.checkRemote(context, new AdListRootCallback(context, sex, appCode, testMode, userId, userData, adTarget, listener));
	}
	
	/**
	 * Build a url for request the ad list
	 * 
	 * @param context Global information about an application environment
	 * @param appCode App code issued by the administration
	 * @param testMode Whether test mode is on
	 * @param userId User id
	 * @param userData Custom user data string
	 * @param adTarget Ad target
	 * @param sex Sex
	 * @param isBlocked Blocked flag from the root check
	 * @return Url to request the ad list
	 */
	static String buildInitUrl(Context context, String appCode, boolean testMode, String userId, String userData, int adTarget, SEX sex, boolean isBlocked) {
		// Unknown maps to 0, male 1, female 2.
		int sexCode = 0;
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
		return buildInitUrlForCode(context, appCode, testMode, userId, userData, adTarget, sexCode, isBlocked);
	}
	
	/**
	 * Build a url for request the ad list
	 * 
	 * @param context Global information about an application environment
	 * @param appCode App code issued by the administration
	 * @param testMode Whether test mode is on
	 * @param userId User id
	 * @param userData Custom user data string
	 * @param adTarget Ad target
	 * @param sexCode Sex code
	 * @param isBlocked Blocked flag from the root check
	 * @return Url to request the ad list
	 */
	static String buildInitUrlForCode(Context context, String appCode, boolean testMode, String userId, String userData, int adTarget, int sexCode, boolean isBlocked) {
			String appVersion = "";
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appVersion = pInfo.versionName;
			}
			catch (NameNotFoundException e) {}
			
			// The ANDROID_ID is Base64-encoded without line breaks when it is non-empty. Null
			// becomes empty.
			String gaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(gaid == null)
				gaid = "";
			else if(!gaid.equals(""))
				gaid = Base64.encodeToString(gaid.getBytes(), Base64.NO_WRAP);
			
			boolean isr = RootDetector.hasSuBinary();
		
			String url = "http://api.offerwall.example/nas/ow/init_8.asp?app=1&os=a";
			url += (testMode ? "&tm=1" : "");
			url += "&av=" + Uri.encode(appVersion);
			url += "&ap=" + Uri.encode(appCode);
			url += "&u=" + NASWallUtils.getDeviceIdHash(context);
			// Base64 of the raw device id, or of the MAC address as a fallback
			if(NASWallUtils.encodedDeviceId == null) {
				TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Cached like deviceIdHash but kept unhashed. If no id is found, "u2" carries the
				// text "null".
				NASWallUtils.encodedDeviceId = tManager.getDeviceId();
				
				if(NASWallUtils.encodedDeviceId == null) {
					WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if(manager != null) {
						WifiInfo wifiInfo = manager.getConnectionInfo();
						if(wifiInfo != null)
							NASWallUtils.encodedDeviceId = wifiInfo.getMacAddress();
						if(NASWallUtils.encodedDeviceId != null)
							NASWallUtils.encodedDeviceId = NASWallUtils.encodedDeviceId.toUpperCase(Locale.getDefault());
					}
				}
				if(NASWallUtils.encodedDeviceId != null)
					NASWallUtils.encodedDeviceId = Base64.encodeToString(NASWallUtils.encodedDeviceId.getBytes(), Base64.NO_WRAP);
			}
			url += "&u2=" + NASWallUtils.encodedDeviceId;
			url += "&ua=" + NASWallUtils.getAdvertisingId();
			url += "&gaid=" + gaid;
			// A null userId sends an empty "uid".
			url += "&uid=" + (userId == null ? "" : Uri.encode(userId));
			url += "&ud=" + Uri.encode(userData);
			url += "&isr=" + (isr ? "1" : "0");
			url += "&isb=" + (isBlocked ? "1" : "0");
			url += "&ta=" + adTarget;
			url += "&ts=" + sexCode;
			return url;
		}
	
	/**
	 * Uses app=11, unlike the other endpoints. -99701 means bad JSON and -99702 a failed request.
	 * The listener may be null.
	 */
	static void requestAdDescription(final String appCode, final NASWallAdInfo adInfo, final OnAdDescriptionListener listener) {
		String url = "http://api.offerwall.example/nas/api/description.json.asp?app=11&os=a&ap=" + Uri.encode(appCode) + "&a=" + adInfo.getAdKey();
		HttpFetcher request = new HttpFetcher();
		request.requestHtml(url, new HttpFetcher.FetchCallback() {
			public void onSuccess(HttpFetcher sender) {
				try {
					JSONObject result = new JSONObject(sender.body);
					int returnCode = result.getInt("result");
					if(returnCode == 0) {
						if(listener != null)
							listener.OnSuccess(adInfo, result.getString("description"));
					}
					else {
						if(listener != null)
							listener.OnError(adInfo, returnCode);
					}
				}
				catch (JSONException e) {
					if(listener != null)
						listener.OnError(adInfo, -99701);
				}
			}
			public void onFailure() {
				if(listener != null)
					listener.OnError(adInfo, -99702);
			}
		});
	}
	
	static void requestJoinAd(final Context context, final NASWallAdInfo adInfo, final OnJoinAdListener listener) {
		// Relies on joinUrl having been set by a prior ad list init.
		String url = NASWallUtils.joinUrl + "&a=" + adInfo.getAdKey() + "&acc=" + NASWallUtils.getGoogleAccountHashes(context);
		HttpFetcher request = new HttpFetcher();
		request.requestHtml(url, new HttpFetcher.FetchCallback() {
			public void onSuccess(HttpFetcher sender) {
				try {
					JSONObject result = new JSONObject(sender.body);
					int returnCode = result.getInt("result");
					if(returnCode == 0) {
						// The local status becomes JOIN only when the server returns 0.
						adInfo.setJoinStatus(NASWallAdInfo.JoinStatus.JOIN);
						if(listener != null)
							listener.OnSuccess(adInfo, result.getString("url"));
					}
					else {
						if(listener != null)
							listener.OnError(adInfo, returnCode);
					}
				}
				catch (JSONException e) {
					if(listener != null)
						listener.OnError(adInfo, -99801);
				}
			}
			public void onFailure() {
				if(listener != null)
					listener.OnError(adInfo, -99802);
			}
		});
	}
	
	/**
	 * Send the ad key to the click url, ignoring the result.
	 * 
	 * @param context Global information about an application environment
	 * @param adKey Ad key
	 */
	static void requestJoinAdSilently(Context context, String adKey) {
		// Relies on clickUrl having been set by the ad list init. The outcome is ignored.
		String url = NASWallUtils.clickUrl + "&a=" + adKey;
		HttpFetcher request = new HttpFetcher();
		request.requestHtml(url, new HttpFetcher.FetchCallback() {
			public void onSuccess(HttpFetcher sender) {}
			public void onFailure() {}
		});
	}
}
