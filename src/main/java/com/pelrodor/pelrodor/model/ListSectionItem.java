package com.pelrodor.pelrodor.model;

/**
 * Implements a list entry, which serves as a list section header
 */
public class ListSectionItem implements ListItem {

    /**
     * Set once in the constructor with no setter, so a header's title never changes.
     */
    private final String title;

    /**
     * Constructor
     * @param _title - section title (charSequence)
     */
    public ListSectionItem(String _title){
        this.title = _title;
    }

    /**
     * Getter method for class attribute
     * @return section title (charSequence)
     */
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isSection(){
        // Always a header row.
        return true;
    }
}
