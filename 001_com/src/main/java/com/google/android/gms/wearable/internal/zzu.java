/*
 * Deprecated parcelable result pairing a version code and a status code with a single
 * com.google.android.gms.wearable.zze. zzv.zza writes it, and zzv, as the CREATOR, reads it back.
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@Deprecated
public class zzu implements SafeParcelable {
    public static final Parcelable.Creator<zzu> CREATOR = new zzv();
    public final int versionCode;
    public final int statusCode;
    public final com.google.android.gms.wearable.zze zzaGi;

    zzu(int versionCode, int statusCode, com.google.android.gms.wearable.zze item) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.zzaGi = item;
    }

    /**
     * Returns 0, declaring no file descriptors in the parcelled contents.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        zzv.zza(this, dest, flags);
    }
}
