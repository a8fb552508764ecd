/*
 * Drives the app's main screen, its counsellor home and the counsellor screens end to end under
 * Robolectric, against a test server reached through the inherited server field. Most tests sign
 * in with their own phone number, launch screens and act on their views. Because answers arrive
 * asynchronously while idle advances the scheduler, they then poll a condition or check the next
 * intent a screen started. Where a screen expects a result, the test builds the callee itself and
 * passes its result code and data back through receiveResult. Tests that change shared state, such
 * as the scan result, a counsellor's bind state or the network info, restore it before they end.
 */
package com.pelrirex.mansinthe.jobs;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.AboutCounselorActivity_;
import com.pelrirex.mansinthe.activities.BindCounselorActivity_;
import com.pelrirex.mansinthe.activities.FullImgActivity_;
import com.pelrirex.mansinthe.activities.PhotosActivity_;
import com.pelrirex.mansinthe.model.AlbumDataItem;
import com.pelrirex.mansinthe.activities.ChatActivity_;
import com.pelrirex.mansinthe.activities.CommentRecordsActivity_;
import com.pelrirex.mansinthe.activities.CreditIntroActivity_;
import com.pelrirex.mansinthe.activities.SearchCounselorListActivity_;
import com.pelrirex.mansinthe.activities.SearchCounselorMainActivity_;
import com.pelrirex.mansinthe.activities.ServiceRecordsActivity_;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.activities.hotel.HotelOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.order.OrderDetailActivity_;
import com.pelrirex.mansinthe.activities.CityChoiceActivity_;
import com.pelrirex.mansinthe.activities.SearchCounselorBindActivity_;
import com.pelrirex.mansinthe.db.City;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.pelrirex.mansinthe.activities.HistoryRecordsActivity_;
import com.pelrirex.mansinthe.activities.RecommendLineActivity_;
import com.pelrirex.mansinthe.activities.UnLoginActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.counselor.ExploreFragmentInjector;
import com.pelrirex.mansinthe.counselor.MineViewFragment;
import com.pelrirex.mansinthe.counselor.MsgCenterInjectedFragment;
import com.pelrirex.mansinthe.counselor.MyCounselorViewFragment;
import com.pelrirex.mansinthe.data.EmptyModel;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.views.ItemText;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketActivity_;
import com.pelrirex.mansinthe.model.mycounselor.HistoryItem;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.ProjectDetailActivity_;
import com.pelrirex.mansinthe.db.CounselorEvent;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.ReviewTagDataItem;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.zbar.lib.CaptureActivity;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the main screen, my counsellor and the counsellor screens. */
public class CounselorJobsTest extends AppTestCase {

    /** waitUntil for screens that act on an answer after a delay: the clock moves on while waiting. */
    private static void waitTimed(String what, java.util.function.BooleanSupplier condition) {
        // Each poll first lets 50 ms of scheduled work run, so a reply that the screen posts with
        // a delay becomes due before the condition is checked again.
        waitUntil(what, () -> {
            idle(50);
            return condition.getAsBoolean();
        });
    }

    private static void pressBack(android.app.Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // idle(10) lets anything the press posted run before the caller asserts.
        idle(10);
    }

