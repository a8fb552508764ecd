/*
 * Collects hotel search criteria (city, check-in and check-out dates, business district, and
 * price/star limits) and opens the hotel list with them. The view-binding subclass assigns the
 * label fields and then calls init(), which resolves a starting city from the saved preference,
 * fills the header and sets a one-night stay starting now. Each picker reports back through
 * onActivityResult under its own request code (1 city, 2 check-in, 3 check-out, 4 district, 5
 * price), and that handler updates the matching field and label. City updates also come from
 * CityInfo events on the shared bus and from a one-shot location client, whose listener writes the
 * city, page flag and coordinates into the shared query.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.CityChoiceActivity_;
import com.pelrirex.mansinthe.activities.airTicket.CalendarPickerActivity_;
import com.pelrirex.mansinthe.data.CityInfo;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.model.hotel.RegionalModelData;
import com.pelrirex.mansinthe.model.hotel.HotelSearchQuery;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <H1>酒店查询</H1>
 * <ol>
 * <li>城市选择</li>
 * <li>住宿时间：入住时间（默认为当前时间）-离店时间(入住时间+1)</li>
 * <li>商圈</li>
 * <li>价格/星级</li>
 * </ol>
 */
public class HotelFindActivity extends Activity {

    /**
     * Star codes as a comma-separated string such as "3,5"; "0" means no limit. When this and both
     * price bounds are "0", the price label is left blank.
     */
    private String rating = "0";
    /**
     * Lower price bound as text; "0" means no lower bound.
     */
    private String lowRate = "0";
    /**
     * Upper price bound as text; "0" with a non-zero lower bound is shown as an open-ended "from"
     * price.
     */
    private String highRate = "0";
    /**
     * After each check-in pick, validateCheckOut keeps check-out at least one calendar day after
     * check-in and under 20 days from it.
     */
    private Date checkInDate;
    private Date checkOutDate;
    /**
     * Query shared with the list screen. Besides the city, its page number works as a mode flag: 1
     * after a manual city or district choice, 2 after a successful location fix, when the sort
     * order and sort field carry latitude and longitude.
     */
    private HotelSearchQuery condition = new HotelSearchQuery();
    /**
     * Selected business district, or null for none. It is cleared when the city's zone changes and
     * when the list is opened from a location fix.
     */
    private RegionalModelData.ListEntity regional = null;
    /**
     * City lookup store; loadCityState sets it before the first resolveCity call, which depends on
     * it.
     */
    private OfflineDataStore cityDao;

    /**
     * Header and date labels, assigned by the view-binding subclass before init() runs.
     */
    TextView titleText;
    TextView cityText;
    TextView checkInMonthText;
    TextView checkInDayText;
    TextView checkInWeekText;
    TextView checkOutMonthText;
    TextView checkOutDayText;
    TextView checkOutWeekText;
    TextView nightsText;
    TextView regionalText;
    TextView priceText;

    /**
     * Recreated on every locate request; the listener stops it after the first result it receives.
     */
    private LocationClient locationClient = null;
    private LocationHandler locationListener = null;


    private void logEvent(String note) {
    }

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * The back key is consumed on key-up, so the slide-out exit replaces the default finish.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    void init() {
        initializeViews();
    }

    /**
     * Order matters: the city must be resolved before initHeader reads condition.getCity(). The
     * price fields already hold their "0" defaults when updatePriceText runs.
     */
    private void initializeViews() {
        loadCityState();
        initHeader();
        initDates();
        reserved();
    }

    /**
     * Bus handler for CityInfo events. It maps the event's city name to a City, falling back to
     * the Beijing entry, and shows that city's name.
     */
    @Subscribe
    public void onLocationChanged(CityInfo city) {
        logEvent("onLocationChanged");
        resolveCity(city.getCity());
        cityText.setText(condition.getCity().getCn());
    }

    /**
     * Default stay: check-in now and check-out 24 hours (86400000 ms) later, which is one night.
     */
    private void initDates() {
        checkInDate = new Date();
        checkOutDate = new Date(System.currentTimeMillis() + 86400000L);
        updateCheckInDisplay(checkInDate);
        updateCheckOutDisplay(checkOutDate);
        updateNights();
    }

