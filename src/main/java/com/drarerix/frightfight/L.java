/*
 * Passes info messages straight to android.util.Log.i, tag unchanged.
 */
package com.drarerix.frightfight;

import android.util.Log;

public class L {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