    @Test
    public void mainTabsUnreadBadgePollingBackAndLogout() {
        // signIn returns the signed-in user, whose uid keys the server's messages and bindings
        // below.
        UserInfoBindModelDataUser me = signIn("13700090001");
        MainActivity_ main = launch(MainActivity_.class);
        // idle(600) gives the main screen time to finish its first loads before any tab is
        // clicked.
        idle(600);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpMain);
        int[] tabs = {R.id.tvMainMyCounselor, R.id.tvMainTabExplore, R.id.tvMainTabMsgCenter, R.id.tvMainTabMy};
        Class<?>[] pages = {MyCounselorViewFragment.class, ExploreFragmentInjector.class, MsgCenterInjectedFragment.class, MineViewFragment.class};
        // Walking from the last tab down to the first makes every click a real page change, and
        // the loop leaves the pager on index 0.
        for (int i = 3; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            idle(100);
            // The tab at index i must move the pager to page i and be marked selected, and the
            // adapter's item i must be of the fragment class paired with it in pages.
            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertEquals(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        TextView badge = (TextView) main.findViewById(R.id.tvMyUnReadNum);
        // With nothing unread, the badge is hidden rather than shown with zero.
        assertEquals(View.GONE, badge.getVisibility());

        // A counsellor message is added on the server side. The connectivity broadcast then makes
        // the screen fetch its unread count now, so the badge reaches 1 without waiting for the
        // next poll.
        server.addCounselorMessage("800001", me.getUid(), "您好，我是李静");
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle(100);
        waitUntil("badge 1", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        server.addCounselorMessage("800001", me.getUid(), "有空聊聊行程吗？");
        server.addNotice(me.getUid(), "系统通知", "欢迎使用");
        // idle(300000) is 300 s, five minutes of simulated time, long enough for the screen's
        // polling to run and add the second message and the notice into a count of 3.
        idle(300000);
        waitUntil("badge 3 after five minutes: two messages and a notice", () -> "3".equals(badge.getText().toString()));

        // The first back press only warns with a toast and keeps the screen open.
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // The 3100 ms pause lets the window for a second press lapse, so the press below counts as
        // a first press again and the screen stays. Only the third press, right after it, finishes
        // the screen.
        idle(3100);
        pressBack(main);
        assertTrue(!main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());

        MainActivity_ again = launch(MainActivity_.class);
        idle(600);
        // Posting an EmptyModel on the shared event bus must make the freshly launched main screen
        // open UnLoginActivity_ and finish itself.
        EventBus.getInstance().post(new EmptyModel());
        assertEquals(UnLoginActivity_.class.getName(), started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void pushAndAppLinkIntentsSelectTheirScreen() {
        signIn("13700090009");
        // Push extras type 1 with s_type 0 must open the message-centre page, index 2, and select
        // its tab.
        MainActivity_ pushed = launch(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class).putExtra("type", 1).putExtra("s_type", 0));
        idle(600);
        assertEquals(2, ((ViewPager) pushed.findViewById(R.id.vpMain)).getCurrentItem());
        assertTrue(pushed.findViewById(R.id.tvMainTabMsgCenter).isSelected());

        // AppUtils turns the app link for the mine path into an intent that must open page 3.
        MainActivity_ mine = launch(MainActivity_.class, AppUtils.getIntentForUrl(pushed, server.mobileBaseUrl() + "/applink/mine", true));
        idle(600);
        assertEquals(3, ((ViewPager) mine.findViewById(R.id.vpMain)).getCurrentItem());
        assertTrue(mine.findViewById(R.id.tvMainTabMy).isSelected());

        // A view intent carrying the consultant detail link, aimed at the main screen, must be
        // forwarded to the detail screen with a counsellor item carrying uid 800004.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(server.mobileBaseUrl() + "/applink/consultant/detail?uid=800004"));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity_.class);
        MainActivity_ linked = launch(MainActivity_.class, link);
        Intent next = nextStarted(linked);
        assertEquals(CounselorDetailActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("800004", ((CounselorDataItem) next.getSerializableExtra("counselor")).getUid());
    }

    /**
     * Returns null when the id is not among the activity's views; a view that is not a TextView
     * throws ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? null : ((android.widget.TextView) v).getText().toString();
    }

    /** Whether a message bar (Crouton) with this text is on the screen. */
    private static boolean croutonShows(android.app.Activity a, String message) {
        // The search starts at the decor view, so text in a bar laid over the content is found as
        // well as text inside the layout.
        return hasText(a.getWindow().getDecorView(), message);
    }

    private static boolean hasText(View v, String t) {
        // Only views currently shown count, so hidden text with the same words is ignored; the
        // walk is depth-first and stops at the first match.
        if (v instanceof TextView && v.isShown() && t.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), t)) return true;
        return false;
    }

    private static boolean shown(android.app.Activity a, int id) {
        // True only for a view that exists and is shown, which also needs all its ancestors to be
        // visible.
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    @Test
    public void bindByNumberWithPreviewShowsTheFeed() {
        UserInfoBindModelDataUser me = signIn("13700090002");
        MainActivity_ main = launch(MainActivity_.class);
        idle(600);
        // A user without a counsellor gets the empty home with its bind form.
        waitUntil("empty home", () -> shown(main, R.id.rlMyCounselorEmpty));
        assertTrue("no error bar over the empty home", !shown(main, 0x101)); // 0x101: the text of a Crouton bar
        View empty = main.findViewById(R.id.rlMyCounselorEmpty);
        EditText number = (EditText) empty.findViewById(R.id.etBindNum);
        // Typing a number starts a preview lookup after a pause in typing; idle(600) outlasts that
        // pause, as bindPreviewNeedsFourCharactersAndAPauseInTyping measures.
        number.setText("800001");
        idle(600);
        waitUntil("preview", () -> "顾问：李静".equals(((TextView) empty.findViewById(R.id.tvCounselorName)).getText().toString()));
        empty.findViewById(R.id.btnBind).performClick();
        // Binding swaps the empty home for the feed fragment titled with the counsellor's name,
        // and the server records the binding under the user's uid.
        waitUntil("feed", () -> shown(main, R.id.flCounselorFragment) && "李静".equals(text(main, R.id.tvTitle)));
        assertEquals("800001", server.boundCounselor(me.getUid()));
        idle(300);
        // This counsellor's feed is expected to hold three events.
        waitUntil("events", () -> eventTitles((ListView) main.findViewById(R.id.lvCounselorEvent)).size() == 3);
        // The services entry reports one day of service on the day of binding.
        assertEquals("她已为您服务1天", ((ItemText) main.findViewById(R.id.itCounselorServices)).getTextViewTitle().getText().toString());
    }

    /** Runs the activity an intent starts and hands its result back to the caller, as the system would. */
    private static Intent runForResult(android.app.Activity caller, Intent started, Class<? extends android.app.Activity> screen) {
        // setup() runs the callee through create, start and resume with the very intent the caller
        // started, so it reads the same extras the caller put in.
        android.app.Activity callee = Robolectric.buildActivity(screen, started).setup().get();
        org.robolectric.shadows.ShadowActivity sh = shadowOf(callee);
        // The result is delivered against the started intent, which lets the caller's
        // onActivityResult match it to its request; a callee that sets no result data hands back a
        // null intent.
        shadowOf(caller).receiveResult(started, sh.getResultCode(), sh.getResultIntent());
        return sh.getResultIntent();
    }

    /**
     * Returns a main screen that has settled on the empty home, the starting point for the bind
     * and search tests.
     */
    private MainActivity_ homeWithoutCounselor(String phone) {
        signIn(phone);
        MainActivity_ main = launch(MainActivity_.class);
        idle(600);
        waitUntil("empty home", () -> shown(main, R.id.rlMyCounselorEmpty));
        return main;
    }

    @Test
    public void qrScanOfACounselorOpensTheDetail() {
        MainActivity_ main = homeWithoutCounselor("13700090003");
        // The static scanResult is set before the scan runs and is cleared in finally, so no later
        // test reads a stale result even when an assertion fails.
        CaptureActivity.scanResult = server.mobileBaseUrl() + "/diy/guwen_share?net_uid=800002";
        try {
            main.findViewById(R.id.ivQrCode).performClick();
            Intent scan = nextStarted(main);
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            // The scanned share link is handed back to the main screen, which must then open the
            // detail of the counsellor named by net_uid.
            runForResult(main, scan, CaptureActivity.class);
        } finally {
            CaptureActivity.scanResult = null;
        }
        // The condition returns false until the main screen has started its next activity; that
        // intent is then checked and launched, and its profile is awaited inside the same wait.
        waitUntil("detail opened", () -> {
            Intent next = nextStarted(main);
            if (next == null) return false;
            assertEquals(CounselorDetailActivity_.class.getName(), next.getComponent().getClassName());
            CounselorDetailActivity_ detail = launch(CounselorDetailActivity_.class, next);
            idle(300);
            waitUntil("profile", () -> "张伟".equals(text(detail, R.id.tvCounselorName)));
            return true;
        });
    }

    /**
     * Builds the detail intent the way the app does, from an item with only uid and name set, so
     * everything else on the screen must come from the server.
     */
    private CounselorDetailActivity_ openDetail(String uid, String name) {
        CounselorDataItem item = new CounselorDataItem();
        item.setUid(uid);
        item.setName(name);
        Intent intent = CounselorDetailActivity_.createIntentBuilder(RuntimeEnvironment.getApplication()).withCounselor(item).build();
        CounselorDetailActivity_ detail = launch(CounselorDetailActivity_.class, intent);
        idle(300);
        // The favour count is awaited too, because callers parse it as a number right away.
        waitUntil("profile of " + name, () -> name.equals(text(detail, R.id.tvCounselorName)) && shown(detail, R.id.tvCounselorFavor));
        return detail;
    }

    /** The row view an adapter view shows for its item at position (lists are not laid out here). */
    private static View row(android.widget.AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a fresh row on each call. Clicks on that
        // row reach the listeners the adapter attached, while the state they change lives in the
        // item objects, not in the row.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void counselorDetailFavorTagsServicesCommentsShareAndBind() {
        UserInfoBindModelDataUser me = signIn("13700090004");
        CounselorDetailActivity_ detail = openDetail("800003", "陈晨");
        TextView favor = (TextView) detail.findViewById(R.id.tvCounselorFavor);
        // The count is parsed so the expected value can be built: a count of 12 must read "13"
        // after one tap.
        int favors = Integer.parseInt(favor.getText().toString());
        favor.performClick();
        waitUntil("favoured", () -> favor.getText().toString().equals("" + (favors + 1)));

        GridView tags = (GridView) detail.findViewById(R.id.gvTags);
        // The tag item is the same object the adapter holds, so its fields show the server's
        // answer without the view being read again.
        ReviewTagDataItem tag = (ReviewTagDataItem) tags.getAdapter().getItem(0);
        int count = Integer.parseInt(tag.getCount());
        // A first tap likes the tag, and a second tap on a new row for the same item takes the
        // like back; the count and the favoured flag move together.
        row(tags, 0).findViewById(R.id.tvTag).performClick();
        waitUntil("tag liked", () -> "1".equals(tag.getFavored()) && tag.getCount().equals("" + (count + 1)));
        row(tags, 0).findViewById(R.id.tvTag).performClick();
        waitUntil("tag unliked", () -> "0".equals(tag.getFavored()) && tag.getCount().equals("" + count));

        // The services tab loads its list on demand. The wait counts past header and footer views,
        // so only real rows satisfy it.
        detail.findViewById(R.id.tvGrabList).performClick();
        ListView services = (ListView) detail.findViewById(R.id.lvService);
        waitUntil("services", () -> services.getAdapter().getCount() > services.getHeaderViewsCount() + services.getFooterViewsCount());
        // Position headerViewsCount is the first real service row.
        services.performItemClick(row(services, services.getHeaderViewsCount()), services.getHeaderViewsCount(), 0);
        assertEquals(ProjectDetailActivity_.class.getName(), nextStarted(detail).getComponent().getClassName());

        detail.findViewById(R.id.tvEvaluateList).performClick();
        ListView comments = (ListView) detail.findViewById(R.id.lvComment);
        waitUntil("comments", () -> comments.getAdapter().getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());

        // The title's right button shares the counsellor, and the share url is the full address
        // with net_uid set to this uid.
        detail.findViewById(R.id.ivTitleRight).performClick();
        Intent share = nextStarted(detail);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(server.mobileBaseUrl() + "/diy/guwen_share?net_uid=800003", share.getStringExtra("url"));

        // Binding from the detail opens BindCounselorActivity_, whose confirm dialog must be
        // accepted before the server records the binding.
        detail.findViewById(R.id.tvBind).performClick();
        BindCounselorActivity_ bind = follow(detail, BindCounselorActivity_.class);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvDlgRight).performClick();
        waitUntil("bound", () -> "800003".equals(server.boundCounselor(me.getUid())));
        // Once bound, the bind screen finishes and reopens the main screen, and the detail beneath
        // it is finished as well.
        waitUntil("back to main", () -> bind.isFinishing());
        assertEquals(MainActivity_.class.getName(), nextStarted(bind).getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    /**
     * Binds by number from the empty home and returns once the feed shows the given name; the
     * extra 300 ms lets the feed's follow-up loads run.
     */
    private MainActivity_ homeWithCounselor(String phone, String cuid, String name) {
        MainActivity_ main = homeWithoutCounselor(phone);
        View empty = main.findViewById(R.id.rlMyCounselorEmpty);
        ((EditText) empty.findViewById(R.id.etBindNum)).setText(cuid);
        empty.findViewById(R.id.btnBind).performClick();
        waitUntil("feed of " + name, () -> shown(main, R.id.flCounselorFragment) && name.equals(text(main, R.id.tvTitle)));
        idle(300);
        return main;
    }

    /** A finger drags the view down by 700 px and lets go. */
    private static void pullDown(View v) {
        // Event times advance 50 ms per step from the current uptime. Coordinates are relative to
        // the view, which must already be laid out; callers measure and lay out the root first.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 710, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 710, 0));
    }

    /** The list is shown in full on a tall screen, scrolled to its end, and comes to rest there. */
    private static void scrollToEnd(android.app.Activity a, ListView list) {
        View root = a.getWindow().getDecorView();
        // A 20000 px tall window lets every row of the list be laid out, and the second layout
        // applies the selection made in between.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 20000);
        list.setSelection(list.getCount() - 1);
        root.layout(0, 0, 480, 20000);
        // The list's scroll listener is private, so it is read by reflection and told that
        // scrolling has stopped at the end, which is what the feed's paging reacts to here.
        android.widget.AbsListView.OnScrollListener l = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static List<String> eventTitles(ListView list) {
        // Only CounselorEvent items are collected, so header and other item types are skipped;
        // titles keep adapter order.
        List<String> titles = new ArrayList<>();
        android.widget.ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof CounselorEvent) titles.add(((CounselorEvent) a.getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void counselorFeedPagesAndRefreshes() {
        // Twelve entries are added to the feed of 800002 before anyone binds it, so the feed needs
        // more than one page.
        for (int i = 1; i <= 12; i++) server.addCounselorFeed("800002", "旧动态" + i, 200000 + i * 1000);
        MainActivity_ main = homeWithCounselor("13700090005", "800002", "张伟");
        ListView list = (ListView) main.findViewById(R.id.lvCounselorEvent);
        // The first page holds ten events. Scrolling to the end must append a second page,
        // reaching at least 15 and including the last entry added.
        waitUntil("first page", () -> eventTitles(list).size() == 10);
        scrollToEnd(main, list);
        waitUntil("second page", () -> eventTitles(list).size() >= 15);
        assertTrue(eventTitles(list).contains("旧动态12"));

        // A new entry is added after the list has loaded, so only a refresh can bring it in.
        server.addCounselorFeed("800002", "新线路发布", 0);
        View root = main.getWindow().getDecorView();
        // The list is put back at its top and laid out at a phone-like 480 by 800, so the pull
        // reaches the refresh layout instead of scrolling the list.
        list.setSelection(0);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        pullDown(main.findViewById(R.id.ptr_layout));
        waitUntil("new event on top", () -> "新线路发布".equals(eventTitles(list).get(0)));
    }

    /** The data of one request sent through the app's own client, as its screens send it. */
    private static com.google.gson.JsonObject api(android.app.Activity a, String path, String... kv) {
        // kv holds alternating names and values. An odd count throws at kv[i + 1], and a repeated
        // name keeps its last value.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        // A one-element array lets the anonymous callback store the answer, since a captured local
        // must be effectively final.
        com.google.gson.JsonObject[] data = new com.google.gson.JsonObject[1];
        new DialogApiClient(a).get(path, params, new ApiClient.ApiCallback() {
            // The failure callbacks store nothing, so a failed request shows only as the wait
            // below never being met.
            public void onServiceError() {}
            public void onException(Exception e) {}
            public void onFailure(String code) {}
            public void onNoNetwork() {}
            public void onSuccess(String response) {
                // Only the data object of the JSON answer is kept, and it is what callers read ids
                // from.
                data[0] = new com.google.gson.JsonParser().parse(response).getAsJsonObject().getAsJsonObject("data");
            }
        });
        waitUntil("answer to " + path, () -> data[0] != null);
        return data[0];
    }

    private static String started(android.app.Activity from) {
        // Returns null when nothing new was started, otherwise the class name of the started
        // component.
        Intent next = nextStarted(from);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void counselorFeedEntriesChatDetailShareAndHistory() {
        MainActivity_ main = homeWithCounselor("13700090006", "800001", "李静");
        LinearLayout functions = (LinearLayout) main.findViewById(R.id.llCounselorConfig);
        // The function bar gets four entries from the server; index 1 opens air tickets and index
        // 3 opens recommended lines.
        waitUntil("function entries", () -> functions.getChildCount() == 4);
        functions.getChildAt(1).performClick();
        assertEquals(AirTicketActivity_.class.getName(), started(main));
        functions.getChildAt(3).performClick();
        Intent lines = nextStarted(main);
        assertEquals(RecommendLineActivity_.class.getName(), lines.getComponent().getClassName());

        ListView feed = (ListView) main.findViewById(R.id.lvCounselorEvent);
        waitUntil("events", () -> eventTitles(feed).size() == 3);
        // The adapter seen through the list includes header views, so the first event sits at
        // position headerViewsCount.
        int first = feed.getHeaderViewsCount();
        CounselorEvent event = (CounselorEvent) feed.getAdapter().getItem(first);
        View item = feed.getAdapter().getView(first, null, feed);
        GridView pictures = (GridView) item.findViewById(R.id.gvCounselorEventImgs);
        // Tapping a picture opens the full-screen viewer with the event's whole image list, not
        // only the tapped image.
        pictures.performItemClick(row(pictures, 0), 0, 0);
        Intent picture = nextStarted(main);
        assertEquals(FullImgActivity_.class.getName(), picture.getComponent().getClassName());
        assertEquals(event.getImgs(), picture.getSerializableExtra("imgs"));
        // The event's link opens the web view screen.
        item.findViewById(R.id.tvCounselorEventLink).performClick();
        assertEquals(WebViewActivity_.class.getName(), started(main));

        main.findViewById(R.id.btnCounselorChatOnline).performClick();
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        main.findViewById(R.id.btnCounselorDetail).performClick();
        assertEquals(CounselorDetailActivity_.class.getName(), started(main));
        // The feed's share passes type 0 and the share path alone, without the server base that
        // the detail screen's share url includes.
        main.findViewById(R.id.ivMyCounselorsShare).performClick();
        Intent share = nextStarted(main);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(0, share.getIntExtra("type", -1));
        assertEquals("/diy/guwen_share?net_uid=800001", share.getStringExtra("url"));

        // with the counsellor bound: a hotel booked (as controllers/hotel/HotelSubmitOrder sends it) and a custom trip
        // published to them, designed by them (server side) and confirmed (as the publish and order screens send it)
        long day = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        // day is tomorrow at local midnight in epoch seconds. The stay runs from day to day +
        // 86400, one night, with arrival between 14:00 and 18:00 (14 * 3600 and 18 * 3600 seconds
        // after midnight).
        String hotelOrder = api(main, ApiUrls.hotelReservePath, "hotelId", "50001", "roomTypeId", "5000101", "ratePlanId", "1",
                "roomNum", "1", "arrivalDate", "" + day, "departureDate", "" + (day + 86400), "arrivalEarlyTime", "" + (day + 14 * 3600),
                "arrivalLateTime", "" + (day + 18 * 3600), "persons", "王小明", "phone", "13700090006").get("orderId").getAsString();
        // The plan names 800001 as its counsellor and two destination zones, and it starts 30 days
        // after day.
        String plan = api(main, ApiUrls.submitPlanPath, "mobile", "13700090006", "specifyGWID", "800001", "fromZoneid", "110100",
                "toZoneid", "370200,530700", "startDate", "" + (day + 30 * 86400), "days", "5", "peopleNum", "2", "children", "0",
                "budget", "5000", "contactName", "王小明", "travelType", "1").get("planID").getAsString();
        // Two server-side steps carry the plan forward so it can be confirmed; confirming returns
        // the id of the trip order.
        server.advancePlan(plan);
        server.advancePlan(plan);
        String tripOrder = api(main, ApiUrls.confirmProjectPath, "planID", plan).get("id").getAsString();

        main.findViewById(R.id.itCounselorServices).performClick();
        HistoryRecordsActivity_ history = follow(main, HistoryRecordsActivity_.class);
        ExpandableListView records = (ExpandableListView) history.findViewById(R.id.aelvHistory);
        // Four history records are expected, newest first: the confirmed trip at 0, the published
        // plan at 1, the hotel booking at 2 and the binding at 3.
        waitUntil("records", () -> records.getExpandableListAdapter() != null && records.getExpandableListAdapter().getGroupCount() == 4);
        android.widget.ExpandableListAdapter groups = records.getExpandableListAdapter();
        assertEquals("绑定了顾问李静", ((HistoryItem) groups.getGroup(3)).getRecord());
        // The binding record opens no screen.
        records.performItemClick(null, 3, 0);
        assertEquals(null, nextStarted(history));
        assertEquals("预订了酒店 北京王府井希尔顿酒店", ((HistoryItem) groups.getGroup(2)).getRecord());
        assertEquals("发布了定制需求：青岛,丽江", ((HistoryItem) groups.getGroup(1)).getRecord());
        // The hotel record opens the hotel order detail for the order id the booking returned.
        records.performItemClick(null, 2, 0);
        Intent hotel = nextStarted(history);
        assertEquals(HotelOrderDetailActivity_.class.getName(), hotel.getComponent().getClassName());
        assertEquals(hotelOrder, hotel.getStringExtra("orderID"));
        assertTrue(((HistoryItem) groups.getGroup(0)).getRecord().startsWith("确认了行程方案"));
        // The trip record opens the order detail with the confirmed trip's id. The screen's
        // private orderData is then polled by reflection until its load is done.
        records.performItemClick(null, 0, 0);
        OrderDetailActivity_ trip = follow(history, OrderDetailActivity_.class);
        assertEquals(tripOrder, trip.getIntent().getStringExtra("orderID"));
        waitUntil("the trip order", () -> org.robolectric.util.ReflectionHelpers.getField(trip, "orderData") != null);
    }

    @Test
    public void replaceThenUnbindTheCounselor() {
        MainActivity_ first = homeWithCounselor("13700090007", "800001", "李静");
        UserInfoBindModelDataUser me = MyApplication.getUser();
        MyCounselorsDataItem mine = new MyCounselorsDataItem();
        mine.setUid("800001");
        mine.setName("李静");
        mine.setBinding("1");
        // The stored counsellor info marks 800001 as bound, so the next main screen sees a binding
        // while handling the counsellor in its intent.
        AppPrefs.setCounselorInfo(first, mine);
        MyCounselorsDataItem other = new MyCounselorsDataItem();
        other.setUid("800003");
        other.setName("陈晨");
        // The first screen is finished so that only the new one acts on the intent.
        first.finish();

        // Launching with another counsellor while one is bound must ask whether to replace it. The
        // prompt names the new counsellor and warns about the current one.
        MainActivity_ main = launch(MainActivity_.class, MainActivity_.intentBuilder(first).setCounselor(other).get());
        idle(600);
        waitUntil("replace prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("陈晨", ((TextView) prompt.findViewById(R.id.tvCounselorName)).getText().toString());
        assertEquals("您已绑定了李静，确定要将她更换为新的顾问吗？", ((TextView) prompt.findViewById(R.id.tvCounselorWarn)).getText().toString());
        // Confirming moves the server binding to 800003 and retitles the feed.
        prompt.findViewById(R.id.tvDlgRight).performClick();
        waitUntil("replaced", () -> "800003".equals(server.boundCounselor(me.getUid())) && "陈晨".equals(text(main, R.id.tvTitle)));

        main.findViewById(R.id.btnCounselorDetail).performClick();
        CounselorDetailActivity_ detail = follow(main, CounselorDetailActivity_.class);
        idle(300);
        waitUntil("detail", () -> "陈晨".equals(text(detail, R.id.tvCounselorName)));
        // On this path the title's right button opens a popup menu. Its unbind entry asks for
        // confirmation, and confirming clears the server binding and returns the home to its empty
        // form.
        detail.findViewById(R.id.ivTitleRight).performClick();
        android.widget.PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tvCounselorMoreUnBind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUnBindConfirm).performClick();
        waitUntil("unbound", () -> server.boundCounselor(me.getUid()) == null);
        idle(300);
        waitUntil("home empty again", () -> shown(main, R.id.rlMyCounselorEmpty));
    }

    @Test
    public void bindRefusedByACounselorShowsItsMessage() {
        MainActivity_ main = homeWithoutCounselor("13700090008");
        View empty = main.findViewById(R.id.rlMyCounselorEmpty);
        try {
            // setBindState makes the server refuse binds to 800002 for the given reason; finally
            // resets it to null so later tests bind normally.
            server.setBindState("800002", "full");
            ((EditText) empty.findViewById(R.id.etBindNum)).setText("800002");
            empty.findViewById(R.id.btnBind).performClick();
            // Each refusal's message must appear in a bar over the screen; the second tap reuses
            // the number typed before the first.
            waitUntil("full", () -> croutonShows(main, "该顾问服务人数已满，暂时无法绑定"));
            server.setBindState("800002", "paused");
            empty.findViewById(R.id.btnBind).performClick();
            waitUntil("paused", () -> croutonShows(main, "该顾问暂停接受新的绑定"));
        } finally {
            server.setBindState("800002", null);
        }
        // Neither refused attempt may leave a binding, and the empty home stays up.
        assertEquals(null, server.boundCounselor(MyApplication.getUser().getUid()));
        assertTrue(shown(main, R.id.rlMyCounselorEmpty));
    }

    /** Items an adapter view holds (its own rows, without headers and footers); 0 before it has an adapter. */
    private static int count(android.widget.AdapterView<?> v) {
        // For a list with headers, getAdapter returns a wrapper whose count includes them, so the
        // wrapped adapter is counted instead: four rows under one header give 4, not 5.
        return v.getAdapter() == null ? 0 : unwrapped(v).getCount();
    }

    private static android.widget.ListAdapter unwrapped(android.widget.AdapterView<?> v) {
        android.widget.Adapter a = v.getAdapter();
        // Adapters that are not wrappers are used as they are.
        return a instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) a).getWrappedAdapter() : (android.widget.ListAdapter) a;
    }

    @Test
    public void findCounselorsByCityAndScenicSpot() {
        MainActivity_ main = homeWithoutCounselor("13700090010");
        // From the empty home, the recommend link opens the counsellor search.
        main.findViewById(R.id.tvUnbindRecommend).performClick();
        SearchCounselorBindActivity_ search = follow(main, SearchCounselorBindActivity_.class);
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) search.findViewById(R.id.gvRecommendCounselor);
        // The search starts on the default city's counsellors, four of them, with 800001 first.
        waitUntil("counsellors near 北京", () -> count(grid) == 4);
        assertEquals("李静", ((CounselorDataItem) unwrapped(grid).getItem(0)).getName());

        // The city label opens the city chooser, which is built here from the very intent the
        // search started.
        search.findViewById(R.id.tvSearchCounselorLocal).performClick();
        Intent choose = nextStarted(search);
        CityChoiceActivity_ cities = launch(CityChoiceActivity_.class, choose);
        StickyListHeadersListView all = (StickyListHeadersListView) cities.findViewById(R.id.lvCities);
        waitUntil("A-Z list", () -> all.getAdapter() != null && all.getAdapter().getCount() >= 10);
        EditText key = (EditText) cities.findViewById(R.id.etTitleSearch);
        // Focus is taken before typing, as a user would, so the typed key drives the search-by-key
        // list.
        key.requestFocus();
        key.setText("外滩");
        ListView found = (ListView) cities.findViewById(R.id.lvSearchCitiesByKey);
        waitUntil("scenic spot found", () -> found.getAdapter().getCount() > 0);
        // The key matches a scenic spot, which is listed under its city with the spot in brackets.
        assertEquals("上海（外滩）", ((City) found.getAdapter().getItem(0)).getCn());
        found.performItemClick(row(found, 0), 0, 0);
        // Choosing the match finishes the chooser. Its result is handed to the search by hand,
        // since no system is running to return it.
        org.robolectric.shadows.ShadowActivity picked = shadowOf(cities);
        assertTrue(cities.isFinishing());
        shadowOf(search).receiveResult(choose, picked.getResultCode(), picked.getResultIntent());
        // The search must show the chosen city alone, without the spot, and reload its four
        // counsellors with 800002 first.
        assertEquals("上海", text(search, R.id.tvSearchCounselorLocal));
        waitUntil("counsellors near 上海 first", () -> count(grid) == 4
                && "张伟".equals(((CounselorDataItem) unwrapped(grid).getItem(0)).getName()));

        // A row built straight from the wrapped adapter is tapped, and it must open that
        // counsellor's detail.
        View first = unwrapped(grid).getView(0, null, grid);
        first.findViewById(R.id.rlCounselorContent).performClick();
        Intent detail = nextStarted(search);
        assertEquals(CounselorDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("800002", ((CounselorDataItem) detail.getSerializableExtra("counselor")).getUid());
    }

    @Test
    public void albumAndImageViewerLikePhotosOnce() {
        signIn("13700090012");
        CounselorDetailActivity_ detail = openDetail("800004", "赵磊");
        GridView thumbs = (GridView) detail.findViewById(R.id.gvPhotos);
        // The first thumbnail's like count is read before viewing, so the viewer can be checked
        // against it plus one.
        AlbumDataItem firstPhoto = (AlbumDataItem) thumbs.getAdapter().getItem(0);
        int likes = Integer.parseInt(firstPhoto.getLikeNum());
        row(thumbs, 0).findViewById(R.id.rlContent).performClick();
        Intent view = nextStarted(detail);
        FullImgActivity_ viewer = launch(FullImgActivity_.class, view);
        viewer.findViewById(R.id.tvLikeNum).performClick();
        waitUntil("liked in the viewer", () -> ("" + (likes + 1)).equals(text(viewer, R.id.tvLikeNum)));
        // Closing the viewer with its title button returns a result, which the detail applies to
        // the same item; the item is then marked favoured.
        viewer.findViewById(R.id.ivTitleRight).performClick();
        shadowOf(detail).receiveResult(view, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals("1", ((AlbumDataItem) thumbs.getAdapter().getItem(0)).getFavored());
        // a like is handed back too when the viewer is closed by a tap beside the photo
        int thirdLikes = Integer.parseInt(((AlbumDataItem) thumbs.getAdapter().getItem(2)).getLikeNum());
        row(thumbs, 2).findViewById(R.id.rlContent).performClick();
        FullImgActivity_ viewer2 = launch(FullImgActivity_.class, nextStarted(detail));
        viewer2.findViewById(R.id.tvLikeNum).performClick();
        waitUntil("liked in the second viewer", () -> ("" + (thirdLikes + 1)).equals(text(viewer2, R.id.tvLikeNum)));
        // This viewer is closed by tapping the background and still finishes with RESULT_OK.
        viewer2.findViewById(R.id.rlImgBg).performClick();
        assertTrue(viewer2.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(viewer2).getResultCode());

        // The fourth thumbnail opens the album screen rather than the viewer.
        row(thumbs, 3).findViewById(R.id.rlContent).performClick();
        PhotosActivity_ album = follow(detail, PhotosActivity_.class);
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) album.findViewById(R.id.gvPhotos);
        waitUntil("album", () -> count(grid) == 5);
        // The album loads five photos and already shows the like made in the first viewer.
        assertEquals("1", ((AlbumDataItem) unwrapped(grid).getItem(0)).getFavored());
        // second keeps the first album's item, which must still read as not favoured at the end.
        AlbumDataItem second = (AlbumDataItem) unwrapped(grid).getItem(1);

        // the same photo liked meanwhile on a second album screen: this one's list is behind, the server refuses a second like
        PhotosActivity_ again = launch(PhotosActivity_.class, album.getIntent());
        android.widget.AdapterView<?> grid2 = (android.widget.AdapterView<?>) again.findViewById(R.id.gvPhotos);
        waitUntil("second album", () -> count(grid2) == 5);
        unwrapped(grid2).getView(1, null, grid2).findViewById(R.id.tvLikeNum).performClick();
        waitUntil("liked there", () -> "1".equals(((AlbumDataItem) unwrapped(grid2).getItem(1)).getFavored()));
        // Liking the same photo from the out-of-date list is refused by the server with a bar
        // message, and the item stays unliked.
        unwrapped(grid).getView(1, null, grid).findViewById(R.id.tvLikeNum).performClick();
        waitUntil("refused", () -> croutonShows(album, "您已经赞过了"));
        assertEquals("0", second.getFavored());
    }

    @Test
    public void counselorIntroSignsInToTheWebFirst() throws Exception {
        signIn("13700090013");
        CounselorDetailActivity_ detail = openDetail("800001", "李静");
        // The self-introduction opens a web screen whose first load is an async login address
        // rather than the page itself.
        detail.findViewById(R.id.tvSelfIntro).performClick();
        AboutCounselorActivity_ about = follow(detail, AboutCounselorActivity_.class);
        android.webkit.WebView web = (android.webkit.WebView) about.findViewById(R.id.wvContent);
        waitUntil("signed-in page", () -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("/applogin/async_login"));
        // That address is fetched directly with redirects off. The server must answer 302, set a
        // sid cookie and point Location at the zizhi path under 800001.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Set-Cookie").startsWith("sid="));
        assertTrue(c.getHeaderField("Location").contains("/guwen/800001/zizhi"));
    }

    @Test
    public void serviceAndCommentRecordsByAppLinkCreditIntroAndLegacyScreens() {
        signIn("13700090014");
        android.content.Context app = RuntimeEnvironment.getApplication();
        // AppUtils maps consultant app links to their screens; the uid parameter picks the
        // counsellor whose records load.
        Intent services = AppUtils.getIntentForUrl(app, server.mobileBaseUrl() + "/applink/consultant/service_list?uid=800001", true);
        ServiceRecordsActivity_ serviceRecords = launch(ServiceRecordsActivity_.class, services);
        ListView serviceList = (ListView) serviceRecords.findViewById(R.id.lvService);
        waitUntil("service records", () -> count(serviceList) > 0);
        // Tapping the first real service row opens the project detail.
        serviceList.performItemClick(row(serviceList, serviceList.getHeaderViewsCount()), serviceList.getHeaderViewsCount(), 0);
        assertEquals(ProjectDetailActivity_.class.getName(), started(serviceRecords));

        Intent comments = AppUtils.getIntentForUrl(app, server.mobileBaseUrl() + "/applink/consultant/evaluate_list?uid=800001", true);
        CommentRecordsActivity_ commentRecords = launch(CommentRecordsActivity_.class, comments);
        ListView commentList = (ListView) commentRecords.findViewById(R.id.lvComment);
        waitUntil("comment records", () -> count(commentList) > 0);

        // The credit screen shows the credit number it was passed and formats its title with the
        // pronoun AppUtils gives for sex "2".
        CreditIntroActivity_ credit = launch(CreditIntroActivity_.class, new Intent(app, CreditIntroActivity_.class).putExtra("credit_num", "98").putExtra("sex", "2"));
        assertEquals("98", text(credit, R.id.tvCreditNum));
        assertEquals(String.format("%s的信用值", AppUtils.getPronoun(app, "2")), text(credit, R.id.tvCreditNumTitle));

        City beijing = new City();
        beijing.setCn("北京");
        beijing.setZoneId("110100");
        // The older list screen takes a City extra and titles itself with that city's name.
        SearchCounselorListActivity_ legacy = launch(SearchCounselorListActivity_.class, new Intent(app, SearchCounselorListActivity_.class).putExtra("city", beijing));
        assertEquals("北京", text(legacy, R.id.tvTitle));
        // a city with no scenic spot in the offline data opens without a banner picture
        City tianjin = new City();
        tianjin.setCn("天津");
        tianjin.setZoneId("120100");
        SearchCounselorListActivity_ noBanner = launch(SearchCounselorListActivity_.class, new Intent(app, SearchCounselorListActivity_.class).putExtra("city", tianjin));
        // Twenty rounds of pause and 10 ms idle, 200 ms in all, let the screen's background work
        // finish before its title is checked.
        for (int i = 0; i < 20; i++) {
            pause();
            idle(10);
        }
        assertEquals("天津", text(noBanner, R.id.tvTitle));
        // The older search main screen is launched only to show that it opens.
        launch(SearchCounselorMainActivity_.class);
    }

    @Test
    public void bindPreviewNeedsFourCharactersAndAPauseInTyping() {
        MainActivity_ main = homeWithoutCounselor("13700090015");
        View empty = main.findViewById(R.id.rlMyCounselorEmpty);
        EditText number = (EditText) empty.findViewById(R.id.etBindNum);
        TextView preview = (TextView) empty.findViewById(R.id.tvCounselorName);
        View bind = empty.findViewById(R.id.btnBind);
        // Three characters keep bind disabled and leave the prompt text in the preview.
        number.setText("800");
        idle(600);
        assertTrue(!bind.isEnabled());
        assertEquals("请输入顾问编号", preview.getText().toString());
        // The next change comes 400 ms after this one, inside the pause, so the preview is still
        // not asked for. Bind is already enabled because the number is long enough.
        number.setText("80000");
        idle(400);
        number.setText("800003");
        idle(400);
        assertTrue(bind.isEnabled());
        assertEquals("请输入顾问编号", preview.getText().toString());
        // Another 200 ms makes 600 ms since the last change, after which the preview must show the
        // last number's counsellor, not the earlier one's.
        idle(200);
        waitUntil("preview of the last number", () -> "顾问：陈晨".equals(preview.getText().toString()));
        // Shortening the number disables bind and resets the preview at once, with no idle in
        // between.
        number.setText("800");
        assertTrue(!bind.isEnabled());
        assertEquals("请输入顾问编号", preview.getText().toString());
    }

    @Test
    public void homeOfflineShowsTheErrorViewAndItsRetryLoads() {
        signIn("13700090016");
        // Both network infos are saved and then nulled, so the app sees no connection when the
        // main screen starts.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        MainActivity_ main = launch(MainActivity_.class);
        idle(600);
        // Without a network, the error view is shown in place of the empty home.
        assertTrue(shown(main, R.id.vError));
        assertTrue(!shown(main, R.id.rlMyCounselorEmpty));
        // The network is restored before the retry tap, so the reload can reach the server.
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
        clickText(main.findViewById(R.id.vError), "点击刷新");
        waitUntil("no counsellor yet", () -> shown(main, R.id.rlMyCounselorEmpty) && !shown(main, R.id.vError));
    }

    private static void clickText(View v, String t) {
        // Unlike hasText, every matching TextView is clicked, shown or not, and the walk goes on
        // after a match.
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) clickText(((android.view.ViewGroup) v).getChildAt(i), t);
        }
    }

    @Test
    public void detailBindWhileBoundElsewhereAndTagsWhileLoggedOut() {
        // The user is bound to 800001 and then opens a different counsellor's detail.
        MainActivity_ main = homeWithCounselor("13700090017", "800001", "李静");
        CounselorDetailActivity_ other = openDetail("800002", "张伟");
        // Binding while already bound shows a warning dialog, opens no screen and leaves the
        // server binding as it was.
        other.findViewById(R.id.tvBind).performClick();
        android.app.Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        assertTrue(hasText(warn.getWindow().getDecorView(), "请先解除与当前顾问的绑定"));
        assertEquals(null, nextStarted(other));
        assertEquals("800001", server.boundCounselor(MyApplication.getUser().getUid()));

        // With the user cleared, tapping a tag opens WXEntryActivity instead of liking, and 300 ms
        // later the tag count is unchanged.
        MyApplication.setUser(null);
        CounselorDetailActivity_ guest = openDetail("800002", "张伟");
        GridView tags = (GridView) guest.findViewById(R.id.gvTags);
        ReviewTagDataItem tag = (ReviewTagDataItem) tags.getAdapter().getItem(0);
        String count = tag.getCount();
        row(tags, 0).findViewById(R.id.tvTag).performClick();
        assertEquals(WXEntryActivity.class.getName(), started(guest));
        idle(300);
        assertEquals(count, tag.getCount());
    }

    @Test
    public void recommendedCounselorPendingWhenTheUserBindsAnotherByNumber() {
        signIn("13700090018");
        // No counsellor is stored, and the main screen is started with a recommended counsellor in
        // its intent.
        AppPrefs.setCounselorInfo(RuntimeEnvironment.getApplication(), null);
        MyCounselorsDataItem recommended = new MyCounselorsDataItem();
        recommended.setUid("800003");
        recommended.setName("陈晨");
        MainActivity_ main = launch(MainActivity_.class, MainActivity_.intentBuilder(RuntimeEnvironment.getApplication()).setCounselor(recommended).get());
        idle(600);
        waitUntil("empty home", () -> shown(main, R.id.rlMyCounselorEmpty));
        View empty = main.findViewById(R.id.rlMyCounselorEmpty);
        ((EditText) empty.findViewById(R.id.etBindNum)).setText("800002");
        // Binding a different counsellor by number must take effect without any replace prompt.
        empty.findViewById(R.id.btnBind).performClick();
        waitUntil("feed of the one bound", () -> "张伟".equals(text(main, R.id.tvTitle)));
        idle(300);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("800002", server.boundCounselor(MyApplication.getUser().getUid()));
        // Switching tabs away and back must keep the bound counsellor's feed rather than the
        // recommended one.
        main.findViewById(R.id.tvMainTabExplore).performClick();
        main.findViewById(R.id.tvMainMyCounselor).performClick();
        idle(300);
        assertEquals("张伟", text(main, R.id.tvTitle));
    }

    @Test
    public void guestBindsFromTheDetailWithPhoneAndSmsCode() {
        // No user is signed in, so binding from the detail asks for a phone number and an SMS
        // code.
        MyApplication.setUser(null);
        CounselorDetailActivity_ detail = openDetail("800001", "李静");
        detail.findViewById(R.id.tvBind).performClick();
        BindCounselorActivity_ bind = follow(detail, BindCounselorActivity_.class);
        ((EditText) bind.findViewById(R.id.etBindCounselorPhone)).setText("13700090019");
        bind.findViewById(R.id.btnGetAuthCode).performClick();
        // The code the server sent is read back from the server and typed in.
        waitUntil("sms code", () -> server.lastSmsCode("13700090019") != null);
        ((EditText) bind.findViewById(R.id.etBindCounselorAuthCode)).setText(server.lastSmsCode("13700090019"));
        bind.findViewById(R.id.btnBind).performClick();
        // Sign-in and binding arrive after a delay, so the clock moves while waiting. Afterwards
        // the new user's uid, the server binding and the stored counsellor info must all match,
        // and the detail must be finished too.
        waitTimed("signed in and bound", () -> MyApplication.getUser() != null && bind.isFinishing());
        assertEquals("800001", server.boundCounselor(server.uidByPhone("13700090019")));
        assertEquals(server.uidByPhone("13700090019"), MyApplication.getUser().getUid());
        assertEquals("800001", AppPrefs.getCounselorInfo(bind).getUid());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pullOnTheFeedAfterAnUnbindElsewhereShowsTheEmptyHome() {
        MainActivity_ main = homeWithCounselor("13700090020", "800004", "赵磊");
        // the same account unbinds on another phone (the request the detail screen sends)
        api(main, ApiUrls.unbindConsultantPath, "uid", "800004");
        // The root is laid out at 480 by 800 so the pull reaches the refresh layout.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        pullDown(main.findViewById(R.id.ptr_layout));
        // The refresh finds no binding and swaps the feed for the empty home.
        waitUntil("empty home", () -> shown(main, R.id.rlMyCounselorEmpty) && !shown(main, R.id.flCounselorFragment));
        idle(300);
        // After switching tabs away and back, the home must stay empty, since no binding is kept
        // on the device.
        main.findViewById(R.id.tvMainTabExplore).performClick();
        main.findViewById(R.id.tvMainMyCounselor).performClick();
        idle(300);
        waitUntil("still empty: nothing kept offline", () -> shown(main, R.id.rlMyCounselorEmpty));
    }
}
