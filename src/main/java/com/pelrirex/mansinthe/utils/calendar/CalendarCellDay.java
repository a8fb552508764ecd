/*
 * Holds the state of one day cell in a calendar grid: its date, an int value, flags for current
 * month, today, selectable, selected and highlighted, and its range state. Date, value and the
 * month, today and selectable flags are fixed at construction. Only selection and range state
 * change afterwards, through their setters. The constructor is package-private, so only code in
 * this package can create cells.
 */
package com.pelrirex.mansinthe.utils.calendar;

import java.util.Date;

public class CalendarCellDay {

    public enum RangeState {
        NONE, FIRST, MIDDLE, LAST;
    }

    private final Date date;
    private final boolean isCurrentMonth;
    private final boolean isToday;
    private final boolean isSelectable;
    private boolean isSelected;
    private boolean isHighlighted;
    private RangeState rangeState;

    private final int value;

    /**
     * Arguments run date, isCurrentMonth, isSelectable, isSelected, isToday, isHighlighted, value,
     * rangeState, which is not the order the fields are assigned in. Swapping two adjacent
     * booleans would still compile, so callers must follow this order.
     */
    CalendarCellDay(Date date, boolean isCurrentMonth, boolean isSelectable, boolean isSelected, boolean isToday,
                    boolean isHighlighted, int value, RangeState rangeState) {
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelectable = isSelectable;
        this.isHighlighted = isHighlighted;
        this.isSelected = isSelected;
        this.isToday = isToday;
        this.value = value;
        this.rangeState = rangeState;
    }

    public Date getDate() {
        return date;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    boolean isHighlighted() {
        return isHighlighted;
    }


    public boolean isToday() {
        return isToday;
    }

    public RangeState getRangeState() {
        return rangeState;
    }

    public void setRangeState(RangeState rangeState) {
        this.rangeState = rangeState;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The printed label is MonthCellDescriptor rather than the class name, so search log
        // output for that text.
        return "MonthCellDescriptor{" + "date=" + date + ", value=" + value + ", isCurrentMonth=" + isCurrentMonth
                + ", isSelected=" + isSelected + ", isToday=" + isToday + ", isSelectable=" + isSelectable
                + ", isHighlighted=" + isHighlighted + ", rangeState=" + rangeState + '}';
    }

}
