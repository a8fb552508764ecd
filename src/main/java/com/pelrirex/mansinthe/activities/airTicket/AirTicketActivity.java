/*
 * Lets the user set up an air-ticket search: departure and arrival cities, one-way or round trip,
 * and departure and return dates. It then opens the ticket list activity. setupDefaultTrip fills
 * the screen and one reusable ticketIntent with default values. The click handlers launch city and
 * calendar pickers for a result, and onActivityResult writes each choice both to the views and
 * into ticketIntent's extras. A search rereads the city labels into the intent, refuses equal
 * cities, and for round trips also requires that the departure day is not after the return day;
 * the view fields must be bound before initData runs.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.CityChoiceActivity_;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AirTicketActivity extends Activity {

    TextView tvTitle,// 标题
    tvAirOneWayDate,// 单程时间
    tvAirOneWayDateInfo,// 单程时间提示
    tvAirRoundTripDate,// 往返时间
    tvAirDateRoundTripInfo;// 往返提示

    TextView tvRoundTrip,// 往返票
    tvOneWay;// 单程票

    TextView tvArrivetCity,// 为抵达城市
    tvStartCity;// 出发城市

    View line_3,// 机场图标下方的短线
    line_4,// 机场图标下方的短线
    line_5;// 箭头部分下方的分割线

    ImageView ivCityDirection, // 切换城市时候的图标
    ivArrow;

    LinearLayout llytRoundTripDate;// 往返日期布局

    /**
     * Filled from the launching intent's "from" extra; when true, leaving with the back key starts
     * the main activity before finishing this one.
     */
    boolean openMainOnBack = false; // true表示返回时需要启动主页

    /**
     * Built once in setupDefaultTrip and reused for every search, so extras stored by earlier
     * picks or searches stay on it until they are overwritten.
     */
    Intent ticketIntent; // 启动下一个activity的intent

    // 标识：true代表正在选择出发，false代表正在选择抵达
    private boolean pickingFromCity = true;
    // 标识日期的实体类
    private Date fromDate;
    /**
     * Return date; it is reset to one day after fromDate whenever a new departure date is picked,
     * and the return picker can replace it.
     */
    private Date toDate;
    // 0单程1往返
    private int ticketType;

    /**
     * Runs for the hardware back key; closeActivity, used by the on-screen back view, finishes
     * without starting the main activity.
     */
    void goBack() {
        if (openMainOnBack)
            AppUtils.startActivitySlideIn(this,
                    MainActivity_.intentBuilder(this).get());

        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isBack = false;

        // The back key is consumed (true is returned) after goBack handles the exit; any other key
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack = true;
            goBack();
        } else {
            isBack = super.onKeyUp(keyCode, event);
        }

        return isBack;
    }

    void initData() {
        // 初始化基本数据
        setupDefaultTrip();

    }

    /**
     * 设置默认的行程信息
     */
    void setupDefaultTrip() {
        // The extras put below are what the list screen receives if the user searches without
        // changing anything.
        ticketIntent = AirTicketsActivity_.intentBuilder(this).build();
        tvTitle.setText(R.string.explore_air_ticket_title);

        // 设置默认时间、提示
        try {
            // If the default date text cannot be parsed, the error is only logged and the label
            // keeps its layout text; the dates below are still set.
            tvAirOneWayDate.setText(DateUtils.getDefaultDateText());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 24*60*60*1000 is 86,400,000 ms, one day, so departure defaults to this moment tomorrow
        // and return to this moment two days ahead; e.g. opened at 10:00 on the 5th gives 10:00 on
        // the 6th and on the 7th.
        fromDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        toDate = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000 + 24
                * 60 * 60 * 1000);

        ticketIntent.putExtra("fromDate", fromDate);
        ticketIntent.putExtra("toDate", toDate);
        // The arrival default comes from a string resource, while the departure city is the
        // locally stored preference, also shown in tvStartCity.
        ticketIntent.putExtra("toCity", this.getString(R.string.beijing));
        ticketIntent.putExtra("fromCity", AppPrefs.getLocal(this));

        tvStartCity.setText(AppPrefs.getLocal(this));

        // Shows the return day as month-day, e.g. a return on 7 March shows 03-07, with a relative
        // hint below it.
        tvAirRoundTripDate.setText(DateUtils.formatDate("MM-dd", toDate.getTime()));// 往返时间
        tvAirDateRoundTripInfo
                .setText(DateUtils.getDateHint(this, toDate.getTime()));// 往返提示

    }

    void closeActivity() {
        AppUtils.finishSlideOut(this);

    }

    /**
     * 单程日期选择
     */
    void rtlyDate() {// 单程时间选择

        // Acts only in one-way mode, when the return-date row is hidden. Request code 3 routes the
        // result to the departure-date branch of onActivityResult; the picker gets now as minimum
        // and a copy of fromDate as the preselected day.
        if (llytRoundTripDate.getVisibility() == View.GONE) {
            pickingFromCity = true;
            AppUtils.startActivityForResultSlide(this,
                    CalendarPickerActivity_.intentBuilder(this).withType(0)
                            .withMinDate(new Date(System.currentTimeMillis()))
                            .withSelectDate(new Date(fromDate.getTime())).build(),
                    3);
        }

    }

    /**
     * 单程日期选择
     */
    void llytOneWayDate() {// 单程时间选择

        // Opens the same departure picker as rtlyDate but in either mode, and does not touch
        // pickingFromCity.
        AppUtils.startActivityForResultSlide(this,
                CalendarPickerActivity_.intentBuilder(this).withType(0)
                        .withMinDate(new Date(System.currentTimeMillis()))
                        .withSelectDate(new Date(fromDate.getTime())).build(),
                3);

    }

    /**
     * 往返日期选择
     */
    void llytRoundTripDate() {// 往返时间选择
        // Opening the return picker switches ticketType to round trip. It passes fromDate as the
        // picker's minimum and toDate as the preselected day, and request code 4 routes the result
        // to the return-date branch.
        pickingFromCity = false;
        ticketType = 1;
        AppUtils.startActivityForResultSlide(this, CalendarPickerActivity_
                .intentBuilder(this).withType(1).withMinDate(fromDate).withSelectDate(toDate).build(),
                4);

    }

    /**
     * 单程选择
     */
    void tvOneWay() {
        // Shows the one-way layout: it hides the return-date row and its two short lines, shows
        // the arrow and its divider, and marks the one-way tab as pressed; tvRoundTrip applies the
        // exact reverse.
        ticketType = 0;

        llytRoundTripDate.setVisibility(View.GONE);
        line_3.setVisibility(View.GONE);
        line_4.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        line_5.setVisibility(View.VISIBLE);
        tvOneWay.setTextColor(getResources().getColor(
                R.color.green_tv_airticket_pressed));
        tvRoundTrip.setTextColor(getResources().getColor(
                R.color.black_tv_airticket_nomal));
        tvOneWay.setBackgroundResource(R.drawable.bg_press_airticket_title);
        tvRoundTrip.setBackgroundResource(R.drawable.bg_nomal_airticket_title);
    }

    /**
     * 更换抵达城市和出发城市
     */
    void ivCityDirection() {
        // 更换图片并且旋转
        ivCityDirection.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.city_direction_rotate));

        // 交换城市
        String tempCity = tvStartCity.getText().toString().trim();
        // Only the displayed names are swapped; the search rereads both labels into ticketIntent,
        // so the intent is not updated here.
        tvStartCity.setText(tvArrivetCity.getText());
        tvArrivetCity.setText(tempCity);
    }

    void llytStartCity() {// 出发城市
        // Request code 1 routes the chosen city to the departure branch, and the flag lets that
        // branch also store it in ticketIntent.
        pickingFromCity = true;
        AppUtils.startActivityForResultSlide(this, CityChoiceActivity_
                .createIntentBuilder(this).build(), 1);

    }

    void llytArriveCity() {// 抵达城市
        // Request code 2 routes the chosen city to the arrival branch; the false flag lets that
        // branch store it in ticketIntent.
        pickingFromCity = false;
        AppUtils.startActivityForResultSlide(this, CityChoiceActivity_
                .createIntentBuilder(this).build(), 2);

    }

    /**
     * 选择往返票
     */
    void tvRoundTrip() {
        ticketType = 1;

        llytRoundTripDate.setVisibility(View.VISIBLE);
        line_3.setVisibility(View.VISIBLE);
        line_4.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.GONE);
        line_5.setVisibility(View.GONE);
        tvOneWay.setTextColor(getResources().getColor(
                R.color.black_tv_airticket_nomal));
        tvRoundTrip.setTextColor(getResources().getColor(
                R.color.green_tv_airticket_pressed));
        tvOneWay.setBackgroundResource(R.drawable.bg_nomal_airticket_title);
        tvRoundTrip.setBackgroundResource(R.drawable.bg_press_airticket_title);

    }

    /**
     * 搜索机票
     */
    void llytAirTicketSearch() {// 搜索
        // Cities are compared trimmed and ignoring case, so "X" and " x " count as the same city
        // and the search stops at an alert.
        if (tvStartCity.getText().toString().trim()
                .equalsIgnoreCase(tvArrivetCity.getText().toString().trim())) {// 城市不能为同一个
            showAlert(getResources().getString(R.string.air_ticket_search_error));
        } else {

            // The current screen state goes into the intent just before launch, replacing any city
            // extras the pickers stored.
            ticketIntent.putExtra("ticketType", ticketType);
            ticketIntent.putExtra("fromCity", tvStartCity
                    .getText().toString().trim());
            ticketIntent.putExtra("toCity", tvArrivetCity
                    .getText().toString().trim());

            // A one-way search launches directly; only round trips go through validateSearch and
            // its date check.
            if (ticketType == 0) {// 判断是否是单程
                AppUtils.startActivitySlideIn(this, ticketIntent);
            } else if (validateSearch()) {// 判断往返的(输入)
                AppUtils.startActivitySlideIn(this, ticketIntent);
            }

        }

    }

    /**
     * 验证搜索
     */
    boolean validateSearch() {
        boolean isValid = false;

        // Reads the cities back from ticketIntent, which llytAirTicketSearch has just filled from
        // the labels; an empty departure city skips the city check. Dates are compared by day key,
        // so a return on the same day as departure passes and only a return on an earlier day is
        // rejected.
        if (!TextUtils.isEmpty(ticketIntent.getStringExtra("fromCity"))
                && ticketIntent.getStringExtra("fromCity").equalsIgnoreCase(
                ticketIntent.getStringExtra("toCity"))) {
            // 两个城市不能一样
            showAlert(getString(R.string.air_ticket_choice_city_alter));
        } else if (DateUtils.toDayKey(fromDate).compareTo(
                DateUtils.toDayKey(toDate)) > 0) {
            // 出发日期不能晚于抵达日期
            showAlert(getString(R.string.air_ticket_choice_date_alter));
        } else {
            isValid = true;
        }

        return isValid;
    }

    void showAlert(String message) {
        // Both callbacks are empty, so the dialog only shows the message with a single confirm
        // label.
        new DialogFactory(this).noteDialog(message, "确定",
                new DialogFactory.WarnCallback() {

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result, e.g. when a picker closes without a choice, leaves all state unchanged.
        if (data != null)
            switch (requestCode) {
                case 1:// 出发城市
                    City startCity = (City) data.getSerializableExtra("city");
                    String startCityName = null;
                    if (startCity != null) {
                        // Cuts the name at the first full-width opening parenthesis, e.g.
                        // "Name（Extra）" becomes "Name"; names without one are used whole.
                        if (startCity.getCn().contains("（")) {
                            startCityName = startCity
                                    .getCn().substring(
                                            0,
                                            startCity
                                                    .getCn().indexOf("（"));
                        } else {
                            startCityName = startCity.getCn();
                        }
                        // The label is always updated, but ticketIntent only while pickingFromCity
                        // is still true; the search rewrites the city extras from the labels
                        // anyway.
                        if (pickingFromCity) {
                            ticketIntent.putExtra("fromCity",
                                    startCityName.trim());
                        }
                        tvStartCity.setText(startCityName.trim());
                    }
                    break;
                case 2:// 抵达城市
                    City arriveCity = (City) data
                            .getSerializableExtra("city");
                    String arriveCityName = null;
                    if (arriveCity != null) {
                        if (arriveCity.getCn().contains("（")) {
                            arriveCityName = arriveCity
                                    .getCn().substring(
                                            0,
                                            arriveCity
                                                    .getCn().indexOf("（"));
                        } else {
                            arriveCityName = arriveCity.getCn();
                        }
                        // Same rule as the departure branch, with the flag read the other way.
                        if (!pickingFromCity) {
                            ticketIntent.putExtra("toCity",
                                    arriveCityName.trim());
                        }
                        tvArrivetCity
                                .setText(arriveCityName.trim());
                    }
                    break;
                case 3:// 开始日期
                    // The picker returns its day under "date"; if it is absent, fromDate becomes
                    // null and the views and intent keep their old values.
                    fromDate = (Date) data.getSerializableExtra("date");

                    if (fromDate != null) {
                        ticketIntent.putExtra("fromDate", fromDate);
                        tvAirOneWayDate.setText(DateUtils.formatDate("MM-dd",
                                fromDate.getTime()));

                        tvAirOneWayDateInfo.setText(DateUtils.getDateHint(this,
                                fromDate.getTime()));

                        // A new departure always moves the return to the next day, e.g. departure
                        // 03-10 gives return 03-11, even if a later return had been chosen. toDate
                        // is changed in place and then put into the intent again.
                        if (toDate != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(fromDate);
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                            toDate.setTime(calendar.getTime().getTime());

                            ticketIntent.putExtra("toDate", toDate);

                            tvAirRoundTripDate.setText(DateUtils.formatDate(
                                    "MM-dd", toDate.getTime()));

                            tvAirDateRoundTripInfo.setText(DateUtils.getDateHint(
                                    this, toDate.getTime()));
                        }
                    }

                    break;
                case 4:// 结束日期

                    // A new return date replaces toDate without touching fromDate; the order of
                    // the two is checked by validateSearch at search time.
                    toDate = (Date) data.getSerializableExtra("date");

                    if (toDate != null) {
                        ticketIntent.putExtra("toDate", toDate);

                        tvAirRoundTripDate.setText(DateUtils.formatDate("MM-dd",
                                toDate.getTime()));

                        tvAirDateRoundTripInfo.setText(DateUtils.getDateHint(this,
                                toDate.getTime()));

                    }
                    break;
            }
    }

}
