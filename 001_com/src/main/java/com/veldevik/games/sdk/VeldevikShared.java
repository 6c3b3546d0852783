/*
 * Remembers, per key, the local date on which that key was last marked, in the private
 * VeldevikPref preferences. The session uses notice and promo URLs as keys to skip pages already
 * marked today. setSharedToday stores today's yyyy-MM-dd date, getSharedToday compares against it,
 * and setClear drops every entry.
 */
package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VeldevikShared {

	public VeldevikShared() {
	}
	
	public static void setClear(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("VeldevikPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void setSharedToday(Context context, String key) {
		
		String today   = "";
		
		try {
			Date d = new Date();
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
			today = fm.format(d);
		}
		catch (Exception e) {
			today = "";
		}		
		
		SharedPreferences prefs = context.getSharedPreferences("VeldevikPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, today);
		editor.commit();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static boolean getSharedToday(Context context, String key) {
		
		String today   = "";
		String myday   = "";
		boolean result = false;
		
		try {
			Date d = new Date();
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
			today = fm.format(d);
		}
		catch (Exception e) {
			today = "";
		}		
		
		SharedPreferences prefs = context.getSharedPreferences("VeldevikPref", Activity.MODE_PRIVATE);
		myday = prefs.getString(key, "");
	
		// An unset key gives an empty string and so false. A date from any earlier day fails the
		// comparison, so marks expire at local midnight.
		if (myday.length() != 0) {
			if (today.compareToIgnoreCase(myday) == 0) {
				result = true;
			}
		}
		
		return result;
	}
}
