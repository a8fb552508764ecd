/*
 * For each month from the min date's month to the max date's month, builds a list of day cells
 * padded to whole Sunday-first weeks, and shows one month per list row. init fills the parallel
 * months and monthCells lists and attaches the adapter. withSelectedDate and taps both go through
 * selectCell, which flags exactly one cell across all months and redraws. The adapter recycles
 * MonthView rows and rebinds them from the shared lists and cellTag on every getView. init must
 * run before withSelectedDate, because minCal and maxCal are set only there.
 */
package com.pelrirex.mansinthe.utils.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Scrolling list of month grids from the month of the min date to that of the max date. Days from
 * the min date (inclusive) to the max date (exclusive) can be picked; a picked day is selected,
 * shows the cell tag and is passed to the after-cell-clicked listener.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        SINGLE
    }

    public interface OnCellClickListener {
        void onCellClicked(CalendarCellDay cell);
    }

    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Parallel to monthCells: index i of each list describes the same month and equals that
     * month's list position.
     */
    private final List<MonthDescriptor> months = new ArrayList<MonthDescriptor>();
    private final List<List<CalendarCellDay>> monthCells = new ArrayList<List<CalendarCellDay>>();
    private final MonthAdapter adapter = new MonthAdapter();
    private Calendar minCal;
    private Calendar maxCal;
    private String cellTag;
    private OnCellClickListener cellClickListener;

    /**
     * Shared by every cell view of every month. The tapped cell is selected before the outside
     * listener runs, so that listener already sees it flagged.
     */
    private final DayClickListener dayClickListener = new DayClickListener() {
        @Override
        public void onDayClick(CalendarCellView view, Date date) {
            CalendarCellDay cell = view.getCell();
            selectCell(cell);
            if (cellClickListener != null) {
                cellClickListener.onCellClicked(cell);
            }
        }
    };

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerHeight(0);
    }

    public void setCellTag(String cellTag) {
        this.cellTag = cellTag;
        // Redraws the visible months, so a selected cell shows the new tag at once.
        adapter.notifyDataSetChanged();
    }

    public void setAfterCellClickedListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }

    /**
     * Builds the months; throws IllegalArgumentException when a date is missing or the max date
     * is not after the min date.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        if (minDate == null || maxDate == null || !maxDate.after(minDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + ", " + maxDate);
        }
        // Both ends are cut to midnight so that whole days compare. The max day is not pickable,
        // but its month still gets a grid.
        minCal = dayOf(minDate);
        maxCal = dayOf(maxDate);
        Calendar today = dayOf(new Date());
        SimpleDateFormat labelFormat = new SimpleDateFormat("yyyy年M月", Locale.CHINA);
        // Clearing both lists lets init run again with a new range.
        months.clear();
        monthCells.clear();
        Calendar month = dayOf(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Walks the first days of months until one falls after the max day. Example: min 15 Jan,
        // max 3 Mar gives Jan, Feb and Mar, since 1 Mar is not after 3 Mar; 1 Apr ends the loop.
        while (!month.after(maxCal)) {
            months.add(new MonthDescriptor(month.get(Calendar.MONTH), month.get(Calendar.YEAR), month.getTime(),
                    labelFormat.format(month.getTime())));
            List<CalendarCellDay> cells = new ArrayList<CalendarCellDay>();
            Calendar day = (Calendar) month.clone();
            // Steps back to the Sunday on or before the 1st. If the 1st is a Wednesday
            // (DAY_OF_WEEK 4), it adds 1 − 4 = −3 days.
            day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
            // Adds whole weeks until the next week starts outside this month. Example: a 30-day
            // month starting on a Wednesday gets 3 + 30 = 33 days, so 5 weeks and 35 cells; some
            // months need 6 weeks.
            do {
                for (int i = 0; i < 7; i++) {
                    boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                    // Padding days from neighbouring months are never selectable, even when they
                    // fall inside the range.
                    boolean selectable = inMonth && !day.before(minCal) && day.before(maxCal);
                    cells.add(new CalendarCellDay(day.getTime(), inMonth, selectable, false, day.equals(today), false,
                            day.get(Calendar.DAY_OF_MONTH), CalendarCellDay.RangeState.NONE));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            } while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
            monthCells.add(cells);
            month.add(Calendar.MONTH, 1);
        }
        setAdapter(adapter);
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        /**
         * Selects the date and scrolls to its month; throws IllegalArgumentException when the
         * date is outside the selectable range.
         */
        public FluentInitializer withSelectedDate(Date date) {
            Calendar target = dayOf(date);
            // Uses the same half-open range as the cells: the min day is included and the max day
            // is excluded.
            if (target.before(minCal) || !target.before(maxCal)) {
                throw new IllegalArgumentException("selected date must be between minDate and maxDate: " + date);
            }
            for (int m = 0; m < monthCells.size(); m++) {
                for (CalendarCellDay cell : monthCells.get(m)) {
                    // Only in-month cells are compared, because padding cells repeat dates of
                    // neighbouring months. Both sides are midnight values from dayOf, so equal
                    // days give equal Dates.
                    if (cell.isCurrentMonth() && cell.getDate().equals(target.getTime())) {
                        selectCell(cell);
                        // Month index m is also the list position of that month's row.
                        setSelection(m);
                        return this;
                    }
                }
            }
            return this;
        }
    }

    /**
     * Compares by identity, so exactly the given object is flagged and every other cell is
     * cleared.
     */
    private void selectCell(CalendarCellDay selected) {
        for (List<CalendarCellDay> cells : monthCells) {
            for (CalendarCellDay cell : cells) {
                cell.setSelected(cell == selected);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the default time zone, so day boundaries follow the device setting.
     */
    private static Calendar dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled MonthView when the list offers one; bind below overwrites all of
            // its content.
            MonthView monthView = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            monthView.bind(months.get(position), monthCells.get(position));
            return monthView;
        }
    }

    /**
     * A month title, a row of weekday names and six rows of day cells (unused rows are hidden).
     */
    private class MonthView extends LinearLayout {

        private final TextView titleView;
        private final List<LinearLayout> weekRows = new ArrayList<LinearLayout>();
        private final List<CalendarCellView> cellViews = new ArrayList<CalendarCellView>();

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int padding = AppUtils.dpToPx(context, 8);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(padding, padding, padding, padding);
            addView(titleView);
            LinearLayout header = newRow(context);
            for (String weekday : WEEKDAYS) {
                TextView label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                label.setTextColor(Color.GRAY);
                header.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                label.setText(weekday);
            }
            int cellHeight = AppUtils.dpToPx(context, 48);
            // Six rows cover the longest grid the init loop can produce.
            for (int r = 0; r < 6; r++) {
                LinearLayout row = newRow(context);
                weekRows.add(row);
                for (int c = 0; c < 7; c++) {
                    CalendarCellView cellView = new CalendarCellView(context, dayClickListener);
                    row.addView(cellView, new LayoutParams(0, cellHeight, 1));
                    cellViews.add(cellView);
                }
            }
        }

        private LinearLayout newRow(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return row;
        }

        void bind(MonthDescriptor month, List<CalendarCellDay> cells) {
            titleView.setText(month.getLabel());
            for (int i = 0; i < cellViews.size(); i++) {
                // Cell views beyond the month's list are bound to null and show nothing.
                cellViews.get(i).bind(i < cells.size() ? cells.get(i) : null, cellTag);
            }
            for (int r = 0; r < weekRows.size(); r++) {
                // A row is shown only if it holds cells. With 35 cells, row 4 starts at 28 < 35
                // and is shown, while row 5 starts at 35 and is hidden.
                weekRows.get(r).setVisibility(r * 7 < cells.size() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
