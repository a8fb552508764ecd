/*
 * Robolectric tests drive the app's app-wide features: the Me tab of the main screen, settings and
 * cache clearing, the update check and download, web pages with sign-in and their script bridge,
 * app-link routing, the server event popup, sharing, first-start side effects, crash logging and
 * shake reporting. Small helpers at the top bring a screen into a known state (meTab, settings,
 * page) or read back what happened (started, latestDialogText, loadedUrl, fetch, js). Each test
 * then clicks, calls the bridge or feeds events, and asserts on the next started intent, dialog,
 * toast or result. State is shared across calls and tests: the signed-in user in MyApplication,
 * the EventBus singleton, static ApiUrls fields and the shadow queues of started activities and
 * services, so tests drain those queues in order and unregister bus listeners in finally blocks.
 */
package com.pelrirex.mansinthe.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.BugtagsService;
import com.bugtags.library.fab.FabController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.ChatActivity_;
import com.pelrirex.mansinthe.activities.CommentRecordsActivity_;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.pelrirex.mansinthe.activities.ProjectDetailActivity_;
import com.pelrirex.mansinthe.activities.RecommendLineActivity_;
import com.pelrirex.mansinthe.activities.SearchCounselorBindActivity_;
import com.pelrirex.mansinthe.activities.ServiceRecordsActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrdersActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelOrdersActivity_;
import com.pelrirex.mansinthe.activities.my.EditPwdActivity_;
import com.pelrirex.mansinthe.activities.my.SettingActivity_;
import com.pelrirex.mansinthe.activities.order.OrderDetailActivity_;
import com.pelrirex.mansinthe.activities.order.OrdersActivity_;
import com.pelrirex.mansinthe.activities.wallet.WalletActivity_;
import com.pelrirex.mansinthe.data.CityInfo;
import com.pelrirex.mansinthe.data.EmptyRecord;
import com.pelrirex.mansinthe.dlg.ADWebViewDialog;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.service.UpgradeService;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppServiceManager;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.views.SDWebView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.squareup.otto.Subscribe;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: the Me tab, settings, web pages, app links, the event popup, update, share and the app-wide parts. */
public class AppWideJobsTest extends AppTestCase {

