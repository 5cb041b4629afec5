// Stand-in for the Fabric SDK's Kit type (Fabric is the crash-report service's loader, which
// can't be had here): only a type for Fabric.with. A plain stand-in, not the real SDK.
package io.fabric.sdk.android;

public abstract class Kit {
}
