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

/**
 * Generated subclass that binds views and click listeners for SettingActivity. Launch this class,
 * not the base, or the view fields stay null.
 */
public final class SettingActivity_
        extends
        SettingActivity
        implements
        HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view binder is installed as current while the base onCreate runs, and the previous
        // one is restored afterwards, so nested injections do not leak into each other.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // setContentView is overridden below, so inflating the layout here triggers view binding
        // and then afterViews().
        setContentView(R.layout.activity_setting);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    /**
     * Each setContentView overload re-runs binding, so fields always point at views in the current
     * content.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {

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
        View view11 = (View) hasViews.findViewById(R.id.itSettingClearCache);
        if (view11 != null) {
            view11.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingClearCache();
                }
            });
        }
        View view12 = (View) hasViews.findViewById(R.id.itUpdateApp);
        if (view12 != null) {
            view12.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itUpdateApp();
                }
            });
        }
        View view10 = (View) hasViews.findViewById(R.id.itSettingEditPwd);
        if (view10 != null) {
            view10.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingEditPwd();
                }
            });
        }
        View view9 = (View) hasViews.findViewById(R.id.itSettingShare);
        if (view9 != null) {
            view9.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingShare();
                }
            });
        }
        View view8 = (View) hasViews.findViewById(R.id.btnLogout);
        if (view8 != null) {
            view8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.btnLogout();
                }
            });
        }
        View view7 = (View) hasViews.findViewById(R.id.itSettingRate);
        if (view7 != null) {
            view7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingRate();
                }
            });
        }
        View view6 = (View) hasViews.findViewById(R.id.ivBack);
        if (view6 != null) {
            view6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.ivBack();
                }
            });
        }
        View view5 = (View) hasViews.findViewById(R.id.itSettingFeedback);
        if (view5 != null) {
            view5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SettingActivity_.this.itSettingFeedback();
                }
            });
        }
        // This runs last, after every view lookup and listener is in place.
        afterViews();
    }

    /**
     * The Builder only carries the explicit intent to SettingActivity_. No extras are added.
     */
    public static class Builder {

        private final Intent intent;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, SettingActivity_.class);
        }

        public Intent build() {
            return intent;
        }
    }

}
