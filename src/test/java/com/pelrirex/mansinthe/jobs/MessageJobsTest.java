/*
 * Robolectric end-to-end tests for the explore tab, recommended lines, the messages tab, the chat
 * screen, secretary notices and push notifications, run against the fake `server` inherited from
 * AppTestCase. Each test signs a user in and seeds server data such as counsellor bindings,
 * messages, notices or events. It then drives the screens with clicks, synthetic touch drags and
 * push deliveries, and polls with waitUntil for asynchronous results in views, server records,
 * started intents, broadcasts and notifications. The private helpers find explore rows, render
 * list rows through their adapters, pick out spans over a substring and look up chat and notice
 * records on the server. Some tests point ApiUrls.baseUrl at an unreachable local port to force
 * network failures.
 */
package com.pelrirex.mansinthe.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.ChatActivity_;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.pelrirex.mansinthe.activities.RecommendLineActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelFindActivity_;
import com.pelrirex.mansinthe.activities.my.MsgCenterSecretaryActivity_;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppForegroundChecker;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.span.ClickableUrlSpan;
import com.pelrirex.mansinthe.utils.span.HighlightSpan;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: Explore, recommended lines, messages, chat, secretary notices and push. */
public class MessageJobsTest extends AppTestCase {

    /**
     * The container the explore tab fills from its config. The tests treat five children as a
     * fully loaded config, with the banner slider as child 0.
     */
    private static LinearLayout exploreRows(MainActivity_ main) {
        return (LinearLayout) main.findViewById(R.id.llExploreMain);
    }

