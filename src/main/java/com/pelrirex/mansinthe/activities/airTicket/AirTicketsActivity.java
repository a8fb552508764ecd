/*
 * Shows a pull-to-refresh list of flights for one departure day, loaded from
 * ApiUrls.flightListPath. From this list the user can shift the day, pick a day from a calendar,
 * sort by time or price, filter through a popup and open a ticket's detail screen. ticketType
 * picks the mode: 0 searches the intent's cities, 1 also records its dates in the
 * AirTicketOrderTempData instance, and 2 searches the reverse route of the ticket stored there
 * under "air_ticket_injourney_key". initialize expects the view fields to be set already; it
 * builds the list header, reads the intent and starts the first load, then installs the sliding
 * bars. Each load runs through reloadTickets and ticketCallback, which refill allTickets, rebuild
 * the filter options and copy the rows into displayedTickets, the list the adapter draws; sorting
 * reorders that list and filtering refills it from allTickets.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.airTicket.AirTicketDataItem;
import com.pelrirex.mansinthe.model.airTicket.AirTicketItemDetail;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderTempData;
import com.pelrirex.mansinthe.model.airTicket.AirTicketPopData;
import com.pelrirex.mansinthe.model.airTicket.AirTickets;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.airticket.AirDataComparator;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.views.CnTicketFilterPopView;
import com.pelrirex.mansinthe.views.EmptyView;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.etiennelawlor.quickreturn.library.utils.QuickReturnUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 机票
 */
public class AirTicketsActivity extends Activity implements OnRefreshListener {

    /**
     * This field and the view fields through bottomTitleView, plus filterPopView and emptyView,
     * are never assigned in this class, so they must be set before initialize runs.
     */
    ListView ticketListView;
    LinearLayout headerLayout;
    LinearLayout footerLayout;
    LinearLayout bottomLayout;
    TextView minPriceView;
    TextView fromCityView;
    TextView toCityView;
    TextView departDateView;
    TextView shortDateView;
    TextView weekDateView;
    /**
     * Mode switch read throughout: 0 is a plain search, 1 keeps its dates in
     * AirTicketOrderTempData and may not pass returnDate, 2 searches back along the stored
     * ticket's route and may not go before returnDate. It is never written here and is forwarded
     * to the detail screen.
     */
    int ticketType;
    CnTicketFilterPopView filterPopView;
    TextView timeSortButton;
    TextView priceSortButton;
    TextView filterButton;
    PullToRefreshLayout refreshLayout;
    RelativeLayout titleBarLayout;
    TextView bottomTitleView;
    /**
     * The six views from here to roundTripTypeStickView live in the list header and are looked up
     * in initHeaderView.
     */
    RelativeLayout roundTripTitleStickLayout;
    TextView timeWeekStickView;
    TextView priceStickView;
    TextView startDateStickView;
    TextView roundTripDateStickView;
    TextView roundTripTypeStickView;

    EmptyView emptyView;

    /**
     * Cached by initFromIntent; reloadTickets later reads the fromCity and toCity extras from it,
     * so it must be set before the first load.
     */
    Intent intent;
    private View headerView;
    /**
     * Replaced by every day step and accepted calendar pick, each followed by a reload; sent to
     * the server as whole seconds.
     */
    Date departDate;//出发时间
    /**
     * Never changed after initFromIntent; it is the latest allowed day in mode 1 and the earliest
     * in mode 2.
     */
    Date returnDate;//返回时间
    /**
     * Rows of the last successful load, cleared at the start of each onSuccess; the filter always
     * starts from this list, and the sort and filter buttons stay inactive while it is empty.
     */
    List<AirTicketDataItem> allTickets = new ArrayList<AirTicketDataItem>();
    /**
     * The list bound to ticketAdapter; it is cleared and refilled in place, then
     * notifyDataSetChanged is called. Its rows are the same objects as in allTickets, so setting a
     * display class on one shows in both.
     */
    List<AirTicketDataItem> displayedTickets = new ArrayList<AirTicketDataItem>();
    private CommonAdapter<AirTicketDataItem> ticketAdapter;

    private DialogApiClient requestHelper;
    /**
     * When false, showEmptyState does nothing, so a failed or empty answer leaves the current rows
     * on screen; onRefreshStarted clears it and each day step or calendar pick sets it again.
     */
    private boolean reloadOnEmpty = true;
    /**
     * Selects which sort button is highlighted; reloadTickets sets TYPE_NOMAL so neither is.
     */
    private AirDataComparator.SortKey sortKey = AirDataComparator.SortKey.TYP_TIME;
    /**
     * Holds the order the next time-sort tap will apply, not the one on screen, because
     * toggleTimeSort sorts with it and then flips it. Example: starting at TYPE_DESC, the first
     * tap sorts descending and leaves TYPE_ASC here.
     */
    private AirDataComparator.SortOrder timeSortOrder = AirDataComparator.SortOrder.TYPE_DESC;
    /**
     * Same scheme as timeSortOrder; starting at TYPE_ASC, the first price tap sorts cheapest
     * first.
     */
    private AirDataComparator.SortOrder priceSortOrder = AirDataComparator.SortOrder.TYPE_ASC;

    /**
     * The order is fixed: initHeaderView must run first because initFromIntent writes to the
     * header's stick views, and initFromIntent creates the adapter and starts the first load.
     */
    void initialize() {
        // 初始化头部View
        initHeaderView();

        // 初始化界面
        initFromIntent();
        // 初始化折叠动画
        initQuickReturn();
    }

