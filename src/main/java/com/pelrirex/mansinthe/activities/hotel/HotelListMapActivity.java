/*
 * Shows hotel search results as price markers on a map and lets the user narrow them by stay
 * dates, region, price and star rating, sort order, brand, sale, facility and theme filters, or a
 * keyword, or search around a long-pressed point or the device location. init prepares the views
 * and map, fills the header, redraws any hotels already held in hotelList and then attaches the
 * map listeners. Sub-screen results and sort choices go through loadHotels, while a long press, a
 * location fix and loadMore call requestHotels directly. requestHotels builds its query from
 * shared fields (dates, filters, sort, region, selectedLocation); on success page 1 replaces the
 * markers and list, and later pages append. A searchParams search type of 2 marks the
 * location-based mode, and the loading flag lets only one request run at a time.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.airTicket.CalendarPickerActivity_;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.model.hotel.HotelFilterModelData;
import com.pelrirex.mansinthe.model.hotel.HotelListItemModel;
import com.pelrirex.mansinthe.model.hotel.HotelListItemModelData;
import com.pelrirex.mansinthe.model.hotel.HotelSearchQuery;
import com.pelrirex.mansinthe.model.hotel.RegionalModelData;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own marker click listener, so onMarkerClick receives taps on every hotel marker
 * and on the location pin.
 */
public class HotelListMapActivity extends Activity implements BaiduMap.OnMarkerClickListener
{

    /**
     * Static, so the clamp that initMap applies against the map's maximum zoom carries over to
     * later instances of this screen.
     */
    private static float defaultZoom = 14f;

    ImageView filterBadge;
    ImageView priceBadge;
    ImageView regionClear;
    ImageView sortBadge;
    TextView regionText;
    TextView priceText;
    TextView sortText;
    TextView filterCountText;
    /**
     * Read by init and most methods without a null check, so it must be set before reload runs; it
     * holds the keyword, city, coordinates and the search type (2 means location search).
     */
    HotelSearchQuery searchParams;
    /**
     * The last page a successful response was stored for; loadMore asks for currentPage + 1.
     */
    int currentPage;

    MapView mapView;

    RelativeLayout modeBar;

    TextView mapHintView;

    /**
     * Parallel to sortValues: index i holds the label shown for the sort code sortValues[i], so
     * both arrays must have the same length and order.
     */
    String[] sortLabelArray;

    /**
     * Sort codes sent as the "sort" parameter; sortIndex selects one of them, and index 0 counts
     * as the default, which hides the sort badge.
     */
    int[] sortValues;

    View topMarginView;

    EditText keywordInput;

    TextView checkInDayText;

    TextView checkInWeekText;

    TextView checkOutDayText;

    TextView checkOutWeekText;

    TextView nightsText;

    /**
     * Both are sent to the server and to the detail screen as Unix seconds; adjustCheckOut keeps
     * checkOutDate at least one day after checkInDate.
     */
    Date checkInDate;
    Date checkOutDate;

    /**
     * Shown before each request, long press or location fix, and dismissed by whichever callback
     * ends that flow.
     */
    private Dialog loadingDialog;

    private BaiduMap baiduMap = null;

    /**
     * Set when requestHotels starts and cleared by each of its callbacks; while it is true,
     * further requests are dropped rather than queued.
     */
    private boolean loading = false;

    private DialogFactory dialogFactory;

    /**
     * Server total as a string, empty until the first page-1 response; it goes into the search bar
     * hint and is parsed by updateHasMore.
     */
    String totalCount = "";
    /**
     * Decides whether loadMore requests another page or shows the no-more-data toast.
     */
    boolean hasMore = true;
    private boolean hasResponse = false;

    private DialogApiClient apiClient;

    private LocationClient locationClient = null;
    private LocationReceiver locationListener = null;
    /**
     * Center of the last successful location search, or the first hotel of a non-location page 1;
     * each failed point choice falls back to it.
     */
    private LatLng currentLocation = null;

    /**
     * Candidate search center from a long press or a location fix; it is sent as longitude and
     * latitude, and it becomes currentLocation only after a successful page-1 response.
     */
    private LatLng selectedLocation = null;

    /**
     * Offline city table used to turn a geocoded city name into a City for the request.
     */
    private OfflineDataStore cityDb;

    /**
     * The three strings use "0" to mean "not set"; formatPriceRange and updatePriceLabel compare
     * against that exact value.
     */
    String starRate = "0";
    String lowRate = "0";
    String highRate = "0";
    /**
     * Both null and an entry whose id is "-1" mean no region: neither one adds a regionalId
     * parameter, and both show the default title.
     */
    RegionalModelData.ListEntity selectedRegion = null;

    /**
     * Public entry that rebuilds the whole screen state through init.
     */
    void reload()
    {
        init();
    }

    /**
     * initViews must run first because it obtains baiduMap, loadingDialog, apiClient, the sticky
     * views and the sort list that the later steps use; the listeners are attached last, after the
     * initial markers are drawn.
     */
    private void init()
    {
        initViews();
        refreshHeader();
        setupLocation();
        setMapListeners();
    }

