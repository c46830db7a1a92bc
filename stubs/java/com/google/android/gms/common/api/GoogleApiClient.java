// Stand-in for Google Play services' GoogleApiClient: built for a set of APIs, connected while
// Google Sign-In holds an account.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
    private final Context context;
    private final Set<Api> apis;
    private boolean connected;

    private GoogleApiClient(Context context, Set<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    /**
     * Connects at once, and only while Google Sign-In holds an account, unlike Play services,
     * where connect() runs asynchronously and reports through callbacks.
     */
    public void connect() {
        connected = GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected && GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public boolean hasConnectedApi(Api api) {
        return isConnected() && apis.contains(api);
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api> apis = new HashSet<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis);
        }
    }
}
