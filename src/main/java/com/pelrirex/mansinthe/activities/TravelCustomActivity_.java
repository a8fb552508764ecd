/*
 * Does the wiring that TravelCustomActivity relies on: it reads the "counselor" extra and binds
 * each view field by id. It also hooks the next and back buttons to onNextClicked and
 * goPreviousPage, then calls afterViews. onCreate installs its own OnViewChangedNotifier while
 * initFromBundle and the parent's onCreate run, then restores the previous one. Each
 * setContentView override notifies that injector, which leads to onViewChanged. IntentBuilder
 * builds an intent that targets this class and can carry a counselor.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.views.CarSurfaceView;

public final class TravelCustomActivity_
        extends com.pelrirex.mansinthe.activities.TravelCustomActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{


    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while this notifier is current, including this activity in
        // initFromBundle, attach to this activity's own injector.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        TravelCustomActivity_.this.initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Each setContentView override calls injector.notifyViewChanged, which binds the views, attaches the click
        // listeners and finally calls afterViews; views are null before this line.
        setContentView(R.layout.activity_travel_custom);
    }

    private void initFromBundle(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        // Extras are read before any view exists, so counselor is already set when afterViews
        // runs.
        injectExtras();
        // The image loader's memory cache is cleared on every creation, before the layout is
        // inflated.
        clearImageCache();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The explicit onBackPressed call is made only when getSdkInt() is below 5, and only for
        // the first, non-repeated back press. The call then still continues to
        // TravelCustomActivity.onKeyDown.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)
                &&(keyCode == KeyEvent.KEYCODE_BACK)
                &&(event.getRepeatCount() == 0)) {
                    // The keyCode and repeat checks matter only on those old platforms; on newer
                    // ones this condition is false from its first test.
                    onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The Builder for an {@link Intent} to {@link com.pelrirex.mansinthe.activities.TravelCustomActivity_}.
     */
    public static class IntentBuilder {

        private  Context context;
        private final Intent intent;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, TravelCustomActivity_.class);
        }

        /**
         * Get the {@link Intent} that can be used to start the Activity.
         */
        public Intent build() {
            return intent;
        }

        /**
         * The key must match the "counselor" key that injectExtras reads.
         */
        public IntentBuilder withCounselor(com.pelrirex.mansinthe.model.CounselorDataItem counselor) {
            intent.putExtra("counselor", counselor);
            return this;
        }
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // findViewById returns null for an id that is not in the layout. The fields are assigned
        // without a check, but click listeners are attached only when the view exists.
        searchInput = (EditText) finder.findViewById(R.id.etTitleSearch);
        backButton = (ImageView) finder.findViewById(R.id.ivBack);
        viewPager = (ViewPager) finder.findViewById(R.id.vpPublish);
        nextButton = (Button) finder.findViewById(R.id.btnNext);
        titleView = (TextView) finder.findViewById(R.id.tvTitle);
        firstMargin = finder.findViewById(R.id.vMarginFirst);
        secondMargin = finder.findViewById(R.id.vMarginSecond);
        backgroundView = (CarSurfaceView) finder.findViewById(R.id.svBackground);
        cancelView = (TextView) finder.findViewById(R.id.tvCancel);
        {
            View view = finder.findViewById( R.id.btnNext);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TravelCustomActivity_.this.onNextClicked();
                    }
                }
);
            }
        }
        {
            View view = finder.findViewById( R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TravelCustomActivity_.this.goPreviousPage();
                    }
                }
);
            }
        }
        // afterViews comes last because setupAll uses viewPager, searchInput, secondMargin and
        // backgroundView, which must all be bound first.
        afterViews();
    }

    private void injectExtras() {
        final Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_ .containsKey("counselor")) {
                // The extra must be a serialized CounselorDataItem; any other type under this key
                // makes the cast throw ClassCastException.
                counselor = ((com.pelrirex.mansinthe.model.CounselorDataItem) args_ .getSerializable("counselor"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

}
