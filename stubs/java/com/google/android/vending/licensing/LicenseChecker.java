// Stand-in for the licensing library's checker. The licence server always refuses: every check is
// answered with dontAllow, later, on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    /** The reason that a licence server gives for an unlicensed user. */
    private static final int NOT_LICENSED = 0x0231;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback, String statusFile) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    /** An answer still pending is dropped. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
