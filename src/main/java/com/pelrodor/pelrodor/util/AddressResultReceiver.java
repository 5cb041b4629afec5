/*
 * Forwards each result delivered to this ResultReceiver to the Receiver set through setReceiver;
 * results arriving while none is set are dropped.
 */
package com.pelrodor.pelrodor.util;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

/**
 * Receives the result of FetchAddressIntentService and hands it to the set Receiver.
 */
public class AddressResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver mReceiver;

    /**
     * The Handler passed to super decides the thread on which onReceiveResult runs.
     */
    public AddressResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
