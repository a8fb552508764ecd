/*
 * Binds views, click handlers and launch extras into OrderProjectDetailActivity, and builds the
 * intents that open it. onCreate makes its own notifier current, registers this activity with it
 * and reads the intent extras into fields, all before super.onCreate runs. It then restores the
 * previous notifier and sets the layout. Every setContentView overload fires the notifier, which
 * calls onViewChanged. That method looks up the views, attaches the back and schedule click
 * handlers and finally calls init(). IntentBuilder writes the same extra keys that injectExtras
 * reads, and setIntent reads them again for a new intent.
 */
package com.pelrirex.mansinthe.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.Coupon;
import com.pelrirex.mansinthe.views.CircleImageView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class OrderProjectDetailActivity_
  extends OrderProjectDetailActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes injector the current notifier and returns the old one, so the
    // registration in initInjection goes to this activity's own notifier. The old notifier is put
    // back straight after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    // Extras are read before super.onCreate, so planId, orderId and the other fields already hold
    // their values when the base onCreate runs.
    initInjection(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call triggers onViewChanged and so init(), which therefore runs after the base onCreate
    // and after the extras have been read.
    setContentView(R.layout.activity_order_project_detail);
  }

  private void initInjection(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);

    injectExtras();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // notifyViewChanged calls onViewChanged on each listener registered with injector, and here
    // that is this activity.
    this.injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.injector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injector.notifyViewChanged(this);
  }

  public static IntentBuilder builder(Context context) {
    return new IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews finder)
  {
    // If the layout lacks an id, findViewById returns null and that null is stored in the field.
    this.typeText = ((TextView)finder.findViewById(R.id.tvProjectType));
    this.dateText = ((TextView)finder.findViewById(R.id.tvProjectSchedule));
    this.scheduleLayout = ((LinearLayout)finder.findViewById(R.id.llSchedule));
    this.couponLayout = ((LinearLayout)finder.findViewById(R.id.llCoupon));
    this.totalLayout = ((LinearLayout)finder.findViewById(R.id.llPriceDetail));
    this.priceText = ((TextView)finder.findViewById(R.id.tvProjectPrice));
    this.featureLayout = ((LinearLayout)finder.findViewById(R.id.llFeatures));
    this.otherContentView = ((TextView)finder.findViewById(R.id.tvOtherContent));
    this.projectTitle = ((TextView)finder.findViewById(R.id.tvProjectName));
    this.featureHint = ((TextView)finder.findViewById(R.id.tvCounselorFeatureHint));
    this.departureCity = ((TextView)finder.findViewById(R.id.tvProjectFromCity));
    this.headerTitle = ((TextView)finder.findViewById(R.id.tvTitle));
    this.contentLayout = ((RelativeLayout)finder.findViewById(R.id.rlLayout));
    this.scheduleMore = ((LinearLayout)finder.findViewById(R.id.llScheduleDetail));
    this.scheduleItems = ((LinearLayout)finder.findViewById(R.id.llScheduleContent));
    this.refreshLayout = ((PullToRefreshLayout)finder.findViewById(R.id.ptr_layout));
    this.scrollView = ((ScrollView)finder.findViewById(R.id.svMain));
    this.totalText = ((TextView)finder.findViewById(R.id.tvTotalAmount));
    this.couponText = ((TextView)finder.findViewById(R.id.tvCoupon));
    this.counselorAvatar = ((CircleImageView)finder.findViewById(R.id.civCounselorAvatar));
    this.otherTitleView = ((TextView)finder.findViewById(R.id.tvOtherTitle));
    this.otherSection = ((LinearLayout)finder.findViewById(R.id.llOther));
    this.featureText = ((TextView)finder.findViewById(R.id.tvFeatures));
    this.actionButton = ((Button)finder.findViewById(R.id.btnConfirm));
    this.priceDetailView = ((TextView)finder.findViewById(R.id.tvPriceDetail));
    this.attachView = ((TextView)finder.findViewById(R.id.tvContract));
    this.scheduleButton = ((TextView)finder.findViewById(R.id.tvScheduleHint));
    // Each handler is attached only when its view exists in the current layout.
    View backButton = finder.findViewById(R.id.ivBack);
    if (backButton != null)
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          OrderProjectDetailActivity_.this.cancelAndExit();
        }
      });
    // This is the same view as scheduleMore, so tapping the schedule detail row calls
    // openSchedule.
    View scheduleDetailView = finder.findViewById(R.id.llScheduleDetail);
    if (scheduleDetailView != null) {
      scheduleDetailView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          OrderProjectDetailActivity_.this.openSchedule();
        }
      });
    }
    // init runs last, so every view field and extra field is set by the time it runs.
    init();
  }

  private void injectExtras() {
    // A launch intent with no extras gives null here, and every field then keeps its default.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      // Each key is checked on its own, so a key missing from the intent leaves that field at its
      // previous value instead of clearing it.
      if (extras_.containsKey("planID")) {
        this.planId = extras_.getString("planID");
      }
      if (extras_.containsKey("orderID")) {
        this.orderId = extras_.getString("orderID");
      }
      if (extras_.containsKey("projectID")) {
        this.projectId = extras_.getString("projectID");
      }
      if (extras_.containsKey("counselor")) {
        this.counselor = ((CounselorDataItem)extras_.getSerializable("counselor"));
      }
      if (extras_.containsKey("availableCoupons")) {
        // The raw ArrayList cast is unchecked: the element type is not verified when the value is
        // read.
        this.availableCoupons = ((ArrayList)extras_.getSerializable("availableCoupons"));
      }
      if (extras_.containsKey("coupon"))
        this.selectedCoupon = ((Coupon)extras_.getSerializable("coupon"));
    }
  }

  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // After a new intent, the fields take that intent's extras, and any key the new intent lacks
    // keeps its old value.
    injectExtras();
  }

  /**
   * Keys written here must match the ones read in injectExtras, for example "planID" and "orderID".
   */
  public static class IntentBuilder
  {
    /**
     * One Intent is built for the life of the builder. Each with method adds to it and returns the
     * builder for chaining, and calling the same method twice overwrites the earlier value.
     */
    private final Intent intent;
    private Context context;

    public IntentBuilder(Context context)
    {
      this.context = context;
      // The intent targets the generated subclass, so the injection in its onCreate runs when the
      // activity starts.
      this.intent = new Intent(context, OrderProjectDetailActivity_.class);
    }

    /**
     * This returns the same Intent instance, so later with calls still change an intent that has
     * already been handed out.
     */
    public Intent getIntent() {
      return this.intent;
    }

    public IntentBuilder withPlanId(String planId) {
      this.intent.putExtra("planID", planId);
      return this;
    }

    public IntentBuilder withOrderId(String orderId) {
      this.intent.putExtra("orderID", orderId);
      return this;
    }

    public IntentBuilder withProjectId(String projectId) {
      this.intent.putExtra("projectID", projectId);
      return this;
    }

    public IntentBuilder withCounselor(CounselorDataItem counselor) {
      this.intent.putExtra("counselor", counselor);
      return this;
    }

    public IntentBuilder withAvailableCoupons(ArrayList<Coupon> availableCoupons) {
      this.intent.putExtra("availableCoupons", availableCoupons);
      return this;
    }

    public IntentBuilder withCoupon(Coupon coupon) {
      this.intent.putExtra("coupon", coupon);
      return this;
    }
  }
}
