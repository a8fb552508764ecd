/*
 * Drives the custom-trip wizard, its confirm screen, the publish success screen, trip project
 * detail and the day-by-day schedule, and checks the request the replacement server stores.
 * wizardToContactPage fills the first two wizard pages the same way each time, wizardToConfirm
 * adds the contact page and returns the intent of the confirm screen, and publish goes on to the
 * success screen; planOf then reads the user's stored request from the server. Every wizard built
 * by those helpers is kept in a list so that its SMS countdown is stopped after each test. Grid
 * and list items are tapped by asking the adapter for a fresh view of the item and clicking a cell
 * inside it, which runs the same handlers as a user's tap.
 */
package com.pelrirex.mansinthe.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.CityChoiceActivity_;
import com.pelrirex.mansinthe.activities.ProjectDetailActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomConfirmActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomPublishSuccessedActivity_;
import com.pelrirex.mansinthe.activities.TravelScheduleActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.order.OrderDetailActivity_;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.PublishRetData;
import com.pelrirex.mansinthe.model.TravelDetails;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.views.ItemText;
import com.pelrirex.mansinthe.views.LayoutCityChoice;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the custom-trip request wizard, its confirmation and success, trip projects and their schedule. */
public class CustomTripJobsTest extends AppTestCase {

    /**
     * Wizards opened through wizardToContactPage; each has its countdown stopped after the test.
     */
    private final List<TravelCustomActivity_> wizards = new ArrayList<>();

