/*
 * Shows the user's travel orders in a paged list that loads its first page at once, reloads on
 * pull-to-refresh and fetches the next page when scrolling stops at the footer. Each row's route,
 * date, price, party size, status text and action button are derived from the order's plan and,
 * when present, its project, with the button's label and action picked from the status code. Row
 * actions open the order detail, cancel a plan with a reason, confirm a finished trip or start an
 * evaluation. Results from those requests, from the evaluation screen and from event-bus events
 * change a row's status in the shared list and redraw it. Setup order matters: helpers first, then
 * the footer, adapter and dialog, then the first load, then the scroll listener.
 */
package com.pelrirex.mansinthe.activities.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.TravelCustomActivity_;
import com.pelrirex.mansinthe.callbacks.OrderStatusListener;
import com.pelrirex.mansinthe.data.CounselorDetail2;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.CounselorState;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.model.order.OrderSummary;
import com.pelrirex.mansinthe.model.order.OrderSummaryDataItem;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.EmptyView;
import com.pelrirex.mansinthe.views.FooterView;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OnRefreshListener so that the pull-to-refresh layout, given this activity through
 * listener(this) in setupHelpers, calls onRefreshStarted on each pull.
 */
public class OrdersActivity extends Activity implements OnRefreshListener {

    /**
     * These view fields are not assigned anywhere in this class's code, so they must already be
     * bound before initialize runs, because setupViews uses them right away.
     */
    TextView titleView;

    ListView orderListView;

    PullToRefreshLayout refreshLayout;

    /**
     * getExtraLabel reads indices 0 to 3, so this array needs at least four entries whenever a
     * plan's date extra is "1" to "4".
     */
    String[] dateExtraLabels; // 日期附加标注 | 行程取标签

    EmptyView emptyView;

    /**
     * Created in setupEmptyView. It is attached by the first successful page-1 load or by
     * updateFooter, and removeFooter detaches it when the list is short and complete.
     */
    private FooterView footerView;
    /**
     * Sends all four kinds of request. The list load shows no loading dialog because the refresh
     * header already shows progress; the other requests call showLoading first and cancelPending
     * in every callback.
     */
    private DialogApiClient progressHelper;
    private CommonAdapter<OrderSummaryDataItem> orderAdapter;
    /**
     * Built once and reused for every row; selectedPlanId, set just before show(), tells the
     * confirm callback which plan to cancel.
     */
    private Dialog cancelDialog; // 取消原因
    private DialogFactory confirmDialogHelper;
    private OfflineDataStore cacheManager;

    /**
     * Position of the last row whose button or body was tapped, or -1 before any tap; result
     * handlers use it to find which row to update.
     */
    private int selectedIndex = -1;
    /**
     * Written only by checkHasNextPage and read by the scroll listener to decide whether reaching
     * the end should load more.
     */
    private boolean hasNextPage = false;
    /**
     * Server total as text, taken from page 1 only. While it is empty checkHasNextPage changes
     * nothing.
     */
    private String totalCount = "";
    /**
     * Prevents overlapping list requests. loadOrders sets it; each failure callback clears it, and
     * appendOrders clears it on success.
     */
    private boolean loading = false;
    private String selectedPlanId = "";

    /**
     * Passed to the adapter when it is built. The code changes this same list in place and then
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<OrderSummaryDataItem> orders = new ArrayList<OrderSummaryDataItem>();
    /**
     * Next page to request: it starts at 1, is raised after a page that leaves more rows on the
     * server, and is reset to 1 by a pull.
     */
    private int currentPage = 1;
    /**
     * Fetched lazily by requestCounselorState. Once it is non-null, selectCounselor reuses it and
     * makes no new request.
     */
    private CounselorState counselorState = null;


    /**
     * Runs the whole screen setup once; the view fields must be bound before it is called.
     */
    void initialize() {
        setupViews();
    }

    /**
     * setupHelpers must run first because setupEmptyView, through setupCancelDialog, needs
     * confirmDialogHelper and beginRefresh needs progressHelper. The footer and adapter must exist
     * before the first load's success can attach them.
     */
    private void setupViews() {
        setupHelpers();
        setupEmptyView();
        beginRefresh();
        setScrollListener();
    }

