/*
 * Describes one calendar month by its month and year numbers, a Date and a display label. Month,
 * year and date are fixed at construction; only the label can change, and setLabel is
 * package-private.
 */
package com.pelrirex.mansinthe.utils.calendar;

import java.util.Date;

public class MonthDescriptor {

    private final int month;
    private final int year;
    private final Date date;
    private String label;

    public MonthDescriptor(int month, int year, Date date, String label) {
        this.month = month;
        this.year = year;
        this.date = date;
        this.label = label;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "MonthDescriptor{" + "label='" + label + '\'' + ", month=" + month + ", year=" + year + '}';
    }

}
