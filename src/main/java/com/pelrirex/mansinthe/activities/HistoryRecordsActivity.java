/*
 * Shows a user's history records in an expandable list that is fetched from the server by uid and
 * reloaded by pulling the list down. Once the views are bound, afterViews runs init, which sets up
 * the API client and pull-to-refresh, builds the title and adapter, starts the first request and
 * attaches click listeners. The shared callback replaces the items list when a new response
 * arrives and expands every group. Each callback branch clears the requesting flag, so only one
 * request runs at a time. Tapping a group or its child opens the order detail screen that matches
 * the record's type.
 */
package com.pelrirex.mansinthe.activities;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.order.OrderDetailActivity_;
import com.pelrirex.mansinthe.adapter.HistoryAdapter;
import com.pelrirex.mansinthe.model.mycounselor.History;
import com.pelrirex.mansinthe.model.mycounselor.HistoryItem;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/** 历史记录 */
public class HistoryRecordsActivity extends BaseActivity implements OnRefreshListener {
  private static final String TAG = HistoryRecordsActivity.class.getSimpleName();

  String days;

  String sex;

  String uid;

  RelativeLayout titleLayout;

  TextView titleText;

  AnimatedExpandableListView listView;

  PullToRefreshLayout refreshLayout;

  private HistoryAdapter adapter;

  private DialogApiClient apiClient;

  /**
   * Holds the last raw response body, so a refresh that returns an identical body skips parsing
   * and redrawing.
   */
  private String lastResponse = null;

  /**
   * Set while a request is in flight; requestHistory ignores calls until a callback branch clears
   * it.
   */
  private boolean requesting;

  /** 历史记录数据 */
  private List<HistoryItem> items = new ArrayList<HistoryItem>();

  void afterViews() {
    init();
  }

  /**
   * Order matters: setupRefresh creates apiClient, which requestHistory needs, and initViews
   * creates the adapter that the success callback notifies, so both must run before startRefresh.
   */
  private void init() {
    setupRefresh();
    initViews();
    startRefresh();
    setListeners();
  }

  private void startRefresh() {
    // Shows the refresh header for the first load, since a pull gesture did not start this
    // request.
    refreshLayout.setRefreshing(true);
    requestHistory();
  }

  private void requestHistory() {
    if (!requesting) {
      requesting = true;
      Map<String, String> params = new HashMap<String, String>();
      params.put("uid", uid);
      apiClient.get(ApiUrls.recordsWithMePath, params, callback);
    }
  }

  void goBack() {
    AppUtils.finishSlideOut(this);
  }

  /**
   * Back is always consumed and closes the screen with the slide-out animation; other keys get the
   * default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goBack();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  private void setListeners() {
    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

      @Override public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        if (!TextUtils.isEmpty(items.get(groupPosition).getOrderId())) {
          openOrderDetail(items.get(groupPosition).getType(), items.get(groupPosition).getOrderId());
        }
        // Returning true consumes the click, so tapping a group never expands or collapses it and
        // groups stay as expandAllGroups left them.
        return true;
      }
    });
    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

      @Override public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
          long id) {
        // A child tap opens its parent group's order, the same as tapping the group; a record with
        // no order id does nothing.
        if (!TextUtils.isEmpty(items.get(groupPosition).getOrderId())) {
          openOrderDetail(items.get(groupPosition).getType(), items.get(groupPosition).getOrderId());
        }
        return true;
      }
    });
  }

  // 3: 订单, 4: 机票订单, 5: 酒店订单
  private void openOrderDetail(String type, String orderId) {
    // Because the constant is compared first, a null type falls through; any type other than 3, 4
    // or 5 opens nothing.
    if ("3".equals(type)) {
      AppUtils.startActivitySlideIn(HistoryRecordsActivity.this, OrderDetailActivity_.builder(HistoryRecordsActivity.this).withOrderId(orderId).build());
    } else if ("4".equals(type)) {
      AppUtils.startActivitySlideIn(HistoryRecordsActivity.this, AirTicketOrderDetailActivity_.intentBuilder(
          HistoryRecordsActivity.this).setOrderId(orderId).build());
    } else if ("5".equals(type)) {
      AppUtils.startActivitySlideIn(HistoryRecordsActivity.this, HotelOrderDetailActivity_.intentBuilder(
          HistoryRecordsActivity.this).setOrderId(orderId).getIntent());
    }
  }

  private void initViews() {
    titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
    // The second argument is a pronoun chosen from sex; a null or empty days is shown as 0.
    titleText.setText(String.format(getString(R.string.my_counselor_service_days),
        AppUtils.getPronoun(getApplicationContext(), sex), TextUtils.isEmpty(days) ? "0" : days));
    adapter = new HistoryAdapter(this, items);
    listView.setAdapter(adapter);
  }

  private void setupRefresh() {
    apiClient = new DialogApiClient(this);
    ActionBarPullToRefresh.from(this).options(Options.create().headerLayout(R.layout.header_refreash)
        .headerTransformer(new RefreshHeaderFactory()).build()).theseChildrenArePullable(listView).listener(this)
        .setup(refreshLayout);
  }

  @Override public void onRefreshStarted(View view) {
    requestHistory();
  }

  ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {

    @Override public void onServiceError() {
      refreshLayout.setRefreshComplete();
      requesting = false;
    }

    @Override public void onNoNetwork() {
      refreshLayout.setRefreshComplete();
      requesting = false;
    }

    @Override public void onException(Exception e) {
      refreshLayout.setRefreshComplete();
      requesting = false;
    }

    @Override public void onFailure(String message) {
      refreshLayout.setRefreshComplete();
      requesting = false;
    }

    @Override public void onSuccess(String response) {
      AppUtils.logMessage(TAG, "responseSuccessed = " + response);
      // On an unchanged body only the refresh header is dismissed, and the items, adapter and
      // expansion are left alone.
      if (!response.equals(lastResponse)) {
        lastResponse = response;
        History history = AppUtils.fromJson(response, History.class);
        // If parsing yields null, the old items stay, but the list is still redrawn and expanded.
        if (null != history) {
          items.clear();
          items.addAll(history.getData().getRecords());
        }
        adapter.notifyDataSetChanged();
        expandAllGroups();
      }
      refreshLayout.setRefreshComplete();
      requesting = false;
    }
  };

  /**
   * Expands every group from index 0 to getGroupCount() minus 1, so all child rows show after each
   * new load; the notify first makes the count match the current items.
   */
  private void expandAllGroups() {
    adapter.notifyDataSetChanged();
    for (int i = 0; i < adapter.getGroupCount(); i++) {
      listView.expandGroup(i);
    }
  }
}
