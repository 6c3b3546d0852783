/*
 * Stand-in for the item that wearable responses carry (play-services-wearable is served by no
 * registry here): a named connection with its address.
 */
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class zze implements SafeParcelable {
    public static final Parcelable.Creator<zze> CREATOR = new Parcelable.Creator<zze>() {
        public zze createFromParcel(Parcel in) {
            return new zze(in.readString(), in.readString());
        }

        public zze[] newArray(int size) {
            return new zze[size];
        }
    };

    public final String name;
    public final String address;

    public zze(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
    }
}
