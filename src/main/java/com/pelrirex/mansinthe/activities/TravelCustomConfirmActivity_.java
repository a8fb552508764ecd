/*
 * Subclass that builds the confirm screen: on creation it reads the day-name array and the form
 * and counselor extras, sets the layout, and when the content view changes binds every view field
 * and click handler of TravelCustomConfirmActivity, then calls init. The OnViewChangedNotifier
 * links setContentView to onViewChanged, so init runs only after views exist and extras are
 * injected. IntentBuilder_ creates an explicit intent for this class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.TravelDetails;
import com.pelrirex.mansinthe.views.ItemText;

public final class TravelCustomConfirmActivity_
    extends TravelCustomConfirmActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each setContentView override calls notifyViewChanged on this notifier, which reaches
     * onViewChanged through the listener registered in injectAndInit.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around injectAndInit and super.onCreate, so
        // registerOnViewChangedListener attaches this activity to its own notifier; the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectAndInit(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after injection because it triggers onViewChanged, which ends in init,
        // and init needs travelForm and dayNames already set.
        setContentView(R.layout.activity_travel_custom_confirm);
    }

    private void injectAndInit(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Day section labels used by showSetOutDate for day types 1 to 3.
        dayNames = getResources().getStringArray(R.array.date_day_section);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so views are rebound whichever setContentView form is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The returned builder's intent targets this class; the travelCustomForm extra, and counselor
     * when wanted, must be on the intent for injectExtras to read them.
     */
    public static TravelCustomConfirmActivity_.IntentBuilder_ builder(Context context) {
        return new TravelCustomConfirmActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                // The back key reaches onBackPressed here only on platforms older than ECLAIR and
                // only on its first press, with repeat count 0; on later versions the framework
                // handles back itself. The event goes to super either way.
                if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) && (event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id; an id missing from the layout leaves that field null.
        whereToGoText = ((TextView) hasViews.findViewById(R.id.tvConfirmWhereToGo));
        serviceItem = ((ItemText) hasViews.findViewById(R.id.itTravelService));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.svConfirmInfo));
        nameText = ((TextView) hasViews.findViewById(R.id.tvConfirmName));
        titleText = ((TextView) hasViews.findViewById(R.id.tvTitle));
        contactTimeItem = ((ItemText) hasViews.findViewById(R.id.itTravelContactTime));
        typeItem = ((ItemText) hasViews.findViewById(R.id.itTravelType));
        otherRequireButton = ((Button) hasViews.findViewById(R.id.btnOtherRequire));
        otherText = ((TextView) hasViews.findViewById(R.id.tvConfirmOther));
        otherRequireLayout = ((LinearLayout) hasViews.findViewById(R.id.llOtherRequire));
        setOutDateText = ((TextView) hasViews.findViewById(R.id.tvConfirmSetOutDate));
        setOutCityText = ((TextView) hasViews.findViewById(R.id.tvConfirmSetOutCity));
        travelDayNumText = ((TextView) hasViews.findViewById(R.id.tvConfirmTravelDayNum));
        peopleNumText = ((TextView) hasViews.findViewById(R.id.tvConfirmPeopleNum));
        themeItem = ((ItemText) hasViews.findViewById(R.id.itTravelTheme));
        phoneText = ((TextView) hasViews.findViewById(R.id.tvConfirmPhone));
        chargeText = ((TextView) hasViews.findViewById(R.id.tvConfirmChargePer));
        {
            // Each click handler is attached only when its view exists; a layout without that id
            // skips the handler.
            View view = hasViews.findViewById(R.id.itTravelTheme);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showThemeDialog();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        goBack();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.itTravelService);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showServiceDialog();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.itTravelType);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showStyleDialog();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnConfirm);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        submitPublish();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnOtherRequire);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        toggleOtherRequire();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnBackToEdit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backToEdit();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.itTravelContactTime);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showContactDialog();
                    }

                }
                );
            }
        }
        // Runs last, after every field is bound, because showSummary writes into these views.
        init();
    }

    private void injectExtras() {
        // Both extras are read only if present; travelForm must arrive here because init reads it
        // without a check.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("travelCustomForm")) {
                travelForm = ((TravelDetails) extras_.getSerializable("travelCustomForm"));
            }
            if (extras_.containsKey("counselor")) {
                counselor = ((CounselorDataItem) extras_.getSerializable("counselor"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras, but the summary views keep their old values because
        // init does not run again.
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Keeps the given context and one explicit intent for this class; build returns that same
     * intent instance on each call.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TravelCustomConfirmActivity_.class);
        }

        public Intent build() {
            return intent_;
        }

    }

}
