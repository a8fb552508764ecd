/*
 * Runs the four-tab home screen: a ViewPager whose pages come lazily from TabPagerAdapter, with
 * the tab TextViews kept in step with the page through currentTab. Once views are bound, init
 * registers receivers and the event bus, starts location and push registration, builds the pager
 * and schedules a home refresh. One Handler runs all timed work: the double-back exit window, a
 * latest-message poll that repeats every 5 minutes once started, and the delayed home refresh.
 * Fetched messages are written to OfflineDataStore on a worker thread, after which the unread
 * badge is recounted; onResume turns push extras and data URLs into navigation.
 */
package com.pelrirex.mansinthe.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.counselor.ExploreFragment;
import com.pelrirex.mansinthe.counselor.ExploreFragmentInjector;
import com.pelrirex.mansinthe.counselor.MineFragment;
import com.pelrirex.mansinthe.counselor.MineViewFragment;
import com.pelrirex.mansinthe.counselor.MsgCenterFragment;
import com.pelrirex.mansinthe.counselor.MsgCenterInjectedFragment;
import com.pelrirex.mansinthe.counselor.MyCounselorFragment;
import com.pelrirex.mansinthe.counselor.MyCounselorViewFragment;
import com.pelrirex.mansinthe.data.EmptyModel;
import com.pelrirex.mansinthe.data.EmptyRecord;
import com.pelrirex.mansinthe.data.PlaceholderData;
import com.pelrirex.mansinthe.db.Chat;
import com.pelrirex.mansinthe.model.LastestMsg;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.receiver.HomeMenuReceiver;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppForegroundChecker;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.GuideHelper;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.UpdateChecker;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.squareup.otto.Subscribe;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    ViewPager viewPager;

    TextView unreadMsgText;

    TextView myCounselorTab;

    LinearLayout tabLayout;

    TextView msgCenterTab;

    TextView myTab;

    TextView exploreTab;

    private LocationClient locationClient;

    /**
     * True only during the 3000 ms window after a first back press; a second back press inside
     * that window finishes the activity.
     */
    private boolean exitPending;

    private NetworkChangeReceiver networkReceiver;
    /**
     * Index of the selected page, 0 to 3 in tabViews order; it changes on tab clicks, on page
     * selection and through the injected "current_tab" extra, and onResume moves the pager back to
     * it.
     */
    int currentTab = 0;
    /**
     * The four page fragments stay null until TabPagerAdapter.getItem is first asked for their
     * position, which is why every caller checks for null.
     */
    private MyCounselorFragment homeFragment;
    private ExploreFragment exploreFragment;
    private MineFragment mineFragment;
    private MsgCenterFragment msgCenterFragment;

    private TabPagerAdapter pagerAdapter;
    /**
     * Order must match pager positions: counselor 0, explore 1, message center 2, mine 3.
     */
    private TextView[] tabViews;

    private DialogApiClient requestSender;

    private HomeMenuReceiver homeMenuReceiver;

    private OfflineDataStore chatDbHelper;

    // 0: first back press, 1: reset exit flag, 2: poll latest messages, 3: refresh home tab
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 2 posts itself again every 300000 ms (5 minutes), so once one message 2 arrives
            // polling continues until onDestroy removes message 2.
            switch (msg.what) {
                case 0:
                    exitPending = true;
                    ToastUtil.showToast(MainActivity.this, getString(R.string.main_click_again_to_finish));
                    // Message 1 clears exitPending 3000 ms later, closing the exit window.
                    sendEmptyMessageDelayed(1, 3000);
                    break;
                case 1:
                    exitPending = false;
                    break;
                case 2:
                    // The fetch may return early if one is in flight or nobody is logged in, but
                    // the next poll is still scheduled.
                    fetchLastestMsg();
                    sendEmptyMessageDelayed(2, 300000L);
                    break;
                case 3:
                    // Page 0 may not exist yet when this fires 500 ms after init, so the refresh
                    // is skipped then.
                    if (homeFragment != null) {
                        homeFragment.loadCounselorOnLogin();
                    }
                    break;
                default:
            }

            super.handleMessage(msg);
        }
    };
    private int pushType = -1;
    private int pushSubType = -1;

    /**
     * Called from MainActivity_.onViewChanged after all view fields are assigned, so the views
     * used below are non-null.
     */
    void init() {
        initComponents();
    }

    private void initComponents() {

        // initServices must run first: it fills tabViews and sets the adapter, and selectTab and
        // bindTabClicks do nothing while tabViews is null.
        initServices();
        setupPageMargin();
        setupTabs();
        scheduleHomeRefresh();
    }

    private void scheduleHomeRefresh() {
        handler.sendEmptyMessageDelayed(3, 500);
    }

    /**
     * Any push type other than -1 jumps to the message center (page 2) without animation, e.g.
     * type 5 selects page 2. The fields are reset and the extras removed so a later onResume with
     * the same intent does not jump again.
     */
    private void handlePushIntent() {
        logMessage("mPushType= " + pushType);
        if (pushType != -1) {
            viewPager.setCurrentItem(2, false);
        }
        pushType = -1;
        pushSubType = -1;
        Intent intent = getIntent();
        if (intent != null) {
            intent.removeExtra("type");
            intent.removeExtra("s_type");
        }
        handleDataIntent(intent);
    }

    /**
     * With a non-empty data string and no logged-in user, the login screen opens and this activity
     * finishes; otherwise the URL is mapped to an activity intent, started if one matched, and the
     * data cleared so the next onResume does not open it again.
     */
    private void handleDataIntent(Intent intent) {
        String data = intent.getDataString();
        logMessage("data = " + data);
        if (!TextUtils.isEmpty(data)) {
            if (MyApplication.getUser() == null) {
                UnLoginActivity_.builder(MainActivity.this).start();
                finish();
            } else {
                Intent urlIntent = AppUtils.getIntentForUrl(this, data, true);
                if (urlIntent != null) {
                    AppUtils.startActivitySlideIn(this, urlIntent);
                }
                intent.setData(null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back never leaves directly: the first press shows a toast and opens the exit window, the
        // second press inside it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending) {
                handler.sendEmptyMessage(0);
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume, which runs after this, reads push extras from getIntent(), so the new intent
        // must replace the old one here.
        setIntent(intent);
    }

    /**
     * Sums unread notices plus the unread count of each recent chat off the main thread, then
     * updates the badge on the UI thread. Example: 2 notices and chats with 1 and 3 unread show
     * "6"; a total of 0 hides the badge.
     */
    private void refreshUnreadCount() {
        if (MyApplication.getUser() != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int unreadMsg = chatDbHelper.countUnreadNotices(MyApplication.getUser().getUid());
                    List<Chat> chats = chatDbHelper.getRecentChats(MyApplication.getUser().getUid());
                    int count = chats.size();
                    for (int i = 0; i < count; i++) {
                        unreadMsg += chatDbHelper.countUnreadChats(chats.get(i).getCuid());
                    }
                    final int total = unreadMsg;
                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (total > 0) {
                                unreadMsgText.setVisibility(View.VISIBLE);
                                unreadMsgText.setText("" + total);
                            } else {
                                unreadMsgText.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }).start();

        } else {
            unreadMsgText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerConsultReceiver();
        AppForegroundChecker.setAppOpen(true);
        refreshUnreadCount();
        handleIntents();
        // currentTab may have been changed by a new intent's "current_tab" extra, so the pager is
        // moved to match without animation.
        if (currentTab != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(currentTab, false);
        }
    }

    /**
     * The push-click payload is read before the plain intent extras; both paths end in
     * handlePushIntent.
     */
    private void handleIntents() {
        handleXgPushClick();

        readPushExtras();
    }

    private void readPushExtras() {
        Intent intent = getIntent();
        logMessage("intent = " + intent);
        if (intent != null) {
            pushType = intent.getIntExtra("type", -1);
            pushSubType = intent.getIntExtra("s_type", -1);
        }

        logMessage("mPushType = " + pushType + " mPushSType = " + pushSubType);
        handlePushIntent();
    }

    private void handleXgPushClick() {
        // Returns the click result only when this start came from tapping a push notification.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            logMessage("XGPushClickedResult");
            String customContent = click.getCustomContent();
            logMessage("customContent = " + customContent);
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject customJson = new JSONObject(customContent);
                    // Only a present, non-null "t" member counts; a payload without it leaves
                    // pushType unchanged, and payload text that is not valid JSON is caught and
                    // logged.
                    if (!customJson.isNull("t")) {
                        pushType = customJson.getInt("t");
                        logMessage("get custom value:" + pushType);
                        handlePushIntent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    // Debug logging is a no-op.
    private void logMessage(String message) {
    }

    /**
     * Marks exactly one tab selected and stores the page as currentTab; a null array is ignored.
     */
    private void selectTab(int page, TextView[] tvs) {
        if (tvs != null) {
            currentTab = page;
            int count = tvs.length;
            for (int i = 0; i < count; i++) {
                if (i == page) {
                    tvs[i].setSelected(true);
                } else {
                    tvs[i].setSelected(false);
                }
            }
        }
    }

    private void bindPageListener(ViewPager viewPager, final TextView[] tvs) {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                logMessage("onPageSelected i = " + position);
                selectTab(position, tvs);
                switch (position) {
                    case 0:
                        if (homeFragment != null) {
                            homeFragment.loadCounselorOnLogin();
                        }
                        break;
                    case 1:
                        if (exploreFragment != null) {
                            exploreFragment.loadExploreConfig();
                        }
                        break;
                    case 2:
                        if (msgCenterFragment != null) {
                            msgCenterFragment.refresh();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                logMessage("onPageScrolled i = " + position + " v= " + positionOffset + " i2 = " + positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                logMessage("onPageScrollStateChanged = " + state);
            }
        });
    }

    private void setupTabs() {
        bindPageListener(viewPager, tabViews);
        bindTabClicks();
        initPlaceholder();
    }

    /**
     * Set from the "bindingCounselor" extra by MainActivity_.injectExtras; null when the launching
     * intent lacks it.
     */
    MyCounselorsDataItem counselor = null;

    public MyCounselorsDataItem getCounselor() {
        return counselor;
    }

    public void setCounselor(MyCounselorsDataItem counselor) {
        this.counselor = counselor;
    }

    private void initPlaceholder() {
    }


    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    /**
     * The final copy gives each listener its own index; clicks switch pages without animation and
     * set currentTab first.
     */
    private void bindTabClicks() {
        if (tabViews != null) {
            int count = tabViews.length;
            for (int i = 0; i < count; i++) {
                final int position = i;
                tabViews[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        currentTab = position;
                        viewPager.setCurrentItem(position, false);
                    }
                });
            }
        }
    }

    private void setupPageMargin() {
        // 4 dp converted to pixels for the current density, e.g. 12 px at density 3.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        selectTab(currentTab, tabViews);
    }

    /**
     * Order matters: the API client and data store exist before any fetch can run, tabViews before
     * the adapter and the tab setup, and the network receiver comes last because its first
     * broadcast can start the message poll.
     */
    private void initServices() {
        logMessage("initCustom isNeedCheckCounselorBindStat = " + getCounselor());
        registerHomeMenuReceiver();

        EventBus.getInstance().register(this);
        requestSender = new DialogApiClient(MainActivity.this);
        requestSender.showLoading(null);
        chatDbHelper = OfflineDataStore.getInstance(this);
        initTabViews();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        startLocation();
        registerXgPush();
        GuideHelper.startSession(this);
        new UpdateChecker(this, true).checkForUpdate();
        // The shortcut is added once; the flag is cleared so later launches skip it.
        if (AppPrefs.isFirstAdd(this)) {
            AppUtils.addShortcut(this);
            AppPrefs.setFirstAdd(this, false);
        }
        registerNetworkReceiver();
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, raised for home and recent-apps presses, to mark
     * the app as not in the foreground; onResume marks it open again.
     */
    private void registerHomeMenuReceiver() {
        homeMenuReceiver = new HomeMenuReceiver(new HomeMenuReceiver.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                AppForegroundChecker.setAppOpen(false);
                logMessage("APP_OPEN = " + AppForegroundChecker.isAppOpen());
            }

            @Override
            public void onRecentAppsPressed() {
                AppForegroundChecker.setAppOpen(false);
                logMessage("APP_OPEN = " + AppForegroundChecker.isAppOpen());
            }
        });

        this.registerReceiver(homeMenuReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppForegroundChecker.setAppOpen(false);
        if (null != homeMenuReceiver) {
            unregisterReceiver(homeMenuReceiver);
        }
        unregisterConsultReceiver();
        EventBus.getInstance().unregister(this);
        // Stops the repeating message-2 poll chain so no fetch is posted after destruction.
        handler.removeMessages(2);
        unregisterNetworkReceiver();
    }

    /**
     * Guards against parallel fetches; every callback path resets it, the success path only after
     * the database writes finish on its worker thread.
     */
    private boolean isFetchingMsg = false;
    private ApiClient.ApiCallback requestCallback = new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(final String response) {
            logMessage("response_json_string = " + response);
            // Parsing runs in the callback; the inserts run on a new thread so database work stays
            // off the UI thread.
            final LastestMsg lastestMsg = AppUtils.fromJson(response, LastestMsg.class);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    chatDbHelper.insertNotices(lastestMsg.getData().getNotice(), MyApplication.getUser().getUid());
                    chatDbHelper.saveChats(lastestMsg.getData().getMsg());
                    // The server's time becomes the "since" value for this user's next fetch, so
                    // each poll asks only for newer messages.
                    AppPrefs.setPushLatestMsgTime(MainActivity.this, lastestMsg.getData().getTime(), MyApplication.getUser().getUid());
                    isFetchingMsg = false;
                    MainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // PlaceholderData tells event bus subscribers that new messages were
                            // stored before the badge is recounted.
                            EventBus.getInstance().post(new PlaceholderData());
                            refreshUnreadCount();

                        }
                    });

                }
            }).start();

        }

        @Override
        public void onFailure(String error_json_string) {
            isFetchingMsg = false;
        }

        @Override
        public void onServiceError() {
            isFetchingMsg = false;
        }

        @Override
        public void onException(Exception exception) {
            isFetchingMsg = false;
        }

        @Override
        public void onNoNetwork() {
            isFetchingMsg = false;
        }
    };

    /**
     * Sends one request for messages newer than the stored time of the current user; it does
     * nothing when a request is already in flight or nobody is logged in.
     */
    private void fetchLastestMsg() {
        logMessage("mGetLastPushMsg = " + isFetchingMsg + " MyApplication.getUSERNIFO() = "
                + (MyApplication.getUser() != null ? MyApplication.getUser().getName() : null));
        if (isFetchingMsg) {
            return;
        }

        if (MyApplication.getUser() == null) {
            return;
        }

        isFetchingMsg = true;
        String sinceTime = AppPrefs.getPushLatestMsgTime(this, MyApplication.getUser().getUid());
        // The stored value is treated as numeric seconds, hence the multiplication by 1000 before
        // formatting.
        logMessage("since_time = " + DateUtils.formatDate("yyyy-MM-dd HH:mm", Long.parseLong(sinceTime) * 1000));
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", MyApplication.getUser().getUid());
        params.put("since", sinceTime);
        requestSender.get(ApiUrls.latestMessagePath, params, requestCallback);
    }

    /**
     * An EmptyRecord event on the bus starts an immediate fetch, independent of the 5-minute poll.
     */
    @Subscribe
    public void getLastestMsg(EmptyRecord record) {
        logMessage("getLastestMsg");
        fetchLastestMsg();
    }

    /**
     * An EmptyModel event opens the login screen and closes this activity.
     */
    @Subscribe
    public void LogOut(EmptyModel emptyModel) {
        Intent intent = UnLoginActivity_.builder(MainActivity.this).getIntent();
        AppUtils.startActivitySlideIn(MainActivity.this, intent);
        finish();
    }

    /**
     * Restarts the message poll whenever a mobile or Wi-Fi connection is reported as connected.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // && binds tighter than ||, so either connected network alone is enough.
            if (mobileInfo != null && mobileInfo.isConnected() || wifiInfo != null && wifiInfo.isConnected()) {

                // Removing pending message 2 first keeps only one poll chain alive when several
                // connectivity broadcasts arrive.
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
                logMessage("network_connect");

            }
        }

    }

    private void registerXgPush() {
        XGPushConfig.enableDebug(this, false);
        Context context = getApplicationContext();

        if (MyApplication.getUser() != null) {
            // A logged-in user's uid is used as the push account so pushes can target that user;
            // without a user the account "*" is passed.
            XGPushManager.registerPush(context, MyApplication.getUser().getUid(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    logMessage("regist_push onSuccess");
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    logMessage("regist_push onFail");
                }
            });
        } else {
            XGPushManager.registerPush(context, "*", new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    logMessage("regist_push onSuccess");
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    logMessage("regist_push onFail");
                }
            });
        }

        context.startService(new Intent(context, XGPushService.class));
    }

    private void startLocation() {
        // Uses the LocationClient kept by the application and reconfigures it before starting.
        locationClient = ((MyApplication) getApplication()).locationClient;
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        locationOption.setCoorType("bd09ll");
        // 1000 is passed as the scan span.
        locationOption.setScanSpan(1000);
        locationOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationOption);
        locationClient.start();
    }

    private void initTabViews() {
        // The order here defines which tab maps to which pager position.
        tabViews = new TextView[]{myCounselorTab, exploreTab, msgCenterTab, myTab};
    }

    /**
     * Page count comes from the tabs_main string array, while getItem builds fragments only for
     * positions 0 to 3 and returns null for any other.
     */
    public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        Resources resources = getResources();

        final String[] tabTitles = resources.getStringArray(R.array.tabs_main);

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments are created once and kept in the activity fields, so the refresh calls
         * elsewhere reach the same instances the pager shows.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new MyCounselorViewFragment();
                    }
                    fragment = homeFragment;
                    break;
                case 1:
                    if (exploreFragment == null) {
                        exploreFragment = new ExploreFragmentInjector();
                    }
                    fragment = exploreFragment;
                    break;
                case 2:
                    if (msgCenterFragment == null) {
                        msgCenterFragment = new MsgCenterInjectedFragment();
                    }
                    fragment = msgCenterFragment;
                    break;
                case 3:
                    if (mineFragment == null) {
                        mineFragment = new MineViewFragment();
                    }
                    fragment = mineFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    /**
     * Registered on every onResume; the receiver updates the message center list.
     */
    private void registerConsultReceiver() {
        if (consultReceiver != null) {
            IntentFilter intentFilter = new IntentFilter("com.pelrirex.mansinthe.ACTION_CONSULT");
            registerReceiver(consultReceiver, intentFilter);
        }
    }

    /**
     * KEY_UPDATE 0 reloads the message center list, 1 reports a data change, and other values are
     * ignored; nothing happens before page 2 exists.
     */
    private BroadcastReceiver consultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (msgCenterFragment != null) {
                int updateType = intent.getIntExtra("com.pelrirex.mansinthe.KEY_UPDATE", -1);
                if (updateType == 0) {
                    msgCenterFragment.reloadList();
                } else if (1 == updateType) {
                    msgCenterFragment.onDataChanged();
                }
            }
        }
    };

    private void unregisterConsultReceiver() {
        if (consultReceiver != null) {
            unregisterReceiver(consultReceiver);
        }
    }
}
