/*
 * Shows one flight and its cabin classes sorted by adult price, and lets the user book a class or
 * open its refund rules. setupViews builds the list adapter and reads the flight from the
 * "airTicketDataItem" extra. It fills the header and title, then hands the flight to bindDataItem,
 * which fills the airline line, sorts and shows the classes and toggles the empty view. Tapping a
 * class's order button stores the flight in AirTicketOrderTempData according to ticketType and
 * opens either the order screen or a further ticket search. A broadcast on
 * "com.pelrirex.mansinthe.airtickets" may finish the screen, depending on its type extra.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.airTicket.AirTickeDetailData;
import com.pelrirex.mansinthe.model.airTicket.AirTicketDataItem;
import com.pelrirex.mansinthe.model.airTicket.AirTicketItemDetail;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderTempData;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.EmptyView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;

/***
 * 选择机票-购票页
 * 
 */
public class AirTicketDetailActivity extends Activity {

    ListView orderList;
    TextView fromCityView;
    TextView fromTimeView;
    TextView fromAirportView;
    TextView toCityView;
    TextView toTimeView;
    TextView toAirportView;
    TextView transferView;
    TextView spendTimeView;
    TextView airInfoView;
    TextView titleView;

    EmptyView emptyView;

    /**
     * Journey mode, 0 unless set from the "ticketType" extra. In orderListener, 0 books a one-way
     * ticket, 1 stores the flight and opens another search in mode 2, and any other value
     * completes a round trip.
     */
    int ticketType;

    /**
     * Obtained in setupViews from getTempDataInsrance(); orderListener writes the chosen journey
     * into it for the screens that follow.
     */
    AirTicketOrderTempData tempData;
    /**
     * The flight on show; orderListener sets the chosen cabin class on it before storing it in
     * tempData.
     */
    AirTicketDataItem dataItem;

    private CommonAdapter<AirTicketItemDetail> adapter;
    private DialogApiClient loadingDialog;

