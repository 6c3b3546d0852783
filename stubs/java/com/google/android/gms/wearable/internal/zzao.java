/*
 * Stand-in for a wearable node entry (play-services-wearable is served by no registry here): a
 * node's id and display name.
 */
package com.google.android.gms.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class zzao implements SafeParcelable {
    public static final Parcelable.Creator<zzao> CREATOR = new Parcelable.Creator<zzao>() {
        public zzao createFromParcel(Parcel in) {
            return new zzao(in.readString(), in.readString());
        }

        public zzao[] newArray(int size) {
            return new zzao[size];
        }
    };

    public final String id;
    public final String displayName;

    public zzao(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(displayName);
    }
}
