/*
 * Shows the user's hotel orders as a paged list with pull-to-refresh, an empty state and a footer
 * that signals whether more pages exist. initialize runs setUpAll, which wires the refresh header
 * and the event bus, builds the adapter over the shared orders list, starts the first load and
 * attaches the scroll and click listeners. Each load requests the current page. Page 1 replaces
 * orders and records the server total, later pages append, and checkHasNextPage compares that
 * total with orders.size() to advance page and set the footer. Order statuses are changed in
 * place, from a detail screen result or a bus event, and then the list is redrawn.
 */
package com.pelrirex.mansinthe.activities.hotel;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.CounselorDetail2;
import com.pelrirex.mansinthe.model.hotel.HotelOrderModel;
import com.pelrirex.mansinthe.model.hotel.HotelOrderModelData;
import com.pelrirex.mansinthe.model.hotel.HotelOrderModelData.ListEntity;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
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

public class HotelOrdersActivity extends Activity implements OnRefreshListener {

    EmptyView emptyView;

    TextView titleView;

    PullToRefreshLayout refreshLayout;

    ListView listView;

    private CommonAdapter<ListEntity> adapter;

    /**
     * Index into orders of the row last opened. It stays -1 until a row is clicked, and while it
     * is -1 updateOrderStatus ignores results.
     */
    private int selectedPosition = -1;

    /**
     * Set only by checkHasNextPage. Together with loading it decides whether an idle scroll at the
     * bottom fetches another page.
     */
    private boolean hasNextPage = false;

    /**
     * Total order count as text, taken from the page-1 response. checkHasNextPage does nothing
     * while it is empty.
     */
    private String total = "";

    /**
     * True from the start of a request until it fails or its rows are added, so a scroll reaching
     * the bottom cannot start a second request for the same page.
     */
    private boolean loading = false;

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
     * so notifyDataSetChanged sees every change.
     */
    private List<ListEntity> orders = new ArrayList<>();

    private DialogApiClient requestHelper;

    /**
     * Page to request next. Pull-to-refresh resets it to 1, and it is incremented after a load
     * that leaves rows remaining.
     */
    private int page = 1;

    private FooterView footerView;

    void initialize() {
        setUpAll();
    }

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * Reached from the empty view's button. This list finishes so the search screen takes its
     * place.
     */
    private void openHotelFind() {
        AppUtils.startActivitySlideIn(this, HotelFindActivity_.createIntentBuilder(this).getIntent());
        this.finish();
    }

    /**
     * Back is handled on key-up so goBack's slide-out exit is used instead of the default finish.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }

    }

    private void log(String msg) {
        // Debug output is discarded.
    }

    /**
     * The order of these calls matters: initPullToRefresh creates requestHelper, and
     * initTitleAndEmpty creates footerView and the adapter, which loadOrders and its success
     * callback use.
     */
    private void setUpAll() {
        initPullToRefresh();
        initTitleAndEmpty();
        startRefresh();
        setListeners();
    }

    private void startRefresh() {
        refreshLayout.setRefreshing(true);
        loadOrders();
    }

