/*
 * Stand-in creator for zzs (play-services-wearable is served by no registry here).
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class zzt implements Parcelable.Creator<zzs> {
    static void zza(zzs value, Parcel out, int flags) {
        out.writeInt(value.versionCode);
        out.writeInt(value.statusCode);
        out.writeInt(value.zzaGh);
    }

    public zzs createFromParcel(Parcel in) {
        return new zzs(in.readInt(), in.readInt(), in.readInt());
    }

    public zzs[] newArray(int size) {
        return new zzs[size];
    }
}
