/*
 * Base class for Robolectric tests that run the app against a replacement server. Before each
 * test, the app's static API addresses are pointed at that server, and the default
 * uncaught-exception handler is replaced by one that only prints. After each test, one method
 * waits for background threads, drains the main looper and removes windows; the other clears the
 * static event bus and animator lists, so one test's leftovers don't act in the next. The helpers
 * sign in, launch and follow screens, run the looper until a condition holds, read visible texts
 * and call the server's API directly.
 */
package com.pelrirex.mansinthe;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.androidquery.callback.AbstractAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.EventBus;
import com.squareup.otto.Bus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the app under Robolectric, pointed at one replacement server for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static, so it is started by the first test and reused by every later one.
     */
    protected static ReplacementServer server;

    /** The uncaught-exception handler the app installed at its start (its crash handler). */
    protected static Thread.UncaughtExceptionHandler appCrashHandler;

    @Before
    public void pointAtServer() {
        // Started lazily, on first use.
        if (server == null) server = Start.startServer();
        // The app builds its request URLs from these static fields, so every call made during the
        // test reaches the replacement server.
        ApiUrls.baseUrl = server.baseUrl();
        ApiUrls.mobileBaseUrl = server.mobileBaseUrl();
        // the app's crash handler ends the process, and with it the whole test run: a background thread that throws
        // during a test only prints
        appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    /**
     * The app's crash handler (AppServiceManager) ends the process: a thread a finished test left running (a countdown
     * timer, a pool thread) must not end the whole test run when it throws later, so such threads only print.
     */
    @After
    public void dropCrashHandler() throws InterruptedException {
        // the app's own background threads (database reads and the like) end first: run on into the next test, they
        // would read that test's state (no user yet) as their own. A thread running a Looper never ends: not waited for.
        // A pool thread still loading an image posts its result to the main looper, or to a loader's own looper, where
        // the next test's reset clock would run its later message before its earlier one (Picasso's stats then divide by
        // zero and end their looper). Such threads (any executor's workers) finish their task.
        long end = System.currentTimeMillis() + 3000;
        // Only two kinds of threads are waited for: default-named threads not running a Looper,
        // and executor workers other than the test's own thread.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            String stack = java.util.Arrays.toString(e.getValue());
            // "Thread-" followed by a number is the default name of an unnamed Thread.
            boolean own = t.getName().matches("Thread-\\d+") && !stack.contains("Looper");
            boolean pool = t != Thread.currentThread() && stack.contains("ThreadPoolExecutor$Worker");
            if (!own && !pool) continue;
            // Own threads are waited for until they end. Pool threads are waited for until their
            // live stack shows getTask, where a worker waits for its next task. One 3-second
            // deadline, counted from the start, covers all threads together.
            while (t.isAlive() && (own || !java.util.Arrays.toString(t.getStackTrace()).contains("getTask"))
                    && System.currentTimeMillis() < end) {
                // Runs posted messages while waiting, since a thread may need the main looper to
                // run something before it can end.
                shadowOf(Looper.getMainLooper()).idle();
                t.join(10);
            }
        }
        // A final drain for posts made by threads that have just ended.
        shadowOf(Looper.getMainLooper()).idle();
        // a post that still comes later must not lay out this test's windows in the next one's start, before it has
        // an application: the windows are taken off the screen
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        // removeView with true takes each window root off at once.
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
        // The printing default set before the test is dropped; the loop below gives each thread
        // still running its own printing handler instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A thread's own handler is used in place of the default one, so threads still running
            // only print exceptions they throw later.
            if (t != Thread.currentThread()) t.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }

    /** A signed-in user with this phone, stored as the app stores it after a sign-in. */
    protected UserInfoBindModelDataUser signIn(String phone) {
        // The server's JSON for this phone is parsed into the app's user model and set as the
        // current user, as a real sign-in would.
        UserInfoBindModelDataUser user = new Gson().fromJson(server.signInUser(phone), UserInfoBindModelDataUser.class);
        MyApplication.setUser(user);
        return user;
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // returned screen is ready for clicks.
        return c.setup().get();
    }

    /**
     * The app's event bus is static and outlives a test's screens (none is destroyed at the end), so its
     * registrations are forgotten after each test; else every earlier main screen answers the next test's events.
     */
    @After
    public void forgetBusRegistrations() throws ReflectiveOperationException {
        // Otto keeps its registrations in these private maps, read by name through reflection. A
        // renamed field makes getDeclaredField throw, which fails the test.
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field f = Bus.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(EventBus.getInstance())).clear();
        }
        // nineoldandroids keeps running animations in static lists; one a test left running (its frame message went
        // with that test's looper) would keep every later animation from getting frames
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        // Launches with a null intent.
        return launch(screen, null);
    }

    /** Runs the main looper (and so the answers of background requests) until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A ten-second wall-clock limit; when it passes, the assert fails the test with the given
        // description.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round runs the due main-looper messages, then sleeps 10ms so background threads
            // can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        // when the condition is the server's state, the answer to the request that changed it may still be on its
        // way to the app: let the requests in flight finish and their callbacks run
        long settle = System.currentTimeMillis() + 2000;
        while (AbstractAjaxCallback.getActiveCount() > 0 && System.currentTimeMillis() < settle) pause();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Wrapped so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for this long on its clock (delayed messages, animations). */
    protected static void idle(long ms) {
        // Advances Robolectric's looper clock instead of waiting in real time, so messages due
        // within ms run at once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Every visible text under the view, joined by "|". */
    protected static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(android.view.View v, StringBuilder sb) {
        // A hidden view skips its whole subtree.
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        // Buttons and edit fields are TextViews too. Every text is followed by "|", so two buttons
        // give "OK|Cancel|".
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    /** Calls the server as the signed-in app does, for set-up the job itself doesn't do; returns data. */
    protected static JsonElement api(UserInfoBindModelDataUser u, String method, String... kv) throws Exception {
        JsonObject p = new JsonObject();
        // Arguments are key, value pairs; an odd count makes kv[i + 1] throw.
        for (int i = 0; i < kv.length; i += 2) p.addProperty(kv[i], kv[i + 1]);
        return api(u, method, p);
    }

    protected static JsonElement api(UserInfoBindModelDataUser u, String method, JsonObject p) throws Exception {
        // time is in Unix seconds.
        String time = "" + System.currentTimeMillis() / 1000, uuid = "test-jobs";
        // These fields are added to the caller's own object, so a JsonObject passed in comes back
        // with them.
        p.addProperty("time", time);
        p.addProperty("uuid", uuid);
        p.addProperty("tuid", u.getUid());
        // The token is the MD5 of the user's token, time, uuid and uid, joined in that order.
        p.addProperty("token", ReplacementServer.md5(u.getToken() + time + uuid + u.getUid()));
        // The whole parameter object travels encrypted in the sign query parameter, while the
        // method name stays in plain text.
        URL url = new URL(server.baseUrl() + "/assist_api.php?m=" + method + "&sign=" + ReplacementServer.encrypt(p.toString()));
        JsonObject res = new JsonParser().parse(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // A code other than 1 fails the test, with the full reply as its message.
        assertEquals(res.toString(), 1, res.get("code").getAsInt());
        return res.get("data");
    }

    /** The next activity this one started, or null. */
    protected static Intent nextStarted(Activity from) {
        // Robolectric takes the intent it returns off its list, so each call gives the next
        // activity started after it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Launches what from started next, asserting it is of that class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from);
        assertTrue("no activity started from " + from.getClass().getSimpleName(), next != null);
        assertTrue("started " + next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        // Launched with the started intent, so its extras reach the new screen.
        return launch(expected, next);
    }
}
