// Stand-in for Fabric's io.fabric.sdk.android.Fabric (crash-reporting SDK): starts nothing and
// sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
