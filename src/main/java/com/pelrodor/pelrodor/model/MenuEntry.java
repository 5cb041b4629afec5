package com.pelrodor.pelrodor.model;

/**
 * Class, which holds information about menu entries
 */
public class MenuEntry implements ListItem {

    // List with possible menu entry types
    public  enum  MenuEntryType {
        /**
         * rawValue gives 0 for NODE and 1 for LEAF. These numbers are set explicitly here and
         * happen to equal the ordinals.
         */
        NODE(0),
        LEAF(1);

        private int intValue;

        /**
         * Constructor
         * @param _value - number, to represent the type
         */
        MenuEntryType(int _value) {
            intValue = _value;
        }

        /**
         * Getter method for enum type attribute
         * @return number, which represents the type
         */
        public int rawValue() {
            return intValue;
        }
    }

    private Long uid; // unique ID of entry
    private String title; // title of entry
    private MenuEntryType entryType; // type of entry (NODE, LEAF)
    /**
     * Held as a plain int; this class does not interpret the value.
     */
    private  int color; // colour of entry
    private Long accessLevel; // required accessLevel for entry

    /**
     * Constructor
     * @param _uid - unique ID of entry
     * @param _title - title of entry
     * @param _entryType - type of entry
     * @param _color - colour of entry
     * @param _accessLevel - required accessLevel for action on entry
     */
    public MenuEntry(Long _uid,
                     String _title,
                     MenuEntryType _entryType,
                     int _color,
                     Long _accessLevel) {

        this.uid = _uid;
        // LEAF titles get four leading spaces, so the title "Dive" is stored as "    Dive". A null
        // title becomes the text "null" through string concatenation. Padding happens only here:
        // setTitle stores its text unpadded, and setEntryType neither adds nor removes padding.
        this.title = (_entryType == MenuEntryType.LEAF ? "    " : "") + _title;
        this.entryType = _entryType;
        this.color = _color;
        this.accessLevel = _accessLevel;
    }

    /**
     * Getter method for class attribute
     * @return unique ID of entry
     */
    public Long getUid() {
        return this.uid;
    }

    /**
     * Setter method for class attribute
     * @param uid - new unique ID of entry
     */
    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * Getter method for class attribute
     * @return title of entry (charSequence)
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * Setter method for class attribute
     * @param title - new title of entry (charSequence)
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter method for class attribute
     * @return type of entry (MenuEntryType)
     */
    public MenuEntryType getEntryType() {
        return this.entryType;
    }

    /**
     * Setter method for class attribute
     * @param entryType - new type of entry (MenuEntryType)
     */
    public void setEntryType(MenuEntryType entryType) {
        this.entryType = entryType;
    }

    /**
     * Getter method for class attribute
     * @return colour of entry (int)
     */
    public int getColor() {
        return this.color;
    }

    /**
     * Setter method for class attribute
     * @param color - new colour of entry (int)
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Getter method for class attribute
     * @return required accessLevel for entry
     */
    public Long getAccessLevel() {
        return this.accessLevel;
    }

    /**
     * Setter method for class attribute
     * @param accessLevel - new required access level for entry
     */
    public void setAccessLevel(Long accessLevel) {
        this.accessLevel = accessLevel;
    }

    /**
     * Menu entries are always data rows, never section headers.
     */
    @Override
    public boolean isSection() { return false;    }
}
