/*
 * Adds view binding and click wiring on top of SettingActivity. During onCreate it makes its own
 * OnViewChangedNotifier the current one, registers itself as a listener, runs the parent's
 * onCreate and then restores the previous notifier. It then inflates activity_setting. Each
 * setContentView overload notifies the helper, which calls onViewChanged. onViewChanged looks up
 * the views, stores them in the parent's fields, attaches click handlers that call the parent's
 * methods, and finally calls init(). IntentBuilder creates an explicit Intent that targets this
 * class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.ItemText;

public final class SettingActivity_ extends SettingActivity implements HasViews, OnViewChangedListener {
    /**
     * Holds the listeners registered during onCreate; the setContentView overrides notify it so
     * onViewChanged runs once the views exist.
     */
    private final OnViewChangedNotifier helper
            = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back
        // after the parent's onCreate has run.
        OnViewChangedNotifier _tempHelper = OnViewChangedNotifier.replaceNotifier(this.helper);
        // Runs before super.onCreate so this activity is registered on this.helper while that
        // helper is the current notifier.
        this.registerInjector(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere are not collected into
        // this activity's helper.
        OnViewChangedNotifier.replaceNotifier(_tempHelper);
        // Comes after the restore; the overridden setContentView then fires the notification that
        // binds the views.
        this.setContentView(R.layout.activity_setting);
    }

    private void registerInjector(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call notifies again, so setting the content view a second time rebinds the fields
        // and listeners and runs init() again.
        this.helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View rootView, android.view.ViewGroup.LayoutParams lp) {
        super.setContentView(rootView, lp);
        this.helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View rootView) {
        super.setContentView(rootView);
        this.helper.notifyViewChanged(this);
    }

    public static SettingActivity_.IntentBuilder newIntentBuilder(Context context) {
        return new SettingActivity_.IntentBuilder(context);
    }

    @Override public void onViewChanged(HasViews hasViews) {
        // findViewById returns null when the id is absent from the layout. Each cast fails if the
        // view in the layout is of a different type.
        this.logoutButton = ((Button) (hasViews.findViewById(R.id.btnLogout)));
        this.editPwdItem = ((ItemText) (hasViews.findViewById(R.id.itSettingEditPwd)));
        this.titleText = ((TextView) (hasViews.findViewById(R.id.tvTitle)));
        this.updateItem = ((ItemText) (hasViews.findViewById(R.id.itUpdateApp)));
        this.feedbackItem = ((ItemText) (hasViews.findViewById(R.id.itSettingFeedback)));
        this.shareItem = ((ItemText) (hasViews.findViewById(R.id.itSettingShare)));
        this.clearCacheItem = ((ItemText) (hasViews.findViewById(R.id.itSettingClearCache)));
        {
            // Each block runs its own lookup and skips the listener when the view is missing, so a
            // layout without that id does not throw here.
            View view = hasViews.findViewById(R.id.itSettingEditPwd);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.openEditPwd();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.itSettingFeedback);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.openFeedback();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.itUpdateApp);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.checkUpdate();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.itSettingClearCache);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.showClearCacheDialog();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnLogout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.showLogoutDialog();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.itSettingShare);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.openWxEntry();
                    }

                });
            }
        }
        {
            // The back view is not stored in a field; it only receives a click handler that calls
            // goBack().
            View view = hasViews.findViewById(R.id.ivBack);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingActivity_.this.goBack();
                    }

                });
            }
        }
        // Called last, so init() can use the fields assigned above.
        this.init();
    }

    public static class IntentBuilder {
        private final Intent intent;
        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // An explicit Intent whose target component is this class rather than SettingActivity
            // itself.
            this.intent = new Intent(context, SettingActivity_.class);
        }

        public Intent getIntent() {
            return this.intent;
        }
    }
}
