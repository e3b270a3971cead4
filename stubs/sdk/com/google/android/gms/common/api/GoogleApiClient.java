// Stand-in for Google Play services' GoogleApiClient: the services are this stand-in, so a connect
// always succeeds (callbacks on the main looper); disconnect ends the connection.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Map<Api<?>, Object> apis;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
        apis = new HashMap<>(builder.apis);
    }

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The context the client was built with (for the sign-in stand-in). */
    public Context getContext() {
        return context;
    }

    /** The options an API was added with, or null (for the sign-in stand-in). */
    public Object getApiOptions(Api<?> api) {
        return apis.get(api);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    public void connect() {
        connect(SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * The sign-in mode is ignored in this stub, unlike the SDK, where it decides whether a sign-in
     * is required.
     */
    public synchronized void connect(int signInMode) {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
            }
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        });
    }

    public synchronized void disconnect() {
        connecting = false;
        connected = false;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        /** A connect never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            // No API need be added in this stub; the SDK's build() throws when none was added.
            return new GoogleApiClient(this);
        }
    }
}
