/*
 * Parcelable result holding a version code, a status code and one int value. zzt.zza writes it,
 * and zzt, as the CREATOR, reads it back, so the parcel layout is kept in zzt.
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class zzs implements SafeParcelable {
    public static final Parcelable.Creator<zzs> CREATOR = new zzt();
    public final int versionCode;
    public final int statusCode;
    public final int zzaGh;

    zzs(int versionCode, int statusCode, int value) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.zzaGh = value;
    }

    public int describeContents() {
        // Returns 0, declaring no file descriptors in the parcelled contents.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        zzt.zza(this, out, flags);
    }
}
