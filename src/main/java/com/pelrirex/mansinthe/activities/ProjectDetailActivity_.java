/*
 * Subclass of ProjectDetailActivity that reads the project id extra and binds the detail screen's
 * views before handing off to init. onCreate registers this object on a temporary notifier and
 * injects extras before super.onCreate, restores the old notifier, then sets
 * activity_project_detail. That setContentView override triggers onViewChanged, which assigns
 * every view field by id, wires the back arrow to finishWithResult and then calls init, so init
 * sees all views assigned. ProjectDetailActivityIntentBuilder creates the launching intent
 * carrying the pid extra.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.CircleImageView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class ProjectDetailActivity_
    extends ProjectDetailActivity
    implements org.androidannotations.api.view.HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap confines registerOnViewChangedListener in initInjection to viewHelper; the
        // previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier oldViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // Extras are read before super.onCreate, so projectId is already set when the superclass's
        // onCreate runs.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldViewHelper);
        // Setting the layout here is what fires onViewChanged through the overridden
        // setContentView(int).
        setContentView(R.layout.activity_project_detail);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies listeners, so the view fields are rebound and init
        // runs again whenever the content is replaced.
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static ProjectDetailActivityIntentBuilder intentBuilder(Context context) {
        return new ProjectDetailActivityIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below ECLAIR is a first, non-repeated back press routed to onBackPressed; otherwise
        // the superclass handles the key unchanged.
        if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)&&(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Any lookup yields null if the layout lacks that id. None of these assignments depends on
        // another, and init runs only after all of them.
        daysText = ((TextView) finder.findViewById(R.id.tvTravelDays));
        commentLayout = ((LinearLayout) finder.findViewById(R.id.llComment));
        shareButton = ((ImageView) finder.findViewById(R.id.ivTitleRight));
        imageGrid = ((GridView) finder.findViewById(R.id.gvCommentImgs));
        favorButton = ((Button) finder.findViewById(R.id.btnProjectFavors));
        similarSection = ((LinearLayout) finder.findViewById(R.id.llFavorMore));
        scheduleTitle = ((TextView) finder.findViewById(R.id.tvScheduleHint));
        dateText = ((TextView) finder.findViewById(R.id.tvProjectTime));
        destinationsLayout = ((LinearLayout) finder.findViewById(R.id.llOverview));
        projectTitle = ((TextView) finder.findViewById(R.id.tvProjectTitle));
        infoLayout = ((RelativeLayout) finder.findViewById(R.id.rlTouristInfo));
        ratingBar = ((RatingBar) finder.findViewById(R.id.rbComment));
        headerLayout = ((RelativeLayout) finder.findViewById(R.id.rlProjectDetailLayout));
        titleBar = ((RelativeLayout) finder.findViewById(R.id.rlTitleBg));
        travelerName = ((TextView) finder.findViewById(R.id.tvTouristName));
        peopleText = ((TextView) finder.findViewById(R.id.tvTravelPeople));
        travelerAvatar = ((CircleImageView) finder.findViewById(R.id.civTouristAvatar));
        bookButton = ((Button) finder.findViewById(R.id.btnCustomTravel));
        counselorSection = ((LinearLayout) finder.findViewById(R.id.llCounselor));
        headerImage = ((ImageView) finder.findViewById(R.id.ivHomeBg));
        refreshLayout = ((PullToRefreshLayout) finder.findViewById(R.id.ptr_layout));
        scheduleLayout = ((LinearLayout) finder.findViewById(R.id.llSchedule));
        destinationsText = ((TextView) finder.findViewById(R.id.tvTravelOverview));
        similarContainer = ((LinearLayout) finder.findViewById(R.id.llProjectFavorList));
        scheduleContainer = ((LinearLayout) finder.findViewById(R.id.llScheduleContent));
        counselorIntro = ((TextView) finder.findViewById(R.id.tvProviderService));
        priceText = ((TextView) finder.findViewById(R.id.tvTravelPrice));
        evaluateText = ((TextView) finder.findViewById(R.id.tvCommentContent));
        counselorAvatar = ((CircleImageView) finder.findViewById(R.id.civProviderAvatar));
        viewCountText = ((TextView) finder.findViewById(R.id.tvProjectViews));
        typeText = ((TextView) finder.findViewById(R.id.tvTravelType));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        scrollView = ((ParallaxScrollView) finder.findViewById(R.id.svMain));
        commentGrade = ((TextView) finder.findViewById(R.id.tvCommentGrade));
        scheduleMore = ((LinearLayout) finder.findViewById(R.id.llScheduleDetail));
        counselorProvider = ((TextView) finder.findViewById(R.id.tvProjectProvider));
        {
            // The back arrow finishes through finishWithResult rather than a plain finish; if
            // there is no ivBack view, no listener is set.
            View view = finder.findViewById(R.id.ivBack);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        finishWithResult();
                    }

                }
                );
            }
        }
        // Called last so init can use any of the fields assigned above.
        init();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // projectId changes only when pid is present; a missing bundle or key keeps the
            // current value.
            if (extras_.containsKey("pid")) {
                projectId = extras_.getString("pid");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading on setIntent keeps projectId in step with the newest intent; init is not run
        // again here.
        injectExtras();
    }

    public static class ProjectDetailActivityIntentBuilder {

        private final Intent intent;
        private Context context;

        public ProjectDetailActivityIntentBuilder(Context context) {
            this.context = context;
            // Targets ProjectDetailActivity_, so starting this intent goes through the extra
            // injection and view binding above.
            intent = new Intent(context, ProjectDetailActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        /**
         * Stores the id under pid, the key injectExtras reads, and returns the builder for
         * chaining.
         */
        public ProjectDetailActivityIntentBuilder setProjectId(String pid) {
            intent.putExtra("pid", pid);
            return this;
        }

    }

}
