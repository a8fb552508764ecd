/*
 * Binds SettingActivity's layout and clicks. onCreate registers this object to be told when
 * content is set, then inflates activity_setting. Each setContentView variant then triggers
 * onViewChanged, which looks up every view, stores it in the inherited fields, attaches listeners
 * that call the matching parent methods, and finally calls afterViews. A static Builder supplies
 * an Intent that targets this subclass.
 */
package com.pelrirex.mansinthe.activities.my;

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

public final class SettingActivity_
        extends
        SettingActivity
        implements
        HasViews, OnViewChangedListener {


    /**
     * Each instance has its own notifier, so view-change events reach only this activity's
     * onViewChanged.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is made current during dependency injection so that
        // registerOnViewChangedListener attaches to it. The previous notifier is restored
        // afterward so other objects are not affected.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // The layout is set after the notifier has been restored. The override below still fires
        // viewBinder directly, which starts binding.
        setContentView(R.layout.activity_setting);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies after the parent call, so views are looked up
        // only once they exist.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {

        // Fields are assigned before afterViews runs because bindTitles uses each of them.
        this.itSettingClearCache = ((ItemText) hasViews
                .findViewById(R.id.itSettingClearCache));
        this.btnLogout = ((Button) hasViews.findViewById(R.id.btnLogout));
        this.itSettingEditPwd = ((ItemText) hasViews
                .findViewById(R.id.itSettingEditPwd));
        this.itSettingShare = ((ItemText) hasViews.findViewById(R.id.itSettingShare));
        this.tvTitle = ((TextView) hasViews.findViewById(R.id.tvTitle));
        this.itUpdateApp = ((ItemText) hasViews.findViewById(R.id.itUpdateApp));
        this.itSettingRate = ((ItemText) hasViews.findViewById(R.id.itSettingRate));
        this.itSettingFeedback = ((ItemText) hasViews
                .findViewById(R.id.itSettingFeedback));
        View clearCacheItem = (View) hasViews.findViewById(R.id.itSettingClearCache);
        // A listener is attached only when the id exists in the layout; a missing view is skipped
        // without error.
        if (clearCacheItem != null) {
            clearCacheItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingClearCache();
                }
            });
        }
        View updateAppItem = (View) hasViews.findViewById(R.id.itUpdateApp);
        if (updateAppItem != null) {
            updateAppItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itUpdateApp();
                }
            });
        }
        View editPwdItem = (View) hasViews.findViewById(R.id.itSettingEditPwd);
        if (editPwdItem != null) {
            editPwdItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingEditPwd();
                }
            });
        }
        View shareItem = (View) hasViews.findViewById(R.id.itSettingShare);
        if (shareItem != null) {
            shareItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingShare();
                }
            });
        }
        View logoutButton = (View) hasViews.findViewById(R.id.btnLogout);
        if (logoutButton != null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.btnLogout();
                }
            });
        }
        View rateItem = (View) hasViews.findViewById(R.id.itSettingRate);
        if (rateItem != null) {
            rateItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingRate();
                }
            });
        }
        // The back arrow has no field and is used only to route clicks to ivBack.
        View backButton = (View) hasViews.findViewById(R.id.ivBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.ivBack();
                }
            });
        }
        View feedbackItem = (View) hasViews.findViewById(R.id.itSettingFeedback);
        if (feedbackItem != null) {
            feedbackItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingFeedback();
                }
            });
        }
        // afterViews comes last, so the fields and listeners are all in place when initAll runs.
        afterViews();
    }

    /**
     * Builds an explicit Intent for SettingActivity_, not the parent, so launches get the binding
     * behaviour.
     */
    public static class Builder {

        private final Intent intent;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, SettingActivity_.class);
        }

        public Intent build() {
            // Each call returns the same Intent object created in the constructor, not a copy.
            return intent;
        }
    }

}
