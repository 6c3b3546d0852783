/*
 * Stand-in for a wearable asset row (play-services-wearable is served by no registry here): the
 * key the asset has in its data item.
 */
package com.google.android.gms.wearable.internal;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataItemAsset;

public class zzn extends com.google.android.gms.common.data.zzd implements DataItemAsset {

    public zzn(DataHolder dataHolder, int row) {
        super(dataHolder, row);
    }

    public String getDataItemKey() {
        return getString("asset_key");
    }
}