    /**
     * 设置头部
     */
    void initHeaderView() {
        // Only ticketListView can start a pull, and each pull calls back onRefreshStarted on this
        // activity.
        ActionBarPullToRefresh.from(this)
                .options(Options.create()
                        .headerLayout(R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory()).build())
                .theseChildrenArePullable(ticketListView)
                .listener(this).setup(refreshLayout);

        // Inflated without a parent and added as a list header, so it scrolls with the rows and
        // shifts every list position by getHeaderViewsCount, which itemClickListener undoes.
        headerView = getLayoutInflater().inflate(R.layout.layout_airtickets_head, null);
        // Mode 0 has only one date, so the header's return-date line is hidden.
        if (ticketType == 0) {
            headerView.findViewById(R.id.tvRoundTripDateStick).setVisibility(View.GONE);
        }
        roundTripDateStickView = (TextView) headerView.findViewById(R.id.tvRoundTripDateStick);
        roundTripTypeStickView = (TextView) headerView.findViewById(R.id.tvRountTripTypeStick);
        priceStickView = (TextView) headerView.findViewById(R.id.tvAirTicketPriceStick);
        timeWeekStickView = (TextView) headerView.findViewById(R.id.tvTitleTimeWeekStick);
        startDateStickView = (TextView) headerView.findViewById(R.id.tvStartDateStick);
        roundTripTitleStickLayout = (RelativeLayout) headerView.findViewById(R.id.rtlyRountTripTitleStick);
        ticketListView.addHeaderView(headerView);

    }

    /**
     * 折叠栏动画
     */
    void initQuickReturn() {
        // 设置切换动画
        int headerHeight;
        // Mode 0 has a shorter bar, so the top bar may slide up 60dp; other modes slide it 100dp.
        // On a density 2.0 screen that gives a translation of -120 or -200 pixels.
        if (ticketType == 0) {
            headerHeight = QuickReturnUtils.dp2px(this, 60);
        } else {
            headerHeight = QuickReturnUtils.dp2px(this, 100);
        }
        // The bottom bar slides down by 60dp when scrolled away.
        int indicatorHeight = QuickReturnUtils.dp2px(this, 60);
        int headerTranslation = -headerHeight;
        logMessage("headerHeight = " + headerHeight + " indicatorHeight = "
                + " headerTranslation = " + headerTranslation);
        // footerLayout is passed as the sliding header and bottomLayout as the sliding footer,
        // both driven by the list's scrolling.
        QuickReturnListViewOnScrollListener quickReturnListener = new QuickReturnListViewOnScrollListener.Builder(
                QuickReturnViewType.TWITTER)
                .header(footerLayout)
                .footer(bottomLayout)
                .minHeaderTranslation(headerTranslation)
                .minFooterTranslation(indicatorHeight)
                .isSnappable(true)
                .build();
        ticketListView.setOnScrollListener(quickReturnListener);
    }

    /**
     * 根据当前日期设置头部文字信息
     */
    void updateDateTexts() {
        // Nothing is written until departDate is known, and mode 2 keeps the text built in
        // initFromIntent. returnDate is formatted without a null check, so modes 0 and 1 need the
        // toDate extra.
        if (departDate != null) {

            if (ticketType != 2) {
                // The text is the departure day and weekday, then the returnDate day with the
                // ticket_outbound_journey label in parentheses; both date views get the same
                // string.
                departDateView.setText(DateUtils.formatDate("yyyy-MM-dd", departDate.getTime())
                        + " " + DateUtils.getWeekDayName(this, departDate.getTime())
                        + "(" + DateUtils.formatDate("yyyy-MM-dd", returnDate.getTime()) + getString(R.string.ticket_outbound_journey) + ")");
                roundTripDateStickView.setText(DateUtils.formatDate("yyyy-MM-dd", departDate.getTime())
                        + " " + DateUtils.getWeekDayName(this, departDate.getTime())
                        + "(" + DateUtils.formatDate("yyyy-MM-dd", returnDate.getTime()) + getString(R.string.ticket_outbound_journey) + ")");
            }
        }
    }

