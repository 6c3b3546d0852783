/*
 * Stand-in creator for zzu (play-services-wearable is served by no registry here).
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.zze;

public class zzv implements Parcelable.Creator<zzu> {
    static void zza(zzu value, Parcel out, int flags) {
        out.writeInt(value.versionCode);
        out.writeInt(value.statusCode);
        out.writeTypedObject(value.zzaGi, flags);
    }

    public zzu createFromParcel(Parcel in) {
        return new zzu(in.readInt(), in.readInt(), in.readTypedObject(zze.CREATOR));
    }

    public zzu[] newArray(int size) {
        return new zzu[size];
    }
}