    /**
     * Finishes with the slide-out transition; the back key also leads here.
     */
    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * Consumes the back key by returning true, so the activity closes with the slide-out
     * transition rather than the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The body is empty, so the debug text passed in from the callbacks and footer helpers has no
     * effect.
     */
    private void logMessage(String msg) {
    }

    /**
     * The first load is not started by a pull, so the header is turned on by hand here;
     * currentPage is still 1 at this point.
     */
    private void beginRefresh() {
        refreshLayout.setRefreshing(true);
        loadOrders();
    }

    /**
     * Requests page currentPage and does nothing while another list request is running. Every
     * failure branch clears loading and stops the header but leaves currentPage unchanged, so the
     * next pull or scroll asks for the same page again.
     */
    private void loadOrders() {
        if (!loading) {
            loading = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", "" + currentPage);
            progressHelper.get(ApiUrls.orderListPath, params, new ApiClient.ApiCallback() {
                @Override
                public void onServiceError() {
                    loading = false;
                    refreshLayout.setRefreshComplete();
                }

                @Override
                public void onNoNetwork() {
                    loading = false;
                    refreshLayout.setRefreshComplete();
                }

                @Override
                public void onException(Exception e) {
                    loading = false;
                    refreshLayout.setRefreshComplete();
                }

                @Override
                public void onFailure(String errorMessage) {
                    loading = false;
                    refreshLayout.setRefreshComplete();
                }

                @Override
                public void onSuccess(String content) {
                    logMessage("response_json_string = " + content);
                    refreshLayout.setRefreshComplete();
                    OrderSummary response = AppUtils.fromJson(content,
                            OrderSummary.class);

                    // Page 1 replaces the list and records the server total. The adapter is set
                    // again only when no footer is attached yet, right after adding it, so the
                    // list is rebuilt with the footer included.
                    if (currentPage == 1) {
                        totalCount = response.getData().getTotal();
                        orders.clear();
                        if (orderListView.getFooterViewsCount() == 0) {
                            orderListView.addFooterView(footerView);
                            orderListView.setAdapter(orderAdapter);
                        }
                    }
                    appendOrders(response);
                }

            });
        }
    }

