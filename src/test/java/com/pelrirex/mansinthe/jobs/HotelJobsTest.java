/*
 * Robolectric tests that drive the hotel screens through their views: the search form, the result
 * list and its refinements, the map, a hotel's detail, booking, and the order list. A screen
 * usually opens another by a click. The test picks up the child screen, works it, then feeds its
 * result back to the parent with returnTo, or feeds a picker result straight in with
 * receiveResult. State is shared across steps through the server's stored records, the signed-in
 * user and the location the LocationClient reports. Each test signs in with its own phone number
 * so stored orders can be counted per user, and resetLocation restores the reported location after
 * every test.
 */
package com.pelrirex.mansinthe.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.airTicket.CalendarPickerActivity_;
import com.pelrirex.mansinthe.activities.FullImgActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelDanbaoActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelDetailActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelDetailPreviewActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelDiscussActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelLiveActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelMapActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelOrdersActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelSubDetailActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelSubLiveActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelSubmitOrderActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelSubmitOrderSucActivity_;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.model.hotel.HotelPictureInfo;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.pelrirex.mansinthe.activities.hotel.HotelFilterActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelFindActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelListKeywordActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelListMapActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelListActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelPricePickActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelRegionalActivity_;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HotelJobsTest extends AppTestCase {
    /**
     * Milliseconds in 24 hours (24 * 60 * 60 * 1000), used to build picker dates a whole number of
     * days ahead. For example, 3 * DAY added to now is the same clock time three days later.
     */
    private static final long DAY = 86400000L;

    @After
    public void resetLocation() {
        // Tests move the reported location to Hangzhou, to a point east of Guomao, or to no city
        // at all. Putting it back to a Beijing network fix keeps the next test's form starting in
        // Beijing.
        LocationClient.setMockLocation("北京市", 39.9, 116.4, BDLocation.TypeNetWorkLocation);
    }

    private static String text(Activity a, int id) {
        // The cast means the id must name a TextView or a subclass such as EditText. Another view
        // type throws ClassCastException, and an id absent from the layout throws
        // NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when the view has a click listener. A view that is in the
        // layout but not wired therefore fails here rather than silently doing nothing.
        assertTrue(a.findViewById(id).performClick());
    }

    /** The rows a list's adapter holds, as texts of their views. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Returning empty before an adapter is set lets waitUntil poll a list that has not loaded
        // yet without a NullPointerException.
        if (list.getAdapter() == null) return "";
        // Each row is built afresh with a null convertView, so every adapter row is read,
        // including rows scrolled off screen. Each row's texts are followed by a newline.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        return sb.toString();
    }

    private static void clickRow(ListView list, int position) {
        // The position is passed as both the position and the id, and the row view is newly built
        // rather than the one on screen. The click reaches the list's OnItemClickListener without
        // any touch input.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands the result the child screen set back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // Checking that the child has finished first makes a screen that never calls finish fail
        // here, instead of handing the parent a result it would not get in the app.
        assertTrue(child.isFinishing());
        // Robolectric matches the child's starting intent against the requests the parent made, to
        // recover the request code for the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void searchForm() {
        // A distinct number per test keeps each user's server records, such as orders, apart from
        // other tests.
        signIn("13700001401");
        HotelFindActivity_ find = launch(HotelFindActivity_.class);
        // The form shows the city without the suffix the location reports. At startup the reported
        // city is Beijing, set by resetLocation.
        assertEquals("北京", text(find, R.id.tvCity));
        // The app's own location fix (as Main starts it) posts the city event to the form.
        LocationClient.setMockLocation("杭州市", 30.27, 120.15, BDLocation.TypeNetWorkLocation);
        ((MyApplication) RuntimeEnvironment.getApplication()).locationClient.start();
        // The location reports Hangzhou with its suffix, and the form shows it without, so the
        // city event trims the name before display.
        waitUntil("city event", () -> text(find, R.id.tvCity).equals("杭州"));
        // "Near me" asks the location stand-in once.
        LocationClient.setMockLocation("北京市", 39.91, 116.41, BDLocation.TypeGpsLocation);
        click(find, R.id.tvLocation);
        // The placeholder text appears at once, before any fix arrives.
        assertEquals("正在获取当前位置…", text(find, R.id.tvCity));
        idle(100);
        // Only the prefix is checked because the text after the city name is not fixed by this
        // test.
        assertTrue(text(find, R.id.tvCity), text(find, R.id.tvCity).startsWith("北京市"));
        // Dates: a check-in on or after the check-out moves the check-out to the next day.
        click(find, R.id.rlHotelCheckInDate);
        // The calendar screen is never run. Its result is handed back directly with receiveResult.
        Intent picker = nextStarted(find);
        assertEquals(CalendarPickerActivity_.class.getName(), picker.getComponent().getClassName());
        shadowOf(find).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("date", new Date(System.currentTimeMillis() + 3 * DAY)));
        // Check-in is now + 3 days and the default check-out is earlier, so check-out moves to now
        // + 4 days: one night.
        assertEquals("1晚", text(find, R.id.tvTotalNights));
        click(find, R.id.rlHotelCheckOutDate);
        shadowOf(find).receiveResult(nextStarted(find), Activity.RESULT_OK, new Intent().putExtra("date", new Date(System.currentTimeMillis() + 6 * DAY)));
        // Check-out at now + 6 days against check-in at now + 3 days gives 6 − 3 = 3 nights.
        assertEquals("3晚", text(find, R.id.tvTotalNights));
        // District of the located city.
        click(find, R.id.tvRegionalLocation);
        HotelRegionalActivity_ regional = follow(find, HotelRegionalActivity_.class);
        ListView districts = (ListView) regional.findViewById(R.id.lvHierarchySecond);
        waitUntil("districts", () -> rows(districts).contains("王府井"));
        // Row 1 of the second-level list is the Wangfujing district the wait above looked for.
        clickRow(districts, 1);
        returnTo(find, regional);
        assertEquals("王府井", text(find, R.id.tvRegionalLocation));
        // Price and star.
        click(find, R.id.tvStarPrice);
        HotelPricePickActivity_ price = follow(find, HotelPricePickActivity_.class);
        click(price, R.id.tvHotelRating4);
        click(price, R.id.tvConfirm);
        // The price screen finishes some time after confirm. Idling 600 ms lets it reach
        // isFinishing, which returnTo asserts.
        idle(600);
        returnTo(find, price);
        // "不限" price with the five-star level is shown as the combined label. The fourth rating
        // view is the five-star level.
        assertEquals("价格不限  五星/豪华", text(find, R.id.tvStarPrice));
        // The search lists what matches all of it.
        click(find, R.id.llHotelFind);
        HotelListActivity_ list = follow(find, HotelListActivity_.class);
        ListView hotels = (ListView) list.findViewById(R.id.lvHotelList);
        waitUntil("hotels", () -> rows(hotels).contains("北京王府井希尔顿酒店"));
        // Only the five-star hotel in Wangfujing matches, so the other hotel must be absent.
        assertTrue(rows(hotels), !rows(hotels).contains("亚朵"));
        // The night count chosen on the form carries into the list's sticky header.
        assertEquals("3晚", text(list, R.id.tvHotelTotalNightsStick));
    }

    /**
     * Opens the result list from a fresh search form with its default city, dates and no
     * refinements.
     */
    private static HotelListActivity_ hotelList() {
        HotelFindActivity_ find = launch(HotelFindActivity_.class);
        click(find, R.id.llHotelFind);
        return follow(find, HotelListActivity_.class);
    }

    /** Waits until the list has its answer (no load in flight) and the condition holds. */
    private static void waitList(HotelListActivity_ list, String what, java.util.function.BooleanSupplier condition) {
        // While the pull-to-refresh layout is refreshing, a load is in flight. Rows that already
        // match the condition could still be the old answer.
        PullToRefreshLayout ptr = (PullToRefreshLayout) list.findViewById(R.id.ptr_layout);
        // The condition is only tested once no refresh runs. Callers also use this to wait on a
        // child screen's list, where only the condition matters.
        waitUntil(what, () -> !ptr.isRefreshing() && condition.getAsBoolean());
    }

    @Test
    public void resultsRefined() {
        signIn("13700001402");
        HotelListActivity_ list = hotelList();
        ListView hotels = (ListView) list.findViewById(R.id.lvHotelList);
        String hilton = "北京王府井希尔顿酒店", atour = "北京国贸亚朵酒店";
        waitList(list, "both", () -> rows(hotels).contains(hilton) && rows(hotels).contains(atour));
        // By default the five-star hotel is listed before the other one.
        assertTrue(rows(hotels).indexOf(hilton) < rows(hotels).indexOf(atour));
        // Sort by price, low to high.
        click(list, R.id.tvHotelListSort);
        // The sort choices open in a dialog. The latest dialog is the one just shown, and row 1 is
        // the low-to-high price order.
        ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvChoices);
        clickRow(sorts, 1);
        assertEquals("价格从低到高", text(list, R.id.tvHotelListSort));
        // The >= 0 check is needed because indexOf returns -1 for a missing hotel, which would
        // pass the "less than" test on its own.
        waitList(list, "cheapest first", () -> rows(hotels).indexOf(atour) >= 0 && rows(hotels).indexOf(atour) < rows(hotels).indexOf(hilton));
        // Keyword.
        click(list, R.id.etTitleSearch);
        HotelListKeywordActivity_ keyword = follow(list, HotelListKeywordActivity_.class);
        EditText input = (EditText) keyword.findViewById(R.id.etTitleSearch);
        input.setText("希尔顿");
        // Enter submits the keyword from the keyword screen, which then finishes with the keyword
        // as its result.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        returnTo(list, keyword);
        waitList(list, "keyword", () -> !rows(hotels).contains(atour) && rows(hotels).contains(hilton));
        assertEquals("希尔顿", text(list, R.id.etTitleSearch));
        click(list, R.id.etTitleSearch);
        keyword = follow(list, HotelListKeywordActivity_.class);
        input = (EditText) keyword.findViewById(R.id.etTitleSearch);
        input.setText("");
        // An empty keyword submitted the same way clears the search, so both hotels come back.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        returnTo(list, keyword);
        waitList(list, "keyword cleared", () -> rows(hotels).contains(atour) && rows(hotels).contains(hilton));
        // Dates: the stay the rows open with follows the picked check-in.
        click(list, R.id.llHotelCheckInDateStick);
        // A check-in five days ahead is after the list's current check-out. The check-out
        // therefore moves to the next day, giving one night.
        Date in = new Date(System.currentTimeMillis() + 5 * DAY);
        shadowOf(list).receiveResult(nextStarted(list), Activity.RESULT_OK, new Intent().putExtra("date", in));
        assertEquals("1晚", text(list, R.id.tvHotelTotalNightsStick));
        waitList(list, "reloaded", () -> rows(hotels).contains(atour));
        // Row 1 is the first hotel row. Row 0 is skipped in the row scans throughout this file.
        clickRow(hotels, 1);
        Intent detail = nextStarted(list);
        assertEquals(HotelDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the check-in as whole seconds: milliseconds divided by 1000
        // with integer division, so the sub-second part is dropped.
        assertTrue(detail.getExtras().toString(), detail.getExtras().toString().contains("" + in.getTime() / 1000));
        // Price and star: five stars only.
        click(list, R.id.tvHotelListPriceRating);
        HotelPricePickActivity_ price = follow(list, HotelPricePickActivity_.class);
        click(price, R.id.tvHotelRating4);
        click(price, R.id.tvConfirm);
        idle(600);
        returnTo(list, price);
        // The indicator icon marks that a non-default price or star choice is active.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivHotelListPriceRating).getVisibility());
        waitList(list, "five stars", () -> !rows(hotels).contains(atour) && rows(hotels).contains(hilton));
        // District: the five-star hotel is not in 国贸.
        click(list, R.id.tvHotelListRegional);
        HotelRegionalActivity_ regional = follow(list, HotelRegionalActivity_.class);
        ListView districts = (ListView) regional.findViewById(R.id.lvHierarchySecond);
        // The list is passed only for its refresh check. The condition reads the district screen's
        // own list.
        waitList(list, "districts", () -> rows(districts).contains("国贸"));
        // Row 2 is Guomao. The five-star hotel is not there, so the list ends up empty and shows
        // the empty view's message.
        clickRow(districts, 2);
        returnTo(list, regional);
        assertEquals("国贸", text(list, R.id.tvHotelListRegional));
        View empty = list.findViewById(R.id.llListEmpty);
        // The empty view says no hotels match the conditions.
        waitList(list, "none", () -> !rows(hotels).contains(hilton) && texts(empty).contains("没有找到符合条件的酒店"));
        // Filter: brand 希尔顿 in 王府井.
        click(list, R.id.tvHotelListRegional);
        regional = follow(list, HotelRegionalActivity_.class);
        ListView districts2 = (ListView) regional.findViewById(R.id.lvHierarchySecond);
        waitList(list, "districts", () -> rows(districts2).contains("王府井"));
        // Row 1 is Wangfujing again, which brings the five-star hotel back before the brand filter
        // is tried.
        clickRow(districts2, 1);
        returnTo(list, regional);
        waitList(list, "王府井", () -> rows(hotels).contains(hilton));
        click(list, R.id.tvHotelListFilter);
        HotelFilterActivity_ filter = follow(list, HotelFilterActivity_.class);
        ListView brands = (ListView) filter.findViewById(R.id.lvHierarchySecond);
        waitList(list, "brands", () -> rows(brands).contains("如家"));
        // Row 1 of the brand list is a brand the five-star hotel does not belong to, so confirming
        // the filter empties the list.
        clickRow(brands, 1);
        click(filter, R.id.btnHotelFilterConfirm);
        returnTo(list, filter);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivHotelListFilter).getVisibility());
        waitList(list, "brand", () -> !rows(hotels).contains(hilton) && texts(empty).contains("没有找到符合条件的酒店"));
    }

    /** A finger's tap on a row's label: down and up at the label's centre, dispatched to the list. */
    private static void tap(ListView list, int position, int labelId) {
        // Idling first lets pending layout run, so the list has child views to measure.
        idle(0);
        // getChildAt counts only laid-out children from the first visible row. The position must
        // be on screen, or the child is null and this throws.
        View label = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(labelId);
        int[] at = new int[2], origin = new int[2];
        label.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Subtracting the list's window position gives the label's offset inside the list, and
        // half the size reaches its centre. For example, a label at window x 40 with width 100 in
        // a list at x 0 gives x = 40 + 50 = 90.
        float x = at[0] - origin[0] + label.getWidth() / 2f, y = at[1] - origin[1] + label.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down after 50 ms, far short of the long-press timeout, so the list sees a tap
        // and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waiting 500 ms lets the click the list posts on the up event run.
        idle(500);
    }

    @Test
    public void aTapOnASortOrFilterRowChoosesIt() {
        signIn("13700001413");
        HotelListActivity_ list = hotelList();
        click(list, R.id.tvHotelListSort);
        // Unlike clickRow, this goes through real touch dispatch. A label that handled the touch
        // itself would keep the row's item click from firing.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvChoices), 1, R.id.tvChoice);
        assertEquals("价格从低到高", text(list, R.id.tvHotelListSort));
        click(list, R.id.tvHotelListFilter);
        HotelFilterActivity_ filter = follow(list, HotelFilterActivity_.class);
        ListView brands = (ListView) filter.findViewById(R.id.lvHierarchySecond);
        waitUntil("brands", () -> rows(brands).contains("如家"));
        tap(brands, 1, R.id.tvFilterTitle);
        // A chosen brand shows as one child in the selection bar.
        assertEquals(1, ((ViewGroup) filter.findViewById(R.id.llHotelFilterSelect)).getChildCount());
    }

    private static String markerNames(BaiduMap map) {
        StringBuilder sb = new StringBuilder();
        // Only markers carrying extra info are counted, in the order getMarkers returns them. Each
        // name is followed by "|".
        for (Marker m : map.getMarkers()) if (m.getExtraInfo() != null) sb.append(m.getExtraInfo().getString("Name")).append('|');
        return sb.toString();
    }

    @Test
    public void resultsOnMap() {
        signIn("13700001403");
        HotelListActivity_ list = hotelList();
        ListView hotels = (ListView) list.findViewById(R.id.lvHotelList);
        waitUntil("hotels", () -> rows(hotels).contains("北京国贸亚朵酒店"));
        // The title bar's right icon opens the current results on a map.
        click(list, R.id.ivTitleRight);
        HotelListMapActivity_ mapScreen = follow(list, HotelListMapActivity_.class);
        BaiduMap map = ((MapView) mapScreen.findViewById(R.id.mvHotelList)).getMap();
        // Both hotels are shown, in the same order as the list.
        assertEquals("北京王府井希尔顿酒店|北京国贸亚朵酒店|", markerNames(map));
        // A long press east of 国贸 searches 5 km around it, in the city reverse geocoding names.
        LocationClient.setMockLocation("北京市", 39.9088, 116.50, BDLocation.TypeNetWorkLocation);
        map.performMapLongClick(new LatLng(39.9088, 116.50));
        waitUntil("around the point", () -> markerNames(map).equals("北京国贸亚朵酒店|"));
        // After the nearby search, the title hint shows the number of hotels found, here 1.
        assertEquals("地图（1）", ((TextView) mapScreen.findViewById(R.id.etTitleSearch)).getHint().toString());
        // The map recentres on the pressed point.
        assertEquals(116.50, map.getMapStatus().target.longitude, 0.001);
        // A marker shows the hotel; its window opens the hotel.
        Marker atour = null;
        // The loop keeps the last marker with extra info. After the nearby search only one hotel
        // marker is left, so that marker is the hotel.
        for (Marker m : map.getMarkers()) if (m.getExtraInfo() != null) atour = m;
        map.performMarkerClick(atour);
        View window = map.getInfoWindow().getView();
        assertTrue(texts(window), texts(window).contains("北京国贸亚朵酒店"));
        window.performClick();
        Intent detail = nextStarted(mapScreen);
        assertEquals(HotelDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getExtras().toString().contains("50002"));
    }

    private static HotelDetailActivity_ hotelDetail(String name) {
        HotelListActivity_ list = hotelList();
        ListView hotels = (ListView) list.findViewById(R.id.lvHotelList);
        waitUntil("hotels", () -> rows(hotels).contains(name));
        // The scan starts at 1, skipping adapter row 0. If no row matches, nothing is clicked and
        // follow fails.
        for (int i = 1; i < hotels.getAdapter().getCount(); i++) {
            if (texts(hotels.getAdapter().getView(i, null, hotels)).contains(name)) {
                clickRow(hotels, i);
                break;
            }
        }
        HotelDetailActivity_ detail = follow(list, HotelDetailActivity_.class);
        // The detail loads asynchronously. Its title showing the hotel name marks the load as
        // done.
        waitUntil("detail", () -> text(detail, R.id.tvTitle).equals(name));
        return detail;
    }

    @Test
    public void detailRoomsAndMore() {
        signIn("13700001404");
        HotelDetailActivity_ detail = hotelDetail("北京王府井希尔顿酒店");
        assertEquals("北京市东城区王府井东街8号", text(detail, R.id.tvHotelDiscussAddress));
        // The three reviews and the "3张" photo count match the three photos the grid shows further
        // on.
        assertEquals("住客点评（3条）", text(detail, R.id.tvHotelDiscussTitle));
        assertEquals("3张 ›", text(detail, R.id.tvIconNum));
        // Rooms, each with its rate plan; a plan opens the room preview.
        ExpandableListView rooms = (ExpandableListView) detail.findViewById(R.id.aeListView);
        ExpandableListAdapter adapter = rooms.getExpandableListAdapter();
        // There are two room groups. Group 1 is the second room type, and child (0, 0) is the
        // first room's first rate plan.
        assertEquals(2, adapter.getGroupCount());
        assertTrue(texts(adapter.getGroupView(1, false, null, rooms)).contains("豪华双床房 双早"));
        View plan = adapter.getChildView(0, 0, true, null, rooms);
        assertTrue(texts(plan), texts(plan).contains("高级大床房(含早)"));
        // Clicking the plan's body opens the preview. The separate book button, used in
        // bookFirstRoom, goes straight to the order form.
        assertTrue(plan.findViewById(R.id.rlHotelDetailChild).performClick());
        HotelDetailPreviewActivity_ preview = follow(detail, HotelDetailPreviewActivity_.class);
        assertTrue(texts(preview.getWindow().getDecorView()), text(preview, R.id.tvHotelPreviewName).contains("高级大床房"));
        click(preview, R.id.btnYuding);
        // The order form is only checked by its intent here, not launched.
        assertEquals(HotelSubmitOrderActivity_.class.getName(), nextStarted(preview).getComponent().getClassName());
        // Info.
        click(detail, R.id.rlHotelItemDetail);
        HotelSubDetailActivity_ info = follow(detail, HotelSubDetailActivity_.class);
        assertEquals("酒店环境优雅，交通便利。", text(info, R.id.tvHotelNote));
        // Reviews.
        click(detail, R.id.rlHotelItemDiscuss);
        HotelDiscussActivity_ reviews = follow(detail, HotelDiscussActivity_.class);
        ListView discuss = (ListView) reviews.findViewById(R.id.lvHotelDiscuss);
        waitUntil("reviews", () -> rows(discuss).contains("早餐丰富，下次还会入住。"));
        // Photos, a photo full screen, and the single-picture screen with its extra.
        click(detail, R.id.rlHotelIcon);
        HotelLiveActivity_ live = follow(detail, HotelLiveActivity_.class);
        AdapterView<?> grid = (AdapterView<?>) live.findViewById(R.id.gvHotelLive);
        waitUntil("photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
        // Item 1 opens the full-screen viewer, which receives all three pictures under "imgs", not
        // only the one tapped.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent full = nextStarted(live);
        assertEquals(FullImgActivity_.class.getName(), full.getComponent().getClassName());
        assertEquals(3, ((List<?>) full.getSerializableExtra("imgs")).size());
        // Launching the viewer with that exact intent checks that it starts from the extras it is
        // given.
        launch(FullImgActivity_.class, full);
        // Gson's fromJson accepts this single-quoted, unquoted-name JSON because it parses
        // leniently. The picture URL points at the same server the records come from.
        HotelPictureInfo picture = new Gson().fromJson("{picName:'大堂',picUrl:'" + server.baseUrl() + "/img/hotel_50001_2.jpg'}",
                HotelPictureInfo.class);
        HotelSubLiveActivity_ one = launch(HotelSubLiveActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelSubLiveActivity_.class).putExtra("HotelPictureInfo", picture));
        assertEquals("大堂", text(one, R.id.tvTitle));
        // Location: with no map app on the phone, the app's own map screen shows the hotel.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(detail, R.id.rlHotelItemMap);
        HotelMapActivity_ where = follow(detail, HotelMapActivity_.class);
        BaiduMap map = ((MapView) where.findViewById(R.id.mapViewHotel)).getMap();
        assertEquals(1, map.getMarkers().size());
        // The info window's view is a plain TextView holding the hotel name.
        assertEquals("北京王府井希尔顿酒店", ((TextView) map.getInfoWindow().getView()).getText().toString());
    }

    private static HotelSubmitOrderActivity_ bookFirstRoom(String hotel) {
        HotelDetailActivity_ detail = hotelDetail(hotel);
        ExpandableListView rooms = (ExpandableListView) detail.findViewById(R.id.aeListView);
        // Books the first room's first plan through its book button, which skips the preview.
        View plan = rooms.getExpandableListAdapter().getChildView(0, 0, true, null, rooms);
        assertTrue(plan.findViewById(R.id.llHotelDetailBook).performClick());
        return follow(detail, HotelSubmitOrderActivity_.class);
    }

    private static void chooseInDialog(int row) {
        // Uses whichever dialog was shown last, so it must be called right after the click that
        // opens the choice dialog.
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvChoices), row);
    }

    private static void typeGuest(HotelSubmitOrderActivity_ order, int row, String name) {
        // Row n of the guest list is the nth room's guest.
        ListView guests = (ListView) order.findViewById(R.id.mylistViewPerson);
        ((EditText) guests.getAdapter().getView(row, null, guests).findViewById(R.id.etHotelPersonInTitle)).setText(name);
    }

    private static int ordersOf(String uid) {
        int n = 0;
        // Scans every stored order each call. The count stays per test because each test signs in
        // with its own number.
        for (JsonElement o : server.records("hotelOrders")) if (o.getAsJsonObject().get("uid").getAsString().equals(uid)) n++;
        return n;
    }

    @Test
    public void bookWithGuaranteeCard() {
        String uid = signIn("13700001405").getUid();
        HotelSubmitOrderActivity_ order = bookFirstRoom("北京国贸亚朵酒店");
        // The contact phone is prefilled from the signed-in user's number.
        assertEquals("13700001405", text(order, R.id.etHotelPersonPhone));
        assertEquals("北京国贸亚朵酒店", text(order, R.id.tvHotelNameSubmit));
        // Two rooms: two guests, twice the price.
        click(order, R.id.rlHotelRoomNum);
        // Row 1 of the room-count dialog is 2 rooms.
        chooseInDialog(1);
        assertEquals("2间", text(order, R.id.tvHotelRoomCheckNum));
        // One guest row is shown per room.
        assertEquals(2, ((ListView) order.findViewById(R.id.mylistViewPerson)).getAdapter().getCount());
        // Two rooms at 560 each give the 1120 total.
        assertEquals("￥1120", text(order, R.id.tvHotelTotalPrice));
        assertEquals("红包抵扣￥56", text(order, R.id.tvHotelCashBack));
        // An empty guest name is refused.
        typeGuest(order, 0, "张三");
        click(order, R.id.tbHotelSubmitOrder);
        // With the second guest still blank, submit is refused with a toast asking for all guest
        // names.
        assertEquals("请填写所有入住人姓名", ShadowToast.getTextOfLatestToast());
        typeGuest(order, 1, "李四");
        // Arriving late asks for a guarantee card.
        click(order, R.id.tvHotelSubmitZuiWan);
        // Row 1 of the latest-arrival dialog is a time that needs a guarantee.
        chooseInDialog(1);
        assertTrue(text(order, R.id.tvHotelSubmitZuiWan), text(order, R.id.tvHotelSubmitZuiWan).contains("担保"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.llHotelSubmitDanbao).getVisibility());
        click(order, R.id.tbHotelSubmitOrder);
        assertEquals("请填写担保信息", ShadowToast.getTextOfLatestToast());
        // The refused submit stored nothing for this user.
        assertEquals(0, ordersOf(uid));
        click(order, R.id.tvHotelSubmitDanbao);
        HotelDanbaoActivity_ card = follow(order, HotelDanbaoActivity_.class);
        ((EditText) card.findViewById(R.id.etHotelXinyongNo)).setText("6225880012345678");
        ((EditText) card.findViewById(R.id.etHotelXinyongName)).setText("张三");
        click(card, R.id.rlHotelXinyongDate);
        // The expiry dialog's OK accepts the date it opens with.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick());
        ((EditText) card.findViewById(R.id.etHotelXinyongCardName)).setText("110101199001011234");
        ((EditText) card.findViewById(R.id.etHotelXinyongCheckCode)).setText("012");
        // The card screen is left with its cancel view, and the next assertion shows the entered
        // card still comes back.
        click(card, R.id.tvCancel);
        returnTo(order, card);
        assertEquals("需担保：张三", text(order, R.id.tvHotelSubmitDanbao));
        click(order, R.id.tbHotelSubmitOrder);
        // Submitting is asynchronous. The success screen's intent being queued marks the server
        // reply.
        waitUntil("booked", () -> shadowOf(order).peekNextStartedActivity() != null);
        HotelSubmitOrderSucActivity_ done = follow(order, HotelSubmitOrderSucActivity_.class);
        assertEquals("酒店名称北京国贸亚朵酒店", text(done, R.id.tvHotelNameOrderSuc));
        assertEquals("担保金额￥1120", text(done, R.id.tvHotelDanBaoPaymentOrderSuc));
        // The last stored order is the one just placed.
        JsonObject stored = server.records("hotelOrders").get(server.records("hotelOrders").size() - 1).getAsJsonObject();
        assertEquals(uid, stored.get("uid").getAsString());
        // Guest names are stored in guest-row order.
        assertEquals("[\"张三\",\"李四\"]", stored.get("persons").toString());
        assertEquals("2", stored.get("roomNum").getAsString());
        // The card is stored as a JSON text string, so its fields are checked by substring.
        assertTrue(stored.get("card").getAsString(), stored.get("card").getAsString().contains("6225880012345678"));
        // the check code is sent as typed, its leading zero kept
        assertTrue(stored.get("card").getAsString(), stored.get("card").getAsString().contains("\"checkNo\":\"012\""));
    }

    private static JsonObject order(String orderId) {
        // Returns the first order with that id, or null if none matches, in which case the
        // callers' get throws.
        for (JsonElement o : server.records("hotelOrders")) if (o.getAsJsonObject().get("orderId").getAsString().equals(orderId)) return o.getAsJsonObject();
        return null;
    }

    @Test
    public void ordersCallMapCancel() {
        signIn("13700001406");
        HotelSubmitOrderActivity_ book = bookFirstRoom("北京王府井希尔顿酒店");
        typeGuest(book, 0, "王五");
        click(book, R.id.tbHotelSubmitOrder);
        waitUntil("booked", () -> shadowOf(book).peekNextStartedActivity() != null);
        HotelSubmitOrderSucActivity_ done = follow(book, HotelSubmitOrderSucActivity_.class);
        click(done, R.id.btnHotelFindOrderSuc);
        // The success screen's find-order button passes the new order's id under "orderID".
        String orderId = nextStarted(done).getStringExtra("orderID");
        // Status "1" right after booking. Its display text is the hotel_order_stat_1 string.
        assertEquals("1", order(orderId).get("orderStatus").getAsString());
        // The order list, and an order's detail.
        HotelOrdersActivity_ orders = launch(HotelOrdersActivity_.class);
        ListView rows = (ListView) orders.findViewById(R.id.lvOrder);
        waitUntil("orders", () -> rows(rows).contains("北京王府井希尔顿酒店"));
        assertTrue(rows(rows), rows(rows).contains(orders.getString(R.string.hotel_order_stat_1)));
        // Row 0 is this user's only order.
        clickRow(rows, 0);
        HotelOrderDetailActivity_ detail = follow(orders, HotelOrderDetailActivity_.class);
        waitUntil("detail", () -> text(detail, R.id.tvHotelOrderDetailHotelName).equals("北京王府井希尔顿酒店"));
        assertTrue(texts(detail.findViewById(R.id.itHotelDetailPersonal)).contains("王五"));
        // Call the hotel; show it on the map (no map app on the phone).
        click(detail, R.id.itHotelDetailHotelTel);
        Intent dial = nextStarted(detail);
        // ACTION_DIAL opens the dialler with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-88880001", dial.getDataString());
        // As in detailRoomsAndMore, an unresolvable outside map intent throws, so the app's own
        // map screen is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(detail, R.id.itHotelDetailHotelAddress);
        HotelMapActivity_ where = follow(detail, HotelMapActivity_.class);
        // The marker sits at the hotel's latitude within 0.01 degrees.
        assertEquals(39.9139, ((MapView) where.findViewById(R.id.mapViewHotel)).getMap().getMarkers().get(0).getPosition().latitude, 0.01);
        // Cancel, confirmed in the dialog; the list shows the new status.
        click(detail, R.id.btnHotelOrderDetailCancel);
        // The dialog's right button confirms the cancellation.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick());
        // The cancel button hides only after the cancellation completes.
        waitUntil("cancelled", () -> detail.findViewById(R.id.btnHotelOrderDetailCancel).getVisibility() == View.GONE);
        // The stored status becomes "256", shown through the hotel_order_stat_256 string.
        assertEquals("256", order(orderId).get("orderStatus").getAsString());
        String cancelled = detail.getString(R.string.hotel_order_stat_256);
        assertEquals("订单详情：" + cancelled, text(detail, R.id.tvTitle));
        click(detail, R.id.ivBack);
        // Going back finishes the detail screen, and its result makes the order list show the new
        // status.
        returnTo(orders, detail);
        assertTrue(rows(rows), rows(rows).contains(cancelled));
    }

    // ---- rules and error paths the jobs rest on ----

    private static HotelFindActivity_ findIn(String city) {
        HotelFindActivity_ find = launch(HotelFindActivity_.class);
        click(find, R.id.tvCity);
        // Takes the first offline city matching the name. get(0) throws if none matches.
        City c = OfflineDataStore.getInstance(find).searchCitiesByName(city).get(0);
        // The city picker is never run. Its result is fed straight to the form.
        shadowOf(find).receiveResult(nextStarted(find), Activity.RESULT_OK, new Intent().putExtra("city", c));
        assertEquals(city, text(find, R.id.tvCity));
        return find;
    }

    @Test
    public void districtOfCityWithoutRegionalData() {
        signIn("13700001407");
        HotelFindActivity_ find = findIn("杭州");
        click(find, R.id.tvRegionalLocation);
        HotelRegionalActivity_ regional = follow(find, HotelRegionalActivity_.class);
        View empty = regional.findViewById(R.id.llListEmpty);
        // The wait's label is only a name for the condition. The empty view says the area has no
        // data.
        waitUntil("-2062", () -> texts(empty).contains("暂无该区域数据"));
        // The list content is hidden while the empty view shows.
        assertEquals(View.GONE, regional.findViewById(R.id.llContent).getVisibility());
    }

    @Test
    public void refinementScreenRules() {
        signIn("13700001408");
        HotelListActivity_ list = hotelList();
        // Picking a fourth star level means every level: the choice falls back to 不限 ("0").
        click(list, R.id.tvHotelListPriceRating);
        HotelPricePickActivity_ price = follow(list, HotelPricePickActivity_.class);
        for (int id : new int[]{R.id.tvHotelRating1, R.id.tvHotelRating2, R.id.tvHotelRating3}) click(price, id);
        // Three levels selected still leave "不限" unselected.
        assertTrue(!price.findViewById(R.id.tvHotelRatingNoLimit).isSelected());
        click(price, R.id.tvHotelRating4);
        // Selecting the fourth level selects every level, which turns into "不限".
        assertTrue(price.findViewById(R.id.tvHotelRatingNoLimit).isSelected());
        click(price, R.id.tvConfirm);
        // As elsewhere, the price screen finishes after a delay, and its result intent is read
        // afterwards.
        idle(600);
        assertEquals("0", shadowOf(price).getResultIntent().getStringExtra("rating"));
        // In the filter, 不限 clears what was chosen in that group.
        click(list, R.id.tvHotelListFilter);
        HotelFilterActivity_ filter = follow(list, HotelFilterActivity_.class);
        ListView brands = (ListView) filter.findViewById(R.id.lvHierarchySecond);
        waitUntil("brands", () -> rows(brands).contains("如家"));
        // Row 0 of the brand list is "不限". Rows 1 and 2 add two chips to the selection bar.
        clickRow(brands, 1);
        clickRow(brands, 2);
        assertEquals(2, ((ViewGroup) filter.findViewById(R.id.llHotelFilterSelect)).getChildCount());
        // Clicking "不限" removes both chips.
        clickRow(brands, 0);
        assertEquals(0, ((ViewGroup) filter.findViewById(R.id.llHotelFilterSelect)).getChildCount());
        // A searched keyword is offered again next time; clearing the history asks first.
        click(list, R.id.etTitleSearch);
        HotelListKeywordActivity_ keyword = follow(list, HotelListKeywordActivity_.class);
        ListView history = (ListView) keyword.findViewById(R.id.lvHotelKeywordHistory);
        // With no history, the list holds one placeholder row saying there are no search records.
        assertEquals("暂无搜索记录|\n", rows(history));
        EditText input = (EditText) keyword.findViewById(R.id.etTitleSearch);
        input.setText("国贸");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // the history is written by a worker thread
        waitUntil("history saved", () -> OfflineDataStore.getInstance(keyword).getOfflineObject("hotel_list_keyword_" + MyApplication.getUser().getUid()) != null);
        click(list, R.id.etTitleSearch);
        HotelListKeywordActivity_ again = follow(list, HotelListKeywordActivity_.class);
        ListView history2 = (ListView) again.findViewById(R.id.lvHotelKeywordHistory);
        // The saved keyword is followed by a clear-history row.
        assertEquals("国贸|\n清除历史记录|\n", rows(history2));
        clickRow(history2, 1);
        // The right button confirms clearing.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick());
        // The same list now shows only the placeholder row again.
        assertEquals("暂无搜索记录|\n", rows(history2));
        clickRow(history2, 0);
        // Clicking the placeholder row does not close the screen.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void longPressWhereNoCityIsFound() {
        signIn("13700001409");
        HotelListActivity_ list = hotelList();
        ListView hotels = (ListView) list.findViewById(R.id.lvHotelList);
        waitUntil("hotels", () -> rows(hotels).contains("北京国贸亚朵酒店"));
        click(list, R.id.ivTitleRight);
        HotelListMapActivity_ mapScreen = follow(list, HotelListMapActivity_.class);
        BaiduMap map = ((MapView) mapScreen.findViewById(R.id.mvHotelList)).getMap();
        LatLng before = map.getMapStatus().target;
        // A null city makes the reverse lookup for the pressed point find no city.
        LocationClient.setMockLocation(null, 0, 0, BDLocation.TypeNetWorkLocation);
        map.performMapLongClick(new LatLng(20.0, 130.0));
        // A progress dialog shows while the lookup runs and closes once it fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(100);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // The map does not recentre and no new search runs, so both markers stay.
        assertEquals(before.latitude, map.getMapStatus().target.latitude, 0.0001);
        assertEquals("北京王府井希尔顿酒店|北京国贸亚朵酒店|", markerNames(map));
    }

    @Test
    public void hotelWithoutBookableRoomsShowsTheHotline() {
        signIn("13700001410");
        long in = System.currentTimeMillis() / 1000;
        // The detail screen is started directly by its builder. Arrival and departure are seconds
        // since the epoch as strings, and 86400 seconds later makes one night.
        HotelDetailActivity_ detail = launch(HotelDetailActivity_.class, HotelDetailActivity_.builder(RuntimeEnvironment.getApplication())
                .hotelId("50003").arrivalDate("" + in).departureDate("" + (in + 86400)).build());
        waitUntil("detail", () -> text(detail, R.id.tvTitle).equals("上海外滩如家精选"));
        // With no bookable rooms, the room list is hidden and a message is shown in its place.
        assertEquals(View.GONE, detail.findViewById(R.id.aeListView).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvHotelPriceEmpty).getVisibility());
        assertEquals(detail.getString(R.string.hotel_price_empty), text(detail, R.id.tvHotelPriceEmpty));
        click(detail, R.id.tvHotelPriceEmpty);
        // Clicking the message starts an intent for the hotline's tel: URI.
        assertEquals("tel:400-8888-8888", nextStarted(detail).getDataString());
    }

    @Test
    public void bookingRefusals() {
        String uid = signIn("13700001411").getUid();
        HotelSubmitOrderActivity_ order = bookFirstRoom("北京国贸亚朵酒店");
        typeGuest(order, 0, "赵六");
        ((EditText) order.findViewById(R.id.etHotelPersonPhone)).setText("1370000");
        click(order, R.id.tbHotelSubmitOrder);
        assertEquals("请填写联系手机", ShadowToast.getTextOfLatestToast());
        // Waiting 500 ms gives any request time to reach the server before checking that nothing
        // was stored.
        idle(500);
        assertEquals(0, ordersOf(uid));
        // Signed out, booking a room asks to sign in first.
        HotelDetailActivity_ detail = hotelDetail("北京国贸亚朵酒店");
        // Signing out after the detail loads makes the book button start the sign-in screen
        // instead of the order form.
        MyApplication.setUser(null);
        ExpandableListView rooms = (ExpandableListView) detail.findViewById(R.id.aeListView);
        assertTrue(rooms.getExpandableListAdapter().getChildView(0, 0, true, null, rooms).findViewById(R.id.llHotelDetailBook).performClick());
        assertEquals(WXEntryActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void facilitiesShownByTheirCodes() {
        signIn("13700001412");
        HotelListActivity_ list = hotelList();
        ListView hotels = (ListView) list.findViewById(R.id.lvHotelList);
        waitUntil("hotels", () -> rows(hotels).contains("北京国贸亚朵酒店"));
        View hilton = null, atour = null;
        // Row 0 is skipped as in hotelDetail. If no row matches a name, its variable stays null
        // and the visibility checks throw.
        for (int i = 1; i < hotels.getAdapter().getCount(); i++) {
            View row = hotels.getAdapter().getView(i, null, hotels);
            if (texts(row).contains("希尔顿")) hilton = row;
            if (texts(row).contains("亚朵")) atour = row;
        }
        assertEquals(View.VISIBLE, hilton.findViewById(R.id.ivHotelListWifi).getVisibility());
        assertEquals(View.VISIBLE, hilton.findViewById(R.id.ivHotelListPark).getVisibility());
        assertEquals(View.VISIBLE, atour.findViewById(R.id.ivHotelListWifi).getVisibility());
        // Each icon is shown only for a facility the hotel has. The second hotel has wifi but no
        // parking.
        assertEquals(View.GONE, atour.findViewById(R.id.ivHotelListPark).getVisibility());
        HotelDetailActivity_ detail = hotelDetail("北京王府井希尔顿酒店");
        for (int id : new int[]{R.id.ivWifi, R.id.ivP, R.id.ivYy}) assertEquals(View.VISIBLE, detail.findViewById(id).getVisibility());
        // The detail page shows three facility icons for this hotel and hides the fourth.
        assertEquals(View.GONE, detail.findViewById(R.id.ivHys).getVisibility());
    }
}
