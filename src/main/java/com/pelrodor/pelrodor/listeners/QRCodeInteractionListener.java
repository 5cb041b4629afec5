/*
 * Callbacks for starting a QR scan whose result returns through a QRCodeDoneListener, and for
 * showing a code from text or removing a shown code or scan.
 */
package com.pelrodor.pelrodor.listeners;

/**
 * Listener for Buddy QR code interactions.
 */
public interface QRCodeInteractionListener {
    void scanQRCode(QRCodeDoneListener _listener, int _codeType);
    void showQRCode(String _text, int _codeType);
    void removeQRCode();
    void removeQRScan(String _type, int _codeType);
}
