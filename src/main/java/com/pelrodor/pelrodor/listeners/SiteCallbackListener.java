package com.pelrodor.pelrodor.listeners;

import com.pelrodor.pelrodor.model.Spot;

/**
 * Callback listener for a user interaction in the dive site dialog.
 * This enables the data exchange with the parent component.
 *
 */
public interface SiteCallbackListener {
    void selectSite(Spot _spot);
    void saveSite(Spot _site, boolean _shouldBeClosed);
    void closeOverlay();
    void editSite(String _siteid);
}
