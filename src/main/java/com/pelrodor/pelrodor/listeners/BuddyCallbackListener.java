package com.pelrodor.pelrodor.listeners;

import com.pelrodor.pelrodor.model.Buddy;

/**
 * Callback listener for a user interaction in the dive buddy dialog.
 * This enables the data exchange with the parent component.
 *
 */
public interface BuddyCallbackListener {
    void selectBuddy(Long _buddyId);
    void saveBuddy(Buddy _buddy, boolean _shouldBeClosed, boolean _isEditMode);
    void closeOverlay();
    /**
     * Takes a String uid, while selectBuddy takes a Long id; callers must pass the matching form.
     */
    void editBuddy(String _buddyuid);
}
