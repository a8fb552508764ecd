/*
 * Binds the keyword screen's views and its launch extra, then starts its set-up. onCreate
 * registers this activity as a view-changed listener and reads the "keyword" extra before the base
 * onCreate runs. setContentView then notifies helper, which calls onViewChanged to look up the
 * views, hook up the cancel button and call initialize(). The extra has to be read first because
 * the search bar is filled from keyword. IntentBuilder writes the same "keyword" key that
 * injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class HotelListKeywordActivity_ extends com.pelrirex.mansinthe.activities.hotel.HotelListKeywordActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // helper is made the current static notifier so the registration in restoreState attaches
        // to it; the previous notifier is put back once the base onCreate returns.
        OnViewChangedNotifier prev = OnViewChangedNotifier.replaceNotifier(helper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(prev);
        // Setting the layout last makes onViewChanged, and with it initialize(), run after the
        // extras are injected.
        setContentView(R.layout.activity_hotel_list_keyword);
    }

    private void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies helper, so every call re-runs onViewChanged and
        // initialize().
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

    public static IntentBuilder builder(Context context) {
        return (new IntentBuilder(context));
    }

    @Override
    public void onViewChanged(HasViews finder) {
        topMarginView = ((View) finder.findViewById(R.id.vMarginFirst));
        searchInput = ((EditText) finder.findViewById(R.id.etTitleSearch));
        backButton = ((ImageView) finder.findViewById(R.id.ivBack));
        historyList = ((ListView) finder.findViewById(R.id.lvHotelKeywordHistory));
        cancelButton = ((TextView) finder.findViewById(R.id.tvCancel));
        // This is the same view as cancelButton; a tap finishes the screen without setting a
        // result.
        final View cancelView = ((View) finder.findViewById(R.id.tvCancel));
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HotelListKeywordActivity_.this.closeActivity();
                }

            }
            );
        }
        initialize();
    }

    private void injectExtras() {
        Bundle bundle_ = this.getIntent().getExtras();
        if (bundle_!= null) {
            if (bundle_.containsKey("keyword")) {
                // When the bundle has no such key, keyword keeps its "" default.
                keyword = bundle_.getString("keyword");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are re-read from the new intent, but initialize() is not called again, so the
        // search box keeps its earlier text.
        super.setIntent(newIntent);
        injectExtras();
    }

    public static class IntentBuilder {

        private Context context_;
        private final Intent intent_;
        private android.support.v4.app.Fragment fragment_;
        private Fragment fragment11_;

        public IntentBuilder(Context context) {
            context_ = context;
            intent_ = new Intent(context, HotelListKeywordActivity_.class);
        }

        /**
         * Picks the launcher in this order: support fragment, then platform fragment, then an
         * Activity context, each using startActivityForResult. Any other context gets a plain
         * startActivity, so no result comes back.
         */
        public void start(int activityRequestCode) {
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent_, activityRequestCode);
            } else {
                if (fragment11_ != null) {
                    fragment11_.startActivityForResult(intent_, activityRequestCode);
                } else {
                    if (context_ instanceof Activity) {
                        ((Activity) context_).startActivityForResult(intent_, activityRequestCode);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

        /**
         * Returns the builder so further calls can be chained before start().
         */
        public IntentBuilder withKeyword(String keyword) {
            intent_.putExtra("keyword", keyword);
            return this;
        }

    }

}
