/*
 * Stand-in for the wearable DataItemAsset (play-services-wearable is served by no registry here).
 */
package com.google.android.gms.wearable;

public interface DataItemAsset {
    String getDataItemKey();
}