    private void reserved() {
    }

    private void initHeader() {
        titleText.setText(R.string.hotel_find_title);
        cityText.setText(condition.getCity().getCn());
        updatePriceText();
    }

    /**
     * Shows the day and month numbers, plus a relative day name when DateUtils returns a non-empty
     * one and the weekday name otherwise.
     */
    private void updateCheckInDisplay(Date date) {
        checkInDayText.setText(DateUtils.formatDate("dd", date.getTime()));
        checkInMonthText.setText(DateUtils.formatDate("MM", date.getTime()));
        String dayname = DateUtils.getRelativeDayName(this, date.getTime());
        checkInWeekText.setText(TextUtils.isEmpty(dayname) ? DateUtils.getWeekDayName(HotelFindActivity.this, date.getTime()) : dayname);
    }

    private void updateCheckOutDisplay(Date date) {
        checkOutDayText.setText(DateUtils.formatDate("dd", date.getTime()));
        checkOutMonthText.setText(DateUtils.formatDate("MM", date.getTime()));
        String dayname = DateUtils.getRelativeDayName(this, date.getTime());
        checkOutWeekText.setText(TextUtils.isEmpty(dayname) ? DateUtils.getWeekDayName(HotelFindActivity.this, date.getTime()) : dayname);
    }

    /**
     * Label is the day count between the two dates followed by the nights suffix; the default stay
     * gives 1 plus the suffix.
     */
    private void updateNights() {
        nightsText.setText(DateUtils.daysBetween(checkInDate.getTime(),
                checkOutDate.getTime())
                + getString(R.string.night_1));
    }


    /**
     * Registers with the event bus, and onDestroy unregisters. The listener is created here so
     * that startLocation can attach it later.
     */
    private void loadCityState() {
        locationListener = new LocationHandler();
        cityDao = OfflineDataStore.getInstance(this);
        EventBus.getInstance().register(this);
        String local = AppPrefs.getLocal(this);
        resolveCity(local);

    }

    /**
     * Uses the first store match for name. An empty name or no match falls back to the first match
     * for the Beijing string, which assumes that lookup returns at least one city.
     */
    private void resolveCity(String name) {
        if (TextUtils.isEmpty(name)) {
            condition.setCity(cityDao.searchCitiesAndScenics(getString(R.string.beijing)).get(0));
        } else {
            List<City> cities = cityDao.searchCitiesAndScenics(name);
            if (cities.size() > 0) {
                condition.setCity(cities.get(0));
            } else {
                condition.setCity(cityDao.searchCitiesAndScenics(getString(R.string.beijing)).get(0));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Check-in can be picked up to three months from now; the picker type and the request code are
     * both 2.
     */
    void openCheckInPicker() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH, 3);
        Date maxDate = new Date();
        maxDate.setTime(now.getTime().getTime());
        AppUtils.startActivityForResultSlide(
                this,
                CalendarPickerActivity_.intentBuilder(this).withType(2).withSelectDate(checkInDate).withMaxDate(maxDate).build(), 2);

    }

    /**
     * Check-out range runs from one day after check-in to 21 days after it, capped at three months
     * from now. E.g. a check-in of today gives a max of today plus 21 days; a check-in 80 days out
     * would give 101 days, past the cap, so the three-month limit is used instead.
     */
    void openCheckOutPicker() {
        Date maxCheckOutDate = new Date();
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.MONTH, 3);
        long timeInMillis = checkInDate.getTime() + 21 * 86400000L;
        if (timeInMillis <= maxCalendar.getTime().getTime() - 10) {
            maxCheckOutDate.setTime(timeInMillis);
        } else {
            maxCheckOutDate.setTime(maxCalendar.getTime().getTime());
        }

        Date minCheckOutDate = new Date(checkInDate.getTime() + 86400000L);
        AppUtils.startActivityForResultSlide(this, CalendarPickerActivity_.intentBuilder(this).withType(3).withMinDate(minCheckOutDate).withMaxDate(maxCheckOutDate).withSelectDate(checkOutDate).build(), 3);

    }

