/*
 * Holds a single shared set of hotel values (three strings, three ints and a flag string). Callers
 * reach it through getInstance, so they all read and write the same object. clearInstance drops
 * that object so the next getInstance starts empty.
 */
package com.pelrirex.mansinthe.model.hotel;

public class HotelInfoHolder {

    /**
     * Null until the first getInstance call, and null again after clearInstance.
     */
    private static HotelInfoHolder instance = null;

    private String label;
    private String note;
    private String title;
    private int count;
    private int index;
    private int level;
    private String flag;

    public HotelInfoHolder() {
    }

    /**
     * Creates the shared object lazily on first use; a fresh object has null strings and zero
     * ints.
     */
    public static HotelInfoHolder getInstance() {
        if (instance == null)
            instance = new HotelInfoHolder();
        return instance;

    }

    /**
     * Clears only the static reference; any caller still holding the old object keeps seeing its
     * values.
     */
    public void clearInstance() {
        instance = null;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
