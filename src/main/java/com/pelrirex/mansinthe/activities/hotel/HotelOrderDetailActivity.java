/*
 * Shows one hotel order: it loads the order by id, fills the header and item rows, and lets the
 * user call the hotel, open a map, view the cash-back details or cancel the order. initialize must
 * run after the view fields and orderId are set; it builds the dialog helper, cancel dialog,
 * request client and pull-to-refresh, then starts the first load. Each successful load or cancel
 * passes through showOrderDetail, which stores the order in orderDetail for the click handlers. A
 * successful cancel sets orderChanged, which decides the result handed back when the screen
 * closes.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelOrderDetailModel;
import com.pelrirex.mansinthe.model.hotel.HotelOrderDetailModelData;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.ItemText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Pull-to-refresh calls onRefreshStarted, which re-runs the same detail request as the first load.
 */
public class HotelOrderDetailActivity extends Activity implements OnRefreshListener {

    /**
     * Built in initDialogAndRefresh; showConsultant uses it without a null check, so it must exist
     * before any click.
     */
    private DialogFactory dialogHelper;
    PullToRefreshLayout refreshLayout;
    ParallaxScrollView scrollView;
    TextView titleText;
    TextView hotelNameText;
    TextView dateText;
    ItemText roomNumItem;
    TextView orderIdText;
    ItemText personalItem;
    ItemText phoneItem;
    ItemText arrivalLateTimeItem;
    ItemText hotelAddressItem;
    ItemText hotelTelItem;
    LinearLayout redPacketLayout;
    ItemText redPacketItem;
    ItemText priceItem;
    Button cancelButton;

    /**
     * Read from the intent extras before initialize runs; sent as the "orderId" parameter of both
     * the detail request and the cancel request.
     */
    String orderId;
    /**
     * Created in initDialogAndRefresh, so no request can be made before that setup step.
     */
    private DialogApiClient requester;
    private Dialog cancelDialog;
    /**
     * Null until the first successful load; callHotel, openMap and showConsultant skip their work
     * while it is null.
     */
    private HotelOrderDetailModelData orderDetail;
    /**
     * Becomes true only after a successful cancel and is never reset, so one cancel is enough to
     * report a change.
     */
    private boolean orderChanged = false;

    /**
     * Sets RESULT_OK only when an order was cancelled here; otherwise the activity keeps Android's
     * default result, RESULT_CANCELED, so the caller can tell whether to reload.
     */
    void finishWithResult() {
        if (orderChanged) {
            setResult(Activity.RESULT_OK);
        }
        AppUtils.finishSlideOut(this);
    }

    /**
     * The back key is handled on key-up so it goes through finishWithResult and its slide-out exit
     * instead of the default finish.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    void initialize() {
        initData();
    }

    /**
     * Order matters: initDialogAndRefresh creates requester and wires refreshLayout, which
     * startRefresh uses right after; the plain title is set first and is replaced by the status
     * title once data arrives.
     */
    private void initData() {
        initDialogAndRefresh();
        setDefaultTitle();
        startRefresh();
        placeholder();
    }

    /**
     * Shows the refresh indicator by hand for the first load, because the user has not pulled.
     */
    private void startRefresh() {
        refreshLayout.setRefreshing(true);
        requestOrderDetail();
    }

    private void placeholder() {

    }

    private void log(String content) {

    }

