/*
 * Base for activities that forwards lifecycle and touch events to Bugtags so it can track user
 * steps, crashes and console logs. onResume turns tracking on and attaches the signed-in user's
 * uid when one exists. onResume and onPause also resume and pause the GuideHelper session. Every
 * touch event reaches Bugtags before normal dispatch.
 */
package com.pelrirex.mansinthe.activities;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.bugtags.library.Bugtags;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.utils.GuideHelper;

/**
 * Make all activities inherit from this activity for Bugtags
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);

        Bugtags.setTrackingUserSteps(true);
        Bugtags.setTrackingCrashes(true);
        Bugtags.setTrackingConsoleLog(true);
        // Provide user's ID
        if (MyApplication.getUser() != null) {
            Bugtags.setUserData("uid", MyApplication.getUser().getUid());
        }
        GuideHelper.resumeSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
        GuideHelper.pauseSession(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

}
