/*
 * Adds an array of other field keys to a form field; the array is stored and returned by
 * reference, not copied.
 */
package com.pelrodor.pelrodor.model;

public class DiveFormTypeSwitchForVisibility extends DiveFormTypeGeneral {

    String[] keysToSwitchVisibility;

    public DiveFormTypeSwitchForVisibility(DiveFormTypesType diveFormTypesType, String key, String translationKey, String[] keysToSwitchVisibility, boolean visible) {
        super(diveFormTypesType, key, translationKey, visible);
        this.keysToSwitchVisibility = keysToSwitchVisibility;
    }

    public String[] getKeysToSwitchVisibility() {
        return keysToSwitchVisibility;
    }

}
