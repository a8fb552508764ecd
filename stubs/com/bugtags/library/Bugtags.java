// Stand-in for the Bugtags SDK's Bugtags: start sets the SDK up (SdkConfig, BugtagsCore, which starts the tree's own
// BugtagsService with the given event type: 0 none, 1 shake, 2 floating button); activity resume/pause go to the
// service; the tracking switches, user data and (when user steps are tracked) touched screens are kept.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.bugtags.library.biz.BugtagsCore;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.biz.ServerEnvironment;
import com.bugtags.library.issue.IssueOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bugtags {

    public static final int BTGInvocationEventNone = 0;
    public static final int BTGInvocationEventShake = 1;
    public static final int BTGInvocationEventBubble = 2;

    private static Application application;
    private static boolean trackingUserSteps;
    private static boolean trackingCrashes;
    private static boolean trackingConsoleLog;
    private static final Map<String, String> userData = new HashMap<String, String>();
    private static final List<String> userSteps = new ArrayList<String>();

    public static void start(String appKey, Application app, int event) {
        application = app;
        SdkConfig.init(app, appKey, app.getPackageName(), ServerEnvironment.PRODUCTION);
        SdkConfig.setEventType(event);
        BugtagsCore.getInstance().init(new IssueOptions(), app);
    }

    public static void onResume(Activity activity) {
        step("resume " + activity.getClass().getSimpleName());
        command(BugtagsService.START_TYPE_RESUME);
    }

    public static void onPause(Activity activity) {
        step("pause " + activity.getClass().getSimpleName());
        command(BugtagsService.START_TYPE_PAUSE);
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            step("touch " + activity.getClass().getSimpleName() + " " + (int) event.getX() + "," + (int) event.getY());
        }
    }

    public static void setTrackingUserSteps(boolean enable) {
        trackingUserSteps = enable;
    }

    /**
     * Only keeps the flag. Nothing in this stub catches or reports crashes, unlike the Bugtags
     * SDK, which reports them when crash tracking is on.
     */
    public static void setTrackingCrashes(boolean enable) {
        trackingCrashes = enable;
    }

    public static void setTrackingConsoleLog(boolean enable) {
        trackingConsoleLog = enable;
    }

    /**
     * Kept in memory only. The SDK sends user data with each issue report, but nothing here sends
     * it.
     */
    public static synchronized void setUserData(String key, String value) {
        userData.put(key, value);
    }

    public static synchronized Map<String, String> getUserData() {
        return new HashMap<String, String>(userData);
    }

    /** The user steps kept while tracking is on (the last 100). */
    public static synchronized List<String> getUserSteps() {
        return new ArrayList<String>(userSteps);
    }

    private static synchronized void step(String step) {
        if (trackingUserSteps) {
            userSteps.add(step);
            if (userSteps.size() > 100) {
                userSteps.remove(0);
            }
        }
    }

    private static void command(int type) {
        if (application != null) {
            application.startService(new Intent(application, BugtagsService.class)
                    .putExtra(BugtagsService.START_TYPE_KEY, type));
        }
    }
}
