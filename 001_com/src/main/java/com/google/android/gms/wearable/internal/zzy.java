/*
 * Parcelable result pairing a version code and a status code with a list of zzao entries. zzz.zza
 * writes it and zzz, as the CREATOR, rebuilds it.
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

public class zzy implements SafeParcelable {
    public static final Parcelable.Creator<zzy> CREATOR = new zzz();
    public final List<zzao> zzaGk;
    public final int versionCode;
    public final int statusCode;

    zzy(int versionCode, int statusCode, List<zzao> entries) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        // The caller's list is stored as given, so later changes to it show through this field.
        this.zzaGk = entries;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        zzz.zza(this, dest, flags);
    }
}
