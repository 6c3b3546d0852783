/*
 * Stand-in for Google Play services' advertising-id service (not on this host): the binder that
 * a bound client asks for the device's advertising id. The id is made once per service, as a
 * device keeps one until it is reset.
 */
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdService extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final int GET_ID = 1;

    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != GET_ID) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
