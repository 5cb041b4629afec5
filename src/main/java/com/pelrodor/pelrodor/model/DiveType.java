package com.pelrodor.pelrodor.model;

public class DiveType {
    /* represents the different types of dives. defines which fields show up in the form. */
    String title;
    /**
     * keysForForm is kept as the caller's array and returned uncopied, so edits to it change this
     * type's form.
     */
    int representingNumber;
    DiveFormTypeGeneral[] keysForForm;

    public DiveType(String title, int representingNumber, DiveFormTypeGeneral[] keysForForm) {
        this.title = title;
        this.representingNumber = representingNumber;
        this.keysForForm = keysForForm;
    }

    public String getTitle() {
        return title;
    }

    public int getRepresentingNumber() {
        return representingNumber;
    }

    public DiveFormTypeGeneral[] getKeysForForm() {
        return keysForForm;
    }
}
