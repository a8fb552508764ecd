// Stand-in for the Bugtags SDK's FabController: the floating button over the app's windows. Event 2 shows it at once,
// event 1 when show is called (a shake); a tap opens BugtagsActivity (portal) unless locked. pause/resume hide and
// bring it back while the app is in the background; reset removes it. current() is the last controller made.
package com.bugtags.library.fab;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bugtags.library.BugtagsActivity;

public class FabController {

    private static FabController current;

    private final Service service;
    private final WindowManager windowManager;
    private final ImageView fab;
    private boolean showing;
    private boolean paused;
    private boolean locked;
    private boolean progressVisible;
    private String avatarUrl;

    public FabController(Service service, int event) {
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        fab = new ImageView(service);
        fab.setImageResource(android.R.drawable.ic_dialog_info);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!locked) {
                    FabController.this.service.startActivity(new Intent(FabController.this.service,
                            BugtagsActivity.class).putExtra("type", 300).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        current = this;
        if (event == 2) {
            show(true);
        }
    }

    public static FabController current() {
        return current;
    }

    public View getView() {
        return fab;
    }

    public void show(boolean animated) {
        if (showing) {
            return;
        }
        showing = true;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? 2038 : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        windowManager.addView(fab, params);
        fab.setVisibility(paused ? View.GONE : View.VISIBLE);
    }

    public boolean isShowing() {
        return showing;
    }

    public void resume() {
        paused = false;
        fab.setVisibility(View.VISIBLE);
    }

    public void pause() {
        paused = true;
        fab.setVisibility(View.GONE);
    }

    public void reset() {
        if (showing) {
            showing = false;
            windowManager.removeView(fab);
        }
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        fab.setAlpha(visible ? 0.5f : 1f);
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    public void onConfigurationChanged() {
        if (showing) {
            windowManager.updateViewLayout(fab, fab.getLayoutParams());
        }
    }
}
