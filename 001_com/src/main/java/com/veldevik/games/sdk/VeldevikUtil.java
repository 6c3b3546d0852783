/*
 * Static helpers for dialog screens. One rescales a view tree to the display against a 1024x640
 * reference size. One derives a stable device id string from the Android ID, and one hex-encodes
 * an MD5 digest. showLoading and closeLoading share the static dialogLoading field, so at most one
 * loading dialog is tracked at a time, and closeLoading should follow each showLoading.
 */
package com.veldevik.games.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class VeldevikUtil {
	/**
	 * The single loading dialog shared by showLoading and closeLoading; null when none is tracked.
	 */
	static DialogVeldevikLoading dialogLoading = null;
	
	/**
	 * Walks the children of vg, recursing into nested groups. On a 1280x720 screen, scaleWidth is
	 * 1.25 and scaleHeight is 1.125, so the larger, 1.25, becomes finalScale. Explicit widths and
	 * heights are multiplied by finalScale, while the FILL_PARENT and WRAP_CONTENT sentinels are
	 * left as they are.
	 */
	public static void setViewScale(Context context, ViewGroup vg)
	{
		int newWidth = context.getResources().getDisplayMetrics().widthPixels;
		int newHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		float scaleX = context.getResources().getDisplayMetrics().density;
		
		float scaleWidth = (float) newWidth / 1024;
		float scaleHeight =  (float) newHeight / 640;	
		
		float finalScale = scaleWidth;
		
		if( scaleWidth > scaleHeight )
			finalScale = scaleWidth;
		else
			finalScale = scaleHeight;
		
		for (int i = 0; i < vg.getChildCount(); i++) {
	        View v = vg.getChildAt(i);
	        ViewGroup.LayoutParams vLp = v.getLayoutParams();
	        
	        if(ImageView.class.isInstance(v))
	        {
            	// An image view's size is first reset from its bitmap: 300 px at density 2 gives
            	// 300 / 2 * 1.5 = 225, and then 225 * 1.25 = 281 below. Any drawable that is not a
            	// BitmapDrawable fails the cast.
            	Drawable image = ((ImageView) v).getDrawable();
            	if( image != null )
            	{
            		Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            		vLp.width = (int)((bitmap.getWidth() / scaleX * 1.5f));
            		vLp.height = (int)((bitmap.getHeight() / scaleX * 1.5f)); 
            	}
	        }
	        else
	        {
	        	if (v instanceof ViewGroup) {
	    			setViewScale(context, (ViewGroup) v);
	    		}
	        }
	        
	        if (vLp.width != ViewGroup.LayoutParams.FILL_PARENT && vLp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
	            vLp.width = (int) (vLp.width * finalScale);
	            v.setLayoutParams(vLp);
	        }
	
	        if (vLp.height != ViewGroup.LayoutParams.FILL_PARENT && vLp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
	            vLp.height = (int) (vLp.height * finalScale);
	            v.setLayoutParams(vLp);
	        }
		}
	}
	
	/**
	 * Returns a name-based UUID of the Android ID's UTF-8 bytes, so the same ID always maps to the
	 * same string. It returns an empty string on an encoding failure, on API level FROYO or lower,
	 * or when no UUID was made.
	 */
	public static String getDeviceUUID(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Use the Android ID unless it's the known broken value
        UUID uuid = null;
        try {
            // A missing ID and this one constant value are skipped, leaving uuid null so the
            // result is empty.
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
            	uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            }
        } 
        catch (UnsupportedEncodingException e) {
        	return "";
        }

        if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO )
        	return "";
        
        return ((uuid!=null)?uuid.toString():"");
    }
	
	public static String md5(String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        // Each byte gets 0x100 added and its leading digit dropped, which keeps two hex
	        // digits: 0x0A becomes "10a" and then "0a". The result is 32 lowercase hex characters.
	        // s is encoded with the platform default charset.
	        for (int i = 0; i < messageDigest.length; i++)
	            hexString.append(Integer.toString(
	                    (messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
	        Veldevik.log("UUID -> " + hexString.toString());
	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * A new non-cancelable dialog is made only when none is showing, so repeated calls do not
	 * stack dialogs.
	 */
	public static void showLoading(Context ctx) {
		if (dialogLoading == null || !dialogLoading.isShowing()) {
			dialogLoading = new DialogVeldevikLoading(ctx);
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}
	}
	
	public static void closeLoading() {
		if (dialogLoading != null && dialogLoading.isShowing())
			dialogLoading.dismiss();
		
		// Cleared even when the dialog was not showing, so the next showLoading always builds a
		// fresh one.
		dialogLoading = null;
	}
}
