/*
 * Binds PublishContactFragment to its layout: it registers itself for view-change notification
 * during onCreate and, once the view exists, looks up each field by id. onCreateView inflates
 * fragment_publish_3 only when the superclass returns no view. onViewCreated then fires the
 * notifier, which calls onViewChanged. That method assigns the widgets, wires the get-code button
 * to requestAuthCode and ends by calling initPage, so setup runs after the views are bound.
 */
package com.pelrirex.mansinthe.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.MyLinearLayout;

public final class PublishContactFragmentBinder extends PublishContactFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current only while injectFromBundle registers this
        // listener, and the previous notifier is then restored, so the registration goes to
        // injector.
        final OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(injector);
        injectFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_publish_3, container, false);
        }

        return rootView;
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored rootView, so a lookup before that finds no
        // widgets.
        return rootView == null ? null : rootView.findViewById(id);
    }

    private void injectFromBundle(Bundle in) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.avatarView = (CircleImageView) finder.findViewById(R.id.civAvatar);
        this.contactEditText = (EditText) finder.findViewById(R.id.etOtherService);
        this.phoneEditText = (EditText) finder.findViewById(R.id.etContactPhone);
        this.scrollView = (ScrollView) finder.findViewById(R.id.svMain);
        this.getCodeButton = (Button) finder.findViewById(R.id.btnGetAuthCode);
        this.popTipView = (TextView) finder.findViewById(R.id.tvPublishPop);
        this.mainLayout = (MyLinearLayout) finder.findViewById(R.id.llMain);
        this.nameEditText = (EditText) finder.findViewById(R.id.etContactName);
        this.authCodeEditText = (EditText) finder.findViewById(R.id.etContactAuthCode);
        // The click listener is attached only if the layout contains the button.
        View button = finder.findViewById(R.id.btnGetAuthCode);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestAuthCode();
                }
            });
        }

        // initPage runs last, after every field has been assigned, because setUp reads those
        // fields.
        initPage();
    }
}
