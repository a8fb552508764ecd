/*
 * Background service that owns the floating button controller and drives it from intents. onCreate
 * reads the event type from SdkConfig, starts shake detection when that type is 1, and builds the
 * controller. Each later startService intent carries a start_type extra that either sets the
 * avatar URL or tells the controller to resume, pause, reset, lock, unlock or toggle its progress.
 * Configuration changes refresh app info, notify the controller and pass the new locale to
 * SdkConfig.
 */
package com.bugtags.library;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.fab.FabController;
import com.bugtags.library.utils.AppInfo;
import com.bugtags.library.utils.Logger;
import com.bugtags.library.utils.ShakeDetector;
import com.bugtags.library.utils.ShakeListener;

public class BugtagsService extends Service implements ShakeListener {

    /**
     * Values sent in the start_type extra. Types 1 to 7 are controller commands, and 100 carries
     * an avatar URL under URL_KEY.
     */
    public final static String START_TYPE_KEY = "start_type";
    public final static int START_TYPE_RESUME = 1;
    public final static int START_TYPE_PAUSE = 2;
    public final static int START_TYPE_RESET = 3;
    public final static int START_TYPE_LOCK = 4;
    public final static int START_TYPE_UNLOCK = 5;
    public final static int START_TYPE_SHOW_PROGRESS = 6;
    public final static int START_TYPE_HIDE_PROGRESS = 7;
    public final static int START_TYPE_URL = 100;
    public final static String URL_KEY = "url";

    private static final boolean DEBUG = true;

    private FabController mFab;
    /**
     * Copied from SdkConfig once in onCreate, so a later SdkConfig.setEventType does not affect a
     * service that already exists.
     */
    private int mEvent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(this, "onStartCommand");

        if (intent != null) {
            // An intent without the extra yields 0, which matches no case below and changes
            // nothing.
            int type = intent.getIntExtra(START_TYPE_KEY, 0);
            Logger.debug(this, "start type is: " + type);

            // The avatar URL is applied whatever the event type or visibility, unlike the commands
            // below. A type 100 intent with no url extra is ignored.
            if (type == START_TYPE_URL && intent.getStringExtra(URL_KEY) != null) {
                mFab.setAvatarUrl(intent.getStringExtra(URL_KEY));
            }

            // commands apply for event type 2, or for event type 1 (shake) while the fab is showing
            if (mEvent == 2 || (mEvent == 1 && mFab.isShowing())) {
                switch (type) {
                    case START_TYPE_RESUME:
                        mFab.resume();
                        break;
                    case START_TYPE_PAUSE:
                        mFab.pause();
                        break;
                    case START_TYPE_RESET:
                        mFab.reset();
                        break;
                    case START_TYPE_LOCK:
                        mFab.lock();
                        break;
                    case START_TYPE_UNLOCK:
                        mFab.unlock();
                        break;
                    case START_TYPE_SHOW_PROGRESS:
                        mFab.setProgressVisible(true);
                        break;
                    case START_TYPE_HIDE_PROGRESS:
                        mFab.setProgressVisible(false);
                        break;
                }
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through
        // startService intents such as those BugtagsCore sends.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mEvent = SdkConfig.getEventType();

        // event type 1 listens for shakes
        if (mEvent == 1) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            ShakeDetector shakeDetector = new ShakeDetector(this);
            shakeDetector.start(sensorManager);
        }

        // onCreate runs before any onStartCommand, so the controller already exists when commands
        // arrive.
        mFab = new FabController(this, mEvent);
    }

    @Override
    public void hearShake() {
        // For event type 1, showing the button is what allows the commands in onStartCommand to
        // take effect.
        mFab.show(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppInfo.update(this);
        mFab.onConfigurationChanged();

        Logger.debug(this, "config: " + newConfig);

        // The locale may be null. setLanguage ignores empty or unchanged values and rebuilds the
        // API request only on a real change.
        if (newConfig.locale != null) {
            SdkConfig.setLanguage(newConfig.locale.toString());
        }
    }

}
