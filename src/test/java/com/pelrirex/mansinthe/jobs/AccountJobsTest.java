/*
 * Drives the signed-out landing screen, password and SMS login, password reset and change, phone
 * binding, registration, avatar upload, counsellor binding and logout through real activities, and
 * checks each outcome both in the app's state and in the replacement server's records. The small
 * static helpers type into fields, click views that must accept the click, and look for a message
 * either as the latest toast or as a text anywhere in the window. Many tests start from a phone
 * number used in no other test, so server records such as SMS codes and uids are not shared
 * between tests. Asynchronous steps are awaited with waitUntil and by moving the main looper's
 * clock on, because requests and countdowns finish after the click returns.
 */
package com.pelrirex.mansinthe.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonElement;
import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.BindCounselorActivity_;
import com.pelrirex.mansinthe.activities.BindPhoneActivity_;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.pelrirex.mansinthe.activities.SearchCounselorBindActivity_;
import com.pelrirex.mansinthe.activities.UnLoginActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.my.EditPwdActivity_;
import com.pelrirex.mansinthe.activities.my.ForgetPwdActivity_;
import com.pelrirex.mansinthe.activities.my.LoginSmsActivity_;
import com.pelrirex.mansinthe.activities.my.PhotoPickerActivity_;
import com.pelrirex.mansinthe.activities.my.RegistActivity_;
import com.pelrirex.mansinthe.activities.my.SettingActivity_;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.tencent.android.tpush.XGPushManager;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8 jobs 3-8: the logged-out landing and the account screens, against the replacement server. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Replaces the whole text of the EditText with the given id, which fires the field's text
     * watchers as if the user had typed it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // at once if a screen has lost its handler instead of failing later on a missing result.
        assertTrue(a.findViewById(id).performClick());
    }

    private static String text(Activity a, int id) {
        // Reads the view as a TextView, which also covers Buttons, so it can read a code button's
        // countdown label.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, String text) {
        // Depth-first search of the view tree: a TextView matches only on exact text, and a
        // ViewGroup matches if any descendant does.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        // A leaf view that is not a TextView with this text, or an empty group, ends the branch
        // without a match.
        return false;
    }

    /** The text is shown on the screen (a Crouton bar) or as the latest toast. */
    private static boolean shows(Activity a, String text) {
        // The toast is checked first; the window's decor view is then searched so that messages
        // shown inside the layout are found too.
        return text.equals(ShadowToast.getTextOfLatestToast()) || shows(a.getWindow().getDecorView(), text);
    }

    private static String padded(String uid) {
        // Left-pads the uid to six characters with zeros, e.g. "10001" becomes " 10001" and then
        // "010001", the form the push account is compared with; a uid of six or more characters
        // comes back unchanged.
        return String.format("%6s", uid).replace(' ', '0');
    }

    private static String password(String uid) {
        // Scans the server's user records in order and returns the stored password of the first
        // one whose uid matches, or null when no record has that uid.
        for (JsonElement u : server.records("users")) {
            if (u.getAsJsonObject().get("uid").getAsString().equals(uid)) return u.getAsJsonObject().get("password").getAsString();
        }
        return null;
    }

    private static Intent loginIntent() {
        // The last argument selects the mode: 1 opens the account login form, while 0 opens the
        // share panel, as the share-panel test shows.
        return WXEntryActivity.createIntent(RuntimeEnvironment.getApplication(), "", "", "", 1);
    }

    /** Presses the code button and waits for the server's code and the countdown's first tick. */
    private static String requestCode(Activity a, int buttonId, String phone) {
        // The click must be accepted before the waits start, or the countdown and the code would
        // never come.
        click(a, buttonId);
        // A disabled button whose label starts with "59" shows that the countdown has made its
        // first tick.
        waitUntil("countdown", () -> !a.findViewById(buttonId).isEnabled() && text(a, buttonId).startsWith("59"));
        // The code is read from the server only after it exists, so a slow request does not make
        // this return null.
        waitUntil("sms code", () -> server.lastSmsCode(phone) != null);
        return server.lastSmsCode(phone);
    }

    // ---- job 3: logged-out landing ----

    @Test
    public void landingPreviewsCounsellorOpensBindAndEntriesAndMovesOnAfterLogin() {
        // Gives the landing screen a Shanghai network fix, so the stored city proves it came from
        // this fix.
        LocationClient.setMockLocation("上海市", 31.2, 121.5, BDLocation.TypeNetWorkLocation);
        UnLoginActivity_ landing;
        try {
            landing = launch(UnLoginActivity_.class);
            ShadowLooper.idleMainLooper();
        } finally {
            // Puts the Beijing fix back even if the launch throws, so later tests do not see the
            // Shanghai fix.
            LocationClient.setMockLocation("北京市", 39.9, 116.4, BDLocation.TypeNetWorkLocation);
        }
        // The fix's city "上海市" is stored as "上海", with its last character dropped.
        assertEquals("one fix, city without its last character", "上海", AppPrefs.getLocal(landing));
        // After one fix the location client must be stopped, not left running.
        assertFalse(((MyApplication) landing.getApplication()).locationClient.isStarted());
        // With no number typed, the bind button starts disabled.
        assertFalse(landing.findViewById(R.id.btnBind).isEnabled());
        type(landing, R.id.etBindNum, "800001");
        assertTrue(landing.findViewById(R.id.btnBind).isEnabled());
        // Moves the main looper's clock on by half a second so that delayed work posted by the
        // text change can run before the preview is awaited.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String preview = landing.getString(R.string.bind_by_uid_name, "李静");
        // The preview line is the bind_by_uid_name format filled with the name of counsellor
        // 800001.
        waitUntil("counsellor preview", () -> text(landing, R.id.tvCounselorName).equals(preview));

        click(landing, R.id.btnBind);
        Intent bind = nextStarted(landing);
        assertEquals(BindCounselorActivity_.class.getName(), bind.getComponent().getClassName());
        // The bind screen receives the previewed counsellor as the serializable "counselorSummary"
        // extra.
        assertNotNull(bind.getSerializableExtra("counselorSummary"));

        click(landing, R.id.tvLogin);
        assertEquals(WXEntryActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
        click(landing, R.id.tvRegister);
        assertEquals(RegistActivity_.class.getName(), nextStarted(landing).getComponent().getClassName());
        click(landing, R.id.ivQrCode);
        Intent scan = nextStarted(landing);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Feeds the scanner's result back as a share URL on the mobile base URL whose query
        // carries net_uid=800002.
        shadowOf(landing).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, server.mobileBaseUrl() + "/diy/guwen_share?net_uid=800002"));
        // Only peeks at the next started activity, so the intent stays queued for the check that
        // follows.
        waitUntil("scanned counsellor's page", () -> {
            Intent next = shadowOf(landing).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CounselorDetailActivity_.class.getName());
        });
        // The counsellor handed to the detail screen has the uid taken from the scanned link's
        // net_uid.
        assertEquals("800002", ((CounselorDataItem) nextStarted(landing).getSerializableExtra("counselor")).getUid());
        click(landing, R.id.tvUnbindRecommend);
        assertEquals(SearchCounselorBindActivity_.class.getName(), nextStarted(landing).getComponent().getClassName());
        click(landing, R.id.ivAboutCounselor);
        assertEquals(WebViewActivity_.class.getName(), nextStarted(landing).getComponent().getClassName());

        // Posting a CounselorHolder on the event bus makes the landing screen start the main
        // screen and finish itself.
        EventBus.getInstance().post(new CounselorHolder());
        assertEquals(MainActivity_.class.getName(), nextStarted(landing).getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void landingDropsPreviewUnderFourCharactersAndForUnknownCounsellor() {
        // Checks that a number that is too short, or that names no counsellor, shows no preview
        // and cannot be bound.
        UnLoginActivity_ landing = launch(UnLoginActivity_.class);
        String hint = landing.getString(R.string.bind_by_uid_name_hint);
        type(landing, R.id.etBindNum, "800001");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Waits until the hint has been replaced by a line containing the counsellor's name.
        waitUntil("preview", () -> !text(landing, R.id.tvCounselorName).equals(hint) && text(landing, R.id.tvCounselorName).contains("李静"));
        // Cutting the number to three characters puts the hint back and disables binding at once,
        // with no wait.
        type(landing, R.id.etBindNum, "800");
        assertEquals(hint, text(landing, R.id.tvCounselorName));
        assertFalse(landing.findViewById(R.id.btnBind).isEnabled());

        // A well-formed number that the server does not know.
        type(landing, R.id.etBindNum, "899999");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The server's refusal is shown to the user, while the preview line keeps the hint.
        waitUntil("server's message", () -> shows(landing, "顾问不存在"));
        assertEquals(hint, text(landing, R.id.tvCounselorName));
        click(landing, R.id.btnBind);
        // With no counsellor loaded, the click starts nothing.
        assertNull("no counsellor, nothing to bind", nextStarted(landing));
    }

    // ---- job 4: password login ----

    @Test
    public void passwordLoginStoresUserAndCounsellorRegistersPushAndReturnsOk() {
        // Signs in with the seeded account and password and checks everything that a successful
        // login stores.
        WXEntryActivity login = launch(WXEntryActivity.class, loginIntent());
        type(login, R.id.etLoginAccount, "13800000000");
        type(login, R.id.etLoginPassword, "123456");
        click(login, R.id.btnLoginLogin);
        // The last-used account is written when the login succeeds, so it serves as the signal
        // that sign-in is done.
        waitUntil("signed in", () -> "13800000000".equals(AppPrefs.getAccountLast(login)));
        // Gives follow-up work such as the counsellor lookup and push registration time to run on
        // the main looper.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        UserInfoBindModelDataUser user = MyApplication.getUser();
        assertEquals("10001", user.getUid());
        assertFalse(user.getToken().isEmpty());
        // The stored counsellor must mirror the server's binding: none when the server has none,
        // or else the same uid.
        String cuid = server.boundCounselor("10001");
        if (cuid == null) assertNull(AppPrefs.getCounselorInfo(login));
        else assertEquals(cuid, AppPrefs.getCounselorInfo(login).getUid());
        // The push account is the uid left-padded to six digits, so "10001" is registered as
        // "010001".
        waitUntil("push registered", () -> "010001".equals(XGPushManager.getRegisteredAccount()));
        // The screen returns RESULT_OK to whatever opened it and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFieldsAndSocialLoginWithoutApps() {
        WXEntryActivity login = launch(WXEntryActivity.class, loginIntent());
        // An empty account is refused before the password is even checked.
        type(login, R.id.etLoginAccount, "");
        click(login, R.id.btnLoginLogin);
        assertEquals(login.getString(R.string.error_login_account_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etLoginAccount, "13800000000");
        // With an account but no password, the message changes to the empty-password one.
        click(login, R.id.btnLoginLogin);
        assertEquals(login.getString(R.string.error_login_pwd_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etLoginPassword, "wrong-password");
        click(login, R.id.btnLoginLogin);
        // The server's message is shown on the screen, and the latest toast is the app's own text
        // for error 2001.
        waitUntil("server's message", () -> shows(login, "用户名或密码错误"));
        assertEquals(login.getString(R.string.error_2001), ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.getUser());
        // A refused login leaves no user stored and keeps the login screen open.
        assertFalse(login.isFinishing());

        click(login, R.id.llLoginQQ);
        ShadowLooper.idleMainLooper();
        // With no QQ or Weibo client available, each social login ends in a toast and signs no one
        // in.
        assertEquals(login.getString(R.string.weibo_auth_failed), ShadowToast.getTextOfLatestToast());
        click(login, R.id.llLoginWeibo);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未安装微博客户端"));
        assertNull(MyApplication.getUser());
    }

    @Test
    public void loginScreenShowsOnlyLoginAndSharePanelOnlySharing() {
        WXEntryActivity login = launch(WXEntryActivity.class, loginIntent());
        // In login mode the password field is visible and the share row is not.
        assertTrue(login.findViewById(R.id.etLoginPassword).isShown());
        assertFalse(login.findViewById(R.id.llShareWeixin).isShown());
        WXEntryActivity share = launch(WXEntryActivity.class, WXEntryActivity.createIntent(RuntimeEnvironment.getApplication(), "", "", "", 0));
        // The share panel is checked only after 200 ms of looper time, so it appears after a delay
        // while the login fields never appear.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(share.findViewById(R.id.llShareWeixin).isShown());
        assertFalse(share.findViewById(R.id.etLoginAccount).isShown() || share.findViewById(R.id.btnLoginLogin).isShown());
    }

    // ---- job 5: SMS login ----

    @Test
    public void smsLoginSendsCodeCountsDownRefusesWrongCodeAndSignsIn() {
        // Walks SMS login from the login screen: request a code, be refused with a wrong code,
        // then sign in with the right one.
        String phone = "13708000501";
        WXEntryActivity login = launch(WXEntryActivity.class, loginIntent());
        click(login, R.id.tvLoginSms);
        LoginSmsActivity_ sms = follow(login, LoginSmsActivity_.class);
        type(sms, R.id.etLoginSmsPhone, phone);
        String code = requestCode(sms, R.id.btnGetAuthCode, phone);

        // Types a code that is sure to differ from the real one: "111111" if the server sent
        // "000000", otherwise "000000".
        type(sms, R.id.etLoginSmsAuthCode, code.equals("000000") ? "111111" : "000000");
        click(sms, R.id.btnLoginConfirm);
        waitUntil("wrong code refused", () -> shows(sms, "验证码错误"));
        // A refused code leaves no one signed in.
        assertNull(MyApplication.getUser());

        type(sms, R.id.etLoginSmsAuthCode, code);
        click(sms, R.id.btnLoginConfirm);
        waitUntil("signed in", () -> phone.equals(AppPrefs.getAccountLast(sms)));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // SMS login of an unknown phone creates a user on the server, whose uid is read back here.
        String uid = server.uidByPhone(phone);
        assertEquals(uid, MyApplication.getUser().getUid());
        waitUntil("push registered", () -> padded(uid).equals(XGPushManager.getRegisteredAccount()));
        // As with password login, the screen returns RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertTrue(sms.isFinishing());
    }

    // ---- job 6: forgotten password, change password, bind phone, register, avatar ----

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        String phone = "13708000601";
        // Creates or signs in the user on the server first, because the reset code is only sent to
        // a registered phone.
        String uid = new com.google.gson.JsonParser().parse(server.signInUser(phone)).getAsJsonObject().get("uid").getAsString();
        WXEntryActivity login = launch(WXEntryActivity.class, loginIntent());
        click(login, R.id.tvLoginForgetPwd);
        ForgetPwdActivity_ forget = follow(login, ForgetPwdActivity_.class);
        type(forget, R.id.etForgetPwdPhone, phone);
        String code = requestCode(forget, R.id.btnGetAuthCode, phone);
        type(forget, R.id.etForgetPwdAuthCode, code);
        type(forget, R.id.etForgetPwdNewPwd, "abc123");
        type(forget, R.id.etForgetPwdNewPwdAgain, "abc123");
        click(forget, R.id.btnForgetPwdUpload);
        // The screen finishing is the sign that the reset was accepted.
        waitUntil("reset", forget::isFinishing);
        assertEquals(forget.getString(R.string.forget_pwd_reset_successed), ShadowToast.getTextOfLatestToast());
        // The server stores the MD5 of the new password, so the stored value is compared with
        // md5("abc123").
        assertEquals(ReplacementServer.md5("abc123"), password(uid));
    }

    @Test
    public void passwordIsChangedFromSettingsAndWrongOldPasswordIsRefused() {
        // Changes the password through Settings, then checks that a second change with a wrong old
        // password is refused and stores nothing.
        UserInfoBindModelDataUser user = signIn("13708000602");
        SettingActivity_ settings = launch(SettingActivity_.class);
        click(settings, R.id.itSettingEditPwd);
        // follow is given the screen that made the last start and the class it expects to open.
        EditPwdActivity_ edit = follow(settings, EditPwdActivity_.class);
        type(edit, R.id.etEditPwdOld, "anything");
        type(edit, R.id.etEditPwd, "654321");
        type(edit, R.id.etEditPwdAgain, "654321");
        click(edit, R.id.btnEditPwdConfirm);
        waitUntil("changed", edit::isFinishing);
        // The stored password is now the MD5 of the new one.
        assertEquals(ReplacementServer.md5("654321"), password(user.getUid()));

        EditPwdActivity_ again = launch(EditPwdActivity_.class);
        type(again, R.id.etEditPwdOld, "not-it");
        type(again, R.id.etEditPwd, "777777");
        type(again, R.id.etEditPwdAgain, "777777");
        click(again, R.id.btnEditPwdConfirm);
        // The server's refusal of the old password is shown, and the edit screen stays open.
        waitUntil("refused", () -> shows(again, "原密码错误"));
        assertFalse(again.isFinishing());
        // The password stored by the first change is still there.
        assertEquals(ReplacementServer.md5("654321"), password(user.getUid()));
    }

    @Test
    public void phoneIsBoundWithSmsCode() {
        // The signed-in user binds a second, different phone with an SMS code sent to that phone.
        UserInfoBindModelDataUser user = signIn("13708000603");
        String phone = "13708000613";
        BindPhoneActivity_ bind = launch(BindPhoneActivity_.class);
        type(bind, R.id.etBindPhoneNo, phone);
        String code = requestCode(bind, R.id.btnGetBindPhoneCode, phone);
        type(bind, R.id.etBindPhoneAuthCode, code);
        click(bind, R.id.btnBindPhoneConfirm);
        waitUntil("bound", bind::isFinishing);
        assertEquals(bind.getString(R.string.bind_phone_success), ShadowToast.getTextOfLatestToast());
        // After binding, the server resolves the new phone to the signed-in user's uid.
        assertEquals(user.getUid(), server.uidByPhone(phone));
    }

    @Test
    public void registerFromLandingSignsInAndLandingMovesToMain() {
        String phone = "13708000604";
        UnLoginActivity_ landing = launch(UnLoginActivity_.class);
        click(landing, R.id.tvRegister);
        RegistActivity_ regist = follow(landing, RegistActivity_.class);
        // The register screen uses the same field ids as the forgotten-password screen.
        type(regist, R.id.etForgetPwdPhone, phone);
        String code = requestCode(regist, R.id.btnGetAuthCode, phone);
        type(regist, R.id.etForgetPwdAuthCode, code);
        type(regist, R.id.etForgetPwdNewPwd, "reg123");
        type(regist, R.id.etForgetPwdNewPwdAgain, "reg123");
        click(regist, R.id.btnForgetPwdUpload);
        waitUntil("registered", regist::isFinishing);
        String uid = server.uidByPhone(phone);
        assertEquals(uid, MyApplication.getUser().getUid());
        assertEquals(ReplacementServer.md5("reg123"), password(uid));
        waitUntil("push registered", () -> padded(uid).equals(XGPushManager.getRegisteredAccount()));
        // The main screen is started by the landing screen once the registration signs the user
        // in.
        assertEquals(MainActivity_.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    @Test
    public void avatarPickedOnMeTabIsUploadedAndStored() throws Exception {
        // Picks a picture from the Me tab, checks that the server receives it, and checks that the
        // returned URL becomes the user's avatar.
        UserInfoBindModelDataUser user = signIn("13708000605");
        MainActivity_ main = launch(MainActivity_.class);
        click(main, R.id.tvMainTabMy);
        ShadowLooper.idleMainLooper();
        click(main, R.id.civCounselorAvatar);
        // The avatar click starts the photo picker; that intent is launched here and later used to
        // deliver the picker's result to the main screen.
        Intent pickerIntent = nextStarted(main);
        PhotoPickerActivity_ picker = launch(PhotoPickerActivity_.class, pickerIntent);
        // The picker asks the system for content with ACTION_GET_CONTENT, whose result is answered
        // below with a file.
        Intent pick = nextStarted(picker);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        java.io.File file = new java.io.File(picker.getCacheDir(), "picked.png");
        java.nio.file.Files.write(file.toPath(), png);
        // Answers the content request with a file URI for the PNG written to the picker's cache
        // directory.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        waitUntil("uploaded", picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        String avatar = result.getStringExtra("avatar");
        // The picker's result carries the uploaded file's URL, which lives under the server's
        // /upload/ path.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "/upload/"));
        // what is sent is the decoded, sampled picture written as a JPEG, not the picked PNG file
        try (java.io.InputStream in = new java.net.URL(avatar).openStream()) {
            byte[] sent = in.readAllBytes();
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the bytes stored on the server are a
            // JPEG.
            assertTrue(sent.length > 2 && sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);
        }

        // Returning the picker's result to the main screen is what stores the new avatar on the
        // current user.
        shadowOf(main).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        assertEquals(avatar, MyApplication.getUser().getAvatar());
        assertEquals(user.getUid(), MyApplication.getUser().getUid());
    }

    @Test
    public void emptyOrMalformedFieldsShowTheirMessagesWithoutRequest() {
        LoginSmsActivity_ sms = launch(LoginSmsActivity_.class);
        type(sms, R.id.etLoginSmsPhone, "");
        click(sms, R.id.btnLoginConfirm);
        assertEquals(sms.getString(R.string.error_forget_pwd_phone_empty), ShadowToast.getTextOfLatestToast());
        // A seven-digit phone fails the format check for the code button, and no countdown starts.
        type(sms, R.id.etLoginSmsPhone, "1370800");
        click(sms, R.id.btnGetAuthCode);
        assertEquals(sms.getString(R.string.publish_warn_6_phone_format), ShadowToast.getTextOfLatestToast());
        assertTrue("no countdown for a malformed phone", sms.findViewById(R.id.btnGetAuthCode).isEnabled());
        type(sms, R.id.etLoginSmsPhone, "13708000901");
        // A well-formed phone with no code is refused for the missing code.
        click(sms, R.id.btnLoginConfirm);
        assertEquals(sms.getString(R.string.error_forget_pwd_cert_code_empty), ShadowToast.getTextOfLatestToast());

        ForgetPwdActivity_ forget = launch(ForgetPwdActivity_.class);
        type(forget, R.id.etForgetPwdPhone, "13708000901");
        type(forget, R.id.etForgetPwdAuthCode, "123456");
        type(forget, R.id.etForgetPwdNewPwd, "abc123");
        // The two new passwords differ by one character, which is refused before any request is
        // sent.
        type(forget, R.id.etForgetPwdNewPwdAgain, "abc124");
        click(forget, R.id.btnForgetPwdUpload);
        assertEquals(forget.getString(R.string.error_forget_pwd_new_pwd_again_different), ShadowToast.getTextOfLatestToast());

        // Password change and phone binding need a signed-in user.
        signIn("13708000902");
        EditPwdActivity_ edit = launch(EditPwdActivity_.class);
        // All fields are empty, so the old-password check refuses the request first.
        click(edit, R.id.btnEditPwdConfirm);
        assertEquals(edit.getString(R.string.error_login_pwd_empty), ShadowToast.getTextOfLatestToast());
        BindPhoneActivity_ bindPhone = launch(BindPhoneActivity_.class);
        click(bindPhone, R.id.btnBindPhoneConfirm);
        assertEquals(bindPhone.getString(R.string.error_forget_pwd_phone_empty), ShadowToast.getTextOfLatestToast());
        RegistActivity_ regist = launch(RegistActivity_.class);
        type(regist, R.id.etForgetPwdPhone, "13708000903");
        // Registering with a phone but no code is refused for the missing code.
        click(regist, R.id.btnForgetPwdUpload);
        assertEquals(regist.getString(R.string.error_forget_pwd_cert_code_empty), ShadowToast.getTextOfLatestToast());

        // Runs all queued main-looper work first, so a request that had been posted would have
        // reached the server before these checks.
        ShadowLooper.idleMainLooper();
        assertNull(server.lastSmsCode("13708000901"));
        assertNull(server.uidByPhone("13708000901"));
        assertNull(server.uidByPhone("13708000903"));
    }

    // ---- job 7: bind a counsellor ----

    @Test
    public void loggedOutUserBindsCounsellorByPhoneAndCodeAndIsSignedIn() {
        // A signed-out user binds counsellor 800003 from the landing screen with a phone and an
        // SMS code, which also signs the user in.
        String phone = "13708000701";
        UnLoginActivity_ landing = launch(UnLoginActivity_.class);
        type(landing, R.id.etBindNum, "800003");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The preview has to name 陈晨 before binding, because the bind button sends the previewed
        // counsellor.
        waitUntil("preview", () -> text(landing, R.id.tvCounselorName).equals(landing.getString(R.string.bind_by_uid_name, "陈晨")));
        click(landing, R.id.btnBind);
        BindCounselorActivity_ bind = follow(landing, BindCounselorActivity_.class);
        type(bind, R.id.etBindCounselorPhone, phone);
        String code = requestCode(bind, R.id.btnGetAuthCode, phone);
        type(bind, R.id.etBindCounselorAuthCode, code);
        click(bind, R.id.btnBind);
        // Binding signs the user in, so the last-used account becomes the bound phone.
        waitUntil("bound", () -> phone.equals(AppPrefs.getAccountLast(bind)));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String uid = server.uidByPhone(phone);
        // The server links the new user to the chosen counsellor.
        assertEquals("800003", server.boundCounselor(uid));
        assertEquals(uid, MyApplication.getUser().getUid());
        assertEquals("800003", AppPrefs.getCounselorInfo(bind).getUid());
        waitUntil("push registered", () -> padded(uid).equals(XGPushManager.getRegisteredAccount()));
        assertTrue(bind.isFinishing());
        // The landing screen moves on to the main screen after the bind screen closes.
        assertEquals(MainActivity_.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    @Test
    public void phoneBindOfUserBoundElsewhereKeepsBindingAndHandsNewCounsellorToMain() {
        String phone = "13708000703";
        UserInfoBindModelDataUser user = signIn(phone);
        Dialog confirm = launchBind(user, "800001");
        // A signed-in user sees a confirm dialog on the bind screen; its right button confirms the
        // bind.
        confirm.findViewById(R.id.tvDlgRight).performClick();
        waitUntil("bound", () -> "800001".equals(server.boundCounselor(user.getUid())));
        // Clearing the user makes the app signed out again, so the landing screen can be used with
        // the same phone.
        MyApplication.setUser(null);

        UnLoginActivity_ landing = launch(UnLoginActivity_.class);
        type(landing, R.id.etBindNum, "800002");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitUntil("preview", () -> text(landing, R.id.tvCounselorName).equals(landing.getString(R.string.bind_by_uid_name, "张伟")));
        click(landing, R.id.btnBind);
        BindCounselorActivity_ bind = follow(landing, BindCounselorActivity_.class);
        type(bind, R.id.etBindCounselorPhone, phone);
        type(bind, R.id.etBindCounselorAuthCode, requestCode(bind, R.id.btnGetAuthCode, phone));
        click(bind, R.id.btnBind);
        // The looper clock is moved on at each check, because the bind screen finishes only after
        // delayed main-thread work.
        waitUntil("signed in", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return bind.isFinishing();
        });
        assertEquals("800001", server.boundCounselor(user.getUid()));
        assertEquals("800001", AppPrefs.getCounselorInfo(bind).getUid());
        Intent main = nextStarted(landing);
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // The counsellor the user asked for reaches the main screen as the "bindingCounselor"
        // extra.
        assertEquals("800002", ((MyCounselorsDataItem) main.getSerializableExtra("bindingCounselor")).getUid());
    }

    /**
     * Opens the bind screen for counsellor cuid as a signed-in user and returns the confirm dialog
     * it shows on launch; user is not read here, the caller must already be signed in.
     */
    private static Dialog launchBind(UserInfoBindModelDataUser user, String cuid) {
        MyCounselorsDataItem item = new MyCounselorsDataItem();
        item.setUid(cuid);
        item.setName("顾问");
        launch(BindCounselorActivity_.class, new Intent(RuntimeEnvironment.getApplication(), BindCounselorActivity_.class).putExtra("counselorSummary", item));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void codeRequestRefusedByServerShowsMessageAndEndsCountdown() {
        ForgetPwdActivity_ forget = launch(ForgetPwdActivity_.class);
        type(forget, R.id.etForgetPwdPhone, "13708000904");
        // The phone has no account, so the server refuses to send a reset code.
        click(forget, R.id.btnGetAuthCode);
        // The server's message is shown on the screen or as a toast.
        waitUntil("refused", () -> shows(forget, "该手机号尚未注册"));
        // The countdown is undone after the refusal: the button is enabled again and shows its
        // first label, reached only after looper time has passed.
        waitUntil("countdown ended", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return forget.findViewById(R.id.btnGetAuthCode).isEnabled()
                    && text(forget, R.id.btnGetAuthCode).equals(forget.getString(R.string.forget_pwd_get_code));
        });
        // No code was stored for the refused phone.
        assertNull(server.lastSmsCode("13708000904"));
    }

    @Test
    public void loggedInUserBindsCounsellorByUidAfterConfirming() {
        UserInfoBindModelDataUser user = signIn("13708000702");
        MyCounselorsDataItem item = new MyCounselorsDataItem();
        item.setUid("800004");
        item.setName("顾问");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindCounselorActivity_.class).putExtra("counselorSummary", item);
        BindCounselorActivity_ bind = launch(BindCounselorActivity_.class, intent);
        // The confirm dialog appears as soon as the screen opens, with no click first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(confirm.findViewById(R.id.tvDlgRight).performClick());
        waitUntil("bound", () -> "800004".equals(server.boundCounselor(user.getUid())));
        // Each check takes the next started intent off the queue, so the loop keeps going until
        // the main screen's intent turns up.
        waitUntil("main opened", () -> {
            Intent next = nextStarted(bind);
            return next != null && next.getComponent().getClassName().equals(MainActivity_.class.getName());
        });
        assertTrue(bind.isFinishing());
    }

    // ---- job 8: log out ----

    @Test
    public void logoutEndsSessionClearsUserReregistersPushAndShowsLanding() throws Exception {
        // Logging out must end the session on the server, clear the user, the cached counsellor
        // and the push account, and send the app back to the landing screen.
        UserInfoBindModelDataUser user = signIn("13708000801");
        OfflineDataStore cache = OfflineDataStore.getInstance(RuntimeEnvironment.getApplication());
        MyCounselor cached = new MyCounselor();
        cached.setData(new MyCounselorData());
        cached.getData().setConsultant(new MyCounselorsDataItem());
        cached.getData().getConsultant().setUid("800001");
        cached.getData().getConsultant().setName("李静");
        // Seeds the counsellor cache under "my_counselor_<uid>" so that its removal on logout can
        // be checked.
        cache.insertOrReplaceObject(cached, "my_counselor_" + user.getUid(), "");
        // The main screen is opened first, because logout must also finish it and start the
        // landing screen from it.
        MainActivity_ main = launch(MainActivity_.class);
        SettingActivity_ settings = launch(SettingActivity_.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnLogout).getVisibility());
        click(settings, R.id.btnLogout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's left button carries the logout label, and clicking it confirms the logout.
        assertEquals(settings.getString(R.string.dlg_logout), ((TextView) dialog.findViewById(R.id.tvDlgLeft)).getText().toString());
        assertTrue(dialog.findViewById(R.id.tvDlgLeft).performClick());
        // The server clears the user's token when the session ends; the check waits until that
        // record's token is empty.
        waitUntil("session ended", () -> {
            for (JsonElement u : server.records("users")) {
                if (u.getAsJsonObject().get("uid").getAsString().equals(user.getUid())) return u.getAsJsonObject().get("token").getAsString().isEmpty();
            }
            return false;
        });
        waitUntil("logged out", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return settings.isFinishing();
        });
        assertNull(MyApplication.getUser());
        waitUntil("cache cleared", () -> cache.getOfflineObject("my_counselor_" + user.getUid()) == null);
        // After logout the push account is registered as "*" rather than any uid.
        assertEquals("*", XGPushManager.getRegisteredAccount());
        assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(UnLoginActivity_.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