    /**
     * Every callback ends the refresh indicator. Only onSuccess changes the screen: it parses the
     * JSON into HotelOrderDetailModel, binds its data and sets the scroll view visible. On
     * failure, service error, no network or exception, whatever was shown before stays as it was.
     */
    private void requestOrderDetail() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        requester.get(ApiUrls.hotelOrderDetailPath,
                params, new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String responseString) {
                        log("response_json_string = " + responseString);
                        refreshLayout.setRefreshComplete();

                        HotelOrderDetailModel result = AppUtils
                                .fromJson(
                                        responseString,
                                        HotelOrderDetailModel.class);

                        showOrderDetail(result.getData());
                        scrollView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onFailure(String responseString) {
                        refreshLayout.setRefreshComplete();
                    }

                    @Override
                    public void onServiceError() {
                        refreshLayout.setRefreshComplete();
                    }

                    @Override
                    public void onNoNetwork() {
                        refreshLayout.setRefreshComplete();
                    }

                    @Override
                    public void onException(Exception e) {
                        refreshLayout.setRefreshComplete();
                    }

                });

    }

    /**
     * Does nothing before the first load or when the order has no hotel phone.
     */
    void callHotel() {

        if (orderDetail != null) {

            String hotelPhone = orderDetail.getHotelPhone();
            if (!TextUtils.isEmpty(hotelPhone)) {
                AppUtils.dialNumber(hotelPhone, this);
            }
        }

    }

    /**
     * Both coordinates are parsed first, so a value that is not a number returns quietly and opens
     * nothing. Otherwise a geo: URI with 0,0 coordinates and the hotel name as its query goes to
     * an external map app. The parsed coordinates are used only by the in-app map fallback.
     */
    void openMap() {

        if (orderDetail != null) {

            try {
                float latitude = Float.parseFloat(orderDetail.getLatitude());
                float longitude = Float.parseFloat(orderDetail.getLongitude());
                try {
                    String uri = "geo:0,0?q=" + orderDetail.getHotelName();
                    log("uri = " + uri);
                    startActivity(new Intent(
                            android.content.Intent.ACTION_VIEW, Uri
                                    .parse(uri)));
                } catch (ActivityNotFoundException e) {

                    // no external map app, fall back to the in-app map
                    Intent intent = HotelMapActivity_
                            .intentBuilder(this).name(orderDetail.getHotelName())
                            .latitude(latitude)
                            .longitude(longitude)
                            .build();
                    AppUtils.startActivitySlideIn(this, intent);

                }

            } catch (NumberFormatException e) {

                return;
            }

        }

    }

    /**
     * Keeps the data in orderDetail, then rebinds every row from it. The cancel button shows only
     * when allowCancel is exactly "1"; any other value hides it. cancelOrder relies on this rebind
     * to hide the button after a cancel.
     */
    private void showOrderDetail(HotelOrderDetailModelData data) {

        orderDetail = data;
        showStatusTitle(orderDetail);
        hotelNameText.setText(orderDetail.getHotelName());
        dateText.setText(formatStayDates(orderDetail.getArrivalDate(),
                orderDetail.getDepartureDate()));
        // The id shown is the one from the intent, not one read from the response.
        orderIdText.setText(getString(R.string.hotel_order_detail_id_title)
                + orderId);

        setRoomItem(roomNumItem,
                getString(R.string.hotel_order_detail_room_num_title),
                orderDetail.getRoomNum(), orderDetail.getRoomName(), false);
        setItem(personalItem,
                getString(R.string.hotel_order_detail_presonal_title),
                joinPersons(orderDetail.getPersons()),
                false);
        setItem(phoneItem,
                getString(R.string.hotel_order_detail_phone_title),
                orderDetail.getPhone(),
                false);

        showArrivalLateTime(orderDetail);

        setItem(hotelAddressItem,
                getString(R.string.hotel_order_detail_hotel_address_title),
                orderDetail.getHotelAddress(),
                true);
        setItem(hotelTelItem,
                getString(R.string.hotel_order_detail_hotel_tel_title),
                orderDetail.getHotelPhone(),
                true);
        showRedPacket(orderDetail);
        showPrice(orderDetail);

        if (orderDetail.getAllowCancel().equals("1")) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * For a rate of "328" the text is "￥328": index 0 (the ￥ sign) gets 14dip, and indexes 1 to
     * the end are bold. The whole content is set to the red text colour.
     */
    private void showPrice(HotelOrderDetailModelData detail) {

        priceItem.getTextViewContent().setTextColor(
                getResources().getColor(R.color.text_red_2));
        String priceContentString = "￥" + detail.getRatailRate();
        SpannableStringBuilder priceSSB = new SpannableStringBuilder(
                priceContentString);

        priceSSB.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        priceSSB.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD),
                1, priceContentString.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        priceItem.setTitle(getString(R.string.hotel_order_detail_price_title));
        priceItem.getTextViewContent().setVisibility(View.VISIBLE);
        priceItem.getTextViewContent().setText(priceSSB);
        priceItem.showBottomLine(false);

    }

    /**
     * The dialog always gets the cash-back amount. Consultant name and avatar are passed only when
     * the order has a consultant; otherwise both are null.
     */
    void showConsultant() {

        if (orderDetail != null) {

            Dialog dialog = null;
            if (orderDetail.getConsultant() != null) {

                dialog = dialogHelper.envelopeDetailDialog(
                        orderDetail.getConsultant()
                                .getName(), orderDetail
                                .getConsultant()
                                .getAvatar(),
                        orderDetail.getCashBack(),
                        false, 1);

            } else {

                dialog = dialogHelper.envelopeDetailDialog(null,
                        null, orderDetail.getCashBack(),
                        false, 1);

            }

            dialog.show();

        }
    }

    /**
     * With no cash-back the whole red packet row is hidden. For cash-back "20" and status "1" the
     * text is "￥20" plus the picked-up label in full-width brackets. The ￥ sign gets 14dip, "20"
     * is bold, and only "￥20" (indexes 0 to 3) is red. The bracketed status keeps the gray content
     * colour. Any status other than "1" shows the not-picked label.
     */
    private void showRedPacket(HotelOrderDetailModelData detail) {

        if (TextUtils.isEmpty(detail.getCashBack())) {

            redPacketLayout.setVisibility(View.GONE);

        } else {

            redPacketLayout.setVisibility(View.VISIBLE);

            redPacketItem.getTextViewContent().setTextColor(
                    getResources().getColor(R.color.text_gray));
            String redPacketContentString = "￥" + detail.getCashBack();
            String redPacketStatusString = "（"
                    + (detail.getCashStatus().equals("1") ?

                    getString(R.string.hotel_order_detail_red_packet_complete) :

                    getString(R.string.hotel_order_detail_red_packet_not_pick))

                    + "）";

            String infoContentString = redPacketContentString
                    + redPacketStatusString;
            SpannableStringBuilder infoSSB = new SpannableStringBuilder(
                    infoContentString);

            infoSSB.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            infoSSB.setSpan(
                    new StyleSpan(android.graphics.Typeface.BOLD),
                    1, redPacketContentString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            infoSSB.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.text_red_2)), 0,
                    redPacketContentString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            redPacketItem
                    .setTitle(getString(R.string.hotel_order_detail_red_packet_title));
            redPacketItem.getTextViewContent().setVisibility(View.VISIBLE);
            redPacketItem.getTextViewContent().setText(infoSSB);
            redPacketItem.showBottomLine(true);

        }

    }

    /**
     * The status string maps to readable text through AppUtils.getHotelOrderStatus. After a cancel
     * it is rebuilt from the locally set status.
     */
    private void showStatusTitle(HotelOrderDetailModelData detail) {
        titleText.setText(getString(R.string.hotel_order_detail_title) + "："
                + AppUtils.getHotelOrderStatus(HotelOrderDetailActivity.this,
                detail.getOrderStatus()));

    }

    /**
     * The server value is in seconds and is multiplied by 1000 for DateUtils, so 3600 becomes
     * 3,600,000 ms. The format is month, day, then a 24-hour HH:mm time, with localised month and
     * day suffixes.
     */
    private void showArrivalLateTime(HotelOrderDetailModelData data) {

        long millseconds = Long.parseLong(data
                .getArrivalLateTime())
                * 1000L;
        setItem(arrivalLateTimeItem,
                getString(R.string.hotel_order_detail_arrival_late_title),
                DateUtils.formatDate(
                        "MM" + getString(R.string.month)
                                + "dd"
                                + getString(R.string.day) + " HH:mm",
                        millseconds),
                false);

    }

    /**
     * Joins with a bare comma and no space: ["A","B"] gives "A,B". A null or empty list gives an
     * empty string.
     */
    private String joinPersons(
            List<String> persons) {

        StringBuffer sb = new StringBuffer();

        if (persons != null) {
            int n = persons.size();

            for (int i = 0; i < n; i++) {

                if (i != 0) {
                    sb.append(",");
                }

                sb.append(persons.get(i));

            }
        }

        return sb.toString();
    }

    private void setItem(ItemText itemText, String title,
                         String content, boolean showBottomLine) {
        itemText.setTitle(title);
        itemText.getTextViewContent().setVisibility(View.VISIBLE);
        itemText.setContent(content);
        itemText.showBottomLine(showBottomLine);
    }

    /**
     * roomNum and name fill the two placeholders of the localised room-count string, in that
     * order.
     */
    private void setRoomItem(ItemText itemText, String title,
                             String roomNum, String name, boolean showBottomLine) {
        itemText.setTitle(title);
        itemText.getTextViewContent().setVisibility(View.VISIBLE);
        itemText.setContent(String.format(
                getString(R.string.hotel_order_detail_room_num_content), roomNum, name));
        itemText.showBottomLine(showBottomLine);
    }

    /**
     * Both dates arrive as seconds and become milliseconds. The result reads arrival label and
     * date, " | ", departure label and date, " | ", then the night count from
     * DateUtils.daysBetween followed by the night suffix. The dates show month and day only, with
     * no year.
     */
    private String formatStayDates(String arrivalDate,
                                   String departureDate) {
        StringBuffer stringBuffer = new StringBuffer();

        long arrivalMillis = Long.parseLong(arrivalDate) * 1000L;
        long departureMillis = Long.parseLong(departureDate) * 1000L;
        String arrivalDateText = DateUtils
                .formatDate("MM"
                                + getString(R.string.month)
                                + "dd"
                                + getString(R.string.day),
                        arrivalMillis);
        String departureDateText = DateUtils
                .formatDate("MM"
                                + getString(R.string.month)
                                + "dd"
                                + getString(R.string.day),
                        departureMillis);
        return stringBuffer
                .append(getString(R.string.hotel_order_detail_arrival_title))
                .append(arrivalDateText)
                .append(" | ")
                .append(getString(R.string.hotel_order_detail_departure_title))
                .append(departureDateText)
                .append(" | ")
                .append(DateUtils.daysBetween(arrivalMillis, departureMillis)
                        + getString(R.string.night_1))
                .toString();
    }

    private void setDefaultTitle() {
        titleText.setText(R.string.hotel_order_detail_title);

    }

    /**
     * Confirming the cancel dialog starts cancelOrder; dismissing it does nothing. Only scrollView
     * is registered as pullable, so the refresh gesture starts from it.
     */
    private void initDialogAndRefresh() {

        dialogHelper = new DialogFactory(this);

        cancelDialog = dialogHelper
                .warnDialog(getString(R.string.hotel_order_detail_cancel_warn_title),
                        getString(R.string.cancel),
                        getString(R.string.confirm),
                        new DialogFactory.WarnCallback() {

                            @Override
                            public void onConfirm() {
                                cancelOrder();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
        requester = new DialogApiClient(this);
        ActionBarPullToRefresh.from(this)
                .options(Options.create()
                        .headerLayout(R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory())
                        .build())
                .theseChildrenArePullable(scrollView)
                .listener(this)
                .setup(refreshLayout);

    }

    /**
     * The null check covers a click that comes before initialize has built the dialog.
     */
    void showCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.show();
        }
    }

    /**
     * Closes the cancel dialog when the screen pauses, so it is not left showing over a paused
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissCancelDialog();
    }

    private void dismissCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
    }

    /**
     * showLoading shows the given progress message and then sends the request. Every outcome calls
     * cancelPending, so each path ends the request started here. Only onSuccess changes state: it
     * sets orderChanged and marks the order as not cancellable. Rebinding it hides the cancel
     * button and rebuilds the status title.
     */
    private void cancelOrder() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);

        requester.showLoading(
                getString(R.string.hotel_order_detail_cancel_ing)).get(ApiUrls.hotelOrderCancelPath,

                params, new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String responseString) {
                        log("response_json_string");

                        orderChanged = true;

                        requester.cancelPending();
                        // update the shown order locally instead of reloading it
                        orderDetail.setOrderStatus("256");
                        orderDetail.setAllowCancel("0");
                        showOrderDetail(orderDetail);

                    }

                    @Override
                    public void onFailure(String responseString) {

                        requester.cancelPending();
                    }

                    @Override
                    public void onServiceError() {
                        requester.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        requester.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        requester.cancelPending();
                    }
                });

    }

    /**
     * Re-runs only the request. startRefresh's setRefreshing call is not repeated here.
     */
    @Override
    public void onRefreshStarted(View view) {
        requestOrderDetail();

    }

}
