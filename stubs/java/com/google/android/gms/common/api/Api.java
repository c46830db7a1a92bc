// Stand-in for a Google Play services API that a GoogleApiClient is built for; each is known by
// its identity alone.
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {
    }
}
