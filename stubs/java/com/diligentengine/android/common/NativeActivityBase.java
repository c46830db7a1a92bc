// Stand-in for the Diligent engine's native activity: a plain Activity that loads the game's
// native library (libgodus, built from stubs/c/godus.c).
package com.diligentengine.android.common;

import android.app.Activity;

public class NativeActivityBase extends Activity {
    static {
        System.loadLibrary("godus");
    }
}
