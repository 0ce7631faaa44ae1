// Stand-in for com.google.android.gms.internal.zzir (an internal class of Google Play services):
// runOnUiThread runs the runnable on the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzir {

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
