/*
 * Parcelable result pairing a version code and a status code with an array of
 * com.google.android.gms.wearable.zze. zzx.zza writes it and zzx, as the CREATOR, rebuilds it.
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class zzw implements SafeParcelable {
    public static final Parcelable.Creator<zzw> CREATOR = new zzx();
    public final com.google.android.gms.wearable.zze[] zzaGj;
    public final int versionCode;
    public final int statusCode;

    zzw(int versionCode, int statusCode, com.google.android.gms.wearable.zze[] items) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        // The caller's array is stored as given, so later changes to it show through this field.
        this.zzaGj = items;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        zzx.zza(this, dest, flags);
    }
}
