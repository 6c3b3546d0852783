package com.google.android.gms.wearable.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.zze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WearableTest {

    @Test
    public void dataItemReadsItsRowAndAssetsAndFreezes() {
        byte[] data = {1, 2, 3};
        DataHolder holder = new DataHolder(new String[] {"path", "data", "asset_key"}, new Object[][] {
                {"wear://node/settings", data, "avatar"},
                {"wear://node/settings", data, null},
                {"wear://node/settings", data, "banner"},
                {"wear://node/other", new byte[] {9}, "not-mine"}});
        // Covers rows 0 to 2. Row 1 has a null asset key and is skipped, giving 2 assets; row 3
        // with "not-mine" lies outside the range.
        zzr item = new zzr(holder, 0, 3);

        assertEquals("wear://node/settings", item.getUri().toString());
        assertArrayEquals(data, item.getData());
        assertEquals(2, item.getAssets().size());
        assertEquals("avatar", item.getAssets().get("avatar").getDataItemKey());
        assertEquals("banner", item.getAssets().get("banner").getDataItemKey());

        // freeze must return a distinct object that still holds the same uri, data and asset keys.
        DataItem frozen = (DataItem) item.freeze();
        assertNotSame(item, frozen);
        assertEquals(item.getUri(), frozen.getUri());
        assertArrayEquals(data, frozen.getData());
        assertEquals(item.getAssets().keySet(), frozen.getAssets().keySet());
        assertEquals("banner", frozen.getAssets().get("banner").getDataItemKey());
    }

    /**
     * Writes the value, rewinds to position 0 and reads it back through the creator. Without
     * setDataPosition(0) the read would start at the end of the written data.
     */
    static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void responsesKeepEveryFieldThroughAParcel() {
        // Each constructor field must come back unchanged. In the array and list cases, checking
        // the second element "b"/"n2" also checks that order survives.
        zzs s = roundTrip(new zzs(1, 4, 77), zzs.CREATOR);
        assertEquals(Arrays.asList(1, 4, 77), Arrays.asList(s.versionCode, s.statusCode, s.zzaGh));

        zzu u = roundTrip(new zzu(2, 0, new zze("watch", "00:11:22:33")), zzu.CREATOR);
        assertEquals(Arrays.asList(2, 0, "watch", "00:11:22:33"), Arrays.asList(u.versionCode, u.statusCode, u.zzaGi.name, u.zzaGi.address));

        zzw w = roundTrip(new zzw(3, 8, new zze[] {new zze("a", "1"), new zze("b", "2")}), zzw.CREATOR);
        assertEquals(Arrays.asList(3, 8, 2, "b", "2"), Arrays.asList(w.versionCode, w.statusCode, w.zzaGj.length, w.zzaGj[1].name, w.zzaGj[1].address));

        zzy y = roundTrip(new zzy(4, 13, Arrays.asList(new zzao("n1", "Watch"), new zzao("n2", "Phone"))), zzy.CREATOR);
        assertEquals(Arrays.asList(4, 13, 2, "n2", "Phone"), Arrays.asList(y.versionCode, y.statusCode, y.zzaGk.size(), y.zzaGk.get(1).id, y.zzaGk.get(1).displayName));
    }
}
