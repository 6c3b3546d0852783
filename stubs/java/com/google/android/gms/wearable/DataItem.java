/*
 * Stand-in for the wearable DataItem (play-services-wearable is served by no registry here).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.Map;

public interface DataItem {
    Uri getUri();
    byte[] getData();
    Map<String, DataItemAsset> getAssets();
    Object freeze();
}
