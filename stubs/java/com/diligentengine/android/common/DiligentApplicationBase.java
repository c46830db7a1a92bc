// Stand-in for the Diligent engine's application base: a plain Application.
package com.diligentengine.android.common;

import android.app.Application;

public class DiligentApplicationBase extends Application {
}
