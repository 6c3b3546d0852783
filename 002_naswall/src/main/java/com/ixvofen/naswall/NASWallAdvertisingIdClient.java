package com.ixvofen.naswall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service. It blocks until the
 * service answers, so it runs off the main thread.
 */
final class NASWallAdvertisingIdClient {

	static final class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		String getId() {
			return id;
		}
	}

	static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}
			public void onServiceDisconnected(ComponentName name) {}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if(!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IOException("Google Play services is not available");

		try {
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if(binder == null)
				throw new IOException("The advertising id service did not answer");
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder.transact(1, data, reply, 0);
				reply.readException();
				return new AdInfo(reply.readString());
			}
			finally {
				reply.recycle();
				data.recycle();
			}
		}
		finally {
			context.unbindService(connection);
		}
	}
}