    /**
     * 设置活动信息
     */
    void initFromIntent() {
        // Both dates come as Serializable extras "fromDate" and "toDate"; either may be absent.
        intent = getIntent();
        departDate = (Date) intent.getSerializableExtra("fromDate");
        returnDate = (Date) intent.getSerializableExtra("toDate");

        // Mode 0 hides both round-trip bars and shows the cities exactly as passed.
        if (ticketType == 0) {
            roundTripTitleStickLayout.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.GONE);
            fromCityView.setText(intent.getCharSequenceExtra("fromCity"));
            toCityView.setText(intent.getCharSequenceExtra("toCity"));
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            // Mode 1 writes its dates into the shared AirTicketOrderTempData: returnDate through
            // setOutboundJourneyDate and departDate through setInboundJourneyDate.
            if (ticketType == 1) {
                if (returnDate != null) {
                    AirTicketOrderTempData.getTempDataInsrance().setOutboundJourneyDate(returnDate);
                }
                if (departDate != null) {
                    AirTicketOrderTempData.getTempDataInsrance().setInboundJourneyDate(departDate);
                }

                stringBuffer.append(getString(R.string.ticket_inbound_journey));
                // departDate is used here without a check, so mode 1 needs the fromDate extra.
                startDateStickView.setText(DateUtils.formatDate("MM-dd", departDate.getTime()));
                timeWeekStickView.setText(DateUtils.getWeekDayName(this, departDate.getTime()));
                updateDateTexts();

                roundTripTypeStickView.setText(stringBuffer.toString());
                roundTripTypeStickView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_airticket_from_white, 0, 0, 0);
                bottomTitleView.setText(stringBuffer.toString());
                bottomTitleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_airticket_from_white, 0, 0, 0);
                fromCityView.setText(getString(R.string.ticket_outbound_inbound_journey) + ":  " + intent.getCharSequenceExtra("fromCity"));
                toCityView.setText(intent.getCharSequenceExtra("toCity"));
            } else {
                // Mode 2 builds its labels from the ticket stored under
                // "air_ticket_injourney_key", showing its arrival city first and its departure
                // city second because this leg flies back.
                roundTripDateStickView.setVisibility(View.GONE);
                stringBuffer.append(getString(R.string.ticket_outbound_inbound_journey));
                AirTicketDataItem airTicketDataItem = AirTicketOrderTempData.getTempDataInsrance().getTickets().get("air_ticket_injourney_key");
                if (airTicketDataItem != null) {
                    // This local shadows the departDate field, which stays unchanged. Departure
                    // times are seconds, so multiplying by 1000 gives the milliseconds DateUtils
                    // takes.
                    long departDate = Long.valueOf(airTicketDataItem.getDepartTime()) * 1000;
                    stringBuffer.append("   ").append(DateUtils.formatDate("yyyy-MM-dd", departDate)).append("   ").append(DateUtils.getWeekDayName(this, departDate)).append("   ").append(DateUtils.formatTime(airTicketDataItem.getDepartTime()))
                            .append(" - ").append(DateUtils.formatTime(airTicketDataItem.getArriveTime())).append("  ").append(airTicketDataItem.getAirCompanyName()).append(airTicketDataItem.getAirCompanyNo());
                    fromCityView.setText(getString(R.string.ticket_outbound_journey) + ":  " + airTicketDataItem.getArriveCityName());
                    toCityView.setText(airTicketDataItem.getDepartCityName());
                }
                roundTripTypeStickView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_airticket_to_white, 0, 0, 0);
                roundTripTypeStickView.setText(stringBuffer.toString());
                bottomTitleView.setText(stringBuffer.toString());
                bottomTitleView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_airticket_to_white, 0, 0, 0);
            }

            // Shared by modes 1 and 2; both need departDate set by now.
            startDateStickView.setText(DateUtils.formatDate("MM-dd", departDate.getTime()));
            shortDateView.setText(DateUtils.formatDate("MM-dd", departDate.getTime()));
            timeWeekStickView.setText(DateUtils.getWeekDayName(this, departDate.getTime()));
            roundTripTitleStickLayout.setVisibility(View.VISIBLE);
            titleBarLayout.setVisibility(View.VISIBLE);
        }

        // 筛选界面
        filterPopView
                .attachActivity(this)
                .setFilterListener(
                        new CnTicketFilterPopView.FilterListener() {
                            // Cancelling changes nothing; the list and buttons keep their state.
                            @Override
                            public void onCancel() {

                            }

                            // Rebuilds displayedTickets from allTickets with the three chosen
                            // option lists; a ticket stays only when it passes the time, company
                            // and class filters together.
                            @Override
                            public void onConfirm(
                                    ArrayList<AirTicketPopData> timeList,
                                    ArrayList<AirTicketPopData> companyList,
                                    ArrayList<AirTicketPopData> typeList) {
                                List<AirTicketDataItem> filteredList = new ArrayList<AirTicketDataItem>();
                                // 判断当前是不是选择的默认值
                                filterDefault = true;
                                // 判断是否找到数据
                                boolean hasData = false;
                                // Each ticket's classes are re-sorted by adult price so index 0 is
                                // the cheapest, which resets the shown fare before the class
                                // filter may choose another. The class list must not be empty or
                                // get(0) throws.
                                for (AirTicketDataItem item : allTickets) {
                                    Collections.sort(item.getClasszList(), new Comparator<Object>() {
                                        @Override
                                        public int compare(Object object1, Object object2) {
                                            return compareAdultPrice((AirTicketItemDetail) object1, (AirTicketItemDetail) object2);
                                        }

                                        // Ascending three-way compare of the parsed adult prices:
                                        // 800 against 1200 gives -1.
                                        public int compareAdultPrice(AirTicketItemDetail item1, AirTicketItemDetail item2) {
                                            return (AppUtils.parseFloatSafe(item1.getAdultPrice()) > AppUtils.parseFloatSafe(item2.getAdultPrice())) ? 1 : (AppUtils.parseFloatSafe(item1.getAdultPrice()) < AppUtils.parseFloatSafe(item2.getAdultPrice())) ? -1 : 0;
                                        }
                                    });
                                    item.setCurrentDisplayItem(item.getClasszList().get(0));

                                    boolean hasTime = false, hasCompany = false, hasType = false;

                                    // 时间段过滤器
                                    for (AirTicketPopData data : timeList) {
                                        // The entry with id 0 is the chosen-by-default "no limit"
                                        // option; when it is chosen the filter passes and the loop
                                        // stops there. Any entry reached before it, and every
                                        // entry when it is not chosen, clears filterDefault.
                                        if (data.getId() == 0 && data.isChoice()) {
                                            hasTime = true;
                                            break;
                                        }
                                        filterDefault = false;
                                        if (data.isChoice()) {
                                            // A chosen slot's time text is split at "-" into its
                                            // bounds and the ticket's departure, as HH:mm, is
                                            // tested against them; one matching slot is enough.
                                            String timeoption = data.getTime();
                                            String[] timeTab = timeoption.split("-");

                                            String hourString = DateUtils
                                                    .formatDate("HH:mm",
                                                            Long.valueOf(
                                                                    item.getDepartTime())
                                                                    * 1000);
                                            if (DateUtils.isInTimeRange(timeTab,
                                                    hourString)) {
                                                hasTime = true;
                                            }
                                        }
                                    }

                                    // 公司过滤器
                                    for (AirTicketPopData data : companyList) {
                                        // Same no-limit rule; otherwise the ticket's company name
                                        // must equal a chosen name, ignoring case.
                                        if (data.getId() == 0 && data.isChoice()) {
                                            hasCompany = true;
                                            break;
                                        }
                                        filterDefault = false;

                                        if (data.isChoice()
                                                && item.getAirCompanyName()
                                                .equalsIgnoreCase(data.getName())) {
                                            hasCompany = true;
                                        }
                                    }

                                    // 类型过滤器
                                    for (AirTicketPopData data : typeList) {
                                        // The first class whose type matches a chosen name becomes
                                        // the shown fare; the list is sorted by price, so that is
                                        // the cheapest fare of that type, and a later chosen type
                                        // that also matches replaces it.
                                        if (data.getId() == 0 && data.isChoice()) {
                                            hasType = true;
                                            break;
                                        }

                                        filterDefault = false;

                                        if (data.isChoice() && item.getClasszList() != null) {
                                            for (AirTicketItemDetail detail : item
                                                    .getClasszList()) {
                                                if (detail
                                                        .getClassType()
                                                        .equalsIgnoreCase(
                                                                data.getName())) {
                                                    hasType = true;
                                                    item.setCurrentDisplayItem(detail);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // All three flags must hold and each starts false, so an empty
                                    // option list rejects every ticket.
                                    if (hasTime && hasCompany && hasType) {
                                        filteredList.add(item);
                                        hasData = true;
                                    }
                                }

                                // The kept rows are sorted by time in the opposite of
                                // timeSortOrder, which is the order the last time-sort tap
                                // applied; after a price sort timeSortOrder was reset to
                                // TYPE_DESC, so this sorts ascending. No match goes to
                                // showEmptyState, which does nothing after a pull refresh.
                                if (filteredList.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    displayedTickets.clear();
                                    displayedTickets.addAll(filteredList);
                                    //按时间排序
                                    Collections.sort(displayedTickets, new AirDataComparator(
                                            AirDataComparator.SortKey.TYP_TIME,
                                            timeSortOrder == AirDataComparator.SortOrder.TYPE_ASC ? AirDataComparator.SortOrder.TYPE_DESC : AirDataComparator.SortOrder.TYPE_ASC));
                                    ticketAdapter.notifyDataSetChanged();
                                } else if (hasData) {
                                    //显示所有数据
                                    emptyView.setVisibility(View.GONE);
                                    displayedTickets.clear();
                                    displayedTickets.addAll(allTickets);
                                    //按时间排序
                                    Collections.sort(displayedTickets, new AirDataComparator(
                                            AirDataComparator.SortKey.TYP_TIME,
                                            timeSortOrder == AirDataComparator.SortOrder.TYPE_ASC ? AirDataComparator.SortOrder.TYPE_DESC : AirDataComparator.SortOrder.TYPE_ASC));
                                    ticketAdapter.notifyDataSetChanged();
                                } else {
                                    // No data
                                    showEmptyState(false, getString(R.string.order_air_ticket_nodata));
                                }
                                // Refreshes the buttons so the filter button shows whether a
                                // non-default option was reached.
                                updateSortButtons();
                            }
                        });

        // Created here, so reloadTickets must not run before initFromIntent.
        requestHelper = new DialogApiClient(this);
        // Renders displayedTickets into item_air_ticket_search rows; price, rebate and class come
        // from each ticket's current display class, set by the load and by the filter.
        ticketAdapter = new CommonAdapter<AirTicketDataItem>(this, R.layout.item_air_ticket_search, displayedTickets) {
            @Override
            protected void convert(ViewHolder holder, AirTicketDataItem item, int position) {
                // 时间
                holder.setText(R.id.tvStartTime, DateUtils.formatTime(item.getDepartTime()));
                holder.setText(R.id.tvToTime, DateUtils.formatTime(item.getArriveTime()));
                holder.setText(R.id.tvAirPortStart, item.getDepartAirport());
                holder.setText(R.id.tvAirPortTo, item.getArriveAirport());
                holder.setText(R.id.tvAirPortInfo, item.getAirCompanyName() + item.getAirCompanyNo() + item.getFlightNo() + "|" + item.getPlanesty());

                if (item.getCurrentDisplayItem() != null) {
                    // The adult price is cut to whole units and only the first character, the
                    // currency sign, is sized 14dp (the true flag means dip). Example: "1234.8"
                    // shows as ￥1234.
                    SpannableString sp = new SpannableString("￥" + (int) AppUtils.parseFloatSafe(item.getCurrentDisplayItem().getAdultPrice()));
                    sp.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tvPrice, sp);
                    // The rebate box appears only for a non-empty rebate above zero.
                    if (!TextUtils.isEmpty(item.getCurrentDisplayItem().getRebate()) && Float.valueOf(item.getCurrentDisplayItem().getRebate()) > 0) {
                        holder.getView(R.id.llytRebat).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tvAirticketRebate, "￥" + item.getCurrentDisplayItem().getRebate());
                    } else {
                        holder.getView(R.id.llytRebat).setVisibility(View.GONE);
                    }

                    // The discount value is divided by 10 and shown with one decimal plus the
                    // discount label; a result of 10 or more shows no label. Example: "85" gives
                    // 8.5, "100" gives 10.0 and nothing.
                    float discount = AppUtils.parseFloatSafe(item.getCurrentDisplayItem().getDiscount()) / 10.0f;
                    DecimalFormat df = new DecimalFormat("#.0");
                    String discountString = discount < 10 ? (df.format(discount) + getString(R.string.order_air_ticket_discount)) : "";
                    holder.setText(R.id.tvTicketType, item.getCurrentDisplayItem().getClassType() + discountString);
                }


                // Loads the airline logo, passing ic_airticket_date as the default image.
                ImageUtils.displayIcon(item.getAirLogoUrl(), (ImageView) holder.getView(R.id.ivAirCompanyIcon), R.drawable.ic_airticket_date);
            }
        };

        ticketListView.setAdapter(ticketAdapter);
        ticketListView.setOnItemClickListener(itemClickListener);

        // getIntent returns the launch intent, so the first load starts here once the adapter
        // exists.
        if (intent != null) {
            reloadTickets();
        }
    }

    /**
     * Header rows come before adapter rows, so the tapped position is reduced by
     * getHeaderViewsCount and a negative result, a header tap, is ignored. Example: with one
     * header, position 3 opens adapter item 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position - ticketListView.getHeaderViewsCount() > -1) {


                AirTicketDataItem ticket = ticketAdapter.getItem(position - ticketListView.getHeaderViewsCount());
                if (ticket != null) {
                    // The detail screen receives the ticket and the mode.
                    Intent intent = AirTicketDetailActivity_.createIntentBuilder(AirTicketsActivity.this).build();
                    intent.putExtra("airTicketDataItem", ticket);
                    intent.putExtra("ticketType", ticketType);
                    AppUtils.startActivitySlideIn(AirTicketsActivity.this, intent);
                }
            }
        }
    };

    /**
     * Modes 0 and 1 step back through movePrevDay and its after-today check. Mode 2 instead
     * refuses a day before returnDate and does not check today. 86400000 ms is one day.
     */
    void handlePrevDay() {
        if (ticketType == 1) {
            movePrevDay();
        } else if (ticketType == 2) {
            Date preDate = new Date(departDate.getTime()
                    - 86400000L);
            boolean isNotBeforeReturn = checkReturnNotBeforeDepart(
                    preDate, returnDate);
            if (isNotBeforeReturn) {
                departDate = new Date(departDate.getTime()
                        - 86400000L);
                AirTicketOrderTempData.getTempDataInsrance().setOutboundJourneyDate(departDate);
                reloadOnEmpty = true;
                reloadTickets();
            }
        } else {
            movePrevDay();
        }
    }

    /**
     * Opens the calendar with request code 8, handled in onActivityResult. Modes 0 and 1 allow
     * days from now on; mode 2 uses picker type 1 and allows days from the stored ticket's
     * departure, or from now when none is stored.
     */
    void showCalendarPicker() {
        if (ticketType == 0) {
            Intent intent = CalendarPickerActivity_.intentBuilder(this)
                    .withType(0)
                    .withMinDate(new Date(System.currentTimeMillis()))
                    .withSelectDate(new Date(departDate.getTime())).build();
            AppUtils.startActivityForResultSlide(this, intent, 8);
        } else if (ticketType == 1) {
            Intent intent = CalendarPickerActivity_.intentBuilder(this)
                    .withType(0)
                    .withMinDate(new Date(System.currentTimeMillis()))
                    .withSelectDate(new Date(departDate.getTime())).build();
            AppUtils.startActivityForResultSlide(this, intent, 8);
        } else if (ticketType == 2) {
            AirTicketDataItem item = AirTicketOrderTempData.getTempDataInsrance().getTickets().get("air_ticket_injourney_key");
            long minTime = System.currentTimeMillis();
            if (item != null)
                minTime = Long.valueOf(item.getDepartTime()) * 1000;

            Intent intent = CalendarPickerActivity_.intentBuilder(this)
                    .withType(1)
                    .withMinDate(new Date(minTime))
                    .withSelectDate(new Date(departDate.getTime())).build();
            AppUtils.startActivityForResultSlide(this, intent, 8);
        }
    }

    /**
     * Only mode 1 has an upper bound: if the next day is after returnDate,
     * checkDepartNotAfterReturn shows an alert and the day stays.
     */
    void handleNextDay() {
        if (ticketType == 1) {
            boolean isNotAfterReturn = checkDepartNotAfterReturn(
                    new Date(departDate.getTime() + 86400000L), returnDate);
            if (isNotAfterReturn) {
                moveNextDay();
            }
        } else {
            moveNextDay();
        }
    }

    /**
     * 向前移动一天
     */
    void movePrevDay() {
        // Stepping back is allowed only while DateUtils.isAfterToday holds for departDate;
        // otherwise an alert shows and nothing reloads. Modes 1 and 2 also store the new day in
        // AirTicketOrderTempData, each in its own field.
        if (DateUtils.isAfterToday(departDate.getTime())) {
            if (ticketType == 0) {
                departDate = new Date(departDate.getTime() - 86400000L);
            } else if (ticketType == 1) {
                departDate = new Date(departDate.getTime() - 86400000L);
                AirTicketOrderTempData.getTempDataInsrance().setInboundJourneyDate(departDate);
            } else if (ticketType == 2) {
                departDate = new Date(departDate.getTime() - 86400000L);
                AirTicketOrderTempData.getTempDataInsrance().setOutboundJourneyDate(departDate);
            }
            // A day step always clears the list on an empty or failed answer.
            reloadOnEmpty = true;
            reloadTickets();
        } else {
            showAlert(getString(R.string.air_ticket_choice_date_error));
        }
    }

    /**
     * Both callbacks are empty, so the dialog only informs.
     */
    void showAlert(String note) {
        DialogFactory dialogFactory = new DialogFactory(this);
        dialogFactory.noteDialog(note, getString(R.string.confirm),
                new DialogFactory.WarnCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    /**
     * Check if outJourney and inJourney is in correct sequence.
     */
    boolean checkDepartNotAfterReturn(Date outJourney, Date inJourney) {
        // Compares DateUtils.toDayKey values, so only what that key holds counts; an outJourney
        // key after inJourney's fails and shows the alert as a side effect. Mode 1 uses it to stay
        // on or before returnDate.
        boolean result = true;
        if (DateUtils.toDayKey(outJourney).compareTo(DateUtils.toDayKey(inJourney)) > 0) {
            result = false;
            showAlert(getString(R.string.air_ticket_choice_date_alter));
        }
        return result;
    }

    boolean checkReturnNotBeforeDepart(Date outJourney, Date inJourney) {
        // Mirror of checkDepartNotAfterReturn: fails, with its own alert, when outJourney's key
        // sorts before inJourney's. Mode 2 uses it to stay on or after returnDate.
        boolean result = true;
        if (DateUtils.toDayKey(outJourney).compareTo(DateUtils.toDayKey(inJourney)) < 0) {
            result = false;
            showAlert(getString(R.string.air_ticket_outjourney_date_alter));
        }
        return result;
    }

    /**
     * 向后移动一天
     */
    void moveNextDay() {
        // No bound is checked here; callers do that. A mode other than 0 to 2 leaves departDate
        // unchanged but still reloads.
        if (ticketType == 0) {
            departDate = new Date(departDate.getTime() + 86400000L);
        } else if (ticketType == 1) {
            departDate = new Date(departDate.getTime() + 86400000L);
            AirTicketOrderTempData.getTempDataInsrance().setInboundJourneyDate(departDate);
        } else if (ticketType == 2) {
            departDate = new Date(departDate.getTime() + 86400000L);
            AirTicketOrderTempData.getTempDataInsrance().setOutboundJourneyDate(departDate);
        }
        reloadOnEmpty = true;
        reloadTickets();
    }

    /**
     * Closes the screen with the same slide-out used by the back key.
     */
    void returnToPrevious() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * True from reloadTickets until any ticketCallback method runs; onRefreshStarted ignores pulls
     * meanwhile, while day steps and calendar picks do not check it.
     */
    boolean loading = false;


    /**
     * Resets the screen for a new search: filter button back to default, minimum price blank, no
     * sort button highlighted. Modes 0 and 1 send the intent's cities; mode 2 sends the stored
     * ticket's arrival city as departure and its departure city as arrival, and sends no
     * parameters when none is stored. departDate goes as whole seconds, so 1500 ms becomes "1".
     */
    private void reloadTickets() {
        filterDefault = true;
        minPriceView.setText("");
        updateDateTexts();
        sortKey = AirDataComparator.SortKey.TYPE_NOMAL;
        updateSortButtons();
        loading = true;
        refreshLayout.setRefreshing(true);
        Map<String, String> params = new HashMap<String, String>();
        if (ticketType == 0) {
            params.put("departCity", intent.getStringExtra("fromCity"));
            params.put("arriveCity", intent.getStringExtra("toCity"));
            params.put("departDate", "" + (departDate.getTime() / 1000));
        } else if (ticketType == 1) {
            params.put("departCity", intent.getStringExtra("fromCity"));
            params.put("arriveCity", intent.getStringExtra("toCity"));
            params.put("departDate", "" + (departDate.getTime() / 1000));
        } else {
            AirTicketDataItem item = AirTicketOrderTempData.getTempDataInsrance().getTickets().get("air_ticket_injourney_key");
            if (item != null) {
                params.put("departCity", item.getArriveCityName());
                params.put("arriveCity", item.getDepartCityName());
                if (departDate != null)
                    params.put("departDate", "" + (departDate.getTime() / 1000));
            }
        }
        // The answer arrives later in ticketCallback; the date texts below are updated at once
        // without waiting for it.
        requestHelper.showLoading("").get(ApiUrls.flightListPath,
                params, ticketCallback);

        if (departDate != null) {
            startDateStickView.setText(DateUtils.formatDate("MM-dd", departDate.getTime()));
            timeWeekStickView.setText(DateUtils.getWeekDayName(this, departDate.getTime()));

            shortDateView.setText(DateUtils.formatDate("MM-dd", departDate.getTime()));
            weekDateView.setText(DateUtils.getWeekDayName(this, departDate.getTime()));
        }
    }

    /**
     * Every failure method does the same four things: stop the pull spinner, clear loading, show
     * the network empty state (skipped when reloadOnEmpty is false) and cancel pending requests.
     */
    ApiClient.ApiCallback ticketCallback = new ApiClient.ApiCallback() {

        @Override
        public void onServiceError() {
            loading = false;
            refreshLayout.setRefreshComplete();
            showEmptyState(true, getString(R.string.empty_network));
            requestHelper.cancelPending();
        }

        @Override
        public void onNoNetwork() {
            refreshLayout.setRefreshComplete();
            loading = false;
            showEmptyState(true, getString(R.string.empty_network));
            requestHelper.cancelPending();
        }

        @Override
        public void onException(Exception e) {
            refreshLayout.setRefreshComplete();
            loading = false;
            showEmptyState(true, getString(R.string.empty_network));
            requestHelper.cancelPending();
        }

        @Override
        public void onFailure(String s) {
            loading = false;
            showEmptyState(true, getString(R.string.empty_network));
            refreshLayout.setRefreshComplete();
            requestHelper.cancelPending();
        }

        @Override
        public void onSuccess(String response) {
            logMessage("response_json_string:" + response);

            requestHelper.cancelPending();
            refreshLayout.setRefreshComplete();
            loading = false;

            // allTickets is cleared before parsing, so an answer without rows empties it; if
            // reloadOnEmpty is false the old rows stay shown while the sort and filter buttons
            // stop responding.
            allTickets.clear();
            AirTickets tickets = AppUtils.fromJson(response, AirTickets.class);
            if (tickets != null && tickets.getData() != null && tickets.getData().getList().size() >= 1) {
                // In mode 2 on the same day as returnDate, only flights departing after the stored
                // ticket arrives are kept. The times are compared as text, which follows numeric
                // order when both have the same number of digits, e.g. "1000500" after "1000200".
                if (ticketType == 2 && DateUtils.toDayKey(departDate).compareTo(DateUtils.toDayKey(returnDate)) == 0) {
                    AirTicketDataItem item = AirTicketOrderTempData.getTempDataInsrance().getInJourneyTicket();
                    //同一天时只保留出发时间晚于已选航班到达时间的航班
                    String arriveTime = item.getArriveTime();
                    for (AirTicketDataItem temp : tickets.getData().getList()) {
                        if (temp.getDepartTime().compareTo(arriveTime) > 0)
                            allTickets.add(temp);
                    }
                } else {
                    allTickets.addAll(tickets.getData().getList());
                }
            }

            if (allTickets.size() > 0) {
                // Filter options are rebuilt from the loaded rows; each list starts with a chosen
                // "no limit" entry with id 0, which onConfirm treats as pass-all.
                List<AirTicketPopData> companyList = new CopyOnWriteArrayList<AirTicketPopData>();
                companyList.add(new AirTicketPopData(0, true, getString(R.string.no_limit), 0));

                List<AirTicketPopData> classList = new CopyOnWriteArrayList<AirTicketPopData>();
                classList.add(new AirTicketPopData(0, true, getString(R.string.no_limit), 0));

                // min tracks the lowest cheapest fare, with 0 meaning unset, so a zero fare is
                // replaced by the next one. Example: cheapest fares 980, 650 and 720 show ￥650.
                int min = 0;
                // position is raised before use, so a new company's id is its ticket's index in
                // allTickets plus 2 and never equals the no-limit id 0.
                int position = 1;
                for (AirTicketDataItem item : allTickets) {
                    //重新排序
                    Collections.sort(item.getClasszList(), new Comparator<Object>() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareAdultPrice((AirTicketItemDetail) object1, (AirTicketItemDetail) object2);
                        }

                        public int compareAdultPrice(AirTicketItemDetail item1, AirTicketItemDetail item2) {
                            return (AppUtils.parseFloatSafe(item1.getAdultPrice()) > AppUtils.parseFloatSafe(item2.getAdultPrice())) ? 1 : (AppUtils.parseFloatSafe(item1.getAdultPrice()) < AppUtils.parseFloatSafe(item2.getAdultPrice())) ? -1 : 0;
                        }
                    });
                    // The cheapest class becomes the shown fare; the class list must not be empty.
                    item.setCurrentDisplayItem(item.getClasszList().get(0));
                    if (min > 0)
                        min = Math.min(min, (int) AppUtils.parseFloatSafe(item.getClasszList().get(0).getAdultPrice()));
                    else
                        min = (int) AppUtils.parseFloatSafe(item.getClasszList().get(0).getAdultPrice());

                    position++;
                    //过滤航空公司
                    boolean hasCompany = false;
                    // Companies are matched by name ignoring case, so the first ticket of each
                    // company supplies its single entry.
                    for (AirTicketPopData data : companyList) {
                        if (data.getName().equalsIgnoreCase(item.getAirCompanyName())) {
                            hasCompany = true;
                            break;
                        }
                    }
                    if (!hasCompany) {
                        companyList.add(new AirTicketPopData(position, false, item.getAirCompanyName(), 0));
                    }
                    // Class ids restart at 2 for each ticket and follow the class's place in that
                    // ticket's sorted list, so two class entries can share an id.
                    int classPosition = 1;
                    for (AirTicketItemDetail itemDetail : item.getClasszList()) {
                        boolean hasName = false;
                        for (AirTicketPopData data : classList) {
                            if (data.getName().equalsIgnoreCase(itemDetail.getClassType())) {
                                hasName = true;
                                break;
                            }
                        }
                        classPosition++;
                        if (!hasName) {
                            classList.add(new AirTicketPopData(classPosition, false, itemDetail.getClassType(), 0));
                        }
                    }
                }
                minPriceView.setText("￥" + min);
                // The popup gets the new options and resetFilters is called, then the list shows
                // every ticket sorted by time with TYPE_DESC.
                filterPopView.setCompanyAndTypeData(companyList, classList);
                filterPopView.resetFilters();
                // Data found
                emptyView.setVisibility(View.GONE);
                displayedTickets.clear();
                displayedTickets.addAll(allTickets);
                //默认按时间排序
                Collections.sort(displayedTickets, new AirDataComparator(
                        AirDataComparator.SortKey.TYP_TIME,
                        AirDataComparator.SortOrder.TYPE_DESC));
                ticketAdapter.notifyDataSetChanged();
            } else {
                //无数据
                showEmptyState(false, getString(R.string.order_air_ticket_nodata));
            }

        }
    };


    /**
     * hidden is true for network failures and selects info type 5; false is used for an empty
     * result and selects type 4. With reloadOnEmpty false nothing changes, so a pull refresh keeps
     * the rows.
     */
    private void showEmptyState(boolean hidden, String note) {
        if (reloadOnEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            displayedTickets.clear();
            ticketAdapter.notifyDataSetChanged();
            if (hidden) {
                emptyView.setEmptyInfo(5,
                        note, null);
            } else {
                emptyView.setEmptyInfo(4, note, null);
            }

        }
    }

    /**
     * The sort and filter buttons do nothing until a load has produced tickets.
     */
    void onTimeSortClicked() {
        if (allTickets.size() > 0) {
            toggleTimeSort();
        }
    }

    void onFilterClicked() {
        if (allTickets.size() > 0) {
            filterPopView.showPopup();
        }
    }

    void onPriceSortClicked() {
        if (allTickets.size() > 0) {
            togglePriceSort();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The finish receiver is registered here and unregistered in onDestroy, so it listens for
        // the whole life of the activity.
        IntentFilter filter = new IntentFilter("com.pelrirex.mansinthe.airtickets");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * True while no non-default filter option has been reached; reloadTickets and each onConfirm
     * start it at true, and updateSortButtons reads it for the filter button.
     */
    private boolean filterDefault = true;
    /**
     * 关闭动作广播接收器
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        // type 0, the value used when the extra is absent, and any value other than 1 or 2 close
        // this screen; 1 closes it only in mode 1 and 2 only in mode 2.
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 0) {
                AirTicketsActivity.this.finish();
            } else if (type == 1) {
                //关闭机票相关界面
                if (ticketType == 1)
                    AirTicketsActivity.this.finish();
            } else if (type == 2) {
                if (ticketType == 2)
                    AirTicketsActivity.this.finish();
            } else {
                AirTicketsActivity.this.finish();
            }
        }
    };

    /**
     * Sorts by price in the stored order, then flips it, so taps alternate cheapest first and
     * dearest first; updateSortButtons then resets timeSortOrder to TYPE_DESC.
     */
    void togglePriceSort() {
        sortKey = AirDataComparator.SortKey.TYPE_PRICE;
        Collections.sort(displayedTickets,
                new AirDataComparator(sortKey, priceSortOrder));

        if (priceSortOrder == AirDataComparator.SortOrder.TYPE_ASC) {
            priceSortOrder = AirDataComparator.SortOrder.TYPE_DESC;
        } else {
            priceSortOrder = AirDataComparator.SortOrder.TYPE_ASC;
        }
        ticketAdapter.notifyDataSetChanged();
        updateSortButtons();
    }

    /**
     * Works like togglePriceSort for departure time; the first tap after a price sort uses
     * TYPE_DESC, and updateSortButtons then resets priceSortOrder to TYPE_ASC.
     */
    void toggleTimeSort() {
        sortKey = AirDataComparator.SortKey.TYP_TIME;
        Collections.sort(displayedTickets, new AirDataComparator(sortKey,
                timeSortOrder));

        if (timeSortOrder == AirDataComparator.SortOrder.TYPE_ASC) {
            timeSortOrder = AirDataComparator.SortOrder.TYPE_DESC;
        } else {
            timeSortOrder = AirDataComparator.SortOrder.TYPE_ASC;
        }
        ticketAdapter.notifyDataSetChanged();
        updateSortButtons();
    }

    /**
     * Highlights the button for sortKey, labelled from its stored order, which after a toggle is
     * the order the next tap will apply. The other button goes plain and its order is reset.
     * TYPE_NOMAL leaves both plain and keeps both orders. The filter button is highlighted
     * whenever filterDefault is false.
     */
    void updateSortButtons() {
        //时间顺序
        if (AirDataComparator.SortKey.TYP_TIME == sortKey) {
            if (AirDataComparator.SortOrder.TYPE_ASC == timeSortOrder) {
                timeSortButton.setText(R.string.ticket_sort_time_asc);
            } else {
                timeSortButton.setText(R.string.ticket_sort_time_desc);
            }
            timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_time_hit, 0, 0);
            timeSortButton.setTextColor(getResources().getColor(R.color.btn_sort_title_p));

            priceSortButton.setText(getString(R.string.ticket_sort_price));
            priceSortButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_price, 0, 0);
            priceSortButton.setTextColor(getResources().getColor(R.color.btn_sort_title));

            priceSortOrder = AirDataComparator.SortOrder.TYPE_ASC;
        } else if (AirDataComparator.SortKey.TYPE_PRICE == sortKey) {
            //价格排序
            if (AirDataComparator.SortOrder.TYPE_ASC == priceSortOrder) {
                priceSortButton.setText(R.string.ticket_sort_price_asc);
            } else {
                priceSortButton.setText(R.string.ticket_sort_price_desc);
            }
            priceSortButton.setTextColor(getResources().getColor(R.color.btn_sort_title_p));
            priceSortButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_price_hit, 0, 0);

            timeSortButton.setText(R.string.ticket_sort_time);
            timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_time, 0, 0);
            timeSortButton.setTextColor(getResources().getColor(R.color.btn_sort_title));

            timeSortOrder = AirDataComparator.SortOrder.TYPE_DESC;
        } else {
            //默认点击效果
            timeSortButton.setText(R.string.ticket_sort_time);
            timeSortButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_time, 0, 0);
            timeSortButton.setTextColor(getResources().getColor(R.color.btn_sort_title));

            priceSortButton.setText(getString(R.string.ticket_sort_price));
            priceSortButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_price, 0, 0);
            priceSortButton.setTextColor(getResources().getColor(R.color.btn_sort_title));
        }
        if (filterDefault) {
            filterButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_filter, 0, 0);
            filterButton.setTextColor(getResources().getColor(R.color.btn_sort_title));
        } else {
            filterButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.btn_sort_filter_hit, 0, 0);
            filterButton.setTextColor(getResources().getColor(R.color.btn_sort_title_p));
        }
    }

    /**
     * A touch that no view consumes hides the filter popup before the normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        filterPopView.hidePopup();

        return super.onTouchEvent(event);
    }

    /**
     * Back first closes an open filter popup and consumes the key; otherwise the screen finishes
     * with the slide-out and the key still goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Intercept 'BACK' key event
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterPopView.getVisibility() == View.VISIBLE) {
                filterPopView.hidePopup();
                return true;
            }
            AppUtils.finishSlideOut(this);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The body is empty, so the log calls in this class produce no output.
     */
    private void logMessage(String message) {
    }

    /**
     * Handles the calendar result for request code 8; resultCode is not checked, only that data
     * carries a "date". Mode 0 accepts any day, mode 1 rejects a day after returnDate and mode 2
     * one before it; an accepted day is stored (also in AirTicketOrderTempData for modes 1 and 2)
     * and reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;
        switch (requestCode) {
            case 8:
                // This local shadows the field; the field changes only through this.departDate
                // below.
                Date departDate = (Date) data.getSerializableExtra("date");
                if (departDate != null) {
                    if (ticketType == 0) {
                        this.departDate = departDate;
                        reloadOnEmpty = true;
                        reloadTickets();
                    } else if (ticketType == 1) {
                        if (checkDepartNotAfterReturn(departDate, returnDate)) {
                            AirTicketOrderTempData.getTempDataInsrance().setInboundJourneyDate(departDate);
                            this.departDate = departDate;
                            reloadOnEmpty = true;
                            reloadTickets();
                        }
                    } else if (ticketType == 2) {
                        if (checkReturnNotBeforeDepart(departDate, returnDate)) {
                            AirTicketOrderTempData.getTempDataInsrance().setOutboundJourneyDate(departDate);
                            this.departDate = departDate;
                            reloadOnEmpty = true;
                            reloadTickets();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        if (!loading) {
            reloadOnEmpty = false;
            reloadTickets();
        }
    }
}
