/*
 * Shows one day of the picker's month grid as a tappable text cell. bind stores the day and sets
 * the text, colours and enabled state from its flags. The click handler reads that stored day, so
 * a tap only reaches the listener for a cell currently bound to a selectable day. The picker
 * reuses these views across months, so bind must run before each display.
 */
package com.pelrirex.mansinthe.utils.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One day of a month grid. It shows the day number (and, when selected, the picker's cell tag)
 * and reports a tap on a selectable day to its DayClickListener.
 */
public class CalendarCellView extends TextView {

    /**
     * Null until bind runs, and whenever the slot lies past the end of the month's cell list; the
     * click handler checks for that.
     */
    private CalendarCellDay cell;

    public CalendarCellView(Context context, final DayClickListener listener) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cell != null && cell.isSelectable()) {
                    listener.onDayClick(CalendarCellView.this, cell.getDate());
                }
            }
        });
    }

    public CalendarCellDay getCell() {
        return cell;
    }

    /**
     * Shows the cell; a null cell or a day of another month leaves a blank space.
     */
    void bind(CalendarCellDay cell, String tag) {
        this.cell = cell;
        if (cell == null || !cell.isCurrentMonth()) {
            setText("");
            setBackgroundColor(Color.TRANSPARENT);
            // Disabled as well as blank, so padding slots ignore taps even if the old cell was
            // selectable.
            setEnabled(false);
            return;
        }
        setEnabled(cell.isSelectable());
        String text = String.valueOf(cell.getValue());
        // The tag line is added only on the selected day and only when a tag has been set.
        if (cell.isSelected() && tag != null) {
            text = text + "\n" + tag;
        }
        setText(text);
        // A selected day gets white text; other selectable days are red for today and black
        // otherwise; days outside the range are light grey.
        setTextColor(cell.isSelected() ? Color.WHITE : cell.isSelectable() ? (cell.isToday() ? Color.RED : Color.BLACK)
                : Color.LTGRAY);
        setBackgroundColor(cell.isSelected() ? 0xFF2EB0EB : Color.TRANSPARENT);
    }
}
