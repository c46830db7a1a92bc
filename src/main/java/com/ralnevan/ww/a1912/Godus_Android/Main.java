/*
 * Declares an empty subclass of MainActivity, so this class inherits all of that class's
 * behaviour.
 */
package com.ralnevan.ww.a1912.Godus_Android;

import com.app.MainActivity;

public class Main extends MainActivity {

}
