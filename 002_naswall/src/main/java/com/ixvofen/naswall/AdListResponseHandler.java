/*
 * Handles the reply to the init request and then fetches and filters the ad list. It copies the
 * click and join URLs from the init reply into static fields on NASWallUtils. If that reply has a
 * non-null "url", it sends a second request to requestUrl and turns each returned item into a
 * NASWallAdInfo for the listener. The second request's success delivers the built list through
 * OnSuccess; each failure path on either request reports a distinct negative code through OnError.
 * Every listener call is skipped when the listener is null.
 */
package com.ixvofen.naswall;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdListResponseHandler implements HttpFetcher.FetchCallback {
	private final String requestUrl;
	private final NASWall.OnAdListListener listener;
	private final Context context;
	
	AdListResponseHandler(String requestUrl, NASWall.OnAdListListener listener, Context context) {
		this.requestUrl = requestUrl;
		this.listener = listener;
		this.context = context;
	}
	public void onSuccess(HttpFetcher sender) {
		boolean error = false;
		
		if(sender.body != "") {
			try {
				JSONObject result = new JSONObject(sender.body);
				
				// Both URLs are stored before the list request starts, because
				// requestJoinAdSilently in the item loop appends to clickUrl. A missing "curl" or
				// "jurl" throws here and ends with -99903.
				NASWallUtils.clickUrl = result.getString("curl");
				NASWallUtils.joinUrl = result.getString("jurl");
				
				// The value of "url" is not read; only its presence decides whether the list at
				// requestUrl is fetched.
				if(!result.isNull("url")) {
					HttpFetcher request = new HttpFetcher();
					request.requestHtml(this.requestUrl, new HttpFetcher.FetchCallback() {
						public void onSuccess(HttpFetcher sender) {
							try	{
								JSONObject result = new JSONObject(sender.body);
								JSONObject msg = result.getJSONObject("r");
								// A code of 0 in "r"."c" means the items can be read; any other
								// server code goes straight to OnError unchanged.
								int msg_code = msg.getInt("c");
								
								if(msg_code == 0) {
									ArrayList<NASWallAdInfo> adInfoList = new ArrayList<NASWallAdInfo>();
									JSONArray items = result.getJSONArray("items");
									for(int i = 0; i < items.length(); i++) {
										JSONObject item = items.getJSONObject(i);
										int adTypeId = item.getInt("AD_TYPE_ID");
										String adTypeName = item.getString("AD_TYPE_NAME");
										int adChargeId = item.getInt("AD_TYPE_CHARGE_ID");
										String adChargeName = item.getString("AD_TYPE_CHARGE_NAME");
										int adJoinStatusId = item.getInt("AD_JOIN_STATUS_ID");
										boolean isOverChargeLimitTime = item.getBoolean("IS_OVER_CHARGE_LIMIT_TIME");
										int marketId = 0;
										// MARKET_ID is read only for type 1 items, so other types
										// never need the field and keep 0.
										if(adTypeId == 1)
											marketId = item.getInt("MARKET_ID");
										boolean isOnline = item.getBoolean("IS_ONLINE");
										int adId = item.getInt("AD_ID");
										String adKey = item.getString("AD_KEY");
										String packageId = item.getString("PACKAGE_ID");
										String title = item.getString("TITLE");
										String introText = item.getString("INTRO_TEXT");
										String chargeText = item.getString("CHARGE_TEXT");
										String icon = item.getString("ICON");
										int reward = item.getInt("REWARD");
										String rewardUnit = item.getString("REWARD_UNIT");
										int price = item.getInt("PRICE");
										String displayPrice = item.getString("OFFER_WALL_DISPLAY_PRICE");
										// An empty display price is derived. Type 1 with a price
										// of 0 gets the fixed free label. Market 1 divides by
										// 1000, so a price of 1500 gives "$1.5". Any other market
										// shows the raw number. Every non-type-1 item gets the
										// free label.
										if(displayPrice.equals("")) {
											if(adTypeId == 1) {
												if(price == 0)
													displayPrice = "무료";
												else {
													if(marketId == 1)
														displayPrice = "$" + price / 1000.0;
													else
														displayPrice = String.valueOf(price);
												}
											}
											else
												displayPrice = "무료";
										}
										
										// For an installed type 1 app, charge type 11 in join
										// status 1 within its time limit is joined silently
										// through clickUrl.
										if(adTypeId == 1 && NASWallUtils.isPackageInstalled(context, packageId)) {
											if(adChargeId == 11 && adJoinStatusId == 1 && !isOverChargeLimitTime)
												NASWallUtils.requestJoinAdSilently(context, adKey);
											// Installed apps stay listed only for charge type 12 in join status 1
											if(adChargeId != 12 || adJoinStatusId != 1)
												continue;
										}
										
										// JOIN is the default, so status ids other than 0, 1 and 2
										// are listed as joined.
										NASWallAdInfo.JoinStatus joinStatus = NASWallAdInfo.JoinStatus.JOIN;
										switch(adJoinStatusId) {
											case 0:
												joinStatus = NASWallAdInfo.JoinStatus.NO_JOIN;
												break;
											case 1:
												if(isOverChargeLimitTime)
													joinStatus = NASWallAdInfo.JoinStatus.NO_JOIN;
												else
													joinStatus = NASWallAdInfo.JoinStatus.JOIN;
												break;
											case 2:
												joinStatus = NASWallAdInfo.JoinStatus.COMPLETE;
												break;
										}
										
										// A missing charge text is built from the type. For
										// example, type 2 gives the type name and the charge name
										// joined by a space.
										if(chargeText.equals("")) {
											switch(adTypeId) {
												case 1:
													chargeText = "다운로드 후 실행하세요.";
													break;
												case 2:
												case 3:
													chargeText = adTypeName + " " + adChargeName;
													break;
												case 5:
													chargeText = "보기";
													break;
												default:
													chargeText = adTypeName;
													break;
											}
										}
										adInfoList.add(new NASWallAdInfo(
											adId,
											adKey,
											packageId,
											title,
											introText,
											chargeText,
											icon,
											displayPrice,
											adChargeId,
											reward,
											rewardUnit,
											joinStatus,
											isOnline
										));
									}
									if(listener != null)
										listener.OnSuccess(adInfoList);
								}
								else {
									if(listener != null)
										listener.OnError(msg_code);
								}
							}
							catch (JSONException e) {
								// A missing or mistyped field in any single item aborts the whole
								// list, so no partial list is delivered.
								if(listener != null)
									listener.OnError(-99901);
							}
						}
						public void onFailure() {
							if(listener != null)
								listener.OnError(-99902);
						}
					});
				}
				else
					error = true;
			}
			catch (JSONException e) {
				error = true;
			}
		}
		else
			error = true;
		
		// The error flag gathers three cases: an empty body, a null "url" and an init parse
		// failure. All three report -99903, and no list request is sent.
		if(error) {
			if(listener != null)
				listener.OnError(-99903);
		}
	}
	public void onFailure() {
		if(listener != null)
			listener.OnError(-99904);
	}
}
