// Stand-in for the Google VR SDK's video widget listener (the 360° video renderer can't be had
// here): the callbacks VrActivity overrides, each doing nothing. A plain stand-in, not the real SDK.
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {

    public void onDisplayModeChanged(int newDisplayMode) {
    }

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }

    public void onNewFrame() {
    }

    public void onCompletion() {
    }
}
