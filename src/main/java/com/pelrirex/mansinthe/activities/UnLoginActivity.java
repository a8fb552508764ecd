/*
 * Entry screen shown before login that lets a user find a counselor by typed number or QR scan,
 * log in, register or browse. Typing at least four characters arms a 500 ms delayed message on
 * messageHandler. When it fires, requestBinding asks the server for that uid's summary through
 * bindRequester and stores the result in boundCounselor, which refreshCounselorView renders and
 * bindCounselor later hands on. setup must run after the view fields are assigned, because
 * initComponents registers this object on the event bus, creates bindRequester and starts location
 * updates before attaching listeners. Bus events for a completed login or a scanned counselor move
 * the user on to other screens.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.my.RegistActivity_;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.data.CounselorSummaryHolder;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorSummary;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.GuideHelper;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.squareup.otto.Subscribe;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class UnLoginActivity extends BaseActivity {

    LinearLayout bottomLayout;
    
    private LocationClient locationClient;
    
    /**
     * Only message code 0 does anything: it triggers the counselor lookup for whatever is in the
     * input at that moment, on the thread that created the activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    requestBinding();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    EditText bindNumberInput;
    
    TextView counselorNameText;
    
    Button bindButton;
    
    RelativeLayout bindCounselorLayout;
    
    ImageView counselorAvatar;
    
    /**
     * Result of the latest successful lookup; null while no counselor is matched, after any failed
     * lookup, or once the input is cut to one to three characters.
     */
    private MyCounselorSummary boundCounselor = null;
    
    private String pendingUid = "";
    
    private DialogApiClient bindRequester;
    
    void setup() {
        initComponents();
    }
    
    /**
     * Order matters: bindEvents creates bindRequester, which the delayed lookup and scan results
     * rely on. The button starts disabled until the input reaches four characters.
     */
    private void initComponents() {
        bindEvents();
        disableBindButton();
        initPlaceholder();
        bindListeners();
    }
    
    void openAboutCounselor() {
        GuideHelper.trackEvent(this, "HOME_NEW_USER_GUIDE");
        Intent intent = WebViewActivity_.intentBuilder(this).url("/diy/guwen_about?")
                        .needLogin(true).get();
        AppUtils.startActivitySlideIn(this, intent);
    }
    
    void openQrScanner() {
        Intent intent = CaptureActivity.createIntent(this, 0);
        AppUtils.startActivityForResultSlide(this, intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are dropped; an OK result is handed with bindRequester to
        // AppUtils.postScannedCounselor whatever its requestCode.
        if (resultCode != RESULT_OK) return;
        AppUtils.postScannedCounselor(bindRequester, data);
    }
    
    private void initPlaceholder() {
    }
    
    private void logDebug(String message) {
        
    }
    
    void bindCounselor() {
        // The button turns on at four characters before the lookup answers, so a tap made before a
        // successful result, or after a failed one, does nothing.
        if (boundCounselor != null) {
            BindCounselorActivity_.newBuilder(this).setCounselorSummary(boundCounselor.getData()).start();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboardInActivity(this, bindNumberInput);
    }
    
    private void bindListeners() {
        setupNoop();
        bindCounselorLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                logDebug("onTouch = " + event.getAction());
                // Hides the keyboard on the first touch of the counselor area; returning false
                // leaves the touch unconsumed so other handlers still get it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppUtils.hideKeyboardInActivity(UnLoginActivity.this, bindNumberInput);
                }
                return false;
            }
        });
        
        bindNumberInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit cancels the pending lookup, so only the last edit in a burst is
                // looked up: typing 1234 and then 5 within 500 ms sends one request, for 12345.
                messageHandler.removeMessages(0);
                // Empty input only resets the smaller text size; the lookup was already cancelled
                // above.
                if (s.length() == 0) {
                    bindNumberInput.setTextSize(20);
                } else {
                    bindNumberInput.setTextSize(30);
                    if (s.length() >= 4) {
                        // look up the counselor once typing pauses
                        messageHandler.sendEmptyMessageDelayed(0, 500);
                        bindButton.setEnabled(true);
                    } else {
                        bindButton.setEnabled(false);
                        boundCounselor = null;
                        refreshCounselorView();
                    }
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }
    
    private void refreshCounselorView() {
        // Null shows the hint text and the default gray avatar; otherwise the name goes into the
        // formatted label and the avatar loads with the gray image as fallback.
        if (boundCounselor == null) {
            counselorNameText.setText(R.string.bind_by_uid_name_hint);
            counselorAvatar.setImageResource(R.drawable.ic_avatar_default_gray_bg);
        } else {
            String boundName = String.format(getString(R.string.bind_by_uid_name), boundCounselor
                            .getData().getName());
            counselorNameText.setText(boundName);
            ImageUtils.displayIcon(boundCounselor.getData().getAvatar(), counselorAvatar,
                            R.drawable.ic_avatar_default_gray_bg);
        }
    }
    
    private void requestBinding() {
        // Reads the input when the delayed message fires, not when it was typed, so the uid is the
        // current text.
        String uid = bindNumberInput.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        // Every non-success outcome clears boundCounselor and resets the view, so a counselor from
        // an earlier uid never stays on screen after a failed lookup.
        bindRequester.get(ApiUrls.summaryPath, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The parsed summary replaces any earlier match; its getData() supplies the name
                // and avatar shown here and the data that bindCounselor passes on.
                MyCounselorSummary summary = AppUtils.fromJson(response, MyCounselorSummary.class);
                boundCounselor = summary;
                refreshCounselorView();
            }
            
            @Override
            public void onFailure(String error) {
                boundCounselor = null;
                refreshCounselorView();
            }
            
            @Override
            public void onException(Exception e) {
                boundCounselor = null;
                refreshCounselorView();
            }
            
            @Override
            public void onNoNetwork() {
                boundCounselor = null;
                refreshCounselorView();
            }
            
            @Override
            public void onServiceError() {
                boundCounselor = null;
                refreshCounselorView();
            }
        });
    }
    
    private void setupNoop() {
        
    }
    
    private void disableBindButton() {
        bindButton.setEnabled(false);
    }
    
    void openWechatLogin() {
        AppUtils.startActivitySlideIn(this, WXEntryActivity.createIntent(this, "", "", "", 1));
    }
    
    void openRegister() {
        AppUtils.startActivitySlideIn(this, RegistActivity_.intentBuilder(this).getIntent());
    }
    
    /**
     * 开启搜索咨询师界面
     */
    void openSearchCounselor() {
        AppUtils.startActivitySlideIn(this, SearchCounselorBindActivity_.intentBuilder(this)
                        .build());
    }
    
    void openRecommend() {
        openSearchCounselor();
    }
    
    @Subscribe
    public void LoginSuccessed(CounselorHolder event) {
        logDebug("LoginSuccessed bindingCounselor = " + event.getCounselorItem());
        // A completed login opens the main screen with the event's counselor and finishes this
        // screen, so Back does not return to it.
        AppUtils.startActivitySlideIn(this,
                        MainActivity_.intentBuilder(this)
                                        .setCounselor(event.getCounselorItem())
                                        .get());
        this.finish();
    }
    
    @Subscribe
    public void QrCodeSuccess(CounselorSummaryHolder event) {
        logDebug("QrCodeSuccess counselor = " + event.getSummary().getName());
        // Copies only uid, avatar and name from the scanned summary into a fresh item for the
        // detail screen; this screen stays open.
        CounselorDataItem counselor = new CounselorDataItem();
        counselor.setUid(event.getSummary().getUid());
        counselor.setAvatar(event.getSummary().getAvatar());
        counselor.setName(event.getSummary().getName());
        AppUtils.startActivitySlideIn(this,
                        CounselorDetailActivity_.createIntentBuilder(this).withCounselor(counselor).build());
    }
    
    private void bindEvents() {
        EventBus.getInstance().register(this);
        bindRequester = new DialogApiClient(this);
        startLocation();
    }
    
    private void startLocation() {
        // Reuses the application's location client, set to battery-saving updates every 1000 ms
        // with addresses included, before starting it.
        locationClient = ((MyApplication) getApplication()).locationClient;
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }
    
}
