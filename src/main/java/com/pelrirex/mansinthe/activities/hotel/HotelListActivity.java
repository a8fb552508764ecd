/*
 * Shows a paged, pull-to-refresh list of hotels for the search passed in as an extra, and lets the
 * user change dates, sort, price and star rating, region, facility filters and keyword.
 * @AfterViews runs initialize(): initViews() builds the header, adapters, HTTP client and sort
 * dialog, bindViews() copies the current state into the views, and then the first page is
 * requested. requestHotelList turns the fields into query parameters, and showHotelList appends
 * the results to the shared hotels list before updatePaging picks the next page and the footer
 * mode. Picker and filter screens report back through onActivityResult, which updates the fields
 * and restarts the search at page 1. pageNumber, isLoading, requestSerial and totalCount are
 * shared between the initial load, pull-to-refresh, reloads and scroll-to-bottom paging.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.airTicket.CalendarPickerActivity_;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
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
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.EmptyView;
import com.pelrirex.mansinthe.views.FooterView;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.etiennelawlor.quickreturn.library.utils.QuickReturnUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntArrayRes;
import org.androidannotations.annotations.res.StringArrayRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.activity_hotel_list)
public class HotelListActivity extends Activity implements OnRefreshListener {

    /**
     * Carries the city, keyword and search type. Search type 2 switches the whole screen to a
     * location search: latitude, longitude and radius are sent instead of region and sort, and the
     * filter bar is hidden.
     */
    @Extra
    HotelSearchQuery searchParams;

    @ViewById(R.id.lvHotel)
    ListView listView;

    @ViewById(R.id.llHotelSort)
    LinearLayout quickReturnHeader;

    @ViewById(R.id.llHotelFilterFooter)
    LinearLayout quickReturnFooter;

    @ViewById(R.id.evEmptyView)
    EmptyView emptyView;

    @ViewById(R.id.tvHotelPrice)
    TextView priceText;

    @ViewById(R.id.tvHotelSort)
    TextView sortText;

    @ViewById(R.id.tvHotelListRegional)
    TextView regionalText;

    @ViewById(R.id.etKeyword)
    EditText keywordInput;

    @ViewById(R.id.tvTitle)
    TextView hotelListTitle;

    @ViewById(R.id.ivPriceDot)
    ImageView priceDot;

    @ViewById(R.id.ivFilterDot)
    ImageView filterDot;

    @ViewById(R.id.ivSortArrow)
    ImageView sortIcon;

    @ViewById(R.id.ivRegional)
    ImageView regionalIcon;

    @ViewById(R.id.rlFilterBar)
    RelativeLayout filterBar;

    @ViewById(R.id.ivMapIcon)
    ImageView mapIcon;

    /**
     * Binds rows from the hotels list below. It is created in initAdapters but only attached to
     * listView after the first successful page, once the footer has been added.
     */
    private CommonAdapter<HotelListItemModelData.ListEntity> hotelAdapter;

    private CommonAdapter<String> sortAdapter;

    private DialogFactory sortDialogHelper;

    /**
     * Created in initViews, so every request must come after that call.
     */
    private DialogApiClient httpClient;

    /**
     * Paging footer. It shows a loading state while more pages remain and a no-more state
     * otherwise, and it is removed entirely for short lists.
     */
    private FooterView footerView;

    /**
     * List header inflated from a separate layout that holds the second set of date and night
     * TextViews, the ones with the Stick suffix.
     */
    private View stickyHeaderView;

    private Dialog sortDialog;

    @ViewById(R.id.ptrLayout)
    PullToRefreshLayout pullToRefreshLayout;

    @StringArrayRes(R.array.place_sort_items)
    String[] sortLabelArray;
    /**
     * View of sortLabelArray built with Arrays.asList. It is indexed with the same position as
     * sortValueArray, so both arrays must have the same length and order.
     */
    private List<String> sortLabelList = new ArrayList<String>();

    /**
     * Next page to request. It starts at 1, goes back to 1 on every reload or refresh, and only
     * updatePaging increments it.
     */
    private int pageNumber = 1;
    /**
     * Total hotel count as the server returns it for page 1. It is kept for later pages and shown
     * in the keyword hint, for example "Paris（25）".
     */
    private String totalCount = "";

    /**
     * Guard against overlapping requests. It is set when a request starts and cleared by
     * showHotelList, the error callbacks, reloadHotelList and onRefreshStarted.
     */
    private boolean isLoading = false;
    /**
     * Set by updatePaging. The scroll listener only asks for another page while this is true.
     */
    private boolean hasNextPage = false;
    /**
     * Incremented for each request. Every callback compares its captured copy with this value and
     * drops the response when a newer request has started.
     */
    private int requestSerial = 0;

    /**
     * Star filter as a string, where "0" means unset. The same "0" convention applies to the price
     * bounds below, which drive the dot and the label in updatePriceFilter.
     */
    String starRate = "0";

    String lowPrice = "0";
    String highPrice = "0";

    /**
     * Null means no region. An entity whose id is "-1" is also treated as no region, both in the
     * request and in the label.
     */
    RegionalModelData.ListEntity selectedRegional = null;

    @IntArrayRes(R.array.place_sort_items_values)
    int[] sortValueArray;
    /**
     * Server sort code taken from sortValueArray. sortIndex is its position in the dialog, and 0
     * is the default, which hides the sort icon.
     */
    private int sortValue = 0;
    private int sortIndex = 0;

    /**
     * Selected filter entities, whole lists replaced by the result of the filter screen (request
     * code 6). Each list is sent as a comma-joined id string.
     */
    ArrayList<HotelFilterModelData.Entity> brandFilters = new ArrayList<HotelFilterModelData.Entity>();
    ArrayList<HotelFilterModelData.Entity> facilityFilters = new ArrayList<HotelFilterModelData.Entity>();
    ArrayList<HotelFilterModelData.Entity> saleFilters = new ArrayList<HotelFilterModelData.Entity>();
    ArrayList<HotelFilterModelData.Entity> themeFilters = new ArrayList<HotelFilterModelData.Entity>();

    /**
     * Backing data for hotelAdapter. It is only changed in place with clear and addAll, each time
     * followed by notifyDataSetChanged.
     */
    private ArrayList<HotelListItemModelData.ListEntity> hotels = new ArrayList<HotelListItemModelData.ListEntity>();

    /**
     * Check-in and check-out come in as extras and are later replaced from the calendar picker
     * results. Both are sent to the server in epoch seconds.
     */
    @Extra("checkInDate")
    Date checkInDateValue;

    /**
     * Looked up in stickyHeaderView by bindDateStickyViews rather than injected. Every date update
     * writes to both these copies and the injected ones.
     */
    TextView checkInDateStick;
    TextView checkInWeekStick;

    @ViewById(R.id.tvHotelCheckInDateOfDate)
    TextView checkInDate;
    @ViewById(R.id.tvHotelCheckInDateOfWeek)
    TextView checkInWeek;

    /**
     * Kept after checkInDateValue by adjustCheckOut when a new check-in is picked, and bounded by
     * the limits built in openCheckOutPicker.
     */
    @Extra("checkOutDate")
    Date checkOutDateValue;

    TextView checkOutDateStick;
    TextView checkOutWeekStick;

    @ViewById(R.id.tvHotelCheckOutDateOfDate)
    TextView checkOutDate;
    @ViewById(R.id.tvHotelCheckOutDateOfWeek)
    TextView checkOutWeek;

    /**
     * Night count shown in the list header. The injected nights view below holds the same text.
     */
    TextView nightsStick;

    @ViewById(R.id.tvHotelTotalNights)
    TextView nights;

    /**
     * The slide-out finish is shared by the back button and the hardware back key.
     */
    @Click(R.id.btnBack)
    void exitActivity() {
        AppUtils.finishSlideOut(HotelListActivity.this);
    }

    /**
     * The back key is handled on key-up and consumed by returning true, so the default finish
     * never runs. Other keys fall through to Activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Writes the date as "MM-dd" into both the sticky and the injected views. The second line
     * shows the relative day name when DateUtils gives a non-empty one, otherwise the weekday
     * name.
     */
    private void updateCheckInDate(Date date) {
        checkInDateStick.setText(DateUtils.formatDate("MM-dd", date.getTime()));
        checkInDate.setText(DateUtils.formatDate("MM-dd", date.getTime()));

        // The relative name is computed once and reused for both TextViews, so the two copies
        // always agree.
        String specialDay = DateUtils.getRelativeDayName(this, date.getTime());
        checkInWeekStick.setText(TextUtils.isEmpty(specialDay) ? DateUtils.getWeekDayName(this, date.getTime()) :
                specialDay);

        checkInWeek.setText(TextUtils.isEmpty(specialDay) ? DateUtils.getWeekDayName(this, date.getTime()) :
                specialDay);

    }

    /**
     * Mirrors updateCheckInDate for the check-out views, with the same choice between relative day
     * name and weekday name.
     */
    private void updateCheckOutDate(Date date) {
        checkOutDateStick.setText(DateUtils.formatDate("MM-dd", date.getTime()));
        checkOutDate.setText(DateUtils.formatDate("MM-dd", date.getTime()));

        String specialDay = DateUtils.getRelativeDayName(this, date.getTime());
        checkOutWeekStick.setText(TextUtils.isEmpty(specialDay) ? DateUtils.getWeekDayName(this, date.getTime()) : specialDay);

        checkOutWeek.setText(TextUtils.isEmpty(specialDay) ? DateUtils.getWeekDayName(this, date.getTime()) : specialDay);

    }

    /**
     * Night count is DateUtils.daysBetween(check-in, check-out) followed by the night_1 string.
     * Callers must update the date fields before calling this.
     */
    private void updateNights() {
        nightsStick.setText(DateUtils.daysBetween(checkInDateValue.getTime(), checkOutDateValue.getTime()) +
                getString(R.string.night_1));
        nights.setText(DateUtils.daysBetween(checkInDateValue.getTime(), checkOutDateValue.getTime()) +
                getString(R.string.night_1));
    }

    /**
     * Runs once the injected views and extras are set.
     */
    @AfterViews
    void refreshData() {
        initialize();
    }

    /**
     * The order matters. initViews creates the sticky TextViews, adapters and client that
     * bindViews and loadHotelList use, and the quick-return listener is set last, once the list
     * has its header.
     */
    private void initialize() {
        initViews();
        bindViews();
        loadHotelList();

        setupQuickReturn();
    }

    /**
     * Copies all the current state into the views: dates, nights, region, price, sort label and
     * value, filter dot, and the map icon and keyword hint.
     */
    private void bindViews() {
        updateCheckInDate(checkInDateValue);
        updateCheckOutDate(checkOutDateValue);
        updateNights();
        updateRegionalText(selectedRegional);
        updatePriceFilter(lowPrice, highPrice, starRate);
        applySortSelection();
        updateFilterDot();
        updateMapButton();
    }

    /**
     * First load. The filter bar is set for the search type and the refresh spinner is shown
     * before the request, which is a normal load so that errors on page 1 show the empty view.
     */
    private void loadHotelList() {
        updateFilterBarVisibility();
        pullToRefreshLayout.setRefreshing(true);
        requestHotelList(searchParams.getSearchType() == 2, true);
    }

    // Debug logging is disabled.
    private void logDebug(String message) {
    }

    /**
     * Runs a paged hotel search. A call made while another is in flight returns at once, so
     * scroll-to-bottom never overlaps another load. Pull-to-refresh and reloadHotelList start a
     * new search anyway, and responses to older requests are then ignored. isLoading is cleared in
     * every error callback and in showHotelList, and must stay that way or the list stops loading
     * for good.
     */
    private void requestHotelList(boolean isMapModel, final boolean isNormalLoading) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The serial is captured in a final local so that each anonymous callback can tell whether
        // it still belongs to the latest request.
        final int serial = ++requestSerial;
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("cityId", searchParams.getCity().getZoneId());

        // Dates go out in epoch seconds. For example, 1,700,000,000,123 ms is sent as
        // "1700000000".
        parameters.put("arrivalDate", "" + checkInDateValue.getTime() / 1000);
        parameters.put("departureDate", "" + checkOutDateValue.getTime() / 1000);

        // A map search sends the stored coordinates with a fixed radius of 5000 and leaves out
        // region and sort. Every other search sends the sort code and, if one is chosen, a region
        // id.
        if (isMapModel) {
            parameters.put("longitude", searchParams.getLongitude());
            parameters.put("latitude", searchParams.getLatitude());
            parameters.put("radius", String.valueOf(5000));
        } else {
            if (selectedRegional != null) {
                if (!selectedRegional.getId().equals("-1")) {
                    parameters.put("regionalId", selectedRegional.getId());
                }
            }
            parameters.put("sort", "" + sortValue);

        }

        // The keyword is only sent when it is non-empty. It is read from searchParams, so
        // onActivityResult must store a new keyword there before reloading.
        if (!TextUtils.isEmpty(searchParams.getKeyword())) {
            parameters.put("keyword", searchParams.getKeyword());
        }

        // Price and star are always sent, using "0" when unset, together with the page number
        // taken from pageNumber.
        parameters.put("lowRate", lowPrice);
        parameters.put("starRate", starRate);
        parameters.put("highRate", highPrice);
        parameters.put("page", "" + pageNumber);

        // All four filter keys are always present, each with "0" when nothing is selected.
        addFilterParams(parameters);

        httpClient.get(ApiUrls.hotelListPath, parameters, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                // Every error callback follows the same pattern: drop stale responses, release the
                // guard, stop the spinner, and blank the list only for a normal load of page 1.
                // Paging and pull-to-refresh failures leave the current rows in place.
                if (serial != requestSerial) {
                    return;
                }
                isLoading = false;
                pullToRefreshLayout.setRefreshComplete();
                if (pageNumber == 1 && isNormalLoading) {
                    showEmptyState(true, getString(R.string.empty_network));
                }
            }

            @Override
            public void onNoNetwork() {
                if (serial != requestSerial) {
                    return;
                }
                isLoading = false;
                pullToRefreshLayout.setRefreshComplete();
                if (pageNumber == 1 && isNormalLoading) {
                    showEmptyState(true, getString(R.string.empty_network));
                }
            }

            @Override
            public void onException(Exception e) {
                if (serial != requestSerial) {
                    return;
                }
                isLoading = false;
                pullToRefreshLayout.setRefreshComplete();
                if (pageNumber == 1 && isNormalLoading) {
                    showEmptyState(true, getString(R.string.empty_network));
                }
            }

            @Override
            public void onFailure(String errorCode) {
                if (serial != requestSerial) {
                    return;
                }
                isLoading = false;
                pullToRefreshLayout.setRefreshComplete();
                // With showHotelList(null) first, the generic empty warning is shown and then
                // replaced at once by the server's error message.
                if (pageNumber == 1 && isNormalLoading) {
                    // A server error code on a first page clears the list through
                    // showHotelList(null), then shows the mapped message.
                    showHotelList(null);
                    showEmptyState(false, ErrorCodes.getErrorMessage(HotelListActivity.this, errorCode));
                }
            }

            @Override
            public void onSuccess(String content) {
                if (serial != requestSerial) {
                    return;
                }
                logDebug("response_json_string = " + content);
                pullToRefreshLayout.setRefreshComplete();
                // The response is parsed before the page-1 reset, and later pages keep the
                // totalCount from page 1.
                HotelListItemModel response = AppUtils.fromJson(content,
                        HotelListItemModel.class);

                // Page 1 replaces the list. The old rows are cleared here and showHotelList
                // appends the new ones.
                if (pageNumber == 1) {
                    totalCount = response.getData().getTotal();
                    hotels.clear();
                    listView.setSelection(0);
                    // On the first success the footer is added, and only then is the adapter
                    // attached, so the footer exists before the adapter is set, which older
                    // ListView versions require. Later page-1 loads skip this.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                        listView.setAdapter(hotelAdapter);
                    }
                }
                // Also clears isLoading, so it must run on every successful current response.
                showHotelList(response);
            }
        });
    }

    /**
     * Adds the brand, sales, facility and theme ids to the request parameters, so that a filter
     * can only be left out by passing an empty list.
     */
    private void addFilterParams(Map<String, String> parameters) {
        parameters.put("brandIds", joinFilterIds(brandFilters));
        parameters.put("salesMethods", joinFilterIds(saleFilters));
        parameters.put("facilities", joinFilterIds(facilityFilters));
        parameters.put("themeIds", joinFilterIds(themeFilters));

    }

    /**
     * Joins the entity ids with commas, and returns "0" for an empty list. For example, ids 3 and
     * 7 give "3,7".
     */
    private String joinFilterIds(List<HotelFilterModelData.Entity> filters) {
        StringBuffer ids = new StringBuffer();
        int size = filters.size();
        if (size == 0) {
            ids.append("0");
        } else {
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    ids.append(",");
                }
                ids.append(filters.get(i).getId());
            }
        }
        return ids.toString();
    }

    /**
     * A non-null response appends its rows and works out paging. Null is the error path used by
     * onFailure: the list is cleared, paging goes back to page 1 and the total becomes "0". Both
     * paths end by showing either the empty view or the list.
     */
    private void showHotelList(HotelListItemModel response) {
        isLoading = false;
        if (response != null) {
            if (searchParams.getSearchType() == 2) {
                keywordInput.setHint(getString(R.string.hotel_list_map_title) + "（" + totalCount + "）");
            } else {
                keywordInput.setHint(searchParams.getCity().getCn() + "（" + totalCount + "）");
            }
            // count is the size of this page only. updatePaging uses it to tell an empty page from
            // a full one.
            int count = 0;
            if (response.getData().getList() != null) {
                count = response.getData().getList().size();
                hotels.addAll(response.getData().getList());
            }
            hotelAdapter.notifyDataSetChanged();
            if (pageNumber == 1) {
                listView.setSelection(0);
            }
            // Works from the server total and the accumulated hotels size, not from the page size.
            updatePaging(totalCount, count > 0);
        } else {
            // Without a response the count suffix is dropped from the hint, so it shows just the
            // map title or the city name.
            if (searchParams.getSearchType() == 2) {
                keywordInput.setHint(getString(R.string.hotel_list_map_title));
            } else {
                keywordInput.setHint(searchParams.getCity().getCn());
            }
            hotels.clear();
            pageNumber = 1;
            hotelAdapter.notifyDataSetChanged();
            totalCount = "0";
        }

        // Any path that leaves the list empty, including a successful page with no rows, shows the
        // empty warning instead.
        if (hotels.size() < 1) {
            showEmptyState(false, getString(R.string.hotel_list_empty_warn));
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Always shows the empty view. When isGone is true it also clears the list and resets
     * totalCount to "0", and the two branches pass different codes, 5 and 4, to setEmptyInfo.
     */
    private void showEmptyState(boolean isGone, String message) {
        emptyView.setVisibility(View.VISIBLE);
        if (isGone) {
            hotels.clear();
            hotelAdapter.notifyDataSetChanged();
            totalCount = "0";
            emptyView.setEmptyInfo(5, message,
                    null);
        } else {
            emptyView.setEmptyInfo(4, message,
                    null);
        }
    }

    /**
     * Adds the footer again if removeFooterView took it off, then sets it to loading when visible
     * is true and to no-more otherwise.
     */
    private void setFooterVisible(boolean visible) {
        int size = listView.getFooterViewsCount();
        logDebug("size = " + size);
        if (size == 0) {
            listView.addFooterView(footerView);
        }
        if (visible) {
            footerView.showLoading();
        } else {
            footerView.showNoMore();
        }
    }

    /**
     * Only tries to remove the footer when one is attached. Any exception from the removal is
     * caught and passed to the no-op logDebug.
     */
    private void removeFooterView() {
        int size = listView.getFooterViewsCount();
        logDebug("size = " + size);
        if (size > 0) {
            try {
                listView.removeFooterView(footerView);
            } catch (Exception e) {
                logDebug("e = " + e.toString());
            }
        }
    }

    /**
     * Does nothing when totalCount is empty. Otherwise totalCount must be a decimal integer
     * string, because it goes through Integer.parseInt.
     */
    private void updatePaging(String totalCount, boolean hasMore) {
        if (!TextUtils.isEmpty(totalCount)) {
            int total = Integer.parseInt(totalCount);
            // An empty page while the total is positive stops paging and shows no-more. For
            // example, total "25" and a page that returns 0 rows.
            if (total > 0 && !hasMore) {
                hasNextPage = false;
                setFooterVisible(false);
            } else if (total > hotels.size()) {
                pageNumber++;
                hasNextPage = true;
                setFooterVisible(true);
            } else {
                // Everything is loaded. Lists shorter than 5 rows drop the footer. For example,
                // total 3 with 3 loaded removes it, while total 12 with 12 loaded shows no-more.
                if (hotels.size() < 5) {
                    removeFooterView();
                } else {
                    setFooterVisible(false);
                }
                hasNextPage = false;
            }
        }
    }

    /**
     * The sort bar, 48 dp tall, slides up by its full height, and the filter footer slides 54 dp
     * down as the list scrolls. The extra listener then handles paging and the item listener
     * handles opening a hotel.
     */
    private void setupQuickReturn() {

        final int headerHeight = QuickReturnUtils.dp2px(HotelListActivity.this,
                48);
        final int indicatorHeight = QuickReturnUtils.dp2px(HotelListActivity.this,
                54);

        final int headerTranslationY = -headerHeight;

        logDebug("headerHeight = " + headerHeight + " indicatorHeight = " + "" +
                " headerTranslation = " + headerTranslationY);

        // The views snap fully in or out, never resting half-shown.
        final QuickReturnListViewOnScrollListener onScrollListener = new QuickReturnListViewOnScrollListener
                .Builder(QuickReturnViewType.TWITTER)
                .header(quickReturnHeader)
                .footer(quickReturnFooter)
                .minHeaderTranslation(headerTranslationY)
                .minFooterTranslation(indicatorHeight)
                .isSnappable(true)
                .build();


        // Paging trigger. When scrolling stops with the last adapter position visible (a count
        // that includes the header and footer) and hasNextPage is true, the next page is requested
        // as a non-normal load. The isLoading guard drops repeated triggers.
        onScrollListener.registerExtraOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        logDebug("SCROLL_STATE_IDLE");
                        logDebug("" + view.getLastVisiblePosition() + "==" + view.getCount() + " mHasNextPage = " +
                                "" +
                                "" +
                                "" +
                                "" + hasNextPage);
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (hasNextPage) {
                                requestHotelList(searchParams.getSearchType() == 2, false);
                            }
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnScrollListener(onScrollListener);

        // Ignores taps on the footer and shifts the position by the header count. For example,
        // with one header, position 3 opens hotels.get(2), and position 0, the header, opens
        // nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof FooterView) {

                } else {
                    if (position - listView.getHeaderViewsCount() >= 0) {
                        // Sends the dates to the detail screen in epoch seconds, the same format
                        // used in the list request.
                        AppUtils.startActivitySlideIn(HotelListActivity.this, HotelDetailActivity_.builder(
                                        HotelListActivity
                                                .this).arrivalDate("" + checkInDateValue.getTime() / 1000).departureDate("" + checkOutDateValue
                                        .getTime() / 1000)
                                        .hotelId(hotels.get
                                                (position - listView.getHeaderViewsCount()).getHotelId()).build()
                        );
                    }
                }
            }
        });
    }

    /**
     * Moves check-out to 24 hours (86,400,000 ms) after check-in when it falls before check-in, on
     * the same day, or 20 or more days later. For example, a check-in moved to the 10th with
     * check-out on the 10th gives a check-out on the 11th.
     */
    private void adjustCheckOut() {
        if (checkOutDateValue.getTime() < checkInDateValue.getTime() ||
                DateUtils.isSameDay(checkOutDateValue.getTime(), checkInDateValue.getTime()) ||
                DateUtils.daysBetween(checkInDateValue.getTime(), checkOutDateValue.getTime()) >= 20) {
            checkOutDateValue = new Date(checkInDateValue.getTime() + 24 * 3600 * 1000);
            updateCheckOutDate(checkOutDateValue);
        }
    }

    /**
     * The request codes match the launchers: 2 and 3 are the calendar pickers, 4 the region
     * screen, 5 the price picker, 6 the filter screen and 7 the keyword screen. Cancelled results
     * and results without data change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    checkInDateValue = (Date) data.getSerializableExtra("date");
                    updateCheckInDate(checkInDateValue);
                    // adjustCheckOut runs before updateNights, so that the night count reflects
                    // any corrected check-out.
                    adjustCheckOut();
                    updateNights();
                    reloadHotelList(false);
                    break;
                case 3:
                    checkOutDateValue = (Date) data.getSerializableExtra("date");
                    updateCheckOutDate(checkOutDateValue);
                    updateNights();
                    reloadHotelList(false);
                    break;
                case 4:
                    selectedRegional = (RegionalModelData.ListEntity) data.getSerializableExtra("regional");
                    updateRegionalText(selectedRegional);
                    // true makes reloadHotelList leave map mode, so the region applies and the
                    // filter bar comes back.
                    reloadHotelList(true);
                    break;
                case 5:
                    starRate = data.getStringExtra("rating");
                    lowPrice = data.getStringExtra("low_rate");
                    highPrice = data.getStringExtra("high_rate");
                    updatePriceFilter(lowPrice, highPrice, starRate);
                    reloadHotelList(false);
                    break;
                case 6:
                    // The returned lists replace the current ones, with unchecked casts on the
                    // serialized extras. updateFilterDot then reads them.
                    brandFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("brandSelects");
                    facilityFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("facilitieSelects");
                    saleFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("saleSelects");
                    themeFilters = (ArrayList<HotelFilterModelData.Entity>) data.getSerializableExtra("themeSelects");
                    updateFilterDot();
                    reloadHotelList(false);
                    break;
                case 7: {
                    String keyword = data.getStringExtra("keyword");
                    // Stored on searchParams before the reload, because requestHotelList reads the
                    // keyword from there.
                    searchParams.setKeyword(keyword);
                    reloadHotelList(false);
                    keywordInput.setText(keyword);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The dot is shown if any of the four filter lists is non-empty.
     */
    private void updateFilterDot() {
        if (brandFilters.size() == 0
                && facilityFilters.size() == 0
                && saleFilters.size() == 0
                && themeFilters.size() == 0) {
            filterDot.setVisibility(View.GONE);
        } else {
            filterDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the sort dialog factory, sticky header, pull-to-refresh, footer, adapters, client
     * and sort dialog. initAdapters must run before initSortDialog, which is given sortAdapter.
     */
    private void initViews() {

        sortDialogHelper = new DialogFactory(HotelListActivity.this);

        // sortLabelList must be set before initAdapters, because sortAdapter is built on it.
        sortLabelList = Arrays.asList(sortLabelArray);

        stickyHeaderView = getLayoutInflater().inflate(R.layout.layout_hotel_date_picker_stick, null);

        bindDateStickyViews();

        // Only the list starts a pull, and the activity receives onRefreshStarted.
        ActionBarPullToRefresh.from(HotelListActivity.this)
                .options(Options.create()
                        .headerLayout(R.layout
                                .header_refreash).headerTransformer(new RefreshHeaderFactory())
                        .build()).theseChildrenArePullable(listView).listener
                (this).setup(pullToRefreshLayout);

        footerView = new FooterView(this);

        // The sticky header becomes list position 0, which is why row clicks subtract
        // getHeaderViewsCount().
        listView.addHeaderView(stickyHeaderView);

        initAdapters();

        httpClient = new DialogApiClient(HotelListActivity.this);

        initSortDialog();
    }

    /**
     * Closes the sort dialog whenever the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissSortDialog();
    }

    /**
     * A sort choice stores both the server code and the index, updates the label and icon, closes
     * the dialog and restarts from page 1.
     */
    private void initSortDialog() {
        sortDialog = sortDialogHelper.singleChoiceDialog(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortValue = sortValueArray[position];
                sortIndex = position;
                updateSortLabel(sortLabelList.get(sortIndex), sortIndex);
                dismissSortDialog();
                reloadHotelList(false);
            }
        }, sortAdapter, getString(R.string.hotel_list_sort));
    }

    /**
     * Resets page and guard, so any in-flight request is superseded, and its late response is
     * dropped by the serial check. Normal-load mode means a failure here blanks the list.
     */
    private void reloadHotelList(boolean changeRegional) {
        pageNumber = 1;
        isLoading = false;
        pullToRefreshLayout.setRefreshing(true);
        if (changeRegional) {
            // A region choice made during a map search turns the search into search type 1, so
            // this request and all later ones use region and sort instead of coordinates.
            if (searchParams.getSearchType() == 2) {
                searchParams.setLongitude(null);
                searchParams.setLongitude(null);
                searchParams.setSearchType(1);
            }
            requestHotelList(false, true);
        } else {
            requestHotelList(searchParams.getSearchType() == 2, true);
        }
        // Runs after any search-type change above, so the filter bar reappears once map mode is
        // left.
        updateFilterBarVisibility();
    }

    private void dismissSortDialog() {
        if (sortDialog != null) {
            sortDialog.dismiss();
        }
    }

    /**
     * Index 0 is the default sort and hides the sort icon. Any other index shows it.
     */
    private void updateSortLabel(String label, int position) {
        if (position == 0) {
            sortIcon.setVisibility(View.GONE);
        } else {
            sortIcon.setVisibility(View.VISIBLE);
        }
        sortText.setText(label);
    }


    /**
     * The sticky TextViews live inside stickyHeaderView, so this lookup must run after it is
     * inflated and before any update method writes to them.
     */
    private void bindDateStickyViews() {
        checkInDateStick = (TextView) stickyHeaderView.findViewById(R
                .id.tvHotelCheckInDateOfDateStick);
        checkInWeekStick = (TextView) stickyHeaderView.findViewById(R
                .id.tvHotelCheckInDateOfWeekStick);

        checkOutDateStick = (TextView) stickyHeaderView.findViewById(R
                .id.tvHotelCheckOutDateOfDateStick);
        checkOutWeekStick = (TextView) stickyHeaderView.findViewById(R
                .id.tvHotelCheckOutDateOfWeekStick);
        nightsStick = (TextView) stickyHeaderView.findViewById(R.id
                .tvHotelTotalNightsStick);

    }

    private void initAdapters() {
        // Each row fills in the thumbnail, name, address, features, price, cash-back and facility
        // icons for one hotel.
        hotelAdapter = new CommonAdapter<HotelListItemModelData.ListEntity>(this, R.layout
                .item_hotel_list, hotels) {
            @Override
            protected void convert(ViewHolder holder, final HotelListItemModelData.ListEntity item, int position) {
                bindThumbnail(holder, item);

                holder.setText(R.id.tvHotelName, item.getHotelName());
                holder.setText(R.id.tvHotelAddress, item.getHotelAddress());
                holder.setText(R.id.tvHotelFeatures, item.getHotelFeatures());
                bindPrice(holder, item);
                bindCashBack(holder, item);
                bindFacilities(holder, item);
            }

            private void bindCashBack(ViewHolder holder, HotelListItemModelData.ListEntity item) {
                // Cash-back is hidden when it is empty or "0". Otherwise the leading "￥" is drawn
                // at 8 dp.
                if (TextUtils.isEmpty(item.getCashBack()) || item.getCashBack().equals("0")) {
                    holder.setVisibility(R.id.llHotelListCashBack, View.GONE);
                } else {
                    holder.setVisibility(R.id.llHotelListCashBack, View.VISIBLE);
                    SpannableStringBuilder cashTextDisplay = new SpannableStringBuilder("￥" + item.getCashBack());
                    AbsoluteSizeSpan displaySpan = new AbsoluteSizeSpan(8, true);
                    cashTextDisplay.setSpan(displaySpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.setText(R.id.tvHotelListCashBack, cashTextDisplay);
                }
            }

            // For example, rate "388" becomes "￥388": index 0, the currency sign, is set to 14 dp,
            // and indexes 1 to 4, the digits, are bold.
            private void bindPrice(ViewHolder holder, HotelListItemModelData.ListEntity item) {
                SpannableStringBuilder priceTextDisplay = new SpannableStringBuilder("￥" + item.getRatailRate());

                AbsoluteSizeSpan displaySpan = new AbsoluteSizeSpan(14, true);
                priceTextDisplay.setSpan(displaySpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                priceTextDisplay.setSpan(boldSpan, 1, item.getRatailRate().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.setText(R.id.tvHotelPrice, priceTextDisplay);
            }

            // Splits the comma-separated facility codes. "1" or "3" shows the wifi icon and "5"
            // the parking icon, so "1,5" shows both.
            private void bindFacilities(ViewHolder holder, HotelListItemModelData.ListEntity item) {
                String facilityIds = item.getFacilities();


                String[] facilities = facilityIds.split(",");

                boolean hasWifi = false;
                boolean hasPark = false;
                for (String facility : facilities) {
                    if (facility.equals("1")) {
                        //免费wifi
                        hasWifi = true;
                    } else if (facility.equals("3")) {
                        //付费wifi
                        hasWifi = true;
                    } else if (facility.equals("5")) {
                        hasPark = true;
                    }
                }

                holder.setVisibility(R.id.ivHotelListWifi, hasWifi ? View.VISIBLE : View.GONE);
                holder.setVisibility(R.id.ivHotelListPark, hasPark ? View.VISIBLE : View.GONE);

                // The grab label shows when getQiang is "1", the favorable label when getLianzhu
                // is "1", and the free label when getDanbao is "0".
                holder.setVisibility(R.id.tvHotelListGrab, item.getQiang().equals("1") ? View.VISIBLE : View.GONE);

                holder.setVisibility(R.id.tvHotelListFavorable, item.getLianzhu().equals("1") ? View.VISIBLE : View.GONE);

                holder.setVisibility(R.id.tvHotelListFree, item.getDanbao()
                        .equals("0") ? View.VISIBLE : View.GONE);

                /*
                 *  1:免费上网、3:付费上网、5:停车位
                 */
            }

            // The default image stays visible, and the real thumbnail invisible, until loading
            // completes with a non-null bitmap. Start, failure and cancel all fall back to the
            // default.
            private void bindThumbnail(final ViewHolder holder, HotelListItemModelData.ListEntity item) {
                final ImageView thumbnailImage = (ImageView) holder.getView(R.id.ivHotelThumbnail);

                ImageUtils.displayImageWithListener(item.getThumbnailUrl(), thumbnailImage, R.drawable.img_default, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.setVisibility(R.id.ivHotelThumbnail, View.INVISIBLE);
                        holder.setVisibility(R.id.ivHotelThumbnailDefault, View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.setVisibility(R.id.ivHotelThumbnail, View.INVISIBLE);
                        holder.setVisibility(R.id.ivHotelThumbnailDefault, View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            holder.setVisibility(R.id.ivHotelThumbnail, View.INVISIBLE);
                            holder.setVisibility(R.id.ivHotelThumbnailDefault, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.ivHotelThumbnail, View.VISIBLE);
                            holder.setVisibility(R.id.ivHotelThumbnailDefault, View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.setVisibility(R.id.ivHotelThumbnail, View.INVISIBLE);
                        holder.setVisibility(R.id.ivHotelThumbnailDefault, View.VISIBLE);
                    }
                });
            }
        };

        // Sort rows are checked by comparing each value in sortValueArray with the current
        // sortValue, not by index.
        sortAdapter = new CommonAdapter<String>(this, R.layout.listitem_hotel_sort, sortLabelList) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                ((TextView) holder.getView(R.id.tvChoice)).setText(item);
                ((CheckBox) holder.getView(R.id.cbItemChecked)).setChecked(sortValueArray[position]
                        == sortValue);
            }
        };

    }

    /**
     * Passes the current selections so the filter screen can show them. Its result comes back with
     * request code 6.
     */
    @Click(R.id.llHotelListFilterBtn)
    void openFilterActivity() {
        AppUtils.startActivityForResultSlide(HotelListActivity.this,
                HotelFilterActivity_.createIntentBuilder(HotelListActivity.this).setCity
                        (searchParams.getCity()).setBrandList(brandFilters).setFacilitieList(facilityFilters)
                        .setSaleList(saleFilters).setThemeList(themeFilters).get(), 6);
    }

    /**
     * Result comes back with request code 4, carrying the chosen region.
     */
    @Click(R.id.llRegionalFilter)
    void openRegionalActivity() {
        AppUtils.startActivityForResultSlide(HotelListActivity.this, HotelRegionalActivity_.builder(HotelListActivity
                .this).setRegional(selectedRegional).setCity(searchParams.getCity()).build(), 4);
    }

    /**
     * The result comes back with request code 5 as the extras rating, low_rate and high_rate.
     */
    @Click(R.id.llPriceFilter)
    void openPricePickActivity() {
        HotelPricePickActivity_.builder(HotelListActivity
                .this).setHighRate(highPrice).setLowRate(lowPrice).setRating(starRate).start(5);

    }

    /**
     * The dialog is built once in initSortDialog and shown again on each tap.
     */
    @Click(R.id.llHotelListSortFilter)
    void showSortDialog() {
        if (sortDialog != null) {
            sortDialog.show();
        }
    }

    @Click(R.id.btnCheckInDatePickerStick)
    void openCheckInPicker() {
        // Check-in can be picked up to three months from today.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH, 3);
        Date endDate = new Date();
        endDate.setTime(now.getTime().getTime());
        AppUtils.startActivityForResultSlide(HotelListActivity.this, CalendarPickerActivity_
                .intentBuilder(HotelListActivity
                        .this).withType(2).withSelectDate
                        (checkInDateValue).withMaxDate(endDate).build(), 2);
    }

    @Click(R.id.btnCheckOutDatePickerStick)
    void openCheckOutPicker() {
        Date maxDate = new Date();
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH, 3);
        // Check-out is capped at the earlier of check-in plus 21 days and today plus 3 months, and
        // must be at least one day after check-in. For example, a check-in 80 days away caps at
        // three months from today rather than day 101.
        long maxCheckOutDate = 21 * 24 * 3600 * 1000 + checkInDateValue.getTime();
        if (maxCheckOutDate <= now.getTime().getTime()-10) {
            maxDate.setTime(maxCheckOutDate);
        } else {
            maxDate.setTime(now.getTime().getTime());
        }
        Date minDate = new Date(checkInDateValue.getTime() + 24 * 3600 * 1000);
        AppUtils.startActivityForResultSlide(HotelListActivity.this,
                CalendarPickerActivity_.intentBuilder(HotelListActivity.this).withType
                        (3).withMinDate(minDate).withMaxDate(maxDate).withSelectDate(checkOutDateValue).build(),
                3);

    }

    /**
     * Opens only when at least one hotel is loaded, and passes the loaded list, current page,
     * total, hasNextPage and every filter and sort setting.
     */
    @Click(R.id.btnBackToHome)
    void openMapActivity() {
        if (hotels.size() > 0) {
            AppUtils.startActivitySlideIn(HotelListActivity.this, HotelListMapActivity_.builder(HotelListActivity
                    .this).withRating(starRate)
                    .withLowRate(lowPrice).withHighRate(highPrice).withCheckInDate(checkInDateValue).withCheckOutDate(checkOutDateValue)
                    .withRegional(selectedRegional).withList(hotels).withCurrentPage(pageNumber).withTotal(totalCount)
                    .withLocationCondition(searchParams).withSortPosition(sortIndex).withHasNextPage(hasNextPage).withBrandSelects(brandFilters)
                    .withFacilitieSelects(facilityFilters).withSaleSelects(saleFilters).withThemeSelects(themeFilters).getIntent());
        }
    }

    /**
     * Also syncs sortValue with sortIndex, which is 0 at first, so the very first request uses
     * sortValueArray[0].
     */
    private void applySortSelection() {
        sortValue = sortValueArray[sortIndex];
        updateSortLabel(sortLabelList.get(sortIndex), sortIndex);
    }

    /**
     * For example, "0" and "0" give the no-limit string, "200" and "0" give "￥200" with the up
     * suffix, and "200" and "500" give "￥200-500".
     */
    private String formatPriceRange(String low, String high) {
        if (low.equals("0") && high.equals("0")) {
            return getString(R.string.hotel_price_no_limit);
        } else if (high.equals("0")) {
            return "￥" + low + getString(R.string.up);
        } else {
            return "￥" + low + "-" + high;
        }
    }

    /**
     * The dot shows if any one of the low price, high price or star rating differs from "0".
     */
    private void updatePriceFilter(String low, String high, String star) {
        if (low.equals("0") && high.equals("0") && star.equals("0")) {
            priceDot.setVisibility(View.GONE);
        } else {
            priceDot.setVisibility(View.VISIBLE);
        }
        priceText.setText(formatPriceRange(low, high));
    }

    /**
     * A null region or id "-1" shows the default title and hides the icon. Otherwise the region
     * name is shown.
     */
    private void updateRegionalText(RegionalModelData.ListEntity regional) {
        if (regional != null) {
            if (regional.getId().equals("-1")) {
                regionalText.setText(R.string.hotel_regional_title);
                regionalIcon.setVisibility(View.GONE);
            } else {
                regionalText.setText(regional.getName());
                regionalIcon.setVisibility(View.VISIBLE);
            }
        } else {
            regionalText.setText(R.string.hotel_regional_title);
            regionalIcon.setVisibility(View.GONE);
        }

    }

    private void updateMapButton() {
        mapIcon.setVisibility(View.VISIBLE);
        mapIcon.setImageResource(R.drawable.ic_map);
        keywordInput.setVisibility(View.VISIBLE);

        if (searchParams.getSearchType() == 2) {
            keywordInput.setHint(getString(R.string.hotel_list_map_title));
        } else {
            keywordInput.setHint(searchParams.getCity().getCn());
        }

        // The keyword field is not focusable, so taps reach openKeywordSearch instead of opening a
        // keyboard.
        keywordInput.setFocusable(false);
    }

    /**
     * Both the clear icon and the field open the keyword screen with the current keyword, and its
     * result comes back with request code 7.
     */
    @Click({R.id.ivKeywordClear, R.id.etKeyword})
    void openKeywordSearch() {
        HotelListKeywordActivity_.builder(HotelListActivity.this).withKeyword(searchParams.getKeyword()).start(7);
    }

    /**
     * Like reloadHotelList but not a normal load, so a failed refresh keeps the rows already
     * shown. The footer and map mode are left unchanged.
     */
    @Override
    public void onRefreshStarted(View view) {
        pageNumber = 1;
        isLoading = false;
        requestHotelList(searchParams.getSearchType() == 2, false);
    }

    /**
     * The filter bar is hidden only for search type 2.
     */
    private void updateFilterBarVisibility() {
        if (searchParams.getSearchType() == 2) {
            filterBar.setVisibility(View.GONE);
        } else {
            filterBar.setVisibility(View.VISIBLE);
        }
    }


}