    /**
     * Scans the children for the first one whose title view holds exactly the given text.
     * contentEquals compares against the CharSequence itself, so styled titles match too, and rows
     * without a title view, such as the banner, are skipped by the null check.
     */
    private static View exploreRow(MainActivity_ main, String title) {
        LinearLayout rows = exploreRows(main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tvExploreTitle);
            if (t != null && title.contentEquals(t.getText())) return rows.getChildAt(i);
        }
        // Failing with the title is more useful than returning null and letting the caller's
        // performClick throw a bare NullPointerException.
        throw new AssertionError("no explore row " + title);
    }

    /**
     * Class name of the next activity intent the screen started, or null when there was none, so a
     * click that opens nothing can be asserted with assertNull.
     */
    private static String started(MainActivity_ main) {
        Intent next = nextStarted(main);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void exploreShowsBannerAndEntriesThatOpenTheirScreens() {
        signIn("13700100001");
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tvMainTabExplore).performClick();
        // Rows are built only after the config request returns, so the clicks below must wait for
        // all five.
        waitUntil("explore config", () -> exploreRows(main).getChildCount() == 5);
        exploreRow(main, "机票").performClick();
        assertEquals(AirTicketActivity_.class.getName(), started(main));
        exploreRow(main, "酒店").performClick();
        assertEquals(HotelFindActivity_.class.getName(), started(main));
        exploreRow(main, "定制旅行").performClick();
        assertEquals(TravelCustomActivity_.class.getName(), started(main));
        exploreRow(main, "推荐线路").performClick();
        // This user has no bound counsellor, so the entry starts nothing, unlike the run through
        // exploreWithCounselor.
        assertNull("recommended lines need a counsellor", started(main));

        // The banner is child 0 of the same container. Its first slide opens custom travel and its
        // second opens the rule page in the web view.
        SliderLayout banner = (SliderLayout) exploreRows(main).getChildAt(0);
        banner.getCurrentSlider().getView().performClick();
        assertEquals(TravelCustomActivity_.class.getName(), started(main));
        // Moving to slide 1 before the click makes getCurrentSlider return the second slide.
        banner.setCurrentPosition(1);
        banner.getCurrentSlider().getView().performClick();
        Intent web = nextStarted(main);
        assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/APP2.0/rule/hongbao.html?"));
    }

    /** Binds the counsellor on the server as the home tab's bind does, before the main screen loads it. */
    private void bind(String cuid) {
        // The bare Activity only supplies the Context that DialogApiClient needs. The null
        // callback ignores the response, so success is checked by polling the server until it
        // records the binding for the signed-in user. This means signIn must come first.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("uid", cuid);
        new DialogApiClient(any).get(ApiUrls.bindConsultantPath, params, null);
        waitUntil("bound", () -> cuid.equals(server.boundCounselor(MyApplication.getUser().getUid())));
    }

    /**
     * The order matters: sign in, bind on the server, launch, then wait for the home tab to cache
     * the counsellor. The explore entries that depend on a counsellor can only see one after that
     * cache entry exists.
     */
    private MainActivity_ exploreWithCounselor(String phone, String cuid) {
        signIn(phone);
        bind(cuid);
        MainActivity_ main = launch(MainActivity_.class);
        String uid = MyApplication.getUser().getUid();
        // Gives the home tab time to start its counsellor request before the polling begins.
        idle(500);
        // The cache key is per user, "my_counselor_" followed by the uid.
        waitUntil("home caches my counsellor", () -> OfflineDataStore.getInstance(main).getOfflineObject("my_counselor_" + uid) != null);
        main.findViewById(R.id.tvMainTabExplore).performClick();
        waitUntil("explore config", () -> exploreRows(main).getChildCount() == 5);
        return main;
    }

    @Test
    public void recommendedLinesOfTheCounselorOpenFromExplore() {
        MainActivity_ main = exploreWithCounselor("13700100002", "800002");
        exploreRow(main, "推荐线路").performClick();
        RecommendLineActivity_ lines = follow(main, RecommendLineActivity_.class);
        ListView list = (ListView) lines.findViewById(R.id.lvRecommendLine);
        waitUntil("lines", () -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        // Position 0 of the adapter is the first line returned for counsellor 800002.
        assertEquals("普吉岛亲子游", text(row(list, 0), R.id.tvLineTitle));
        shadowOf(list).performItemClick(0);
        Intent web = nextStarted(lines);
        assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/line/4002"));
    }

    @Test
    public void customTravelFromExploreCarriesTheCounselorAfterTheStateCheck() {
        MainActivity_ main = exploreWithCounselor("13700100003", "800001");
        exploreRow(main, "定制旅行").performClick();
        // The custom travel entry first asks the server for the counsellor's state, so the start
        // is asynchronous. peekNextStartedActivity waits for it without consuming it, and
        // nextStarted then takes it.
        waitUntil("counsellor state", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent custom = nextStarted(main);
        assertEquals(TravelCustomActivity_.class.getName(), custom.getComponent().getClassName());
        // The counsellor travels as a Serializable extra and is checked by uid.
        assertEquals("800001", ((CounselorDataItem) custom.getSerializableExtra("counselor")).getUid());
    }

    /** A downward drag on the pull-to-refresh layout, as a finger pulls the list from its top. */
    private static void pull(View layout) {
        // All four events share the down time t, so they form one gesture. The finger goes down at
        // y=10, moves to 100 and then 400, and lifts at 400, 10 ms apart at x=10, for 390 pixels
        // of downward travel.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Row position of a list as its adapter renders it (headers included). */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh view on each call. That view is a
        // snapshot, so polling loops call row again rather than reusing an item view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        // Throws NullPointerException when the id is not under root, which the polling loops treat
        // as not ready yet only if waitUntil tolerates it, so callers check counts first.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Messages tab after a pull: the user has one counsellor message and one notice waiting on the server. */
    private MainActivity_ messagesAfterPull(String phone, String cuid, String message) {
        // Seeds exactly one counsellor message and one notice whose body holds an anchor, so later
        // counts are predictable: one unread in the conversation and one in the secretary header.
        String uid = signIn(phone).getUid();
        server.addCounselorMessage(cuid, uid, message);
        server.addNotice(uid, "系统通知", "欢迎使用<a href=\"http://example.com/n\">活动</a>");
        // the messages are older than the pull: one of the pull's own second comes again with the next pull, still
        // unread on the server, and would undo a chat's local read mark
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) pause();
        // Launching alone is not awaited. The pull on the messages tab is what triggers the fetch.
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tvMainTabMsgCenter).performClick();
        pull(main.findViewById(R.id.ptr_layout));
        ListView list = (ListView) main.findViewById(R.id.lvMsgCenter);
        // A count above 1 is required because position 0 is the secretary header. A non-empty name
        // means the counsellor's profile had also resolved, not just the message.
        waitUntil("conversation with name", () -> list.getAdapter().getCount() > 1
                && text(row(list, 1), R.id.tvMsgFromName).length() > 0);
        return main;
    }

    @Test
    public void messagesTabPullsNewMessagesAndShowsConversationsWithNamesAndUnreadCounts() {
        MainActivity_ main = messagesAfterPull("13700100004", "800003", "您好，我是陈晨");
        ListView list = (ListView) main.findViewById(R.id.lvMsgCenter);
        View row = row(list, 1);
        assertEquals("陈晨", text(row, R.id.tvMsgFromName));
        assertEquals("您好，我是陈晨", text(row, R.id.tvMsgContent));
        // One seeded message gives an unread count of 1 on the conversation row.
        assertEquals("1", text(row, R.id.tvMsgUnRead));
        // The avatar has its own click that opens the counsellor detail, separate from the row
        // click that opens the chat.
        row.findViewById(R.id.civAvatar).performClick();
        Intent detail = nextStarted(main);
        assertEquals(CounselorDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("800003", ((CounselorDataItem) detail.getSerializableExtra("counselor")).getUid());
        // Unlike item rows, the header is captured once and then polled, which relies on the
        // adapter handing back the list's own header view for position 0.
        View header = row(list, 0);
        waitUntil("secretary header", () -> text(header, R.id.tvMsgSecretaryContent).startsWith("欢迎使用"));
        assertEquals("1", text(header, R.id.tvMsgCenterSecretaryUnReadNum));
        TextView badge = (TextView) main.findViewById(R.id.tvMyUnReadNum);
        // The tab badge sums both kinds: one counsellor message plus one notice gives 2.
        waitUntil("tab badge", () -> "2".equals(badge.getText().toString()));
        // The pull's refresh indicator must be reset once the fetch completes.
        assertFalse(((PullToRefreshLayout) main.findViewById(R.id.ptr_layout)).isRefreshing());
    }

    @Test
    public void messagesTabOffersLoginOnceSignedOut() {
        signIn("13700100008");
        // The controller is kept so the screen can be paused and resumed after signing out, which
        // launch does not offer.
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        main.findViewById(R.id.tvMainTabMsgCenter).performClick();
        View login = main.findViewById(R.id.btnLogin);
        // While signed in, the login button stays hidden on the messages tab.
        assertFalse(login.isShown());
        MyApplication.setUser(null);
        // The screen re-reads the signed-in user on resume, so clearing it alone is not enough
        // without this pause and resume.
        screen.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.ptr_layout).getVisibility());
        assertTrue(login.isShown());
        login.performClick();
        Intent next = nextStarted(main);
        assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with the type extra set to 1; -1 is only the default used if
        // the extra were missing.
        assertEquals(1, next.getIntExtra("type", -1));
    }

    private static JsonObject serverChat(String uid, String text) {
        // Returns the first chat record for the user whose "ct" equals the text, or null when none
        // has arrived yet, which lets waitUntil poll it.
        for (JsonElement e : server.chats(uid)) {
            if (e.getAsJsonObject().get("ct").getAsString().equals(text)) return e.getAsJsonObject();
        }
        return null;
    }

    private static <T> T span(TextView view, Class<T> type, String covering) {
        // Throws ClassCastException if the view holds plain text with no spans.
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(covering);
        // Looks only over the first occurrence of covering, and the assertion below fails the test
        // when no span of that type overlaps it.
        T[] spans = text.getSpans(at, at + covering.length(), type);
        assertTrue("no " + type.getSimpleName() + " on " + covering, spans.length > 0);
        return spans[0];
    }

    @Test
    public void chatShowsCounselorMessagesSendsTextWithEmojiAndTellsTheListOnLeaving() {
        String first = "您好，电话13912345678，行程见 www.example.com/trip";
        MainActivity_ main = messagesAfterPull("13700100005", "800001", first);
        String uid = MyApplication.getUser().getUid();
        ListView conversations = (ListView) main.findViewById(R.id.lvMsgCenter);
        // Position 1 is the conversation, because 0 is the secretary header.
        shadowOf(conversations).performItemClick(1);
        // Built from the intent the messages screen started, through a controller so the chat can
        // later be paused, stopped and destroyed.
        ActivityController<ChatActivity_> screen = Robolectric.buildActivity(ChatActivity_.class, nextStarted(main)).setup();
        ChatActivity_ chat = screen.get();
        assertEquals("李静", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.lvChat);
        // Position 0 of the chat list is not a message, so a count of 2 means the one counsellor
        // message has loaded.
        waitUntil("counsellor message", () -> list.getAdapter().getCount() == 2);
        TextView shown = (TextView) row(list, 1).findViewById(R.id.tvChatContent);
        assertEquals(first, shown.getText().toString());

        // a phone number in the text offers to dial, a link opens the web page, the title button calls the counsellor
        span(shown, HighlightSpan.class, "13912345678").onClick(shown);
        ShadowDialog.getLatestDialog().findViewById(R.id.llDlgDigitTel).performClick();
        Intent dial = nextStarted(chat);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        span(shown, HighlightSpan.class, "www.example.com/trip").onClick(shown);
        assertEquals("http://www.example.com/trip", nextStarted(chat).getStringExtra("url"));
        chat.findViewById(R.id.ivTitleRight).performClick();
        // The title's right button dials the counsellor's own number from the server data, not one
        // found in the text.
        assertEquals("tel:13900000001", nextStarted(chat).getDataString());

        // the counsellor's reply arrives by push while the app is open
        server.addCounselorMessage("800001", uid, "好的，稍等");
        // The message is put on the server before the push, because the push only prompts the open
        // chat to fetch. The JSON custom content marks it as a counsellor message.
        XGPushManager.deliverTextMessage(chat, "李静", "好的，稍等", "{\"t\":1}");
        // The header row, the first message and the reply give a count of 3.
        waitUntil("reply", () -> list.getAdapter().getCount() == 3);
        assertEquals("好的，稍等", text(row(list, 2), R.id.tvChatContent));
        // Receiving the reply while the chat is open marks it read on the server, which the test
        // reads as "st" equal to "1".
        waitUntil("reply read on the server", () -> serverChat(uid, "好的，稍等").get("st").getAsString().equals("1"));

        // an emoji from the panel and typed text are sent
        chat.findViewById(R.id.ivInputSwitch).performClick();
        // Gives the panel switch time to finish before the visibility check.
        idle(300);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlEmojiChoose).getVisibility());
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vpEmojiChoose);
        GridView emojis = (GridView) pager.getChildAt(0);
        // Emoji position 0 inserts its text code at the cursor, so the sent string starts with
        // that code rather than an image character.
        emojis.performItemClick(null, 0, 0);
        EditText input = (EditText) chat.findViewById(R.id.etChatSendContent);
        input.append("，请帮我规划行程");
        chat.findViewById(R.id.btnChatSend).performClick();
        String sent = "/微笑，请帮我规划行程";
        // Sending clears the input at once, before the post completes.
        assertEquals("", input.getText().toString());
        waitUntil("posted", () -> serverChat(uid, sent) != null);
        // The stored record carries "fr" equal to "1" for this message the user sent.
        assertEquals("1", serverChat(uid, sent).get("fr").getAsString());
        // Row 3 follows the header, the first message and the reply. Its progress bar hides once
        // the post is confirmed.
        waitUntil("sent mark", () -> row(list, 3).findViewById(R.id.pbSending).getVisibility() == View.GONE);
        TextView mine = (TextView) row(list, 3).findViewById(R.id.tvChatContent);
        assertEquals(sent, mine.getText().toString());
        // In the shown bubble, the emoji code is rendered as an ImageSpan.
        span(mine, ImageSpan.class, "/微笑");

        // leaving: back closes the emoji panel, then the screen, which tells the main screen to reload its list
        chat.findViewById(R.id.ivBack).performClick();
        // The first back press only closes the emoji panel, so the second one is what finishes the
        // screen.
        chat.findViewById(R.id.ivBack).performClick();
        assertTrue(chat.isFinishing());
        // The remaining lifecycle steps are driven explicitly, because the main screen is told
        // only while the chat is being torn down.
        screen.pause().stop().destroy();
        Intent told = null;
        // Keeps the last ACTION_CONSULT broadcast. If none was sent, told stays null and the
        // assertion below throws.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.pelrirex.mansinthe.ACTION_CONSULT".equals(i.getAction())) told = i;
        }
        // KEY_UPDATE of 0 is the value this leave sends, and -1 would mean the extra was missing.
        assertEquals(0, told.getIntExtra("com.pelrirex.mansinthe.KEY_UPDATE", -1));
        // the list reloads its unread counts on a background thread
        waitUntil("unread cleared", () -> row(conversations, 1).findViewById(R.id.tvMsgUnRead).getVisibility() == View.GONE);
    }

    private static JsonObject serverNotice(String uid, String title) {
        // Matches across all users' notices by both "uid" and title "t", returning null while the
        // record is absent.
        for (JsonElement e : server.records("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("uid").getAsString().equals(uid) && n.get("t").getAsString().equals(title)) return n;
        }
        return null;
    }

    private static int rowWithText(ListView list, int id, String text) {
        // Renders every row on each call and returns the first position whose view with the given
        // id shows the text, or -1. Rows without that view are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = row(list, i).findViewById(id);
            if (v != null && text.equals(((TextView) v).getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void secretaryNoticesPullBringsAnEventOnceAndTapMarksReadAndOpensTheLink() {
        MainActivity_ main = messagesAfterPull("13700100006", "800002", "欢迎");
        String uid = MyApplication.getUser().getUid();
        ListView conversations = (ListView) main.findViewById(R.id.lvMsgCenter);
        // The header's unread count reflects the one seeded notice before the secretary screen is
        // opened.
        waitUntil("unread notices", () -> "1".equals(text(row(conversations, 0), R.id.tvMsgCenterSecretaryUnReadNum)));
        shadowOf(conversations).performItemClick(0);
        MsgCenterSecretaryActivity_ notices = follow(main, MsgCenterSecretaryActivity_.class);
        // The title shows the unread count in parentheses. It drops to the plain title once that
        // notice is read.
        assertEquals("旅行小秘书(1)", ((TextView) notices.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = (ListView) notices.findViewById(R.id.lvMsg);
        // The notice fetched by the messages tab is already stored and shown before any pull on
        // this screen.
        waitUntil("stored notice", () -> rowWithText(list, R.id.tvMsgTitle, "系统通知") >= 0);

        server.addNotice(uid, "订单通知", "您的订单已确认");
        // The event is added along with a new notice so that a single pull brings back both.
        server.addEvent(uid, server.mobileBaseUrl() + "/event/n", server.baseUrl() + "/img/event.png");
        pull(notices.findViewById(R.id.ptr_layout));
        waitUntil("new notice", () -> rowWithText(list, R.id.tvMsgTitle, "订单通知") >= 0);
        // The refresh indicator must stop once the pull's answer has been handled.
        assertFalse(((PullToRefreshLayout) notices.findViewById(R.id.ptr_layout)).isRefreshing());
        // the event added on the server came with that answer; once closed, later answers do not bring it back
        PopupWindow event = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(event.isShowing());
        // Closing the popup here is what the final assertion relies on to show that later answers
        // do not reopen it.
        event.getContentView().findViewById(R.id.ivPopEventClose).performClick();

        TextView content = (TextView) row(list, rowWithText(list, R.id.tvMsgTitle, "系统通知")).findViewById(R.id.tvMsgContent);
        // The anchor in the notice body becomes a ClickableUrlSpan over its link text, which opens
        // the web view on the href.
        span(content, ClickableUrlSpan.class, "活动").onClick(content);
        Intent link = nextStarted(notices);
        assertEquals(WebViewActivity_.class.getName(), link.getComponent().getClassName());
        assertEquals("http://example.com/n", link.getStringExtra("url"));
        assertEquals("旅行小秘书", ((TextView) notices.findViewById(R.id.tvTitle)).getText().toString());
        // Only the tapped notice is marked read on the server. The order notice added later stays
        // at "0".
        waitUntil("read on the server", () -> serverNotice(uid, "系统通知").get("st").getAsString().equals("1"));
        assertEquals("0", serverNotice(uid, "订单通知").get("st").getAsString());
        assertFalse("closed, the event does not come back", event.isShowing());
    }

    @Test
    public void pushFetchesInTheForegroundNotifiesInTheBackgroundAndTheTapOpensMessages() {
        String uid = signIn("13700100007").getUid();
        // A controller rather than launch, so the screen can be stopped and later given the
        // notification's intent.
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        server.addCounselorMessage("800004", uid, "在吗");
        // Delivered while the main screen is resumed, the push makes the app fetch, which raises
        // the badge to 1 and posts no notification.
        XGPushManager.deliverTextMessage(app, "赵磊", "在吗", "{\"t\":\"1\"}");
        TextView badge = (TextView) main.findViewById(R.id.tvMyUnReadNum);
        waitUntil("fetched in the foreground", () -> "1".equals(badge.getText().toString()) && badge.isShown());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // The home-key broadcast followed by pause and stop is what moves AppForegroundChecker
        // into the background state, checked just below.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        screen.pause().stop();
        assertFalse(AppForegroundChecker.isAppOpen());
        XGPushManager.deliverTextMessage(app, "赵磊", "明天出发", "{\"t\":\"1\"}");
        idle(0);
        // In the background, a single message is shown as notification id 1 with the sender as
        // title and the message as text.
        Notification shown = shadowOf(nm).getNotification(1);
        assertEquals("赵磊", shadowOf(shown).getContentTitle().toString());
        assertEquals("明天出发", shadowOf(shown).getContentText().toString());
        // A second message reuses id 1, so there is still one notification, but its text becomes a
        // summary counting 2.
        XGPushManager.deliverTextMessage(app, "赵磊", "记得带护照", "{\"t\":\"1\"}");
        idle(0);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("您有2条新消息顾问消息，点击查看", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());

        Intent tapped = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        // Handing the tap's saved intent to the stopped screen brings it back on pager page 2 with
        // the messages tab selected, and marks the app open again.
        screen.newIntent(tapped).restart().resume();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tvMainTabMsgCenter).isSelected());
        assertTrue(AppForegroundChecker.isAppOpen());
    }

    // ---- rules and error paths ----

    @Test
    public void exploreConfigComesFromTheCacheUntilItIsTwelveHoursOld() {
        String uid = signIn("13700100011").getUid();
        MainActivity_ first = launch(MainActivity_.class);
        first.findViewById(R.id.tvMainTabExplore).performClick();
        waitUntil("explore config", () -> exploreRows(first).getChildCount() == 5);
        // The cache key is "explore_config_", the uid and a trailing "_".
        waitUntil("cached", () -> OfflineDataStore.getInstance(first).getOfflineObject("explore_config_" + uid + "_") != null);

        // With the base URL on an unreachable port, the next screen can only get its rows from the
        // cache.
        ApiUrls.baseUrl = "http://127.0.0.1:1";
        MainActivity_ cached = launch(MainActivity_.class);
        cached.findViewById(R.id.tvMainTabExplore).performClick();
        // Asserted without waiting, because the cached config is applied as soon as the tab opens.
        assertEquals("from the cache, without the server", 5, exploreRows(cached).getChildCount());

        // twelve hours on, the cached copy has expired and the config is asked for again
        RuntimeEnvironment.getApplication().getSharedPreferences("constant", Context.MODE_PRIVATE).edit()
                .putLong("update_explore_config_time" + uid + "_", System.currentTimeMillis() - 12 * 3600 * 1000L - 1000).commit();
        MainActivity_ expired = launch(MainActivity_.class);
        expired.findViewById(R.id.tvMainTabExplore).performClick();
        // Once the cache has expired, only the failed request remains. The progress bar hides and
        // no rows are built, so the stale copy is not used as a fallback.
        waitUntil("fetch failed", () -> expired.findViewById(R.id.pbExplore).getVisibility() == View.GONE);
        assertEquals(0, exploreRows(expired).getChildCount());
    }

    @Test
    public void customTravelFromExploreGoesOnWithoutACounselorOnVacation() {
        // Counsellor 800004 is the one the server reports as on vacation.
        MainActivity_ main = exploreWithCounselor("13700100012", "800004");
        exploreRow(main, "定制旅行").performClick();
        waitUntil("counsellor state", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent custom = nextStarted(main);
        assertEquals(TravelCustomActivity_.class.getName(), custom.getComponent().getClassName());
        // Custom travel still opens, but without the counsellor extra, and a toast explains why.
        assertNull(custom.getSerializableExtra("counselor"));
        assertEquals("顾问休假中，暂时无法预订", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatMessageThatFailedToSendIsResentAndTheNewConversationIsListedOnLeaving() {
        String uid = signIn("13700100013").getUid();
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tvMainTabMsgCenter).performClick();
        ListView conversations = (ListView) main.findViewById(R.id.lvMsgCenter);
        // Only the secretary header is listed, since this user has no conversation yet.
        assertEquals("no conversation yet", 1, conversations.getAdapter().getCount());
        // a new conversation, as the counsellor's page opens it
        Intent intent = ChatActivity_.createIntentBuilder(main).uid("800002").name("张伟").avatar("").build();
        ActivityController<ChatActivity_> screen = Robolectric.buildActivity(ChatActivity_.class, intent).setup();
        ChatActivity_ chat = screen.get();
        ListView list = (ListView) chat.findViewById(R.id.lvChat);
        // With no history, position 1 holds a placeholder greeting naming the counsellor.
        waitUntil("empty chat", () -> list.getAdapter().getCount() == 2);
        assertEquals("还没有和张伟聊过天，打个招呼吧", text(row(list, 1), R.id.tvChatContent));
        EditText input = (EditText) chat.findViewById(R.id.etChatSendContent);
        View send = chat.findViewById(R.id.btnChatSend);
        // The send button stays disabled while the input is empty.
        assertFalse(send.isEnabled());
        input.setText("你好");
        send.performClick();
        // Row 2 follows the header and the placeholder, and its sending bar hides once the server
        // has the message.
        waitUntil("sent", () -> serverChat(uid, "你好") != null && row(list, 2).findViewById(R.id.pbSending).getVisibility() == View.GONE);

        ApiUrls.baseUrl = "http://127.0.0.1:1";
        input.setText("在吗");
        send.performClick();
        // The failed post leaves row 3 with the error icon visible instead of a completed send.
        waitUntil("send failed", () -> row(list, 3).findViewById(R.id.ivSendError).getVisibility() == View.VISIBLE);
        ApiUrls.baseUrl = server.baseUrl();
        // Tapping the failed row opens a confirm dialog, and its right button resends once the
        // base URL has been restored.
        shadowOf(list).performItemClick(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
        waitUntil("resent", () -> serverChat(uid, "在吗") != null);
        waitUntil("shown as sent", () -> rowWithText(list, R.id.tvChatContent, "在吗") > 0
                && row(list, rowWithText(list, R.id.tvChatContent, "在吗")).findViewById(R.id.ivSendError).getVisibility() == View.GONE);
        // After the resend the list reloads from stored messages: position 0 plus the two sent
        // messages gives 3, and the placeholder is gone.
        waitUntil("reloaded without the placeholder", () -> list.getAdapter().getCount() == 3);
        assertEquals("你好", text(row(list, 1), R.id.tvChatContent));

        chat.findViewById(R.id.ivBack).performClick();
        screen.pause().stop().destroy();
        // Leaving the chat makes the messages list reload, adding the new conversation after the
        // header for a count of 2.
        waitUntil("the new conversation listed", () -> conversations.getAdapter().getCount() == 2
                && "张伟".equals(text(row(conversations, 1), R.id.tvMsgFromName)));
    }

    @Test
    public void notificationSummaryCountsUntilTheChatIsOpened() {
        signIn("13700100014");
        // Forces the background state without any screen, so every push becomes a notification.
        AppForegroundChecker.setAppOpen(false);
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty sender is shown under a fixed default title, and three pushes to id 1 summarize
        // as a count of 3.
        XGPushManager.deliverTextMessage(app, "", "第一条", "{\"t\":\"1\"}");
        XGPushManager.deliverTextMessage(app, "", "第二条", "{\"t\":\"1\"}");
        XGPushManager.deliverTextMessage(app, "", "第三条", "{\"t\":\"1\"}");
        idle(0);
        assertEquals("您有3条新消息顾问消息，点击查看", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
        assertEquals("旅行顾问", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString());

        launch(ChatActivity_.class, ChatActivity_.createIntentBuilder(app).uid("800001").name("李静").build());
        // Opening the chat cancels notification id 1 and resets the count, so the fourth push
        // below shows its own text rather than a count of 4.
        assertNull("opening the chat clears the notification", shadowOf(nm).getNotification(1));
        // Launching the chat marked the app open again, so it is forced back into the background.
        AppForegroundChecker.setAppOpen(false);
        XGPushManager.deliverTextMessage(app, "", "第四条", "{\"t\":\"1\"}");
        idle(0);
        assertEquals("第四条", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
    }

    @Test
    public void emojiDeleteKeyRemovesWholeEmojiCodes() {
        signIn("13700100015");
        ChatActivity_ chat = launch(ChatActivity_.class,
                ChatActivity_.createIntentBuilder(RuntimeEnvironment.getApplication()).uid("800003").name("陈晨").build());
        EditText input = (EditText) chat.findViewById(R.id.etChatSendContent);
        input.setText("好");
        // The cursor sits after the single character, where each emoji is inserted and each delete
        // acts.
        input.setSelection(1);
        chat.findViewById(R.id.ivInputSwitch).performClick();
        idle(300);
        // the switch says what a tap on it brings back
        assertEquals("键盘", chat.findViewById(R.id.ivInputSwitch).getContentDescription());
        GridView emojis = (GridView) ((ViewPager) chat.findViewById(R.id.vpEmojiChoose)).getChildAt(0);
        emojis.performItemClick(null, 0, 0);
        // Position 0 and position 15 append two codes after the character, each inserted whole.
        emojis.performItemClick(null, 15, 15);
        assertEquals("好/微笑/赞", input.getText().toString());
        // Position 20 is the panel's delete key. It removes the whole code before the cursor, so
        // "好/微笑/赞" becomes "好/微笑", then "好", and a final press removes the plain character,
        // leaving "".
        emojis.performItemClick(null, 20, 20);
        assertEquals("好/微笑", input.getText().toString());
        emojis.performItemClick(null, 20, 20);
        assertEquals("好", input.getText().toString());
        emojis.performItemClick(null, 20, 20);
        assertEquals("", input.getText().toString());
    }

    @Test
    public void chatLoadsOlderMessagesWhenScrolledToTheTop() throws Exception {
        String uid = signIn("13700100016").getUid();
        // Twelve messages are seeded, one more page's worth than the chat first shows.
        for (int i = 1; i <= 12; i++) server.addCounselorMessage("800003", uid, "第" + i + "条");
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tvMainTabMsgCenter).performClick();
        pull(main.findViewById(R.id.ptr_layout));
        ListView conversations = (ListView) main.findViewById(R.id.lvMsgCenter);
        waitUntil("conversation", () -> conversations.getAdapter().getCount() == 2
                && text(row(conversations, 1), R.id.tvMsgFromName).length() > 0);
        shadowOf(conversations).performItemClick(1);
        ChatActivity_ chat = follow(main, ChatActivity_.class);
        ListView list = (ListView) chat.findViewById(R.id.lvChat);
        // Position 0 plus the newest ten messages, numbers 3 to 12, gives 11, so the first page
        // holds ten messages.
        waitUntil("newest page", () -> list.getAdapter().getCount() == 11);
        idle(100);
        assertEquals("第3条", text(row(list, 1), R.id.tvChatContent));
        assertEquals("第12条", text(row(list, 10), R.id.tvChatContent));

        // the user scrolls to the top and the list comes to rest there
        list.setSelection(0);
        idle(100);
        // The list must really rest at position 0, since the listener checks the first visible
        // position when scrolling stops.
        assertEquals(0, list.getFirstVisiblePosition());
        // setSelection reports no scroll state, so the listener the chat installed is read by
        // reflection from AbsListView's private field and told that scrolling came to rest.
        Field scrollListener = AbsListView.class.getDeclaredField("mOnScrollListener");
        scrollListener.setAccessible(true);
        ((AbsListView.OnScrollListener) scrollListener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(1000);
        // The remaining two older messages are prepended: position 0 plus all twelve gives 13, and
        // position 1 is now the oldest.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("第1条", text(row(list, 1), R.id.tvChatContent));
    }
}
