/*
 * Binds the counselor screen from fragment_mycounselor_content_new to fields and handlers
 * inherited from MyCounselorFragment. It follows the same notifier sequence as MineViewFragment:
 * the swap in onCreate registers the listener, onCreateView inflates unless the parent supplied a
 * view, and onViewCreated triggers onViewChanged. onViewChanged assigns six view fields, wires
 * three click handlers, then calls init. builder().build() creates a fragment with an arguments
 * bundle attached.
 */
package com.pelrirex.mansinthe.counselor2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class CounselorEventsFragment extends MyCounselorFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This uses the same swap, register and restore order as MineViewFragment. The listener
        // must be registered while this fragment's notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initFragment(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // Fallback layout used when the parent's onCreateView returns null.
            contentView = inflater.inflate(R.layout.fragment_mycounselor_content_new, container, false);
        }
        return contentView;
    }

    private void initFragment(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists, and again on every rebuild of the view.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Each call returns a new builder holding its own empty Bundle.
     */
    public static CounselorEventsBuilder builder() {
        return new CounselorEventsBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are inherited from MyCounselorFragment; any ID missing from the layout
        // leaves its field null.
        listView = (ListView) hasViews.findViewById(R.id.lvCounselorEvent);
        refreshLayout = (PullToRefreshLayout) hasViews.findViewById(R.id.ptr_layout);
        // The same image view is bound as shareImage and also opens the profile when tapped.
        shareImage = (ImageView) hasViews.findViewById(R.id.ivMyCounselorsShare);
        stickyBar = (LinearLayout) hasViews.findViewById(R.id.llMyCounselorStick);
        titleBar = (RelativeLayout) hasViews.findViewById(R.id.rlTitle);
        titleText = (TextView) hasViews.findViewById(R.id.tvTitle);
        View chatOnlineView = hasViews.findViewById(R.id.tvCounselorChatOnline);
        // Each handler is attached only when its view was found, so a missing ID drops just that
        // tap target.
        if (chatOnlineView != null) {
            chatOnlineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorEventsFragment.this.openChat();
                }
            });
        }
        View detailView = hasViews.findViewById(R.id.tvCounselorDetail);
        if (detailView != null) {
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorEventsFragment.this.openDetail();
                }
            });
        }
        View shareView = hasViews.findViewById(R.id.ivMyCounselorsShare);
        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorEventsFragment.this.openProfile();
                }
            });
        }
        // init runs last, after every field above has been assigned.
        init();
    }

    public static class CounselorEventsBuilder {
        /**
         * No method adds entries, so every fragment built from this builder receives an empty
         * arguments bundle.
         */
        private Bundle args = new Bundle();

        /**
         * Private, so builders come only from CounselorEventsFragment.builder().
         */
        private CounselorEventsBuilder() {
        }

        /**
         * Declared to return the base type. Each call constructs a new fragment and sets args on
         * it.
         */
        public MyCounselorFragment build() {
            CounselorEventsFragment fragment = new CounselorEventsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
