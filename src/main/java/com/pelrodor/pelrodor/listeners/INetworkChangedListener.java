package com.pelrodor.pelrodor.listeners;

import com.pelrodor.pelrodor.util.NetworkUtils;

/**
 * Common network change notification.
 *
 */
public interface INetworkChangedListener {
    /**
     * Network change event.
     * @param _networkState New connection state.
     */
    void networkChanged(NetworkUtils.NetworkState _networkState);
}
