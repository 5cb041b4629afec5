// Stand-in for the Crashlytics SDK (a crash-report service that can't be had here): the member
// this app calls, doing nothing. A plain stand-in, not the real SDK.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
