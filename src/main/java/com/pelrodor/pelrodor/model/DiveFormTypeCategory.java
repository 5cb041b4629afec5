/*
 * Adds a category key to a general dive form field; the type, key, translation key and visibility
 * are passed up to DiveFormTypeGeneral.
 */
package com.pelrodor.pelrodor.model;

public class DiveFormTypeCategory extends DiveFormTypeGeneral {

    String keyCategory;

    public DiveFormTypeCategory(DiveFormTypesType diveFormTypesType, String key, String translationKey, String keyCategory, boolean visible) {
        super(diveFormTypesType, key, translationKey, visible);
        this.keyCategory = keyCategory;
    }

    public String getKeyCategory() {
        return keyCategory;
    }
}
