// Stand-in for the Fabric SDK's Kit (io.fabric.sdk.android): the base type of what Fabric.with starts.
// The Fabric SDK is not served; this plain stand-in has only what the app calls.
package io.fabric.sdk.android;

public abstract class Kit {
}