    void openCityPicker() {
        AppUtils.startActivityForResultSlide(this, CityChoiceActivity_.createIntentBuilder(this).build(), 1);
    }

    void locateCurrent() {
        cityText.setText(R.string.hotel_find_get_current_location);
        condition.setPageNo(1);
        startLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without RESULT_OK or without data is ignored, and the current criteria stay
        // unchanged.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case 1: {
                    City pickedCity = (City) data.getSerializableExtra("city");
                    // Zones are compared before the name is trimmed. A zone change makes the
                    // district chosen for the old city meaningless, so it is cleared below.
                    boolean changed = !pickedCity.getZoneId().equals(condition.getCity().getZoneId());
                    // The display name is cut at the first full-width opening parenthesis, which
                    // drops the bracketed suffix.
                    if (pickedCity.getCn().contains("（")) {
                        pickedCity.setCn(pickedCity.getCn().substring(0, pickedCity.getCn().indexOf("（")));
                    }
                    condition.setPageNo(1);
                    condition.setCity(pickedCity);
                    cityText.setText(pickedCity.getCn());
                    if (changed) {
                        regional = null;
                        updateRegionalText();
                    }
                    break;
                }
                case 2:
                    // A new check-in can make the current check-out invalid, so check-out is
                    // corrected before the night count is recomputed.
                    checkInDate = (Date) data.getSerializableExtra("date");
                    updateCheckInDisplay(checkInDate);
                    validateCheckOut();
                    updateNights();
                    break;
                case 3:
                    checkOutDate = (Date) data.getSerializableExtra("date");
                    updateCheckOutDisplay(checkOutDate);
                    updateNights();
                    break;
                case 4:
                    condition.setPageNo(1);
                    // A district with id "-1" is stored, but updateRegionalText shows it as blank.
                    regional = (RegionalModelData.ListEntity) data.getSerializableExtra("regional");
                    updateRegionalText();
                    break;
                case 5:
                    rating = data.getStringExtra("rating");
                    lowRate = data.getStringExtra("low_rate");
                    highRate = data.getStringExtra("high_rate");
                    updatePriceText();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * All three values "0" gives an empty label. Otherwise the label is the price text, two
     * spaces, then the star text, e.g. "￥200-500" followed by the star labels.
     */
    private void updatePriceText() {
        StringBuffer sb = new StringBuffer();
        if (rating.equals("0") && lowRate.equals("0") && highRate.equals("0")) {
            priceText.setText("");
        } else {
            sb.append(buildPriceText(lowRate, highRate));
            sb.append(" ");
            sb.append(" ");
            sb.append(buildRatingText(rating));
        }
        priceText.setText(sb.toString());
    }

    /**
     * The "0" check reads the field rather than the parameter; both hold the same value here.
     * Codes 1, 3, 4 and 5 map to the four star labels, joined by a full-width comma, and any other
     * code is skipped. E.g. "3,5" gives the second label, a comma, then the fourth.
     */
    private String buildRatingText(String rating) {
        StringBuffer sb = new StringBuffer();
        boolean hasValue = false;
        if (this.rating.equals("0")) {
            sb.append(getString(R.string.hotel_price_rate_no_limit));
        } else {
            for (String realRating : rating.split(",")) {
                if (realRating.equals("1")) {
                    hasValue = true;
                    sb.append(getString(R.string.hotel_price_pick_rating_1));

                } else if (realRating.equals("3")) {
                    if (hasValue) sb.append("，");
                    hasValue = true;
                    sb.append(getString(R.string.hotel_price_pick_rating_2));

                } else if (realRating.equals("4")) {
                    if (hasValue) sb.append("，");
                    hasValue = true;
                    sb.append(getString(R.string.hotel_price_pick_rating_3));

                } else if (realRating.equals("5")) {
                    if (hasValue) sb.append("，");
                    sb.append(getString(R.string.hotel_price_pick_rating_4));
                }
            }
        }
        return sb.toString();
    }

