// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK): the type of the kits given to Fabric.
package io.fabric.sdk.android;

public abstract class Kit {
}
