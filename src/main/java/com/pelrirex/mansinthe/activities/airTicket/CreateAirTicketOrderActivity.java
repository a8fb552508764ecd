/*
 * Shows the flights chosen earlier, lets the user build a passenger list and a contact, and
 * submits an air-ticket order. On start it reads the one-way or round-trip tickets from the shared
 * AirTicketOrderTempData holder. It then fetches a real-time policy list for each flight, one
 * request after another, and processPolicies picks the cheapest policy and the cheapest
 * child-capable policy for each flight and sets childSupported. Whenever passengerData changes,
 * whether by deletion or by results from the passenger and contact screens, updatePassengerSummary
 * then updateTotalPrice recompute the summary, the price breakdown and the red-packet view.
 * submitOrder checks the inputs, posts flight and policy strings with passenger ids and insurance
 * codes, and opens the confirmation screen on success.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.EditContactActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.model.Insurance;
import com.pelrirex.mansinthe.model.LocalPassenger;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.Price;
import com.pelrirex.mansinthe.model.PriceDetail;
import com.pelrirex.mansinthe.model.airTicket.AirTicketDataItem;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderCommitRet;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderTempData;
import com.pelrirex.mansinthe.model.airTicket.Policy;
import com.pelrirex.mansinthe.model.airTicket.PolicyData;
import com.pelrirex.mansinthe.model.airTicket.PolicyDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.MyListView;
import com.pelrirex.mansinthe.views.SimplePopView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认并提交机票订单
 */
public class CreateAirTicketOrderActivity extends Activity {

    RelativeLayout rootLayout;
    /**
     * Flights in journey order: one entry for a one-way trip, outbound then return for a round
     * trip. Index i here matches index i of policyDataList and policyMaps, because policies are
     * fetched in this same order.
     */
    private ArrayList<AirTicketDataItem> tickets = new ArrayList<AirTicketDataItem>();
    //0单程 1往返
    private int journeyType = 0;
    RelativeLayout titleBar;
    LinearLayout collapsedTitleLayout;
    TextView departCityView;
    TextView arriveCityView;
    TextView flightTimeView;
    TextView passengerSummaryView;
    MyListView passengerListView;
    LinearLayout contactAddLayout;
    LinearLayout contactInfoLayout;
    TextView titleView;
    SimplePopView pricePopView;
    TextView totalPriceView;
    LinearLayout priceLayout;
    ParallaxScrollView scrollView;
    LinearLayout hongbaoLayout;
    TextView hongbaoView;
    TextView contactNameView;
    TextView contactPhoneView;
    ImageView passengerArrowView;
    TextView contactHintView;
    ImageView addPassengerView;
    LinearLayout flightLayout;

    private Dialog warnDialog;
    private DialogFactory dialogHelper;
    private DialogApiClient requestManager;//网络请求辅助类
    private CommonAdapter<Passenger> adapter;
    private int selectedPassengerIndex = -1;//被选中的乘机人索引
    /**
     * Backs the passenger adapter. Every change to it must be followed by notifyDataSetChanged,
     * updatePassengerSummary and updateTotalPrice, in that order, because updateTotalPrice reads
     * the hasChild flag that the summary sets.
     */
    private ArrayList<Passenger> passengerData = new ArrayList<Passenger>();
    /**
     * Per-flight price breakdown rebuilt by updateTotalPrice and rendered into priceLayout by
     * showPriceDetails.
     */
    private ArrayList<Price> prices = new ArrayList<Price>();
    //是否有成人/儿童
    private boolean hasAdult;
    /**
     * hasAdult and hasChild are set only in updatePassengerSummary. submitOrder uses them to
     * reject orders with only children, and the pricing, red-packet and submit code use hasChild
     * to choose child prices and child-capable policies.
     */
    private boolean hasChild;

    //航班是否支持儿童
    private boolean childSupported;
    //获取政策的加载框
    private Dialog policyDialog;
    //每个航班的最低价政策
    private List<HashMap<String, PolicyDataItem>> policyMaps = new ArrayList<HashMap<String, PolicyDataItem>>();
    /**
     * Raw policy responses appended in flight order by loadPolicy. processPolicies reduces each
     * one to a map in policyMaps with the keys minPrice and minPriceContainChild; the second is
     * null when no policy in that response supports children.
     */
    private List<PolicyData> policyDataList = new ArrayList<PolicyData>();

    /**
     * Entry point. The view fields are used without null checks, so they must be bound before this
     * runs.
     */
    void start() {
        initialize();
    }

    /**
     * Order matters. Helpers come first because loadTickets shows the loading dialog through
     * dialogHelper and sends its request through requestManager. Tickets come before the title
     * setup because addFlightInfoViews and updateTotalPrice read them. The policy request is
     * asynchronous, so the first price and red-packet display runs before any policy has arrived.
     */
    private void initialize() {
        initHelpers();
        loadTickets();//取飞机票缓存页面传递的机票数据
        initTitleAndDialogs();
        initScrollListener();
    }

