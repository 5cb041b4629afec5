package com.pelrodor.pelrodor.listeners;

/**
 * Listener for completion of the QR code scanning.
 */
public interface ScanQRConfirmationListener extends QRCodeInteractionListener {
    /**
     * Called when the center's QR code has been scanned.
     * @param _centerId Center's MASTER ID.
     * @param _centerName Name of the center.
     * @param _centerCode Unique code of the center.
     */
    void onCenterScanned(String _centerId, String _centerName, String _centerCode);

    /**
     * Called when the leader's QR code has been scanned.
     * @param _memberId Leader's MASTER ID.
     * @param _firstName First name of the leader.
     * @param _lastName  Last name of the leader.
     */
    void onLeaderScanned(String _memberId, String _firstName, String _lastName);

}
