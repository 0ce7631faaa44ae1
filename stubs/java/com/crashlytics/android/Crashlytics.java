// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting kit): only a kit to
// hand to the stand-in Fabric; no crash is reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	@Override
	public String toString() {
		return "Crashlytics";
	}
}