    /**
     * E.g. low "0" with high "0" gives the no-limit text; low "300" with high "0" gives "￥300"
     * plus the "up" text; low "200" with high "500" gives "￥200-500".
     */
    private String buildPriceText(String lowRate, String highRate) {
        if (lowRate.equals("0") && highRate.equals("0")) {
            return getString(R.string.hotel_price_no_limit);
        } else if (highRate.equals("0")) {
            return "￥" + lowRate + getString(R.string.up);
        } else {
            return "￥" + lowRate + "-" + highRate;
        }
    }

    private void updateRegionalText() {
        // A null district and the "-1" district both show as an empty label.
        if (regional == null || regional.getId().equals("-1")) {
            regionalText.setText("");
        } else {
            regionalText.setText(regional.getName());
        }
    }

    /**
     * Resets check-out to check-in plus one day when it is before check-in, on the same day, or 20
     * or more days after it. E.g. moving check-in to the 10th while check-out is the 8th gives a
     * check-out of the 11th.
     */
    private void validateCheckOut() {
        if (checkOutDate.getTime() < checkInDate.getTime() ||
                DateUtils.isSameDay(checkOutDate.getTime(), checkInDate.getTime()) ||
                DateUtils.daysBetween(checkInDate.getTime(), checkOutDate.getTime()) >= 20L) {
            checkOutDate = new Date(checkInDate.getTime() + 86400000L);
            updateCheckOutDisplay(checkOutDate);
        }
    }

    void openRegionalPicker() {
        AppUtils.startActivityForResultSlide(this,
                HotelRegionalActivity_.builder(this).setRegional(regional).setCity(condition.getCity()).build(), 4);
    }

    void openPricePicker() {
        // Started with request code 5, so the rating and price extras come back through case 5 of
        // onActivityResult.
        HotelPricePickActivity_.builder(this).setHighRate(highRate).setLowRate(lowRate).setRating(rating).start(5);
    }

    void openHotelList() {
        // Page flag 2 marks a location-based search. For that search the district is dropped, so
        // the list is not filtered by it.
        if (condition.getPageNo() == 2) {
            regional = null;//定位检索时，不作标记点检索
        }
        AppUtils.startActivitySlideIn(this, HotelListActivity_
                .createIntentBuilder(this)
                .setRating(rating)
                .setLowRate(lowRate)
                .setHighRate(highRate)
                .setCheckInDate(checkInDate)
                .setCheckOutDate(checkOutDate)
                .setRegional(regional)
                .setLocationCondition(condition)
                .getIntent());
    }

    /**
     * Any earlier client is detached and stopped first, so only one client reports. A new client
     * then requests a fix that includes address data.
     */
    private void startLocation() {
        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setPriority(2);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setScanSpan(900);
        option.disableCache(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Stops the client once the screen is no longer visible, so no location callback arrives after
     * onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient.stop();
        }
    }

    private class LocationHandler implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // One-shot: the first callback detaches the listener and stops the client, so only one
            // fix is used.
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            // No location: restores the label to the current city's name, which the locating
            // message had replaced.
            if (location == null) {
                cityText.setText(condition.getCity().getCn());
            } else if (!TextUtils.isEmpty(location.getCity())) {
                // Shows the full address, then searches for the city name with its last character
                // removed; e.g. a three-character name is searched by its first two characters.
                cityText.setText(location.getAddrStr());
                List<City> locationCity = cityDao
                        .searchCitiesByName(location
                                .getCity()
                                .substring(
                                        0,
                                        location.getCity().length() - 1));
                if (locationCity != null && locationCity.size() >= 1) {
                    condition.setCity(locationCity.get(0));
                    // Flag 2 marks this as a location search. The sort order and sort field are
                    // reused to carry latitude and longitude.
                    condition.setPageNo(2);
                    condition.setSortOrder(String.valueOf(location
                            .getLatitude()));
                    condition.setSortField(String.valueOf(location
                            .getLongitude()));
                } else {
                    // Falls back to the saved city preference.
                    resolveCity(AppPrefs.getLocal(HotelFindActivity.this));
                }

            } else {
                // A location with no city name is treated as a failure: a toast is shown and the
                // current city's name is restored.
                ToastUtil.showToast(getApplicationContext(),
                        getString(R.string.hotel_find_get_current_location_error));
                cityText.setText(condition.getCity().getCn());
            }
        }
    }
}
