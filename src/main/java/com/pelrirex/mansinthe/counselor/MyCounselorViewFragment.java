/*
 * Concrete fragment that inflates the counselor layout, assigns the parent's view fields and wires
 * the click handlers, using the androidannotations view notifier. onCreate registers this object
 * with its own notifier. onViewCreated fires that notifier, which runs onViewChanged, and
 * onViewChanged calls refresh last so the parent initializes only after every field is set.
 */
package com.pelrirex.mansinthe.counselor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorSummaryHolder;
import com.pelrirex.mansinthe.data.UserId;
import com.pelrirex.mansinthe.views.EmptyView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCounselorViewFragment extends MyCounselorFragment implements HasViews, OnViewChangedListener {
    /**
     * Collects the view-changed listeners registered during onCreate; only this fragment registers
     * with it.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that injectDependencies registers with it, then
        // puts the previous notifier back.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the root view.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null from onCreateView by default, so in that case the layout
        // is inflated here without being attached to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_counselor_empty, container, false);
        }
        return rootView;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying the listeners runs onViewChanged with this fragment as the view finder.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Assigns the fields the parent reads. Each click binding is skipped when its view is
        // missing from the layout.
        flCounselorFragment = (FrameLayout) finder.findViewById(R.id.flCounselorFragment);
        rlMyCounselorEmpty = (RelativeLayout) finder.findViewById(R.id.rlMyCounselorEmpty);
        tvCounselorName = (TextView) finder.findViewById(R.id.tvCounselorName);
        etBindNum = (EditText) finder.findViewById(R.id.etBindNum);
        vError = (EmptyView) finder.findViewById(R.id.vError);
        ivCounselorAvatar = (ImageView) finder.findViewById(R.id.ivCounselorAvatar);
        btnBind = (Button) finder.findViewById(R.id.btnBind);

        View view_ivQrCode = finder.findViewById(R.id.ivQrCode);
        if (view_ivQrCode != null) {
            view_ivQrCode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyCounselorViewFragment.this.openQrScanner();
                }
            });
        }

        View view_btnBind = finder.findViewById(R.id.btnBind);
        if (view_btnBind != null) {
            view_btnBind.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyCounselorViewFragment.this.bindCounselor();
                }
            });
        }

        View view_ivAboutCounselor = finder.findViewById(R.id.ivAboutCounselor);
        if (view_ivAboutCounselor != null) {
            view_ivAboutCounselor.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyCounselorViewFragment.this.openNewUserGuide();
                }
            });
        }

        View view_tvUnbindRecommend = finder.findViewById(R.id.tvUnbindRecommend);
        if (view_tvUnbindRecommend != null) {
            view_tvUnbindRecommend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyCounselorViewFragment.this.onUnbindRecommend();
                }
            });
        }


        // Runs last because initViews uses the fields assigned above.
        refresh();
    }

    @Override
    @Subscribe
    public void QrCodeSuccess(CounselorSummaryHolder counselorHolder) {
        super.QrCodeSuccess(counselorHolder);
    }

    @Override
    @Subscribe
    public void bindCounselorRefresh(BoolFlag flag) {
        super.bindCounselorRefresh(flag);
    }

    @Override
    @Subscribe
    public void unBindCounselorRefresh(UserId flag) {
        super.unBindCounselorRefresh(flag);
    }

}
