/*
 * Subclass that wires AirTicketAddPassengerActivity to its layout and launch intent. onCreate
 * reads the intent extras into supportChild, passenger and isEdit, then sets the content view.
 * Every setContentView variant notifies activityHelper, which calls onViewChanged to look up the
 * views, attach click listeners to the parent's handler methods and finally run initViews.
 * IntentBuilder writes the same extra keys that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.views.AirTicketCertificatePopView;

public final class AirTicketAddPassengerActivity_ extends AirTicketAddPassengerActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-activity notifier; this activity is registered as its listener while it is the current
     * global notifier in onCreate.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle icicle) {
        // The static notifier is swapped to activityHelper so the registration in
        // injectDependencies adds this activity to it. It is restored after super.onCreate so
        // other components keep their own notifier.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(activityHelper);
        // Extras are read before any view binding, so isEdit, passenger and supportChild are ready
        // when initViews runs.
        injectDependencies(icicle);
        super.onCreate(icicle);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Setting the content view triggers the binding in onViewChanged(), which ends with initViews().
        // Fields in the parent stay null until then.
        setContentView(R.layout.activity_air_ticket_add_passenger);
    }

    private void injectDependencies(Bundle saveInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change rebinds views and reruns initViews; initHelpers
        // makes new lists, so entries are not doubled.
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewChanged(this);
    }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Fields are assigned before the listeners and initViews, which read them; an id missing
        // from the layout leaves its field null.
        nameInstructionButton = ((ImageView) finder.findViewById(R.id.ivPassengerNameInstruction));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        backButton = ((ImageView) finder.findViewById(R.id.ivBack));
        passengerTypeView = ((TextView) finder.findViewById(R.id.tvPassengerType));
        saveView = ((TextView) finder.findViewById(R.id.tvPassengerInfoSave));
        nameView = ((TextView) finder.findViewById(R.id.tvPassengerName));
        certificateCodeView = ((TextView) finder.findViewById(R.id.tvPassengerCertificateCode));
        certificateTypeView = ((TextView) finder.findViewById(R.id.tvPassengerCertificateType));
        birthdayView = ((TextView) finder.findViewById(R.id.tvPassengerBirthday));
        certificatePopView = ((AirTicketCertificatePopView) finder.findViewById(R.id.airTicketCertificate));
        sexView = ((TextView) finder.findViewById(R.id.tvPassengerSex));

        {
            View view = finder.findViewById(R.id.tvPassengerCertificateCode);
            // Each listener is attached only if the view exists, and it forwards to the parent
            // handler of the same name.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.tvPassengerCertificateCode();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.tvPassengerName);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.tvPassengerName();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.tvPassengerBirthday);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.tvPassengerBirthday();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.tvPassengerInfoSave);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.tvPassengerInfoSave();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.tvPassengerType);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.tvPassengerType();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.ivPassengerNameInstruction);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.ivPassengerNameInstruction();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.tvPassengerCertificateType);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.tvPassengerCertificateType();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.ivBack);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.backButton();
                    }
                });
            }
        }
        {
            View view = finder.findViewById(R.id.tvPassengerSex);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AirTicketAddPassengerActivity_.this.tvPassengerSex();
                    }
                });
            }
        }
        // Runs last, once every view field is set.
        initViews();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present overwrite fields, so a missing supportChild keeps its default
        // of true and a missing isEdit keeps false.
        if (extras_ != null) {
            if (extras_.containsKey("supportChild")) {
                supportChild = extras_.getBoolean("supportChild");
            }
            if (extras_.containsKey("passenger")) {
                passenger = ((Passenger) extras_.getSerializable("passenger"));
            }
            if (extras_.containsKey("isEdit")) {
                isEdit = extras_.getBoolean("isEdit");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes the extras, but the form is not rebuilt until initViews runs
        // again.
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class IntentBuilder {

        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // Targets this subclass, so view binding and extra injection run when the screen
            // starts.
            intent = new Intent(context, AirTicketAddPassengerActivity_.class);
        }

        public Intent build() {
            // Returns the same Intent on each call, so later setter calls also change an intent
            // already built.
            return intent;
        }

        public IntentBuilder setSupportChild(boolean supportChild) {
            intent.putExtra("supportChild", supportChild);
            return this;
        }

        public IntentBuilder setPassenger(Passenger passenger) {
            // Uses the same key that returnResult uses for its reply.
            intent.putExtra("passenger", passenger);
            return this;
        }

        public IntentBuilder setEdit(boolean isEdit) {
            intent.putExtra("isEdit", isEdit);
            return this;
        }
    }
}
