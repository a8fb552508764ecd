/*
 * Shows one travel project inside an order and drives its next step. initViews wires the API
 * client and pull-to-refresh before the first loadProject. That response is parsed into
 * projectData and bound section by section, and bindActions picks the action button from the
 * status. Confirming, finishing, paying and evaluating change that status, and confirming also
 * refills the coupon list that the coupon row, dialog and adapter share through selectedCoupon and
 * availableCoupons. Leaving by Back or after payment or evaluation returns the status, coupon and
 * order ID to the caller.
 */
package com.pelrirex.mansinthe.activities.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.TravelScheduleActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.callbacks.OrderStatusListener;
import com.pelrirex.mansinthe.model.Contract;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.Coupon;
import com.pelrirex.mansinthe.model.TravelScheduleDataItem;
import com.pelrirex.mansinthe.model.order.Order;
import com.pelrirex.mansinthe.model.order.OrderProject;
import com.pelrirex.mansinthe.model.order.OrderProjectData;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient.ApiCallback;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 项目详情界面
 */
public class OrderProjectDetailActivity extends Activity implements OnRefreshListener {

	private DialogFactory dialogHelper;
	/**
	 * Created in setupAttacher. Every network call here goes through it, so setup must finish
	 * before any load or confirm request.
	 */
	private DialogApiClient request;

	RelativeLayout contentLayout;
	PullToRefreshLayout refreshLayout;
	TextView headerTitle;
	Button actionButton;
	ScrollView scrollView;
	// 头部信息
	TextView projectTitle;
	TextView departureCity;
	TextView priceText;
	TextView dateText;
	TextView typeText;

	// 行程安排
	LinearLayout scheduleLayout;
	TextView scheduleButton;
	LinearLayout scheduleMore;
	LinearLayout scheduleItems;
	LinearLayout otherSection;
	TextView otherTitleView;
	TextView otherContentView;
	TextView attachView;
	// 费用清单
	LinearLayout totalLayout;
	TextView totalText;
	TextView priceDetailView;
	LinearLayout couponLayout;
	TextView couponText;
	// 行程特色
	LinearLayout featureLayout;
	TextView featureText;
	TextView featureHint;
	CircleImageView counselorAvatar;

	/**
	 * Supplies the name and avatar in the feature section and is handed to the evaluation screen,
	 * so bindFeatures reads it on every bind.
	 */
	CounselorDataItem counselor;
	/**
	 * Sent to the payment screen and returned to the caller. confirmProject replaces it with the
	 * ID from the server response.
	 */
	String orderId;
	/**
	 * Keys both the detail request and the finish-trip request, and is passed to the evaluation
	 * screen.
	 */
	String projectId;
	/**
	 * Used only as the planID parameter when the project plan is confirmed.
	 */
	String planId;

	/**
	 * Raw body of the last detail response. A refresh that returns identical text skips parsing
	 * and rebinding.
	 */
	private String lastResponse = null;
	/**
	 * Stays null until a detail response parses. openSchedule, finishWithResult and
	 * bindProjectData check it before use.
	 */
	private OrderProjectData projectData = null;

	/**
	 * True while a detail request is in flight, so a pull during the initial load starts no second
	 * request. Every callback of that request clears it.
	 */
	private boolean refreshing;

	/**
	 * Runs the whole setup at once. The view fields must already refer to the layout's views,
	 * because the setup reads them straight away.
	 */
	void init() {
		initViews();
	}

	/**
	 * Does nothing until a project has loaded. It hands the loaded schedule list to the schedule
	 * screen.
	 */
	void openSchedule() {
		if (projectData != null) {
			AppUtils.startActivitySlideIn(this, TravelScheduleActivity_
					.intentBuilder_(this)
					.withSchedule(projectData.getSchedule())
					.getIntent());
		}
	}

	void cancelAndExit() {
		// Marks the result as not needing a refresh, since nothing was changed by the user on this
		// path.
		finishWithResult(false);
	}

