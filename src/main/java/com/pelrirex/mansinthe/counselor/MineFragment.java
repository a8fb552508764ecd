/*
 * Shows the account screen in one of two states and routes its entries. updateLoginState reads
 * MyApplication.getUser() and shows either the logged-in layout with avatar and name, or the login
 * layout. It runs from refresh (through setup) once the subclass has bound the views, and again on
 * every onResume. Entries that need an account call openLogin when no user is stored, which starts
 * login with request code 1; the avatar picker uses code 2. onActivityResult handles those two
 * codes: a successful login redraws the state and, 200 ms later, posts an EmptyRecord on the
 * EventBus through the handler, and a picked avatar is written back to the stored user.
 */
package com.pelrirex.mansinthe.counselor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrdersActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelOrdersActivity_;
import com.pelrirex.mansinthe.activities.my.PhotoPickerActivity_;
import com.pelrirex.mansinthe.activities.my.SettingActivity_;
import com.pelrirex.mansinthe.activities.order.OrdersActivity_;
import com.pelrirex.mansinthe.data.EmptyRecord;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;

public class MineFragment extends Fragment {
    /**
     * These view fields are package-private and stay null until MineViewFragment.onViewChanged
     * assigns them, so updateLoginState relies on running after that binding.
     */
    CircleImageView     avatar;
    RelativeLayout      loggedInLayout;
    LinearLayout        loginLayout;
    TextView            nameText;

    private OfflineDataStore helper;

    /**
     * Bound to the looper of the thread that constructs the fragment. Only what == 1 is acted on;
     * every other code passes straight to the base handler.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    log("MSG_GET_LASGEST_MSG");
                    // Sent with a 200 ms delay after a successful login, so this post comes after
                    // updateLoginState has already redrawn the screen.
                    EventBus.getInstance().post(new EmptyRecord());
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Called by MineViewFragment as the last step of view binding; it only delegates to setup.
     */
    void refresh() {
        setup();
    }

    void openAvatarPicker() {
        // onActivityResult matches request code 2 to read the picked avatar back from the result's
        // "avatar" extra.
        PhotoPickerActivity_.intent(this).startForResult(2);
        // Gives the picker a fade-in; the 0 means no exit animation for this screen.
        getActivity().overridePendingTransition(R.anim.alpha_in, 0);
    }

    /**
     * Runs on each refresh: it fetches the data store, then redraws the login state, since
     * refreshUserInfo reduces to updateLoginState.
     */
    private void setup() {
        initHelper();

        refreshUserInfo();
        setupListeners();
    }

    private void setupListeners() {
    }

    void openLogin() {
        // Request code 1 links the login result to the branch in onActivityResult that redraws the
        // state and schedules the EventBus post. The three empty strings and the 1 are passed to
        // WXEntryActivity.createIntent as given.
        AppUtils.startFragmentForResult(getActivity(), this, WXEntryActivity.createIntent(getActivity(), "", "", "", 1), 1);
    }

    void openOrders() {
        // This is the same guard used by the coupon, comment, wallet and hotel entries. With no
        // stored user, the tap becomes a login prompt, and the original target is not opened when
        // login returns.
        if (MyApplication.getUser() != null) {
            AppUtils.startActivitySlideIn(getActivity(), OrdersActivity_.builder(getActivity()).getIntent());
        } else {
            openLogin();
        }
    }

    void openAirTicketOrders() {
        if (MyApplication.getUser() != null) {
            AppUtils.startActivitySlideIn(getActivity(), AirTicketOrdersActivity_.createBuilder(getActivity()).getIntent());
        } else {
            openLogin();
        }
    }

    void openCoupons() {
        if (MyApplication.getUser() == null)
            {openLogin();return;}

        // The path is relative and keeps its trailing "?". needLogin(true) is passed to the web
        // view in addition to the local check above.
        Intent intent = WebViewActivity_.intentBuilder(this).url("/account/coupon?").needLogin(true).get();
        AppUtils.startActivitySlideIn(getActivity(), intent);
    }

    void openComments() {
        if (MyApplication.getUser() == null)
            {openLogin();return;}

        Intent intent = WebViewActivity_.intentBuilder(this).url("/account/comment?").needLogin(true).get();
        AppUtils.startActivitySlideIn(getActivity(), intent);
    }

    void openWallet() {
        if (MyApplication.getUser() == null)
            {openLogin();return;}

        Intent intent = WebViewActivity_.intentBuilder(this).url("/wallet/mywallet?").needLogin(true).get();
        AppUtils.startActivitySlideIn(getActivity(), intent);
    }

    void openSettings() {
        // Settings open whether or not a user is stored.
        AppUtils.startActivitySlideIn(getActivity(), SettingActivity_.builder(getActivity()).build());
    }

    void openTravelRouteOrders() {
        // Unlike the other order entries, this one does no local check for a stored user; it
        // passes only the needLogin(true) flag to the web view.
        AppUtils.startActivitySlideIn(getActivity(), WebViewActivity_.intentBuilder(getActivity()).url("/diy/my_travelling_route_order?").needLogin(true).get());
    }

    void openHotelOrders() {
        if (MyApplication.getUser() != null) {
            AppUtils.startActivitySlideIn(getActivity(), HotelOrdersActivity_.intentBuilder(getActivity()).build());
        } else {
            openLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        // Registration lasts only from here until the matching unregister in onPause.
        EventBus.getInstance().register(this);

        // Redrawing on every resume picks up logins or logouts made while another screen was in
        // front.
        updateLoginState();

    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("requestCode = " + requestCode + " resultCode = " + resultCode);
        switch (requestCode) {
            case 1:
                // A login that does not return RESULT_OK leaves the screen as it was and posts
                // nothing.
                if (resultCode == getActivity().RESULT_OK) {
                    updateLoginState();
                    handler.sendEmptyMessageDelayed(1, 200);
                }
                break;
            case 2:
                log("REQUEST_CHANGE_AVATAR");
                // With no result data, the stored user is left unchanged.
                if (data != null) {
                    String avatar = data.getStringExtra("avatar");
                    log("avatar  = " + avatar);
                    // This assumes a user is logged in; getUser() returning null here would throw,
                    // since the picker is reachable from the logged-in layout. getUser() reads a new
                    // copy from preferences on each call, so the changed copy is the one written back.
                    UserInfoBindModelDataUser user = MyApplication.getUser();
                    user.setAvatar(avatar);
                    // Only preferences are updated here. The on-screen image is redrawn by
                    // updateLoginState, which runs again when the fragment resumes.
                    AppPrefs.setUserInfo(getActivity(), user);
                }
                break;
        }
    }

    private void updateLoginState() {
        // With a stored user, the logged-in layout shows and the name view gets getName(). With
        // none, only the login layout shows, and the avatar and name views keep whatever they held
        // before.
        if (MyApplication.getUser() != null) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);

            // R.drawable.ic_avatar_default is passed to ImageUtils.displayIcon along with the
            // stored avatar value.
            ImageUtils.displayIcon(MyApplication.getUser().getAvatar(), avatar, R.drawable.ic_avatar_default);
            nameText.setText(MyApplication.getUser().getName());
        } else {
            loggedInLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUserInfo() {
        updateLoginState();
    }

    private void initHelper() {
        helper = OfflineDataStore.getInstance(getActivity());
    }

    // Logging is disabled.
    private void log(String msg) {
    }
}
