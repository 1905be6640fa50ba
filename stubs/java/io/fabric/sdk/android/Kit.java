// Stand-in for Fabric's Kit (io.fabric.sdk.android): a service Fabric.with starts. Does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
