/*
 * Lets the user pick a single date from a bounded calendar and hands it back to the caller as the
 * "date" extra with RESULT_OK. init() must run only after titleView and calendarView are bound and
 * minDate, maxDate, selectedDate and dateType are set. It labels the calendar for dateType,
 * computes the selectable range, selects the initial date, and only then attaches the cell-click
 * handler that finishes with the result.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.calendar.CalendarCellDay;
import com.pelrirex.mansinthe.utils.calendar.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class CalendarPickerActivity extends Activity {

	CalendarPickerView calendarView;

	Date minDate = null;
	
	Date maxDate = null;
	
	Date selectedDate = null;
	
	/**
	 * Selects title and cell tag: 0 and 1 use the air-ticket set-out and back strings, 2 and 3 the
	 * hotel check-in and check-out strings; any other value leaves both unset.
	 */
	int dateType = 0;
	
	TextView titleView;

	void closeActivity() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed here (true is returned) and closes with the slide-out finish without
		// setting a result, so the caller receives RESULT_CANCELED; other keys get the default
		// handling.
		boolean state = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		} else {
			state = super.onKeyUp(keyCode, event);
		}

		return state;
	}

	void init() {
		initAll();
	}
	
	private void initAll() {
		beforeInit();

        configureCalendar();

        afterInit();

        setCellClickListener();
	}

	private void afterInit() {
	}
	
	private void setCellClickListener() {
		// The listener is attached only after configureCalendar has given the calendar its range
		// and selection.
		calendarView.setAfterCellClickedListener(new CalendarPickerView.OnCellClickListener() {

			@Override
			public void onCellClicked(CalendarCellDay cell) {
				Intent intent = new Intent();

				intent.putExtra("date", cell.getDate());
				setResult(Activity.RESULT_OK, intent);
				AppUtils.finishSlideOut(CalendarPickerActivity.this);
			}
			
		});
	}

	private void configureCalendar() {
		setTitleForType(dateType);
		
		Calendar nextCal = Calendar.getInstance();

        nextCal.add(Calendar.YEAR, 1);

        Calendar now = Calendar.getInstance();

        // With no min_date the range starts now; with no max_date it ends one year from now.
        Date startDate = (null == minDate) ? now.getTime() : minDate;
        
        Date endDate;
        if (null == maxDate) {
        	endDate = nextCal.getTime();
        } else {
        	endDate = maxDate;
        }
        
        // start-date pickers stop one day before the end of the range
        if ((dateType == 0) || (dateType == 2)){
        	// 3600 * 24 * 1000 is 86,400,000 ms, which fits in an int; with the default end, the
        	// range then ends one year minus one day ahead.
        	endDate.setTime(endDate.getTime() - 3600 * 24 * 1000);
        }

        Date initialDate = (null == selectedDate) ? new Date() : selectedDate;

		try {
			calendarView.init(startDate, endDate)
               		.inMode(CalendarPickerView.SelectionMode.SINGLE)
               		.withSelectedDate(initialDate);
		} catch (IllegalArgumentException e) {
			// If calendar setup throws IllegalArgumentException, a toast names the date kind (type
			// 1 uses the set-out string, all others the check-in string) and the activity finishes
			// without a result.
			String typeName;
			
			if (dateType == 1)
				typeName = getString(R.string.air_ticket_set_out);
			else 
				typeName = getString(R.string.hotel_check_in_date);
			
			ToastUtil.showToast(this, String.format(getString(R.string.calendar_out), typeName));
			finish();
		}
	}
	
	private void setTitleForType(int type) {
		switch (type) {
		case 0:
			titleView.setText(getString(R.string.air_ticket_set_out));
			calendarView.setCellTag(getString(R.string.air_ticket_set_out_calender_cell));
			break;
		case 1:
			titleView.setText(getString(R.string.air_ticket_back));
			calendarView.setCellTag(getString(R.string.air_ticket_back_calender_cell));
			break;
		case 2:
			titleView.setText(getString(R.string.hotel_check_in_date));
			calendarView.setCellTag(getString(R.string.hotel_check_in_date_calender_cell));
			break;
		case 3:
			titleView.setText(getString(R.string.hotel_check_out_date));
			calendarView.setCellTag(getString(R.string.hotel_check_out_date_calender_cell));
			break;
		}
	}
	
	private void beforeInit() {
	}
	
}
