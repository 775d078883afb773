/*
 * STAND-IN, not the real class. The real one is a native licence check that can't be had here.
 * This one always refuses: it returns 0, so LockView dismisses itself after 5 minutes.
 */
package com.zenvavio.workspace.lib;

import android.content.Context;

public class ZenvavioWorkspace {

	/**
	 * The licence check's answer: 0 or less is no licence. Always 0 here.
	 */
	public int reflectNativeDip0(Context context) {
		return 0;
	}
}
