/*
 * Pairs an int icon value with a text label; both fields are public and mutable.
 */
package com.pelrodor.pelrodor.model;

public class SideMenuEntry {

    public SideMenuEntry() {
        super();
    }

    public SideMenuEntry(int _icon, String _text) {
        super();
        icon = _icon;
        text = _text;
    }

    public int icon;
    public String text;
}
