/*
 * Runs a three-page publish flow in a ViewPager: a city page, a travel form page and a contact
 * page. Each page is gated by a pageReady flag that is set through setPageReady. Next, back, the
 * back key and swipes move one page at a time. A forward move is refused while the current page is
 * not ready, and validatePage then shows a toast naming the missing data. On the last page the
 * contact phone and auth code are verified over the network. On success, the shared travelForm and
 * counselor go to the confirmation screen, and its OK result finishes this activity.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.publish.PublishCityFragment;
import com.pelrirex.mansinthe.publish.PublishCityFragmentBinder;
import com.pelrirex.mansinthe.publish.PublishContactFragment;
import com.pelrirex.mansinthe.publish.PublishContactFragmentBinder;
import com.pelrirex.mansinthe.publish.PublishTravelFragment;
import com.pelrirex.mansinthe.publish.TravelPublishFormFragment;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.TravelDetails;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.GuideHelper;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.CarSurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TravelCustomActivity extends BaseActivity {

	/**
	 * Read from the launching intent's "counselor" extra by TravelCustomActivity_.injectExtras; it
	 * stays null when that extra is absent and is passed on unchanged to the confirmation screen.
	 */
	CounselorDataItem counselor;
	EditText searchInput;
	ImageView backButton;
	ViewPager viewPager;
	Button nextButton;
	TextView titleView;
	View firstMargin;
	View secondMargin;
	CarSurfaceView backgroundView;
	TextView cancelView;

	/**
	 * These are created lazily by TravelPagerAdapter.getItem and kept here so the activity can
	 * call into them; goPreviousPage and onPageSelected call firstFragment directly.
	 */
	private PublishCityFragment firstFragment;
	private TravelPublishFormFragment secondFragment;
	private PublishContactFragment thirdFragment;

	public CarSurfaceView getBackgroundView() {
		return backgroundView;
	}

	public CounselorDataItem getCounselor() {
		return counselor;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10: request code of the order confirmation screen
		if (requestCode == 10 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * TravelCustomActivity_.onViewChanged calls this after binding every view field; setup cannot
	 * run earlier because those fields are null until then.
	 */
	void afterViews() {
		setupAll();
	}

	/**
	 * initFragmentsAndDialogs must come first, because it creates backDialog, travelForm and the
	 * adapter that the pager listeners and button handlers later rely on.
	 */
	private void setupAll() {
		initFragmentsAndDialogs();
		showSecondMargin();
		bindPagerListeners();
	}

	/**
	 * Only the length of this array is used, and it sets the page count to three; pageReady and
	 * the switch in getItem must agree with it.
	 */
	private static final String[] TAB_KEYS = new String[] { "tab_1", "tab_2", "tab_3" };

	private boolean shouldHideKeyboard = false;
	/**
	 * Starts at 60 and is reset to 60 by stopCountdown; apart from that, this class changes it
	 * only through the setter.
	 */
	private int countdownSeconds = 60;
	private Timer countdownTimer;

	public int getCountdownSeconds() {
		return countdownSeconds;
	}

	public void setCountdownSeconds(int countdownSeconds) {
		this.countdownSeconds = countdownSeconds;
	}

	/**
	 * Runs the task at once and then every 1000 ms on the Timer's own thread, not the UI thread. A
	 * call made while a timer already exists is ignored, and the task passed to it is dropped.
	 */
	public void startCountdown(TimerTask task) {
		if (countdownTimer == null) {
			countdownTimer = new Timer();
			countdownTimer.schedule(task, 0, 1000);
		}
	}

	/**
	 * The field is nulled because a cancelled Timer cannot schedule again; this lets the next
	 * startCountdown build a fresh one.
	 */
	public void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			countdownSeconds = 60;
		}
	}

	void clearImageCache() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}

	private Dialog backDialog;

	/**
	 * The form model shared by all three pages, created anew in initFragmentsAndDialogs. It is
	 * read by validatePage and goNextOrSubmit and handed to the confirmation screen.
	 */
	public TravelDetails travelForm;
	private TravelCustomActivity.TravelPagerAdapter pagerAdapter;
	private DialogApiClient progressDialog;
	private DialogFactory dialogBuilder;

	private void log(String msg) {
		// Debug logging is switched off.
	}

	/**
	 * The back key is consumed and never reaches the default finish; the screen only closes
	 * through the confirm button of backDialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		log("onKeyDown keyCode = " + keyCode);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goPreviousPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * On page 0, an open search panel is closed first and only a second back press asks whether to
	 * leave. Pages 1 and 2 step back one page with animation.
	 */
	void goPreviousPage() {
		switch (viewPager.getCurrentItem()) {
		case 0: {
				if (searchInput.getVisibility() == View.VISIBLE) {
					firstFragment.hideSearchPanel();
				} else {
					backDialog.show();
				}
			}
			break;
		case 1:
			viewPager.setCurrentItem(0, true);
			break;
		case 2:
			viewPager.setCurrentItem(1, true);
			break;
		}
	}

	void onNextClicked() {
		goNextOrSubmit();
	}

	/**
	 * 进入下一页，或在最后一页校验验证码后进入订单确认界面
	 */
	public void goNextOrSubmit() {
		// pageReady is indexed by the pager position, so it must have one entry per page.
		boolean isReady = pageReady[viewPager.getCurrentItem()]; // 当前页数据状态
		if (!isReady) { // 如果当前页面信息没有填完整，弹窗提醒
			validatePage(viewPager.getCurrentItem());
		} else if (viewPager.getCurrentItem() != 2) { // 否则，进入下一页
			int current = viewPager.getCurrentItem() + 1;
			viewPager.setCurrentItem(current, true);
		}
		else if (!AppUtils.isPhoneNumber(travelForm.getContactPhone())) { // 手机号输入不正确
			ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
		} else { // 所有数据填写完成，校验验证码
			Map<String, String> params = new HashMap<String, String>();
			String mobile = travelForm.getContactPhone();

			params.put("mobile", mobile);
			params.put("code", travelForm.getContactAuthCode());
			// showLoading returns the client so the GET can be chained; each branch of
			// submitCallback calls cancelPending to dismiss the loading dialog.
			progressDialog.showLoading(getString(R.string.checking_auth_code)).get(ApiUrls.verifyCertCodePath, params, submitCallback);
		}
	}

	/**
	 * Submit 回调
	 */
	ApiClient.ApiCallback submitCallback = new ApiClient.ApiCallback() {

		// The response body is ignored and success only opens the confirmation screen; request
		// code 10 is what lets onActivityResult close this screen.
		@Override
		public void onSuccess(String loginData) {
			progressDialog.cancelPending();
			Intent confirmIntent = TravelCustomConfirmActivity_.builder(TravelCustomActivity.this).build();
			confirmIntent.putExtra("travelCustomForm", travelForm);
			confirmIntent.putExtra("counselor", counselor);
			AppUtils.startActivityForResultSlide(TravelCustomActivity.this, confirmIntent, 10);
		}

		// Only onFailure shows a message; service errors, lost network and exceptions just dismiss
		// the loading dialog.
		@Override
		public void onServiceError() {
			progressDialog.cancelPending();
		}

		@Override
		public void onNoNetwork() {
			progressDialog.cancelPending();
		}

		@Override
		public void onException(Exception exception) {
			progressDialog.cancelPending();
		}

		@Override
		public void onFailure(String errorCode) {
			progressDialog.cancelPending();
			showError(errorCode);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Lays out the background view 500 ms after every resume; the message code only has to
		// match the case in messageHandler.
		messageHandler.sendEmptyMessageDelayed(0xb, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.hideKeyboardInActivity(this, searchInput);
	}

	public void showError(String errorCode) {
		log("error_code  = " + errorCode);
		// ErrorCodes turns the server's error code into the text shown in the toast.
		ToastUtil.showToast(this, ErrorCodes.getErrorMessage(getApplicationContext(), errorCode));
	}

	public TextView getCancelView() {
		return cancelView;
	}

	public Button getNextButton() {
		return nextButton;
	}

	public EditText getSearchInput() {
		return searchInput;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public ImageView getBackButton() {
		return backButton;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs on the main thread.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0xb:
				backgroundView.initializeLayout();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Page index at the last idle scroll state; comparing it with the new current item tells
	 * forward moves from backward ones.
	 */
	private int lastPage;
	/**
	 * Holds a single slot: setInputListener replaces any earlier listener, and while it is null
	 * the search box events are dropped.
	 */
	private TextInputListener inputListener;

	public class TravelPagerAdapter extends FragmentPagerAdapter {

		public TravelPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frg = null;
			switch (position) {
			case 0:
				// This assignment compiles only because PublishCityFragmentBinder is a
				// PublishCityFragment; the same holds for the other two cases. A position outside
				// 0..2 returns null.
				frg = firstFragment == null ? firstFragment = new PublishCityFragmentBinder() : firstFragment;
				break;
			case 1:
				frg = secondFragment == null ? secondFragment = new PublishTravelFragment() : secondFragment;
				break;
			case 2:
				frg = thirdFragment == null ? thirdFragment = new PublishContactFragmentBinder() : thirdFragment;
				break;
			}
			return frg;
		}

		@Override
		public int getCount() {
			return TAB_KEYS.length;
		}

	}

	/**
	 * Lets a page receive the search box's text and focus events, which textWatcher and the focus
	 * listener forward.
	 */
	public interface TextInputListener {
		void onTextChanged(CharSequence s, int start, int before, int count);

		void onBeforeTextChanged(CharSequence s, int start, int count, int after);

		void onAfterTextChanged(android.text.Editable editable);

		void onFocusChanged(View view, boolean hasFocus);
	}

	public void setInputListener(TextInputListener listener) {
		this.inputListener = listener;
	}

	/**
	 * true = ready to switch to next page
	 */
	boolean[] pageReady = { false, false, false };

	/**
	 * There is no bounds check: a position outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	public void setPageReady(int position, boolean ready) {
		pageReady[position] = ready;
	}

	/**
	 * 设置对viewpager切页滑动事件的监听
	 */
	private void bindPagerListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float v, int positionOffsetPixels) {
				// position is the page at the left edge of the scroll, so dragging forward from a
				// page that is not ready keeps snapping back to it.
				if (!pageReady[position]) {
					viewPager.setCurrentItem(position, true);
				}
				log("onPageScrolled = i1 = " + position + " i2 = " + positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				GuideHelper.trackEventWithValue(TravelCustomActivity.this, "PUBLISH_TRAVEL_CUSTOM_TAB", "HOME_NEW_USER_GUIDE = " + position);

				if (searchInput.getVisibility() == View.VISIBLE) {
					firstFragment.hideSearchPanel();
				}
				if (shouldHideKeyboard) {
					AppUtils.hideKeyboardInActivity(TravelCustomActivity.this, searchInput);
				}

				// lastPage still holds the page being left here, since it is only updated once
				// scrolling becomes idle.
				if (position > lastPage) {
					if (!pageReady[lastPage])
						viewPager.setCurrentItem(lastPage); // 保持本页，等待数据输入完毕
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Example: lastPage 0 is ready and the user swipes to page 1, so the background
				// moves right to 1 and lastPage becomes 1. If instead the user swipes but page 0
				// is not ready and stays current, validatePage(0) shows its toast.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int current_item = viewPager.getCurrentItem();
					if (current_item == lastPage) {
						log(" i== 0/*滑动完毕*/ mBtnNextStatus[" + current_item + "]" + pageReady[current_item]);
						if (!pageReady[current_item]) {
							validatePage(current_item);// 滑动到下一页，但当前页数据没有填写完毕
						}
					}
					log("current_item = " + current_item + " mLastFragmentNum = " + lastPage);
					if (current_item > lastPage) { // 向下一个页面滑动
						if (!pageReady[lastPage]) { // 如果前一页面数据未填写完毕
							viewPager.setCurrentItem(lastPage); // 保持本页，等待数据输入完毕
						} else {
							backgroundView.moveRight(current_item); // 滑动页面动画
						}
					}
					else if (current_item < lastPage) { // 如果是向上滑动
						backgroundView.moveLeft(current_item);
					}
					// The last page relabels the button as review, and every other page shows
					// next.
					if (current_item == 2) { // 如果是在最后一页
						nextButton.setText(R.string.publish_review);
					} else {
						nextButton.setText(R.string.next);
					}
					lastPage = viewPager.getCurrentItem();
				}
				log("onPageScrollStateChanged i= " + state);
			}
		});
		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (inputListener != null)
					inputListener.onFocusChanged(view, hasFocus);
			}
		});
		searchInput.addTextChangedListener(textWatcher);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			if (inputListener != null)
				inputListener.onBeforeTextChanged(s, start, count, after);
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			if (inputListener != null)
				inputListener.onTextChanged(s, start, before, count);
		}

		@Override
		public void afterTextChanged(final Editable s) {
			if (inputListener != null)
				inputListener.onAfterTextChanged(s);
		}
	};

	// 页面填写信息不完整时，弹出页面对应的提示。
	private void validatePage(int which) {
		// Page 0 always shows the same warning, and page 1 warns only when no date is set. Page 2
		// checks empty phone, phone format, contact name and auth code in that order, and shows
		// only the first that fails.
		switch (which) {
		case 0: {
			ToastUtil.showToast(this, R.string.publish_warn_1);
		}
			break;
		case 1: {
			// "-1" in getSetOutDayType marks that no date has been picked; any other value means
			// page 1 is not blocked here.
			if (travelForm.getSetOutDayType().equals("-1")) { // 如果没有选择日期
				ToastUtil.showToast(this, R.string.publish_warn_4_date);
			}
		}
			break;
		case 2: {
			if (TextUtils.isEmpty(travelForm.getContactPhone())) {
				ToastUtil.showToast(this, R.string.publish_warn_6_phone);
			} else if (!AppUtils.isPhoneNumber(travelForm.getContactPhone())) {
				ToastUtil.showToast(this, R.string.publish_warn_6_phone_format);
			} else if (TextUtils.isEmpty(travelForm.getContactName())) {
				ToastUtil.showToast(this, R.string.publish_warn_6_contact);
			} else if (TextUtils.isEmpty(travelForm.getContactAuthCode())) {
				ToastUtil.showToast(this, R.string.publish_warn_6_auth_code);
			}
		}
			break;
		}
	}

	public View getSecondMargin() {
		return secondMargin;
	}

	public View getFirstMargin() {
		return firstMargin;
	}

	private void showSecondMargin() {
		secondMargin.setVisibility(View.VISIBLE);
	}

	public void setShouldHideKeyboard(boolean shouldHideKeyboard) {
		this.shouldHideKeyboard = shouldHideKeyboard;
	}

	/**
	 * Runs once per creation, so travelForm starts empty each time the activity is recreated. In
	 * backDialog, onCancel does nothing, and onConfirm stops the background animation before
	 * sliding the screen out.
	 */
	private void initFragmentsAndDialogs() {
		progressDialog = new DialogApiClient(this);
		travelForm = new TravelDetails();
		pagerAdapter = new TravelPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		dialogBuilder = new DialogFactory(this);
		backDialog = dialogBuilder.warnDialog(getString(R.string.publish_back_warn), getString(R.string.publish_back_cancel),
				getString(R.string.publish_back_confirm), new DialogFactory.WarnCallback() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						backgroundView.setRunning(false);
						AppUtils.finishSlideOut(TravelCustomActivity.this);
					}
				});
	}
}