    /**
     * Each failure path only cancels the loading dialog. On success a non-null parse replaces
     * dataItem and rebinds it, and bindDataItem then cancels the dialog too.
     */
    ApiClient.ApiCallback requestCallback = new ApiClient.ApiCallback() {

        @Override
        public void onServiceError() {
            loadingDialog.cancelPending();
        }

        @Override
        public void onNoNetwork() {
            loadingDialog.cancelPending();
        }

        @Override
        public void onException(Exception e) {
            loadingDialog.cancelPending();
        }

        @Override
        public void onFailure(String message) {
            loadingDialog.cancelPending();
        }

        @Override
        public void onSuccess(String response) {
            AirTickeDetailData airTicketData = AppUtils.fromJson(response, AirTickeDetailData.class);
            if (airTicketData != null) {
                dataItem = airTicketData.getData();
                bindDataItem(dataItem);
            }
            onResponse(response);
        }
    };
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra reads as 0 and finishes the screen whatever ticketType is.
            // Types 1 and 2 finish it only when they equal ticketType, and any other value does
            // nothing.
            int type = intent.getIntExtra("type", 0);
            if (type == 0) {
                finish();
            } else if (type == 1) {
                if (ticketType == 1) {
                    finish();
                }
            } else if (type == 2) {
                if (ticketType == 2) {
                    finish();
                }
            }
        }
    };

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here by returning true, so leaving goes through goBack's slide-out
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    void refreshView() {

        // setupViews must run first: it creates adapter and loadingDialog, which bindDataItem
        // uses.
        setupViews();
        // This only sets the empty view's message; whether it is visible is decided in
        // bindDataItem.
        showEmptyView();
    }

    void showEmptyView() {
        emptyView.setEmptyInfo(1, R.string.order_air_ticket_nodata, null);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    @SuppressWarnings("unused")
    void setupViews() {

        tempData = AirTicketOrderTempData.getTempDataInsrance();

        // One row per AirTicketItemDetail. Each row's buttons carry their item as a tag, so a
        // single pair of listeners serves every row.
        adapter = new CommonAdapter<AirTicketItemDetail>(this, R.layout.item_air_ticket_detail) {

            View.OnClickListener retreatListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AirTicketItemDetail item = (AirTicketItemDetail) v.getTag();
                    // The tag is set in convert; without both the flight and the item there is no
                    // contact number or refund summary to show.
                    if (dataItem == null || item == null) {
                        return;
                    }
                    new DialogFactory(AirTicketDetailActivity.this).refundDeclareDialog(dataItem.getBillContactTel(), item.getTgqSummary()).show();
                }
            };

            private View.OnClickListener orderListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 舱位选择
                    AirTicketItemDetail item = (AirTicketItemDetail) v.getTag();

                    if (dataItem != null) {
                        dataItem.setChoiceAirTypeItem(item);
                    }
                    if (ticketType == 0) {
                        tempData.setTicketType(AirTicketOrderTempData.JourneyType.ONE_WAY);
                        tempData.putOneWayTicket(dataItem);
                        AppUtils.startActivitySlideIn(AirTicketDetailActivity.this, CreateAirTicketOrderActivity_.intentBuilder(AirTicketDetailActivity.this).build());
                    } else if (ticketType == 1) {
                        tempData.setTicketType(AirTicketOrderTempData.JourneyType.OUTBOUND_JURNEY);
                        tempData.putInJourney(dataItem);
                        // The next search starts in mode 2 and gets both journey dates saved in
                        // tempData.
                        Intent intent = AirTicketsActivity_.intentBuilder(AirTicketDetailActivity.this).build();
                        intent.putExtra("ticketType", 2);
                        intent.putExtra("toDate", tempData.getInboundJourneyDate());
                        intent.putExtra("fromDate", tempData.getOutboundJourneyDate());
                        AppUtils.startActivitySlideIn(AirTicketDetailActivity.this, intent);
                    } else {
                        tempData.setTicketType(AirTicketOrderTempData.JourneyType.ROUND_TRIP);
                        tempData.putOutJourney(dataItem);
                        AppUtils.startActivitySlideIn(AirTicketDetailActivity.this, CreateAirTicketOrderActivity_.intentBuilder(AirTicketDetailActivity.this).build());
                    }
                }
            };

            @Override
            protected void convert(ViewHolder helper, AirTicketItemDetail item, int position) {
                helper.setText(R.id.tvTicketType, item.getClassType());
                // The price is cut to a whole number, so "1234.5" shows as "￥1234", and the span
                // shrinks only character 0, the yen sign, to 14dp.
                SpannableStringBuilder sp = new SpannableStringBuilder("￥" + (int) AppUtils.parseFloatSafe(item.getAdultPrice()));
                sp.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) helper.getView(R.id.tvTicketPrice)).setText(sp);

                // 优惠
                float discount = AppUtils.parseFloatSafe(item.getDiscount()) / 10f;
                // The raw discount is divided by 10, so "85" becomes 8.5 and shows as "8.5" plus
                // the discount suffix, while "100" gives 10 and hides the label. The pattern "#.0"
                // always prints one decimal and drops a zero integer part, so 0.5 prints as ".5".
                DecimalFormat df = new DecimalFormat("#.0");
                if (discount < 10f) {
                    helper.getView(R.id.tvTicketDisCount).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tvTicketDisCount, df.format(discount) + getString(R.string.order_air_ticket_discount));
                } else {
                    helper.getView(R.id.tvTicketDisCount).setVisibility(View.GONE);
                }

                // 返现
                if (!TextUtils.isEmpty(item.getRebate()) && Float.valueOf(item.getRebate()) > 0) {
                    // The rebate row appears only for a non-empty rebate above zero, and shows the
                    // rebate string as given, for example "￥30".
                    helper.getView(R.id.llytRebate).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tvAirticketRebate, "￥" + item.getRebate());
                } else {
                    helper.getView(R.id.llytRebate).setVisibility(View.GONE);
                }

                // Tagging on every bind keeps each button's tag in step with the item its row
                // currently shows.
                helper.getView(R.id.tvAirTicketOrder).setTag(item);
                helper.getView(R.id.tvAirTicketOrder).setOnClickListener(orderListener);

                helper.getView(R.id.tvTicketRetreat).setTag(item);
                helper.getView(R.id.tvTicketRetreat).setOnClickListener(retreatListener);
            }
        };

        loadingDialog = new DialogApiClient(this);

        orderList.setAdapter(adapter);
        orderList.setOnItemClickListener(itemClickListener);

        // The flight comes from the launch intent; the header lines below read it directly.
        dataItem = (AirTicketDataItem) getIntent().getSerializableExtra("airTicketDataItem");

        fromCityView.setText(dataItem.getDepartCityName());
        fromAirportView.setText(dataItem.getDepartAirport() + dataItem.getDepartTerminal());
        fromTimeView.setText(DateUtils.formatTime(dataItem.getDepartTime()));
        toCityView.setText(dataItem.getArriveCityName());
        toAirportView.setText(dataItem.getArriveAirport() + dataItem.getArriveTerminal());
        toTimeView.setText(DateUtils.formatTime(dataItem.getArriveTime()));
        spendTimeView.setText("约" + DateUtils.formatDuration(dataItem.getDepartTime(), dataItem.getArriveTime()));
        if (dataItem != null) {
            if (ticketType == 0) {
                // departTime is taken as seconds and multiplied by 1000 before both date calls.
                // Mode 0 shows date and weekday alone, while modes 1 and 2 append the one-way or
                // round-trip label.
                titleView.setText(DateUtils.formatDate("MM月dd日", Long.valueOf(dataItem.getDepartTime()) * 1000) + " " + DateUtils.getWeekDayName(this, Long.valueOf(dataItem.getDepartTime()) * 1000));
            } else if (ticketType == 1) {
                titleView.setText(DateUtils.formatDate("MM月dd日", Long.valueOf(dataItem.getDepartTime()) * 1000) + " " + DateUtils.getWeekDayName(this, Long.valueOf(dataItem.getDepartTime()) * 1000) + "("
                        + getString(R.string.order_air_ticket_one_way) + ")");
            } else if (ticketType == 2) {
                titleView.setText(DateUtils.formatDate("MM月dd日", Long.valueOf(dataItem.getDepartTime()) * 1000) + " " + DateUtils.getWeekDayName(this, Long.valueOf(dataItem.getDepartTime()) * 1000) + "("
                        + getString(R.string.order_air_ticket_round_trip) + ")");
            }
        }
        bindDataItem(dataItem);
    }

    /**
     * Called from setupViews and from requestCallback.onSuccess, it relies on adapter and
     * loadingDialog, which setupViews creates before its call. A null item gives the adapter null
     * and shows the empty view.
     */
    private void bindDataItem(AirTicketDataItem item) {

        if (item != null) {
            transferView.setText(AppUtils.getAirTransferName(getResources(), item.getTransfer()));
            ImageUtils.displayIcon(item.getAirLogoUrl(), (ImageView) findViewById(R.id.ivAirPortIcon), R.drawable.ic_airticket_date);

            TextView airInfoView = (TextView) findViewById(R.id.tvAirInfo);
            // Builds company name, company code and flight number, then "   |   " plane type "   |
            // " meal text. A meal of "1" gives the with-food text; any other value, or an empty
            // one, gives the without-food text.
            StringBuffer airText = new StringBuffer(item.getAirCompanyName());
            airText.append(item.getAirCompanyNo());
            airText.append(item.getFlightNo()).append("   |   ").append(item.getPlanesty()).append("   |   ");
            if (!TextUtils.isEmpty(item.getMeal())) {
                if (Integer.valueOf(item.getMeal()) == 1) {
                    airText.append(getString(R.string.order_air_contain_food));
                } else {
                    airText.append(getString(R.string.order_air_uncontain_food));
                }
            } else {
                airText.append(getString(R.string.order_air_uncontain_food));
            }
            airInfoView.setText(airText.toString());
        }

        // Cabin classes are listed by ascending adult price
        if (item != null && item.getClasszList() != null) {
        // Sorting is done in place on the flight's own list, which is the list then handed to the
        // adapter. For example, prices "980", "650" and "1200" show as 650, 980 and 1200; equal
        // prices compare as 0.
        Collections.sort(item.getClasszList(), new Comparator() {

            @Override
            public int compare(Object obj0, Object obj1) {
                return compareByPrice((AirTicketItemDetail) obj0, (AirTicketItemDetail) obj1);
            }

            public int compareByPrice(AirTicketItemDetail obj0, AirTicketItemDetail obj1) {
                return AppUtils.parseFloatSafe(obj0.getAdultPrice()) > AppUtils.parseFloatSafe(obj1.getAdultPrice()) ? 1 : AppUtils.parseFloatSafe(obj0.getAdultPrice()) < AppUtils.parseFloatSafe(obj1
                        .getAdultPrice()) ? -1 : 0;
            }
        });
        }

        // The empty view shows when there is no flight, no class list or an empty one.
        if (item == null || item.getClasszList() == null || item.getClasszList().size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setData(item != null ? item.getClasszList() : null);
        loadingDialog.cancelPending();
    }

    private void onResponse(String response) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver is active for the
        // activity's lifetime.
        registerReceiver(finishReceiver, new IntentFilter("com.pelrirex.mansinthe.airtickets"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