	/**
	 * Returns the current status, selected coupon value, coupon list and order ID to the caller.
	 * If no project has loaded yet, no result is set here and the activity only slides out.
	 */
	void finishWithResult(boolean fresh) {
		if (projectData != null) {
			Intent result = new Intent();
			result.putExtra("Fresh", fresh);

			result.putExtra("stat", projectData.getStat());
			result.putExtra("couponValue", selectedCoupon.getValue());
			result.putExtra("availableCoupons", availableCoupons);
			result.putExtra("orderID", orderId);

			setResult(RESULT_OK, result);
		}

		AppUtils.finishSlideOut(this);
	}

	private void initViews() {
		setupAttacher();
		setHeaderTitle();
		// setupAttacher has to run first, because loadProject uses the request client and
		// refreshLayout that it prepares.
		startRefresh();
		initDefaults();
	}

	private void setHeaderTitle() {
		headerTitle.setText(getString(R.string.project_detail_title));
	}

	private void setupAttacher() {
		dialogHelper = new DialogFactory(this);
		request = new DialogApiClient(this);
		// Ties the client's loading display to the content layout.
		request.setParentView(contentLayout);

		// Only the scroll view triggers the pull gesture, and pulls report back through
		// onRefreshStarted on this activity.
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this)
                .options(Options.create()
                        .headerLayout(R.layout.header_refreash)
                        .headerTransformer(new RefreshHeaderFactory())
                        .build())
                        .theseChildrenArePullable(scrollView)
                        .listener(this)
                        .setup(refreshLayout);
	}

	private void startRefresh() {
		// Shows the spinner by hand, because the first load is not started by a pull gesture.
		refreshLayout.setRefreshing(true);
		loadProject();
	}

	private void initDefaults() {
	}

	private void log(String m) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is always consumed and routed through cancelAndExit, so the caller still receives
		// the current status.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelAndExit();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	@Override
	public void onRefreshStarted(View view) {
		// Pulls made while a request is running are dropped by the refreshing guard in
		// loadProject.
		loadProject();
	}

	/*
	 * 用最新的项目数据填充界面
	 */
	private void bindProjectData() {
		// Each binder sets its own section's visibility, so rebinding after a refresh fully
		// replaces the earlier state.
		if (projectData != null) {
			bindSummary();
			bindSchedule(projectData.getSchedule(), projectData.getScheduleUrl());
			bindOtherInfo(projectData.getOtherTitle(), projectData.getOtherContent(), projectData.getAttach());
			bindTotal(projectData.getTotalAmount(), projectData.getPriceDetail());
			bindFeatures();
			bindActions();
		}
	}

	private void bindFeatures() {
		//Show Hints
		featureLayout.setVisibility(View.VISIBLE);
		//If empty, hide text
		if (TextUtils.isEmpty(projectData.getFeatures())) {
			featureText.setVisibility(View.GONE);
		} else {
			featureText.setVisibility(View.VISIBLE);
			featureText.setText(Html.fromHtml(projectData.getFeatures()));
		}
		// The hint resource is formatted with the counselor's name as its single argument.
		featureHint.setText(String.format(getResources().getString(R.string.order_project_feature_hint), counselor.getName()));
		ImageUtils.displayIcon(counselor.getAvatar(), counselorAvatar, R.drawable.ic_avatar_default);
	}

	private void bindTotal(String totalAmount, String details) {
		//Show Total
		totalLayout.setVisibility(View.VISIBLE);

		// The currency symbol and amount form one string, so the span below colours both. For
		// example, an amount of 1200 becomes the symbol followed by 1200.
		String symbolStr = getResources().getString(R.string.symbol_rmb);
		String totalStr = symbolStr  + totalAmount;
		String totalViewHint = String.format(getResources().getString(R.string.order_project_total), totalStr);

		// Finds where the formatted total sits inside the hint. If totalStr has length 5 and
		// starts at index 3, characters 3 to 8 turn red. The hint resource must contain the total
		// text, otherwise indexOf gives -1.
		int spanStart = totalViewHint.indexOf(totalStr);
		SpannableStringBuilder totalSpan = new SpannableStringBuilder(totalViewHint);
		totalSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)),
				spanStart, spanStart + totalStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		totalText.setText(totalSpan);

		//If no details, hide text
		if (TextUtils.isEmpty(details)) {
			priceDetailView.setVisibility(View.GONE);
		} else {
			priceDetailView.setVisibility(View.VISIBLE);
			priceDetailView.setText(Html.fromHtml(details));
		}
	}

	private void bindActions() {

		// The travel-type code from the status chooses which single callback runs. Each callback
		// hides the action button or shows it with its own label and handler. onProjectConfirm,
		// onPayAll and onPayBalance also reset the coupon row first.
		AppUtils.dispatchOrderStatus(AppUtils.getTravelTypeCode(projectData.getStat()),
				new OrderStatusListener() {

					@Override
					public void onWaiting() {
						actionButton.setVisibility(View.GONE);
					}

					@Override
					public void onDesigning() {
						actionButton.setVisibility(View.GONE);
					}

					@Override
					public void onProjectConfirm() {
						// Status 3 falls to the default branch of onStatusChanged, so the coupon
						// row is hidden while the plan waits for confirmation.
						onStatusChanged(3);
						showButton(R.string.order_project_btn_confirm_pj, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmProjectDialog();
							}
						});
					}

					@Override
					public void onTripDone() {
						showButton(R.string.order_project_btn_confirm_travel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmTripDialog();
							}
						});
					}

					@Override
					public void onPayAll() {
						// Status 1 shows the coupon row, but only if the coupon list is not empty.
						onStatusChanged(1);
						showButton(R.string.order_project_btn_pay, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openPayment();
							}
						});
					}

					@Override
					public void onPayDeposit() {
						// The deposit case leaves the coupon row as it already was, because it
						// does not call onStatusChanged.
						showButton(R.string.order_project_btn_pay_deposit, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openPayment();
							}
						});
					}

					@Override
					public void onPayBalance() {
						// Status 2 shows the coupon row, on the same condition as paying in full.
						onStatusChanged(2);
						showButton(R.string.order_project_btn_pay_balance, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openPayment();
							}
						});
					}

					@Override
					public void onComment() {
						showButton(R.string.order_project_btn_comment, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openEvaluation();
							}
						});
					}

					@Override
					public void onSuccess() {
						actionButton.setVisibility(View.GONE);
					}

					@Override
					public void onClosed() {
						actionButton.setVisibility(View.GONE);
					}

					@Override
					public void onCounselorConfirming() {
					}

					// Each call replaces both the label and the click listener, so rebinding after
					// a status change swaps the action cleanly.
					void showButton(int rid, View.OnClickListener l) {
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText(rid);
						actionButton.setOnClickListener(l);
					}

				});
	}

	/**
	 * 其他说明
	 */
	private void bindOtherInfo(String otherTitle, String otherContent, List<Contract> attach) {
		// The whole section is hidden only when title, content and attachments are all empty. A
		// null attachment list counts as empty.
		if (TextUtils.isEmpty(otherTitle) && TextUtils.isEmpty(otherContent) && (attach == null || attach.size() < 1)) {
			otherSection.setVisibility(View.GONE);
		} else {
			//show hint first
			otherSection.setVisibility(View.VISIBLE);
			//the title
			if (TextUtils.isEmpty(otherTitle)) {
				otherTitleView.setVisibility(View.GONE);
			} else {
				otherTitleView.setVisibility(View.VISIBLE);
				otherTitleView.setText(Html.fromHtml(otherTitle));
			}
			//otherContent if exits
			if (TextUtils.isEmpty(otherContent)) {
				otherContentView.setVisibility(View.GONE);
			} else {
				otherContentView.setVisibility(View.VISIBLE);
				otherContentView.setText(Html.fromHtml(otherContent));
			}
			//attachment if exits
			if (attach != null && attach.size() >= 1) {
				// Only the attachment entry is toggled. The attachment items themselves are not
				// bound here.
				attachView.setVisibility(View.VISIBLE);
			} else {
				attachView.setVisibility(View.GONE);
			}
		}
	}

	//顶部标题
	private void bindSummary() {
		//标题
		projectTitle.setText(projectData.getTitle());
		//出发城市
		departureCity.setText(projectData.getDepartureCity());
		// Turns the type code into a readable name through the app's resources.
		typeText.setText(AppUtils.getTravelTypeName(projectData.getType(), getResources()));
		//价格
		this.bindPrice(projectData.getTotalAmount());
		//日期
		this.bindDate(projectData.getDepartureDate(), null, projectData.getTripDays(), dateText);
	}

	/**
	 * An empty price leaves originStr empty. The span then covers 0 to 0 and the price text is
	 * cleared. Otherwise the symbol and price are all coloured.
	 */
	private void bindPrice(String price) {
		String originStr = "";
		if (!TextUtils.isEmpty(price)) {
			originStr = getResources().getString(R.string.symbol_rmb) + price ;
		}
		SpannableStringBuilder span = new SpannableStringBuilder(originStr);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_1)),
				0, originStr.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		priceText.setText(span);
	}

	/**
	 * bindSummary passes a null dateDuration, so its calls take the first branch and show month
	 * and day of departure.
	 */
	private void bindDate(String departDate, String dateDuration, String days, TextView view) {
		StringBuffer dateStr = new StringBuffer();

		if (TextUtils.isEmpty(dateDuration)) {
			try {
				// The departure date is a timestamp in seconds, so it is multiplied by 1000 to get
				// milliseconds. A value that does not parse shows the error text instead.
				dateStr.append(DateUtils.formatDate("MM" + getString(R.string.month) +
						"dd" + getString(R.string.day), Long.parseLong(departDate)*1000));
			} catch(NumberFormatException e) {
				dateStr.append(getString(R.string.error_format));
			}
		} else {
			String format = "";
			//单日
			if (dateDuration.equals("0")) {
				format = "MM" + getString(R.string.month)
						+ "dd" + getString(R.string.day);
			} else {
				format = "MM" + getString(R.string.month) + getDaySection(dateDuration);
			}
			// In this branch a value that does not parse adds nothing, so only the trip-length
			// part below is shown.
			try {
				dateStr.append(DateUtils.formatDate(format ,
						(Long.parseLong(departDate)*1000)));
			} catch(NumberFormatException e) {
			}
		}

		// Three spaces separate the date from the trip length. An empty days value still appends
		// the day unit.
		dateStr.append(" ");
		dateStr.append(" ").append(" ").append(
				TextUtils.isEmpty(days) ? "" : days)
		.append(getString(R.string.day2));
		view.setText(dateStr.toString());
	}

	/**
	 * Maps "1" to "4" onto entries 0 to 3 of the section array. For example, "3" gives dates[2].
	 * Any other value gives an empty string.
	 */
	private String getDaySection(String duration) {
		String[] dates = getResources()
				.getStringArray(R.array.date_day_section);
		String day = "";
		if (duration.equals("1")) {
			day = dates[0];
		} else if (duration.equals("2")) {
			day = dates[1];
		} else if (duration.equals("3")) {
			day = dates[2];
		} else if (duration.equals("4")) {
			day = dates[3];
		}
		return day;
	}

	/**
	 * 绑定行程安排
	 */
	private void bindSchedule(List<TravelScheduleDataItem> schedules, final String scheduleUrl) {
		scheduleLayout.setVisibility(View.VISIBLE);
		// Clears the items from the last bind, so a refresh does not add the same days twice.
		scheduleItems.removeAllViews();
		if (schedules != null && schedules.size() > 0) {
			// With an inline list, the button loses its arrow and is disabled, because the days
			// are already shown.
			scheduleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			scheduleItems.setVisibility(View.VISIBLE);
			scheduleMore.setVisibility(View.VISIBLE);
			scheduleButton.setEnabled(false);
			int size = schedules.size();
			for (int i = 0; i < size; i++) {
				// Day labels count from 1. The last item is flagged so its divider can be hidden.
				addScheduleItem(i + 1, schedules.get(i), i == size - 1);
			}
		} else {
			scheduleItems.setVisibility(View.GONE);
			scheduleMore.setVisibility(View.GONE);
			// Without a list, the button gets an arrow and opens the schedule web page instead.
			scheduleButton.setEnabled(true);
			scheduleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow), null);
			scheduleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty URL makes the tap do nothing.
					if (!TextUtils.isEmpty(scheduleUrl)) {
						//打开webview
						AppUtils.startActivitySlideIn(OrderProjectDetailActivity.this,
								WebViewActivity_
										.intentBuilder(OrderProjectDetailActivity.this)
										.url(scheduleUrl)
										.get());
					}
				}
			});
		}
	}

	private void addScheduleItem(int day, TravelScheduleDataItem schedule, boolean last) {
		// The view is attached before its fields are set. Only the three child views are filled
		// in.
		View dayView = LayoutInflater.from(this).inflate(R.layout.item_schedule, null);
		scheduleItems.addView(dayView);

		TextView titleView = (TextView) dayView.findViewById(R.id.tvItemScheduleTitle);
		titleView.setText(schedule.getTitle());
		titleView.setTextSize(14);
		// INVISIBLE hides the last divider but keeps its space, so every item keeps the same
		// height. The time label below combines the day symbol with the number, for example the
		// symbol followed by 3.
		dayView.findViewById(R.id.tvItemScheduleDivider).setVisibility(last ? View.INVISIBLE : View.VISIBLE);
		((TextView) dayView.findViewById(R.id.tvItemScheduleTime)).setText(String.format("%s%d", getString(R.string.symbol_day), day));
	}

	//优惠券
	Coupon selectedCoupon = new Coupon();
	/**
	 * selectedCoupon begins as an empty coupon, and an empty coupon ID means no coupon.
	 * availableCoupons is the same list object the adapter shows, so it is always changed in
	 * place.
	 */
	ArrayList<Coupon> availableCoupons = new ArrayList<Coupon>();

	/**
	 * Hides the coupon row first. Only statuses 1 and 2 bring it back, through showCoupons.
	 */
	private void onStatusChanged(int status) {
		couponLayout.setVisibility(View.GONE);
		switch (status) {
		case 1:
		case 2:
			showCoupons();
			break;
		default:
			break;
		}
	}

	private void showCoupons() {
		// Returns with the row still hidden when no coupons have been received.
		if (availableCoupons == null || availableCoupons.size() <= 0) {
			return;
		}
		couponLayout.setVisibility(View.VISIBLE);
		bindCoupon();
		couponLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCouponClicked();
			}
		});
	}

	/**
	 * Built on the first coupon tap and reused afterwards.
	 */
	private Dialog couponDialog;

	private void bindCoupon() {
		// A coupon with an ID shows its value and deadline. The empty coupon shows the no-coupon
		// text.
		if (!TextUtils.isEmpty(selectedCoupon.getCouponID())) {
			couponText
					.setText(String.format(getString(R.string.order_coupon_tv),
							selectedCoupon.getValue(),
							DateUtils.formatDate(selectedCoupon
									.getDeadline())));
		} else {
			couponText.setText(getResources().getString(
					R.string.order_coupon_null));
		}
		couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.ic_arrow_2, 0);
		// The adapter stays null until the first coupon tap, so there is nothing to refresh before
		// then.
		if (couponAdapter != null) {
			couponAdapter.notifyDataSetChanged();
		}
	}

	private void onCouponClicked() {
		// The adapter must exist first, because showCouponDialog passes couponAdapter only when it
		// builds the dialog the first time.
		ensureCouponAdapter();
		showCouponDialog();
	}

	private void showCouponDialog() {
		if (couponDialog == null) {
			couponDialog = dialogHelper.singleChoiceDialog(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A coupon with an invalid tip shows that message and leaves the choice dialog
					// open. Any other coupon, including the empty one, is taken and closes the
					// dialog.
					if (!TextUtils.isEmpty(availableCoupons.get(position)
							.getInvalidTip())) {
						dialogHelper.messageDialog(
								availableCoupons.get(position).getInvalidTip())
								.show();
					} else {
						couponDialog.dismiss();
						selectedCoupon = availableCoupons.get(position);
						if (!TextUtils.isEmpty(selectedCoupon.getCouponID())) {
							couponText.setText(String.format(
									getString(R.string.order_coupon_tv),
									selectedCoupon.getValue(),
									DateUtils.formatDate(selectedCoupon
											.getDeadline())));
						} else {
							couponText
									.setText(getResources().getString(
											R.string.order_coupon_null));
						}
					}

				}
			}, couponAdapter, getString(R.string.order_coupon_title));

		}
		couponDialog.show();
	}

	private CommonAdapter<Coupon> couponAdapter;

	private void ensureCouponAdapter() {
		if (couponAdapter == null) {

			// Wraps availableCoupons itself, so refilling that list and notifying the adapter
			// updates the rows.
			couponAdapter = new CommonAdapter<Coupon>(this,
					R.layout.listitem_single_choice, availableCoupons) {
				@Override
				protected void convert(
						ViewHolder holder,
						Coupon coupon, int position) {
					TextView choiceText = (TextView) holder.getView(R.id.tvChoice);
					// Rows come in three forms: the empty coupon as no coupon, a valid coupon in
					// black, and a coupon with an invalid tip in gray with the unable text.
					if (TextUtils.isEmpty(coupon.getCouponID())) {
						holder.setText(
								R.id.tvChoice,
								getResources().getString(
										R.string.order_coupon_null));
					} else if (TextUtils.isEmpty(coupon.getInvalidTip())) {
						holder.setText(R.id.tvChoice,
								String.format(getString(R.string.order_coupon_tv),
										coupon.getValue(),
										DateUtils.formatDate(coupon.getDeadline())));
						choiceText.setTextColor(getResources().getColor(R.color.text_black));
					} else {
						holder.setText(R.id.tvChoice,
								String.format(
										getString(R.string.order_coupon_tv_unable),
										coupon.getValue(),
										DateUtils.formatDate(coupon.getDeadline())));
						choiceText.setTextColor(getResources().getColor(R.color.text_gray));
					}
					CheckBox checkBox = (CheckBox) holder
							.getView(R.id.cbItemChecked);
					// Only the row equal to selectedCoupon is checked.
					checkBox.setChecked(coupon.equals(selectedCoupon));

				}
			};
		}

	}

	//评价
	private void openEvaluation() {
		// Uses request code 1, which onActivityResult handles as an evaluation result.
		AppUtils.startActivityForResultSlide(this, EvaluationActivity_
				.intentBuilder(this)
				.setProjectId(projectId)
				.setCounselor(counselor)
				.build(), 1);
	}

	//支付
	private void openPayment() {
		// Uses request code 2, which onActivityResult handles as a payment result. With the empty
		// coupon selected, its empty ID is what gets passed.
		AppUtils.startActivityForResultSlide(this, CheckStandActivity_
				.intentBuilder(this)
				.setOrderId(orderId)
				.setCouponId(selectedCoupon.getCouponID())
				.setOrderName(projectData.getTitle())
				.setStat(projectData.getStat())
				.build(), 2);
	}

	private void confirmTripDialog() {
		// Cancel does nothing. Confirm sends the finish-trip request.
		dialogHelper.warnDialog(getString(R.string.order_confirm_trip_warn),
				getString(R.string.order_confirm_trip_cancel),
				getString(R.string.order_confirm_trip_confirm),
				new DialogFactory.WarnCallback() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						finishTrip();
					}
				}).show();
	}

	private void confirmProjectDialog() {
		// Cancel does nothing. Confirm sends the plan confirmation request.
		dialogHelper.warnDialog(getString(R.string.order_confirm_project_warn),
				getString(R.string.cancel), getString(R.string.confirm),
				new DialogFactory.WarnCallback() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						confirmProject();
					}
				}).show();
	}

	//项目计划确认
	private void confirmProject() {
		// Every callback ends with cancelPending, matching the showLoading call made before the
		// request.
		Map<String,String> params = new HashMap<String,String>();
		params.put("planID", planId);
		request.showLoading(getString(R.string.order_project_confirming)).get(
				ApiUrls.confirmProjectPath, params, new ApiCallback() {

					@Override
					public void onNoNetwork() {
						request.cancelPending();
					}

					@Override
					public void onServiceError() {
						request.cancelPending();
					}

					@Override
					public void onException(Exception exception) {
						request.cancelPending();
					}

					@Override
					public void onFailure(String data) {
						request.cancelPending();
					}

					@Override
					public void onSuccess(String response) {
						// 刷新之后，更新
						log("response_json_string = " + response);
						Order order = AppUtils.fromJson(response, Order.class);
						//更新订单ID
						OrderProjectDetailActivity.this.orderId = order.getData().getId();
						/**
						 * 选出面值最大的优惠券
						 */
						if (order.getData().getAvailableCoupons() != null
								&& order.getData().getAvailableCoupons()
										.size() > 0) {
							// The list is cleared and refilled in place, so the adapter keeps
							// pointing at the same object.
							availableCoupons.clear();
							availableCoupons.addAll(order.getData()
									.getAvailableCoupons());
							// An empty coupon goes in front as the no-coupon choice.
							availableCoupons.add(0, new Coupon());
							// Keeps the coupon with the largest value. Starting from the current
							// selection, values parsing to 0, 10, 50 and 20 move the selection to
							// 10 and then to 50. Because the test is strict, a tie keeps the
							// earlier coupon.
							for (Coupon coupon : availableCoupons) {
								// selectedCoupon is never null here; it starts as an empty coupon.
								if (AppUtils.parseIntSafe(selectedCoupon.getValue()) < AppUtils.parseIntSafe(coupon.getValue())) {
									selectedCoupon = coupon;
								}
							}
						}
						//更新状态，并重新绑定按钮
						projectData.setStat(order.getData().getStat());
						bindActions();
						request.cancelPending();
					}
				});
	}

	//确认完成行程
	private void finishTrip() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("projectID", projectId);
		request.showLoading(
				getString(R.string.order_project_trip_finish_confirming))
				.get(ApiUrls.confirmFinishPath, params, new ApiCallback() {

					@Override
					public void onNoNetwork() {
						request.cancelPending();
					}

					@Override
					public void onServiceError() {
						request.cancelPending();
					}

					@Override
					public void onException(Exception exception) {
						request.cancelPending();
					}

					@Override
					public void onFailure(String data) {
						request.cancelPending();
					}

					@Override
					public void onSuccess(String response) {
						// 刷新之后，更新
						log("response_json_string = " + response);
						// Success only advances the status locally from the current one. The
						// response body is not read.
						projectData.setStat(AppUtils.nextOrderStatus(projectData.getStat(), null));
						bindActions();
						request.cancelPending();
					}
				});
	}

	/**
	 * 刷新数据
	 */
	private void loadProject() {
		// Drops the call while an earlier detail request is still running.
		if(refreshing){
			return;
		}
		refreshing=true;
		Map<String,String> params = new HashMap<String,String>();
		params.put("projectID", projectId);
		request.get(ApiUrls.projectDetailInOrderPath, params,
                new ApiCallback() {
					@Override
					public void onNoNetwork() {
						refreshLayout.setRefreshComplete();
						refreshing=false;
					}

					@Override
					public void onServiceError() {
						refreshLayout.setRefreshComplete();
						refreshing=false;
					}

					@Override
					public void onException(Exception exception) {
						refreshLayout.setRefreshComplete();
						refreshing=false;
					}

					@Override
					public void onFailure(String data) {
						refreshLayout.setRefreshComplete();
						refreshing=false;
					}

					@Override
					public void onSuccess(String response) {
						log("responseSuccessed = " + response);
						refreshLayout.setRefreshComplete();
						refreshing=false;
						// An identical body is skipped, but the spinner and flag above are still
						// reset.
						if (!response.equals(lastResponse)) {
							lastResponse = response;
						} else {
							return;
						}
						OrderProject orderProject = AppUtils.fromJson(response, OrderProject.class);

						// Data is replaced and rebound only when the response parses.
						if (orderProject != null) {
							projectData = orderProject.getData();
							bindProjectData();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the views under the root layout after the activity is torn down.
		AppUtils.recycleView(findViewById(R.id.rlLayout));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An evaluation result carries the new status itself. It is stored, so finishWithResult
		// passes it back to the caller.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			//to new evaluation，only status changed
			String newStatus = data.getStringExtra("stat");
			projectData.setStat(newStatus);
			finishWithResult(data.getBooleanExtra("Fresh", false));
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			//to pay，only change status
			projectData.setStat(AppUtils.nextOrderStatus(projectData.getStat(), null));
			// A payment result advances the status locally, then finishes with the Fresh flag from
			// the payment screen.
			finishWithResult(data.getBooleanExtra("Fresh", false));
		} else {
			// Any other request code, or a cancelled or empty result, goes to the default
			// handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
