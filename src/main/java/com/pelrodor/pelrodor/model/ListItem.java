package com.pelrodor.pelrodor.model;

/**
 * Simple interface for displaying list entries, either as data rows or section headers
 *
 */
public interface ListItem {
    /**
     * True for header rows, false for data rows such as MenuEntry.
     */
    boolean isSection();
}
