/*
 * A full-screen activity that runs in one of two modes, chosen by the "type" intent extra. In
 * share mode it slides up a panel that shares a link to Weixin chat, the Weixin timeline or Weibo.
 * In login mode it shows an account and password form plus Weixin, QQ and Weibo sign-in. onCreate
 * reads the extras, looks up views, then sets up the SDKs and the mode; SDK replies come back
 * through onResp, onResponse, onNewIntent and onActivityResult. Every login path stores the server
 * reply in mUserInfoModel and mUID and posts a delayed USER_REGIST message, whose handler calls
 * finishLogin to save the user, register push and close with RESULT_OK.
 */
package com.pelrirex.mansinthe.wxapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.my.ForgetPwdActivity_;
import com.pelrirex.mansinthe.activities.my.LoginSmsActivity_;
import com.pelrirex.mansinthe.activities.my.RegistActivity_;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.model.UserInfoBindModel;
import com.pelrirex.mansinthe.model.login.BindOauthUserinfo;
import com.pelrirex.mansinthe.model.login.QQAccessToken;
import com.pelrirex.mansinthe.model.login.QQUserinfo;
import com.pelrirex.mansinthe.model.login.WXAccessToken;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.GuideHelper;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.net.ApiClient.ApiCallback;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.weibo.WeiboUsersApi;
import com.pelrirex.mansinthe.weibo.model.WeiboUser;
import com.squareup.otto.Subscribe;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends FragmentActivity implements View.OnClickListener, IWeiboHandler.Response, com.tencent.mm.sdk.openapi.IWXAPIEventHandler {

    /***
     * type 0 为分享模式
     * type 1 为登录模式
     */
    private int type = 0;
    /**
     * TYPE_SHARE and TYPE_LOGIN are the values of the "type" extra. Any other value shows no
     * panel, leaves the layouts as inflated, and makes the back key and onResp fall through to
     * their default branches.
     */
    private static final int TYPE_SHARE = 0 ;
    private static final int TYPE_LOGIN = 1;
    /**
     * Message codes handled by mHandler; they are only compared against msg.what, so they need
     * only differ from each other.
     */
    private static final int SHOW_PANEL = 0;
    private static final int HIDE_PANEL = 1;
    private static final int HIDE_PANEL_WITHOUT_ANIMATION = 2;
    private static final int USER_REGIST = 3;
    /**
     * One request code is used for both the register screen and the SMS login screen, so
     * onActivityResult cannot tell those two apart by code.
     */
    private static final int ACTIVITY_RESUALT_REGIST = 1;
    /**
     * Created in initWeixin. It sends the share and auth requests and routes incoming intents to
     * onReq and onResp.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
    private static final String WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
    private static final String WEIXIN_APP_SECRET = "WEIXIN_APP_SECRET_PLACEHOLDER";
    private static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    private static final String WEIBO_APP_ID = "WEIBO_APP_ID_PLACEHOLDER";
    private static final String WEIBO_RBIRECT_URL = "http://diy.shop.example/mobile";
    /**
     * title, content and url come from the intent. initShareContent replaces them with defaults
     * when empty, so the share methods always see non-empty values.
     */
    private String title;
    private String content;
    private String url;
    /**
     * Decoded once in initShareContent, used as the thumbnail by all three share targets, and
     * recycled in onDestroy.
     */
    private Bitmap thumbBitmap;
    private LinearLayout shareLayout;
    private LinearLayout loginLayout;
    private TextView titleView;
    private TextView cancelView;
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * One client instance is shared by every network call here. Each failure callback calls
     * cancelPending to end the loading state that showLoading may have started.
     */
    private DialogApiClient loadingDialog;
    private IWeiboShareAPI weiboShareApi;
    private com.sina.weibo.sdk.auth.AuthInfo mAuthInfo;
    private com.sina.weibo.sdk.auth.sso.SsoHandler mSsoHandler;
    private com.tencent.tauth.Tencent mTencent ;
    /**
     * Written by both Weibo listeners. fetchWeiboUsers builds its API from this field rather than
     * from its parameter; on the shown path both hold the same token.
     */
    private com.sina.weibo.sdk.auth.Oauth2AccessToken mAccessToken;
    private WeiboUsersApi weiboUserApi ;
    /**
     * Its bounds are set to its intrinsic size in initAccountEdit, and the touch listener reads
     * those bounds to size the tap zone of the clear icon.
     */
    Drawable drawableClear;
	Rect mRectClear;
	
    /**
     * Order matters here. Extras must be read before initSdks, because initShareContent only fills
     * missing values and initLoginMode switches on type. findViews must run before initSdks and
     * bindViews, because both use the looked-up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        setContentView(R.layout.activity_share);
        findViews();
        initSdks();
        bindViews();
    }

    /**
     * If the activity was started without extras, getStringExtra returns null and getIntExtra
     * returns the default 0, so the mode becomes share.
     */
    private void loadIntentData() {
        Intent data = getIntent();
        if (data != null) {
            title = data.getStringExtra("title");
            content = data.getStringExtra("content");
            url = data.getStringExtra("url");
            type = data.getIntExtra("type", 0);
        }
    }

    /**
     * Builds the launch intent with the four extras that loadIntentData reads back; pass
     * TYPE_SHARE or TYPE_LOGIN as type.
     */
    public static Intent createIntent(Context ctx, String title, String content,
            String url, int type) {
        Intent i = new Intent(ctx, WXEntryActivity.class);
        i.putExtra("title", title);
        i.putExtra("content", content);
        i.putExtra("url", url);
        i.putExtra("type", type);
        return i;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the activity, so its
     * messages run there. Delayed messages let animations and server replies settle before acting.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent 500 ms after hidePanel starts its 400 ms slide, so the panel has moved away
            // before finish and the fade transition.
            case HIDE_PANEL:
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
            // Posted by the back key in login mode; it slides the activity out instead of using
            // the fade that HIDE_PANEL uses.
            case HIDE_PANEL_WITHOUT_ANIMATION:
                AppUtils.finishSlideOut(WXEntryActivity.this);
                break;
            // Posted 100 ms after creation in share mode, once layout has had a chance to give the
            // panel a height.
            case SHOW_PANEL:
                showPanel();
                break;
            // Reads mUserInfoModel and mUID, which the success callbacks assign just before
            // sending this message. If they were still unset, finishLogin would dereference null.
            case USER_REGIST:
            	finishLogin(mUserInfoModel, mUID);
                break;
            }
        }

    };

    /**
     * Both the share widgets and the login widgets get this click listener in every mode;
     * initLoginMode decides which layout is shown.
     */
    private void bindViews() {
        findViewById(R.id.llShareWeixin).setOnClickListener(this);
        findViewById(R.id.llShareWeixinFriends).setOnClickListener(this);
        findViewById(R.id.llShareMain).setOnClickListener(this);
        findViewById(R.id.llShareWeibo).setOnClickListener(this);
        findViewById(R.id.llLoginWeixin).setOnClickListener(this);
        findViewById(R.id.llLoginWeibo).setOnClickListener(this);
        findViewById(R.id.llLoginQQ).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btnLoginLogin).setOnClickListener(this);
        findViewById(R.id.tvLoginForgetPwd).setOnClickListener(this);
        findViewById(R.id.tvLoginSms).setOnClickListener(this);
        cancelView.setOnClickListener(this);
        initAccountEdit();
    }

    /**
     * Gives the account field a clear icon that appears only while the field holds text and
     * empties the field when tapped near its right end.
     */
    private void initAccountEdit() {
    	drawableClear = getResources().getDrawable(R.drawable.ic_clear);
        drawableClear.setBounds(0, 0, drawableClear.getIntrinsicWidth(),
        		drawableClear.getIntrinsicHeight());
        
        accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The icon is toggled on every change, so it disappears as soon as the text
				// becomes empty, including after the setText("") in the touch handler.
				if (s.length() > 0) {
					accountEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
				} else {
					accountEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
        
        accountEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is checked, so the clear fires once per tap and not on every
				// move.
				if (drawableClear != null && event.getAction() == MotionEvent.ACTION_UP) {
					mRectClear = drawableClear.getBounds();
					int touchX = (int) event.getX();
					log("i = " + touchX + " ... = " + (accountEdit.getRight() - mRectClear.width() * 3) + "  etLoginAccount.getRight()= " + accountEdit.getRight() + " mRectClear.width() = " + mRectClear.width() );
					// The tap zone starts three icon widths in from getRight(), compared with the
					// x from getX. Example: getRight() of 600 and an icon 40 wide give a threshold
					// of 480. A release at x=500 clears the text; one at x=400 does not.
					if (touchX > accountEdit.getRight() - mRectClear.width() * 3) {
						accountEdit.setText("");
						// The release is rewritten to ACTION_CANCEL before returning false, so the
						// EditText still receives the event but not as a normal release.
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				return false;
			}
		});
    }
    
    /**
     * Slides the share panel up from one panel-height below into place over 400 ms; fillAfter
     * keeps the end position. If getHeight were still 0 the slide would have no distance, which is
     * why initLoginMode delays SHOW_PANEL.
     */
    private void showPanel() {
        TranslateAnimation ta = new TranslateAnimation(0, 0,
                shareLayout.getHeight(), 0);
        ta.setDuration(400);
        ta.setFillAfter(true);
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.setAnimation(ta);
    }

    /**
     * The reverse of showPanel. It clears any running animation, then slides the panel down by its
     * height. The view is marked INVISIBLE at once, so it stays hidden once the animation ends.
     */
    private void hidePanel() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
                shareLayout.getHeight());
        ta.setDuration(400);
        ta.setFillAfter(true);
        shareLayout.clearAnimation();
        shareLayout.setAnimation(ta);
        shareLayout.setVisibility(View.INVISIBLE);
    }

	/**
	 * In share mode, back animates the panel away before finishing. In login mode it slides the
	 * activity out after 100 ms. Any other mode uses the default back behavior.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == TYPE_SHARE) {
				finishWithAnimation();
				return true;
			} else if (type == TYPE_LOGIN) {
				mHandler.sendEmptyMessageDelayed(HIDE_PANEL_WITHOUT_ANIMATION,
						100);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Registers with the event bus so LoginSuccessed can receive events; the matching unregister
     * is in onDestroy. Share defaults are filled before the mode is set up.
     */
    private void initSdks() {
        EventBus.getInstance().register(this);
        loadingDialog = new DialogApiClient(this);
        initShareContent();
        initWeixin();
        initWeibo();
        initQQ();
        initLoginMode();
    }
    
    /**
     * The QQ instance is used by loginQQ and by onActivityResult, which forwards results into it.
     */
    private void initQQ() {
    	mTencent = com.tencent.tauth.Tencent.createInstance(QQ_APP_ID, this);
    }
    
    /**
     * The share API sends Weibo shares and handles their responses. The SSO handler, built on the
     * same AuthInfo, drives Weibo login.
     */
    private void initWeibo() {
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_ID);
        weiboShareApi.registerApp();
        mAuthInfo = new com.sina.weibo.sdk.auth.AuthInfo(this,
        		WEIBO_APP_ID, WEIBO_RBIRECT_URL, "");
        mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, mAuthInfo);
    	
    }
    
    /**
     * Any of content, title or url that is null or empty falls back to a string resource or a
     * fixed link. Each value is checked on its own, so a caller can override just one.
     */
    private void initShareContent() {
    	thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_share);
    	if (TextUtils.isEmpty(content)) {
			content = getString(R.string.share_app_content);
		}
    	
    	if (TextUtils.isEmpty(title)) {
			title = getString(R.string.share_app_title);
		}
    	
    	if (TextUtils.isEmpty(url)) {
			url = "http://m.shop.example/diy";
		}
    	log("mContent = " + content + " mTitle = " + title + " mUrl = " + url);
    }
    
	/**
	 * In share mode the panel is shown 100 ms later rather than at once, because during onCreate
	 * the layout is not yet measured and showPanel slides by the panel height. Login mode hides
	 * the share panel, retitles the screen, turns the cancel view into the register link and
	 * prefills the last saved account.
	 */
	private void initLoginMode() {
		switch (type) {
		case TYPE_SHARE:
			mHandler.sendEmptyMessageDelayed(SHOW_PANEL, 100);
			loginLayout.setVisibility(View.GONE);
			break;

		case TYPE_LOGIN:
			loginLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.INVISIBLE);
			titleView.setText(R.string.login_login);
			cancelView.setVisibility(View.VISIBLE);
			accountEdit.setText(AppPrefs.getAccountLast(this));
			// The TextWatcher is only added later in bindViews, so the clear icon for prefilled
			// text has to be set here by hand.
			if (accountEdit.getText().length() > 0) {
				accountEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_clear, 0);
			} 
			cancelView.setText(R.string.login_regist);
			break;
		default:
			break;
		}
	}

    /**
     * Passing the launching intent lets a reply that started this activity reach onResp.
     */
    private void initWeixin() {
        wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        wxApi.handleIntent(getIntent(), this);
        log("regist =  " + wxApi.registerApp(WEIXIN_APP_ID));
    }

    // Debug logging is disabled.
    private void log(String msg) {
    }

    /**
     * When the activity is already running, later replies arrive here. setIntent keeps getIntent
     * current, and the intent is offered to both the Weixin and the Weibo handlers.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    /**
     * Shares the link to the Weixin timeline scene.
     */
    private void shareWeixinFriends() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.description = content;
        msg.title = content;
        msg.setThumbImage(thumbBitmap);
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    private void findViews() {
        shareLayout = (LinearLayout) findViewById(R.id.llShareObject);
        loginLayout = (LinearLayout) findViewById(R.id.llLogin);
        titleView = (TextView) findViewById(R.id.tvTitle);
        cancelView = (TextView) findViewById(R.id.tvCancel);
        accountEdit = (EditText)findViewById(R.id.etLoginAccount);
        passwordEdit = (EditText)findViewById(R.id.etLoginPassword);
    }

    /**
     * hidePanel takes 400 ms and HIDE_PANEL waits 500 ms, leaving 100 ms of margin before finish.
     */
    private void finishWithAnimation() {
        hidePanel();
        mHandler.sendEmptyMessageDelayed(HIDE_PANEL, 500);
    }

    /**
     * Dispatches every bound view. The register and SMS screens are opened for a result with
     * ACTIVITY_RESUALT_REGIST; the forgot-password screen is started plainly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivBack:
            AppUtils.finishSlideOut(this);
            break;
        case R.id.tvCancel:
        	AppUtils.startActivityForResultSlide(this, RegistActivity_.intentBuilder(this).getIntent(), ACTIVITY_RESUALT_REGIST);
            break;
        case R.id.llShareMain:
            finishWithAnimation();
            break;
        case R.id.llShareWeixin:
            shareWeixin();
            break;
        case R.id.llShareWeixinFriends:
            shareWeixinFriends();
            break;
        case R.id.llShareWeibo:
            shareWeibo();
            break;
        case R.id.btnLoginLogin:
        	login();
        	break;
        case R.id.tvLoginForgetPwd:
        	AppUtils.startActivitySlideIn(this, ForgetPwdActivity_.intentFor(this).getIntent());
        	break;
        case R.id.tvLoginSms:
        	AppUtils.startActivityForResultSlide(this, LoginSmsActivity_.createIntentBuilder(this).getIntent(), ACTIVITY_RESUALT_REGIST);
            break;
        case R.id.llLoginWeixin:
        	loginWeixin();
        	break;
        case R.id.llLoginQQ:
        	loginQQ();
        	break;
        case R.id.llLoginWeibo:
        	loginWeibo();
        	break;
        }
    }
    
    /**
     * Checks input before any request. An empty account is reported first, and the password is
     * checked only once an account is present, so at most one toast shows.
     */
    private void login() {
    	final String account = accountEdit.getText().toString();
    	String password = passwordEdit.getText().toString();

    	if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(this, R.string.error_login_account_empty);
		} else if(TextUtils.isEmpty(password)) {
			ToastUtil.showToast(this, R.string.error_login_pwd_empty);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user", account);
			params.put("password", password);
			// showLoading returns the client, so post is chained on it. Every failure callback
			// calls cancelPending to end that loading state.
			loadingDialog.showLoading(getString(R.string.logining)).post(ApiUrls.signinPath, params, new ApiCallback() {

						@Override
						public void onServiceError() {
							loadingDialog.cancelPending();
							ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
						}

						@Override
						public void onNoNetwork() {
							loadingDialog.cancelPending();
							ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
						}

						@Override
						public void onException(Exception e) {
							loadingDialog.cancelPending();
							ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
						}

						@Override
						public void onFailure(String errorCode) {
							loadingDialog.cancelPending();
							// Only a failure reported by the server maps its code to a message;
							// network and other errors all show the generic login-failed text.
							ToastUtil.showToast(WXEntryActivity.this, ErrorCodes.getErrorMessage(WXEntryActivity.this, errorCode));
						}

						@Override
						public void onSuccess(String response) {
							UserInfoBindModel resModel = AppUtils.fromJson(
									response, UserInfoBindModel.class);
							
							// The uid is left-padded with zeros to at least six characters before
							// it becomes the push account. Example: "42" gives length 4, so four
							// zeros are prepended to make "000042". A uid of six or more
							// characters is kept as is.
							String uid = resModel.getData().getUser().getUid();
                            int length = 6 - uid.length();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    uid = "0" + uid;
                                }
                            }
                            
							// Saving the typed account here is what lets initLoginMode prefill it
							// next time.
							AppPrefs.setAccountLast(WXEntryActivity.this,
									account);
							log("loginLocal responseSuccessed" + response + " account = " + uid);
							// Both fields must be set before USER_REGIST is posted, because the
							// handler reads them 500 ms later.
							mUserInfoModel = resModel;
							mUID = uid ;
							mHandler.sendEmptyMessageDelayed(USER_REGIST, 500);
						}
					});
		}
    }
    
    /**
     * An empty scope string is passed. The result reaches mQQListener after onActivityResult
     * forwards it to mTencent.
     */
    private void loginQQ() {
    	log("loginQQ isSessionValid = " + mTencent.isSessionValid());
    	mTencent.login(this, "", mQQListener);
    }
    
    /**
     * Parses the login result by turning it into a string and reading it as QQAccessToken JSON,
     * then requests the profile. Error and cancel only show a toast.
     */
    private com.tencent.tauth.IUiListener mQQListener = new com.tencent.tauth.IUiListener() {
		
		@Override
		public void onComplete(Object response) {
			log("onComplete object = " + response.toString());
			QQAccessToken qqAccessToken = AppUtils.fromJson(response.toString(), QQAccessToken.class);
			loadQQUserInfo(qqAccessToken);
		}
		
		@Override
		public void onError(UiError e) {
			ToastUtil.showToast(WXEntryActivity.this, R.string.weibo_auth_failed);
		}
		
		@Override
		public void onCancel() {
			ToastUtil.showToast(WXEntryActivity.this, R.string.weibo_auth_canceled);
		}
	};
	
	/**
	 * Requests the QQ profile using the token, the app id and the openid. Every failure callback
	 * does its dialog and toast work inside runOnUiThread.
	 */
	private void loadQQUserInfo(final QQAccessToken qqAccessToken) {
		final String urlStr = String.format("https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s", qqAccessToken.getAccess_token(), QQ_APP_ID, qqAccessToken.getOpenid());
		mTencent.requestAsync(urlStr, null, "GET", new com.tencent.tauth.IRequestListener(){

			@Override
			public void onComplete(JSONObject response) {
				log("getQQUserInfo = " + response.toString());
				QQUserinfo user = AppUtils.fromJson(response.toString(), QQUserinfo.class);
				log("user = " + user.getNickname());
				final BindOauthUserinfo loginOauthUserinfo = new BindOauthUserinfo();
				loginOauthUserinfo.setOpenid(qqAccessToken.getOpenid());
				// The gender is compared with the localized man and woman strings and mapped to
				// "1" or "2". Any other value leaves sex unset, so bindOauthAccount omits it.
				if (!TextUtils.isEmpty(user.getGender())) {
					if (user.getGender().equals(getString(R.string.man))) {
						loginOauthUserinfo.setSex("1");
					} else if (user.getGender().equals(getString(R.string.woman))) {
						loginOauthUserinfo.setSex("2");
					}
				}
				loginOauthUserinfo.setHeadimgurl(user.getFigureurl_qq_2());
				loginOauthUserinfo.setNickname(user.getNickname());
				loginOauthUserinfo.setProvince(user.getProvince());
				loginOauthUserinfo.setCity(user.getCity());
				loginOauthUserinfo.setBirthYear(user.getYear());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 2 is the oauthT value sent for the QQ path; the Weixin path sends 1 and
						// the Weibo path 3.
						bindOauthAccount(loginOauthUserinfo, 2);
					}
				});
				
			}

			@Override
			public void onIOException(IOException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}

			@Override
			public void onJSONException(JSONException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}

			@Override
			public void onConnectTimeoutException(ConnectTimeoutException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}

			@Override
			public void onSocketTimeoutException(SocketTimeoutException e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}

			@Override
			public void onNetworkUnavailableException(com.tencent.open.utils.HttpUtils.NetworkUnavailableException arg0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}

			@Override
			public void onHttpStatusException(com.tencent.open.utils.HttpUtils.HttpStatusException arg0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}

			@Override
			public void onUnknowException(Exception arg0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}
				});
			}}, null);
	}
    
    /**
     * Requests user-info authorization from Weixin. The reply comes back through onResp, which in
     * login mode reads the code from SendAuth.Resp.
     */
    private void loginWeixin() {
    	com.tencent.mm.sdk.openapi.SendAuth.Req req = new com.tencent.mm.sdk.openapi.SendAuth.Req();
    	req.scope = "snsapi_userinfo";
    	req.state = "com.pelrirex.mansinthe_))&";
    	wxApi.sendReq(req);
    }
    
    /**
     * The SSO result reaches WeiboAuthListener only after onActivityResult hands it to
     * authorizeCallBack.
     */
    private void loginWeibo() {
    	mSsoHandler.authorize(new WeiboAuthListener());
    }
    
    /**
     * On a valid token it stores the token, confirms, and loads the Weibo profile. An invalid
     * token shows the failure text plus any code returned in the bundle.
     */
    class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
	        if (mAccessToken.isSessionValid()) {
	            AppPrefs.setWeiboAuth(WXEntryActivity.this, mAccessToken);
	            ToastUtil.showToast(WXEntryActivity.this, R.string.weibo_auth_success);
	            fetchWeiboUsers(mAccessToken);
	        } else {
	            String code = values.getString("code");
	            String message = getString(R.string.weibo_auth_failed);
	            if (!TextUtils.isEmpty(code)) {
	                message = message + "\nObtained the code: " + code;
	            }
	            ToastUtil.showToast(WXEntryActivity.this, message);
	        }
		}

		@Override
		public void onCancel() {
			Toast.makeText(WXEntryActivity.this, 
					R.string.weibo_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
			ToastUtil.showToast(WXEntryActivity.this, 
					"Auth exception : " + e.getMessage());
		}
    }
    
    
    /**
     * Sends the webpage message with the shared AuthInfo and an empty token string. If
     * authorization runs, WeiboShareListener receives the token.
     */
    private void shareWeibo() {
    	com.sina.weibo.sdk.api.WeiboMultiMessage weiboMessage = new com.sina.weibo.sdk.api.WeiboMultiMessage();
    	weiboMessage.mediaObject = buildWeiboWebpage();
    	
    	com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest shareMessage = new com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest();
    	shareMessage.transaction = String.valueOf(System.currentTimeMillis());
    	shareMessage.multiMessage = weiboMessage;
    	
    	 weiboShareApi.sendRequest(this, shareMessage, mAuthInfo, "", new WeiboShareListener());
    }
    
    /**
     * identify gets a fresh GUID on every build, so each share carries a new id; defaultText
     * repeats content.
     */
    private WebpageObject buildWeiboWebpage() {
    	WebpageObject mediaObject = new WebpageObject();
    	mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		mediaObject.setThumbImage(thumbBitmap);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = content;
		return mediaObject;
    }
    
    /**
     * Handles the token the same way as WeiboAuthListener, but only confirms the share and does
     * not fetch the profile.
     */
    class WeiboShareListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
	        if (mAccessToken.isSessionValid()) {
	            AppPrefs.setWeiboAuth(WXEntryActivity.this, mAccessToken);
	            ToastUtil.showToast(WXEntryActivity.this, R.string.weibo_share_success);
	        } else {
	            String code = values.getString("code");
	            String message = getString(R.string.weibo_auth_failed);
	            if (!TextUtils.isEmpty(code)) {
	                message = message + "\nObtained the code: " + code;
	            }
	            ToastUtil.showToast(WXEntryActivity.this, message);
	        }
		}

		@Override
		public void onCancel() {
			Toast.makeText(WXEntryActivity.this, 
					R.string.weibo_share_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
			ToastUtil.showToast(WXEntryActivity.this, 
					"Auth exception : " + e.getMessage());
		}
    }
    
	/**
	 * Maps Weibo share result codes 0, 1 and 2 to success, canceled and failed toasts; any other
	 * code shows nothing.
	 */
	@Override
	public void onResponse(com.sina.weibo.sdk.api.share.BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.weibo_share_success, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.weibo_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this,
					getString(R.string.weibo_share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG)
					.show();
			break;
		}
	}
	
	/**
	 * Requests that Weixin sends to this app are ignored.
	 */
	@Override
	public void onReq(com.tencent.mm.sdk.openapi.BaseReq arg0) {
	}

    /**
     * Unlike shareWeixinFriends, no scene is set, so the request goes out with the SDK's default
     * scene.
     */
    private void shareWeixin() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.description = content;
        msg.title = title;
        msg.setThumbImage(thumbBitmap);
        
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The bitmap is recycled here, so no share can use it afterwards. The bus unregister balances
     * the register in initSdks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finishes with RESULT_OK whenever a CounselorHolder is posted on the bus while this activity
     * is registered, including the one that finishLogin posts.
     */
    @Subscribe
    public void LoginSuccessed(CounselorHolder info) {
        log("LoginSuccessed     ");
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Both SDKs need the raw result to complete their login flows. Each is forwarded only if it
     * was created, and then the normal handling runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
    	
    	if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
    	
    	log("onActivityResult requestCode= " + requestCode + " resultCode = " + resultCode);
    	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The same error codes mean different things in each mode, so every branch checks type. Only
     * in login mode is the response cast to SendAuth.Resp and its code exchanged for a token; in
     * share mode success just shows a toast.
     */
    @Override
    public void onResp(com.tencent.mm.sdk.openapi.BaseResp resp) {
        switch (resp.errCode) {
        case com.tencent.mm.sdk.openapi.BaseResp.ErrCode.ERR_OK:
        	if (type == TYPE_SHARE) {
        		Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
        	} else if (type == TYPE_LOGIN) {
        		log(" success state =" + ((com.tencent.mm.sdk.openapi.SendAuth.Resp)resp).state + " 、" + ((com.tencent.mm.sdk.openapi.SendAuth.Resp)resp).code + " url  = " + ((com.tencent.mm.sdk.openapi.SendAuth.Resp)resp).url + " userName = " + ((com.tencent.mm.sdk.openapi.SendAuth.Resp)resp).userName);
            	fetchWeixinAccessToken(((com.tencent.mm.sdk.openapi.SendAuth.Resp)resp).code);
			}
            break;
        case com.tencent.mm.sdk.openapi.BaseResp.ErrCode.ERR_USER_CANCEL:
            if (type == TYPE_SHARE) {
        		Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
        		
        	} else if (type == TYPE_LOGIN) {
        		Toast.makeText(this, R.string.weixin_auth_canceled, Toast.LENGTH_SHORT).show();
			}
            break;
        case com.tencent.mm.sdk.openapi.BaseResp.ErrCode.ERR_AUTH_DENIED:
            if (type == TYPE_SHARE) {
        		Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
        	} else if (type == TYPE_LOGIN) {
        		Toast.makeText(this, R.string.weixin_auth_denied, Toast.LENGTH_SHORT).show();
			}
            break;
        default:
            if (type == TYPE_SHARE) {
        		Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
        	} else if (type == TYPE_LOGIN) {
        		Toast.makeText(this, R.string.weixin_auth_error, Toast.LENGTH_SHORT).show();
			}
            break;
        }
        log("resp.errCode = " + resp.errCode);
    }
    
    /**
     * Exchanges the authorization code for a Weixin token and, on success, goes straight on to
     * loadWXUserInfo. Every failure cancels the pending request and shows the generic message.
     */
    private void fetchWeixinAccessToken(String code) {
    	String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WEIXIN_APP_ID + "&secret="+ WEIXIN_APP_SECRET + "&code=%s&grant_type=authorization_code", code);
    	loadingDialog.fetchString(url, new ApiCallback() {
			
			@Override
			public void onServiceError() {
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
			
			@Override
			public void onSuccess(String response) {
				log("response_json_string = " + response);
				WXAccessToken token  = AppUtils.fromJson(response, WXAccessToken.class);
				loadWXUserInfo(token);
			}
			
			@Override
			public void onNoNetwork() {
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
			
			@Override
			public void onFailure(String responseError) {
				log("responseError = " + responseError);
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
			
			@Override
			public void onException(Exception e) {
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
		});
	}
    
    /**
     * The Weixin profile JSON is parsed directly into BindOauthUserinfo, with no field mapping
     * here, unlike the QQ and Weibo paths.
     */
    private void loadWXUserInfo(WXAccessToken token) {
    	String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", token.getAccess_token(), token.getOpenid());
    	loadingDialog.fetchString(url, new ApiCallback() {
			
			@Override
			public void onServiceError() {
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
			
			@Override
			public void onSuccess(String response) {
				log("response_json_string = " + response);
				BindOauthUserinfo userInfo  = AppUtils.fromJson(response, BindOauthUserinfo.class);
				bindOauthAccount(userInfo, 1);
			}
			
			@Override
			public void onNoNetwork() {
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
			
			@Override
			public void onFailure(String responseError) {
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
			
			@Override
			public void onException(Exception e) {
				loadingDialog.cancelPending();
				ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
			}
		});
	}
    
    /**
     * The uid goes through Long.parseLong, which throws NumberFormatException if it is null or not
     * numeric. The API itself is built from the mAccessToken field.
     */
    private void fetchWeiboUsers(com.sina.weibo.sdk.auth.Oauth2AccessToken token) {
    	weiboUserApi = new WeiboUsersApi(this, WEIBO_APP_ID, mAccessToken);
    	long uid = Long.parseLong(token.getUid());
    	weiboUserApi.getUsers(uid, mGetWeiboUsersListener);
	}
    
    private RequestListener mGetWeiboUsersListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response ends the flow silently, with no bind request and no toast.
			if (!TextUtils.isEmpty(response)) {
				log("mGetWeiboUsersListener response = " + response);
				WeiboUser weiboUsers = WeiboUser.parse(response);
				log("name = " + weiboUsers.name);
				BindOauthUserinfo loginOauthUserinfo = new BindOauthUserinfo();
				loginOauthUserinfo.setNickname(weiboUsers.name);
				loginOauthUserinfo.setHeadimgurl(weiboUsers.avatarUrl);
				loginOauthUserinfo.setLanguage(weiboUsers.language);
				loginOauthUserinfo.setOpenid(weiboUsers.id);
				// Weibo gender "m" maps to "1" and "f" to "2"; anything else leaves sex unset.
				if (!TextUtils.isEmpty(weiboUsers.gender)) {
					if (weiboUsers.gender.equals("m")) {
						loginOauthUserinfo.setSex("1");
					} else if (weiboUsers.gender.equals("f")) {
						loginOauthUserinfo.setSex("2");
					}
				}
				bindOauthAccount(loginOauthUserinfo, 3);
			}
		}
		
		@Override
		public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
			loadingDialog.cancelPending();
			ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
		}
	};
	
	/**
	 * Handoff state between a successful login response and the USER_REGIST handler; if two logins
	 * complete, the last assignment wins.
	 */
	private UserInfoBindModel mUserInfoModel = null;
	private String mUID = "";
	/**
	 * oauthT and openID are always put in the map. The optional profile fields are added only when
	 * non-empty, so no empty strings are posted for them. Unlike login, every failure here shows
	 * the same generic message.
	 */
	private void bindOauthAccount(BindOauthUserinfo userOauth,final int oauthType) {
		log("bindindOauthAccount = " + oauthType);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauthT", ""+oauthType);
		params.put("openID", userOauth.getOpenid());
		if (!TextUtils.isEmpty(userOauth.getUnionid())) {
			params.put("unionID", userOauth.getUnionid());
		}
		if (!TextUtils.isEmpty(userOauth.getNickname())) {
			params.put("nickName", userOauth.getNickname());
		}
		if (!TextUtils.isEmpty(userOauth.getHeadimgurl())) {
			params.put("headImgUrl", userOauth.getHeadimgurl());
		}
		if (!TextUtils.isEmpty(userOauth.getSex())) {
			params.put("sex", userOauth.getSex());
		}
		if (!TextUtils.isEmpty(userOauth.getCountry())) {
			params.put("country", userOauth.getCountry());
		}
		if (!TextUtils.isEmpty(userOauth.getProvince())) {
			params.put("province", userOauth.getProvince());
		}
		if (!TextUtils.isEmpty(userOauth.getCity())) {
			params.put("city", userOauth.getCity());
		}
		if (!TextUtils.isEmpty(userOauth.getLanguage())) {
			params.put("language", userOauth.getLanguage());
		}
		loadingDialog.showLoading(getString(R.string.logining)).post(ApiUrls.signInOauthAccountPath, params, new ApiCallback() {

					@Override
					public void onServiceError() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}

					@Override
					public void onNoNetwork() {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}

					@Override
					public void onException(Exception e) {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}

					@Override
					public void onFailure(String errorCode) {
						loadingDialog.cancelPending();
						ToastUtil.showToast(WXEntryActivity.this, getString(R.string.login_faild));
					}

					@Override
					public void onSuccess(String response) {
						UserInfoBindModel resModel = AppUtils.fromJson(
								response, UserInfoBindModel.class);
						// The same zero-padding as in login: "7" becomes "000007".
						String account = resModel.getData().getUser().getUid();
						int length = 6 - account.length();
						if (length > 0) {
							for (int i = 0; i < length; i++) {
								account = "0" + account;
							}
						}
						log("bindindOauthAccount responseSuccessed" + response + " account = " + account);
						mUserInfoModel = resModel;
						mUID = account ;
						// Hands off to finishLogin through the handler after the 500 ms delay.
						mHandler.sendEmptyMessageDelayed(USER_REGIST, 500);
					}
				});
	}
	
	/**
	 * Saves the bound counselor and the user, then posts BoolFlag and CounselorHolder on the bus.
	 * Push registration with the padded uid runs on a new thread, off the UI thread, while this
	 * method goes on to finish with RESULT_OK.
	 */
	private void finishLogin(UserInfoBindModel result, String account) {
		log("registPush = " + result.getData().getUser().getName() + " account = " + account);
        AppPrefs.setCounselorInfo(this, result.getData()
                .getBindedConsultant());
        MyApplication.setUser(result.getData().getUser());
        GuideHelper.trackNonEmptyEvent(this, result.getData().getUser().getQQ());
        // This CounselorHolder also reaches this activity's LoginSuccessed, because the activity
        // is still registered at this point.
        EventBus.getInstance().post(new BoolFlag(true));
        EventBus.getInstance().post(new CounselorHolder());
		final String uid = account;
        new Thread() {
            @Override
            public void run() {
               // Push registration results are only logged; a failure does not change the login
               // outcome.
               XGPushManager.registerPush(WXEntryActivity.this, uid,
                    new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                            log("regist_push onSuccess");
                        }

                        @Override
                        public void onFail(Object data, int errCode,
                                String msg) {
                            log("onFail = " + msg);
                            log("regist_push onFail");
                        }
                    });
            };
        }.start();
        // Ends the loading state started by login or bindOauthAccount before the activity closes.
        loadingDialog.cancelPending();
		setResult(RESULT_OK);
		finish();
	}
}
