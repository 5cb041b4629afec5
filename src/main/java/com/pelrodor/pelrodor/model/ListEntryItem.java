package com.pelrodor.pelrodor.model;

/**
 * Implements a list entry, which serves as a data row
 */
public class ListEntryItem implements ListItem {

    private final String title;

    /**
     * Constructor
     * @param _title - entry title (charSequence)
     */
    public ListEntryItem(String _title){
        this.title = _title;
    }

    /**
     * Getter method for class attribute
     * @return entry title (charSequence)
     */
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isSection(){
        return false;
    }
}
