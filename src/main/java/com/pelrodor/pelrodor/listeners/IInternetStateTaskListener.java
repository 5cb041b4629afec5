/*
 * Callbacks that bracket an internet check: a start signal, then the result as a boolean.
 */
package com.pelrodor.pelrodor.listeners;

public interface IInternetStateTaskListener {
    public void onGetInternetStateStart();
    public void onGetInternetStateFinished(boolean _hasInternet);
}
