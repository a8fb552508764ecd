/*
 * Binds CalendarPickerActivity's title and calendar views, wires the back icon, and copies the
 * range, selected date and type from the launching intent's extras. During onCreate the activity's
 * own notifier is installed, the activity registers itself and reads extras, and the previous
 * notifier is restored. setContentView then inflates the layout and fires onViewChanged, which
 * binds the views and calls init(). The intent builder writes the same extra keys that
 * injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.calendar.CalendarPickerView;

import java.util.Date;

public final class CalendarPickerActivity_
    extends CalendarPickerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(helper);
        // This step does not read savedInstanceState; it registers the activity on helper and
        // copies the intent extras, so init() later sees them.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // This call fires onViewChanged, so the calendar is configured only once the layout
        // exists.
        setContentView(R.layout.activity_calendar_picker);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after each overload means any later setContentView rebinds the views and runs
        // init() again.
        super.setContentView(layoutResID);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    public static CalendarPickerActivity_.CalendarPickerIntentBuilder intentBuilder(Context context) {
        return new CalendarPickerActivity_.CalendarPickerIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasviews) {
        // Both fields must be bound before init(), which sets their text, cell tag and range.
        titleView = ((TextView) hasviews.findViewById(R.id.tvTitle));
        calendarView = ((CalendarPickerView) hasviews.findViewById(R.id.calendar_view));
        {
            View view = hasviews.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CalendarPickerActivity_.this.closeActivity();
                    }

                }
                );
            }
        }
        // init() runs after the extras copied in onCreate, so dateType and the dates already hold
        // their intent values.
        init();
    }

    private void injectExtras() {
        // Missing extras or keys leave the fields at their defaults: null dates and type 0. A key
        // present with a null Date stores null, which calendar setup treats like an absent date.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("min_date")) {
                this.minDate = ((Date) extras_.getSerializable("min_date"));
            }
            if (extras_.containsKey("max_date")) {
                this.maxDate = ((Date) extras_.getSerializable("max_date"));
            }
            if (extras_.containsKey("select_date")) {
                this.selectedDate = ((Date) extras_.getSerializable("select_date"));
            }
            if (extras_.containsKey("type")) {
                this.dateType = extras_.getInt("type");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so the fields follow the new intent; keys absent from it keep their
        // earlier values.
        injectExtras();
    }

    public static class CalendarPickerIntentBuilder {

        private Context context;
        private final Intent intent;

        public CalendarPickerIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, CalendarPickerActivity_.class);
        }

        public Intent build() {
            return intent;
        }

        /**
         * Each with method puts one extra and returns this, so calls chain before build(); the
         * keys must match those read in injectExtras.
         */
        public CalendarPickerActivity_.CalendarPickerIntentBuilder withMinDate(Date minDate) {
            intent.putExtra("min_date", minDate);
            return this;
        }

        public CalendarPickerActivity_.CalendarPickerIntentBuilder withMaxDate(Date maxDate) {
            intent.putExtra("max_date", maxDate);
            return this;
        }

        public CalendarPickerActivity_.CalendarPickerIntentBuilder withSelectDate(Date selectDate) {
            intent.putExtra("select_date", selectDate);
            return this;
        }

        public CalendarPickerActivity_.CalendarPickerIntentBuilder withType(int type) {
            intent.putExtra("type", type);
            return this;
        }

    }

}