    /**
     * Sets up the transparent title and the leave warning, then fills the contact, the passenger
     * list, the flight cards, the summary and the price. The summary must come before the price
     * because updateTotalPrice reads hasChild.
     */
    private void initTitleAndDialogs() {
        titleView.setText(R.string.order_air_create_title);
        titleView.setTextColor(getResources().getColor(R.color.transparent));
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Leave warning: onCancel closes the screen with a slide-out. onConfirm does nothing, so
        // the dialog just dismisses and the user stays on the order.
        warnDialog = dialogHelper.warnDialog(getString(R.string.create_air_ticket_order_warn),
                getString(R.string.create_air_ticket_order_confirm), getString(R.string.create_air_ticket_order_continue), new DialogFactory.WarnCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        AppUtils.finishSlideOut(CreateAirTicketOrderActivity.this);
                    }
                });
        initContact();
        initPassengerAdapter();
        addFlightInfoViews();
        updatePassengerSummary();
        updateTotalPrice();
    }

    private void initHelpers() {
        requestManager = new DialogApiClient(this);
        requestManager.setParentView(rootLayout);
        dialogHelper = new DialogFactory(this);
        // Restores the collapsed arrow on the total price when the popup closes;
        // togglePassengerPop sets the expanded arrow when it opens the popup.
        pricePopView.setup(this, new SimplePopView.PopDismissListener() {
            @Override
            public void onDismiss() {
                totalPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_unexpland, 0);
            }
        });
    }

    /**
     * Copies the flights out of the shared temp data by fixed keys, then starts the chained policy
     * fetch at index 0. The last flag is true when there is one ticket, so a one-way trip finishes
     * after one request; for a round trip loadPolicy chains on to index 1.
     */
    private void loadTickets() {
        AirTicketOrderTempData data = AirTicketOrderTempData.getTempDataInsrance();
        tickets.clear();
        if (data.getTicketType() == AirTicketOrderTempData.JourneyType.ONE_WAY) {
            journeyType = 0;
            tickets.add(data.getTickets().get("air_ticket_oneway_key"));
        } else if (data.getTicketType() == AirTicketOrderTempData.JourneyType.ROUND_TRIP) {
            journeyType = 1;
            tickets.add(data.getTickets().get("air_ticket_injourney_key"));
            tickets.add(data.getTickets().get("air_ticket_outjourney_key"));
        } else {
            // Any other journey type leaves tickets empty and journeyType at 2, which the pricing,
            // red-packet and submit branches treat as neither one-way nor round trip.
            journeyType = 2;
        }

        //显示网络加载等待对话框
        showLoadingDialog();
        //每次只下载一条数据
        loadPolicy(tickets.get(0), 1 == tickets.size() ? true : false, 0);
    }

    private void initScrollListener() {
        scrollView.setOnScrollListener(new ParallaxScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int offsetY, int oldScrollY) {
                // The title bar starts fully opaque. While scrollY - offsetY is under 10 pixels it
                // becomes transparent and the title text is given a transparent color. For
                // example, scrollY 108 with offsetY 100 gives 8, so the bar stays clear.
                int alpha = 255;
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.bg_title));
                if (journeyType != 0) {
                    if ((scrollY - offsetY) < 10) {
                        alpha = 0;
                        titleView.setTextColor(getResources().getColor(R.color.transparent));
                    } else {
                        titleView.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    //单程
                    if ((scrollY - offsetY) < 10) {
                        alpha = 0;
                        titleView.setTextColor(getResources().getColor(R.color.transparent));
                    } else {
                        titleView.setTextColor(getResources().getColor(R.color.white));
                    }

                    // One-way only: once the scroll passes the flight card height minus 15, the
                    // plain title gives way to collapsedTitleLayout, which showCityInfo filled
                    // with the route and times. For a round trip addFlightInfoView hides that
                    // layout.
                    if ((scrollY - offsetY) >= flightLayout.getHeight() - 15) {
                        titleView.setVisibility(View.GONE);
                        collapsedTitleLayout.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                        collapsedTitleLayout.setVisibility(View.GONE);
                    }
                }
                colorDrawable.setAlpha(alpha);
                titleBar.setBackgroundDrawable(colorDrawable);
            }

            @Override
            public void onScrollingStarted() {

            }

            @Override
            public void onScrollStopped() {

            }
        });
    }

    /**
     * Merges one insurance into a running list keyed by insurance name and returns early when the
     * insurance is null. A second passenger with the same insurance raises the quantity of the
     * existing row instead of adding a new one. The price text is set only when a row is first
     * created.
     */
    private void addInsurancePrice(List<PriceDetail> priceDetails, Insurance insurance, int ticketLength) {
        boolean found = false;
        if (insurance == null) {
            return;
        }
        // Integer division by the ticket count: num 2 on a round trip adds 1 per flight, and num 1
        // adds 0. showPriceDetails later skips rows whose quantity is 0 or less.
        int realPrice = AppUtils.parseIntSafe(insurance.getNum()) / ticketLength;
        // 加上一个保险价格
        if (priceDetails == null) {
            priceDetails = new ArrayList<PriceDetail>();
        }
        for (PriceDetail detail : priceDetails) {
            if (detail.getName().equals(insurance.getName())) {
                detail.setQuantity(String.valueOf(AppUtils.parseIntSafe(detail.getQuantity())
                        + realPrice));
                found = true;
                break;
            }
        }
        // 未存储过
        if (!found) {
            PriceDetail detail = new PriceDetail();
            detail.setQuantity(String.valueOf(realPrice));
            detail.setPrice(String.format("%s%s", getString(R.string.symbol_rmb), insurance.getUnitPrice()));
            detail.setName(insurance.getName());
            priceDetails.add(detail);
        }
    }

    /**
     * Recounts passengers, refreshes the red packet, rebuilds the per-flight breakdown and writes
     * the styled total. With no passengers it shows a zero total and the red packet for one
     * person.
     */
    private void updateTotalPrice() {
        if (tickets != null && passengerData.size() >= 1) {
            prices.clear();
            List<PriceDetail> insurancePriceDetails = new ArrayList<PriceDetail>();
            //总共的机票张数(单程1、往返2)
            int ticketLength = tickets.size();

            int adultCount = 0;
            int childCount = 0;
            int total = 0;
            int insuranceTotal = 0;
            for (Passenger passenger : passengerData) {
                // When the flights do not support children, every passenger is counted as an
                // adult, including those whose type is not "1".
                if (childSupported) {
                    if ("1".equals(passenger.getPassengerType())) {
                        adultCount++;
                    } else {
                        childCount++;
                    }
                } else {
                    //可以肯定全是成人
                    adultCount++;
                }

                if (passenger.getInsurances() != null) {
                    for (Insurance insurance : passenger.getInsurances()) {
                        // insuranceTotal is the whole insurance cost divided by the ticket count,
                        // and it is added once per flight below, so the full cost is counted once
                        // overall. For example, unit price 30 and num 2 on a round trip give 60 /
                        // 2 = 30 per flight, 60 in the total.
                        insuranceTotal += (AppUtils.parseIntSafe(insurance.getUnitPrice())
                                * AppUtils.parseIntSafe(insurance.getNum())) / ticketLength;
                        addInsurancePrice(insurancePriceDetails, insurance, ticketLength);
                    }
                }
            }

            // The red packet is multiplied by the adult count only.
            updateHongbao(adultCount);
            for (int i = 0; i < ticketLength; i++) {
                //单程往返
                AirTicketDataItem item = tickets.get(i);
                // The adult fare is parsed as a float and truncated to int, so 799.9 becomes 799.
                int adultPrice = (int) AppUtils.parseFloatSafe(item.getChoiceAirTypeItem().getAdultPrice());
                List<PriceDetail> priceDetails = new ArrayList<PriceDetail>();
                PriceDetail detail;
                String title = String.format("%s%s%s%s", item.getAirCompanyName(),
                        item.getAirCompanyNo(), item.getFlightNo(), item.getChoiceAirTypeItem().getClassType());
                if (adultCount > 0) {
                    // Each adult adds fare plus fuel plus tax. For example, fare 800, fuel 50, tax
                    // 50 and two adults add 1800.
                    total += (AppUtils.parseIntSafe(item.getFuel())
                            + AppUtils.parseIntSafe(item.getTax()) + adultPrice) * adultCount;
                    //实际下的机票订单内容
                    detail = new PriceDetail();
                    detail.setName(getString(R.string.order_air_adult_price));
                    detail.setQuantity(String.valueOf(adultCount));
                    detail.setPrice(String.format("%s%d", getString(R.string.symbol_rmb), adultPrice));
                    priceDetails.add(detail);
                    detail = new PriceDetail();
                    detail.setName(getString(R.string.order_air_fuel_tax_price));
                    detail.setQuantity(String.valueOf(adultCount));
                    detail.setPrice(String.format("%s%s+%s%s", getString(R.string.symbol_rmb),
                            item.getTax(), getString(R.string.symbol_rmb), item.getFuel()));
                    priceDetails.add(detail);
                }

                // Child rows depend on hasChild from the last updatePassengerSummary, while
                // childCount is counted here. Both split passengers on passengerType "1" versus
                // any other value.
                if (childSupported && hasChild) {
                    int yPrice = (int) AppUtils.parseFloatSafe(item.getYPrice());//只当有儿童的时候，才取该值参数
                    int childPrice;
                    // The child fare is half of the larger of the Y-class price and the adult
                    // fare, rounded. Adult 800 with Y 1000 gives 500; adult 800 with Y 600 gives
                    // 400; adult 801 with Y 600 gives round(400.5) = 401.
                    if (yPrice < adultPrice) {
                        childPrice = Math.round(adultPrice / 2f);
                    } else {
                        childPrice = Math.round(yPrice / 2f);
                    }
                    total += (AppUtils.parseIntSafe(item.getChildFuel()) + childPrice + AppUtils.parseIntSafe(item.getChildTax())) * childCount;
                    //实际下的机票订单内容
                    detail = new PriceDetail();
                    detail.setName(getString(R.string.order_air_child_price));
                    detail.setQuantity(String.valueOf(childCount));
                    detail.setPrice(String.format("%s%d", getString(R.string.symbol_rmb), childPrice));
                    priceDetails.add(detail);
                    detail = new PriceDetail();
                    detail.setName(getString(R.string.order_air_fuel_tax_price));
                    detail.setQuantity(String.valueOf(childCount));
                    detail.setPrice(String.format("%s%s+%s%s", getString(R.string.symbol_rmb),
                            item.getChildTax(), getString(R.string.symbol_rmb), item.getChildFuel()));
                    priceDetails.add(detail);
                }
                // 加入保险价格
                total += insuranceTotal;
                priceDetails.addAll(insurancePriceDetails);
                prices.add(new Price(title, priceDetails));
            }
            String totalPrice = getString(R.string.symbol_rmb) + total;
            String fullPrice = String.format(getString(R.string.order_air_total_price),
                    totalPrice, (childCount + adultCount));
            // The spans assume the formatted string starts with totalPrice and that the currency
            // symbol is one character. The symbol at index 0 and the trailing text are 14sp, the
            // digits from index 1 to totalPrice.length() are bold, and the trailing passenger text
            // is gray. For example, total 1800 gives a five-character totalPrice with its digits
            // at 1 to 5.
            SpannableStringBuilder builder = new SpannableStringBuilder(fullPrice);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)),
                    totalPrice.length(), fullPrice.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 1, totalPrice.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(14, true), totalPrice.length(), fullPrice.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            totalPriceView.setText(builder);
            //视图
            showPriceDetails();
        } else {
            //清空，不用加载更新界面了
            totalPriceView.setText(getString(R.string.symbol_rmb) + "0");
            // With no passengers the red packet is still computed for one person.
            updateHongbao(1);
        }
    }

    /**
     * Fills the collapsed one-way title. departTime is passed as both the date base and the start
     * time.
     */
    private void showCityInfo(AirTicketDataItem item) {
        setFlightTimeText(item.getDepartTime(), item.getDepartTime(), item.getArriveTime(), flightTimeView);
        arriveCityView.setText(item.getArriveCityName());
        departCityView.setText(item.getDepartCityName());
    }

    /**
     * Inflates one card per ticket into flightLayout in order, telling each card whether it is
     * first (outbound label) and last (no divider), and hides the layout when there are no
     * tickets. Cards are only added here, never removed, so this runs once during setup.
     */
    private void addFlightInfoViews() {
        if (tickets == null || tickets.size() < 1) {
            flightLayout.setVisibility(View.GONE);
            return;
        }
        int length = tickets.size();
        for (int i = 0; i < length; i++) {
            flightLayout.setVisibility(View.VISIBLE);
            addFlightInfoView(tickets.get(i), (i == 0 ? true : false),
                    (((i + 1) == length) ? true : false));
        }
    }

    private void addFlightInfoView(AirTicketDataItem item, boolean isFirst, boolean isLast) {
        View infoView = LayoutInflater.from(this).inflate(R.layout.item_flight_info, null);
        //添加飞机信息视图
        flightLayout.addView(infoView);

        TextView tvDate = (TextView) infoView.findViewById(R.id.tvDate);
        ImageView dividerView = (ImageView) infoView.findViewById(R.id.ivFlightDivider);
        // One-way fills the collapsed title and shows no divider. Round trip hides the collapsed
        // title and puts a divider under every card except the last.
        if (journeyType == 0) {
            //单程form data
            showCityInfo(item);
            dividerView.setVisibility(View.GONE);
        } else {
            collapsedTitleLayout.setVisibility(View.GONE);
            //往返form data
            if (isLast) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
        tvDate.setVisibility(View.VISIBLE);
        TextView tvAirTransfer = (TextView) infoView.findViewById(R.id.tvAirTransfer);
        TextView tvDepartCity = (TextView) infoView.findViewById(R.id.tvDepartCity);
        TextView tvArriveCity = (TextView) infoView.findViewById(R.id.tvArriveCity);
        TextView tvDepartTime = (TextView) infoView.findViewById(R.id.tvDepartTime);
        TextView tvArriveTime = (TextView) infoView.findViewById(R.id.tvArriveTime);
        TextView tvDepartTerminal = (TextView) infoView.findViewById(R.id.tvDepartTerminal);
        TextView tvArriveTerminal = (TextView) infoView.findViewById(R.id.tvArriveTerminal);
        TextView tvAirCompanyName = (TextView) infoView.findViewById(R.id.tvAirCompanyName);
        TextView tvAirDuration = (TextView) infoView.findViewById(R.id.tvAirDuration);
        ImageView ivAirCompanyLogo = (ImageView) infoView.findViewById(R.id.ivAirCompanyLogo);

        ImageUtils.displayIcon(item.getAirLogoUrl(), ivAirCompanyLogo, R.drawable.ic_plane_s);

        // isFirst selects the outbound label in setFlightDateText, which adds a label only when
        // journeyType is 1.
        setFlightDateText(item.getDepartTime(), isFirst, tvDate);
        tvAirTransfer.setText(AppUtils.getAirTransferName(getResources(), item.getTransfer()));
        tvDepartCity.setText(item.getDepartCityName());
        tvArriveCity.setText(item.getArriveCityName());
        tvDepartTime.setText(DateUtils.formatTime(item.getDepartTime()));
        tvArriveTime.setText(DateUtils.formatTime(item.getArriveTime()));
        tvDepartTerminal.setText(String.format("%s%s", item.getDepartAirport(), item.getDepartTerminal()));
        tvArriveTerminal.setText(String.format("%s%s", item.getArriveAirport(), item.getArriveTerminal()));
        setFlightDetailText(item.getAirCompanyName(),
                item.getFlightNo(), item.getAirCompanyNo(), item.getChoiceAirTypeItem().getClassType(), item.getPlanesty(), item.getMeal(), tvAirCompanyName);
        setDurationText(item.getDepartTime(), item.getArriveTime(), tvAirDuration);
    }

    /**
     * Times are Unix seconds held as strings and multiplied by 1000 for the millisecond formatter.
     * An unparsable base time writes the error text, but the weekday and the times are still
     * appended after it.
     */
    private void setFlightTimeText(String baseTime, String departTime, String arriveTime, TextView textView) {
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(DateUtils.formatDate(("MM" + getString(R.string.month) + "dd" + getString(R.string.day)),
                    Long.parseLong(baseTime) * 1000));
        } catch (NumberFormatException e) {
            buffer.append(getString(R.string.error_format));
        }
        buffer.append(" ").append(DateUtils.getWeekDayName(getApplicationContext(), baseTime)).append(" ")
                .append(DateUtils.formatTime(departTime)).append("-").append(DateUtils.formatTime(arriveTime));
        textView.setText(buffer.toString());
    }

    /**
     * Uses the same date format as setFlightTimeText, with the outbound or return label in front
     * for round trips.
     */
    private void setFlightDateText(String time, boolean isGo, TextView textView) {
        StringBuffer buffer = new StringBuffer();
        if (journeyType == 1) {
            //往返
            buffer.append(isGo ? getString(R.string.order_air_go) : getString(R.string.order_air_return));
        }
        try {
            buffer.append(DateUtils.formatDate(("MM" + getString(R.string.month) + "dd" + getString(R.string.day)),
                    Long.parseLong(time) * 1000));
        } catch (NumberFormatException e) {
            buffer.append(getString(R.string.error_format));
        }
        buffer.append(" ").append(DateUtils.getWeekDayName(getApplicationContext(), time));
        textView.setText(buffer.toString());
    }

    private void setDurationText(String departTime, String arriveTime, TextView textView) {
        StringBuffer buffer = new StringBuffer();
        try {
            // Splits the duration in seconds into hours and remaining minutes, dropping leftover
            // seconds. Depart 1000 and arrive 9000 give 8000 s, which is 2 hours and 13 minutes.
            long durationS = (Long.parseLong(arriveTime) - Long.parseLong(departTime));
            int hour = (int) (durationS / 3600);
            int minute = (int) (durationS - hour * 3600) / 60;
            buffer.append(String.format(getString(R.string.order_air_ticket_duration), hour, minute));
        } catch (NumberFormatException e) {
            buffer.append(getString(R.string.error_format));
        }
        textView.setText(buffer.toString());
    }

    private void setFlightDetailText(String companyName, String flightNumber, String airCompanyNo, String classType, String planesty, String meal, TextView textView) {
        // The separators are found with indexOf, so they are colored correctly only when the
        // company, numbers, plane type and class contain no "|" of their own; an earlier one would
        // shift the coloring.
        String detail = String.format("%s%s%s | %s | %s | %s", companyName, airCompanyNo, flightNumber, planesty, classType, AppUtils.getAirMealName(getResources(), meal));
        int firstSeparator = detail.indexOf("|");
        int secondSeparator = detail.indexOf("|", firstSeparator + 1);
        int thirdSeparator = detail.indexOf("|", secondSeparator + 1);
        SpannableStringBuilder builder = new SpannableStringBuilder(detail);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.airticket_divider)), firstSeparator, firstSeparator + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.airticket_divider)), secondSeparator, secondSeparator + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.airticket_divider)), thirdSeparator, thirdSeparator + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Shows the refund and change terms of the first flight only, together with its billing
     * contact number.
     */
    void showTgqDialog() {
        //弹出退改签条款对话框
        dialogHelper.refundDeclareDialog(tickets.get(0).getBillContactTel(), tickets.get(0).getChoiceAirTypeItem().getTgqSummary()).show();
    }

    /**
     * Request code 4 sends the returned Name and Phone extras to the contact views in
     * onActivityResult.
     */
    void goEditContact() {
        AppUtils.startActivityForResultSlide(this, EditContactActivity_.newIntentBuilder(this).build(), 4);
    }

    void goEditContactPrefilled() {
        AppUtils.startActivityForResultSlide(this, EditContactActivity_.newIntentBuilder(this).withName(contactNameView.getText().toString())
                .withPhone(contactPhoneView.getText().toString()).build(), 4);
    }

    /**
     * Guests are sent to login. Otherwise the common-passenger picker opens with request code 2,
     * and its result replaces passengerData.
     */
    void chooseCommonPassenger() {
        if (MyApplication.getUser() == null) {
            //未登录
            goLogin();
        } else {
            goCommonPassenger();
        }
    }

    /**
     * While the policy loading dialog is up, back dismisses it and leaves the screen directly.
     * Otherwise back asks first through warnDialog, which is null only before initTitleAndDialogs
     * has run.
     */
    void handleBack() {
        if (policyDialog != null && policyDialog.isShowing()) {
            //取消加载框，返回上个页面
            dismissLoadingDialog();
            AppUtils.finishSlideOut(this);
        } else if (warnDialog != null) {
            //显示提示对话框
            warnDialog.show();
        }
    }

    /**
     * Besides the toast this calls handleBack. Policy failures and empty policy lists reach here
     * before the last policy has loaded, while the loading dialog is normally still showing, so
     * handleBack closes the screen.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(getApplicationContext(), message);
        }
        handleBack();
    }

    /**
     * Toggles the price breakdown popup, but only when there is at least one passenger. Opening
     * swaps in the expanded arrow, and the dismiss listener from initHelpers restores the
     * collapsed one.
     */
    void togglePassengerPop() {
        if (passengerData.size() > 0) {
            if (pricePopView.getVisibility() == View.VISIBLE) {
                pricePopView.hidePop();
            } else {
                totalPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_expland, 0);
                pricePopView.showPop();
            }
        }
    }

    void showHongbaoRule() {
        // Opens the red-packet rules page, which requires login.
        AppUtils.startActivitySlideIn(this, WebViewActivity_.intentBuilder(this).url("/APP2.0/rule/hongbao.html?")
                .needLogin(true).get());

    }

    /**
     * Sums the rebate of the chosen policy for each flight: minPriceContainChild when children are
     * supported and present, minPrice otherwise. The sum is then multiplied by personCount;
     * rebates 20 and 15 on a round trip with two adults give 70. Before any policy arrives
     * policyMaps is empty, so the value is 0 and the row is hidden.
     */
    private void updateHongbao(int personCount) {
        if (tickets == null) {
            return;
        }
        int hongbao = 0;
        if (policyMaps.size() > 0) {
            if (journeyType == 0) {
                //单程
                if (childSupported && hasChild) {
                    //第一个单程航班
                    hongbao += AppUtils.parseIntSafe(policyMaps.get(0).get("minPriceContainChild").getRebate());
                } else {
                    //第一个单程航班
                    hongbao += AppUtils.parseIntSafe(policyMaps.get(0).get("minPrice").getRebate());

                }
            } else if (journeyType == 1) {
                if (childSupported && hasChild) {
                    hongbao += AppUtils.parseIntSafe(policyMaps.get(0).get("minPriceContainChild").getRebate());
                    hongbao += AppUtils.parseIntSafe(policyMaps.get(1).get("minPriceContainChild").getRebate());
                } else {
                    hongbao += AppUtils.parseIntSafe(policyMaps.get(0).get("minPrice").getRebate());
                    hongbao += AppUtils.parseIntSafe(policyMaps.get(1).get("minPrice").getRebate());
                }
            }
        }

        hongbao *= personCount;
        if (hongbao > 0) {
            hongbaoLayout.setVisibility(View.VISIBLE);
        } else {
            hongbaoLayout.setVisibility(View.GONE);
        }
        String text = String.format(getString(R.string.hotel_write_order_honbao_title), hongbao);
        SpannableString span = new SpannableString(text);
        // The price color covers everything from the fifth character on, and the 14sp size covers
        // the first ￥ in the formatted text.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ticket_price)),
                4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(14, true), text.indexOf("￥"), text.indexOf("￥") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hongbaoView.setText(span);
    }

    /**
     * Checks in order: login, at least one passenger, not children alone, then a non-empty trimmed
     * contact name and phone. Each failed check shows a toast and stops. It then posts the chosen
     * flight and policy strings with the contact and passengers.
     */
    void submitOrder() {
        if (MyApplication.getUser() == null) {
            goLogin();
            return;
        }

        if (passengerData.size() < 1) {
            ToastUtil.showToast(getApplicationContext(),
                    getString(R.string.order_air_ticket_passenger_null_warm));
            return;
        }

        if (hasChild && !hasAdult) {
            ToastUtil.showToast(getApplicationContext(),
                    getString(R.string.order_air_ticket_only_child_warm));
            return;
        }

        String contact = contactNameView.getText().toString().trim();
        if (contact.length() < 1) {
            ToastUtil.showToast(getApplicationContext(),
                    getString(R.string.order_air_ticket_contact_name_null_warm));
            return;
        }
        String contactNumber = contactPhoneView.getText().toString().trim();
        if (contactNumber.length() < 1) {
            ToastUtil.showToast(getApplicationContext(),
                    getString(R.string.order_air_ticket_contact_phone_null_warm));
            return;
        }

        final Map<String, Object> postMap = new HashMap<String, Object>();
        if (journeyType == 0) {//单程|往返

            //单程
            postMap.put("flightString", tickets.get(0).getChoiceAirTypeItem().getFlightString());
            // The policy choice matches updateHongbao and the pricing: the cheapest child-capable
            // policy when children are supported and present, otherwise the cheapest overall.
            if (childSupported && hasChild) {
                postMap.put("policyString", policyMaps.get(0).get("minPriceContainChild").getPolicyString());
            } else {
                postMap.put("policyString", policyMaps.get(0).get("minPrice").getPolicyString());
            }
        } else if (journeyType == 1) {
            //往返
            postMap.put("flightString", tickets.get(0).getChoiceAirTypeItem().getFlightString());
            postMap.put("returnFlightString", tickets.get(1).getChoiceAirTypeItem().getFlightString());
            if (childSupported && hasChild) {
                postMap.put("policyString", policyMaps.get(0).get("minPriceContainChild").getPolicyString());
                postMap.put("returnPolicyString", policyMaps.get(1).get("minPriceContainChild").getPolicyString());
            } else {
                postMap.put("policyString", policyMaps.get(0).get("minPrice").getPolicyString());
                postMap.put("returnPolicyString", policyMaps.get(1).get("minPrice").getPolicyString());
            }
        }


        postMap.put("relationName", contact);
        postMap.put("relationMobile", contactNumber);
        // Only passenger ids and the codes of insurances with a count above 0 are sent; names and
        // certificate details are not in the body.
        List<LocalPassenger> passengers = new ArrayList<LocalPassenger>();
        for (Passenger passenger : passengerData) {
            LocalPassenger lp = new LocalPassenger();
            lp.setId(passenger.getId());
            lp.setInsurances(new ArrayList<String>());
            if (passenger.getInsurances() != null) {
                for (Insurance insurance : passenger.getInsurances()) {
                    if (AppUtils.parseIntSafe(insurance.getNum()) > 0) {
                        lp.getInsurances().add(insurance.getInsuranceCode());
                    }
                }
            }
            passengers.add(lp);
        }
        postMap.put("passengers", passengers);
        requestManager.showLoading(getString(R.string.order_air_ticket_creating)).post(ApiUrls.submitPlaneTicketOrderPath,
                postMap, new ApiClient.ApiCallback() {
                    @Override
                    public void onServiceError() {
                        // Each failure callback only clears the loading state, so the user stays
                        // here and can submit again.
                        requestManager.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        requestManager.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        requestManager.cancelPending();
                    }

                    @Override
                    public void onFailure(String msg) {
                        requestManager.cancelPending();
                    }

                    @Override
                    public void onSuccess(String response) {
                        logDebug("response_json_string:" + response);
                        requestManager.cancelPending();
                        //提交成功，跳转至订单确认页面
                        AirTicketOrderTempData.getTempDataInsrance().cleaAllData();
                        AirTicketOrderCommitRet ret = AppUtils.fromJson(response, AirTicketOrderCommitRet.class);

                        AppUtils.startActivitySlideIn(CreateAirTicketOrderActivity.this,
                                AirTicketOrderConfirmActivity_.intentBuilder(CreateAirTicketOrderActivity.this).withRetData(ret.getData()).withContactName(contactNameView.getText().toString().trim())
                                        .withContactPhone(contactPhoneView.getText().toString().trim()).withFlights(tickets).withType(journeyType).withPassengers(passengerData).build());
                        //发送机票更新广播
                        Intent intent = new Intent("com.pelrirex.mansinthe.airtickets");
                        sendBroadcast(intent);
                        finish();
                    }
                });
    }

    private void initPassengerAdapter() {
        // Binds each passenger row to its name, certificate and insurances. The click handlers
        // capture the row position at bind time; this stays correct because every list change is
        // followed by notifyDataSetChanged, which rebinds the rows.
        adapter = new CommonAdapter<Passenger>(this, R.layout.listitem_passenger, passengerData) {
            @Override
            protected void convert(ViewHolder vh, final Passenger item, final int position) {
                vh.setText(R.id.tvPassengerName, item.getName());
                vh.setText(R.id.tvPassengerID, String.format(getResources().
                        getString(R.string.order_passenger_id), AppUtils.getIdeTypeName(getResources(), item
                        .getCertType()), item.getCertNo()));
                bindInsurance(vh, item);
                bindClickListeners(vh, item, position);
            }

            private void bindClickListeners(ViewHolder vh, final Passenger item, final int position) {
                ((ImageView) vh.getView(R.id.ivDelPassenger)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a deletion the summary runs before the pricing, so the flags, the
                        // totals and the red packet all reflect the shorter list.
                        passengerData.remove(position);
                        adapter.notifyDataSetChanged();
                        updatePassengerSummary();
                        updateTotalPrice();
                    }
                });

                ((LinearLayout) vh.getView(R.id.llPassengerContent)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers the row so the edit result arriving with request code 1 is
                        // copied onto this passenger.
                        selectedPassengerIndex = position;
                        editPassenger(item);
                    }
                });
            }

            private void bindInsurance(ViewHolder vh, Passenger passenger) {


                //处理保险显示
                List<Insurance> insurances = passenger.getInsurances();
                // Each insurance with num above 0 adds "name ¥price" followed by two spaces, and
                // the final two spaces are trimmed off.
                if (insurances != null && insurances.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    for (Insurance insurance : insurances) {
                        //数量为0的不显示
                        if (AppUtils.parseIntSafe(insurance.getNum()) > 0) {
                            buffer.append(insurance.getName())
                                    .append(" ")
                                    .append(String.format("%s%s", getResources()
                                            .getString(R.string.symbol_rmb), insurance.getUnitPrice()))
                                    .append("  ");
                        }
                    }
                    if (buffer.length() > 0) {
                        buffer.delete(buffer.length() - 2, buffer.length());
                        SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
                        for (Insurance insurance : insurances) {
                            if (AppUtils.parseIntSafe(insurance.getNum()) > 0) {
                                // Colors the price after each name. start skips the name and its
                                // space to land on the symbol, and the span covers the symbol plus
                                // the unit price; "Accident ¥20" gives start 9 and end 12. indexOf
                                // finds the first occurrence, so a name that also appears inside
                                // an earlier name shifts its span.
                                int start = buffer.indexOf(insurance.getName()) + 1 + insurance.getName().length();
                                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ticket_price)), start, start + insurance.getUnitPrice().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                        vh.setVisibility(R.id.tvInsurance, (View.VISIBLE));
                        vh.setText(R.id.tvInsurance, builder);
                    } else {
                        vh.setVisibility(R.id.tvInsurance, (View.GONE));
                    }
                } else {
                    vh.setVisibility(R.id.tvInsurance, (View.GONE));
                }


            }
        };
        passengerListView.setAdapter(adapter);
    }

    /**
     * Logged-in users get the contact from their profile filled in. Guests see the hint with the
     * add prompt colored red.
     */
    private void initContact() {
        if (MyApplication.getUser() != null) {
            contactAddLayout.setVisibility(View.GONE);
            contactInfoLayout.setVisibility(View.VISIBLE);
            contactNameView.setText(TextUtils.isEmpty(MyApplication.getUser()
                    .getContactName()) ? "" : MyApplication.getUser()
                    .getContactName());
            contactPhoneView.setText(MyApplication.getUser().getPhone());
        } else {
            String text = String.format("%s%s", getString(R.string.order_contact_hint),
                    getString(R.string.order_contact_add_hint));
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)),
                    getString(R.string.order_contact_hint).length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            contactHintView.setText(spannable);
        }
    }

    /**
     * Counts passengerType "1" as adult and every other type as child, whatever childSupported
     * says; hasAdult and hasChild come from this count. An empty list shows the add prompt, and
     * the arrow appears only when there is at least one passenger.
     */
    private void updatePassengerSummary() {
        int adultCount = 0;
        int childCount = 0;
        if (passengerData != null && passengerData.size() > 0) {
            for (Passenger passenger : passengerData) {
                if ("1".equals(passenger.getPassengerType())) {
                    adultCount++;
                } else {
                    childCount++;
                }
            }
        }
        SpannableStringBuilder builder = null;
        if (adultCount == 0 && childCount == 0) {
            String text = String.format("%s%s", getString(R.string.order_air_passenger), getString(R.string.order_air_passenger_add_hint));
            builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)), getString(R.string.order_air_passenger).length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            String text = String.format("%s%s", getString(R.string.order_air_passenger), String.format(getString(R.string.order_air_passenger_adult_child), adultCount, childCount));
            builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), getString(R.string.order_air_passenger).length(), text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        this.hasAdult = (adultCount > 0 ? true : false);
        this.hasChild = (childCount > 0 ? true : false);
        passengerSummaryView.setText(builder);

        if (passengerData.size() < 1) {
            passengerArrowView.setVisibility(View.GONE);
        } else {
            passengerArrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the popup contents: one titled section per flight, and one row per detail whose
     * quantity parses above 0, so insurance rows with zero quantity from integer division stay
     * hidden. With no prices it returns without clearing, which leaves the previous breakdown in
     * place.
     */
    private void showPriceDetails() {
        if (prices == null || prices.size() < 1) {
            return;
        }
        priceLayout.removeAllViews();
        View item;
        int length = prices.size();
        for (int i = 0; i < length; i++) {
            String title = prices.get(i).getTitle();
            List<PriceDetail> details = prices.get(i).getPrices();
            if (details == null || details.size() < 1) {
                continue;
            }
            item = LayoutInflater.from(this).inflate(R.layout.item_price_detail, null);
            priceLayout.addView(item);
            ((TextView) item.findViewById(R.id.tvPwTitle)).setText(title);
            LinearLayout priceContent = ((LinearLayout) item.findViewById(R.id.llPrice));
            View priceItem = null;
            for (PriceDetail detail : details) {
                if (AppUtils.parseIntSafe(detail.getQuantity()) <= 0) {
                    continue;
                }
                priceItem = LayoutInflater.from(this).inflate(R.layout.item_price, null);
                priceContent.addView(priceItem);
                ((TextView) priceItem.findViewById(R.id.tvName)).setText(detail.getName());
                ((TextView) priceItem.findViewById(R.id.tvPrice)).setText(detail.getPrice());
                ((TextView) priceItem.findViewById(R.id.tvNum)).setText(String.format(
                        "x%s%s", detail.getQuantity(), getString(R.string.symbol_human)));
            }
        }
    }

    //跳转至登录的首界面
    private void goLogin() {
        AppUtils.startActivitySlideIn(this, WXEntryActivity.createIntent(this, "", "", "", 1));
    }

    private void editPassenger(Passenger passenger) {
        // Request code 1; onActivityResult copies the returned passenger onto the selected one
        // field by field.
        AppUtils.startActivityForResultSlide(this, AirTicketAddPassengerActivity_.createIntentBuilder(this).setPassenger(passenger).setEdit(true).setSupportChild(childSupported).build(), 1);
    }

    private void goCommonPassenger() {
        // Request code 2; the picker receives the journey type, the child support flag and the
        // current list to start from.
        AppUtils.startActivityForResultSlide(this, AirTicketCommonPassengerActivity_.createIntentBuilder(this).setTicketType(journeyType).setSupportChild(childSupported).setPassengers(passengerData).build(), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An edit copies name, birthday, certificate, type and sex onto the existing object, so
        // its id and insurances are kept. An unset or stale index is ignored.
        if (resultCode == RESULT_OK && data != null && requestCode == 1) {
            // 响应点击更新
            if (selectedPassengerIndex < 0 || selectedPassengerIndex >= passengerData.size()) {
                //非法索引处理
                return;
            }
            Passenger passenger = passengerData.get(selectedPassengerIndex);
            Passenger editedPassenger = (Passenger) data.getSerializableExtra("passenger");
            passenger.setName(editedPassenger.getName());
            passenger.setBirthday(editedPassenger.getBirthday());
            passenger.setCertType(editedPassenger.getCertType());
            passenger.setPassengerType(editedPassenger.getPassengerType());
            passenger.setSex(editedPassenger.getSex());
            passenger.setCertNo(editedPassenger.getCertNo());
            //更新乘机人信息
            adapter.notifyDataSetChanged();
            updatePassengerSummary();
            updateTotalPrice();
        } else if (resultCode == RESULT_OK && data != null && requestCode == 2) {
            // The picker's list replaces the current one entirely; a missing or empty list leaves
            // no passengers.
            passengerData.clear();
            ArrayList<Passenger> prePassengerData = (ArrayList<Passenger>) data.getSerializableExtra("passengerList");
            if (prePassengerData != null && prePassengerData.size() > 0) {
                passengerData.addAll(prePassengerData);
            }
            adapter.notifyDataSetChanged();
            updatePassengerSummary();
            updateTotalPrice();
        } else if (resultCode == RESULT_OK && data != null && requestCode == 4) {
            contactAddLayout.setVisibility(View.GONE);
            contactInfoLayout.setVisibility(View.VISIBLE);
            contactNameView.setText(data.getStringExtra("Name"));
            contactPhoneView.setText(data.getStringExtra("Phone"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes the price popup; a second back goes to handleBack. Every back key-up is
     * consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pricePopView.getVisibility() == View.VISIBLE) {
                pricePopView.hidePop();
            } else {
                handleBack();
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * For each policy response, finds the lowest-priced policy and the lowest-priced one whose
     * supportChild is "1". Ties keep the earlier entry because the comparison is strict.
     * childSupported ends up true only when every flight has a child-capable policy and every
     * ticket has a nonzero Y price.
     */
    private void processPolicies() {
        policyMaps.clear();
        //所有航班都支持儿童时才为true
        boolean allSupportChild = true;
        if (policyDataList != null && policyDataList.size() >= 1) {
            for (PolicyData data : policyDataList) {

                PolicyDataItem minPrice = null;
                PolicyDataItem minPriceContainChild = null;
                boolean supportsChild = true;
                if (data.getList() != null && data.getList().size() >= 1) {
                    minPrice = data.getList().get(0);
                    supportsChild = false;
                    for (PolicyDataItem dataItem : data.getList()) {
                        if (AppUtils.parseIntSafe(dataItem.getPrice()) < AppUtils.parseIntOr(minPrice.getPrice(), -1)) {
                            minPrice = dataItem;
                        }
                        if ("1".equals(dataItem.getSupportChild())) {
                            supportsChild = true;
                            if (minPriceContainChild == null) {
                                minPriceContainChild = dataItem;
                            } else if (AppUtils.parseIntSafe(dataItem.getPrice()) < AppUtils.parseIntOr(minPriceContainChild.getPrice(), -1)) {
                                //更新
                                minPriceContainChild = dataItem;
                            }
                        }
                    }
                }

                HashMap<String, PolicyDataItem> map = new HashMap<String, PolicyDataItem>();
                map.put("minPrice", minPrice);
                map.put("minPriceContainChild", minPriceContainChild);
                logDebug("test----minPrice:" + minPrice.getId() + "----minPriceContainChild-:" + ((minPriceContainChild == null) ? "-------" : minPriceContainChild.getId()) + "-----tmpSu:" + supportsChild);
                policyMaps.add(map);
                //需要同时为true
                allSupportChild = (supportsChild == false) ? false : allSupportChild;
            }
        }
        // This runs before childSupported is reassigned below, so the red packet here uses the
        // previous value; the next updateTotalPrice recomputes it with the new one.
        updateHongbao(1);

        childSupported = allSupportChild;
        //有航班缺少Y舱价格时不支持儿童
        for (AirTicketDataItem dataItem : tickets) {
            if (AppUtils.parseFloatSafe(dataItem.getYPrice()) == 0.0f) {
                logDebug("test--------flightNo:----" + dataItem.getFlightNo() + "--------YPrice:" + dataItem.getYPrice() + "-----unsupportChild");
                //不支持带儿童
                childSupported = false;
                return;
            }
        }
    }

    /**
     * Fetches the policies for one flight using its route, departure time, flight number, cabin
     * and fare. On success it either chains to the next ticket or, for the last one, closes the
     * loading dialog and processes all responses. Because the requests run one after another,
     * policyDataList ends up in ticket order. A failure or an empty list goes through showToast,
     * and later tickets are not requested.
     */
    private void loadPolicy(final AirTicketDataItem item, final boolean last, final int index) {
        Map<String, String> getMap = new HashMap<String, String>();
        getMap.put("departCityCode", item.getDepartCityCode());
        getMap.put("arriveCityCode", item.getArriveCityCode());
        getMap.put("departTime", item.getDepartTime());
        getMap.put("airCompanyNo", item.getAirCompanyNo());
        getMap.put("flightNo", item.getFlightNo());
        getMap.put("cabin", item.getChoiceAirTypeItem().getCabin());
        getMap.put("fare", item.getChoiceAirTypeItem().getAdultPrice());
        requestManager.get(ApiUrls.flightRealtimePolicyPath, getMap, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                showToast(getString(R.string.order_airticket_policy_get_failed));
            }

            @Override
            public void onNoNetwork() {
                showToast(getString(R.string.order_airticket_policy_get_failed));
            }

            @Override
            public void onException(Exception e) {
                showToast(getString(R.string.order_airticket_policy_get_failed));
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(getString(R.string.order_airticket_policy_get_failed));
            }

            @Override
            public void onSuccess(String response) {
                logDebug("response_json_string = " + response);
                //解析json成功，根据航班价格判断是否有数据
                Policy policy = AppUtils.fromJson(response, Policy.class);
                if (policy.getData().getList() == null || policy.getData().getList().size() < 1) {
                    showToast(String.format(getString(R.string.order_airticket_unsupport_booking), item.getFlightNo(), item.getChoiceAirTypeItem().getClassType()));
                    return;
                }
                policyDataList.add(policy.getData());
                if (last) {
                    //对收集到的政策数据进行处理
                    dismissLoadingDialog();
                    processPolicies();//处理政策，最低价政策，是否支持儿童
                } else {
                    // The last flag for the next call is true when index + 1 is the final ticket
                    // index; with two tickets, index 1 is the last.
                    loadPolicy(tickets.get(index + 1), ((index + 1) == tickets.size() - 1 ? true : false), (index + 1));
                }
            }
        });
    }

    /**
     * Creates the dialog once and reuses it. The key listener sends back presses inside the dialog
     * to handleBack, which dismisses it and leaves the screen.
     */
    private void showLoadingDialog() {
        if (policyDialog == null) {
            policyDialog = dialogHelper.loadingDialog(getString(R.string.order_airticket_policy_getting));
            policyDialog.setCanceledOnTouchOutside(false);
        }
        policyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        handleBack();
                        return true;
                    }
                }
                return false;
            }
        });
        policyDialog.show();
    }

    private void dismissLoadingDialog() {
        if (policyDialog != null) {
            policyDialog.dismiss();
        }
    }

    /**
     * Discards its message, so the debug logging calls have no effect.
     */
    private void logDebug(String msg) {
    }

}
