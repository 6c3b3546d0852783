/*
 * Presents a DataHolder-backed record as a read-only DataItem. Its bytes come from the "data"
 * column and its Uri from the parsed "path" column. Its assets are collected from the zzadF zzn
 * entries that follow, and freeze returns a zzo built from this view.
 */
package com.google.android.gms.wearable.internal;

import android.net.Uri;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;

import java.util.HashMap;
import java.util.Map;

public final class zzr extends com.google.android.gms.common.data.zzd implements DataItem {
    private final int zzadF;

    public zzr(DataHolder dataHolder, int i, int assetCount) {
        super(dataHolder, i);
        this.zzadF = assetCount;
    }

    public Object freeze() {
        return zzvj();
    }

    public Map<String, DataItemAsset> getAssets() {
        Map<String, DataItemAsset> hashMap = new HashMap<>(this.zzadF);
        // With zzadF of 3, this reads entries zzNQ, zzNQ+1 and zzNQ+2 from zzMd. Entries whose key
        // is null are left out, and a repeated key keeps the later entry.
        for (int i = 0; i < this.zzadF; i++) {
            zzn asset = new zzn(this.zzMd, this.zzNQ + i);
            if (asset.getDataItemKey() != null) {
                hashMap.put(asset.getDataItemKey(), asset);
            }
        }
        return hashMap;
    }

    public byte[] getData() {
        return getByteArray("data");
    }

    public Uri getUri() {
        return Uri.parse(getString("path"));
    }

    public DataItem setData(byte[] data) {
        throw new UnsupportedOperationException();
    }

    public DataItem zzvj() {
        return new zzo(this);
    }
}
