package com.pelrodor.pelrodor.listeners;

/**
 * A listener for responses after interactions with the QR code reader.
 */
public interface QRCodeDoneListener {
    /**
     * Receives the scanned text as read; any parsing is left to the implementer.
     */
    void qrCodeScanDone(String _result);
}
