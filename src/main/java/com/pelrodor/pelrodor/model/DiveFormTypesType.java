package com.pelrodor.pelrodor.model;

public enum DiveFormTypesType {
    /* used to define the types of DiveFormTypes : useful during creation or display of a dive */
    TEXTFIELD_STRING,
    /**
     * No explicit raw values: ordinal() follows declaration order, so reordering changes it.
     */
    TEXTFIELD_INT,
    NUMBERFIELD_METRIC_IMPERIAL,
    PICKER_SINGLE_SELECT,
    PICKER_MULTIPLE_SELECT,
    SWITCH
}
