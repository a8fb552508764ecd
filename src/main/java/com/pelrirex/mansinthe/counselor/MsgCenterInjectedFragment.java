/*
 * Wires layout views into the fields of MsgCenterFragment and forwards Otto bus events to it.
 * During onCreate it briefly installs its own notifier so that this fragment registers as a
 * view-change listener on it. onCreateView keeps the parent's view, or inflates
 * fragment_msg_center when the parent returns none. onViewCreated then fires the notifier, which
 * runs onViewChanged to look up views by id, attach the login click handler and call
 * setupFragment.
 */
package com.pelrirex.mansinthe.counselor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.data.PlaceholderData;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class MsgCenterInjectedFragment extends MsgCenterFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        this.registerInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookups go through rootView, so they return null until onCreateView has stored a view.
     */
    public View findViewById(final int id) {
        return ((this.rootView == null) ? null : this.rootView.findViewById(id));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // The parent's view takes priority, and the layout is inflated only when the parent
        // returns null; passing false leaves attaching it to the fragment manager.
        this.rootView = super.onCreateView(inflater, parent, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_msg_center, parent, false);
        }
        return this.rootView;
    }

    private void registerInjection(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment is passed as the finder, so ids resolve against rootView, not the view
        // argument.
        this.viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(final HasViews viewFinder) {
        // An id missing from the layout leaves its field null, and a widget of another type makes
        // the cast throw.
        this.titleView = ((TextView) viewFinder.findViewById(R.id.tvTitle));
        this.logoutView = ((LinearLayout) viewFinder.findViewById(R.id.llMsgLogout));
        this.refreshLayout = ((PullToRefreshLayout) viewFinder.findViewById(R.id.ptr_layout));
        this.backView = ((ImageView) viewFinder.findViewById(R.id.ivBack));
        this.loginButton = ((Button) viewFinder.findViewById(R.id.btnLogin));
        this.listView = ((ListView) viewFinder.findViewById(R.id.lvMsgCenter));
        View loginView = viewFinder.findViewById(R.id.btnLogin);
        if (loginView != null) {
            loginView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view_) {
                    MsgCenterInjectedFragment.this.openWxEntry();
                }
            });
        }
        // This runs last, so setupFragment sees every view field already assigned.
        this.setupFragment();
    }

    @Subscribe
    public void updateMsgNum(PlaceholderData record) {
        super.updateMsgNum(record);
    }

    @Subscribe
    public void LoginSuccessed(CounselorHolder record) {
        super.LoginSuccessed(record);
    }

    @Subscribe
    public void bindCounselorRefresh(BoolFlag result) {
        super.bindCounselorRefresh(result);
    }
}