    /**
     * Gives the class name of the next intent the activity started, or null when its queue is
     * empty, so a test can compare against a screen's class name in one line.
     */
    private static String started(Activity from) {
        Intent next = nextStarted(from);
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * setup runs the controller through create, start and resume before the tab is clicked, so the
     * tab's views exist and can be found.
     */
    private static MainActivity_ meTab(ActivityController<MainActivity_> c) {
        MainActivity_ main = c.setup().get();
        main.findViewById(R.id.tvMainTabMy).performClick();
        // The main looper is advanced by 600 ms so that work the tab switch posts with a delay
        // runs before the wait below starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The settings row is the last thing the test needs on this tab; waiting on it means the
        // tab has been built.
        waitUntil("me tab", () -> main.findViewById(R.id.rlMySetting) != null);
        while (nextStarted(main) != null) ;
        return main;
    }

    @Test
    public void meTabShowsTheProfileAndOpensOrdersFlightsHotelsAndAccountPages() {
        // The phone number picks the user; later assertions read that user back through
        // MyApplication.getUser().
        signIn("13701500001");
        MainActivity_ main = meTab(Robolectric.buildActivity(MainActivity_.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlMyLoginSuccess).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llMyUnLogin).getVisibility());
        assertEquals(MyApplication.getUser().getName(), ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());

        main.findViewById(R.id.rlMyTravel).performClick();
        assertEquals(OrdersActivity_.class.getName(), started(main));
        main.findViewById(R.id.rlMyAirTicket).performClick();
        assertEquals(AirTicketOrdersActivity_.class.getName(), started(main));
        main.findViewById(R.id.rlMyHotel).performClick();
        assertEquals(HotelOrdersActivity_.class.getName(), started(main));
        // Each pair is a view id name and the exact url extra the click must put on the web
        // screen's intent, relative and ending in "?", e.g. rlMyWallet gives "/wallet/mywallet?".
        String[][] pages = {{"rlMyCoupon", "/account/coupon?"}, {"rlMyEvaluate", "/account/comment?"},
                {"rlMyWallet", "/wallet/mywallet?"}, {"rlTravelLineOrder", "/diy/my_travelling_route_order?"}};
        for (String[] page : pages) {
            // The id is looked up by name; getIdentifier returns 0 for an unknown name, so a
            // mistyped entry fails here with a null view rather than at the assertion.
            main.findViewById(main.getResources().getIdentifier(page[0], "id", main.getPackageName())).performClick();
            Intent web = nextStarted(main);
            assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());
            assertEquals(page[1], web.getStringExtra("url"));
            // These account pages ask for a signed-in load; the web test named in the message
            // checks what that flag does.
            assertTrue("signed in, as webPageOpensSignedInWhenAskedAndPlainOtherwise loads it", web.getBooleanExtra("need_login", false));
        }
        main.findViewById(R.id.rlMySetting).performClick();
        assertEquals(SettingActivity_.class.getName(), started(main));
    }

    @Test
    public void meTabWithoutUserOffersLoginAndGatesAccountEntries() {
        signIn("13701500002");
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class);
        MainActivity_ main = meTab(c);
        // Clearing the user alone changes nothing on screen; the pause and resume make the tab
        // re-read the login state, which the visibility checks below depend on.
        MyApplication.setUser(null);
        c.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.rlMyLoginSuccess).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMyUnLogin).getVisibility());
        // Kept outside the loop because the last request, from the login button, is the one whose
        // result is delivered later in the test.
        ShadowActivity.IntentForResult login = null;
        // Every gated entry, and the login button itself, starts WXEntryActivity for a result with
        // type 1, the login mode; the route order entry is left out because it opens without a
        // user.
        for (int id : new int[]{R.id.rlMyTravel, R.id.rlMyAirTicket, R.id.rlMyHotel, R.id.rlMyCoupon, R.id.rlMyEvaluate, R.id.rlMyWallet, R.id.btnMyLogin}) {
            main.findViewById(id).performClick();
            login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(1, login.intent.getIntExtra("type", 0));
        }
        main.findViewById(R.id.rlTravelLineOrder).performClick();
        assertEquals("route orders open without a login", WebViewActivity_.class.getName(), started(main));

        // a successful login shows the profile and, a moment later, has the latest messages fetched
        List<EmptyRecord> changed = new ArrayList<>();
        // Otto finds handlers by the @Subscribe annotation on a registered object, so an anonymous
        // object with one annotated method collects every posted EmptyRecord.
        Object listener = new Object() {
            @Subscribe
            public void onChanged(EmptyRecord e) {
                changed.add(e);
            }
        };
        EventBus.getInstance().register(listener);
        try {
            // A user has to exist again before the result arrives, or the tab would still show the
            // signed-out layout.
            signIn("13701500002");
            // Hands the result back to the main screen's onActivityResult with the same intent it
            // started, as the login screen would after a successful sign-in.
            shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
            assertEquals(View.VISIBLE, main.findViewById(R.id.rlMyLoginSuccess).getVisibility());
            // The profile updates at once, but the message refresh is posted with a delay, so
            // nothing has reached the bus yet.
            assertTrue(changed.isEmpty());
            // Advancing the looper clock by 200 ms runs the delayed post; exactly one EmptyRecord
            // must arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(1, changed.size());
        } finally {
            // The bus is a singleton, so a listener left registered would keep collecting events
            // in later tests.
            EventBus.getInstance().unregister(listener);
        }
    }

    /**
     * Signs in, opens the Me tab and taps settings; follow gives back the SettingActivity_ that
     * tap started, so callers begin on a signed-in settings screen.
     */
    private SettingActivity_ settings(String phone) {
        signIn(phone);
        MainActivity_ main = meTab(Robolectric.buildActivity(MainActivity_.class));
        main.findViewById(R.id.rlMySetting).performClick();
        return follow(main, SettingActivity_.class);
    }

    @Test
    public void settingsEmptyImageAndOfflineCachesAndOpenPasswordFeedbackShareAndRate() throws Exception {
        SettingActivity_ settings = settings("13701500003");
        // The offline row below is keyed by this user's uid, which ties the cache entry to the
        // signed-in user.
        String uid = MyApplication.getUser().getUid();
        ImageLoader images = ImageLoader.getInstance();
        String img = ApiUrls.baseUrl + "/img/cached.png";
        // Puts a three-byte entry in the image disk cache under the image URL, and keeps its file
        // so the test can prove the file itself is deleted.
        images.getDiskCache().save(img, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        File cachedFile = images.getDiskCache().get(img);
        assertTrue(cachedFile.exists());
        // Universal Image Loader keys its memory cache by URL plus a size suffix; a 1x1 bitmap is
        // enough to make the memory cache non-empty.
        images.getMemoryCache().put(img + "_56x56", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        OfflineDataStore store = OfflineDataStore.getInstance(settings);
        // Stores an offline row under "my_counselor_" plus uid; only its disappearance is checked,
        // not its content.
        store.insertOrReplaceObject("缓存", "my_counselor_" + uid, "");

        settings.findViewById(R.id.itSettingClearCache).performClick();
        // The clear button asks first; tvDlgLeft is the confirming button on this dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tvDlgLeft).performClick();
        // Clearing runs off the click, so the test polls until the offline row is gone before
        // checking the other caches.
        waitUntil("offline cache emptied", () -> store.getOfflineObject("my_counselor_" + uid) == null);
        assertNull(images.getDiskCache().get(img));
        assertFalse(cachedFile.exists());
        // All three stores must be empty: the disk entry, its file and every memory key, followed
        // by the success toast.
        assertTrue(images.getMemoryCache().keys().isEmpty());
        assertEquals(settings.getString(R.string.setting_clear_cache_success), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.itSettingEditPwd).performClick();
        assertEquals(EditPwdActivity_.class.getName(), started(settings));
        settings.findViewById(R.id.itSettingFeedback).performClick();
        Intent feedback = nextStarted(settings);
        assertEquals(WebViewActivity_.class.getName(), feedback.getComponent().getClassName());
        // Feedback opens the web screen with the relative feedback path, and unlike the account
        // pages it carries no login flag.
        assertEquals("/jianyi?", feedback.getStringExtra("url"));
        settings.findViewById(R.id.itSettingShare).performClick();
        Intent share = nextStarted(settings);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        // Sharing reuses WXEntryActivity with type 0, the share mode, where login used type 1.
        assertEquals(0, share.getIntExtra("type", 0));

        // Built only to match the resolve info registered below; the rate button builds its own
        // intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelrirex.mansinthe"));
        settings.findViewById(R.id.itSettingRate).performClick();
        // With no activity able to handle the market intent, the click starts nothing and shows
        // the no-market toast instead.
        assertNull(nextStarted(settings));
        assertEquals(settings.getString(R.string.error_more_no_market), ShadowToast.getTextOfLatestToast());
        ResolveInfo store1 = new ResolveInfo();
        store1.activityInfo = new ActivityInfo();
        store1.activityInfo.packageName = "com.example.market";
        store1.activityInfo.name = "Market";
        // Once one activity resolves the market intent, the same click starts it; only the data
        // URI is compared.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store1);
        settings.findViewById(R.id.itSettingRate).performClick();
        assertEquals(market.getData(), nextStarted(settings).getData());
    }

    @Test
    public void settingsWithoutUserSendThePasswordChangeToLogin() {
        // Launched with no user signed in, so the logout button is hidden and the password entry
        // is gated.
        SettingActivity_ settings = launch(SettingActivity_.class);
        assertEquals(View.GONE, settings.findViewById(R.id.btnLogout).getVisibility());
        settings.findViewById(R.id.itSettingEditPwd).performClick();
        Intent login = nextStarted(settings);
        assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));
    }

    /**
     * Returns null unless the latest dialog is showing and has the view, so a waitUntil predicate
     * keeps returning false instead of throwing while another dialog or none is up.
     */
    private static String latestDialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(id) == null) return null;
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void updateCheckComparesTheServerVersionAndANewerOneOffersTheDownload() throws Exception {
        SettingActivity_ settings = settings("13701500004");
        settings.findViewById(R.id.itUpdateApp).performClick();
        String upToDate = settings.getString(R.string.update_noneedupdate);
        // The first check runs with the installed version code, so the server answers that no
        // update is needed and the loading dialog's title says so.
        waitUntil("no update needed", () -> upToDate.equals(latestDialogText(R.id.tvLoadingTitle)));

        PackageManager pm = settings.getPackageManager();
        // With version code 0, any version the server reports is newer, so the next check offers
        // an update.
        shadowOf(pm).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 0;
        // Installing a package with the system downloads provider's name makes the app see the
        // system download manager as present; disabling it below switches the app to its own
        // service.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(pm).installPackage(downloads);
        settings.findViewById(R.id.itUpdateApp).performClick();
        // The offer arrives asynchronously in an ADWebViewDialog, which replaces the loading
        // dialog as the latest one.
        waitUntil("update offered", () -> ShadowDialog.getLatestDialog() instanceof ADWebViewDialog && ShadowDialog.getLatestDialog().isShowing());
        ADWebViewDialog offer = (ADWebViewDialog) ShadowDialog.getLatestDialog();
        SDWebView notes = (SDWebView) offer.findViewById(R.id.sdWebView);
        // The release notes load in the dialog's web view from the mobile base URL, with a "t="
        // query value whose content is not checked.
        assertTrue(shadowOf(notes.getWebView()).getLastLoadedUrl().startsWith(server.mobileBaseUrl() + "/mobile/version/update_info_android.html?t="));
        // tvDlgRight accepts the update.
        offer.findViewById(R.id.tvDlgRight).performClick();
        DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = null;
        // Request ids are not known to the test, so ids 0 to 99 are tried until one returns a
        // request; the count check above ensures there is exactly one.
        for (long id = 0; request == null && id < 100; id++) request = shadowOf(dm).getRequest(id);
        assertEquals(server.mobileBaseUrl() + "/download/app.apk", shadowOf(request).getUri().toString());

        // without the system download manager the app's own service fetches the package
        pm.setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        settings.findViewById(R.id.itUpdateApp).performClick();
        // The new offer must be a different dialog from the first one, or the wait would end at
        // once on the old dialog.
        waitUntil("update offered again", () -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof ADWebViewDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
        Intent upgrade;
        // Services started earlier in the test are skipped until the UpgradeService intent
        // appears; null means it never started.
        do upgrade = shadowOf(settings.getApplication()).getNextStartedService();
        while (upgrade != null && !upgrade.getComponent().getClassName().equals(UpgradeService.class.getName()));
        assertNotNull("upgrade service started", upgrade);
        assertEquals(server.mobileBaseUrl() + "/download/app.apk", upgrade.getStringExtra("url"));
        // Robolectric only records started services, so the test creates the service and runs its
        // start command itself with the recorded intent.
        Robolectric.buildService(UpgradeService.class, upgrade).create().startCommand(0, 1);
        // The download runs asynchronously and then starts the installer from the application, so
        // the test polls the application's queue, not the activity's.
        waitUntil("installer opened", () -> shadowOf(settings.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package-archive intent must point at a real file the service wrote, with at least
        // one byte.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    /** Loads a URL as the WebView would, without following redirects: {status, Location, Set-Cookie, body}. */
    private static String[] fetch(String url, String cookie) throws Exception {
        // Requests go straight to the test server, outside the WebView, so the test sees what the
        // page would receive.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed so the 302 status and its Location header stay visible to the
        // caller.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        int status = c.getResponseCode();
        // The body is read only on 200; a 302 gives an empty body, and for error codes
        // getInputStream would throw.
        String body = status == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        // The status becomes a string through concatenation; Location and Set-Cookie are null when
        // the server did not send them.
        return new String[]{"" + status, c.getHeaderField("Location"), c.getHeaderField("Set-Cookie"), body};
    }

    private static String loadedUrl(WebViewActivity_ web) {
        // Reads the last URL handed to loadUrl on the screen's web view; null until the first
        // load.
        return shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl();
    }

    @Test
    public void webPageOpensSignedInWhenAskedAndPlainOtherwise() throws Exception {
        String uid = signIn("13701500005").getUid();
        // The url is relative and needLogin asks the screen to sign the page in first.
        Intent asked = WebViewActivity_.intentBuilder(RuntimeEnvironment.getApplication()).url("/account/coupon?").needLogin(true).get();
        WebViewActivity_ web = launch(WebViewActivity_.class, asked);
        // The sign-in URL is loaded after an asynchronous step, so the test waits for it rather
        // than reading it at launch.
        waitUntil("web sign-in page", () -> loadedUrl(web) != null && loadedUrl(web).contains("/applogin/async_login"));
        assertTrue(loadedUrl(web).startsWith(server.mobileBaseUrl() + "/applogin/async_login?d=android&uuid="));
        // Fetched without a cookie, the sign-in URL answers 302 to the requested page with
        // "&d=android&uuid=" appended to its "?".
        String[] signIn = fetch(loadedUrl(web), null);
        assertEquals("302", signIn[0]);
        assertTrue(signIn[1], signIn[1].startsWith(server.mobileBaseUrl() + "/account/coupon?&d=android&uuid="));
        // Only the name=value pair before the first ";" of Set-Cookie is sent back, dropping the
        // cookie attributes.
        String[] page = fetch(signIn[1], signIn[2].split(";")[0]);
        // The signed-in marker followed by the uid appears only when the session cookie from the
        // sign-in answer is sent.
        assertTrue(page[3], page[3].contains("已登录用户 " + uid));

        // within 30 minutes the stored token signs in again without asking the server
        WebViewActivity_ again = launch(WebViewActivity_.class, asked);
        // Read straight after launch with no wait, so the sign-in URL must be set synchronously
        // from the stored token.
        assertTrue(loadedUrl(again).contains("/applogin/async_login"));
        assertEquals("302", fetch(loadedUrl(again), null)[0]);

        Intent plain = WebViewActivity_.intentBuilder(RuntimeEnvironment.getApplication()).url("/jianyi?").get();
        WebViewActivity_ feedback = launch(WebViewActivity_.class, plain);
        // Without needLogin the page goes through app_request, whose goto value is the URL-encoded
        // relative path with "&d=android&uuid=" added.
        assertTrue(loadedUrl(feedback).startsWith(server.mobileBaseUrl() + "/applogin/app_request?goto=%2Fjianyi%3F%26d%3Dandroid%26uuid%3D"));
        String[] open = fetch(loadedUrl(feedback), null);
        assertEquals("302", open[0]);
        // Following that redirect without a cookie yields a page that lacks the signed-in marker.
        assertFalse(fetch(open[1], null)[3].contains("已登录用户"));
    }

    @Test
    public void aFailedWebSignInSaysSoAndOpensThePagePlain() {
        UserInfoBindModelDataUser user = signIn("13701500011");
        // The server rejects this token, so the web sign-in fails.
        user.setToken("expired");
        MyApplication.setUser(user);
        Intent asked = WebViewActivity_.intentBuilder(RuntimeEnvironment.getApplication()).url("/wallet/mywallet?").needLogin(true).get();
        WebViewActivity_ web = launch(WebViewActivity_.class, asked);
        // The failure is reported by the auto-login error toast, and the page then loads plain
        // through app_request.
        waitUntil("sign-in refused", () -> web.getString(R.string.error_auto_login).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(loadedUrl(web), loadedUrl(web).startsWith(server.mobileBaseUrl() + "/applogin/app_request?goto=%2Fwallet%2Fmywallet%3F"));
    }

    @Test
    public void anUnreachableVersionFileIsReportedToTheUser() throws Exception {
        SettingActivity_ settings = settings("13701500012");
        // Port 0 asks for a free port; closing the socket right after leaves a local port where
        // connections are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // mobileBaseUrl is a static field read by the whole app, so the update check that follows
        // fetches its version file from the closed port.
        ApiUrls.mobileBaseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        settings.findViewById(R.id.itUpdateApp).performClick();
        String noInfo = settings.getString(R.string.update_err_noupdateinfo);
        // A refused connection ends in the no-update-info title on the loading dialog.
        waitUntil("no update info", () -> noInfo.equals(latestDialogText(R.id.tvLoadingTitle)));
    }

    /** Calls the page's window.Login bridge method as the page's script would. */
    private static void js(WebViewActivity_ web, String method, String... args) throws Exception {
        // Gets the object the screen registered on its web view under the script name "Login".
        Object bridge = shadowOf((WebView) web.findViewById(R.id.wvContent)).getJavascriptInterface("Login");
        Class<?>[] types = new Class<?>[args.length];
        // Every bridge argument is a string, so the parameter types are all String and the method
        // is found by name and arity, e.g. "chat" with four arguments looks up chat(String,
        // String, String, String).
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getDeclaredMethod(method, types);
        // Only methods carrying @JavascriptInterface can be called from page script, so the check
        // fails for a method the page could not reach.
        assertNotNull(m.getAnnotation(JavascriptInterface.class));
        // The bridge class or method may not be public, so reflection access is opened before the
        // call.
        m.setAccessible(true);
        // The cast passes args as the argument array rather than as one single argument.
        m.invoke(bridge, (Object[]) args);
    }

    private static WebViewActivity_ page(String url) {
        // Opens the web screen on a relative url without asking for sign-in.
        return launch(WebViewActivity_.class, WebViewActivity_.intentBuilder(RuntimeEnvironment.getApplication()).url(url).get());
    }

    @Test
    public void webPageBridgeSignsInOpensScreensAndAnswersItsCaller() throws Exception {
        server.signInUser("13701500006");
        String uid = server.uidByPhone("13701500006");
        WebViewActivity_ login = page("/applogin/login?");
        // Calls getUserInfo with the server's login key for this uid and "0", as the login page's
        // script would after a web sign-in.
        js(login, "getUserInfo", server.webLoginKey(uid), "0");
        // Sign-in completes asynchronously and then finishes the screen with RESULT_OK.
        waitUntil("signed in from the web", () -> login.isFinishing());
        assertEquals(uid, MyApplication.getUser().getUid());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        WebViewActivity_ web = page("/diy/guwen_about?");
        // Arguments are avatar, uid, name and phone; the chat intent carries the last three as
        // c_uid, c_name and c_phone.
        js(web, "chat", "http://img/a.png", "800001", "顾问一", "13900000001");
        Intent chat = nextStarted(web);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals("800001", chat.getStringExtra("c_uid"));
        assertEquals("顾问一", chat.getStringExtra("c_name"));
        assertEquals("13900000001", chat.getStringExtra("c_phone"));
        // With no arguments the bridge opens custom travel at once.
        js(web, "travelCustom");
        assertEquals(TravelCustomActivity_.class.getName(), started(web));
        // With a counsellor's uid, name and avatar the counsellor state is loaded first, so the
        // start is awaited before reading the CounselorDataItem extra.
        js(web, "travelCustom", "800002", "顾问二", "http://img/b.png");
        waitUntil("counsellor state", () -> shadowOf(web).peekNextStartedActivity() != null);
        Intent custom = nextStarted(web);
        assertEquals(TravelCustomActivity_.class.getName(), custom.getComponent().getClassName());
        assertEquals("800002", ((CounselorDataItem) custom.getSerializableExtra("counselor")).getUid());
        js(web, "share", "/diy/guwen_share?net_uid=800002", "分享标题", "分享内容");
        Intent share = nextStarted(web);
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("/diy/guwen_share?net_uid=800002", share.getStringExtra("url"));
        // The default of -1 makes a missing type extra fail instead of passing as 0, the share
        // mode.
        assertEquals(0, share.getIntExtra("type", -1));

        WebViewActivity_ cashier = page("/account/diy_dopay?orderid=1&");
        // A first argument of "0" means no action, so the cashier page stays open.
        js(cashier, "checkStandCallBack", "0", "", "1", "", "订单1", "0", "10.00", "0");
        assertFalse("no action: the page stays", cashier.isFinishing());
        // With "1" the page finishes with RESULT_OK; the result intent takes action from the
        // fourth argument, orderID from the third and rebate from the eighth, giving "paid", "1"
        // and "2.00".
        js(cashier, "checkStandCallBack", "1", "支付成功", "1", "paid", "订单1", "0", "10.00", "2.00");
        assertTrue(cashier.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cashier).getResultCode());
        Intent paid = shadowOf(cashier).getResultIntent();
        assertEquals("paid", paid.getStringExtra("action"));
        assertEquals("1", paid.getStringExtra("orderID"));
        assertEquals("2.00", paid.getStringExtra("rebate"));

        WebViewActivity_ bind = page("/diy/guwen_about?");
        // bind finishes the screen with RESULT_OK, while finishActivity below only finishes it.
        js(bind, "bind");
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        WebViewActivity_ done = page("/diy/guwen_about?");
        js(done, "finishActivity");
        assertTrue(done.isFinishing());
    }

    @Test
    public void webPageHandsMailGeoAndTelLinksToTheSystem() {
        WebViewActivity_ web = page("/jianyi?");
        WebView view = (WebView) web.findViewById(R.id.wvContent);
        // The shadow returns the client the screen set on its web view, so URL handling can be
        // called directly.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Each non-web scheme is taken over: the call returns true and starts an ACTION_VIEW
        // intent whose data string is the link unchanged.
        for (String link : new String[]{"tel:4000000000", "mailto:service@example.com", "geo:39.9,116.4"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, link));
            Intent system = nextStarted(web);
            assertEquals(Intent.ACTION_VIEW, system.getAction());
            assertEquals(link, system.getDataString());
        }
        // An http page on the server is left to the WebView: the call returns false and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(view, server.mobileBaseUrl() + "/jianyi?"));
        assertNull(nextStarted(web));
    }

    @Test
    public void appLinksOpenTheirScreensFromTheMainScreensDataUriAndTheRouter() {
        signIn("13701500007");
        String base = server.mobileBaseUrl();
        // The link arrives as the data of the main screen's own intent, with the chat fields in
        // its query.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class)
                .setData(Uri.parse(base + "/applink/chat?uid=800003&name=顾问三&phone=13900000003&avatar=a.png"));
        MainActivity_ main = launch(MainActivity_.class, link);
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals("800003", chat.getStringExtra("c_uid"));
        assertEquals("13900000003", chat.getStringExtra("c_phone"));
        // The main screen clears the data after routing, so a later resume cannot open the chat
        // again.
        assertNull("the link is used once", main.getIntent().getData());

        // the same router serves feed, chat card and notice links
        Object[][] forms = {
                {base + "/account/diy_plan_detail?id=31", OrderDetailActivity_.class, "planID", "31"},
                {base + "/index.php?action=order_form&orderid=32", OrderDetailActivity_.class, "orderID", "32"},
                {base + "/applink/order/order_detail?plan_id=33", OrderDetailActivity_.class, "planID", "33"},
                {base + "/applink/order/order_list", OrdersActivity_.class, null, null},
                {base + "/public.php?from=notice", TravelCustomActivity_.class, null, null},
                {base + "/applink/wallet", WalletActivity_.class, null, null},
                {base + "/applink/setting", SettingActivity_.class, null, null},
                {base + "/applink/consultant/find", SearchCounselorBindActivity_.class, null, null},
                {base + "/applink/consultant/evaluate_list?uid=800001", CommentRecordsActivity_.class, "uid", "800001"},
                {base + "/applink/consultant/service_list?uid=800002", ServiceRecordsActivity_.class, "uid", "800002"},
                {base + "/applink/consultant/recommend_product_list", RecommendLineActivity_.class, null, null},
                {base + "/applink/consultant/recommend_product?id=4002", WebViewActivity_.class, "url", base + "/applink/consultant/recommend_product?id=4002"},
                {base + "/index.php?action=jipiao&todo=plane_order_detail&orderid=34", AirTicketOrderDetailActivity_.class, "orderID", "34"},
                {base + "/index.php?action=jiudian_order&todo=show&orderid=35", HotelOrderDetailActivity_.class, "orderID", "35"},
                {base + "/applink/custom_trip_project/detail?project_id=36", ProjectDetailActivity_.class, "pid", "36"},
                {base + "/applink/share?share_title=T&share_text=C&link=L", WXEntryActivity.class, "url", "L"},
                {base + "/line/4002", WebViewActivity_.class, "url", base + "/line/4002"},
        };
        // Each row holds a URL, the screen it must open, and an extra name with its expected value
        // or two nulls, e.g. "/index.php?action=order_form&orderid=32" opens OrderDetailActivity_
        // with orderID "32", and an unmatched "/line/4002" falls through to WebViewActivity_
        // carrying the full URL.
        for (Object[] f : forms) {
            Intent i = AppUtils.getIntentForUrl(main, (String) f[0], true);
            // The URL is the assertion message, so a failure names its row.
            assertEquals((String) f[0], ((Class<?>) f[1]).getName(), i.getComponent().getClassName());
            if (f[2] != null) assertEquals((String) f[0], f[3], i.getStringExtra((String) f[2]));
        }
        // Tab links open the main screen on a given tab: "mine" gives 3 and "messages_center"
        // gives 2; the default 0 cannot match either.
        assertEquals(3, AppUtils.getIntentForUrl(main, base + "/applink/mine", true).getIntExtra("current_tab", 0));
        assertEquals(2, AppUtils.getIntentForUrl(main, base + "/applink/messages_center", true).getIntExtra("current_tab", 0));
        assertEquals("800004", ((CounselorDataItem) AppUtils.getIntentForUrl(main, base + "/applink/consultant/detail?uid=800004", true)
                .getSerializableExtra("counselor")).getUid());
        // A plain web link gets need_login set, so the page opens signed in.
        assertTrue(AppUtils.getIntentForUrl(main, base + "/line/4002", true).getBooleanExtra("need_login", false));
        // The router answers null for this link; the next test shows that the main screen ignores
        // such a link.
        assertNull(AppUtils.getIntentForUrl(main, base + "/applink/coupons", true));
    }

    @Test
    public void aLinkTappedInAnotherAppReachesTheMainScreenThroughItsFilter() {
        signIn("13701500012");
        // A browsable http link as another app would send it, resolved through the manifest's
        // intent filters by the shadow package manager.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.tripservice.example/applink/wallet"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity_.class.getName(), to.activityInfo.name);
        // The launch targets the component the filter resolved to, so the test covers the same
        // path a link tapped elsewhere takes.
        MainActivity_ main = launch(MainActivity_.class, link.setClassName(to.activityInfo.packageName, to.activityInfo.name));
        assertEquals(WalletActivity_.class.getName(), started(main));

        // a link the router answers with nothing leaves the main screen as it is
        MainActivity_ other = launch(MainActivity_.class, new Intent(link).setData(Uri.parse("http://m.tripservice.example/applink/coupons")));
        assertFalse(other.isFinishing());
        assertNull(nextStarted(other));
    }

    @Test
    public void aServerEventInAnAnswerShowsItsPopupOnceAndOpensItsPage() {
        signIn("13701500008");
        OrdersActivity_ orders = launch(OrdersActivity_.class);
        PullToRefreshLayout refresh = (PullToRefreshLayout) orders.findViewById(R.id.ptr_layout);
        // a pull while the first page is loading is dropped, so the first answer comes first
        waitUntil("order list answered", () -> !refresh.isRefreshing());
        // Before the server has an event, no popup window has been created at all.
        assertNull("no event, no popup", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        String uid = MyApplication.getUser().getUid();
        String link = server.mobileBaseUrl() + "/event/spring";
        // Registers an event for this user, with its page link and image, that the next answer for
        // this user carries.
        server.addEvent(uid, link, server.baseUrl() + "/img/event.png");
        pull(refresh);
        // The popup appears once the refreshed answer has been handled.
        waitUntil("event popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // a later answer brings no second popup
        pull(refresh);
        // A later answer carrying the same event leaves the same popup instance showing and
        // creates no new one.
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ivPopEvent).performClick();
        Intent page = nextStarted(orders);
        assertEquals(WebViewActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));
        // The event page opens on the web screen with the event link and need_login set.
        assertTrue(page.getBooleanExtra("need_login", false));
        popup.getContentView().findViewById(R.id.ivPopEventClose).performClick();
        // The close image dismisses the popup.
        assertFalse(popup.isShowing());
    }

    /** A pull on the list, as a finger makes it, and the wait for its answer. */
    private static void pull(PullToRefreshLayout refresh) {
        // All three events share the down time t and are 10 ms apart; the move goes from y 0 to
        // 5000, far past any pull distance, so the release starts a refresh.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 5000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 5000, 0));
        // If the gesture did not start a refresh, the test fails here rather than waiting in vain
        // below.
        assertTrue(refresh.isRefreshing());
        waitUntil("refreshed", () -> !refresh.isRefreshing());
    }

    @Test
    public void shareShowsThePanelAndGoesThroughTheWeChatAndWeiboStandIns() {
        SettingActivity_ settings = settings("13701500009");
        settings.findViewById(R.id.itSettingShare).performClick();
        WXEntryActivity share = follow(settings, WXEntryActivity.class);
        // In share mode the login part of WXEntryActivity is hidden.
        assertEquals(View.GONE, share.findViewById(R.id.llLogin).getVisibility());
        // The share panel is shown after a short delay, so 100 ms of looper time pass before
        // checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, share.findViewById(R.id.llShareObject).getVisibility());
        share.findViewById(R.id.llShareWeixin).performClick();
        share.findViewById(R.id.llShareWeixinFriends).performClick();
        // Without the chat client the request is not delivered, and the share screen stays open.
        assertFalse("without WeChat the request goes nowhere", share.isFinishing());
        share.findViewById(R.id.llShareWeibo).performClick();
        // The Weibo failure toast is posted, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected toast is the auth exception prefix followed by the library's message text,
        // compared exactly.
        assertEquals("Auth exception : 未安装微博客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.llShareMain).performClick();
        // Tapping the backdrop hides the panel as INVISIBLE at once; the screen finishes after a
        // further 500 ms of looper time.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.llShareObject).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(share.isFinishing());
    }

    @Test
    public void firstMainStartAddsTheShortcutStoresAndPostsTheCityAndReportsTheSession() {
        String uid = signIn("13701500010").getUid();
        // An empty stored city makes the first start resolve the city again.
        AppPrefs.setLocal(RuntimeEnvironment.getApplication(), "");
        List<CityInfo> posted = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onCity(CityInfo city) {
                posted.add(city);
            }
        };
        EventBus.getInstance().register(listener);
        // Taken before the launch so the resume check is relative and does not depend on earlier
        // tests.
        int resumes = StatService.getResumeCount();
        try {
            MainActivity_ main = launch(MainActivity_.class);
            // Idling runs the work the start posts, such as storing the city, posting it and
            // sending the shortcut broadcast.
            shadowOf(Looper.getMainLooper()).idle();
            // The resolved city is stored in prefs and also posted to the bus.
            assertEquals("北京", AppPrefs.getLocal(main));
            assertFalse(posted.isEmpty());
            // The shortcut flag is cleared after the first add, which is what the second launch
            // below relies on.
            assertFalse(AppPrefs.isFirstAdd(main));
            Intent shortcut = null;
            // Every broadcast is scanned, and the last install-shortcut one is kept.
            for (Intent b : shadowOf(main.getApplication()).getBroadcastIntents())
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) shortcut = b;
            assertNotNull("shortcut broadcast", shortcut);
            assertEquals(main.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // The shortcut opens StartMainActivity_, matched by class-name suffix.
            assertTrue(open.getComponent().getClassName().endsWith(".activities.StartMainActivity_"));
            assertTrue(StatService.getEvents().contains("onCreate []"));
            assertEquals(uid, StatConfig.getCustomUserId(main));
            // The start reports one session resume, together with the onCreate event and the
            // signed-in uid as custom user id.
            assertEquals(resumes + 1, StatService.getResumeCount());

            // Broadcasts are cleared so that only the second launch's broadcasts are checked, and
            // none of them may add a shortcut again.
            shadowOf(main.getApplication()).clearBroadcastIntents();
            launch(MainActivity_.class);
            for (Intent b : shadowOf(main.getApplication()).getBroadcastIntents())
                assertFalse("one shortcut only", "com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction()));
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }

    @Test
    public void aCrashIsLoggedWithDeviceInfoAndTheTrace() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Crash logs are written under this folder in the app's own cache directory.
        File logs = StorageUtils.getOwnCacheDirectory(app, "Mansinthe/Log");
        // listFiles gives null while the folder does not exist, which counts as zero files below.
        File[] before = logs.listFiles();
        // The handler the test base holds must be the AppServiceManager singleton, so the method
        // called below is the one that handles crashes.
        assertTrue(appCrashHandler == AppServiceManager.getInstance());
        // handleException is private, so it is called through reflection; it returns true once the
        // crash is handled and logged.
        Method handle = AppServiceManager.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        // The exception has a cause, so the log must hold both messages from the trace.
        assertTrue((Boolean) handle.invoke(AppServiceManager.getInstance(), new IllegalStateException("坏了", new RuntimeException("原因"))));
        File[] after = logs.listFiles();
        // Exactly one new file must be written per crash.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        File log = null;
        // Picks the most recently modified file starting with "crash-"; with ">=", a tie goes to
        // the later file in the listing.
        for (File f : after) if (f.getName().startsWith("crash-") && (log == null || f.lastModified() >= log.lastModified())) log = f;
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The log begins with device info: the package's version name and code, and Build fields
        // such as MODEL.
        assertTrue(text.contains("versionName=1.0"));
        assertTrue(text.contains("versionCode=1"));
        assertTrue(text.contains("MODEL=" + Build.MODEL));
        assertTrue(text.contains("java.lang.IllegalStateException: 坏了"));
        assertTrue(text.contains("java.lang.RuntimeException: 原因"));
    }

    @Test
    public void bugtagsShakeShowsTheButtonAndATapOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric starts with no sensors, so an accelerometer is added for the shake detector
        // to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Intent start;
        // Services started earlier are skipped until the BugtagsService intent appears; null means
        // the library never started it.
        do start = shadowOf(app).getNextStartedService();
        while (start != null && !start.getComponent().getClassName().equals(BugtagsService.class.getName()));
        assertNotNull("Bugtags.start starts the service", start);
        // The recorded service is created and started by hand, since Robolectric does not run
        // started services itself.
        Robolectric.buildService(BugtagsService.class, start).create().startCommand(0, 1);
        FabController fab = FabController.current();
        assertFalse(fab.isShowing());
        // Six readings of 30 along x, 50 ms apart in nanosecond timestamps, spanning 250 ms, make
        // a shake that shows the floating button.
        for (int i = 0; i < 6; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 0})
                    .setTimestamp(i * 50000000L).build());
        assertTrue(fab.isShowing());
        fab.getView().performClick();
        // Tapping the button starts BugtagsActivity from the application, so the application's
        // queue is read.
        assertEquals(BugtagsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
