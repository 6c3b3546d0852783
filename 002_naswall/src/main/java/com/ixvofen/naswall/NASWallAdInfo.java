package com.ixvofen.naswall;

/**
 * One ad of the ad list.
 */
public final class NASWallAdInfo {

	public enum JoinStatus { NO_JOIN, JOIN, COMPLETE }

	private final int adId;
	private final String adKey;
	private final String packageId;
	private final String title;
	private final String introText;
	private final String chargeText;
	private final String iconUrl;
	private final String displayPrice;
	private final int chargeType;
	private final int reward;
	private final String rewardUnit;
	private JoinStatus joinStatus;
	private final boolean online;

	NASWallAdInfo(int adId, String adKey, String packageId, String title, String introText, String chargeText, String iconUrl,
			String displayPrice, int chargeType, int reward, String rewardUnit, JoinStatus joinStatus, boolean online) {
		this.adId = adId;
		this.adKey = adKey;
		this.packageId = packageId;
		this.title = title;
		this.introText = introText;
		this.chargeText = chargeText;
		this.iconUrl = iconUrl;
		this.displayPrice = displayPrice;
		this.chargeType = chargeType;
		this.reward = reward;
		this.rewardUnit = rewardUnit;
		this.joinStatus = joinStatus;
		this.online = online;
	}

	public int getAdId() { return adId; }
	public String getAdKey() { return adKey; }
	public String getPackageId() { return packageId; }
	public String getTitle() { return title; }
	public String getIntroText() { return introText; }
	public String getChargeText() { return chargeText; }
	public String getIconUrl() { return iconUrl; }
	public String getDisplayPrice() { return displayPrice; }
	public int getChargeType() { return chargeType; }
	public int getReward() { return reward; }
	public String getRewardUnit() { return rewardUnit; }
	public JoinStatus getJoinStatus() { return joinStatus; }
	public boolean isOnline() { return online; }

	void setJoinStatus(JoinStatus joinStatus) {
		this.joinStatus = joinStatus;
	}
}
