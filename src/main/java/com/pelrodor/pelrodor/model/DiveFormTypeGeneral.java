/*
 * Describes one dive form field: its input kind from DiveFormTypesType, its key, the key of its
 * translated label and a visibility flag. Subclasses add extra keys for particular field kinds.
 */
package com.pelrodor.pelrodor.model;

public class DiveFormTypeGeneral {
    /**
     * The fields have package access, so code in this package can read or change them directly,
     * bypassing the getters.
     */
    String key;
    String translationKey;
    DiveFormTypesType diveFormTypesType;
    boolean visible;

    public DiveFormTypeGeneral(DiveFormTypesType diveFormTypesType, String key, String translationKey, boolean visible) {
        this.key = key;
        this.translationKey = translationKey;
        this.diveFormTypesType = diveFormTypesType;
        this.visible = visible;
    }

    public String getKey() {
        return key;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public DiveFormTypesType getDiveFormTypesType() {
        return diveFormTypesType;
    }

    public boolean isVisible() {
        return visible;
    }

}
