/*
 * Adds a second key and translation key to a form field alongside the inherited pair, named for
 * the imperial side of a metric/imperial field.
 */
package com.pelrodor.pelrodor.model;

public class DiveFormTypeMetricImperial extends DiveFormTypeGeneral {

    String keyImperial;
    String translationKeyImperial;

    /**
     * The imperial key and translation key come before the visibility flag in the parameter list.
     */
    public DiveFormTypeMetricImperial(DiveFormTypesType diveFormTypesType, String key, String translationKey,
                                      String keyImperial, String translationKeyImperial, boolean visible) {
        super(diveFormTypesType, key,translationKey, visible);
        this.keyImperial = keyImperial;
        this.translationKeyImperial = translationKeyImperial;
    }

    public String getKeyImperial() {
        return keyImperial;
    }

    public String getTranslationKeyImperial() {
        return translationKeyImperial;
    }
}
