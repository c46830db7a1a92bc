/*
 * A thin pass-through to the activity's findViewById, for looking up a view by id.
 */
package com.sydera.unzip.utils;

import android.app.Activity;
import android.view.View;

public class ViewUtils {
	public static View find(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
