/*
 * Binds views for OrdersActivity, preloads a string array for it and makes one of its methods an
 * event-bus handler. The order mirrors the other generated activities. Before super.onCreate it
 * registers with its own notifier and loads dateExtraLabels, then it restores the previous
 * notifier and sets the layout. Setting the layout fires onViewChanged, which binds four views,
 * wires the back button to goBack and calls initialize(). IntentBuilder only targets this class
 * and adds no extras.
 */
package com.pelrirex.mansinthe.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.CounselorDetail2;
import com.pelrirex.mansinthe.views.EmptyView;
import com.squareup.otto.Subscribe;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class OrdersActivity_
  extends OrdersActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This swaps in injector so that the registration in initInjection goes to this activity's
    // notifier. The previous notifier is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    initInjection(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call runs onViewChanged, so initialize() happens after the base onCreate has finished.
    setContentView(R.layout.activity_order);
  }

  private void initInjection(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // dateExtraLabels is filled before super.onCreate, so the base class can use it from the start.
    this.dateExtraLabels = getResources().getStringArray(R.array.date_day_section);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload re-binds titleView, emptyView, refreshLayout and orderListView.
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
    this.titleView = ((TextView)finder.findViewById(R.id.tvTitle));
    this.emptyView = ((EmptyView)finder.findViewById(R.id.llListEmpty));
    this.refreshLayout = ((PullToRefreshLayout)finder.findViewById(R.id.ptr_layout));
    this.orderListView = ((ListView)finder.findViewById(R.id.lvOrder));
    View backButton = finder.findViewById(R.id.ivBack);
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          OrdersActivity_.this.goBack();
        }
      });
    }
    // initialize is called only after titleView, emptyView, refreshLayout and orderListView have
    // been looked up. Any of them is null if its id is missing from the layout.
    initialize();
  }

  @Override
  @Subscribe
  public void changeOrderStatRefresh(CounselorDetail2 counselorDetail)
  {
    super.changeOrderStatRefresh(counselorDetail);
  }

  public static class IntentBuilder
  {
    private final Intent intent;
    private Context context;

    public IntentBuilder(Context context)
    {
      this.context = context;
      // No extras are added, so the started activity gets only its target class.
      this.intent = new Intent(context, OrdersActivity_.class);
    }

    public Intent getIntent() {
      return this.intent;
    }
  }
}
