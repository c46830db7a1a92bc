/*
 * Gives the app an application class that adds no behaviour to its base.
 */
package com.solsavo.godus;

import com.diligentengine.android.common.DiligentApplicationBase;

public class GodusApplication extends DiligentApplicationBase {

}
