/*
 * Holds one process-wide session that the game initializes and then uses to open the sign-in
 * activity and the notice, promo, review, finish, free-charge, club and phone dialogs, each
 * pointed at a server URL that carries shared query parameters. Initialization stores the context,
 * reads the phone number, applies the locale and fires a request. The response fills the intro,
 * notice, finish and promo URLs and then fires the pending result callback. Dialogs and the HTTP
 * task report back through the public completion and response methods, which hand the outcome to
 * the callback registered last.
 */
package com.veldevik.games.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Veldevik {

	public enum Market {
		GOOGLE, IOS, ONESTORE, NSTORE;
	}

	private enum STATECODE {
		OPENING_SIGNIN, OPENING_SIGNUP, END;
	}

	/**
	 * Created by the first initializeSession and never replaced. getCurrentSession returns null
	 * before that.
	 */
	private static Veldevik currentSession = null;

	private DialogVeldevikPromoSmall dialogPromoSmall = null;
	private DialogVeldevikFree dialogFree = null;
	private Context context = null;
	private final String url = "http://gate.sdk-host.example/";
	/**
	 * Null until a sign-in or sign-up opens. END marks that the result for that opening has
	 * already been delivered.
	 */
	private STATECODE veldevikState;
	private static boolean isDebug = false;
	private static boolean isTest = false;

	private String appType = "";
	private Market 	appMarket = Market.GOOGLE;
	private Locale  appLang = Locale.KOREAN;
	private String 	appPhone = "";
	/**
	 * Each flag is sent as 1 or 0 in the h parameters of getAuthParams. All of them start as true.
	 */
	private boolean signinGuest 	= true;
	private boolean signinGoogle 	= true;
	private boolean signinFacebook 	= true;

	private VeldevikCallbackResult 	veldevikCallbackResult = null;
	private VeldevikCallback 		veldevikCallback = null;
	private VeldevikCallbackFinish 	veldevikCallbackFinish = null;

	private String urlIntro = "";
	private String urlFinish = "";
	private String urlNotic = "";
	private String userAn = "";
	private String userNo = "";
	/**
	 * Owned by this session, because setUrlPromo copies elements in rather than keeping the
	 * caller's list.
	 */
	private List<String> urlPromo = new ArrayList<String>();
	
	public static void setAppTest(boolean test) {
		isTest = test;
	}

	public static void setAppDebug(boolean debug) {
		isDebug = debug;
	}

	public static void initializeSession(Context context, String apptype, Market market, Locale locale, VeldevikCallbackResult callbackResult) {

		// Later calls reuse the same session and overwrite its settings, which also starts a fresh
		// server request.
		if (currentSession == null) {
			currentSession = new Veldevik();
		}
		
		// The context must be set first because setAppPhone and setAppLang both read it.
		// setAppLang must come last, since it sends a request built from the type, phone and
		// market set before it.
		getCurrentSession().context = context;
		getCurrentSession().setAppType(apptype);
		getCurrentSession().setAppPhone();
		getCurrentSession().setAppMarket(market);
		getCurrentSession().setAppLang(locale, callbackResult);

		log("SDK v1.09");
	}

	public static Veldevik getCurrentSession() {

		return currentSession;
	}

	private void setAppType(String apptype) {

		appType = apptype;
	}

	private void setAppMarket(Market market) {

		appMarket = market;
	}

	public void setAppLang(Locale locale, VeldevikCallbackResult callbackResult) {

		veldevikCallbackResult = callbackResult;

		appLang = locale;
		
		// Forces the locale on the default and on the app resources, so strings loaded later, such
		// as the reward toasts, use it.
		Configuration config = new Configuration();
		config.locale = appLang;
		Locale.setDefault(appLang);
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		requestVeldevik();
	}

	private void setAppPhone() {

		// appPhone stays empty unless the SIM is ready, an operator name is present and a line
		// number is returned. Any exception, such as a refused permission, also leaves it empty.
		try {
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (mgr.getSimState() == TelephonyManager.SIM_STATE_READY) {

				if (mgr.getNetworkOperatorName().length() != 0) {

					if (mgr.getLine1Number() != null) {
						
						appPhone = mgr.getLine1Number();
					}
				}
			}
		}
		catch (Exception e) {
			appPhone = "";
		}
	}
	
	public void setSigninGuest(boolean hide) {
		
		signinGuest = hide;
	}
	
	public void setSigninGoogle(boolean hide) {
		
		signinGoogle = hide;
	}
	
	public void setSigninFacebook(boolean hide) {
		
		signinFacebook = hide;
	}

	public void setUserAn(String an) {

		userAn = an;
	}

	public void setUserNo(String un) {

		userNo = un;
	}

	public void setUrlIntro(String url) {

		urlIntro = url;
	}

	public void setUrlFinish(String url) {

		urlFinish = url;
	}

	public void setUrlNotic(String url) {

		urlNotic = url;
	}

	public void setUrlPromo(List<String> promoUrls) {
		
		// Clearing before copying means null empties the list, which is how requestVeldevik resets
		// it.
		urlPromo.clear();
		
		if (promoUrls != null) {
			urlPromo.addAll(promoUrls);
		}
	}

	public void setSignout() {

		// Wipes every stored preference, including the today marks that suppress notices and
		// promos.
		VeldevikShared.setClear(context);
	}
	
	public String getUrl() {

		// isTest switches every URL built from getUrl to the alpha gateway. getClubUrl does not go
		// through here.
		if (isTest) {
            return "http://gate.alpha.sdk-host.example:28080/";
        }
		else {
        	return url;
        }
	}

	public String getAuthUrl() {

		return getUrl() + "auth/?";
	}

	public String getTotalUrl() {

		return getUrl() + "totalPage.php?";
	}

	public String getFreeUrl() {

		return getUrl() + "_freeCharge.total.php?";
	}

	public String getClubUrl() {

        return "http://club.alpha.sdk-host.example:28080/?";
	}
	
	public String getPhoneUrl() {
		
		return getUrl() + "auth/?smsNoLogin";
	}

	public String getAuthParams() {

		// Every parameter starts with '&' so the string can follow the '?' of the URL builders.
		// With type x, GOOGLE, Korean and no phone it yields
		// &gameType=x&dv=android&hp=&marketType=google&la=ko&hGoogle=1&hFacebook=1&hGuest=1.
		StringBuilder sb = new StringBuilder();
		sb.append("&gameType=").append(appType);
		sb.append("&dv=").append("android");
		sb.append("&hp=").append(appPhone);
		sb.append("&marketType=");
		if (appMarket == Market.GOOGLE) {
			sb.append("google");
		}
		else if (appMarket == Market.ONESTORE) {
			sb.append("onestore");
		}
		else if (appMarket == Market.NSTORE) {
			sb.append("nstore");
		}
		else if (appMarket == Market.IOS) {
			sb.append("ios");
		}
		sb.append("&la=");
		// Both constants have the language code ko, so any Korean locale sends ko and every other
		// language sends en.
		if (appLang.getLanguage().compareToIgnoreCase(Locale.KOREAN.getLanguage()) == 0 ||
			appLang.getLanguage().compareToIgnoreCase(Locale.KOREA.getLanguage()) == 0) {
			
			sb.append("ko");
		}
		else {
			sb.append("en");
		}
		sb.append("&hGoogle=").append(signinGoogle 		? "1" : "0");
		sb.append("&hFacebook=").append(signinFacebook 	? "1" : "0");
		sb.append("&hGuest=").append(signinGuest 		? "1" : "0");
		

		return sb.toString();
	}

	public String getAdsUrl() {

		return getUrl() + "freeAds_step.php?";
	}

	public void requestVeldevik() {
	    
		// Clearing first means a failed or partial response leaves the missing URLs empty, so the
		// matching dialogs are skipped instead of showing earlier pages.
		setUrlIntro("");
        setUrlNotic("");
        setUrlFinish("");
        setUrlPromo(null);

		VeldevikHttpTask httpTask = new VeldevikHttpTask();
		
		String link = getTotalUrl() + getAuthParams();
		
		httpTask.execute(link);
	}

	public void responseVeldevik() {

		onResultCompleted();
	}
	
	public void responseAds_step(int rs) {

		String message;
		
		if (rs == 0) {
			
			message = context.getResources().getString(R.string.highborw_ads_reward_success);
		}
		else {
			message = context.getResources().getString(R.string.highborw_ads_reward_fail);
		}
		
		toast(message);
	}

	public void openSignin(VeldevikCallback callback) {

		// The state is set before launching so that onAuthCodeCompleted accepts one result for
		// this opening. The cast requires the session context to be an Activity.
		veldevikState = STATECODE.OPENING_SIGNIN;
		final String url = getAuthUrl() + "login" + getAuthParams();
		veldevikCallback = callback;
		final Intent intent = new Intent(context, ActivityVeldevik.class);
		intent.putExtra("url", url);
		((Activity) context).startActivity(intent);
	}

	public void openSignup(VeldevikCallback callback) {

		veldevikState = STATECODE.OPENING_SIGNUP;
		final String url = getAuthUrl() + "policy" + getAuthParams();
		veldevikCallback = callback;
		final Intent intent = new Intent(context, ActivityVeldevik.class);
		intent.putExtra("url", url);
		((Activity) context).startActivity(intent);
	}

	public void openNotic(String un, VeldevikCallbackResult callbackResult) {
		
		openNotic(un, callbackResult, false);
	}
	
	public void openNotic(String un, VeldevikCallbackResult callbackResult, boolean allToday) {
		
		setUserNo(un);
		
		veldevikCallbackResult = callbackResult;
		
		// An empty notice URL skips straight to the promo step, and so does one already marked for
		// today unless allToday is set. Either way the chain can still end in onResultCompleted.
		if (urlNotic.trim().length() == 0 || (allToday == false && VeldevikShared.getSharedToday(context, urlNotic) == true)) {

			closeNotic();
			return;
		}

		new DialogVeldevikNotic(context, urlNotic).show();
	}
	
	@Deprecated
	public void openNotic(String url, boolean allToday) {

		if (url.trim().length() == 0 || (allToday == false && VeldevikShared.getSharedToday(context, url) == true)) {

			return;
		}

		new DialogVeldevikNotic(context, url).show();
	}

	public void closeNotic() {

	    openPromoFull();
	}	
	
	public void openPromoFull() {

	    int index = 0;
	    
	    // Every promo URL not marked for today gets its own dialog, and they are all shown at
	    // once. This method calls onResultCompleted only when none qualify.
	    for(String url : urlPromo) {
	        
	        if (url.trim().length() != 0 && VeldevikShared.getSharedToday(context, url) == false) {
	            
	            new DialogVeldevikPromoFull(context, url).show();

	            ++index;
	        }
	    }
	    
	    if (index == 0) {

	        closePromoFull();
	    }
	}
	
	@Deprecated
	public void openPromoFull(String url) {

		if (url.trim().length() == 0 || VeldevikShared.getSharedToday(context, url) == true) {

			return;
		}

		new DialogVeldevikPromoFull(context, url).show();
	}
	
	public void closePromoFull() {

		onResultCompleted();
	}
	
	public void openPromoSmall() {

		if (urlIntro.trim().length() == 0) {

			return;
		}

		// Dismisses any earlier banner so that the field refers to at most one shown dialog.
		closePromoSmall();

		dialogPromoSmall = new DialogVeldevikPromoSmall(context, urlIntro);
		dialogPromoSmall.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialogPromoSmall.show();
	}
	
	public void closePromoSmall() {
		
		try {
			// The field is cleared only when the dialog was showing or dismissing it threw. A
			// banner already closed by its own button stays referenced until the next call.
			if (dialogPromoSmall != null && dialogPromoSmall.isShowing()) {
				dialogPromoSmall.dismiss();
				dialogPromoSmall = null;
			}
		}
		catch (Exception e) {
			dialogPromoSmall = null;
		}
	}

	public void openReview(String url, VeldevikCallbackResult callbackResult) {

		veldevikCallbackResult = callbackResult;

		new DialogVeldevikReview(context, url).show();
	}
	
	public void openFinish(VeldevikCallbackFinish callbackFinish) {
		
		veldevikCallbackFinish = callbackFinish;
		
		new DialogVeldevikFinish(context, urlFinish).show();
	}

	public void openPromoFree(VeldevikCallbackResult callbackResult) {

		veldevikCallbackResult = callbackResult;

		String uuid = VeldevikUtil.getDeviceUUID(context);
		
		String url = getFreeUrl() + getAuthParams();
		url += "&un=";
		url += userNo;
		url += "&uuid=";
		url += uuid;
		
		// Kept in a field so the static onResume can forward to this dialog while it is showing.
		dialogFree = new DialogVeldevikFree(context, url);
		dialogFree.show();
	}
	
	public void openClub() {
		
		String url = getClubUrl() + getAuthParams();
		url += "&un=";
		url += userNo;

		new DialogVeldevikClub(context, url).show();
	}

	public void openPhone(VeldevikCallbackResult callbackResult) {

		veldevikCallbackResult = callbackResult;
		
		String url = getPhoneUrl();
		String params  = getAuthParams();
		
		new DialogVeldevikPhone(context, url, params).show();
	}
	
	public void onResultCompleted() {

		// The callback is cleared before it runs. Each registration therefore fires at most once,
		// and a callback that registers a new one inside onResult keeps it.
		VeldevikCallbackResult callbackResult = veldevikCallbackResult;
		veldevikCallbackResult = null;

		if (callbackResult != null) {
			callbackResult.onResult();
		}
	}

	public void onAuthCodeCompleted(VeldevikResult result) {

		// Only the first result after openSignin or openSignup is delivered. Later results find
		// END and are dropped.
		if (veldevikCallback != null && veldevikState != STATECODE.END) {

			veldevikState = STATECODE.END;

			String message = result.getResultMessage();

			if (result.isSuccess() == true) {

				// On success the message must be JSON with rs equal to 0 or 1. Any other rs, a
				// missing rs, bad JSON, or an exception thrown by onSuccess or onSuccessGuest ends
				// in onFailure with a fixed text.
				try {
					JSONObject jObject  = new JSONObject(message);

					if (!jObject.isNull("rs")) {

						if (jObject.getInt("rs") == 0) {
							// success: auth code received
							veldevikCallback.onSuccess(message);
						}
						else if (jObject.getInt("rs") == 1) {
							// success guest no login
							veldevikCallback.onSuccessGuest();
						}
						else {
							throw new Exception();
						}

					}
					else {
						throw new Exception();
					}
				} 
				catch (Exception e) {
					veldevikCallback.onFailure("the authentication code request JSON error results.");
				}

			}
			else if (result.isError() == true) {
				// JSON error and login error
				veldevikCallback.onFailure(message);
			}
			else if (result.isCancel() == true) {
				// cancel or exception button
				veldevikCallback.onCancel();
			}
		}
	}

	public void onFinishCompleted() {

		if (veldevikCallbackFinish != null) {
			veldevikCallbackFinish.onFinish();
		}
		else {
			// Without a finish callback, finishing ends the whole app process.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	public static void log(String message) {

		if (isDebug) {
			Log.d("Veldevik", "Veldevik : " + message);
		}
	}
	
	public static void toast(String message) {

        // Reads the session context, so it throws if called before initializeSession.
        Toast.makeText(getCurrentSession().context, message, Toast.LENGTH_LONG).show();
    }
	
	public static void onResume() {
	    
	    if (getCurrentSession() != null) {
	        
	        // Reapplies the session locale on each resume, the same way setAppLang does. A showing
	        // free-charge dialog is resumed as well.
	        Configuration config = new Configuration();
	        config.locale = getCurrentSession().appLang;
	        Locale.setDefault(getCurrentSession().appLang);
	        getCurrentSession().context.getResources().updateConfiguration(config, getCurrentSession().context.getResources().getDisplayMetrics());

	        if (getCurrentSession().dialogFree != null && getCurrentSession().dialogFree.isShowing()) {
	            
	            getCurrentSession().dialogFree.onResume();
	        }
	    }
	}
	
	public static void onPause() {
	    
	    if (getCurrentSession() != null) {
	    }
	}
	
	private Veldevik() {

	}
}
