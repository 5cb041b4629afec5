package com.pelrodor.pelrodor.listeners;

/**
 * Progress messages listener to inform the main activity about the progress of long running loading events.
 *
 */
public interface ProgressMainListener {
    /**
     * Present the progress message (with a progress bar or spinner).
     * @param _message Message to present to the user.
     */
    void showProgress(String _message);

    /**
     * Hide the progress message / progress bar.
     */
    void hideProgress();
}
