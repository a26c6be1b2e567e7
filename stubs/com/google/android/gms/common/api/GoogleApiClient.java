// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services), only the
// members the SDK calls. connect() answers on the main looper, as Play services does: it connects
// for the player signed in on PlayGamesStandIn, else fails with a sign-in resolution (or, when the
// run made Play services unavailable, with that code and no resolution).
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.standin.PlayGamesStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * The Builder collects APIs, scopes and listeners. connect() marks the client connecting and posts
 * finishConnect to the main looper. finishConnect does nothing if disconnect() cleared the flag
 * first. Otherwise it reports a failure with the availability code, or with a sign-in resolution,
 * to every failed listener, or else sets connected and calls each ConnectionCallbacks.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Object> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // The options are dropped here, unlike Play services, which passes them to the API.
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(this::finishConnect);
    }

    private void finishConnect() {
        synchronized (this) {
            if (!connecting) {
                return; // disconnected meanwhile
            }
            connecting = false;
        }
        int availability = PlayGamesStandIn.getAvailability();
        ConnectionResult failure = null;
        if (availability != ConnectionResult.SUCCESS) {
            failure = new ConnectionResult(availability, null);
        } else if (PlayGamesStandIn.getSignedInPlayer() == null) {
            Intent signIn = new Intent(PlayGamesStandIn.ACTION_SIGN_IN).setPackage(builder.context.getPackageName());
            failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    PendingIntent.getActivity(builder.context, 0, signIn, PendingIntent.FLAG_IMMUTABLE));
        }
        if (failure != null) {
            for (OnConnectionFailedListener listener : builder.failedListeners) {
                listener.onConnectionFailed(failure);
            }
            return;
        }
        connected = true;
        for (ConnectionCallbacks callback : builder.callbacks) {
            callback.onConnected(null);
        }
    }

    public synchronized void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public String toString() {
        return "GoogleApiClient{apis=" + builder.apis + ", scopes=" + builder.scopes + ", connected=" + connected + "}";
    }
}
