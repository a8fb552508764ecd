/*
 * Shows one hotel's details and room list for a stay, all filled from a single detail request.
 * Once views and extras are bound, setupViews wires pull-to-refresh, the header phone button and
 * the room adapter, then calls loadData. loadData writes the stay dates and sends the request, and
 * requestCallback parses the JSON into detailResponse. bindDetail then passes that result to the
 * show and load helpers. isRequesting is shared by requestHotelDetail and all five callbacks, so
 * this screen has at most one request in flight. detailResponse, roomList and phoneNumber are read
 * later by the booking, map, call and sub-page handlers.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.adapter.hotel.HotelRoomAdapter;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomDetailInfo;
import com.pelrirex.mansinthe.model.hotel.ResHotelDetailInfo;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.PageHead;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.AnimatedExpandableListView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class HotelDetailActivity extends FragmentActivity implements
        OnRefreshListener {

    /**
     * This field and the view fields below it down to facilityIcon13 are looked up by id in the
     * subclass's onViewChanged, before setupViews runs. They are null until then.
     */
    PullToRefreshLayout refreshLayout;
    ScrollView mainScroll;
    ImageView bannerImage;
    TextView priceEmptyView;
    RelativeLayout iconLayout;
    TextView iconNumView;
    RelativeLayout discussLayout;
    TextView discussTitleView;
    RelativeLayout detailLayout;
    ImageView defaultBannerImage;
    ImageView wifiIcon;
    ImageView facilityIcon11;
    ImageView facilityIcon3;
    ImageView facilityIcon12;
    ImageView facilityIcon14;
    RelativeLayout mapLayout;
    TextView addressView;
    TextView startDateView;
    TextView endDateView;
    TextView dateNumView;
    AnimatedExpandableListView roomListView;
    LinearLayout mainContentLayout;
    ImageView facilityIcon5;
    ImageView facilityIcon9;
    ImageView facilityIcon7;
    ImageView facilityIcon13;

    /**
     * Filled from intent extras before setupViews runs and sent unchanged as request arguments.
     * updateDates treats both dates as seconds since the epoch in decimal text.
     */
    String hotelId;
    String arrivalDate;
    String departureDate;

    /**
     * Response code checked in bindDetail. When it matches, the room list is swapped for the
     * price-empty text.
     */
    private final String hotelNotFoundCode = "-2088";
    private DialogApiClient httpClient = null;
    private ResHotelDetailInfo detailResponse = null;
    private PageHead pageHead = null;

    /**
     * Taken from the last successful detail. Until one arrives, the header phone button does
     * nothing.
     */
    private String phoneNumber = null;
    /**
     * Labels indexed by the parsed star rate in bindDetail, with an index past the end clamped to
     * the last label.
     */
    private String[] starRates = null;

    private HotelRoomAdapter roomAdapter = null;
    /**
     * The same list instance is handed to roomAdapter. showRooms clears and refills it in place,
     * so the adapter never has to be replaced.
     */
    private List<HotelRoomDetailInfo> roomList = new ArrayList<HotelRoomDetailInfo>();

    /**
     * Set by requestHotelDetail and cleared by every callback. While it is true, further requests
     * such as a pull refresh are dropped.
     */
    private boolean isRequesting;// 是否正在请求中

    /**
     * Runs once the views and extras are in place. Content starts invisible and only bindDetail
     * shows it, so a failed or unparsable response leaves just the header and refresh area.
     */
    void setupViews() {
        mainContentLayout.setVisibility(View.INVISIBLE);
        AppUtils.logMessage("HotelDetailActivity", "afterView.");
        // Initialize ActionBarPullToRefresh
        ActionBarPullToRefresh.from(this)
                .options(Options.create().headerLayout(R.layout.header_refreash).headerTransformer(new RefreshHeaderFactory()).build())
                .theseChildrenArePullable(mainScroll).listener(this).setup(refreshLayout);

        // Read before any response can arrive, because bindDetail indexes into it.
        starRates = getResources().getStringArray(R.array.hotel_starRate);

        highlightPriceEmpty();

        pageHead = new PageHead(this, new PageHead.PageHeadListener() {

            @Override
            public void onTopRightClick() {
                // The number is known only after a successful load; taps before that are ignored.
                if (!TextUtils.isEmpty(phoneNumber))
                    AppUtils.dialNumber(phoneNumber,
                            HotelDetailActivity.this);
            }
        });
        pageHead.setRightIcon(R.drawable.btn_tel);

        httpClient = new DialogApiClient(HotelDetailActivity.this);

        roomAdapter = new HotelRoomAdapter(HotelDetailActivity.this, roomList,
                new HotelRoomAdapter.RoomActionListener() {

                    @Override
                    public void onRoomClick(HotelRoomDetailInfo roomInfo,
                                            int groupPosition, int childPosition) {
                        // detailResponse is non-null here, because roomList is only filled by
                        // bindDetail after a parsed response.
                        HotelDetailPreviewActivity_.intentBuilder(HotelDetailActivity.this)
                                .withChildPosition(childPosition).withGroupPosition(groupPosition)
                                .withHotelDetailInfo(detailResponse.getData())
                                .withRoomDetailInfo(roomInfo).withDepartureDate(departureDate).withArrivalDate(arrivalDate)
                                .start();
                    }

                    @Override
                    public void onBookClick(View v, int groupPosition,
                                            int childPosition) {
                        AppUtils.logMessage("HotelDetailActivity", "The onChildClicked of yuding is clicked.");
                        // With no logged-in user, this opens WXEntryActivity with empty strings
                        // and 1, and does not go on to the order page.
                        if(MyApplication.getUser() == null){
                            AppUtils.logMessage("HotelDetailActivity", "unlogin.");
                            AppUtils.startActivitySlideIn(HotelDetailActivity.this, WXEntryActivity
                                    .createIntent(HotelDetailActivity.this, "",
                                            "", "", 1));
                        }else {

                            // Passes the whole hotel data plus the group and child indexes, so the
                            // order page picks out the room itself.
                            AppUtils.startActivitySlideIn(HotelDetailActivity.this,
                                    HotelSubmitOrderActivity_
                                            .intentBuilder(
                                                    HotelDetailActivity.this)
                                            .childPosition(childPosition)
                                            .groupPosition(groupPosition)
                                            .hotelDetailInfo(detailResponse.getData())
                                            .arrivalDate(arrivalDate)
                                            .departureDate(departureDate).build());

                        }
                    }
                });
        // The adapter is set before loadData so that showRooms has something to notify when the
        // response arrives.
        roomListView.setAdapter(roomAdapter);
        loadData();
        setupListeners();
    }

    /**
     * The body is empty, so the strings built for debug calls are discarded.
     */
    private void debug(String msg) {
    }

    private void setupListeners() {
        roomListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int position, long id) {
                        debug(new StringBuilder("onGroupClick isGroupExpanded= ")
                                .append(roomListView.isGroupExpanded(position))
                                .append(" groupPosition = ").append(position).toString());
                        // Returning true below consumes the click, so only these animated expand
                        // and collapse calls change the group state.
                        if (roomListView.isGroupExpanded(position)) {
                            roomListView.collapseGroupWithAnimation(position);
                        } else {
                            // The last group has its list height set before its animation starts;
                            // other groups are resized only afterwards, in onGroupExpanded.
                            if (roomList.size() - 1 == position) { // The last group
                                AppUtils.setExpandedListViewHeight(roomListView, position);
                            }

                            roomListView.expandGroupWithAnimation(position);
                        }

                        return true;
                    }
                });
        roomListView
                .setOnAnimationListener(new AnimatedExpandableListView.OnAnimationListener() {

                    @Override
                    public void onGroupExpanded(int groupPos) {
                        // After every expand or collapse animation, the list height is recomputed
                        // for that group so the list still fits inside the scroll view.
                        AppUtils.setExpandedListViewHeight(roomListView, groupPos);
                    }

                    @Override
                    public void onGroupCollapsed(int groupPos) {
                        AppUtils.setCollapsedListViewHeight(roomListView, groupPos);
                    }
                });
    }

    private void loadData() {
        // The refresh indicator is shown before the request starts. Each callback path hides it
        // again with refreshLayout.setRefreshComplete().
        refreshLayout.setRefreshing(true);
        AppUtils.logMessage("HotelDetailActivity", "initData.");
        // The dates come from the extras, so they are shown before the response arrives.
        updateDates();
        requestHotelDetail();
    }

    private void updateDates() {
        // If either date is missing, the labels keep their layout text and the case is only
        // logged.
        if (!TextUtils.isEmpty(arrivalDate) && !TextUtils.isEmpty(departureDate)) {
            // Converts seconds to milliseconds, e.g. "86400" becomes 86,400,000. Text that is not
            // a number throws NumberFormatException here.
            long beginMills = Long.valueOf(arrivalDate) * 1000;
            long endMills = Long.valueOf(departureDate) * 1000;

            // Uses DateUtils' relative day name when it returns one, and the weekday name when it
            // comes back empty.
            String weekString = DateUtils.getRelativeDayName(this, beginMills);
            if (TextUtils.isEmpty(weekString)) {
                weekString = DateUtils.getWeekDayName(this, beginMills);
            }
            startDateView.setText(String.format(getString(R.string.hotel_group_room_format), DateUtils.formatDate(arrivalDate), weekString));

            weekString = DateUtils.getRelativeDayName(this, endMills);
            if (TextUtils.isEmpty(weekString)) {
                weekString = DateUtils.getWeekDayName(this, endMills);
            }
            endDateView.setText(String.format(getString(R.string.hotel_group_room_format), DateUtils.formatDate(departureDate), weekString));
            // The night count is daysBetween of the two instants followed by the night_1 suffix
            // text.
            dateNumView.setText(DateUtils.daysBetween(beginMills, endMills) + getString(R.string.night_1));
        } else {
            AppUtils.logMessage("HotelDetailActivity", "The hotelDate is empty!");
        }
    }

    private void requestHotelDetail() {
        if (!isRequesting) {// 如果请求尚未结束，忽略刷新
            isRequesting = true;
            Map<String, String> argsMap = new HashMap<String, String>();

            // 酒店id
            argsMap.put("hotelId", hotelId);
            // 入住日期
            argsMap.put("arrivalDate", arrivalDate);
            // 离店日期
            argsMap.put("departureDate", departureDate);

            // The result comes back through requestCallback, which clears isRequesting on every
            // path.
            httpClient.get(ApiUrls.hotelDetailPath, argsMap, requestCallback);
        }
    }

    ApiClient.ApiCallback requestCallback = new ApiClient.ApiCallback() {
        // All four error callbacks only stop the indicator and clear the flag, so any data already
        // shown stays on screen.
        @Override
        public void onServiceError() {
            refreshLayout.setRefreshComplete();
            isRequesting = false;
        }

        @Override
        public void onNoNetwork() {
            refreshLayout.setRefreshComplete();
            isRequesting = false;
        }

        @Override
        public void onException(Exception e) {
            refreshLayout.setRefreshComplete();
            isRequesting = false;
        }

        @Override
        public void onFailure(String result) {
            refreshLayout.setRefreshComplete();
            isRequesting = false;
        }

        @Override
        public void onSuccess(String result) {
            AppUtils.logMessage("HotelDetailActivity", "json=" + result);
            // If parsing yields null, bindDetail does nothing and the content stays as it was.
            detailResponse = AppUtils.fromJson(result,
                    ResHotelDetailInfo.class);
            bindDetail();
            // The indicator and flag are reset only after binding has finished.
            refreshLayout.setRefreshComplete();
            isRequesting = false;
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindDetail() {
        if (detailResponse != null) {
            // Shown for any parsed response, including codes other than "1".
            mainContentLayout.setVisibility(View.VISIBLE);
            if ("1".equals(detailResponse.getCode())) {
                HotelDetailInfo detailInfo = detailResponse.getData();
                if (detailInfo != null) {
                    pageHead.setTitle(detailInfo.getHotelName());
                    // For example, with 5 labels a star of 9 uses index 4, while a negative star
                    // leaves the subtitle unchanged.
                    int star = AppUtils.parseIntSafe(detailInfo
                            .getStarRate());
                    if (star >= 0) {
                        if (star >= starRates.length) {
                            star = starRates.length - 1;
                        }
                        pageHead.setSubTitle(starRates[star]);
                    }

                    // Stored for the header phone button in setupViews.
                    phoneNumber = detailInfo.getHotelPhone();

                    showImageCount(detailInfo);
                    loadBanner(detailInfo);
                    showDiscussCount(detailInfo);
                    showRooms(detailInfo);
                    showFacilities(detailInfo);
                    showAddress(detailInfo);

                    // A status of "0" hides the room list that showRooms has just filled and shows
                    // the price-empty text in its place.
                    if (detailInfo.getHotelStatus().equals("0")) {
                        roomListView.setVisibility(View.GONE);
                        priceEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (hotelNotFoundCode.equals(detailResponse.getCode())) {
                // For this code only the room area is swapped; the title and other sections keep
                // their earlier contents.
                roomListView.setVisibility(View.GONE);
                priceEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showImageCount(HotelDetailInfo detailInfo) {
        String imageCountStr = String.format(getString(R.string.hotel_live_num), Integer.valueOf(detailInfo.getImgTotal()));
        SpannableStringBuilder style = new SpannableStringBuilder(imageCountStr);
        // Colors only the final character of the formatted text, e.g. a 10-character string gets a
        // span from 9 to 10.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_80)), imageCountStr.length() - 1, imageCountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        iconNumView.setText(style);
    }

    private void loadBanner(HotelDetailInfo detailInfo) {
        // Every outcome except a completed load with a non-null bitmap shows the default banner
        // and hides the real one.
        ImageUtils.displayImageWithListener(detailInfo.getThumbnailUrl(), bannerImage, R.drawable.img_default, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                bannerImage.setVisibility(View.GONE);
                defaultBannerImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                bannerImage.setVisibility(View.GONE);
                defaultBannerImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    bannerImage.setVisibility(View.GONE);
                    defaultBannerImage.setVisibility(View.VISIBLE);
                } else {
                    bannerImage.setVisibility(View.VISIBLE);
                    defaultBannerImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                bannerImage.setVisibility(View.GONE);
                defaultBannerImage.setVisibility(View.VISIBLE);
            }
        });
    }

    void finishActivity() {
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up with the slide-out finish. Returning true stops the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    void openMap() {
        AppUtils.logMessage("HotelDetailActivity", "enter HotelSubDetailActivity Page.");
        if (detailResponse != null && detailResponse.getData() != null) {
            try {
                // Coordinates 0,0 plus a query asks the map app to search by the hotel name rather
                // than by position.
                String url = "geo:0,0?q=" + detailResponse.getData().getHotelName();
                debug("uri = " + url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                AppUtils.startActivitySlideIn(this,
                        HotelMapActivity_.intentBuilder(this)
                                .longitude(detailResponse.getData().getLongitude())
                                .latitude(detailResponse.getData().getLatitude())
                                .name(detailResponse.getData()
                                        .getHotelName()).build());
            }
        } else {
            AppUtils.logMessage("HotelDetailActivity", "hotelId is empty!");
        }
    }

    void openDetailPage() {
        AppUtils.logMessage("HotelDetailActivity",
                "enter HotelSubDetailActivity Page.");
        if (detailResponse != null) {
            Intent intent = new Intent(this, HotelSubDetailActivity_.class);
            // Passes getData(), which can be null when the response carried no data.
            intent.putExtra("HotelDetailInfo", detailResponse.getData());
            AppUtils.startActivitySlideIn(this, intent);
        } else {
            AppUtils.logMessage("HotelDetailActivity", "hotelId is empty!");
        }
    }

    void openDiscussPage() {
        AppUtils.logMessage("HotelDetailActivity",
                "enter HotelDiscussActivity Page.");
        // The discuss and live pages need only hotelId from the extras, so they open even before
        // the detail has loaded.
        if (!TextUtils.isEmpty(hotelId)) {
            Intent intent = new Intent(this, HotelDiscussActivity_.class);
            intent.putExtra("mHotelId", hotelId);
            AppUtils.startActivitySlideIn(this, intent);
        } else {
            AppUtils.logMessage("HotelDetailActivity", "hotelId is empty!");
        }
    }

    void openLivePage() {
        AppUtils.logMessage("HotelDetailActivity", "enter HotelLiveActivity Page.");
        if (!TextUtils.isEmpty(hotelId)) {
            Intent intent = new Intent(this, HotelLiveActivity_.class);
            intent.putExtra("mHotelId", hotelId);
            AppUtils.startActivitySlideIn(this, intent);
        } else {
            AppUtils.logMessage("HotelDetailActivity", "hotelId is empty!");
        }
    }

    void dial() {
        // Dials the 13 characters at indices 25 to 37 of the price-empty string, so that string
        // must be at least 38 characters long.
        AppUtils.dialNumber(getString(R.string.hotel_price_empty).substring(25, 38), this);
    }

    private void showAddress(HotelDetailInfo detailInfo) {
        addressView.setText(detailInfo.getAddressDetail());
    }

    private void showFacilities(HotelDetailInfo detailInfo) {
        String facilities = detailInfo.getFacilities();
        if (!TextUtils.isEmpty(facilities)) {
            // For example, "1,3,20" shows the wifi icon and facilityIcon3, and 20 matches no case.
            // Entries that are not plain integers, such as " 3", throw NumberFormatException.
            // Icons are only switched on here; a later response never hides them.
            String[] ids = facilities.split(",");
            for (String id : ids) {
                switch (Integer.valueOf(id)) {
                    case 1:
                        wifiIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        facilityIcon3.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        facilityIcon5.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        facilityIcon7.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        facilityIcon9.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        facilityIcon11.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        facilityIcon12.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        facilityIcon13.setVisibility(View.VISIBLE);
                        break;
                    case 14:
                        facilityIcon14.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case scrollMessage:
                    // Sizes the whole list for its new contents, then opens the first group with
                    // animation.
                    AppUtils.setListViewHeight(roomListView);
                    roomListView.expandGroupWithAnimation(0);
                    break;

            }
        }
    };

    /**
     * A final int with a constant initializer, which lets it serve as a case label above even
     * though it is declared later.
     */
    private final int scrollMessage = 1;

    private void showRooms(HotelDetailInfo detailInfo) {
        // A null room list keeps the previous rooms, while an empty one clears them.
        if (detailInfo.getRoomList() != null) {
            roomList.clear();
            roomList.addAll(detailInfo.getRoomList());
            roomAdapter.notifyDataSetChanged();
            // The 100 ms delay runs the resize after notifyDataSetChanged rather than in the same
            // call.
            handler.sendEmptyMessageDelayed(scrollMessage, 100);
        }
    }

    private void showDiscussCount(HotelDetailInfo detailInfo) {
        String discussTitle = String.format(getString(R.string.hotel_discuss_item_title), Integer.valueOf(detailInfo.getDiscussTotal()));
        SpannableString styleString = new SpannableString(discussTitle);
        // Colors everything from index 5 to the end, so the formatted title must be at least 5
        // characters long.
        styleString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_2)), 5, discussTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        discussTitleView.setText(styleString);
    }

    @Override
    public void onRefreshStarted(View view) {
        requestHotelDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("HotelDetailActivity", "onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage("HotelDetailActivity", "onPause.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logMessage("HotelDetailActivity", "onDestroy.");
    }

    private void highlightPriceEmpty() {
        SpannableString highlightPart = new SpannableString(getString(R.string.hotel_price_empty));
        // Range 26 to 37 highlights part of the price-empty text. It does not match dial's 25 to
        // 37. The text is shown by the price-empty view that dial is bound to.
        highlightPart.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 26, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The price-empty view also carries the dial click handler, so tapping this text places
        // the call.
        priceEmptyView.setText(highlightPart);
    }
}