    /**
     * A null page list adds no rows, but the flag reset, redraw, empty-view toggle and paging
     * check still run. The empty view shows when the total row count after this page is zero.
     */
    private void appendOrders(OrderSummary response) {
        if (response.getData().getList() != null) {
            orders.addAll(response.getData().getList());
        }
        loading = false;
        orderAdapter.notifyDataSetChanged();
        if (orders.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        checkHasNextPage(totalCount);
    }

    /**
     * Compares the server total with the rows held. Example: total "25" with 20 rows after page 1
     * gives 25 > 20, so currentPage becomes 2 and the footer offers more. After page 2, 25 rows is
     * not less than 25; with at least 3 rows the footer shows "no more". A total of "2" with 2
     * rows removes the footer instead. A non-numeric total throws NumberFormatException out of
     * this method.
     */
    private void checkHasNextPage(String count) {
        if (!TextUtils.isEmpty(count)) {
            // 检查是否还有下一页
            if (Integer.parseInt(count) > orders.size()) {
                currentPage++;
                hasNextPage = true;
                updateFooter(true);
            } else {
                if (orders.size() < 3) {
                    removeFooter();
                } else {
                    updateFooter(false);
                }
                hasNextPage = false;
            }
        }
    }

    /**
     * Re-attaches the footer if removeFooter took it off earlier, then switches its text between
     * the load-more and no-more states.
     */
    private void updateFooter(boolean loadMore) {
        int footers = orderListView.getFooterViewsCount();
        logMessage("size = " + footers);
        if (footers == 0) {
            orderListView.addFooterView(footerView);
        }
        if (loadMore) {
            footerView.showLoadMore();
        } else {
            footerView.showNoMore();
        }
    }

    /**
     * Removes the footer only while one is attached; any exception from removal is caught and
     * passed to logMessage.
     */
    private void removeFooter() {
        int footers = orderListView.getFooterViewsCount();
        logMessage("size = " + footers);
        if (footers > 0) {
            try {
                orderListView.removeFooterView(footerView);
            } catch (Exception e) {
                logMessage("e = " + e.toString());
            }
        }
    }

    /**
     * Only the idle state is handled, so loading starts once a fling or drag has stopped. getCount
     * includes the footer, so the check fires when the footer is visible. Example: 20 rows plus
     * the footer give a count of 21, and a last visible position of 20 triggers a load.
     */
    private void setScrollListener() {
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        logMessage("SCROLL_STATE_IDLE");
                        logMessage(view.getLastVisiblePosition() + "=="
                                + view.getCount() + " mHasNextPage = "
                                + hasNextPage);
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (hasNextPage) {
                                // A repeat trigger while a page is still loading is ignored inside
                                // loadOrders.
                                loadOrders();
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Besides the empty view, this sets the title and builds the footer, adapter and cancel
     * dialog; setupCancelDialog depends on confirmDialogHelper from setupHelpers. The empty view's
     * button opens the custom-service flow.
     */
    private void setupEmptyView() {
        titleView.setText(R.string.order_list_title);
        emptyView.setEmptyInfo(2,
                R.string.msg_travel_order_empty_warn,
                new EmptyView.EmptyViewListener() {

                    @Override
                    public void onEmptyClick() {
                        openCustomService();
                    }

                });
        emptyView.setButton(getString(R.string.order_list_empty_publish),
                R.drawable.btn_publish);
        footerView = new FooterView(this);
        setupAdapter();
        setupCancelDialog();
    }

    /**
     * Confirming with a reason cancels the plan chosen by the last tapped button. An empty
     * selectedPlanId sends nothing, and dismissing the dialog does nothing.
     */
    private void setupCancelDialog() {
        cancelDialog = confirmDialogHelper
                .cancelPlanDialog(new DialogFactory.CancelPlanCallback() {
                    @Override
                    public void onReasonConfirm(String content) {
                        if (!TextUtils.isEmpty(selectedPlanId)) {
                            cancelPlan(selectedPlanId, content);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * Sends the plan id and the reason text while a loading dialog is shown. Every callback
     * dismisses the dialog. Only success shows a toast and sets the status of the row at
     * selectedIndex to "201"; failures leave the row as it was and show no message here.
     */
    private void cancelPlan(String planID, String content) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("planID", planID);
        params.put("content", content);

        progressHelper
                .showLoading(getString(R.string.dlg_plan_cancel_ing))
                .get(ApiUrls.cancelPlanPath, params, new ApiClient.ApiCallback() {

                    @Override
                    public void onServiceError() {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onSuccess(String content) {
                        logMessage("response_json_string " + content);
                        ToastUtil.showToast(OrdersActivity.this,
                                getString(R.string.dlg_plan_cancel_success));
                        progressHelper.cancelPending();
                        updateOrderStat("201", null);
                    }

                });
    }

    /**
     * The event-bus registration here is undone in onDestroy; it is what lets
     * changeOrderStatRefresh receive events. Only orderListView can be pulled, with the custom
     * header layout and transformer, and pulls are reported to this activity.
     */
    private void setupHelpers() {
        cacheManager = OfflineDataStore.getInstance(this);
        EventBus.getInstance().register(this);
        progressHelper = new DialogApiClient(this);
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
                .from(this)
                .options(uk.co.senab.actionbarpulltorefresh.library.Options
                        .create()
                        .headerLayout(R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory())
                        .build()).theseChildrenArePullable(orderListView).listener(this)
                .setup(refreshLayout);
        confirmDialogHelper = new DialogFactory(this);
    }

    /**
     * Rows use listitem_order, and convert runs every binder for each row. Row views are reused,
     * so each binder sets every view it touches; bindFunctionButton resets the button's visibility
     * and click listener before applying the status.
     */
    private void setupAdapter() {
        orderAdapter = new CommonAdapter<OrderSummaryDataItem>(this,
                R.layout.listitem_order, orders) {

            @Override
            protected void convert(ViewHolder holder,
                                   final OrderSummaryDataItem item, final int position) {
                bindPosition(holder, item);
                bindFunctionButton(holder, item, position);
                bindDate(holder, item);
                bindPrice(holder, item);
                bindPeople(holder, item);
                bindItemClick(holder, item, position);
            }

            // The whole row opens the detail view and records the row position first, like the
            // status buttons do.
            private void bindItemClick(ViewHolder holder,
                                       final OrderSummaryDataItem item, final int position) {
                LinearLayout itemContainer = (LinearLayout) holder.getView(R.id.llOrderItem);
                itemContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        openOrderDetail(item);
                    }
                });
            }

            // Fills the two format strings with the plan's adult and child counts and joins them
            // with one space.
            private void bindPeople(ViewHolder holder, OrderSummaryDataItem item) {
                holder.setText(R.id.tvOrderItemPeopleNum,
                        String.format(getString(R.string.order_plan_adult),
                                item.getPlan().getAdults())
                                + " "
                                + String.format(
                                getString(R.string.order_plan_child),
                                item.getPlan().getChildren()));
            }

            // The project's total amount is shown when a project exists and its total is neither
            // empty nor "0", with the deposit added in parentheses when that is also non-empty and
            // not "0". Otherwise the plan's per-person budget is shown, or an "uncertain" text
            // when that budget is empty or "0".
            private void bindPrice(ViewHolder holder, OrderSummaryDataItem item) {
                StringBuffer buffer = new StringBuffer();
                if (item.getProject() != null
                        && !TextUtils
                        .isEmpty(item.getProject().getTotalAmount())
                        && !"0".equals(item.getProject().getTotalAmount())) {
                    // 项目总额
                    buffer.append(getString(R.string.order_list_project_payment));
                    buffer.append(" ");
                    int firstStart = buffer.length();
                    buffer.append(getResources().getString(
                            R.string.symbol_rmb));
                    buffer.append(item.getProject().getTotalAmount());
                    // The span lengths are measured from these offsets. For example, if the label
                    // plus the space is 5 characters, the symbol is 1 and the amount "3000" is 4,
                    // then firstStart is 5, totalLength is 5, and the span covers characters 5 to
                    // 10.
                    int totalLength = buffer.length() - firstStart;
                    // Staying at -1 means no deposit part was added, so the second span is
                    // skipped.
                    int depositLength = -1;
                    int depositStart = -1;
                    if (!TextUtils
                            .isEmpty(item.getProject().getDeposit())
                            && !"0".equals(item.getProject().getDeposit())) {
                        // (定金1000)
                        buffer.append("(");
                        buffer.append(getResources().getString(
                                R.string.order_project_deposit_2));
                        // The start is taken after the deposit label, so only the symbol and the
                        // amount are colored, not the label or the closing bracket.
                        depositStart = buffer.length();
                        buffer.append(getResources().getString(
                                R.string.symbol_rmb));
                        buffer.append(item.getProject().getDeposit());
                        depositLength = buffer.length() - depositStart;
                        buffer.append(")");
                    }

                    // Both spans use the same red color resource; with the text already complete,
                    // SPAN_EXCLUSIVE_INCLUSIVE only affects text inserted later at a span's end.
                    SpannableStringBuilder styleBuffer = new SpannableStringBuilder(
                            buffer.toString());
                    if (firstStart != -1) {
                        styleBuffer
                                .setSpan(
                                        new ForegroundColorSpan(
                                                getResources()
                                                        .getColor(
                                                                R.color.text_red_1)),
                                        firstStart, firstStart
                                        + totalLength,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (depositStart != -1) {
                        styleBuffer
                                .setSpan(
                                        new ForegroundColorSpan(
                                                getResources()
                                                        .getColor(
                                                                R.color.text_red_1)),
                                        depositStart, depositStart + depositLength,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.setText(R.id.tvOrderItemPrice, styleBuffer);
                } else {
                    // 行程价格
                    buffer.append(getString(R.string.order_list_plan_payment_per));
                    buffer.append(" ");
                    // Everything after the label and space is colored, including the "uncertain"
                    // text.
                    int start = buffer.length();
                    if (TextUtils.isEmpty(item.getPlan().getBudgetPerPerson())
                            || "0"
                            .equals(item.getPlan()
                                    .getBudgetPerPerson())) {
                        buffer.append(getResources()
                                .getString(
                                        R.string.order_plan_budget_uncertainty));
                    } else {
                        buffer.append(getResources().getString(
                                R.string.symbol_rmb));
                        buffer.append(item.getPlan().getBudgetPerPerson());
                    }
                    SpannableStringBuilder styleBuffer = new SpannableStringBuilder(
                            buffer.toString());
                    styleBuffer
                            .setSpan(
                                    new ForegroundColorSpan(getResources()
                                            .getColor(
                                                    R.color.text_red_1)),
                                    start, buffer.length(),
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.setText(R.id.tvOrderItemPrice, styleBuffer);
                }
            }

            // Departure dates are read as seconds and multiplied by 1000 for milliseconds. The
            // project date, when present, uses a month-day pattern built from localized month and
            // day words, and an unparseable value shows the error text. After the date come three
            // spaces and the trip length with its day suffix, taken from the same source as the
            // date.
            private void bindDate(ViewHolder holder, OrderSummaryDataItem item) {
                StringBuffer buffer = new StringBuffer();
                if (item.getProject() != null
                        && !TextUtils.isEmpty(item.getProject()
                        .getDepartureDate())) {
                    try {
                        buffer.append(DateUtils.formatDate("MM"
                                        + getString(R.string.month) + "dd"
                                        + getString(R.string.day),
                                Long.parseLong(item.getProject()
                                        .getDepartureDate()) * 1000));
                    } catch (NumberFormatException e) {
                        buffer.append(getString(R.string.error_format));
                    }

                    buffer.append(" ");
                    buffer.append(" ");
                    buffer.append(" ");
                    buffer.append(item.getProject().getTripDays());
                    buffer.append(getString(R.string.day2));

                } else {
                    // A date extra of "0" gives the month-day pattern; any other value keeps the
                    // month and puts getExtraLabel's text in place of the day, inside the pattern
                    // string handed to DateUtils.formatDate.
                    String format = item.getPlan().getDepartureDateExtra()
                            .equals("0") ? "MM" + getString(R.string.month)
                            + "dd" + getString(R.string.day) : "MM"
                            + getString(R.string.month)
                            + getExtraLabel(item.getPlan().getDepartureDateExtra());
                    // An unparseable plan date is ignored here, so the row shows only the spaces
                    // and trip length, while the project branch shows the error text instead.
                    try {
                        buffer.append(DateUtils.formatDate(format,
                                Long.parseLong(item.getPlan()
                                        .getDepartureDate()) * 1000));
                    } catch (NumberFormatException e) {
                    }
                    buffer.append(" ");
                    buffer.append(" ");
                    buffer.append(" ");
                    buffer.append(item.getPlan().getTripDays());
                    buffer.append(getString(R.string.day2));
                }
                holder.setText(R.id.tvOrderItemDate, buffer.toString());
            }

            // Maps "1" to "4" onto indices 0 to 3 of dateExtraLabels; any other value returns an
            // empty string, so the pattern ends after the month.
            private String getExtraLabel(String dateExtra) {
                String label = "";
                if (dateExtra.equals("1")) {
                    label = dateExtraLabels[0];
                } else if (dateExtra.equals("2")) {
                    label = dateExtraLabels[1];
                } else if (dateExtra.equals("3")) {
                    label = dateExtraLabels[2];
                } else if (dateExtra.equals("4")) {
                    label = dateExtraLabels[3];
                }
                return label;
            }

            // The status string is turned into a code and dispatchOrderStatus calls one handler of
            // the listener for it. Each handler sets the status text and color; handlers that keep
            // the button also set its label, background, white text and click action. Every click
            // action records selectedIndex first, so a later result updates the row that was
            // tapped.
            @SuppressWarnings("deprecation")
            private void bindFunctionButton(final ViewHolder holder,
                                            final OrderSummaryDataItem item, final int position) {
                int code = AppUtils.getTravelTypeCode(item.getStat());
                final TextView functionButton = (TextView) holder
                        .getView(R.id.tvOrderItemFunction);
                functionButton.setVisibility(View.VISIBLE);
                functionButton.setOnClickListener(null);
                AppUtils.dispatchOrderStatus(code, new OrderStatusListener() {
                    @Override
                    public void onCounselorConfirming() {
                        holder.setText(
                                R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_counselor_confirm_project));
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        functionButton
                                .setText(R.string.order_list_btn_view_plan);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_confirm);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        openOrderDetail(item);
                                    }
                                });
                    }

                    // This is the only state whose button cancels; it stores the plan id that the
                    // shared cancel dialog reads when it is confirmed.
                    @Override
                    public void onWaiting() {
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_pay);
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_grab));
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        functionButton
                                .setText(R.string.order_list_btn_cancel_plan);
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        selectedPlanId = item.getPlan().getId();
                                        cancelDialog.show();
                                    }

                                });
                    }

                    @Override
                    public void onDesigning() {
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_provider_project));
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        functionButton
                                .setText(R.string.order_list_btn_view_plan);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_confirm);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        openOrderDetail(item);
                                    }
                                });
                    }

                    @Override
                    public void onProjectConfirm() {
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_confirm_project));
                        functionButton
                                .setText(R.string.order_list_btn_view_project);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_confirm);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        openOrderDetail(item);
                                    }
                                });
                    }

                    // Asks for confirmation in a dialog before the finish-trip request is sent.
                    @Override
                    public void onTripDone() {
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_confirm_to_travel));
                        functionButton
                                .setText(R.string.order_list_btn_confirm_to_travel);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_confirm);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        showFinishTripDialog();
                                    }
                                });
                    }

                    @Override
                    public void onPayAll() {
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_payment));
                        functionButton.setText(R.string.order_list_btn_pay);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_pay);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        openOrderDetail(item);
                                    }
                                });
                    }

                    @Override
                    public void onPayDeposit() {
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_pay_deposit));
                        functionButton
                                .setText(R.string.order_list_btn_pay_deposit);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_pay);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        openOrderDetail(item);
                                    }
                                });
                    }

                    @Override
                    public void onPayBalance() {
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_pay_balance));
                        functionButton
                                .setText(R.string.order_list_btn_pay_balance);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_pay);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        openOrderDetail(item);
                                    }
                                });
                    }

                    // Opens the evaluation screen for a result; the status it returns is applied
                    // in onActivityResult.
                    @Override
                    public void onComment() {
                        holder.setTextColor(R.id.tvOrderItemStat,
                                getResources()
                                        .getColor(R.color.text_order_nor));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_wait_comment));
                        functionButton.setText(R.string.order_list_btn_comment);
                        AppUtils.setBackgroundKeepPadding(functionButton,
                                R.drawable.btn_confirm);
                        functionButton.setTextColor(getResources().getColor(
                                R.color.white));
                        functionButton
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedIndex = position;
                                        openEvaluation(item);
                                    }
                                });
                    }

                    // Completed and closed orders hide the button and differ only in status text
                    // and color.
                    @Override
                    public void onSuccess() {
                        holder.setTextColor(R.id.tvOrderItemStat, getResources()
                                .getColor(R.color.text_order_success));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_complete));
                        functionButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClosed() {
                        holder.setTextColor(R.id.tvOrderItemStat, getResources()
                                .getColor(R.color.text_order_close));
                        holder.setText(R.id.tvOrderItemStat,
                                getString(R.string.order_list_stat_closed));
                        functionButton.setVisibility(View.GONE);
                    }
                });
            }

            // Departure and destination are each taken from the project when it exists and that
            // field is non-empty, otherwise from the plan, and are joined with "-". For example, a
            // project with a departure city but no destinations shows the project departure city,
            // "-" and the plan's destinations.
            private void bindPosition(ViewHolder holder,
                                      OrderSummaryDataItem item) {
                StringBuffer buffer = new StringBuffer();
                if (item.getProject() != null
                        && !TextUtils.isEmpty(item.getProject()
                        .getDepartureCity())) {
                    buffer.append(item.getProject().getDepartureCity());
                } else {
                    buffer.append(item.getPlan().getDepartureCity());
                }
                buffer.append("-");
                if (item.getProject() != null
                        && !TextUtils.isEmpty(item.getProject()
                        .getDestinationCities())) {
                    buffer.append(item.getProject().getDestinationCities());
                } else {
                    buffer.append(item.getPlan().getDestinationCities());
                }
                holder.setText(R.id.tvOrderItemPosition, buffer.toString());
            }
        };
        // The adapter is set here once; the first page-1 success may set it again after adding the
        // footer.
        orderListView.setAdapter(orderAdapter);
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull resets to page 1, so onSuccess clears the old rows. If a load is already running
        // this call is ignored, and the page number is left as it is.
        if (loading) return;
        // When an earlier load is still running, the header started by this pull is stopped by
        // that load's callback, since success and every failure branch call setRefreshComplete.
        currentPage = 1;
        loadOrders();
    }

    /**
     * The confirm button sends the finish-trip request; cancel does nothing.
     */
    private void showFinishTripDialog() {
        confirmDialogHelper.warnDialog(
                getString(R.string.order_confirm_trip_warn),
                getString(R.string.order_confirm_trip_cancel),
                getString(R.string.order_confirm_trip_confirm),
                new DialogFactory.WarnCallback() {

                    @Override
                    public void onConfirm() {
                        requestFinishTrip();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Uses the project id of the row at selectedIndex, so that row must have a project, which
     * holds for rows reaching this through the trip-done button. On success the next status is
     * worked out from the row's current status and applied before the loading dialog is dismissed.
     */
    private void requestFinishTrip() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("projectID", orders.get(selectedIndex).getProject().getId());
        progressHelper
                .showLoading(getString(R.string.order_project_trip_finish_confirming))
                .get(ApiUrls.confirmFinishPath, params, new ApiClient.ApiCallback() {

                    @Override
                    public void onServiceError() {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onSuccess(String content) {
                        logMessage("response_json_string = " + content);
                        String nextStat = AppUtils.nextOrderStatus(orders.get(
                                selectedIndex).getStat(), null);
                        updateOrderStat(nextStat, null);
                        progressHelper.cancelPending();
                    }

                });
    }

    /**
     * Finds the row by position, not by id. The bounds check covers the initial -1 and a list that
     * has since become shorter, and an empty or null status changes nothing. The consultant is
     * replaced only when a non-null one is given.
     */
    private void updateOrderStat(String stat, CounselorDataItem consultant) {
        if (selectedIndex >= 0 && selectedIndex < orders.size()
                && !TextUtils.isEmpty(stat)) {
            OrderSummaryDataItem item = orders.get(selectedIndex);
            item.setStat(stat);
            if (consultant != null) {
                item.setConsultant(consultant);
            }
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the detail screen by the plan's id; a null item does nothing.
     */
    private void openOrderDetail(OrderSummaryDataItem item) {
        if (item != null) {
            AppUtils.startActivitySlideIn(
                    OrdersActivity.this,
                    OrderDetailActivity_.builder(this).withPlanId(item.getPlan().getId())
                            .build());
        }

    }

    /**
     * Request code 1 carries the project id and current consultant; the returned status arrives in
     * onActivityResult.
     */
    private void openEvaluation(OrderSummaryDataItem item) {
        if (item != null) {
            AppUtils.startActivityForResultSlide(
                    this,
                    EvaluationActivity_.intentBuilder(this)
                            .setProjectId(item.getProject().getId())
                            .setCounselor(item.getConsultant()).build(), 1);
        }
    }

    /**
     * Any OK result with data is applied to the selected row; the request code is not checked.
     * Example: a result without a "stat" extra gives null, which updateOrderStat ignores.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            updateOrderStat(data.getStringExtra("stat"),
                    (CounselorDataItem) data.getSerializableExtra("consultant"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Looks up a cached counselor under a key built from the current user's uid. With no cache
     * entry the custom-travel screen opens and this list stays open; a cache entry without data
     * opens it and finishes this activity; cached data goes on to selectCounselor. Read or
     * deserialize errors are printed and nothing opens.
     */
    private void openCustomService() {
        OfflineObject cache;
        try {
            cache = cacheManager.getOfflineObject("my_counselor_"
                    + MyApplication.getUser().getUid());
            if (cache == null) {
                AppUtils.startActivitySlideIn(
                        this,
                        TravelCustomActivity_.intentBuilder(OrdersActivity.this)
                                .build());
            } else {
                MyCounselor counselor = (MyCounselor) SerializationUtils.deserialize(cache
                        .getValue());
                if (counselor.getData() != null) {
                    selectCounselor(counselor.getData().getConsultant());
                } else {
                    AppUtils.startActivitySlideIn(
                            this,
                            TravelCustomActivity_.intentBuilder(
                                    OrdersActivity.this).build());
                    finish();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires counselorState and its data to be present. A vacation flag other than "0" shows a
     * toast and opens the custom-travel screen without a counselor; otherwise the counselor's
     * avatar, name and uid are copied into a new item passed to that screen. Both paths finish
     * this activity.
     */
    private void startCounselorChat(final MyCounselorsDataItem item) {
        if (counselorState.getData().getOnVocation() != null
                && !counselorState.getData().getOnVocation().getOnVocation()
                                    .equals("0")) {
            ToastUtil.showToast(this, R.string.counselor_vacation);
            AppUtils.startActivitySlideIn(
                    this,
                    TravelCustomActivity_.intentBuilder(this).build());
            finish();
        } else {
            CounselorDataItem counselor = new CounselorDataItem();
            counselor.setAvatar(item.getAvatar());
            counselor.setName(item.getName());
            counselor.setUid(item.getUid());
            AppUtils.startActivitySlideIn(
                    OrdersActivity.this,
                    TravelCustomActivity_.intentBuilder(
                            OrdersActivity.this).withCounselor(
                            counselor).build());
             finish();
        }
    }

    /**
     * The first call fetches the counselor state; later calls reuse the stored state without a
     * request.
     */
    void selectCounselor(MyCounselorsDataItem item) {
        if(counselorState!=null){
            startCounselorChat(item);
        }else{
            requestCounselorState(item);
        }
    }

    /**
     * Every failure only dismisses the dialog and leaves counselorState null, so the next tap on
     * the empty view tries again. On success the state is stored before the chat screen is opened.
     */
    private void requestCounselorState(final MyCounselorsDataItem item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", item.getUid());
        progressHelper.showLoading(getString(R.string.counselor_contacting)).get(
                ApiUrls.consultantStatePath, params, new ApiClient.ApiCallback() {

                    @Override
                    public void onServiceError() {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        progressHelper.cancelPending();
                    }

                    @Override
                    public void onSuccess(String content) {
                        progressHelper.cancelPending();
                        counselorState = AppUtils
                                .fromJson(content, CounselorState.class);
                        startCounselorChat(item);
                    }
                });
    }

    /**
     * Undoes the registration made in setupHelpers, so events stop reaching this activity once it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Called by the event bus. The event's label is matched against plan ids and its tag becomes
     * the new status, so both must be non-empty. Only the first matching row changes, with its
     * consultant replaced only when the event carries one, and the list is redrawn only when a row
     * matched.
     */
    @Subscribe
    public void changeOrderStatRefresh(CounselorDetail2 detail) {
        if (detail != null) {
            if (!TextUtils.isEmpty(detail.getLabel())
                    && !TextUtils.isEmpty(detail.getTag())) {
                boolean found = false;
                for (OrderSummaryDataItem item : orders) {
                    if (item.getPlan().getId().equals(detail.getLabel())) {
                        item.setStat(detail.getTag());
                        if (detail.getCounselor() != null) {
                            item.setConsultant(detail.getCounselor());
                        }
                        found = true;
                        break;
                    }
                }
                if (found) {
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
