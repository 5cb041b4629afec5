// Stand-in for the Fabric SDK (the crash-report service's loader, which can't be had here): the
// member this app calls, doing nothing. A plain stand-in, not the real SDK.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
