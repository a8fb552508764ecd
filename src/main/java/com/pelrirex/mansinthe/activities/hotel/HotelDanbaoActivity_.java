/*
 * Subclass that binds views and reads the intent for HotelDanbaoActivity. onCreate registers this
 * object with a notifier and reads the "description" extra before super.onCreate, then sets the
 * layout. Each setContentView variant fires onViewChanged, which looks up every widget by id,
 * attaches click listeners to the card-type and date rows, and finally calls initViews. Because
 * the extras are read first and the views are bound before initViews runs, description and every
 * widget field are ready when fillLabels uses them.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class HotelDanbaoActivity_
    extends HotelDanbaoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle aBundle) {
        // The global notifier is replaced by this object's own for the span of super.onCreate and
        // then restored, so registrations made in between go to annotationHelper.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        initAnnotations(aBundle);
        super.onCreate(aBundle);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
        // Runs after the notifier is restored; its notification triggers onViewChanged and through
        // it initViews.
        setContentView(R.layout.activity_hotel_danbao);
    }

    private void initAnnotations(Bundle aBundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((this));
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change rebinds fields and calls initViews again, so a second setContentView
        // would repeat loadCardInfo and append the type names again.
        annotationHelper.notifyViewChanged((this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged((this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged((this));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameLabel = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongName));
        nameInput = ((EditText) hasViews.findViewById(R.id.etHotelXinyongName));
        cardHolderLabel = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongCardName));
        cardTypeValue = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongCardTypeCheck));
        cardNoInput = ((EditText) hasViews.findViewById(R.id.etHotelXinyongNo));
        checkCodeInput = ((EditText) hasViews.findViewById(R.id.etHotelXinyongCheckCode));
        cardTypeLabel = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongCardType));
        dateLabel = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongDate));
        cardNoLabel = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongNo));
        cardHolderInput = ((EditText) hasViews.findViewById(R.id.etHotelXinyongCardName));
        cardTypeLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlHotelXinyongCardType));
        danbaoContent = ((TextView) hasViews.findViewById(R.id.tvHotelDanbaoContent));
        dateValue = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongDateCheck));
        checkCodeLabel = ((TextView) hasViews.findViewById(R.id.tvHotelXinyongCheckCode));
        {
            View view = hasViews.findViewById(R.id.rlHotelXinyongCardType);
            // With the null check, a layout lacking this row just gets no listener, and the
            // card-type dialog cannot be opened from it.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HotelDanbaoActivity_.this.showCardTypeDialog();
                    }

                }
                )
                ;
            }
        }
        {
            View view = hasViews.findViewById(R.id.rlHotelXinyongDate);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HotelDanbaoActivity_.this.onDateClick();
                    }

                }
                )
                ;
            }
        }
        // Called last so every field bound above is set before initViews and fillLabels read them.
        initViews();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        // A missing bundle or key leaves description as it was, which is null on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(("description"))) {
                description = extras_.getString("description");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads description for the new intent, but the text is shown only in initViews, so
        // danbaoContent does not change here.
        super.setIntent(newIntent);
        injectExtras();
    }

}
