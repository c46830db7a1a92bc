// Stand-in for a Google Play services OAuth scope; no scope is checked here.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
