/*
 * Robolectric tests of how the start screen routes a launch. The first test covers a first launch.
 * The start screen shows its default image and waits for a server time sync. After 3 seconds it
 * opens the four-page guide, whose start button shows only on the last page, clears the first-open
 * flag and opens UnLoginActivity_. The second test has first open already done. A start with no
 * signed-in user goes to UnLoginActivity_. After sign-in with a counsellor cached offline under
 * the user's uid, the start screen shows that counsellor and then goes to MainActivity_. Delays
 * are run by idling the main looper, so no real time passes.
 */
package com.pelrirex.mansinthe.jobs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.mansinthe.AppTestCase;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.GuideActivity_;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.pelrirex.mansinthe.activities.StartMainActivity_;
import com.pelrirex.mansinthe.activities.UnLoginActivity_;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 8 jobs 1-2: the start and its routing, the first-run guide. */
public class StartJobsTest extends AppTestCase {

    @Test
    public void firstStartSyncsServerTimeShowsGuideAndGuideGoesToLanding() {
        // These checks run before any launch, so they test the application's own setup: the image
        // loader is initialised and appCrashHandler is an AppServiceManager.
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
        assertTrue(appCrashHandler instanceof com.pelrirex.mansinthe.utils.AppServiceManager);
        StartMainActivity_ start = launch(StartMainActivity_.class);
        // The stored offset is polled until it no longer holds its starting string, which shows
        // the launch's time sync has written a result before the screen is checked.
        waitUntil("server time offset", () -> !AppPrefs.getInterval(start).equals("-158"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.ivStartDefault).getVisibility());
        assertFalse("no counsellor, no counsellor labels", start.findViewById(R.id.tvCounselorName).isShown() || start.findViewById(R.id.tvCounselorTips).isShown());
        assertNull("nothing opens before 3 s", nextStarted(start));
        // Idling the main looper by 3 seconds runs the delayed routing; the null check just above
        // shows that nothing was started earlier.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(start.isFinishing());
        GuideActivity_ guide = follow(start, GuideActivity_.class);

        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpGuidance);
        assertEquals(4, pager.getAdapter().getCount());
        View go = guide.findViewById(R.id.btnStart);
        assertEquals("start only on the last page", View.GONE, go.getVisibility());
        // Index 3 is the last of the 4 pages and the only one on which the start button is
        // visible.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        // The click must clear the first-open flag so that the next start skips the guide.
        assertFalse(AppPrefs.isFirstOpen(guide));
        assertTrue(guide.isFinishing());
        follow(guide, UnLoginActivity_.class);
    }

    @Test
    public void laterStartsLandOnLandingWithoutUserAndOnMainWithCachedCounselor() throws Exception {
        // First open is marked done before launching, so this start bypasses the guide and goes
        // straight to routing by sign-in state.
        AppPrefs.markFirstOpenDone(RuntimeEnvironment.getApplication());
        StartMainActivity_ start = launch(StartMainActivity_.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(UnLoginActivity_.class.getName(), nextStarted(start).getComponent().getClassName());

        UserInfoBindModelDataUser user = signIn("13708000001");
        MyCounselorsDataItem item = new MyCounselorsDataItem();
        item.setUid("800002");
        item.setName("缓存顾问");
        MyCounselorData data = new MyCounselorData();
        data.setConsultant(item);
        MyCounselor cached = new MyCounselor();
        cached.setData(data);
        // The counsellor is stored under "my_counselor_" plus the signed-in uid, the key this test
        // expects the start screen to read on launch.
        OfflineDataStore.getInstance(RuntimeEnvironment.getApplication()).insertOrReplaceObject(cached, "my_counselor_" + user.getUid(), "");

        start = launch(StartMainActivity_.class);
        // With a cached counsellor, the bind layout and the counsellor's name replace the default
        // start image.
        assertEquals(View.VISIBLE, start.findViewById(R.id.rlBind).getVisibility());
        assertEquals("缓存顾问", ((TextView) start.findViewById(R.id.tvCounselorName)).getText().toString());
        assertTrue(start.findViewById(R.id.tvCounselorName).isShown());
        assertFalse(start.findViewById(R.id.ivStartDefault).isShown());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = nextStarted(start);
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
    }
}
