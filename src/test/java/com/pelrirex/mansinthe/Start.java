/*
 * Runs the app once against the replacement server and reports where it ends up. main hands the
 * nested Run test to JUnit so that the Robolectric runner can build an Android environment, and
 * exits 0 only if that run passed. Run first redirects the app's API URLs, then builds the
 * launcher activity and lets the main looper run. If that first screen started another activity
 * during the wait, Run builds that one instead. It then walks the final window's views and prints
 * their texts.
 */
package com.pelrirex.mansinthe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.mansinthe.utils.ApiUrls;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Starts the replacement server from stubs/, points the app at it,
 * launches the manifest's launcher activity under Robolectric, lets the 3-second splash run, and prints the screen
 * it landed on with that screen's visible texts.
 */
public class Start {
    public static void main(String[] args) {
        // JUnitCore is used instead of calling run directly because Robolectric only sets up the
        // Android classes when the @RunWith runner drives the test.
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the replacement server and points ApiUrls.baseUrl / mobileBaseUrl at it. */
    public static ReplacementServer startServer() {
        ReplacementServer server = ReplacementServer.start(0);
        // Both URLs are read back from the running server, so this must happen before any activity
        // is built, or early requests would go to the built-in addresses.
        ApiUrls.baseUrl = server.baseUrl();
        ApiUrls.mobileBaseUrl = server.mobileBaseUrl();
        return server;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            startServer();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            // 3500 ms covers the 3-second splash delay with half a second to spare for the posted
            // navigation.
            ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
            // This is null when nothing was started in the wait, and then the launcher itself is
            // printed. Only one hop is followed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = Robolectric.buildActivity(c, next).setup().get();
                // This gives the second screen's own posted work half a second to fill in its
                // views before they are printed.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            System.out.println("SCREEN: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
        }

        private static void print(View v) {
            // When a view is not shown, its whole subtree is skipped, so only what a user could
            // see is printed.
            if (!v.isShown()) return;
            // Buttons and edit fields are TextView subclasses, so their non-empty texts are
            // printed too, each indented by two spaces.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
