/*
 * Date picker dialog with year, month and optional day wheels that reports the choice as a
 * year-month-day string through OnDateChosenListener. The constructor sizes the window, stores the
 * title and year range, then calls setupDialog, which here only binds views. setDate must be
 * called afterwards to give the wheels their adapters and starting positions, and to attach
 * listeners that resize the day wheel to 31, 30, 29 or 28 days when the year or month changes.
 * Both buttons dismiss the dialog after notifying the listener.
 */
package com.pelrirex.mansinthe.dlg;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.d.OnWheelChangedListener;
import com.pelrirex.mansinthe.utils.adapter.NumericWheelAdapter;
import com.pelrirex.mansinthe.views.WheelView;

import java.util.Arrays;
import java.util.List;

public class DateDialog extends BaseDialog {

	private WheelView yearWheel, monthWheel, dayWheel;
	private OnDateChosenListener listener;
	private TextView positionView;
	/**
	 * Range of the year wheel; a wheel item index is the year minus startYear.
	 */
	private int startYear = 1900, endYear = 2100;
	private String title = null;
	private boolean showDay;

	public DateDialog(Activity activity, String title, boolean showDay, int startYear, int endYear) {
		super(activity, R.layout.dialog_time);
		getWindow().setGravity(Gravity.CENTER);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Makes the window 50 pixels narrower than the display width.
		p.width = display.getWidth() - 50;
		getWindow().setAttributes(p);
		this.title = title;
		this.startYear = startYear;
		this.endYear = endYear;

		this.showDay = showDay;
		setupDialog();
	}

	public DateDialog setListener(OnDateChosenListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void initViews() {
		super.initViews();
		positionView = (TextView) findViewById(R.id.tv_choice_position);
		if (!TextUtils.isEmpty(title)) {
			positionView.setText(title);
		}
		yearWheel = (WheelView) findViewById(R.id.wv_year);
		monthWheel = (WheelView) findViewById(R.id.wv_month);
		dayWheel = (WheelView) findViewById(R.id.wv_day);
		if (!showDay) {
			dayWheel.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
	}

	public DateDialog setDate(int yearInit, int monthInit, int dayInit, int startTimeYear, int endTimeYear) {

		final String[] longMonthArray = { "1", "3", "5", "7", "8", "10", "12" };// 大月的数组
		final String[] shortMonthArray = { "4", "6", "9", "11" };// 小月
		final List<String> longList = Arrays.asList(longMonthArray);
		final List<String> shortList = Arrays.asList(shortMonthArray);
		yearWheel.setAdapter(new NumericWheelAdapter(startYear, endYear));
		yearWheel.setCyclic(true);
		yearWheel.setLabel(getContext().getResources().getString(R.string.year));
		// Item index is the offset from startYear; for example, 1990 with startYear 1900 is item
		// 90.
		yearWheel.setCurrentItem(yearInit - startYear);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setCyclic(true);
		monthWheel.setLabel(getContext().getResources().getString(R.string.month));
		// monthInit is zero-based (0 is January), while dayInit below is one-based.
		monthWheel.setCurrentItem(monthInit);

		dayWheel.setCyclic(true);
		// Months are compared as strings of monthInit + 1. February is in neither list, so it
		// falls to the leap-year branch; for example, setDate(2024, 1, 15) gives a 29-day wheel on
		// item 14.
		if (longList.contains(String.valueOf(monthInit + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (shortList.contains(String.valueOf(monthInit + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {// 闰年
			// Leap year means divisible by 4 but not by 100, or divisible by 400: 2000 gets 29
			// days and 1900 gets 28.
			if (((yearInit % 4 == 0) && (yearInit % 100 != 0)) || (yearInit % 400 == 0)) {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		dayWheel.setLabel(getContext().getResources().getString(R.string.day));
		dayWheel.setCurrentItem(dayInit - 1);

		OnWheelChangedListener listener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only February depends on the year, but the month length is still worked out
				// again from the month wheel's current index.
				int year_num = newValue + startYear;

				// 判断大小月及是否闰年,用来确定"日"的数据

				if (longList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (shortList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0))
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// 月
		OnWheelChangedListener listener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month index 0 to 11 becomes 1 to 12 for the list lookup, and the year is the
				// year wheel's current index plus startYear.
				int month_num = newValue + 1;
				if (longList.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (shortList.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel.getCurrentItem()
							+ startYear) % 100 != 0)
							|| (yearWheel.getCurrentItem() + startYear) % 400 == 0)
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		yearWheel.addChangingListener(listener_year);
		monthWheel.addChangingListener(listener_month);
		return this;
	}

	/**
	 * Same as the five-argument form, with 0 for the last two arguments.
	 */
	public DateDialog setDate(int yearInit, int monthInit, int dayInit) {
		setDate(yearInit, monthInit, dayInit, 0, 0);
		return this;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses the dialog after calling onCancel for the cancel button or
		// onDateChosen for OK; with no listener set, the call is skipped.
		switch(v.getId()){
		case R.id.btn_no:
			if(listener != null){
				listener.onCancel();
			}
			break;
		case R.id.btn_ok:
			if(listener != null){
				listener.onDateChosen(getSelectedDate());
			}
			break;
		default:
			break;
		}
		dismiss();
	}
	
	/**
	 * Builds the date from wheel indices without zero padding; for example, indices 90, 1 and 14
	 * with startYear 1900 give 1990-2-15.
	 */
	public String getSelectedDate(){
		StringBuffer value = new StringBuffer();
		value.append(yearWheel.getCurrentItem() + startYear)
			.append("-")
			.append(monthWheel.getCurrentItem() + 1)
			.append("-")
			.append(dayWheel.getCurrentItem() + 1);
		return value.toString();
	}

	/**
	 * Callback for the two buttons, set through setListener, which returns the dialog for
	 * chaining.
	 */
	public interface OnDateChosenListener{
		public void onDateChosen(String date);
		public void onCancel();
	}
}