    private void setupLocation()
    {
        // Unparseable coordinates go through parseDoubleSafe; selectedLocation is given the same
        // object, so the reference check in onSuccess treats it as unchanged until a long press or
        // location fix replaces it.
        currentLocation = new LatLng(AppUtils.parseDoubleSafe(searchParams.getLatitude()), AppUtils.parseDoubleSafe(searchParams.getLongitude()));
        selectedLocation = currentLocation;
        // Steps the page counter back by one when it is above 1: for example 3 becomes 2, while 1
        // and 0 stay as they are.
        currentPage = currentPage > 1 ? currentPage - 1 : currentPage;
        // In location mode, pins the search center and zooms to it; the hotel markers below then
        // leave the camera alone.
        if (searchParams.getSearchType()==2) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location);
            MarkerOptions option = new MarkerOptions().position(currentLocation).icon(bitmap);
            baiduMap.addOverlay(option);
            moveCamera(currentLocation, defaultZoom);
        }


        // Redraws the hotels already held in hotelList. Outside location mode the third argument
        // is true, so the first hotel recenters the camera and becomes currentLocation.
        addMarkers(false, hotelList, searchParams.getSearchType() != 2);

    }

    private void setMapListeners()
    {
        // A long press only proposes a point: it hides the hint, stores the point, pans there at
        // the current zoom, and lets reverseGeocode decide whether a search follows. The dialog
        // shown here is dismissed by the geocode fallback or by the request callbacks.
        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener()
        {
            @Override
            public void onMapLongClick(LatLng point)
            {
                if (mapHintView.getVisibility() == View.VISIBLE) {
                    mapHintView.setVisibility(View.GONE);
                }
                loadingDialog.show();
                selectedLocation = point;
                moveCamera(point, 0f);
                reverseGeocode(point);
            }
        });



        baiduMap.setOnMarkerClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        if (baiduMap != null) {
            baiduMap.removeMarkerClickListener(this);
            baiduMap.clear();
        }
        mapView.removeAllViews();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (locationClient != null) {
            if(locationListener!=null) locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    private void logMessage(String message)
    {
    }

    /**
     * Loads one page of hotels for the city. With useLocation true it searches around
     * selectedLocation; otherwise it uses the region and sort. The callbacks update the list, the
     * markers and, on a location search, searchParams.
     */
    private void requestHotels(final int requestPage, final boolean useLocation, City city)
    {
        // Single-flight guard: a call made while another is pending returns at once; for example,
        // loadMore during a region reload does nothing.
        if (!loading) {
            loading = true;
        } else {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // city must be non-null, since its zone id is read without a check.
        params.put("cityId", city.getZoneId());
        // Milliseconds are divided down to whole seconds, so 86,400,000 ms is sent as "86400".
        params.put("arrivalDate", checkInDate.getTime() / 1000 + "");
        params.put("departureDate", checkOutDate.getTime() / 1000 + "");
        // Location search sends a fixed 5000 radius and no region or sort; city or region search
        // sends a regionalId only for a real region, plus the sort code.
        if (useLocation) {
            params.put("longitude", String.valueOf(selectedLocation.longitude));
            params.put("latitude", String.valueOf(selectedLocation.latitude));
            params.put("radius", String.valueOf(5000));
        } else {
            if (selectedRegion != null && !selectedRegion.getId().equals("-1")) {
                params.put("regionalId", selectedRegion.getId());
            }
            params.put("sort", sortValue + "");
        }
        if (!TextUtils.isEmpty(searchParams.getKeyword())) {
            params.put("keyword", searchParams.getKeyword());
        }
        //评分
        params.put("starRate", starRate);
        //价格
        params.put("lowRate", lowRate);
        params.put("highRate", highRate);
        // Sent together with the four filter lists that addFilterParams appends next.
        params.put("page", requestPage + "");
        addFilterParams(params);
        apiClient.get(ApiUrls.hotelListPath, params, new ApiClient.ApiCallback()
        {
            @Override
            public void onServiceError()
            {
                loadingDialog.dismiss();
                loading = false;

                if (requestPage == 1 && useLocation ) {
                    moveCamera(currentLocation, 0f);
                }
            }

            @Override
            public void onNoNetwork()
            {
                loading = false;
                loadingDialog.dismiss();


                if (requestPage == 1 && useLocation )
                    moveCamera(currentLocation, 0f);
            }

            @Override
            public void onException(Exception e)
            {

                loading = false;
                loadingDialog.dismiss();
                if (requestPage == 1 && useLocation) {
                    moveCamera(currentLocation, 0f);
                }
            }

            @Override
            public void onFailure(String message)
            {
                loading = false;
                loadingDialog.dismiss();
                if (requestPage == 1 && useLocation) {
                    moveCamera(currentLocation, 0f);
                }
                // Only a server-reported failure informs the user, through a snackbar that shows
                // the message mapped by ErrorCodes.
                ToastUtil.showErrorSnackbar(HotelListMapActivity.this, ErrorCodes.getErrorMessage(HotelListMapActivity.this, message), null);

            }

            @Override
            public void onSuccess(String content)
            {
                // currentPage moves to requestPage even when parsing returns null, so the next
                // loadMore continues from the requested page.
                hasResponse = true;
                logMessage("response_json_string = " + content);
                loadingDialog.dismiss();
                HotelListItemModel hotelList = AppUtils.fromJson(content, HotelListItemModel.class);
                currentPage = requestPage;
                loading = false;
                // Page 1 replaces everything: the total, the accumulated list and all map
                // overlays, including any earlier location pin.
                if (currentPage == 1 && hotelList != null) {
                    totalCount = hotelList.getData().getTotal();
                    HotelListMapActivity.this.hotelList.clear();
                    clearMarkers();

                    // A successful location search commits the point: it becomes currentLocation,
                    // gets a new pin, and is written into searchParams as type 2 with these
                    // coordinates and city. The region is cleared because region and radius
                    // searches exclude each other.
                    if (useLocation) {
                        // Compares references, not coordinates; it only matters after a long press
                        // or location fix has set selectedLocation to a new LatLng.
                        if (selectedLocation != currentLocation) {
                            currentLocation = selectedLocation;
                        }
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location);
                        MarkerOptions option = new MarkerOptions().position(currentLocation).icon(bitmap);
                        baiduMap.addOverlay(option);
                        moveCamera(currentLocation, defaultZoom);

                        searchParams.setSearchType(2);
                        searchParams.setLongitude(String.valueOf(currentLocation.longitude));
                        searchParams.setLatitude(String.valueOf(currentLocation.latitude));
                        selectedRegion = null;
                        updateRegionLabel(selectedRegion);
                        searchParams.setCity(city);
                    }
                }
                // Also called with a null model, which showHotelList turns into an empty result
                // with paging stopped.
                showHotelList(hotelList, useLocation);
            }
        });
    }

    /**
     * Always adds all four filter parameters, so the server receives "0" for an empty category
     * rather than a missing key.
     */
    private void addFilterParams(Map<String, String> params)
    {
        params.put("brandIds", joinIds(brandFilters));
        params.put("salesMethods", joinIds(saleFilters));
        params.put("facilities", joinIds(facilityFilters));
        params.put("themeIds", joinIds(themeFilters));
    }

    /**
     * Joins the ids with commas in list order: ids 12 and 7 give "12,7", and an empty list gives
     * "0".
     */
    private String joinIds(List<HotelFilterModelData.Entity> filters)
    {
        StringBuffer sb = new StringBuffer();
        int count = filters.size();
        if (count == 0) {
            sb.append("0");
        } else {
            for (int i = 0; i < count; i++) {
                if (i != 0)
                    sb.append(",");
                sb.append(filters.get(i).getId());
            }
        }
        return sb.toString();
    }

    /**
     * Appends one parsed page to hotelList and the map, refreshes the hint and the hasMore flag,
     * and warns when nothing has been found.
     */
    private void showHotelList(HotelListItemModel hotelList, boolean useLocation)
    {
        updateListVisibility();
        if (hotelList != null) {
            // Without a keyword the field shows only a hint: the map title in location mode,
            // otherwise the city name, followed by the total in parentheses.
            if (TextUtils.isEmpty(searchParams.getKeyword())) {
                keywordInput.setText("");
                if (useLocation) {
                    keywordInput.setHint(getString(R.string.hotel_list_map_title) + "（" + totalCount + "）");
                } else {
                    keywordInput.setHint(searchParams.getCity().getCn() + "（" + totalCount + "）");
                }


            }
            // Stays 0 when the page has no list, which tells updateHasMore that this response
            // brought nothing.
            int pageItemCount = 0;
            if (hotelList.getData().getList() != null) {
                this.hotelList.addAll(hotelList.getData().getList());
                // The camera jumps to the first hotel only on page 1 of a non-location search;
                // later pages and location searches keep the view.
                addMarkers(useLocation, hotelList.getData().getList(), currentPage == 1);
                pageItemCount = hotelList.getData().getList().size();
            }
            updateHasMore(totalCount, pageItemCount > 0);
            // Checks the accumulated list, so the toast appears only when no page has produced any
            // hotels.
            if (this.hotelList.size() < 1) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.hotel_list_fliter_nodata));
            }
        } else {
            // An unparseable response stops paging and empties the list; addMarkers gets the empty
            // list and draws nothing.
            hasMore = false;
            this.hotelList.clear();
            addMarkers(useLocation, this.hotelList, false);
        }
    }

    /**
     * Worked cases with total "45": 20 hotels held and data on this page gives true, 45 held gives
     * false, and an empty page gives false even if fewer are held. An empty total leaves hasMore
     * as it was.
     */
    private void updateHasMore(String totalCount, boolean hasData)
    {
        if (!TextUtils.isEmpty(totalCount)) {
            int total = Integer.parseInt(totalCount);
            if (total > 0 && !hasData) {
                hasMore = false;
            } else {
                if (total > hotelList.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }
        }
    }


    /**
     * Ignores a missing id; otherwise opens the detail screen with the same stay dates in seconds.
     */
    private void openHotelDetail(String hotelId)
    {
        if (!TextUtils.isEmpty(hotelId)) {
            AppUtils.startActivitySlideIn(this, HotelDetailActivity_
                    .builder(this)
                    .arrivalDate(checkInDate.getTime() / 1000 + "")
                    .departureDate(checkOutDate.getTime() / 1000 + "")
                    .hotelId(hotelId)
                    .build());
        }
    }

    void goBack()
    {
        AppUtils.finishSlideOut(this);
    }

    /**
     * Takes over the back key on key-up so the screen closes with the slide-out transition; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Writes the date to both the main header and its sticky copy; the week label shows the
     * relative day name when DateUtils returns one, otherwise the weekday name.
     */
    private void updateCheckIn(Date date)
    {
        stickCheckInDayText.setText(DateUtils.formatDate("MM-dd", date.getTime()));
        checkInDayText.setText(DateUtils.formatDate("MM-dd", date.getTime()));
        String relativeDate = DateUtils.getRelativeDayName(this, date.getTime());
        stickCheckInWeekText.setText(TextUtils.isEmpty(relativeDate) ? DateUtils.getWeekDayName(this, date.getTime()) : relativeDate);
        checkInWeekText.setText(TextUtils.isEmpty(relativeDate) ? DateUtils.getWeekDayName(this, date.getTime()) : relativeDate);

    }

    /**
     * Same pattern as updateCheckIn, for the check-out labels in both headers.
     */
    private void updateCheckOut(Date date)
    {
        stickCheckOutDayText.setText(DateUtils.formatDate("MM-dd", date.getTime()));
        checkOutDayText.setText(DateUtils.formatDate("MM-dd", date.getTime()));
        String relativeDate = DateUtils.getRelativeDayName(this, date.getTime());
        stickCheckOutWeekText.setText(TextUtils.isEmpty(relativeDate) ? DateUtils.getWeekDayName(this, date.getTime()) : relativeDate);
        checkOutWeekText.setText(TextUtils.isEmpty(relativeDate) ? DateUtils.getWeekDayName(this, date.getTime()) : relativeDate);
    }

    /**
     * Night count is daysBetween of the two dates plus the night suffix, written to both headers.
     */
    private void updateNights()
    {
        stickNightsText.setText(DateUtils.daysBetween(checkInDate.getTime(), checkOutDate.getTime()) + getString(R.string.night_1));
        nightsText.setText(DateUtils.daysBetween(checkInDate.getTime(), checkOutDate.getTime()) + getString(R.string.night_1));

    }

    /**
     * Syncs the header with the current state; reloadWithFilters(false) here only refreshes the
     * labels and issues no request.
     */
    private void refreshHeader()
    {

        updateListVisibility();
        updateSearchBar();

        updateCheckIn(checkInDate);
        updateCheckOut(checkOutDate);
        updateNights();

        reloadWithFilters(false);
    }

    /**
     * A stored keyword is shown as text; otherwise the hint shows the title or city with
     * totalCount, which is still empty before the first response, so the count appears as "()".
     */
    private void updateSearchBar()
    {
        topMarginView.setVisibility(View.VISIBLE);

        keywordInput.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(searchParams.getKeyword())) {
            keywordInput.setText(searchParams.getKeyword());
        } else {
            if(searchParams.getSearchType()==2){
                keywordInput.setHint(getString(R.string.hotel_list_map_title) + "(" + totalCount + ")");
            }else{
                keywordInput.setHint(searchParams.getCity().getCn() + "(" + totalCount + ")");
            }
        }
        // The field cannot take focus, so it never opens the keyboard for typing in place.
        keywordInput.setFocusable(false);
    }

    /**
     * With resetFilters true, restores the default sort, region, price, star and filter lists
     * first; either way it only refreshes the bar labels and badges and issues no request.
     */
    private void reloadWithFilters(boolean resetFilters)
    {
        if (resetFilters) {
            sortIndex = 0;
            selectedRegion = null;

            lowRate = "0";
            highRate = "0";
            starRate = "0";

            brandFilters.clear();
            facilityFilters.clear();
            saleFilters.clear();
            themeFilters.clear();
        }
        updateRegionLabel(selectedRegion);
        updatePriceLabel(lowRate, highRate, starRate);
        updateSortLabel();
        updateFilterBadge();


    }

    /**
     * Derives sortValue from sortIndex, so the value sent by requestHotels always matches the
     * label; for example, sortIndex 0 gives sortValues[0] and hides the badge.
     */
    private void updateSortLabel()
    {
        sortValue = sortValues[sortIndex];
        updateSortSelection(sortLabels.get(sortIndex), sortIndex);


    }

    /**
     * Worked cases: low "100" and high "300" give the symbol plus "100-300"; low "200" and high
     * "0" give the symbol plus "200" and the "up" string; both "0" give the no-limit text.
     */
    private String formatPriceRange(String lowPrice, String highPrice)
    {
        String priceRange = "";
        if (!lowPrice.equals("0") || !highPrice.equals("0")) {
            if (highPrice.equals("0")) {
                priceRange = "\uffe5" + lowPrice + getString(R.string.up);
            } else {
                priceRange = "\uffe5" + lowPrice + "-" + highPrice;
            }
        } else {
            priceRange = getString(R.string.hotel_price_no_limit);
        }
        return priceRange;
    }

    /**
     * The badge appears when either price bound or the star rating is set, but the label text
     * shows only the price range.
     */
    private void updatePriceLabel(String lowPrice, String highPrice, String star)
    {
        if ((!lowPrice.equals("0") || !highPrice.equals("0")) || !star.equals("0")) {
            priceBadge.setVisibility(View.VISIBLE);
        } else {
            priceBadge.setVisibility(View.GONE);
        }

        String priceRange = formatPriceRange(lowPrice, highPrice);
        priceText.setText(priceRange);


    }

    /**
     * A null region and the "-1" entry look the same: the default title with the clear icon
     * hidden.
     */
    private void updateRegionLabel(RegionalModelData.ListEntity region)
    {
        if (region != null) {
            if (region.getId().equals("-1")) {
                regionText.setText(R.string.hotel_regional_title);
                regionClear.setVisibility(View.GONE);
            } else {
                regionText.setText(region.getName());
                regionClear.setVisibility(View.VISIBLE);
            }

        } else {
            regionText.setText(R.string.hotel_regional_title);
            regionClear.setVisibility(View.GONE);
        }

    }

    /**
     * Distinct codes that onActivityResult uses to route each sub-screen's result.
     */
    private static final int REQUEST_CODE_CHECK_IN_DATE = 2;
    private static final int REQUEST_CODE_CHECK_OUT_DATE = 3;
    private static final int REQUEST_CODE_REGIONAL = 4;
    private static final int REQUEST_CODE_PRICE = 5;
    private static final int REQUEST_CODE_FILTER = 6;
    private static final int REQUEST_CODE_KEYWORD = 7;

    /**
     * Allows check-in dates up to three calendar months from now; type 2 marks this as the
     * check-in picker.
     */
    void openCheckInPicker()
    {
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 3);
        Date max = new Date();
        max.setTime(maxDate.getTime().getTime());

        AppUtils.startActivityForResultSlide(this, CalendarPickerActivity_
                .intentBuilder(this)
                .withType(2)
                .withSelectDate(checkInDate)
                .withMaxDate(max)
                .build(), REQUEST_CODE_CHECK_IN_DATE);
    }

    /**
     * Check-out runs from the day after check-in to the earlier of check-in plus 21 days and three
     * months from now. For example, a check-in of today gives a limit of today plus 21 days.
     */
    void openCheckOutPicker()
    {
        Date maxDate = new Date();
        Calendar max = Calendar.getInstance();
        max.add(Calendar.MONTH, 3);


        long maxTime = checkInDate.getTime() + 21L * 24 * 3600 * 1000;
        // Within 10 ms of the three-month bound, or past it, the bound itself is used.
        if (maxTime <= max.getTime().getTime() - 10) {
            maxDate.setTime(maxTime);
        } else {
            maxDate.setTime(max.getTime().getTime());
        }

        // 1 * 24 * 3600 * 1000 is 86,400,000, which still fits in an int, so this adds exactly one
        // day.
        Date minDate = new Date(checkInDate.getTime() + 1 * 24 * 3600 * 1000);

        AppUtils.startActivityForResultSlide(this, CalendarPickerActivity_
                .intentBuilder(this)
                .withType(3)
                .withMinDate(minDate)
                .withMaxDate(maxDate)
                .withSelectDate(checkOutDate)
                .build(), REQUEST_CODE_CHECK_OUT_DATE);
    }

    /**
     * Resets check-out to check-in plus one day when it falls before check-in, on the same day, or
     * 20 or more nights later; moving check-in past the old check-out triggers this.
     */
    private void adjustCheckOut()
    {
        if (checkOutDate.getTime() < checkInDate.getTime() || DateUtils.isSameDay(checkOutDate.getTime(), checkInDate.getTime()) || DateUtils.daysBetween(checkInDate.getTime(), checkOutDate.getTime()) >= 20) {
            checkOutDate = new Date(checkInDate.getTime() + 1 * 24 * 3600 * 1000);
            updateCheckOut(checkOutDate);
        }
    }

    void openKeywordSearch()
    {
        HotelListKeywordActivity_.builder(this).withKeyword(searchParams.getKeyword()).start(REQUEST_CODE_KEYWORD);

    }

    /**
     * Each case acts only on RESULT_OK with data present, so a cancelled sub-screen leaves the
     * state and the markers unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHECK_IN_DATE:
                if (resultCode == RESULT_OK && data != null) {
                    checkInDate = (Date) data.getSerializableExtra("date");
                    updateCheckIn(checkInDate);
                    // Runs before updateNights so the night count uses the corrected check-out
                    // date.
                    adjustCheckOut();
                    updateNights();
                    loadHotels(false);
                }
                break;
            case REQUEST_CODE_CHECK_OUT_DATE:
                if (resultCode == RESULT_OK && data != null) {
                    checkOutDate = (Date) data.getSerializableExtra("date");
                    updateCheckOut(checkOutDate);
                    updateNights();
                    loadHotels(false);
                }
                break;
            case REQUEST_CODE_FILTER:
                if (resultCode == RESULT_OK && data != null) {
                    // The four selections are replaced by the lists the filter screen returns, not
                    // merged with the current ones.
                    brandFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("brandSelects");
                    facilityFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("facilitieSelects");
                    saleFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("saleSelects");
                    themeFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("themeSelects");

                    updateFilterBadge();
                    loadHotels(false);
                }
                break;
            case REQUEST_CODE_PRICE:
                if (resultCode == RESULT_OK && data != null) {
                    starRate = data.getStringExtra("rating");
                    lowRate = data.getStringExtra("low_rate");
                    highRate = data.getStringExtra("high_rate");
                    updatePriceLabel(lowRate, highRate, starRate);
                    loadHotels(false);
                }
                break;
            case REQUEST_CODE_REGIONAL:
                if (resultCode == RESULT_OK && data != null) {
                    selectedRegion = (RegionalModelData.ListEntity) data.getSerializableExtra("regional");
                    updateRegionLabel(selectedRegion);
                    // Passes true, which switches a location search back to city or region mode
                    // before reloading.
                    loadHotels(true);
                }
                break;
            case REQUEST_CODE_KEYWORD:


                if (resultCode == RESULT_OK && data != null) {
                    String keyword = data.getStringExtra("keyword");
                    // The keyword is stored before loadHotels so the new request already includes
                    // it.
                    searchParams.setKeyword(keyword);
                    loadHotels(false);
                    keywordInput.setText(keyword);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The badge shows when any of the four filter categories has at least one selection.
     */
    private void updateFilterBadge()
    {
        if (brandFilters.size() != 0
                || facilityFilters.size() != 0
                || saleFilters.size() != 0
                || themeFilters.size() != 0) {
            filterBadge.setVisibility(View.VISIBLE);
        } else {
            filterBadge.setVisibility(View.GONE);
        }
    }

    /**
     * sortIndex selects the label and sortValue is the code that is sent; the sort dialog and
     * updateSortLabel change them together.
     */
    int sortIndex = 0;
    private int sortValue = 0;
    /**
     * Hotels from every loaded page, in load order; cleared only when a page-1 response is
     * handled.
     */
    ArrayList<HotelListItemModelData.ListEntity> hotelList = new ArrayList<>();

    /**
     * Order matters: the map comes first, the sticky header is inflated without a parent and bound
     * so the date updaters can write to it, and sortLabels is filled before the adapter that wraps
     * it, which in turn comes before the dialog that wraps the adapter.
     */
    private void initViews()
    {
        initMap();
        locationListener = new LocationReceiver();
        cityDb = OfflineDataStore.getInstance(getApplicationContext());
        stickyDateView = getLayoutInflater().inflate(R.layout.layout_hotel_date_picker_stick, null);
        bindStickyViews();


        dialogFactory = new DialogFactory(this);
        loadingDialog = dialogFactory.loadingDialog(getString(R.string.loading));
        loadingDialog.setCanceledOnTouchOutside(false);

        // Arrays.asList returns a fixed-size list backed by sortLabelArray, so labels can be read
        // by index but not added or removed.
        sortLabels = Arrays.asList(sortLabelArray);
        initSortAdapter();

        apiClient = new DialogApiClient(this);

        initSortDialog();
    }

    private void initMap()
    {
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        float maxZoomLevel = baiduMap.getMaxZoomLevel();

        // Clamp example: if the map's maximum zoom is 12, the default becomes 11; with a maximum
        // of 21 it stays at 14.
        defaultZoom = maxZoomLevel < defaultZoom ? maxZoomLevel - 1 : defaultZoom;

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

        baiduMap.getUiSettings().setCompassEnabled(true);
        mapView.removeViewAt(1);
    }

    private Dialog sortDialog;
    private CommonAdapter<String> sortAdapter;
    private List<String> sortLabels = new ArrayList<>();

    private void initSortDialog()
    {
        // Picking a row stores its code and index, updates the sort label, closes the dialog and
        // reloads page 1.
        sortDialog = dialogFactory.singleChoiceDialog(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        sortValue = sortValues[position];
                        sortIndex = position;
                        updateSortSelection(sortLabels.get(sortIndex), sortIndex);
                        dismissSortDialog();
                        loadHotels(false);
                    }
                }, sortAdapter, getString(R.string.hotel_list_sort));
    }

    /**
     * Always reloads page 1. regionChanged true forces a region search and moves a type 2 search
     * to type 1; otherwise the current mode is kept.
     */
    private void loadHotels(boolean regionChanged)
    {
        loadingDialog.show();

        if (regionChanged) {
            if(searchParams.getSearchType()==2) {
                searchParams.setSearchType(1);
                searchParams.setLongitude(null);
                searchParams.setLongitude(null);
            }
            requestHotels(1,false,searchParams.getCity());
        }else{
            if(searchParams.getSearchType()==2){
                loadingDialog.show();
                requestHotels(1,true,searchParams.getCity());
            }else{
                requestHotels(1,false,searchParams.getCity());
            }

        }


    }

    private void dismissSortDialog()
    {
        if (sortDialog != null) sortDialog.dismiss();
    }

    /**
     * Index 0 is the default order, so the badge shows only for a non-default choice.
     */
    private void updateSortSelection(String selectedValue, int sortIndex)
    {
        if (sortIndex == 0) {
            sortBadge.setVisibility(View.GONE);
        } else {
            sortBadge.setVisibility(View.VISIBLE);
        }
        sortText.setText(selectedValue);
    }

    private void initSortAdapter()
    {
        sortAdapter = new CommonAdapter<String>(this, R.layout.listitem_hotel_sort, sortLabels)
        {
            // Ticks the row whose code equals the current sortValue, so the check follows the
            // value rather than the position that was last tapped.
            @Override
            protected void convert(ViewHolder holder, String item, int position)
            {
                TextView sortItemLabel = (TextView) holder.getView(R.id.tvChoice);
                sortItemLabel.setText(item);

                CheckBox sortItemCheck = (CheckBox) holder.getView(R.id.cbItemChecked);
                sortItemCheck.setChecked(sortValues[position] == sortValue);
            }
        };
    }

    /**
     * The current selections: they are sent to the filter screen to preselect items and read by
     * addFilterParams and updateFilterBadge.
     */
    ArrayList<HotelFilterModelData.Entity> brandFilters=new ArrayList<>();
    ArrayList<HotelFilterModelData.Entity> facilityFilters=new ArrayList<>();
    ArrayList<HotelFilterModelData.Entity> saleFilters=new ArrayList<>();
    ArrayList<HotelFilterModelData.Entity> themeFilters=new ArrayList<>();

    /**
     * Opens the filter screen for the current city with the current selections; the result comes
     * back under REQUEST_CODE_FILTER.
     */
    void openFilter()
    {
        AppUtils.startActivityForResultSlide(this, HotelFilterActivity_
                .createIntentBuilder(this)
                .setCity(searchParams.getCity())

                .setBrandList(brandFilters)
                .setFacilitieList(facilityFilters)
                .setSaleList(saleFilters)
                .setThemeList(themeFilters)
                .get(), REQUEST_CODE_FILTER);
    }

    /**
     * Opens region selection preselected with the current region; the result comes back under
     * REQUEST_CODE_REGIONAL.
     */
    void openRegional()
    {
        AppUtils.startActivityForResultSlide(this, HotelRegionalActivity_.builder(this)
                .setRegional(selectedRegion)
                .setCity(searchParams.getCity())
                .build(), REQUEST_CODE_REGIONAL);
    }

    /**
     * Opens the price and star picker with the current values; the result comes back under
     * REQUEST_CODE_PRICE.
     */
    void openPricePick()
    {
        HotelPricePickActivity_.builder(this).setHighRate(highRate).setLowRate(lowRate).setRating(starRate).
                start(REQUEST_CODE_PRICE);
    }

    void showSortDialog()
    {
        // The dialog exists only after initViews has run.
        if (sortDialog != null) {
            sortDialog.show();
        }
    }

    /**
     * Removes every overlay on the map, the location pin included, so callers redraw whatever they
     * still need.
     */
    private void clearMarkers()
    {
        baiduMap.clear();
    }

    /**
     * Draws one price marker per hotel. Each marker bitmap is rendered from an inflated layout,
     * and the hotel and its name are stored in extraInfo for onMarkerClick.
     */
    private void addMarkers(boolean useLocation, List<HotelListItemModelData.ListEntity> hotelList, boolean isFirstPage)
    {


        int counter = 0;
        for (HotelListItemModelData.ListEntity hotel : hotelList) {
            LatLng latlng = AppUtils.convertCoordinate(new LatLng(hotel.getLatitude(), hotel.getLongitude()), false);
            View markerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_marker, null);
            TextView markerPrice = (TextView) markerView.findViewById(R.id.tvPrice);
            markerPrice.setText(String.format("%s%s", getString(R.string.symbol_rmb), hotel.getRatailRate()));

            Bundle extraInfo = new Bundle();
            extraInfo.putSerializable("Hotel", hotel);
            extraInfo.putString("Name", hotel.getHotelName());

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(AppUtils.getViewBitmap(markerView));
            MarkerOptions option = new MarkerOptions().extraInfo(extraInfo).position(latlng).icon(bitmap);
            baiduMap.addOverlay(option);
            // Only the first marker of page 1 in a non-location search recenters the camera, and
            // it also becomes the fallback currentLocation.
            if (!useLocation && counter == 0 && isFirstPage) {
                currentLocation = latlng;
                moveCamera(latlng, defaultZoom);
            }
            counter++;
        }
    }

    /**
     * Must run after initViews, since it registers locationListener and shows loadingDialog;
     * coordinates are requested as bd09ll, matching the map, and the cache is disabled.
     */
    void startLocating()
    {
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
        loadingDialog.show();
    }

    @Override
    protected void onPause()
    {
        // Closes the sort dialog so it is not left showing over a paused screen.
        super.onPause();
        dismissSortDialog();
    }


    @Override
    public boolean onMarkerClick(Marker marker)
    {
        logMessage("onMarkerClick");
        Bundle extraInfo = marker.getExtraInfo();
        if (extraInfo != null) {
            String hotelName = extraInfo.getString("Name");
            View infoContent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_info_window, null);
            TextView infoText = (TextView) infoContent.findViewById(R.id.tvContent);
            infoText.setText(hotelName);
            final TextView infoAddress = (TextView) infoContent.findViewById(R.id.tvAddress);
            ImageView infoArrow = (ImageView) infoContent.findViewById(R.id.ivArrow);

            HotelListItemModelData.ListEntity hotel = (HotelListItemModelData.ListEntity) extraInfo.get("Hotel");

            if (hotel != null) {
                infoContent.setTag(hotel.getHotelId());
                infoContent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String hotelId = (String) v.getTag();
                        openHotelDetail(hotelId);
                    }
                });
                infoAddress.setText(getResources().getString(R.string.hotel_list_addr_hint) + hotel.getAddressDetail());
                infoAddress.setVisibility(View.VISIBLE);
                infoArrow.setVisibility(View.VISIBLE);

            } else {
                infoAddress.setVisibility(View.GONE);
                infoArrow.setVisibility(View.GONE);
                infoContent.setTag(null);
                infoContent.setOnClickListener(null);
            }

            // The copied marker position anchors the window, which sits 30 dp above it, and the
            // map recenters there at the current zoom.
            final LatLng markerPosition = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

            InfoWindow infoWindow = new InfoWindow(infoContent, markerPosition, -AppUtils.dpToPx(getApplicationContext(), 30f));

            baiduMap.showInfoWindow(infoWindow);
            moveCamera(markerPosition, baiduMap.getMapStatus().zoom);
        }

        return false;
    }

    /**
     * Handles a single fix: it unregisters and stops the client first, then follows the same city
     * lookup and fallback steps as the reverse-geocode callback.
     */
    private class LocationReceiver implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation bdLocation)
        {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            if (bdLocation == null || mapView == null) {

                return;
            }
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            selectedLocation = latLng;
            moveCamera(latLng, 0f);
            if (TextUtils.isEmpty(bdLocation.getCity())) {
                selectedLocation = currentLocation;
                loadingDialog.dismiss();
                moveCamera(currentLocation, 0f);
            } else {
                // The name without its last character is used for the lookup, and the first match
                // wins; the keyword is cleared so the location search is not narrowed by it.
                List<City> cities = cityDb.searchCitiesByName(bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1));
                if (cities != null && cities.size() >= 1) {
                    searchParams.setKeyword("");
                    requestHotels(1, true, cities.get(0));
                } else {
                    selectedLocation = currentLocation;
                    loadingDialog.dismiss();
                    moveCamera(currentLocation, 0f);
                }
            }
        }
    }

    /**
     * Creates a geocoder for each long press; only the reverse-geocode callback does any work.
     */
    private void reverseGeocode(LatLng latLng)
    {
        GeoCoder searcher = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener()
        {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result)
            {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
            {
                // With no result, an error or no city name, the candidate point is dropped and the
                // camera returns to currentLocation.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    logMessage("位置：未找到");
                    selectedLocation = currentLocation;
                    loadingDialog.dismiss();
                    moveCamera(currentLocation, 0f);
                } else {
                    logMessage("CurrentAddress：" + result.getAddress() + "---city:" + result.getAddressDetail().city + "-----district:" + result.getAddressDetail().district + "---province:" + result.getAddressDetail().province + "---street:" + result.getAddressDetail().street);
                    String cityName = result.getAddressDetail().city;
                    if (TextUtils.isEmpty(cityName)) {
                        selectedLocation = currentLocation;
                        loadingDialog.dismiss();
                        moveCamera(currentLocation, 0f);
                    } else {
                        // drop the trailing administrative suffix before the lookup
                        List<City> cities = cityDb.searchCitiesByName(cityName.substring(0, cityName.length() - 1));
                        // The first matching city drives the location search; with no match, the
                        // same fallback as a failed lookup applies.
                        if (cities != null && cities.size() >= 1) {
                            searchParams.setKeyword("");
                            requestHotels(1, true, cities.get(0));
                        } else {
                            selectedLocation = currentLocation;
                            loadingDialog.dismiss();
                            moveCamera(currentLocation, 0f);
                        }
                    }


                }
            }
        };
        searcher.setOnGetGeoCodeResultListener(listener);
        searcher.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * A zoom of 0 or below keeps the current zoom, so moveCamera(p, 0f) only pans; the move is
     * animated over 200 ms.
     */
    private void moveCamera(LatLng latLng, float zoom)
    {
        float newZoom = zoom > 0 ? zoom : baiduMap.getMapStatus().zoom;
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, newZoom);
        baiduMap.animateMapStatus(statusUpdate, 200);
    }


    /**
     * Requests the next page in the current mode, location or city; when hasMore is false it only
     * shows a toast.
     */
    void loadMore()
    {
        if (hasMore) {
            loadingDialog.show();
            if(searchParams.getSearchType()==2){
                loadingDialog.show();
                requestHotels(currentPage + 1, true, searchParams.getCity());
            }else{
                requestHotels(currentPage + 1, false, searchParams.getCity());
            }

        } else {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.hotel_list_no_more_data));
        }
    }

    /**
     * The mode bar is hidden in location mode and shown for city or region searches.
     */
    private void updateListVisibility()
    {
        if (searchParams.getSearchType() == 2) {
            modeBar.setVisibility(View.GONE);
        } else {

            modeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies of the date labels inside the separately inflated sticky header; every date update
     * writes to them as well.
     */
    TextView stickCheckInDayText;
    TextView stickNightsText;
    TextView stickCheckOutDayText;
    TextView stickCheckInWeekText;
    TextView stickCheckOutWeekText;

    private View stickyDateView;

    /**
     * Needs stickyDateView to be inflated first; it looks up the five sticky text views by id.
     */
    private void bindStickyViews()
    {
        stickCheckInDayText = (TextView) stickyDateView.findViewById(R.id.tvHotelCheckInDateOfDateStick);

        stickCheckInWeekText = (TextView) stickyDateView.findViewById(R.id.tvHotelCheckInDateOfWeekStick);


        stickCheckOutDayText = (TextView) stickyDateView.findViewById(R.id.tvHotelCheckOutDateOfDateStick);


        stickCheckOutWeekText = (TextView) stickyDateView.findViewById(R.id.tvHotelCheckOutDateOfWeekStick);

        stickNightsText = (TextView) stickyDateView.findViewById(R.id.tvHotelTotalNightsStick);

    }

}
