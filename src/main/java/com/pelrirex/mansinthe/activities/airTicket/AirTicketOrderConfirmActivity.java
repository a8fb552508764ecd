/*
 * Shows a confirmation screen for an air ticket order whose passengers, flights, contact and order
 * result must already be in the fields before init runs. init sets up the pop-up, starts a payment
 * countdown from the order's deadline, and then fills in passenger rows, flight rows and a price
 * summary. The summary combines each passenger's insurance with per-flight fares looked up in the
 * order result. It is stored in prices and drawn into the pop-up that the total price view
 * toggles. Paying opens a cashier screen for a result; an OK result closes this screen, and so
 * does back.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.order.CheckStandActivity_;
import com.pelrirex.mansinthe.model.Insurance;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.Price;
import com.pelrirex.mansinthe.model.PriceDetail;
import com.pelrirex.mansinthe.model.airTicket.AirTicketDataItem;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderCommitRetData;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderCommitRetDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.SimplePopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AirTicketOrderConfirmActivity extends Activity {
    private static final String TAG = AirTicketOrderConfirmActivity.class.getSimpleName();
    /**
     * Passengers of the order; a passenger whose type is "1" counts as an adult, and every other
     * type counts as a child.
     */
    ArrayList<Passenger> passengers;
    /**
     * Flights in display order; each one's airline code plus flight number is the key used to find
     * its fares in retData.
     */
    ArrayList<AirTicketDataItem> flights;
    String contactName;
    String contactPhone;
    /**
     * Order result that holds the id, total price, per-flight fares and the payment deadline in
     * epoch seconds as a decimal string.
     */
    AirTicketOrderCommitRetData retData;
    TextView titleView;
    RelativeLayout rootLayout;
    LinearLayout passengerLayout;
    LinearLayout planeLayout;
    TextView secondView;
    TextView hourView;
    TextView minuteView;
    TextView payButton;
    TextView totalPriceView;
    SimplePopView popView;
    LinearLayout popContent;
    private DialogApiClient requestHelper;
    private PaymentCountDown countDownTimer;
    /**
     * 0 shows one outbound flight, 1 shows an outbound and a return flight, and any other value
     * lists every flight as outbound.
     */
    int tripType = 0;
    /**
     * One entry per flight, rebuilt by refreshPriceTotal and read by addPriceViews.
     */
    private ArrayList<Price> prices = new ArrayList<Price>();

    /**
     * Needs the view fields bound and the data fields set, since every step below reads them.
     */
    void init() {

        initViews();
    }

    private void initViews() {
        // The request helper and pop-up come first, then the countdown, which reads retData's
        // deadline, then the content.
        initPopView();
        startCountDown();
        refreshContent();
        onViewsReady();
    }

    private void refreshContent() {
        titleView.setText(R.string.order_airticket_confirm_title);
        addPassengerViews();
        addPlaneViews();
        refreshPriceTotal();
    }

    private void initPopView() {
        requestHelper = new DialogApiClient(this);
        requestHelper.setParentView(rootLayout);
        popView.setup(this, new SimplePopView.PopDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the collapsed arrow whenever the pop-up closes, matching the expanded
                // arrow set in togglePopView.
                totalPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_unexpland, 0);
            }
        });
    }

    private void startCountDown() {
        // Ticks once per second; if the deadline has already passed, the remaining time is zero or
        // negative and CountDownTimer calls onFinish as soon as it starts.
        countDownTimer = new PaymentCountDown(remainingMillis(retData.getPaymentDeadline()), 1000);
        countDownTimer.start();
    }

    private void onViewsReady() {

    }

    /**
     * Adds one insurance line to priceList, or adds to the quantity of a line with the same name. The
     * count is split across flights, so 4 policies on 2 flights adds 2. Integer division drops the
     * remainder, and flightSize must not be zero. When priceList is null, the new list is created locally
     * and the caller never sees it.
     */
    private void addInsurancePrices(List<PriceDetail> priceList, Insurance insurance, int flightSize) {
        if (insurance != null) {
            int count = AppUtils.parseIntSafe(insurance.getNum()) / flightSize;
            List<PriceDetail> list = priceList;
            if (list == null) {
                list = new ArrayList<PriceDetail>();
            }
            boolean isNewInsurance = true;
            for (PriceDetail priceDetail : list) {
                if (priceDetail.getName().equals(insurance.getName())) {
                    priceDetail.setQuantity(String.valueOf(AppUtils.parseIntSafe(priceDetail.getQuantity()) + count));
                    isNewInsurance = false;
                    break;
                }
            }
            if (isNewInsurance) {
                PriceDetail priceDetail = new PriceDetail();
                priceDetail.setQuantity(String.valueOf(count));
                priceDetail.setPrice(String.format("%s%s", getString(R.string.symbol_rmb), insurance.getUnitPrice()));
                priceDetail.setName(insurance.getName());
                list.add(priceDetail);
            }
        }
    }

    /**
     * Rebuilds prices from scratch, then shows the total. Each passenger's insurances are merged
     * by name into one shared list, which is appended to every flight's details, so the same
     * PriceDetail objects appear under each flight. Example: two passengers, each holding 2
     * policies with the same name on 2 flights, add 1 each, so every flight lists that insurance
     * with quantity 2.
     */
    private void refreshPriceTotal() {
        if (flights != null && passengers.size() >= 1) {
            prices.clear();
            List<PriceDetail> insurancePrices = new ArrayList<PriceDetail>();
            int adultCount = 0;
            int childCount = 0;
            int flightSize = flights.size();
            for (Passenger passenger : passengers) {
                // Comparing from the literal makes a null type count as a child rather than throw.
                if ("1".equals(passenger.getPassengerType())) {
                    adultCount++;
                } else {
                    childCount++;
                }
                if (passenger.getInsurances() != null) {
                    for (Insurance insurance : passenger.getInsurances()) {
                        addInsurancePrices(insurancePrices, insurance, flightSize);
                    }
                }

            }
            for (int i = 0; i < flightSize; i++) {
                AirTicketDataItem ticketdata = flights.get(i);
                // The key is the airline code followed by the flight number, so "AB" and "123"
                // give "AB123", which is matched against getFlightNo of the order result's
                // flights.
                AirTicketOrderCommitRetDataItem orderTicket = findFlight(ticketdata.getAirCompanyNo() + ticketdata.getFlightNo());
                List<PriceDetail> priceDetails = new ArrayList<PriceDetail>();
                // The title joins airline name, code, number and class type with no separators.
                String title = String.format("%s%s%s%s", ticketdata.getAirCompanyName(), ticketdata.getAirCompanyNo(),
                        ticketdata.getFlightNo(), ticketdata.getChoiceAirTypeItem().getClassType());
                // Adult lines give the unit fare, then tax and fuel as two amounts joined by "+";
                // both lines use the adult count as their quantity.
                if (adultCount > 0) {
                    // 成人单价
                    PriceDetail adultPrice = new PriceDetail();
                    adultPrice.setName(getString(R.string.order_air_adult_price));
                    adultPrice.setQuantity(String.valueOf(adultCount));
                    adultPrice.setPrice(String.format("%s%s", getString(R.string.symbol_rmb), orderTicket.getAdultPrice()));
                    priceDetails.add(adultPrice);
                    // 成人燃油+机场建设费
                    PriceDetail adultFuel = new PriceDetail();
                    adultFuel.setName(getString(R.string.order_air_fuel_tax_price));
                    adultFuel.setQuantity(String.valueOf(adultCount));
                    adultFuel.setPrice(String.format("%s%s+%s%s", getString(R.string.symbol_rmb), orderTicket.getTax(),
                            getString(R.string.symbol_rmb), orderTicket.getFuel()));
                    priceDetails.add(adultFuel);
                }
                // Child lines mirror the adult ones but use the child fare, child tax and child
                // fuel.
                if (childCount > 0) {
                    // 儿童单价
                    PriceDetail childPrice = new PriceDetail();
                    childPrice.setName(getString(R.string.order_air_child_price));
                    childPrice.setQuantity(String.valueOf(childCount));
                    childPrice.setPrice(String.format("%s%s", getString(R.string.symbol_rmb), orderTicket.getChildPrice()));
                    priceDetails.add(childPrice);
                    // 儿童燃油+机场建设费
                    PriceDetail childFuel = new PriceDetail();
                    childFuel.setName(getString(R.string.order_air_fuel_tax_price));
                    childFuel.setQuantity(String.valueOf(childCount));
                    childFuel.setPrice(String.format("%s%s+%s%s", getString(R.string.symbol_rmb), orderTicket.getChildTax(),
                            getString(R.string.symbol_rmb), orderTicket.getChildFuel()));
                    priceDetails.add(childFuel);
                }
                // Insurance lines come last in each flight's block.
                priceDetails.addAll(insurancePrices);
                prices.add(new Price(title, priceDetails));
            }
            // 价格显示
            String totalPriceNumStr = getString(R.string.symbol_rmb) + retData.getTotalPrice();
            String content = String.format(getString(R.string.order_air_total_price), totalPriceNumStr, adultCount + childCount);
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // Span ranges, with a one-character symbol and total "1200": the price string has
            // length 5, so characters 1 to 5 (the digits) are bold, and character 0 plus
            // everything from index 5 onward are drawn at 14dp. The text after the price is gray.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), totalPriceNumStr.length(),
                    content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 1, totalPriceNumStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(14, true), totalPriceNumStr.length(), content.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            totalPriceView.setText(builder);
            // Runs after prices is filled, since it renders that list.
            addPriceViews();
        } else {
            // With no flights or no passengers the total shows as zero and the pop-up content is
            // left as it was.
            totalPriceView.setText(getString(R.string.symbol_rmb) + "0");
        }
    }

    /**
     * Returns the first flight in retData whose number equals fltNo, or null for an empty key,
     * missing order data or no match.
     */
    private AirTicketOrderCommitRetDataItem findFlight(String fltNo) {
        if (TextUtils.isEmpty(fltNo)) {
            return null;
        }
        if (retData != null && retData.getFlights() != null && retData.getFlights().size() >= 1) {
            for (AirTicketOrderCommitRetDataItem ret : retData.getFlights()) {
                if (fltNo.equals((ret.getFlightNo()))) {
                    return ret;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Takes whole seconds and splits them into two-digit fields; for example 3725 gives 01, 02 and
     * 05. Hours are not capped, so 100 or more hours prints three digits.
     */
    private void showRemainingTime(long rest) {
        int hour = (int) (rest / 3600);
        int minute = (int) ((rest - hour * 3600) / 60);
        int second = (int) ((rest - hour * 3600) % 60);
        hourView.setText(String.format("%02d", hour));
        minuteView.setText(String.format("%02d", minute));
        secondView.setText(String.format("%02d", second));
    }

    void exitConfirm() {
        AppUtils.finishSlideOut(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one goToPayment passes; a successful payment closes this screen
        // too, and any other result leaves it open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            AppUtils.finishSlideOut(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void goToPayment() {
        // Opens the cashier screen for this order's id; its result arrives in onActivityResult
        // under request code 1.
        AppUtils.startActivityForResultSlide(this,
                CheckStandActivity_.intentBuilder(this)
                        .setOrderId(retData.getId())
                        .setFlag(272).build(), 1);
    }

    void togglePopView() {
        // With no passengers there is no breakdown to show, so the toggle does nothing.
        if (passengers.size() > 0) {
            if (popView.getVisibility() == View.VISIBLE) {
                popView.hidePop();
            } else {
                totalPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_expland, 0);
                popView.showPop();
            }
        }
    }

    /**
     * Adds one row per passenger with certificate number and name, labelled with a running number
     * from 1. It then adds one contact row that holds phone and name, with its divider hidden
     * because it is the last row.
     */
    private void addPassengerViews() {
        if (passengers != null && passengers.size() >= 1) {
            passengerLayout.setVisibility(View.VISIBLE);
            int index = 1;
            for (Passenger passenger : passengers) {
                View passengerItem = LayoutInflater.from(this).inflate(R.layout.listitem_passenger_3, null);
                passengerLayout.addView(passengerItem);
                ((TextView) passengerItem.findViewById(R.id.tvPassengerID)).setText(passenger.getCertNo());
                ((TextView) passengerItem.findViewById(R.id.tvPassengerName)).setText(passenger.getName());
                ((TextView) passengerItem.findViewById(R.id.tvPassengerNameHint))
                        .setText(getResources().getString(R.string.order_airticket_confirm_passenger_title) + (index));
                index++;
            }
            View passengerItem = LayoutInflater.from(this).inflate(R.layout.listitem_passenger_3, null);
            passengerLayout.addView(passengerItem);
            ((TextView) passengerItem.findViewById(R.id.tvPassengerID)).setText((contactPhone));
            ((TextView) passengerItem.findViewById(R.id.tvPassengerName)).setText((contactName));
            ((TextView) passengerItem.findViewById(R.id.tvPassengerNameHint))
                    .setText((getResources().getString(R.string.order_airticket_confirm_contact_title)));
            ((ImageView) passengerItem.findViewById(R.id.ivDivider)).setVisibility(View.GONE);
        } else {
            passengerLayout.setVisibility(View.GONE);
        }
    }

    private void addPlaneViews() {
        if (flights != null && flights.size() >= 1) {
            planeLayout.setVisibility(View.VISIBLE);
            // Type 1 reads flights.get(1), so it needs at least two flights.
            if (tripType == 0) {
                addPlaneItem(flights.get(0), true, false);
            } else if (tripType == 1) {
                addPlaneItem(flights.get(0), true, true);
                addPlaneItem(flights.get(1), false, false);
            } else {
                int flightSize = flights.size();
                int index = 1;
                for (AirTicketDataItem planeData : flights) {
                    // Every item but the last gets a divider.
                    addPlaneItem(planeData, true, index == flightSize ? false : true);
                    index++;
                }
            }
        } else {
            planeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * isDepart picks the outbound or return label; the content line holds date, weekday, departure
     * and arrival times, airline code and flight number.
     */
    private void addPlaneItem(AirTicketDataItem data, boolean isDepart, boolean divider) {
        View view = LayoutInflater.from(this).inflate(R.layout.listitem_plane, null);
        planeLayout.addView(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(String.format(
                "%s%s-%s",
                isDepart ? getString(R.string.order_airticket_confirm_go) : getString(R.string.order_airticket_confirm_return),
                data.getDepartCityName(), data
                        .getArriveCityName()));
        ((TextView) view.findViewById(R.id.tvContent)).setText(String.format(
                "%s %s %s-%s %s%s%s",
                DateUtils.formatDate(data.getDepartTime()),
                DateUtils.getWeekDayName(getApplicationContext(), data.getDepartTime()),
                DateUtils.formatTime(data.getDepartTime()),
                DateUtils.formatTime(data.getArriveTime()), data.getAirCompanyName(), data.getAirCompanyNo(), data.getFlightNo()));
        ((ImageView) view.findViewById(R.id.ivDivider)).setVisibility(divider ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the pop-up content first, so a rebuild replaces it instead of appending. A flight
     * block is added only when it has details, and inside it a line only when its quantity parses
     * to more than zero. Insurance whose count fell to 0 through integer division is therefore
     * hidden.
     */
    private void addPriceViews() {
        if (prices != null && prices.size() >= 1) {
            popContent.removeAllViews();
            int priceSize = prices.size();
            for (int i = 0; i < priceSize; i++) {
                String title = prices.get(i).getTitle();
                List<PriceDetail> priceDetails = prices.get(i).getPrices();
                if (priceDetails != null && priceDetails.size() >= 1) {
                    View priceItemView = LayoutInflater.from(this).inflate(R.layout.item_price_detail, null);
                    popContent.addView(priceItemView);
                    ((TextView) priceItemView.findViewById(R.id.tvPwTitle)).setText(title);
                    LinearLayout priceLayout = ((LinearLayout) priceItemView.findViewById(R.id.llPrice));
                    for (PriceDetail detail : priceDetails) {
                        if (AppUtils.parseIntSafe(detail.getQuantity()) > 0) { // 有人添加
                            View priceLineView = LayoutInflater.from(this).inflate(R.layout.item_price, null);
                            priceLayout.addView(priceLineView);
                            ((TextView) priceLineView.findViewById(R.id.tvName)).setText(detail.getName());
                            ((TextView) priceLineView.findViewById(R.id.tvPrice)).setText(detail.getPrice());
                            ((TextView) priceLineView.findViewById(R.id.tvNum)).setText(String.format("x%s%s",
                                    detail.getQuantity(), getString(R.string.symbol_human)));
                        }
                    }
                }
            }
        }
    }

    private long remainingMillis(String deadline) {
        // The deadline is epoch seconds, so times 1000 gives milliseconds, minus the current time.
        // A non-numeric or null deadline makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(deadline) * 1000 - Calendar.getInstance().getTime().getTime();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key release so the screen closes through exitConfirm's slide-out
        // finish instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitConfirm();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Counts down in milliseconds and writes the whole seconds left to the hour, minute and second
     * views through showRemainingTime.
     */
    class PaymentCountDown extends CountDownTimer {

        public PaymentCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Shows the starting time at once instead of waiting for the first tick.
            showRemainingTime(millisInFuture / 1000);
        }

        @Override
        public void onFinish() {
            // At the deadline the pay button is disabled and shows the timeout text, and the clock
            // reads zero.
            payButton.setEnabled(false);
            payButton.setText(getResources().getString(R.string.order_airticket_confirm_pay_timeout));
            showRemainingTime(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors, so 59999 ms shows as 59 seconds.
            long rest = millisUntilFinished / 1000;
            showRemainingTime(rest);

        }

    }
}
