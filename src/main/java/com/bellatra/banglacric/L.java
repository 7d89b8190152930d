/*
 * Writes a debug log line under the tag "Test", the same tag FragmentWinner logs with.
 */
package com.bellatra.banglacric;

import android.util.Log;

public class L {
	
	public static void m(String msg)
	{
		Log.d("Test", msg);
	}

}
