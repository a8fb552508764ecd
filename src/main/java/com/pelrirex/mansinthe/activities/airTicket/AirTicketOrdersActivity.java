/*
 * Shows air ticket orders fetched page by page from the order list API in a pull-to-refresh list.
 * Views are bound by AirTicketOrdersActivity_ before setup runs; initialize then creates the HTTP
 * client and bus registration, builds the footer and adapter, and fetches page 1. Each successful
 * response appends to orders, which the adapter renders directly, and checkNextPage compares the
 * server total with the list size to advance page and decide whether scrolling to the bottom
 * fetches more. page, loading and hasNextPage are shared by the network callbacks, the scroll
 * listener and the refresh listener. Row status is changed in place from an activity result or a
 * bus event, then the adapter redraws.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.callbacks.OrderStatusCallback;
import com.pelrirex.mansinthe.data.CounselorDetail2;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrder;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.EmptyView;
import com.pelrirex.mansinthe.views.FooterView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AirTicketOrdersActivity
        extends Activity
        implements OnRefreshListener {

    /**
     * These four views are assigned by AirTicketOrdersActivity_ in onViewChanged before setup is
     * called, and every method below uses them without checking.
     */
    TextView titleView;
    ListView orderList;
    PullToRefreshLayout refreshLayout;
    EmptyView emptyView;

    /**
     * 请求用的接口
     */
    private DialogApiClient httpClient;
    /**
     * 用于订单列表显示用的adapter
     */
    private CommonAdapter<AirTicketOrderDataItem> adapter;
    /**
     * 当前选中列表项的下标
     */
    private int selectedPosition = -1;

    /**
     * 列表中是否含有下一页
     */
    private boolean hasNextPage = false;
    /**
     * 总数
     */
    private String total = "";
    /**
     * 是否为加载状态
     */
    private boolean loading = false;
    /**
     * 订单列表数据
     */
    private List<AirTicketOrderDataItem> orders = new ArrayList<>();

    /**
     * 当前页码
     */
    private int page = 1;

    /**
     * 页尾View，用于提示底部loading信息用
     */
    private FooterView footerView;

    /**
     * Called by AirTicketOrdersActivity_ at the end of onViewChanged, once the view fields are
     * set.
     */
    void setup() {
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Order matters: initPullToRefresh creates httpClient, which loadOrders uses at once, and
        // initViews creates footerView and the adapter that the success callback adds to the list,
        // so both must run before startRefresh.
        initPullToRefresh();
        initViews();
        startRefresh();
        // The scroll listener loads nothing until a response has set hasNextPage to true.
        bindScrollListener();
    }

    /**
     * 打开机票预订页面
     */
    private void openAirTicketList() {
        // The list is finished after booking opens, so going back from the booking page does not
        // return to this list.
        AppUtils.startActivitySlideIn(AirTicketOrdersActivity.this, AirTicketActivity_.intentBuilder(AirTicketOrdersActivity.this).build());
        finish();
    }

    /**
     * 关闭页面
     */
    void goBack() {
        AppUtils.finishSlideOut(AirTicketOrdersActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDispatched = false;
        // Back is routed through goBack and reported as handled with true, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            isDispatched = true;
        } else {
            isDispatched = super.onKeyDown(keyCode, event);
        }
        return isDispatched;
    }

    /**
     * 调试日志，当前为空实现
     *
     * @param msg 日志内容
     */
    private void logDebug(String msg) {
    }

    /**
     * 开始刷新画面，并去请求数据
     */
    private void startRefresh() {
        refreshLayout.setRefreshing(true);
        loadOrders();
    }

    /**
     * 加载订单列表
     */
    private void loadOrders() {
        // loading is set before the request and cleared by each failure callback or, on success,
        // in appendOrders; the scroll listener starts no page while it is true. Failures leave
        // page unchanged, so the next attempt asks for the same page again.
        loading = true;
        Map<String, String> params = new HashMap<>();
        // page is sent as a decimal string. After a success with more data, checkNextPage has
        // already advanced it, so it names the next page to fetch.
        String pageString = "" + page;
        params.put("page", pageString);
        httpClient.get(ApiUrls.planeTicketOrderListPath, params, new ApiClient.ApiCallback() {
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
            public void onFailure(String content) {
                loading = false;
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void onSuccess(String content) {
                logDebug("response_json_string = " + content);
                refreshLayout.setRefreshComplete();
                AirTicketOrder bean = AppUtils.fromJson(content, AirTicketOrder.class);

                // Page 1 means a first load or a pull-to-refresh: total is taken only from this
                // response and the old orders are dropped before appending, so later pages keep
                // the total read here.
                if (page == 1) {
                    total = bean.getData().getTotal();
                    orders.clear();
                    // The footer is added only when absent, and the adapter is set again after
                    // adding it so the list shows the footer below the rows.
                    if (orderList.getFooterViewsCount() == 0) {
                        orderList.addFooterView(footerView);
                        orderList.setAdapter(adapter);
                    }
                }
                appendOrders(bean);
            }
        });
    }

    /**
     * 将加载到的订单添加到当前订单列表数据中
     */
    private void appendOrders(AirTicketOrder bean) {
        // orders is the list the adapter was built over, so appending here and calling
        // notifyDataSetChanged is enough to redraw the rows.
        orders.addAll(bean.getData().getList());
        loading = false;
        adapter.notifyDataSetChanged();

        // The empty view shows only when no orders are loaded at all, for example when page 1
        // returns an empty list.
        if (orders.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        checkNextPage(total);
    }

    /**
     * 判断是否还有下一页
     */
    private void checkNextPage(String total) {
        // An empty total leaves page, hasNextPage and the footer as they were. Example: total "25"
        // with 20 orders loaded advances page and shows the loading footer; total "10" with 10
        // orders stops paging and shows the footer idle; total "2" with 2 orders removes the
        // footer.
        if (!TextUtils.isEmpty(total)) {
            if (Integer.parseInt(total) > orders.size()) {
                page++;
                hasNextPage = true;
                setFooterLoading(true);
            } else {
                if (orders.size() < 3) { //当订单个数小于3个时不显示页尾
                    hideFooter();
                } else {
                    setFooterLoading(false);
                }
                hasNextPage = false;
            }
        }
    }

    /**
     * 显示页尾，并设置页尾的加载状态
     *
     * @param isLoading 是否显示为加载中状态
     */
    private void setFooterLoading(boolean isLoading) {

        // The footer is added again here when hideFooter removed it earlier, for example after a
        // refresh made a short list longer.
        int size = orderList.getFooterViewsCount();
        logDebug("size = " + size);
        if (size == 0) {
            orderList.addFooterView(footerView);
        }

        if (isLoading) {
            footerView.showLoading();
        } else {
            footerView.hideLoading();
        }
    }

    /**
     * 移除页尾
     */
    private void hideFooter() {
        int size = orderList.getFooterViewsCount();
        logDebug("size = " + size);
        if (size > 0) {
            // Exceptions from removeFooterView are passed to logDebug, which does nothing, so they
            // are dropped and the list keeps whatever footer state it has.
            try {
                orderList.removeFooterView(footerView);
            } catch (Exception e) {
                logDebug("e = " + e.toString());
            }
        }
    }

    /**
     * 监听列表滚动状态，用于判断是否在最后一个项位置，从而触发加载下一页
     */
    private void bindScrollListener() {
        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        logDebug("SCROLL_STATE_IDLE");
                        logDebug(view.getLastVisiblePosition() + "==" + view.getCount() + " mHasNextPage = " + hasNextPage);
                        // getCount includes footer views, so with the footer attached the last
                        // position is the footer. The check passes only when the list is scrolled
                        // fully to the end, more pages exist and no request is running.
                        if ((view.getLastVisiblePosition() == view.getCount() - 1) && hasNextPage && !loading) {
                            loadOrders();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        titleView.setText(R.string.order_air_ticket_list_title);
        // footerView must exist before the first response arrives, since the page 1 success path
        // adds it to the list.
        footerView = new FooterView(this);
        emptyView.setEmptyInfo(2,
                R.string.order_air_ticket_list_empty_warn, new EmptyView.EmptyViewListener() {
                    @Override
                    public void onEmptyClick() {
                        // Tapping the empty view's action opens ticket booking and closes this
                        // list.
                        openAirTicketList();
                    }
                });
        emptyView.setButton(getString(R.string.order_list_empty_book), 0);

        initAdapter();
    }

    /**
     * 初始化下拉刷新功能
     */
    private void initPullToRefresh() {

        // Pairs with unregister in onDestroy; while registered, order status events reach
        // changeOrderStatRefresh.
        EventBus.getInstance().register(this); //订阅订单状态变化事件

        // Created here so it exists before startRefresh calls loadOrders.
        httpClient = new DialogApiClient(this);

        // Pulling the order list calls onRefreshStarted on this activity.
        ActionBarPullToRefresh.from(this)
                .options(Options.create().headerLayout(R.layout.header_refreash)
                                .headerTransformer(new RefreshHeaderFactory()) // 自定义刷新头部
                                .build()
                )
                .theseChildrenArePullable(orderList) // 设置下拉刷新的View
                .listener(this) // 刷新监听器
                .setup(refreshLayout);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter is built over the orders field itself, and each row is rendered from the
        // item at its position.
        adapter = new CommonAdapter<AirTicketOrderDataItem>(AirTicketOrdersActivity.this, R.layout.listitem_airticket_order, orders) {

            @Override
            protected void convert(ViewHolder helper, AirTicketOrderDataItem item, int position) {
                // 设置航空公司及航班号
                helper.setText(R.id.tvAirCompanyName, String.format("%s%s", item.getFlight().getAirCompanyName(), item.getFlight().getFlightNo()));
                // 设置出发城市和到达城市
                helper.setText(R.id.tvCity, String.format("%s-%s", item.getFlight().getDepartCityName(), item.getFlight().getArriveCityName()));
                // 设置返利金额
                helper.setText(R.id.tvRebate, String.format("%s%s", getString(R.string.symbol_rmb), item.getRebate()));
                // 设置航空公司Logo
                ImageUtils.displayIcon(item.getFlight().getAirLogoUrl(), (ImageView) helper.getView(R.id.ivAirCompanyLogo), R.drawable.ic_plane_s);

                // These helpers run on every bind and each sets both states of what it touches, so
                // a recycled row does not keep text, visibility or a click target from an earlier
                // order.
                bindStatus(helper, item, position);
                bindDate(helper, item, position);
                bindPrice(helper, item, position);
                bindClick(helper, item, position);
            }

            /**
             * 显示订单价格
             */
            private void bindPrice(ViewHolder helper, AirTicketOrderDataItem item, int position) {
                // Index 0 holds the currency symbol, sized at 14 dip, and indices 1 to length+1
                // hold the price in bold; for a price "1280" the bold span covers 1 to 5.
                SpannableStringBuilder span = new SpannableStringBuilder(String.format("%s%s", getString(R.string.symbol_rmb), item.getTotalPrice()));
                span.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD), 1, item.getTotalPrice().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                helper.setText(R.id.tvPrice, span);
            }

            /**
             * 显示航班出发日期及起降时间
             */
            private void bindDate(ViewHolder helper, AirTicketOrderDataItem item, int position) {
                String dateString;
                try {
                    // departTime is in seconds and DateUtils.formatDate takes milliseconds. For
                    // example, 1400000000 becomes 1400000000000.
                    dateString = DateUtils.formatDate("MM" + getString(R.string.month) + "dd" + getString(R.string.day), Long.parseLong(item.getFlight().getDepartTime()) * 1000);
                } catch (NumberFormatException e) {
                    // A departTime that is not a number shows the error text in place of the date;
                    // the weekday and the two times after it are still formatted from the raw
                    // strings.
                    dateString = getString(R.string.error_format);
                }

                helper.setText(R.id.tvDate, String.format("%s %s %s-%s", dateString, DateUtils.getWeekDayName(getApplicationContext(), item.getFlight().getDepartTime()),
                        DateUtils.formatTime(item.getFlight().getDepartTime()),
                        DateUtils.formatTime(item.getFlight().getArriveTime())));
            }

            /**
             * 绑定点击事件
             */
            private void bindClick(ViewHolder helper, final AirTicketOrderDataItem item, final int position) {
                ((LinearLayout) helper.getView(R.id.llOrderItem)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tapped row so a later activity result can change that
                        // order's status.
                        selectedPosition = position;
                        openOrderDetail(item);
                    }
                });
            }

            /**
             * 绑定订单状态
             */
            private void bindStatus(ViewHolder helper, final AirTicketOrderDataItem item, final int position) {
                final TextView functionView = (TextView) helper.getView(R.id.tvOrderItemFunction);
                final LinearLayout rebateLayout = (LinearLayout) helper.getView(R.id.llRebate);

                functionView.setOnClickListener(null); //订单列表项整体已经有点击事件，子元素不用再添加点击事件

                // 订单返利为空或者为0时不显示返利信息
                if (TextUtils.isEmpty(item.getRebate()) || AppUtils.parseIntSafe(item.getRebate()) == 0) {
                    rebateLayout.setVisibility(View.INVISIBLE);
                } else {
                    rebateLayout.setVisibility(View.VISIBLE);
                }
                // Rebate visibility was set just above from the amount; the wait-pay, pay-fail,
                // timeout and closed branches hide it again whatever the amount.
                AppUtils.dispatchOrderStatus(item.getStat(), new OrderStatusCallback() {
                    @Override
                    public void onWaitPay() {
                        functionView.setText(R.string.order_air_ticket_stat_wait_pay);
                        functionView.setTextColor(getResources().getColor(R.color.text_red_1));
                        rebateLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onWaitDraft() {
                        functionView.setText(R.string.order_air_ticket_stat_wait_draft);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_success));
                    }

                    @Override
                    public void onPayFail() {
                        functionView.setText(R.string.order_air_ticket_stat_pay_fail);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_close));
                        rebateLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFail() {
                        functionView.setText(R.string.order_air_ticket_stat_fail);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_close));
                    }

                    @Override
                    public void onTimeout() {
                        functionView.setText(R.string.order_air_ticket_stat_timeout);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_close));
                        rebateLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onSuccess() {
                        functionView.setText(R.string.order_air_ticket_stat_success);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_success));
                    }

                    @Override
                    public void onClosed() {
                        functionView.setText(R.string.order_air_ticket_stat_close);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_close));
                        rebateLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onRefunding() {
                        functionView.setText(R.string.order_air_ticket_stat_wait_refund);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_success));
                    }

                    @Override
                    public void onRefundSuccess() {
                        functionView.setText(R.string.order_air_ticket_stat_refund_success);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_success));
                    }

                    @Override
                    public void onRefundFail() {
                        functionView.setText(R.string.order_air_ticket_stat_refund_fail);
                        functionView.setTextColor(getResources().getColor(R.color.text_order_close));
                    }
                });

            }
        };


        // Set here once; the page 1 success path may set it again after adding the footer.
        orderList.setAdapter(adapter);
    }


    @Override
    public void onRefreshStarted(View view) {
        // Pull-to-refresh restarts from page 1 whatever page was reached, so the success path
        // clears orders and rereads total.
        page = 1;
        loadOrders();
    }

    /**
     * 更新当前选中的列表项的状态
     */
    private void updateOrderStat(String stat) {
        // Does nothing when no row was tapped (selectedPosition is -1), when the index no longer
        // fits after a refresh shrank the list, or when stat is empty.
        if (selectedPosition >= 0 && selectedPosition < orders.size() && !TextUtils.isEmpty(stat)) {
            AirTicketOrderDataItem item = orders.get(selectedPosition);
            item.setStat(stat);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 打开订单详情页
     */
    private void openOrderDetail(AirTicketOrderDataItem item) {
        if (item != null) {
            AppUtils.startActivitySlideIn(AirTicketOrdersActivity.this, AirTicketOrderDetailActivity_.intentBuilder(AirTicketOrdersActivity.this).setOrderId(item.getId()).build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is handled alike: a RESULT_OK with data applies its "stat" extra to
        // the last tapped row, and any other result goes to the default handling.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                default:
                    // 更新当前列表项的状态
                    String stat = data.getStringExtra("stat");
                    updateOrderStat(stat);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initPullToRefresh.
        EventBus.getInstance().unregister(this);
    }

    /**
     * 收到订单状态变化事件时，更新列表中对应订单的状态
     */
    @Subscribe
    public void changeOrderStatRefresh(CounselorDetail2 event) {
        // Both label and tag must be non-empty; label is compared with order ids and tag becomes
        // the new stat.
        if (event != null && !TextUtils.isEmpty(event.getLabel()) && !TextUtils.isEmpty(event.getTag())) {
            boolean updated = false;
            for (AirTicketOrderDataItem it : orders) {
                if (it.getId().equals(event.getLabel())) {
                    String stat = event.getTag();
                    it.setStat(stat);
                    //状态为"2"时同时更新返利金额
                    if ("2".equals(stat)) {
                        it.setRebate(event.getRemark());
                    }
                    updated = true;
                    // Only the first order with a matching id is changed.
                    break;
                }
            }
            // Redraws only when a matching order was found among the loaded pages.
            if (updated) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
