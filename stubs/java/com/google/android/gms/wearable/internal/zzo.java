/*
 * Stand-in for the frozen copy of a wearable DataItem (play-services-wearable is served by no
 * registry here): it keeps the item's uri, bytes and assets apart from the rows they came from.
 */
package com.google.android.gms.wearable.internal;

import android.net.Uri;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;

import java.util.HashMap;
import java.util.Map;

public class zzo implements DataItem {
    private final Uri uri;
    private final byte[] data;
    private final Map<String, DataItemAsset> assets = new HashMap<String, DataItemAsset>();

    public zzo(DataItem item) {
        this.uri = item.getUri();
        this.data = item.getData() == null ? null : item.getData().clone();
        for (Map.Entry<String, DataItemAsset> entry : item.getAssets().entrySet()) {
            assets.put(entry.getKey(), new FrozenAsset(entry.getValue().getDataItemKey()));
        }
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, DataItemAsset> getAssets() {
        return assets;
    }

    public Object freeze() {
        return this;
    }

    private static final class FrozenAsset implements DataItemAsset {
        private final String key;

        FrozenAsset(String key) {
            this.key = key;
        }

        public String getDataItemKey() {
            return key;
        }
    }
}
