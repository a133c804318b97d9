// Stand-in for Fabric's io.fabric.sdk.android.Kit (crash-reporting SDK): only the type that
// Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
