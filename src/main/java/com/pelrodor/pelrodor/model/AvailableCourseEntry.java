/*
 * Records one course's local state: its uid, a lock or availability status parsed from text, and a
 * short language code.
 */
package com.pelrodor.pelrodor.model;

import java.util.Locale;

/**
 * This class holds information about the state of available courses on this device.
 *
 */
public class AvailableCourseEntry {
    private Long uid;
    private AvailableCourseStatus status;
    private String languageShort;

    public AvailableCourseEntry(Long _uid, String _status, String _language) {
        uid = _uid;
        status = AvailableCourseStatus.valueOf(_status.toUpperCase(Locale.ENGLISH));
        languageShort = _language;
    }

    /**
     * toRaw exposes 0, 1 and 2 for UNLOCKED, LOCKED and UNAVAILABLE.
     */
    public enum AvailableCourseStatus {
        UNLOCKED (0b0),
        LOCKED (0b1),
        UNAVAILABLE(0b10);

        private int intValue;

        private AvailableCourseStatus(int _intValue) {
            intValue = _intValue;
        }

        public int toRaw() {
            return intValue;
        }
    }

    public final Long getUid() {
        return uid;
    }

    public final void setUid(Long _uid) {
        uid = _uid;
    }

    public final AvailableCourseStatus getStatus() {
        return status;
    }

    public final void setStatus(AvailableCourseStatus _status) {
        status = _status;
    }

    public final String getLanguageShort() {
        return languageShort;
    }

    public final void setLanguageShort(String _languageShort) {
        languageShort = _languageShort;
    }
}
