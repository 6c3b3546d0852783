/*
 * Stand-in creator for zzw (play-services-wearable is served by no registry here).
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.zze;

public class zzx implements Parcelable.Creator<zzw> {
    static void zza(zzw value, Parcel out, int flags) {
        out.writeInt(value.versionCode);
        out.writeInt(value.statusCode);
        out.writeTypedArray(value.zzaGj, flags);
    }

    public zzw createFromParcel(Parcel in) {
        return new zzw(in.readInt(), in.readInt(), in.createTypedArray(zze.CREATOR));
    }

    public zzw[] newArray(int size) {
        return new zzw[size];
    }
}
