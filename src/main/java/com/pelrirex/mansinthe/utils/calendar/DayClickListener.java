/*
 * Callback interface that receives a CalendarCellView together with the Date passed for it.
 */
package com.pelrirex.mansinthe.utils.calendar;

import java.util.Date;

public interface DayClickListener {

    void onDayClick(CalendarCellView view, Date date);
}
