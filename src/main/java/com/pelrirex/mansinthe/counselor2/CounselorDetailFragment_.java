/*
 * Builds and wires the counselor detail screen on top of CounselorDetailFragment. The builder puts
 * the bind mode and the counselor into the arguments. onCreate registers this fragment with its
 * own notifier and copies those arguments into base-class fields, and onCreateView supplies the
 * layout. onViewCreated then notifies, which runs onViewChanged to look up every view, attach
 * click handlers and call init. The two event overrides exist only to carry @Subscribe, so that
 * the bus delivers bind and login events to this class.
 */
package com.pelrirex.mansinthe.counselor2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.DragTopLayout;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

/**
 * Concrete counselor detail fragment that inflates fragment_counselor_detail, reads its arguments
 * in onCreate, and binds views before calling init().
 */
public final class CounselorDetailFragment_ extends CounselorDetailFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view from onCreateView. Until it is set, findViewById returns null for every id.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes listener registration to this fragment during onCreate,
        // restoring the previous notifier so other fragments are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initFragment(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // The fragment itself is passed as the HasViews finder, so every lookup in onViewChanged
        // comes through here.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from the base class takes priority; fragment_counselor_detail is inflated only
        // when it returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView = inflater.inflate(R.layout.fragment_counselor_detail, container, false);
        }
        // The same root is kept in contentView and returned, so the lookups and the framework see
        // one view tree.
        return contentView;
    }

    private void initFragment(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so bindMode and counselorItem are set before
        // any code the base class runs in onCreate.
        readArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated runs before this fragment's fields are bound to the new view, so
        // base-class code there cannot rely on them yet.
        super.onViewCreated(view, savedInstanceState);
        // Field assignment and init() happen here, after the view is created, not in onCreateView.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Entry point for building instances; the builder's constructor is private, so this is the
     * only way to get one.
     */
    public static CounselorDetailBuilder builder() {
        return new CounselorDetailBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null for an id that is not in the layout. A cast to the wrong widget
        // type throws ClassCastException when the screen is created, so the ids and types here
        // must match the layout.
        tabServiceText = (TextView) hasViews.findViewById(R.id.tvGrabList);
        titleText = (TextView) hasViews.findViewById(R.id.tvCounselorCompanyName);
        backIcon = (ImageView) hasViews.findViewById(R.id.ivBack);
        viewPager = (ViewPager) hasViews.findViewById(R.id.vpTab);
        bindStatusText = (TextView) hasViews.findViewById(R.id.tvBind);
        shareButton = (ImageView) hasViews.findViewById(R.id.ivTitleRight);
        nameText = (TextView) hasViews.findViewById(R.id.tvCounselorName);
        pullToRefreshLayout = (PullToRefreshLayout) hasViews.findViewById(R.id.ptr_layout);
        headerTitle = (TextView) hasViews.findViewById(R.id.tvTitle);
        tabCommentText = (TextView) hasViews.findViewById(R.id.tvEvaluateList);
        dragTopLayout = (DragTopLayout) hasViews.findViewById(R.id.drag_layout);
        tabProfileIcon = (ImageView) hasViews.findViewById(R.id.ivProfile);
        tabProfileText = (TextView) hasViews.findViewById(R.id.tvProfile);
        tabCommentIcon = (ImageView) hasViews.findViewById(R.id.ivEvaluateList);
        favorButton = (TextView) hasViews.findViewById(R.id.tvCounselorFavor);
        locationText = (TextView) hasViews.findViewById(R.id.tvCounselorLocal);
        tabAptitudeText = (TextView) hasViews.findViewById(R.id.tvQualifications);
        tabServiceIcon = (ImageView) hasViews.findViewById(R.id.ivGrabList);
        // The header is kept as a plain View, since no cast is applied to it.
        headerView = hasViews.findViewById(R.id.rlTitle);
        avatarView = (CircleImageView) hasViews.findViewById(R.id.civCounselorAvatar);
        companyNameIcon = (ImageView) hasViews.findViewById(R.id.ivCounselorCompanyName);
        tabAptitudeIcon = (ImageView) hasViews.findViewById(R.id.ivQualifications);
        // Several ids are looked up twice, once into a field and once for a click listener, such
        // as ivTitleRight here and shareButton above. The null checks skip the listener when the
        // id is missing.
        View titleRightView = hasViews.findViewById(R.id.ivTitleRight);
        if (titleRightView != null) {
            titleRightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorDetailFragment_.this.onShareButtonClick();
                }
            });
        }
        // tvBind is both bindStatusText and the tap target for checkBindCounselor.
        View bindView = hasViews.findViewById(R.id.tvBind);
        if (bindView != null) {
            bindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorDetailFragment_.this.checkBindCounselor();
                }
            });
        }
        // The favor text also acts as its button, and a tap goes to updateFavorButton.
        View favorView = hasViews.findViewById(R.id.tvCounselorFavor);
        if (favorView != null) {
            favorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorDetailFragment_.this.updateFavorButton();
                }
            });
        }
        // The back icon, also held as backIcon, closes the page through closePage.
        View backView = hasViews.findViewById(R.id.ivBack);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorDetailFragment_.this.closePage();
                }
            });
        }
        // Tapping the drag content reports reaching the top, and tapping the top view reports
        // reaching the bottom.
        View dragContentView = hasViews.findViewById(R.id.drag_content_view);
        if (dragContentView != null) {
            dragContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorDetailFragment_.this.onShowPage();
                }
            });
        }
        View topView = hasViews.findViewById(R.id.top_view);
        if (topView != null) {
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CounselorDetailFragment_.this.onHidePage();
                }
            });
        }
        // init() runs after every field and listener is assigned, so it may rely on all of them.
        init();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Each key is read only if present, so a fragment built without setParentId or
        // setCounselor keeps the field's existing value.
        if (args != null) {
            if (args.containsKey("parent")) {
                bindMode = args.getInt("parent");
            }
            if (args.containsKey("counselor")) {
                counselorItem = (CounselorDataItem)args.getSerializable("counselor");
            }
        }
    }

    @Override
    @Subscribe
    public void bindSuccessed(BoolFlag flag) {
        super.bindSuccessed(flag);
    }

    @Override
    @Subscribe
    public void LoginSuccessed(CounselorHolder holder) {
        super.LoginSuccessed(holder);
    }

    /**
     * Collects the arguments in one Bundle that build gives to the new fragment. The keys must
     * match the ones readArguments looks for.
     */
    public static class CounselorDetailBuilder {
        private Bundle args = new Bundle();

        private CounselorDetailBuilder() {
        }

        /**
         * The returned type is the base class, but the instance is always this concrete subclass
         * carrying the collected arguments.
         */
        public CounselorDetailFragment build() {
            // The fragment is created with its no-argument constructor and gets its data only
            // through its arguments.
            CounselorDetailFragment_ fragment = new CounselorDetailFragment_();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Stored under "parent" and read back into bindMode.
         */
        public CounselorDetailBuilder setParentId(int id) {
            args.putInt("parent", id);
            return this;
        }

        public CounselorDetailBuilder setCounselor(CounselorDataItem counselor) {
            // The counselor is stored as a Serializable, so CounselorDataItem must stay
            // serializable for this to work.
            args.putSerializable("counselor", counselor);
            return this;
        }
    }
}
