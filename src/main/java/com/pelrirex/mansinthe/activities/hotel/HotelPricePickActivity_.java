/*
 * Subclass of HotelPricePickActivity that, during onCreate, reads the low rate, high rate and
 * rating from the launching intent and then sets the activity_hotel_price_pick layout. Setting the
 * layout triggers onViewChanged, which stores the rating tabs, panel and RangeBar in the parent's
 * fields, connects each clickable view to a parent method and finally calls initialize(). Extras
 * are therefore in place before super.onCreate runs, and views only exist once a layout is set.
 * The nested builder writes the same extra keys into an intent and starts this activity.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.edmodo.rangebar.RangeBar;

public final class HotelPricePickActivity_
        extends HotelPricePickActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; each setContentView variant fires it, which leads to
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ attach to it
        // rather than to whichever notifier was current; the previous one is restored right after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees lowRate, highRate and
        // rating taken from the intent.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored, so the only listener notified is this activity,
        // through its own onViewChangedNotifier_.
        setContentView(R.layout.activity_hotel_price_pick);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    /**
     * All three setContentView overrides notify after the layout is set, so setting a layout again
     * rebinds every view field and calls initialize() a second time.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Static entry point for callers; chain the setters, then call start.
     */
    public static HotelPricePickActivity_.PricePickActivityBuilder_ builder(Context context) {
        return new HotelPricePickActivity_.PricePickActivityBuilder_(context);
    }

    /**
     * findViewById returns null for ids missing from the layout, and the matching field is then
     * null; a click listener is attached only when its view was found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names do not follow the view ids: tab5 holds tvHotelRating4, tab4 holds
        // tvHotelRating3 and tab3 holds tvHotelRating2.
        allTab = ((TextView) hasViews.findViewById(R.id.tvHotelRatingNoLimit));
        tab5 = ((TextView) hasViews.findViewById(R.id.tvHotelRating4));
        tab1 = ((TextView) hasViews.findViewById(R.id.tvHotelRating1));
        tab4 = ((TextView) hasViews.findViewById(R.id.tvHotelRating3));
        tab3 = ((TextView) hasViews.findViewById(R.id.tvHotelRating2));
        panel = ((LinearLayout) hasViews.findViewById(R.id.llHotelRatingObject));
        rangeBar = ((RangeBar) hasViews.findViewById(R.id.rbPickPrice));
        {
            View view = hasViews.findViewById(R.id.tvHotelRatingNoLimit);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.resetTabs();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvCancel);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.cancel();
                    }
                });
            }
        }
        {
            // llHotelRatingObject is stored in panel and also receives clicks, which go to
            // placeholder().
            View view = hasViews.findViewById(R.id.llHotelRatingObject);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.placeholder();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvHotelRating4);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.toggleTab5();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvHotelRating1);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.toggleTab1();
                    }
                });
            }
        }
        {
            // Clicks on rlHotelRatingMain call hidePanel().
            View view = hasViews.findViewById(R.id.rlHotelRatingMain);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.hidePanel();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvConfirm);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.confirm();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvHotelRating3);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.toggleTab4();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tvHotelRating2);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HotelPricePickActivity_.this.toggleTab3();
                    }
                });
            }
        }
        // Runs only after every field and listener above is set, so initialize() can use all bound
        // views.
        initialize();
    }

    private void injectExtras() {
        // getExtras() is null when the intent has no extras; a key that is absent leaves its field
        // at its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("low_rate")) {
                lowRate = extras_.getString("low_rate");
            }
            if (extras_.containsKey("high_rate")) {
                highRate = extras_.getString("high_rate");
            }
            if (extras_.containsKey("rating")) {
                rating = extras_.getString("rating");
            }
        }
    }

    /**
     * Reloads the three fields whenever the intent is replaced, but does not rebind views or call
     * initialize() again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Fills the intent extras under the same keys that injectExtras reads back.
     */
    public static class PricePickActivityBuilder_ {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private Context context_;
        private final Intent intent_;

        /**
         * The intent targets this subclass, not HotelPricePickActivity, so the extra injection
         * above runs on launch.
         */
        public PricePickActivityBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, HotelPricePickActivity_.class);
        }

        /**
         * A support fragment takes precedence, then a framework fragment, then an Activity
         * context; each of these launches for a result under requestCode.
         */
        public void start(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent_, requestCode);
            } else if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                // Any other context type, for example an application context, falls back to a
                // plain startActivity, so requestCode is dropped and no result comes back.
                context_.startActivity(intent_);
            }
        }

        /**
         * Values are stored as strings, and injectExtras reads them back with getString.
         */
        public HotelPricePickActivity_.PricePickActivityBuilder_ setLowRate(String lowRate) {
            intent_.putExtra("low_rate", lowRate);
            return this;
        }

        public HotelPricePickActivity_.PricePickActivityBuilder_ setHighRate(String highRate) {
            intent_.putExtra("high_rate", highRate);
            return this;
        }

        public HotelPricePickActivity_.PricePickActivityBuilder_ setRating(String rating) {
            intent_.putExtra("rating", rating);
            return this;
        }
    }

}
