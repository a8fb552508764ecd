/*
 * Binds MineFragment to the fragment_my layout and wires up its taps. onCreate installs this
 * fragment's own OnViewChangedNotifier, registers the fragment as its listener, then restores the
 * previous notifier. onCreateView inflates the layout unless the parent already returned a view.
 * onViewCreated fires the notifier, which calls onViewChanged with this fragment as the view
 * source. onViewChanged assigns the four view fields, attaches a click listener to each of ten
 * views that is present, and finally calls refresh so the login state is drawn with the views in
 * place.
 */
package com.pelrirex.mansinthe.counselor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineViewFragment extends MineFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view kept from onCreateView. findViewById searches only inside it and returns null
     * before it exists.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the library's current notifier. Registering inside this window
        // attaches the listener to this instance's notifier, and the previous notifier is put back
        // afterwards so objects created later are not tied to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initFragment(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // onViewChanged calls this through HasViews, so lookups are confined to this fragment's
        // layout rather than the whole activity.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent takes precedence, and the layout is inflated only as a
        // fallback. attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_my, container, false);
        }
        return contentView;
    }

    private void initFragment(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so the lookups in onViewChanged resolve against contentView.
        // It fires again each time the view is rebuilt.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast expects that ID to be that widget type in fragment_my; an ID missing from the
        // layout leaves its field null.
        loggedInLayout = (RelativeLayout) hasViews.findViewById(R.id.rlMyLoginSuccess);
        loginLayout = (LinearLayout) hasViews.findViewById(R.id.llMyUnLogin);
        avatar = (CircleImageView) hasViews.findViewById(R.id.civCounselorAvatar);
        nameText = (TextView) hasViews.findViewById(R.id.tvUserName);
        // The avatar ID is looked up a second time for its click handler. Each handler below is
        // attached only if its view exists, so a layout without one of these IDs just loses that
        // entry.
        View avatarView = hasViews.findViewById(R.id.civCounselorAvatar);
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openAvatarPicker();
                }
            });
        }
        View airTicketView = hasViews.findViewById(R.id.rlMyAirTicket);
        if (airTicketView != null) {
            airTicketView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openAirTicketOrders();
                }
            });
        }
        View couponView = hasViews.findViewById(R.id.rlMyCoupon);
        if (couponView != null) {
            couponView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openCoupons();
                }
            });
        }
        View hotelView = hasViews.findViewById(R.id.rlMyHotel);
        if (hotelView != null) {
            hotelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openHotelOrders();
                }
            });
        }
        View walletView = hasViews.findViewById(R.id.rlMyWallet);
        if (walletView != null) {
            walletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openWallet();
                }
            });
        }
        View travelLineOrderView = hasViews.findViewById(R.id.rlTravelLineOrder);
        if (travelLineOrderView != null) {
            travelLineOrderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openTravelRouteOrders();
                }
            });
        }
        View settingView = hasViews.findViewById(R.id.rlMySetting);
        if (settingView != null) {
            settingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openSettings();
                }
            });
        }
        // The evaluate row leads to the comments web page.
        View evaluateView = hasViews.findViewById(R.id.rlMyEvaluate);
        if (evaluateView != null) {
            evaluateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openComments();
                }
            });
        }
        View loginButton = hasViews.findViewById(R.id.btnMyLogin);
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openLogin();
                }
            });
        }
        // The travel row opens the general order list through openOrders, not the travel route
        // page.
        View travelView = hasViews.findViewById(R.id.rlMyTravel);
        if (travelView != null) {
            travelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineViewFragment.this.openOrders();
                }
            });
        }
        // Called last so updateLoginState finds every view field bound.
        refresh();
    }

}
