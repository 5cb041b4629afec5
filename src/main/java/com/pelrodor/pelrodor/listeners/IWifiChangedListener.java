package com.pelrodor.pelrodor.listeners;

/**
 * WIFI state change listener for components that want to be notified about changes in the WIFI state.
 *
 */
public interface IWifiChangedListener {
    /**
     * Carries no state; implementers must query the current WIFI state themselves.
     */
    void onWifiChanged();
}