    /** The SMS countdown's timer outlives a test; stop it as leaving the app would. */
    @After
    public void stopCountdowns() {
        // Runs after every test, including failed ones; wizards launched directly in a test are
        // not in the list and are not stopped here.
        for (TravelCustomActivity_ w : wizards) w.stopCountdown();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(int id) {
        return app().getString(id);
    }

    /**
     * Returns the clicked view so a caller can check it further; the assertion fails if the view
     * has no click listener.
     */
    private static View click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        return v;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks the cell of a grid (or list) item, as the user taps it. */
    private static void tapCell(AdapterView<?> grid, int position, int cellId) {
        // getView is passed a null convert view, so the adapter builds a new, unattached item view
        // whose cell listener is then triggered.
        View item = grid.getAdapter().getView(position, null, grid);
        assertTrue(item.findViewById(cellId).performClick());
    }

    /** Picks a row of the list in the latest dialog. */
    private static void pickInDialog(int listId, int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ListView lv = (ListView) d.findViewById(listId);
        // The row view, position and id passed are those of the tapped row, so the list's
        // item-click listener gets the same arguments as a real tap.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static int page(Activity a) {
        // The wizard's pages are a ViewPager, so the current item is the page number from 0.
        return ((ViewPager) a.findViewById(R.id.vpPublish)).getCurrentItem();
    }

    private TravelCustomActivity_ wizardToContactPage() {
        return wizardToContactPage(null);
    }

    /**
     * Fills the first two pages of the wizard (to 丽江, 北京 and 青岛 from 上海, a day range of the current month,
     * 5 days, 2 adults, 1 child, 3000 a head) and stops on the phone page.
     */
    private TravelCustomActivity_ wizardToContactPage(CounselorDataItem counselor) {
        // The builder carries the counsellor, which may be null for a request to no particular
        // counsellor.
        TravelCustomActivity_ w = launch(TravelCustomActivity_.class,
                TravelCustomActivity_.intentBuilder(app()).withCounselor(counselor).build());
        // Recorded so that stopCountdowns can stop this wizard's countdown after the test.
        wizards.add(w);
        assertEquals(0, page(w));
        // no destination: the message, and the page stays
        click(w, R.id.btnNext);
        // With no destination chosen, Next shows publish_warn_1 and stays on the first page.
        assertEquals(text(R.string.publish_warn_1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(w));
        GridView hot = (GridView) w.findViewById(R.id.gvCitiesRecommend);
        // The hot-city grid's item 1 becomes the first destination.
        tapCell(hot, 1, R.id.cbCity);
        // "more" opens the region grid and the search
        tapCell(hot, hot.getAdapter().getCount() - 1, R.id.cbCity);
        LayoutCityChoice choice = (LayoutCityChoice) w.findViewById(R.id.llSearchCityTool);
        // The region's cities arrive later, so the grid adapter is awaited before its first item
        // is tapped.
        waitUntil("the region's cities", () -> choice.getMyGridViewAdapter().getCount() > 0);
        assertTrue(choice.getMyGridViewAdapter().getView(0, null, choice).findViewById(R.id.cbCity).performClick());
        type(w, R.id.etTitleSearch, "青岛");
        ListView found = (ListView) choice.findViewById(R.id.lvSearchCitiesByKey);
        // Picks the first match for "青岛"; choosing from the search then empties the search field.
        found.performItemClick(null, 0, 0);
        assertEquals("", ((EditText) w.findViewById(R.id.etTitleSearch)).getText().toString());
        click(w, R.id.btnNext);
        assertEquals(1, page(w));

        // departure city from the city picker
        click(w, R.id.itCitySetOut);
        // The departure item starts the city picker, whose intent is launched here as its own
        // screen.
        Intent pick = nextStarted(w);
        assertEquals(CityChoiceActivity_.class.getName(), pick.getComponent().getClassName());
        CityChoiceActivity_ cities = launch(CityChoiceActivity_.class, pick);
        type(cities, R.id.etTitleSearch, "上海");
        ((ListView) cities.findViewById(R.id.lvSearchCitiesByKey)).performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        // The picker's result code and intent are handed to the wizard as its activity result,
        // which sets the departure city.
        shadowOf(w).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        // no date: the message, and the page stays
        click(w, R.id.btnNext);
        assertEquals(text(R.string.publish_warn_4_date), ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(w));
        click(w, R.id.tvSetOutDay);
        // Row 0 of the day list is a part of the month rather than an exact day, as the form's day
        // type checked later shows.
        pickInDialog(R.id.lvChoices, 0);
        ((EditText) w.findViewById(R.id.inpTravelNum).findViewById(R.id.etNumTravelDay)).setText("5");
        ((EditText) w.findViewById(R.id.inpChildNum).findViewById(R.id.etNumChild)).setText("1");
        // One press of the adult plus raises the adult count to the 2 that the form carries.
        w.findViewById(R.id.inpAdultNum).findViewById(R.id.ivPlusChild).performClick();
        type(w, R.id.etCharge, "3000");
        // With the dates, day count, travellers and budget filled in, Next moves to the contact
        // page.
        click(w, R.id.btnNext);
        assertEquals(2, page(w));
        return w;
    }

    /** The wizard with the phone page filled in: the intent of the confirm screen it opens once the server has checked the code. */
    private Intent wizardToConfirm(String phone) {
        // The wizard runs to the contact page, which is filled in differently for signed-out and
        // signed-in users.
        TravelCustomActivity_ w = wizardToContactPage();
        // A signed-out user has an empty phone field, so the empty-phone refusal is checked before
        // the phone is typed.
        if (MyApplication.getUser() == null) {
            // no phone: the message, and the page stays
            click(w, R.id.btnNext);
            assertEquals(text(R.string.publish_warn_6_phone), ShadowToast.getTextOfLatestToast());
            assertEquals(2, page(w));
            type(w, R.id.etContactPhone, phone);
        } else {
            // A signed-in user's phone is already in the field.
            assertEquals(phone, ((EditText) w.findViewById(R.id.etContactPhone)).getText().toString());
        }
        click(w, R.id.btnGetAuthCode);
        waitUntil("the SMS code", () -> server.lastSmsCode(phone) != null);
        type(w, R.id.etContactName, "张三");
        // The code typed is the one the server sent, which the server checks before the confirm
        // screen opens.
        type(w, R.id.etContactAuthCode, server.lastSmsCode(phone));
        click(w, R.id.btnNext);
        // The confirm screen opens only after the server answers, so the queue is peeked until an
        // intent is there.
        waitUntil("the confirm screen", () -> shadowOf(w).peekNextStartedActivity() != null);
        Intent confirm = nextStarted(w);
        assertEquals(TravelCustomConfirmActivity_.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    @Test
    public void wizardChecksSmsCodeOnServerBeforeConfirm() {
        // Starts signed out, so the wizard goes through the empty-phone check.
        MyApplication.setUser(null);
        String phone = "13711000001";
        Intent confirm = wizardToConfirm(phone);
        // The whole form reaches the confirm screen as the serializable "travelCustomForm" extra.
        TravelDetails form = (TravelDetails) confirm.getSerializableExtra("travelCustomForm");
        // City ids and names keep the order in which the cities were chosen: the hot city, the
        // region city, then the searched one.
        assertEquals("530700,110100,370200", form.getCityIds());
        assertEquals("丽江,北京,青岛", form.getCityNames());
        assertEquals("310100", form.getSetOutCityId());
        assertEquals("5", form.getTravelDays());
        assertEquals("2", form.getAdultNum());
        assertEquals("1", form.getChildNum());
        assertTrue(form.getSetOutDayType().matches("[123]")); // a part of the month
        assertEquals("3000", form.getCharge());
        // "0" records that a budget was given.
        assertEquals("0", form.getChargeEmpty());
        assertEquals(phone, form.getContactPhone());
        assertEquals("张三", form.getContactName());
    }

    /**
     * The latest dialog, which must be showing; used after each click that should open one.
     */
    private static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void confirmSendsChosenPreferencesAndLogsTheUserIn() {
        MyApplication.setUser(null);
        String phone = "13711000002";
        TravelCustomConfirmActivity_ c = launch(TravelCustomConfirmActivity_.class, wizardToConfirm(phone));
        assertEquals("丽江,北京,青岛", ((TextView) c.findViewById(R.id.tvConfirmWhereToGo)).getText().toString());
        assertEquals("张三", ((TextView) c.findViewById(R.id.tvConfirmName)).getText().toString());

        click(c, R.id.itTravelService);
        Dialog d = latestDialog();
        GridView services = (GridView) d.findViewById(R.id.gvTravelService);
        // The first two services are chosen, and the item lists their names joined by commas.
        tapCell(services, 0, R.id.cbCity);
        tapCell(services, 1, R.id.cbCity);
        d.findViewById(R.id.btnConfirm).performClick();
        assertEquals("机票,酒店", ((ItemText) c.findViewById(R.id.itTravelService)).getTextViewContent().getText().toString());

        click(c, R.id.itTravelTheme);
        d = latestDialog();
        GridView themes = (GridView) d.findViewById(R.id.gvThemes);
        tapCell(themes, 1, R.id.cbCity);
        // The last theme cell opens the custom-theme entry; its text is added with tvConfirm
        // before the dialog is closed.
        tapCell(themes, themes.getAdapter().getCount() - 1, R.id.cbCity);
        ((EditText) d.findViewById(R.id.etThemeCustom)).setText("自驾");
        d.findViewById(R.id.tvConfirm).performClick();
        d.findViewById(R.id.btnConfirm).performClick();

        click(c, R.id.itTravelType);
        d = latestDialog();
        // Style item 2 is stored as tripType "3".
        tapCell((GridView) d.findViewById(R.id.gvTravelStyle), 2, R.id.cbCity);
        d.findViewById(R.id.btnConfirm).performClick();

        click(c, R.id.itTravelContactTime);
        d = latestDialog();
        ListView times = (ListView) d.findViewById(R.id.lvContact);
        // The last row of the contact-time list is the QQ row, whose input field is revealed and
        // filled.
        int qqRow = times.getAdapter().getCount() - 1;
        times.performItemClick(null, qqRow, qqRow);
        ((EditText) times.getAdapter().getView(qqRow, null, times).findViewById(R.id.etContactInput)).setText("123456789");
        d.findViewById(R.id.btnConfirm).performClick();

        click(c, R.id.btnConfirm);
        waitUntil("the success screen", () -> shadowOf(c).peekNextStartedActivity() != null);
        assertEquals(TravelCustomPublishSuccessedActivity_.class.getName(), nextStarted(c).getComponent().getClassName());
        // submitting logged the new user in
        String uid = server.uidByPhone(phone);
        assertEquals(uid, MyApplication.getUser().getUid());
        // Here the push account is compared with the uid exactly as the server gives it.
        assertEquals(uid, XGPushManager.getRegisteredAccount());
        JsonObject plan = planOf(uid);
        assertEquals("530700,110100,370200", plan.get("toZoneid").getAsString());
        assertEquals("机票,酒店", plan.get("needServices").getAsString());
        // The chosen theme name and the custom theme are joined with a comma.
        assertEquals("美食之旅,自驾", plan.get("tripThemes").getAsString());
        assertEquals("3", plan.get("tripType").getAsString());
        // The QQ row is stored as contactTime "3", with the number in the plan's qq field.
        assertEquals("3", plan.get("contactTime").getAsString());
        assertEquals("123456789", plan.get("qq").getAsString());
    }

    /** Publishes a request through the wizard and the confirm screen: the intent of the success screen. */
    private Intent publish(String phone) {
        // Adds the confirm screen's default choices to wizardToConfirm and returns the success
        // screen's intent without launching it.
        TravelCustomConfirmActivity_ c = launch(TravelCustomConfirmActivity_.class, wizardToConfirm(phone));
        click(c, R.id.btnConfirm);
        waitUntil("the success screen", () -> shadowOf(c).peekNextStartedActivity() != null);
        return nextStarted(c);
    }

    /** The server's record of the user's latest request. */
    private static JsonObject planOf(String uid) {
        JsonObject plan = null;
        // Every plan of the user is passed over and the last one seen is kept, so with several
        // requests the latest record wins.
        for (JsonElement e : server.records("plans"))
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) plan = e.getAsJsonObject();
        // A user with no stored plan fails the test here instead of returning null.
        assertNotNull(plan);
        return plan;
    }

    @Test
    public void publishSuccessSharesAndOpensTheOrder() {
        String phone = "13711000003";
        // Signed in, so the wizard finds the phone already filled in.
        signIn(phone);
        TravelCustomPublishSuccessedActivity_ s = launch(TravelCustomPublishSuccessedActivity_.class, publish(phone));
        String planID = planOf(server.uidByPhone(phone)).get("id").getAsString();
        // With no event in the publish result, the success screen shows this fixed matching text
        // and the share row.
        assertEquals("需求已发布，顾问将尽快与您联系", ((TextView) s.findViewById(R.id.tvPublishSuccessMatching)).getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llShare).getVisibility());
        click(s, R.id.btnShare);
        Intent share = nextStarted(s);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("我在定制旅行", share.getStringExtra("title"));
        assertEquals("去丽江,北京,青岛的定制行程", share.getStringExtra("content"));
        // The shared link ends with the plan's id as its plan parameter.
        assertTrue(share.getStringExtra("url").endsWith("/diy/share?plan=" + planID));

        click(s, R.id.btnScanMyTravelCustom);
        Intent order = nextStarted(s);
        assertEquals(OrderDetailActivity_.class.getName(), order.getComponent().getClassName());
        assertEquals(planID, order.getStringExtra("planID"));
        // Opening the order also finishes the success screen.
        assertTrue(s.isFinishing());
        OrderDetailActivity_ detail = launch(OrderDetailActivity_.class, order);
        // The order screen loads the plan from the server and shows its destinations.
        waitUntil("the order", () -> "丽江,北京,青岛".equals(((TextView) detail.findViewById(R.id.tvPlanToCity)).getText().toString()));
    }

    @Test
    public void publishSuccessWithAnEventOpensItsLink() {
        // Gson parses this single-quoted, unquoted-key JSON in its lenient mode; the publish
        // result carries an empty hint and an event with a button label and a link.
        PublishRetData ret = new Gson().fromJson("{planID:'1', hint:'', event:{btn:'去看看', link:'http://127.0.0.1/event'}}", PublishRetData.class);
        TravelCustomPublishSuccessedActivity_ s = launch(TravelCustomPublishSuccessedActivity_.class,
                TravelCustomPublishSuccessedActivity_.intentBuilder_(app()).withPublishRet(ret).getIntent());
        // With an empty hint the matching text is the publish_successed_matching resource.
        assertEquals(text(R.string.publish_successed_matching), ((TextView) s.findViewById(R.id.tvPublishSuccessMatching)).getText().toString());
        // The event's label replaces the share button's text, and the button opens the event link
        // in the web view.
        assertEquals("去看看", ((TextView) s.findViewById(R.id.btnShare)).getText().toString());
        click(s, R.id.btnShare);
        Intent web = nextStarted(s);
        assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/event", web.getStringExtra("url"));
    }

    /** The counsellor the home screen cached for the signed-in user (OfflineDataStore "my_counselor_<uid>"). */
    private static void cacheMyCounselor(String uid, String cuid) throws Exception {
        // The cached object has code "0" and a consultant with the given uid, the shape that the
        // project screen reads the user's own counsellor from.
        MyCounselor mine = new Gson().fromJson("{code:'0', data:{consultant:{uid:'" + cuid + "'}}}", MyCounselor.class);
        // Stored with an empty third argument under "my_counselor_<uid>".
        OfflineDataStore.getInstance(app()).insertOrReplaceObject(mine, "my_counselor_" + uid, "");
    }

    private static String str(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void projectDetailFavorsSharesGradesAndBooksWithItsCounselor() throws Exception {
        String phone = "13711000004";
        cacheMyCounselor(signIn(phone).getUid(), "800001");
        // The project is opened through an in-app link path, so the test also covers mapping that
        // path to the detail screen.
        Intent open = AppUtils.getIntentForUrl(app(), "/applink/custom_trip_project/detail?project_id=3001", false);
        ProjectDetailActivity_ p = launch(ProjectDetailActivity_.class, open);
        waitUntil("the project", () -> str(p, R.id.tvProjectTitle).equals("日本关西赏枫7日"));
        // The favor label reads "N人喜欢"; the expected text after one favor is N+1 with the same
        // suffix, e.g. "12人喜欢" gives "13人喜欢".
        String favored = (Integer.parseInt(str(p, R.id.btnProjectFavors).replace("人喜欢", "")) + 1) + "人喜欢";
        // grades: each number with its unit in the red span
        CharSequence grades = ((TextView) p.findViewById(R.id.tvCommentGrade)).getText();
        assertEquals("专业程度5分 | 服务态度5分 | 行程满意4分", grades.toString());
        Spanned sp = (Spanned) grades;
        ForegroundColorSpan[] red = sp.getSpans(0, sp.length(), ForegroundColorSpan.class);
        // Each of the three grades has one red span, covering just the number and its unit.
        assertEquals(3, red.length);
        StringBuilder marked = new StringBuilder();
        for (ForegroundColorSpan r : red) marked.append(grades.subSequence(sp.getSpanStart(r), sp.getSpanEnd(r))).append(' ');
        // The span texts, each followed by a space, are the three "N分" parts in order.
        assertEquals("5分 5分 4分 ", marked.toString());

        click(p, R.id.btnProjectFavors);
        waitUntil("the favor", () -> str(p, R.id.btnProjectFavors).equals(favored));
        // A project the user has favored cannot be favored again from this screen.
        assertFalse(p.findViewById(R.id.btnProjectFavors).isEnabled());

        click(p, R.id.ivTitleRight);
        Intent share = nextStarted(p);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("日本关西赏枫7日", share.getStringExtra("title"));

        // The booking button is shown because the project's counsellor, 800001, is the one cached
        // as the user's own.
        assertEquals(View.VISIBLE, p.findViewById(R.id.btnCustomTravel).getVisibility());
        click(p, R.id.btnCustomTravel);
        waitUntil("the booking", () -> shadowOf(p).peekNextStartedActivity() != null);
        Intent book = nextStarted(p);
        assertEquals(TravelCustomActivity_.class.getName(), book.getComponent().getClassName());
        // Booking opens the wizard with that counsellor as the "counselor" extra.
        assertEquals("800001", ((CounselorDataItem) book.getSerializableExtra("counselor")).getUid());

        // the favor stays: a new visit shows it done, and the server keeps the count
        ProjectDetailActivity_ again = launch(ProjectDetailActivity_.class, open);
        // The new screen shows the raised count and a disabled favor button, as it did after the
        // click.
        waitUntil("the project", () -> str(again, R.id.btnProjectFavors).equals(favored));
        assertFalse(again.findViewById(R.id.btnProjectFavors).isEnabled());
    }

    @Test
    public void scheduleShowsEveryDayAndJumpsFromTheOverview() {
        signIn("13711000005");
        // Opens project 3002 through the builder with its id, rather than through an in-app link.
        ProjectDetailActivity_ p = launch(ProjectDetailActivity_.class,
                ProjectDetailActivity_.intentBuilder(app()).setProjectId("3002").get());
        waitUntil("the project", () -> str(p, R.id.tvProjectTitle).equals("巴厘岛蜜月6日"));
        click(p, R.id.llScheduleDetail);
        TravelScheduleActivity_ s = follow(p, TravelScheduleActivity_.class);
        // The schedule lays out its days when the window gains focus, so focus is given by calling
        // the callback directly.
        s.onWindowFocusChanged(true); // as the window gets its focus
        ListView days = (ListView) s.findViewById(R.id.lvSchedule);
        int n = days.getAdapter().getCount();
        // Each day of the six-day project becomes one row.
        assertEquals("one day each of the project's 6", 6, n);
        View day1 = days.getAdapter().getView(0, null, days);
        // The time column of the first row reads "第1".
        assertEquals("第1", ((TextView) day1.findViewById(R.id.tvScheduleTime)).getText().toString());
        assertTrue(((TextView) day1.findViewById(R.id.tvScheduleTitle)).getText().toString().startsWith("第1天"));
        Spanned eat = (Spanned) ((TextView) day1.findViewById(R.id.tvScheduleEat)).getText();
        // The first day's meals line has three ImageSpans.
        assertEquals(3, eat.getSpans(0, eat.length(), ImageSpan.class).length);

        click(s, R.id.ivScheduleOverview);
        // The overview opens as a popup window, the latest one the application has seen.
        PopupWindow overview = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(overview);
        assertTrue(overview.isShowing());
        ListView ov = (ListView) overview.getContentView().findViewById(R.id.lvScheduleOverview);
        // The overview lists exactly the schedule's days.
        assertEquals(n, ov.getAdapter().getCount());
        // Choosing the last day closes the popup, while the overview button stays visible.
        ov.performItemClick(null, n - 1, n - 1);
        assertFalse(overview.isShowing());
        assertEquals(View.VISIBLE, s.findViewById(R.id.ivScheduleOverview).getVisibility());
        // the overview opens again on the day chosen
        click(s, R.id.ivScheduleOverview);
        // Reopening marks the chosen day's title as selected and no other; the same list view is
        // reused, so its adapter reflects the choice.
        assertTrue(ov.getAdapter().getView(n - 1, null, ov).findViewById(R.id.tvScheduleOvTitle).isSelected());
        assertFalse(ov.getAdapter().getView(0, null, ov).findViewById(R.id.tvScheduleOvTitle).isSelected());
    }

    private static void back(Activity a) {
        // Passes a back-key down event straight to the activity's onKeyDown, as the system does
        // when back is pressed.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void destinationsToggleAndBackClosesTheSearchBeforeAskingToLeave() {
        TravelCustomActivity_ w = launch(TravelCustomActivity_.class);
        GridView hot = (GridView) w.findViewById(R.id.gvCitiesRecommend);
        // Tapping the same hot city twice leaves it unchosen, so Next still refuses with
        // publish_warn_1.
        tapCell(hot, 0, R.id.cbCity);
        tapCell(hot, 0, R.id.cbCity);
        // a city tapped twice is not chosen
        click(w, R.id.btnNext);
        assertEquals(0, page(w));
        assertEquals(text(R.string.publish_warn_1), ShadowToast.getTextOfLatestToast());
        tapCell(hot, 0, R.id.cbCity);
        tapCell(hot, 1, R.id.cbCity);
        tapCell(hot, 2, R.id.cbCity);
        // removing the first chosen city from the chosen grid keeps the others, in order
        tapCell((GridView) w.findViewById(R.id.gvCityChoice), 0, R.id.cbCity);
        // The form's ids are those of the second and third hot cities.
        assertEquals("530700,350200", w.travelForm.getCityIds());
        assertEquals(2, ((GridView) w.findViewById(R.id.gvCityChoice)).getAdapter().getCount());

        // back with the search open closes the search, and does not ask to leave
        tapCell(hot, hot.getAdapter().getCount() - 1, R.id.cbCity);
        assertEquals(View.VISIBLE, w.findViewById(R.id.etTitleSearch).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.llSearchCityTool).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        back(w);
        // The same Dialog object as before means back opened no new dialog; it only closed the
        // search.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertFalse(w.isFinishing());
        // with the search closed (as the screen opens), back asks before leaving
        TravelCustomActivity_ other = launch(TravelCustomActivity_.class);
        // On a fresh wizard the search is closed, so back asks before leaving.
        back(other);
        Dialog leave = latestDialog();
        assertEquals(text(R.string.publish_back_warn), ((TextView) leave.findViewById(R.id.tvDlgWarnTitle)).getText().toString());
        // The right button agrees to leave, which finishes the wizard.
        leave.findViewById(R.id.tvDlgRight).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void changingTheMonthDropsTheDayAndADayOfALaterMonthIsAnExactDate() {
        TravelCustomActivity_ w = launch(TravelCustomActivity_.class);
        tapCell((GridView) w.findViewById(R.id.gvCitiesRecommend), 0, R.id.cbCity);
        click(w, R.id.btnNext);
        click(w, R.id.tvSetOutDay);
        // A part of the month is chosen first, so that changing the month can be seen to drop it.
        pickInDialog(R.id.lvChoices, 0);
        // a later month: the next one this year, or the first of next year's
        click(w, R.id.tvSetOutMonth);
        // If the month list has more than one entry, its second is a later month this year;
        // otherwise next year is chosen in the year list.
        if (((ListView) latestDialog().findViewById(R.id.lvChoices)).getAdapter().getCount() > 1) {
            pickInDialog(R.id.lvChoices, 1);
        } else {
            latestDialog().dismiss();
            click(w, R.id.tvSetOutYear);
            pickInDialog(R.id.lvChoices, 1);
        }
        // Changing the month resets the day to the no-choice text, and Next refuses with the date
        // message.
        assertEquals(text(R.string.date_no_choice), str(w, R.id.tvSetOutDay));
        click(w, R.id.btnNext);
        assertEquals(text(R.string.publish_warn_4_date), ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(w));
        // after the four parts of the month come its days, from the 1st
        click(w, R.id.tvSetOutDay);
        // Rows 0 to 3 are the four parts of the month, so row 4 is the 1st.
        pickInDialog(R.id.lvChoices, 4);
        assertEquals("1" + text(R.string.day), str(w, R.id.tvSetOutDay));
        Calendar first = Calendar.getInstance();
        // Builds local midnight of the 1st of the chosen year and month, with the year and month
        // read from the labels with their unit text removed.
        first.clear();
        first.set(Integer.parseInt(str(w, R.id.tvSetOutYear).replace(text(R.string.year), "")),
                Integer.parseInt(str(w, R.id.tvSetOutMonth).replace(text(R.string.month), "")) - 1, 1);
        // The chosen date lies in the future.
        assertTrue(first.getTimeInMillis() > System.currentTimeMillis());
        // The exact date is stored in whole seconds, e.g. a midnight of 1 700 000 000 000 ms since
        // the epoch is stored as "1700000000".
        assertEquals("" + first.getTimeInMillis() / 1000, w.travelForm.getSetOutDate());
        // Day type "0" marks an exact date, unlike the parts of the month.
        assertEquals("0", w.travelForm.getSetOutDayType());
        click(w, R.id.btnNext);
        assertEquals(2, page(w));
    }

    @Test
    public void contactPageRefusesABadPhoneAMissingNameAndAWrongCode() {
        // Signed out, so the contact page starts empty.
        MyApplication.setUser(null);
        String phone = "13711000006";
        TravelCustomActivity_ w = wizardToContactPage();
        // A seven-digit phone is refused by the code button, which stays enabled because no
        // countdown starts.
        type(w, R.id.etContactPhone, "1371100");
        click(w, R.id.btnGetAuthCode);
        assertEquals(text(R.string.publish_warn_6_phone_format), ShadowToast.getTextOfLatestToast());
        assertTrue(w.findViewById(R.id.btnGetAuthCode).isEnabled());
        type(w, R.id.etContactPhone, phone);
        click(w, R.id.btnGetAuthCode);
        waitUntil("the SMS code", () -> server.lastSmsCode(phone) != null);
        // The countdown runs from here, and a tick it queues is used at the end of the test.
        waitUntil("the countdown", () -> !w.findViewById(R.id.btnGetAuthCode).isEnabled());
        String code = server.lastSmsCode(phone);
        // A code sure to differ from the real one: "111111" if the server sent "000000", otherwise
        // "000000".
        type(w, R.id.etContactAuthCode, code.equals("000000") ? "111111" : "000000");
        click(w, R.id.btnNext);
        // The missing name is refused on the device before the code is sent to the server.
        assertEquals(text(R.string.publish_warn_6_contact), ShadowToast.getTextOfLatestToast());
        type(w, R.id.etContactName, "李四");
        click(w, R.id.btnNext);
        // The server's refusal of the wrong code is shown as the app's message for error -2004,
        // and nothing is started.
        String refused = ErrorCodes.getErrorMessage(w, "-2004");
        waitUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, page(w));
        assertNull(shadowOf(w).peekNextStartedActivity());
        // the confirm screen coming back published closes the wizard
        type(w, R.id.etContactAuthCode, code);
        click(w, R.id.btnNext);
        waitUntil("the confirm screen", () -> shadowOf(w).peekNextStartedActivity() != null);
        // The confirm screen reporting RESULT_OK, i.e. published, finishes the wizard.
        shadowOf(w).receiveResult(nextStarted(w), Activity.RESULT_OK, null);
        assertTrue(w.isFinishing());
        // the screen goes while the countdown runs: a tick it had already queued runs harmlessly after
        long tick = System.currentTimeMillis() + 1100;
        while (System.currentTimeMillis() < tick) pause();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(w);
        // Runs the queued tick after destruction; the test passes only if it throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmDialogsKeepTheirLimitsAndUntouchedChoicesSendDefaults() {
        // Builds the form by hand to open the confirm screen directly, then checks each dialog's
        // limits and what an untouched choice sends.
        String phone = "13711000007";
        signIn(phone);
        TravelDetails form = new TravelDetails();
        form.setCityIds("510100");
        form.setCityNames("成都");
        form.setSetOutCityId("110100");
        form.setSetOutCityName("北京");
        // Departure 40 days from now in seconds, with day type "0", i.e. an exact date.
        form.setSetOutDate("" + (System.currentTimeMillis() / 1000 + 40 * 86400));
        form.setSetOutDayType("0");
        form.setContactPhone(phone);
        form.setContactName("王五");
        Intent i = TravelCustomConfirmActivity_.builder(app()).build();
        i.putExtra("travelCustomForm", form);
        TravelCustomConfirmActivity_ c = launch(TravelCustomConfirmActivity_.class, i);
        // With no budget in the form, the per-person line shows the adjust-yes text.
        assertEquals(text(R.string.travel_custom_confirm_charge_adjust_yes), str(c, R.id.tvConfirmChargePer));

        // QQ time: empty and malformed numbers are refused and the dialog stays
        click(c, R.id.itTravelContactTime);
        Dialog d = latestDialog();
        ListView times = (ListView) d.findViewById(R.id.lvContact);
        int qqRow = times.getAdapter().getCount() - 1;
        times.performItemClick(null, qqRow, qqRow);
        // Confirming the QQ row with an empty number is refused with publish_warn_6_qq.
        d.findViewById(R.id.btnConfirm).performClick();
        assertEquals(text(R.string.publish_warn_6_qq), ShadowToast.getTextOfLatestToast());
        ((EditText) times.getAdapter().getView(qqRow, null, times).findViewById(R.id.etContactInput)).setText("01234");
        // "01234" is refused with the QQ format message, and the dialog stays open.
        d.findViewById(R.id.btnConfirm).performClick();
        assertEquals(text(R.string.publish_warn_6_qq_format), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // another time closes at once, without QQ
        times.performItemClick(null, 1, 1);
        assertFalse(d.isShowing());
        String[] timesText = c.getResources().getStringArray(R.array.contact_time);
        assertEquals(timesText[1], ((ItemText) c.findViewById(R.id.itTravelContactTime)).getTextViewContent().getText().toString());

        // at most five themes
        click(c, R.id.itTravelTheme);
        d = latestDialog();
        GridView themes = (GridView) d.findViewById(R.id.gvThemes);
        // Taps six themes; the sixth is refused with the limit message, so only the first five
        // stay chosen.
        for (int t = 0; t < 6; t++) tapCell(themes, t, R.id.cbCity);
        assertEquals(text(R.string.publish_warn_2_theme_num_limit), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btnConfirm).performClick();

        // a service tapped twice is dropped
        click(c, R.id.itTravelService);
        d = latestDialog();
        GridView services = (GridView) d.findViewById(R.id.gvTravelService);
        tapCell(services, 0, R.id.cbCity);
        // Tapping service 0 twice unchooses it, so only service 2 is sent.
        tapCell(services, 0, R.id.cbCity);
        tapCell(services, 2, R.id.cbCity);
        d.findViewById(R.id.btnConfirm).performClick();

        click(c, R.id.btnConfirm);
        waitUntil("the success screen", () -> shadowOf(c).peekNextStartedActivity() != null);
        JsonObject plan = planOf(server.uidByPhone(phone));
        String[] themeNames = c.getResources().getStringArray(R.array.themes);
        // The five themes are sent as the first five theme names joined by commas.
        assertEquals(String.join(",", Arrays.copyOf(themeNames, 5)), plan.get("tripThemes").getAsString());
        assertEquals("签证", plan.get("needServices").getAsString());
        // contactTime "1" is row 1 of the list, and no QQ number is sent.
        assertEquals("1", plan.get("contactTime").getAsString());
        assertEquals("", plan.get("qq").getAsString());
        // the style never opened: the default, the last of travel_style_id
        int[] styles = c.getResources().getIntArray(R.array.travel_style_id);
        // The style dialog was never opened, so the last id in travel_style_id is sent, and no
        // budget is sent.
        assertEquals("" + styles[styles.length - 1], plan.get("tripType").getAsString());
        assertEquals("", plan.get("budgetPerPerson").getAsString());
    }

    @Test
    public void projectFavorTwiceIsRefusedByTheServer() {
        signIn("13711000008");
        Intent open = ProjectDetailActivity_.intentBuilder(app()).setProjectId("3003").get();
        ProjectDetailActivity_ p = launch(ProjectDetailActivity_.class, open);
        // Any non-empty title means the project has loaded.
        waitUntil("the project", () -> str(p, R.id.tvProjectTitle).length() > 0);
        String before = str(p, R.id.btnProjectFavors);
        click(p, R.id.btnProjectFavors);
        waitUntil("the favor", () -> !p.findViewById(R.id.btnProjectFavors).isEnabled());
        // a new install (no local record) of the same user
        p.getSharedPreferences("favor_pid", 0).edit().clear().commit();
        ProjectDetailActivity_ again = launch(ProjectDetailActivity_.class, open);
        waitUntil("the project", () -> str(again, R.id.tvProjectTitle).length() > 0);
        assertTrue(again.findViewById(R.id.btnProjectFavors).isEnabled());
        // The server has counted the first favor, so the new screen shows a different count.
        assertFalse(before.equals(str(again, R.id.btnProjectFavors)));
        String counted = str(again, R.id.btnProjectFavors);
        click(again, R.id.btnProjectFavors);
        String liked = text(R.string.project_had_liked);
        // The server refuses the second favor, the screen shows project_had_liked, and the count
        // does not change.
        waitUntil("the refusal", () -> liked.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(counted, str(again, R.id.btnProjectFavors));
    }

    @Test
    public void bookingIsOfferedForOwnCounselorAndRefusedOnVacation() throws Exception {
        String phone = "13711000009";
        String uid = signIn(phone).getUid();
        // a request to counsellor 800004 (on vacation), whose project the counsellor then makes
        CounselorDataItem away = new Gson().fromJson("{uid:'800004', name:'赵磊'}", CounselorDataItem.class);
        TravelCustomActivity_ w = wizardToContactPage(away);
        click(w, R.id.btnGetAuthCode);
        waitUntil("the SMS code", () -> server.lastSmsCode(phone) != null);
        type(w, R.id.etContactName, "张三");
        type(w, R.id.etContactAuthCode, server.lastSmsCode(phone));
        click(w, R.id.btnNext);
        waitUntil("the confirm screen", () -> shadowOf(w).peekNextStartedActivity() != null);
        TravelCustomConfirmActivity_ c = launch(TravelCustomConfirmActivity_.class, nextStarted(w));
        click(c, R.id.btnConfirm);
        waitUntil("the success screen", () -> shadowOf(c).peekNextStartedActivity() != null);
        nextStarted(c);
        JsonObject plan = planOf(uid);
        String planID = plan.get("id").getAsString();
        assertEquals("800004", plan.get("cuid").getAsString());
        // The new request to a named counsellor is stored with cuid 800004 and stat "60".
        assertEquals("60", plan.get("stat").getAsString());
        server.advancePlan(planID);
        // The server's plan is advanced twice, after which it carries the id of a project by that
        // counsellor.
        server.advancePlan(planID);
        String projectID = planOf(uid).get("projectID").getAsString();

        Intent open = ProjectDetailActivity_.intentBuilder(app()).setProjectId(projectID).get();
        ProjectDetailActivity_ p = launch(ProjectDetailActivity_.class, open);
        waitUntil("the project", () -> str(p, R.id.tvProjectTitle).length() > 0);
        // not the user's own counsellor: no booking
        assertEquals(View.GONE, p.findViewById(R.id.btnCustomTravel).getVisibility());
        // Caches 800004 as the user's counsellor, so a new screen offers booking.
        cacheMyCounselor(uid, "800004");
        ProjectDetailActivity_ mine = launch(ProjectDetailActivity_.class, open);
        waitUntil("the project", () -> str(mine, R.id.tvProjectTitle).length() > 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnCustomTravel).getVisibility());
        click(mine, R.id.btnCustomTravel);
        String vacation = text(R.string.counselor_vacation);
        // Booking a counsellor on vacation shows counselor_vacation and starts nothing.
        waitUntil("the vacation notice", () -> vacation.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mine).peekNextStartedActivity());
    }
}
