/*
 * Shared constants: service identifiers and app codes, message codes for two separate handler
 * groups, and copies of Android platform values.
 */
package org.cocos2dx.cpp.manager;

public class StaticSet
{
	public static final String TOAST_COMPANY_ID = "YOUR_TOAST_COMPANY_ID";
	public static final String TOAST_APP_KEY = "YOUR_TOAST_APP_KEY";
	public static final String VELDEVIK_GAME_TYPE = "dragoncorps";
	public static final String NAS_APP_CODE = "dragoncorps";
	
	/**
	 * Codes 0 to 4 form one group; the HB codes below reuse 1 to 4, so a code only has meaning
	 * within its own group.
	 */
	public static final int HANDLER_SHOW_UNITY_ADS = 0;
	public static final int HANDLER_SHOW_UNITY_ADS_CALLBACK = 1;	
	public static final int HANDLER_SHOW_NAS = 2;
    public static final int HANDLER_SHOW_NAS_CALLBACK = 3;
    public static final int HANDLER_REQ_NEW_VERSION = 4;
    
    public static final int HB_HANDLER_OPEN_FINISH = 1;
    public static final int HB_HANDLER_OPEN_REVIEW = 2;
    public static final int HB_HANDLER_OPEN_PROMO_SMALL = 3;
    public static final int HB_HANDLER_CLOSE_PROMO_SMALL = 4;
    public static final int HB_HANDLER_OPEN_PROMO_FULL = 5;
    public static final int HB_HANDLER_CLOSE_PROMO_FULL = 6;

    public static final int HB_HANDLER_OPEN_PHONE = 7;
	
	/**
	 * Equals ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE (6).
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    /**
     * Equals Build.VERSION_CODES.GINGERBREAD (API level 9).
     */
    public static final int ANDROID_BUILD_GINGERBREAD = 9 ;
}
