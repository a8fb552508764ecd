/*
 * Subclass that puts its own view-change notifier in place while super.onCreate runs, restores the
 * previous one, and then sets the main search layout. Every setContentView variant notifies after
 * the content changes, though no listener is registered on this notifier. onKeyDown adds back-key
 * handling for old SDKs.
 */
package com.pelrirex.mansinthe.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class SearchCounselorMainActivity_
    extends SearchCounselorMainActivity
    implements HasViews
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved so it can be put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_search_counselor_main);
    }

    private void initInjection(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below ECLAIR, a first back press calls onBackPressed; the key then still reaches the
        // parent's slide-out handling.
        if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if ((event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
