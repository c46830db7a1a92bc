// Stand-in for Google+: the API that a GoogleApiClient can be built for.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api("Plus.API");
}