    /**
     * Each failure callback only clears loading and stops the spinner, leaving the current rows
     * and page unchanged so the same page can be requested again.
     */
    private void loadOrders() {
        loading = true;
        Map<String, String> params = new HashMap<>();

        params.put("page", page + "");
        requestHelper.get(ApiUrls.hotelOrderListPath, params, new ApiClient.ApiCallback() {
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
            public void onFailure(String msg) {
                loading = false;
                refreshLayout.setRefreshComplete();
            }

            @Override
            public void onSuccess(String result) {
                log("response_json_string = " + result);
                refreshLayout.setRefreshComplete();
                HotelOrderModel orderModel = AppUtils.fromJson(result, HotelOrderModel.class);
                // On the first page the total is recorded and earlier rows are dropped, so
                // pull-to-refresh replaces the list instead of appending to it.
                if (page == 1) {
                    total = orderModel.getData().getTotal();
                    orders.clear();
                    // If an earlier short result removed the footer, it is added back and the
                    // adapter is set again so the list shows it.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                        listView.setAdapter(adapter);
                    }
                }

                addOrders(orderModel.getData());

            }
        });
    }

    /**
     * Appends one page and then picks the empty state and footer. If no rows exist at all, the
     * empty view is shown.
     */
    private void addOrders(HotelOrderModelData data) {
        orders.addAll(data.getList());
        loading = false;
        adapter.notifyDataSetChanged();
        if (orders.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        checkHasNextPage(total);
    }

    /**
     * Example: a total of "25" with 20 rows loaded gives remain 5, so page advances and the footer
     * shows loading. With 25 rows loaded, remain is 0 and the footer says there is no more, or is
     * removed if fewer than 3 rows exist.
     */
    private void checkHasNextPage(String total) {
        if (!TextUtils.isEmpty(total)) {
            int remain = Integer.parseInt(total) - orders.size();
            if (remain <= 0) {
                if (orders.size() < 3) {
                    removeFooter();
                } else {
                    updateFooter(false);
                }

                hasNextPage = false;

            } else {
                // page is advanced here and not in loadOrders, so the following page is requested
                // only after this one has succeeded.
                page++;
                hasNextPage = true;
                updateFooter(true);
            }
        }
    }

    /**
     * Re-adds the footer if it was removed, then switches it between the loading and no-more
     * states.
     */
    private void updateFooter(boolean hasMore) {
        int size = listView.getFooterViewsCount();
        log("size = " + size);
        if (size == 0) {
            listView.addFooterView(footerView);
        }
        if (hasMore) {
            footerView.showLoading();
        } else {
            footerView.showNoMore();
        }
    }

    /**
     * Exceptions from removeFooterView are caught and only passed to the discarded log.
     */
    private void removeFooter() {
        int size = listView.getFooterViewsCount();
        log("size = " + size);
        if (size > 0) {
            try {
                listView.removeFooterView(footerView);
            } catch (Exception e) {
                log("e = " + e.toString());
            }
        }
    }

    private void setListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        log("SCROLL_STATE_IDLE");
                        log(view.getLastVisiblePosition() + "==" + view.getCount() + " mHasNextPage = " + hasNextPage);
                        // getCount includes the footer, so this fires when the footer is the last
                        // visible row, another page exists and no request is running.
                        if (view.getLastVisiblePosition() == view.getCount() - 1
                                && hasNextPage && !loading) {
                            loadOrders();
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(
                    AbsListView absListView, int i, int i2, int i3) {


            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The footer row is a FooterView and has no order behind it.
                if (view instanceof FooterView) {
                    return;
                }
                // Positions index orders directly because the only extra row in the list is the
                // trailing footer.
                if (position >= 0) {
                    selectedPosition = position;
                    openOrderDetail(orders.get(position).getOrderId());
                }
            }
        });
    }

    private void openOrderDetail(String orderId) {
        // Request code 0 routes the detail screen's result to the first branch of
        // onActivityResult.
        AppUtils.startActivityForResultSlide(this,
                HotelOrderDetailActivity_.intentBuilder(this)

                        .setOrderId(orderId)
                        .getIntent(), 0);
    }

    private void initTitleAndEmpty() {
        titleView.setText(R.string.hotel_order_list_title);
        emptyView.setEmptyInfo(2, R.string.hotel_order_list_empty_warn, new EmptyView.EmptyViewListener() {

            @Override
            public void onEmptyClick() {
                openHotelFind();
            }
        });
        emptyView.setButton(getString(R.string.order_list_empty_book), 0);
        footerView = new FooterView(this);
        createAdapter();
    }

    /**
     * Also registers this activity on the shared bus, which onDestroy unregisters, and creates the
     * request client that loadOrders uses.
     */
    private void initPullToRefresh() {
        EventBus.getInstance().register(this);
        requestHelper = new DialogApiClient(this);
        ActionBarPullToRefresh.from(this)

                .options(Options.create()
                        .headerLayout(R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory())
                        .build())


                .theseChildrenArePullable(listView)


                // Here we specify that the Activity is the OnRefreshListener
                .listener(this)

                .setup(refreshLayout);
    }

    private void createAdapter() {
        // The adapter is built over orders itself, so rows change by editing orders and calling
        // notifyDataSetChanged.
        adapter = new CommonAdapter<HotelOrderModelData.ListEntity>(this, R.layout.listitem_hotel_order, orders) {

            @Override
            protected void convert(ViewHolder holder, ListEntity item, int position) {
                holder.setText(R.id.tvHotelOrderName, item.getHotelName());
                holder.setText(R.id.tvHotelOrderRoomType, item.getRoomName());
                holder.setText(R.id.tvHotelOrderTime, formatDateRange(item.getArrivalDate(), item.getDepartureDate()));
                setStatus(holder, item, position);
                setPrice(holder, item);
                setCashBack(holder, item);
            }

            private void setCashBack(ViewHolder holder, ListEntity item) {
                // A cash-back that is missing or "0" hides the whole cash-back row.
                if (!TextUtils.isEmpty(item.getCashBack()) && !item.getCashBack().equals("0")) {
                    holder.setVisibility(R.id.llHotelOrderCashBack, View.VISIBLE);

                    // The span 0..1 covers only the currency sign and shrinks it to 8dp.
                    SpannableStringBuilder spannable = new SpannableStringBuilder("￥" + item.getCashBack());
                    spannable.setSpan(new AbsoluteSizeSpan(8, true), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.setText(R.id.tvHotelOrderCashBack, spannable);
                } else {
                    holder.setVisibility(R.id.llHotelOrderCashBack, View.GONE);
                }
            }

            private void setPrice(ViewHolder holder, ListEntity item) {
                // The sign is sized 14dp, and the digits from 1 to length+1 are bold. For a rate
                // of "320", the string "￥320" gets the size span on 0..1 and bold on 1..4.
                SpannableStringBuilder spannable = new SpannableStringBuilder("￥" + item.getRatailRate());
                spannable.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 1, item.getRatailRate().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.setText(R.id.tvHotelOrderPrice, spannable);
            }

            // arriving and leaving are epoch seconds as decimal strings, multiplied by 1000 to get
            // milliseconds. The date pattern joins MM, the localized month word, dd and the
            // localized day word. The stay length comes from DateUtils.daysBetween followed by the
            // nights label.
            private String formatDateRange(String arriving, String leaving) {
                StringBuffer sb = new StringBuffer();
                long arrivalMillis = Long.parseLong(arriving) * 1000L;
                long departureMillis = Long.parseLong(leaving) * 1000L;
                String dateStart = DateUtils.formatDate("MM"
                        .concat(getString(R.string.month))
                        .concat("dd")
                        .concat(getString(R.string.day)), arrivalMillis);
                String dateEnd = DateUtils.formatDate("MM"
                        .concat(getString(R.string.month))
                        .concat("dd")
                        .concat(getString(R.string.day)), departureMillis);
                String dayStay = DateUtils.daysBetween(arrivalMillis, departureMillis) + getString(R.string.night_1);
                return sb.append(dateStart).append("——")
                        .append(dateEnd).append(" ")
                        .append(dayStay).toString();
            }

            // Both the label text and its color come from AppUtils lookups keyed by the raw status
            // string.
            private void setStatus(ViewHolder holder, ListEntity item, int pos) {
                String stat = item.getOrderStatus();
                log("stat = " + stat + " name = " + item.getHotelName());
                holder.setText(R.id.tvHotelOrderStat, AppUtils.getHotelOrderStatus(HotelOrdersActivity.this, stat));
                holder.setTextColor(R.id.tvHotelOrderStat, AppUtils.getHotelStatusColor(HotelOrdersActivity.this, stat));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefreshStarted(View view) {
        // Pull-to-refresh restarts from page 1 so that onSuccess clears the old rows.
        page = 1;
        loadOrders();
    }

    /**
     * Changes only the row opened last, and only while that index is still inside orders. An empty
     * status is ignored.
     */
    private void updateOrderStatus(String stat) {
        if (selectedPosition >= 0 && selectedPosition < orders.size()) {
            if (TextUtils.isEmpty(stat))
                return;
            orders.get(selectedPosition).setOrderStatus(stat);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from openOrderDetail. On RESULT_OK the opened row gets the fixed
        // status "256", whatever the returned data holds.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                updateOrderStatus("256");
            }
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                String stat = data.getStringExtra("stat");
                updateOrderStatus(stat);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void changeOrderStatRefresh(CounselorDetail2 counselorDetail2) {
        if (counselorDetail2 != null && !TextUtils.isEmpty(counselorDetail2.getLabel())
                && !TextUtils.isEmpty(counselorDetail2.getTag())) {
            boolean found = false;
            for (ListEntity entity : orders) {
                if (entity.getOrderId().equals(counselorDetail2.getLabel())) {
                    entity.setOrderStatus(counselorDetail2.getTag());
                    found = true;
                    break;
                }
            }
            if (found) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
