/*
 * Stand-in for Google Play services' sign-in client (Google's Plus API is served by no registry
 * here). connect() signs in the first "com.google" account that AccountManager holds and reports
 * onConnected on the main thread; with no such account it reports onConnectionFailed with a
 * result that has no resolution. disconnect() signs it out.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<String> scopes = new ArrayList<String>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Account account = null;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public boolean isConnected() {
        return account != null;
    }

    public void connect() {
        Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
        final Account found = accounts.length > 0 ? accounts[0] : null;
        handler.post(new Runnable() {
            public void run() {
                if (found != null) {
                    account = found;
                    for (ConnectionCallbacks callback : builder.callbacks) {
                        callback.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(null);
                    for (OnConnectionFailedListener listener : builder.failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    /** Signs the account out; isConnected() is false until connect() succeeds again. */
    public void disconnect() {
        account = null;
    }

    /** The signed-in account, or null before connect() has succeeded. */
    public Account getAccount() {
        return account;
    }
}
