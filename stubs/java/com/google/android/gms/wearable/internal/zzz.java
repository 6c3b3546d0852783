/*
 * Stand-in creator for zzy (play-services-wearable is served by no registry here).
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class zzz implements Parcelable.Creator<zzy> {
    static void zza(zzy value, Parcel out, int flags) {
        out.writeInt(value.versionCode);
        out.writeInt(value.statusCode);
        out.writeTypedList(value.zzaGk);
    }

    public zzy createFromParcel(Parcel in) {
        return new zzy(in.readInt(), in.readInt(), in.createTypedArrayList(zzao.CREATOR));
    }

    public zzy[] newArray(int size) {
        return new zzy[size];
    }
}
