/*
 * Shows one air-ticket order fetched from the server by its order ID: a status banner, flight,
 * passengers, contact, rebate and a price bar with an expandable breakdown. initAll sets up the
 * loading client and pull-to-refresh, builds the passenger adapter, resets the views and sends the
 * first request. orderCallback parses the reply into orderDetailData, and bindOrderData passes it
 * on to the bind and update methods. updateStatusView hands the order stat to
 * AppUtils.dispatchOrderStatus, whose callbacks pick the title, progress icons, tip, action button
 * and price mode. The cancel, refund and check-stand flows change orderDetailData or passengers
 * locally and re-render without refetching, so the view fields must be assigned before
 * onCreateInit runs.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.order.CheckStandActivity_;
import com.pelrirex.mansinthe.callbacks.OrderStatusCallback;
import com.pelrirex.mansinthe.callbacks.VisibilityCallback;
import com.pelrirex.mansinthe.data.CounselorDetail2;
import com.pelrirex.mansinthe.model.Insurance;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.PriceDetail;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderDetail;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderDetailData;
import com.pelrirex.mansinthe.model.airTicket.Flight;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient.ApiCallback;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.MyListView;
import com.pelrirex.mansinthe.views.SimplePopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own pull-to-refresh listener, so a pull sends the same request as the first load.
 */
public class AirTicketOrderDetailActivity extends Activity implements OnRefreshListener {

	/**
	 * Filled by the bind and status methods; updateStatusIcons also swaps the text of
	 * statusLabelTwo and statusLabelThree depending on its refunding flag.
	 */
	TextView titleText, statusTipText, statusLabelOne, statusLabelTwo,
			statusLabelThree, contactNameText, contactMobileText, pendingPayText,
			departDateText, departTimeText, departDayText, transferText,
			departCityText, arriveCityText, departClockText, arriveClockText,
			departAirportText, arriveAirportText, flightInfoText,
			durationText, rebateText, totalPriceText, passengerCountText, flightNoticeView;

	/**
	 * One button serves both cancel and refund. showActionButton replaces its text and listener,
	 * and updateStatusView hides it before each status dispatch.
	 */
	Button actionButton;
	
	ParallaxScrollView scrollView;

	LinearLayout statusTipLayout, payLayout, priceLayout, flightLayout,
			priceDetailContainer, contactLayout, contactDetailLayout, rebateLayout, passengerLayout;

	ImageView statusIconOne, statusIconTwo, statusIconThree, statusTipIcon, airLogoView,
			flightSectionIcon, passengerSectionIcon, passengerArrowView;

	RelativeLayout contentLayout;

	/**
	 * Opened and closed by taps on totalPriceText and closed first by the back key. Its dismiss
	 * listener restores the collapsed arrow.
	 */
	SimplePopView priceDetailPopView;
	
	MyListView passengerListView;

	PullToRefreshLayout pullToRefreshLayout;

	TextView orderHintText;

	/**
	 * Sent as orderID in the detail and cancel requests and shown in the hint text, so it must be
	 * set before loadOrder runs.
	 */
	String orderId = null;

	/**
	 * Entry point that runs the whole setup sequence in initAll.
	 */
	void onCreateInit() {
		initAll();
	}

	/**
	 * Raw body of the last applied response. A reply equal to it is skipped, so setting it to null
	 * forces the next reply to rebind.
	 */
	private String lastResponseJson = null;
	/**
	 * Parsed data of the current order. It stays null until the first successful parse, and
	 * several handlers return without action while it is null.
	 */
	private AirTicketOrderDetailData orderDetailData = null;
	private DialogFactory dialogFactory;
	private DialogApiClient loadingHelper;
	/**
	 * First stat seen since the last reset. updateStatusView posts a change event whenever the
	 * current stat differs from it.
	 */
	private String lastStat = null;
	/**
	 * True while a detail request is pending. requestOrderDetail drops calls while it is set, and
	 * every orderCallback branch clears it.
	 */
	private boolean loading;
	/**
	 * When true, goBack opens the orders list before finishing.
	 */
	boolean openOrdersOnBack = false;
	/**
	 * Built over the passengers list itself, so changes to that list followed by
	 * notifyDataSetChanged refresh the rows.
	 */
	private CommonAdapter<Passenger> passengerAdapter;
	// 乘机人
	private List<Passenger> passengers = new ArrayList<Passenger>();
	/**
	 * Set by the refund and success status branches and cleared at the start of each
	 * updateStatusView.
	 */
	private boolean refundLocked = false;

	/**
	 * The adapter must exist before resetViews runs, because resetViews calls notifyDataSetChanged
	 * on it.
	 */
	private void initViewState() {
		setupPassengerAdapter();
		resetViews();
	}

	/**
	 * Needs contentLayout, scrollView, pullToRefreshLayout and priceDetailPopView to be assigned
	 * already; loadOrder depends on the loadingHelper created here.
	 */
	private void initHelpers() {
		dialogFactory = new DialogFactory(this);
		loadingHelper = new DialogApiClient(this);
		loadingHelper.setParentView(contentLayout);

		// Only scrollView is pullable, and a pull calls onRefreshStarted on this activity.
		ActionBarPullToRefresh.from(this).options(Options.create().headerLayout(R.layout.header_refreash)
				.headerTransformer(new RefreshHeaderFactory())
				.build()).theseChildrenArePullable(scrollView).listener(this).setup(pullToRefreshLayout);
		priceDetailPopView.setup(this, new SimplePopView.PopDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the collapsed arrow on the total price whenever the breakdown closes,
				// whatever closed it.
				totalPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_gray_unexpland, 0);
			}
		});
	}

	/**
	 * Used for the first load and for new intents; it always shows the loading dialog.
	 */
	void loadOrder() {
		requestOrderDetail(true);
	}

	/**
	 * Maps a section title to its price rows for the breakdown. buildPriceDetails clears it and
	 * puts a single section.
	 */
	private HashMap<String, List<PriceDetail>> priceDetailMap = new HashMap<String, List<PriceDetail>>();

	/**
	 * Ignored while another request is pending, so a pull during loading does not stack requests.
	 * showLoading only decides whether the loading dialog appears.
	 */
	private void requestOrderDetail(boolean showLoading) {
		if (!loading) {
			loading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderID", orderId);
			if (showLoading) {
				loadingHelper.showLoading(getString(R.string.loading)).get(
						ApiUrls.planeTicketOrderDetailPath, params,
						orderCallback);
			} else {
				loadingHelper.get(ApiUrls.planeTicketOrderDetailPath,
						params, orderCallback);
			}
		}
	}

	/**
	 * Fills rebateText only when the rebate parses to a non-zero number; otherwise it hides
	 * rebateLayout. It never makes the layout visible and relies on updateStatusView having done
	 * so just before the dispatch.
	 */
	private void updateRebateView(boolean rebateGrant) {
		if (!TextUtils.isEmpty(orderDetailData.getRebate())
				&& AppUtils.parseIntSafe(orderDetailData.getRebate()) != 0) {
			// The currency symbol plus the rebate amount. Its length bounds the red span, so only
			// this prefix is colored and the grant or ungrant text after it is not.
			String mprice = String.format("%s%s",
					getResources().getString(R.string.symbol_rmb),
					orderDetailData.getRebate());
			String statStr;
			if (rebateGrant) {
				// 发放
				statStr = String.format(
						"%s%s",
						mprice,
						getResources().getString(
								R.string.order_airticket_detail_rebate_grant));
			} else {
				statStr = String
						.format("%s%s",
								mprice,
								getResources()
										.getString(
												R.string.order_airticket_detail_rebate_ungrant));
			}
			SpannableStringBuilder style = new SpannableStringBuilder(statStr);
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.text_red_1)), 0, mprice.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			rebateText.setText(style);
		} else {
			rebateLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after a refund request returns. Only for order stat "3" does it recount passengers with
	 * no refund stat and show or hide the action button, keeping the button's existing text and
	 * listener.
	 */
	private void updateRefundButton() {
		if ("3".equals(orderDetailData.getStat())) {
			int count = 0;
			for (Passenger passenger : passengers) {
				if (TextUtils.isEmpty(passenger.getRefundStat())) {
					// 未申请退票
					count++;
				}
			}
			actionButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Counts passengers of type "1" as adults and every other type as a child; for example, types
	 * "1", "1", "2" give 2 adults and 1 child. It always makes passengerLayout visible, even with
	 * an empty list, where both counts are 0 and the arrow is hidden.
	 */
	private void updatePassengerCount() {
		passengerLayout.setVisibility(View.VISIBLE);
		int adult = 0;
		int child = 0;
		if (passengers != null && passengers.size() > 0) {
			for (Passenger passenger : passengers) {
				if ("1".equals(passenger.getPassengerType())) {
					adult++;
				} else {
					child++;
				}
			}
		}
		String adultChild = String.format(getString(R.string.order_air_passenger_adult_child), adult, child);
		String info = String.format("%s%s", getString(R.string.order_air_passenger), adultChild);
		SpannableStringBuilder builder = new SpannableStringBuilder(info);
		// Grays everything after the section label, that is, the adult and child counts.
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), 
				getString(R.string.order_air_passenger).length(), info.length(), 
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		passengerCountText.setText(builder);
		if (passengers.size() < 1) {
			passengerArrowView.setVisibility(View.GONE);
		} else {
			passengerArrowView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared by the first load, new-intent loads and pulls. Every branch ends the refresh
	 * animation, dismisses the loading dialog and clears loading, so the next request is accepted.
	 */
	private ApiCallback orderCallback = new ApiCallback() {

		@Override
		public void onServiceError() {
			pullToRefreshLayout.setRefreshComplete();
			loadingHelper.cancelPending();
			loading = false;
		}

		@Override
		public void onNoNetwork() {
			pullToRefreshLayout.setRefreshComplete();
			loadingHelper.cancelPending();
			loading = false;
		}

		@Override
		public void onException(Exception e) {
			pullToRefreshLayout.setRefreshComplete();
			loadingHelper.cancelPending();
			loading = false;
		}

		@Override
		public void onFailure(String code) {
			pullToRefreshLayout.setRefreshComplete();
			loadingHelper.cancelPending();
			loading = false;
		}

		@Override
		public void onSuccess(String responseJson) {
			logMessage("responseSuccessed = " + responseJson);
			pullToRefreshLayout.setRefreshComplete();
			loadingHelper.cancelPending();
			loading = false;

			// An identical body is not parsed again, so a pull that returns unchanged data keeps
			// the screen and any local changes as they are.
			if (!responseJson.equals(lastResponseJson)) {
				lastResponseJson = responseJson;
				AirTicketOrderDetail orderDetail = AppUtils
						.fromJson(responseJson, AirTicketOrderDetail.class);
				// If parsing returns null, the previous order data and views stay in place.
				if (orderDetail != null) {
					orderDetailData = orderDetail.getData();
					bindOrderData();
				}
			}
		}
	};

	private void logMessage(String msg) {

	}

	/**
	 * Refills passengers from the flight before the count, the contact and the status are
	 * rendered, because updatePassengerCount, updateStatusView and the price breakdown all read
	 * that list. Any exception is printed and swallowed, which can leave the screen partly
	 * updated.
	 */
	private void bindOrderData() {
		try {
			if (orderDetailData != null) {
				// Cleared even when there is no flight, so an order without one shows an empty
				// passenger list.
				passengers.clear();

				if (orderDetailData.getFlight() == null) {
					flightLayout.setVisibility(View.GONE);
				} else {
					passengers.addAll(orderDetailData.getFlight()
							.getPassengers());
					bindFlight(orderDetailData.getFlight());
				}
				
				passengerAdapter.notifyDataSetChanged();
				updatePassengerCount();

				bindContact();

				updateStatusView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the shared widgets to a baseline before the status callback runs, so each branch only
	 * sets what differs. It is also called directly after local stat changes from cancel and check
	 * stand.
	 */
	private void updateStatusView() {

		if (orderDetailData != null) {
			// Captures the first stat after a reset so that later changes can be detected against
			// it.
			if (TextUtils.isEmpty(lastStat)) {
				lastStat = orderDetailData.getStat();
			}

			// A change is broadcast with the new stat as the tag, the order ID as the label and
			// the rebate as the remark.
			if (!orderDetailData.getStat().equals(lastStat)) {
				CounselorDetail2 counselorDetail = new CounselorDetail2();
				counselorDetail.setTag(orderDetailData.getStat());
				counselorDetail.setLabel(orderId);
				counselorDetail.setRemark(orderDetailData.getRebate());
				EventBus.getInstance().post(counselorDetail);
			}

			statusTipLayout.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			pendingPayText.setVisibility(View.GONE);
			payLayout.setVisibility(View.VISIBLE);
			rebateLayout.setVisibility(View.VISIBLE);
			refundLocked = false;
			orderHintText.setVisibility(View.VISIBLE);
			// The default hint uses orderId; the refund branches replace it with the related ID.
			orderHintText.setText(String.format(getString(R.string.order_air_ticket_order_hint), orderId));

			AppUtils.dispatchOrderStatus(orderDetailData.getStat(), new OrderStatusCallback() {

				@Override
				public void onRefundFail() {
					// 退款失败
					orderHintText.setText(String.format(getString(R.string.order_air_ticket_order_hint), orderDetailData.getRelateID()));
					refundLocked = true;
					payLayout.setVisibility(View.GONE);
					titleText.setText(R.string.order_airticket_detail_title_refund_fail);
					// Step code 5 marks every step as passed, and refunding=true switches the last
					// two step labels to the refund wording.
					updateStatusIcons(5, true);
					setStatusTip(0, getString(R.string.order_stat_refund_fail));

					updateRebateView(true);

					// 价格信息
					updatePriceBar(true, true);
				}

				@Override
				public void onRefundSuccess() {
					// 已退
					refundLocked = true;
					orderHintText.setText(String.format(getString(R.string.order_air_ticket_order_hint), orderDetailData.getRelateID()));
					payLayout.setVisibility(View.GONE);
					titleText.setText(R.string.order_airticket_detail_title_refund_success);
					// Step code 2 marks steps one and two as passed and step three as ongoing.
					updateStatusIcons(2, true);
					setStatusTip(1, getString(R.string.order_stat_refund_success));

					rebateLayout.setVisibility(View.GONE);

					// 价格信息
					updatePriceBar(true, true);
				}

				@Override
				public void onRefunding() {
					// 退款申请中
					refundLocked = true;
					orderHintText.setText(String.format(getString(R.string.order_air_ticket_order_hint), orderDetailData.getRelateID()));
					payLayout.setVisibility(View.GONE);
					titleText.setText(R.string.order_airticket_detail_title_wait_refund);
					updateStatusIcons(1, true);
					setStatusTip(1, getString(R.string.order_stat_refunding));

					updateRebateView(true);

					// 价格信息
					updatePriceBar(true, true);
				}

				@Override
				public void onClosed() {
					// 已关闭
					payLayout.setVisibility(View.GONE);
					titleText.setText(R.string.order_airticket_detail_title_close);
					// updateStatusIcons has no case for 4, so it falls to the branch that greys
					// out all three steps.
					updateStatusIcons(4, false);
					setStatusTip(-1, getString(R.string.order_stat_close));

					rebateLayout.setVisibility(View.GONE);

					// 价格信息
					updatePriceBar(true, false);
				}

				@Override
				public void onFail() {
					// 失败
					titleText
							.setText(R.string.order_airticket_detail_title_fail);
					updateStatusIcons(5, false);
					setStatusTip(0, getString(R.string.order_stat_fail));
					updateRebateView(false);

					// 价格信息
					updatePriceBar(true, false);

				}

				@Override
				public void onSuccess() {
					// 成功
					refundLocked = true;
					// Passengers with no refund stat, or with refund stat "-3", still count as
					// refundable. The refund button appears when at least one does.
					int count = 0;
					for (Passenger passenger : passengers) {
						if (!TextUtils.isEmpty(passenger.getRefundStat())
								&& !"-3".equals(passenger.getRefundStat())) {
							// 已有退票状态的乘机人不计入
						} else {
							count++;
						}
					}
					if (count > 0) {
						showActionButton(R.string.order_airticket_detail_refund,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										goToRefund();
									}
								});
					}
					titleText
							.setText(R.string.order_airticket_detail_title_success);
					updateStatusIcons(2, false);
					setStatusTip(1, getString(R.string.order_stat_success));

					updateRebateView(true);

					// 价格信息
					updatePriceBar(true, false);

				}

				@Override
				public void onTimeout() {
					// 已超时

					payLayout.setVisibility(View.GONE);
					titleText
							.setText(R.string.order_airticket_detail_title_timeout);
					updateStatusIcons(4, false);
					setStatusTip(-1, getString(R.string.order_stat_timeout));

					rebateLayout.setVisibility(View.GONE);

					// 价格信息
					updatePriceBar(true, false);

				}

				@Override
				public void onPayFail() {
					// 支付失败
					showActionButton(R.string.order_airticket_detail_cancel,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									showCancelConfirm();
								}
							});
					payLayout.setVisibility(View.GONE);
					titleText
							.setText(R.string.order_airticket_detail_title_wait_pay);
					updateStatusIcons(0, false);
					setStatusTip(0, getString(R.string.order_stat_pay_fail));

					pendingPayText.setVisibility(View.VISIBLE);
					rebateLayout.setVisibility(View.GONE);

					// 价格信息
					updatePriceBar(true, false);
				}

				@Override
				public void onWaitDraft() {
					// 等待出票
					titleText
							.setText(R.string.order_airticket_detail_title_wait_draft);
					updateStatusIcons(1, false);
					setStatusTip(1, getString(R.string.order_stat_wait_draft));
					
					updateRebateView(false);

					// 价格信息
					updatePriceBar(true, false);
				}

				@Override
				public void onWaitPay() {
					// 等待支付

					showActionButton(R.string.order_airticket_detail_cancel,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									showCancelConfirm();
								}
							});
					payLayout.setVisibility(View.GONE);
					titleText
							.setText(R.string.order_airticket_detail_title_wait_pay);
					updateStatusIcons(0, false);
					// The payment deadline is formatted into the tip, so the message shows when
					// payment is due.
					String display = DateUtils.formatDate(orderDetailData.getPaymentDeadline());
					setStatusTip(0, String.format(
							getString(R.string.order_stat_wait_pay), display));

					pendingPayText.setVisibility(View.VISIBLE);
					rebateLayout.setVisibility(View.GONE);

					// 价格信息
					updatePriceBar(true, false);
				}
			});
		}
	}

	/**
	 * With refund false, the bar shows the order total and a tappable breakdown. With refund true,
	 * it shows the refund price with no arrow and no click handler. Every call in this activity
	 * passes visible as true.
	 */
	private void updatePriceBar(boolean visible, boolean refund) {
		if (visible) {
			priceLayout.setVisibility(View.VISIBLE);
			totalPriceText.setVisibility(View.VISIBLE);
			if (!refund) {
				totalPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_gray_unexpland, 0);
				// Rebuilds the breakdown and the total text each time the status is rendered.
				buildPriceDetails(orderDetailData.getFlight());
				totalPriceText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps toggle the popup. The collapsed arrow is restored by the dismiss
						// listener set in initHelpers, not here.
						if (priceDetailPopView.getVisibility() == View.VISIBLE) {
							// 隐藏
							priceDetailPopView.hidePop();
						} else {
							// 显示
							totalPriceText
									.setCompoundDrawablesWithIntrinsicBounds(
											0, 0,
											R.drawable.ic_gray_expland, 0);
							priceDetailPopView.showPop();
						}
					}
				});
			} else {
				// The passenger count is not used in refund mode.
				updatePriceTotal(0, true);
				totalPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				totalPriceText.setOnClickListener(null);
			}
		} else {
			totalPriceText.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces any earlier listener, so the button carries only one action at a time.
	 */
	private void showActionButton(int textRes, OnClickListener listener) {
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText(textRes);
		actionButton.setOnClickListener(listener);
	}

	/**
	 * stat selects the progress step: 0 makes the first step ongoing, 1 the second, 2 the third, 5
	 * marks all steps passed, and any other value marks all as future. refunding picks the refund
	 * captions for the last two steps.
	 */
	private void updateStatusIcons(int stat, boolean refunding) {

		if (stat == 0) {
			// 等待支付
			statusIconOne.setImageResource(R.drawable.ic_stat_ongoing);
			statusIconTwo.setImageResource(R.drawable.ic_stat_future);
			statusIconThree.setImageResource(R.drawable.ic_stat_future);
			statusLabelOne.setTextColor(getResources().getColor(R.color.white));
			statusLabelTwo.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelThree.setTextColor(getResources().getColor(R.color.white_50));
		} else if (stat == 1) {
			// 等待出票
			statusIconOne.setImageResource(R.drawable.ic_stat_pass);
			statusIconTwo.setImageResource(R.drawable.ic_stat_ongoing);
			statusIconThree.setImageResource(R.drawable.ic_stat_future);
			statusLabelOne.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelTwo.setTextColor(getResources().getColor(R.color.white));
			statusLabelThree.setTextColor(getResources().getColor(R.color.white_50));
		} else if (stat == 5) {
			// 失败
			statusIconOne.setImageResource(R.drawable.ic_stat_pass);
			statusIconTwo.setImageResource(R.drawable.ic_stat_pass);
			statusIconThree.setImageResource(R.drawable.ic_stat_pass);
			statusLabelOne.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelTwo.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelThree.setTextColor(getResources().getColor(R.color.white_50));
		} else if (stat == 2) {
			// 出票成功
			statusIconOne.setImageResource(R.drawable.ic_stat_pass);
			statusIconTwo.setImageResource(R.drawable.ic_stat_pass);
			statusIconThree.setImageResource(R.drawable.ic_stat_ongoing);
			statusLabelOne.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelTwo.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelThree.setTextColor(getResources().getColor(R.color.white));
		} else {
			// 已超时, 已关闭
			statusIconOne.setImageResource(R.drawable.ic_stat_future);
			statusIconTwo.setImageResource(R.drawable.ic_stat_future);
			statusIconThree.setImageResource(R.drawable.ic_stat_future);
			statusLabelOne.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelTwo.setTextColor(getResources().getColor(R.color.white_50));
			statusLabelThree.setTextColor(getResources().getColor(R.color.white_50));
		}

		statusLabelTwo.setText(refunding ? R.string.order_stat_tip_5 : R.string.order_stat_tip_3);
		statusLabelThree.setText(refunding ? R.string.order_stat_tip_6 : R.string.order_stat_tip_4);
	}

	/**
	 * stat picks the icon, text color and background: -1 for closed, 0 for warning, and any other
	 * value for normal.
	 */
	private void setStatusTip(int stat, String displayText) {
		statusTipText.setText(displayText);
		// 1正常状态, 0 紧急状态, -1 关闭
		if (stat == -1) {
			// 已超时,已关闭
			statusTipIcon.setImageResource(R.drawable.ic_close);
			statusTipText.setTextColor(getResources().getColor(
					R.color.text_gray));
			AppUtils.setBackgroundKeepPadding(statusTipLayout,
					R.drawable.bg_tip_close);
		} else if (stat == 0) {
			// 紧急状态
			statusTipIcon.setImageResource(R.drawable.ic_warn);
			statusTipText.setTextColor(getResources().getColor(
					R.color.ticket_price));
			AppUtils.setBackgroundKeepPadding(statusTipLayout,
					R.drawable.bg_tip_warn);
		} else {
			// 正常状态
			statusTipIcon.setImageResource(R.drawable.ic_normal);
			statusTipText.setTextColor(getResources().getColor(R.color.bg_title));
			AppUtils.setBackgroundKeepPadding(statusTipLayout,
					R.drawable.bg_tip_normal);
		}
	}

	/**
	 * Only the confirm button sends a request; dismissing with cancel does nothing.
	 */
	private void showCancelConfirm() {
		dialogFactory
				.warnDialog(getString(R.string.order_airticket_detail_cancel_content),
						getString(R.string.order_airticket_detail_cancel_no),
						getString(R.string.order_airticket_detail_cancel_ok),
						new DialogFactory.WarnCallback() {

							@Override
							public void onConfirm() {
								requestCancel(orderId);
							}

							@Override
							public void onCancel() {
							}
						}).show();
	}

	/**
	 * On success the local stat becomes "-3" and updateStatusView re-renders without a new detail
	 * request. Failures only dismiss the loading dialog and show nothing else.
	 */
	private void requestCancel(String orderID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderID", orderID);
		loadingHelper.showLoading(getString(R.string.dlg_plan_cancel_ing)).get(
				ApiUrls.cancelFlightOrderPath, params, new ApiCallback() {

					@Override
					public void onSuccess(String response) {
						logMessage("response_json_string "
								+ response);
						ToastUtil.showToast(getApplicationContext(),
								getString(R.string.dlg_plan_cancel_success));
						loadingHelper.cancelPending();
						// lastStat still holds the earlier stat, so this re-render also posts a
						// status change event.
						orderDetailData.setStat("-3");
						updateStatusView();
					}

					@Override
					public void onServiceError() {
						loadingHelper.cancelPending();
					}

					@Override
					public void onNoNetwork() {
						loadingHelper.cancelPending();
					}

					@Override
					public void onFailure(String msg) {
						loadingHelper.cancelPending();
					}

					@Override
					public void onException(Exception e) {
						loadingHelper.cancelPending();
					}
				});
	}

	void consultantIcon() {
		showConsultantDialog();
	}

	/**
	 * Shows the consultant's name and avatar when a consultant is present, otherwise a generic
	 * dialog; both show the rebate. Does nothing before order data arrives.
	 */
	private void showConsultantDialog() {
		Dialog dialog;
		if (orderDetailData != null) {
			if (orderDetailData.getConsultant() != null) {
				// 专用客服
				dialog = dialogFactory.envelopeDetailDialog(orderDetailData.getConsultant()
						.getName(), orderDetailData.getConsultant().getAvatar(),
						orderDetailData.getRebate(), false, 0);
			} else {
				// 通用客服
				dialog = dialogFactory
						.envelopeDetailDialog(null, null, orderDetailData.getRebate(), false, 0);
			}

			dialog.show();
		}
	}

	/**
	 * Dials the flight's bill contact number. Nothing happens without order data or a flight.
	 */
	void callBillContact() {
		if (orderDetailData != null && orderDetailData.getFlight() != null) {
			AppUtils.dialNumber(
					orderDetailData.getFlight().getBillContactTel(),
					getApplicationContext());
		}
	}

	/**
	 * Request code 1 is handled in onActivityResult, which reads the returned passengers list.
	 */
	private void goToRefund() {
		AppUtils.startActivityForResultSlide(this, AirTicketOrderRefundActivity_.createBuilder(
				this).withOrderDetail(orderDetailData).getIntent(), 1);
	}

	/**
	 * Request code 2 is handled in onActivityResult, which reads the "Fresh" and "rebate" extras.
	 */
	void goToCheckStand() {
		AppUtils.startActivityForResultSlide(this, CheckStandActivity_.intentBuilder(
				this).setOrderId(orderId).setFlag(256).build(), 2);
	}

	void showTgqDialog() {
		// Without order data or a flight there is nothing to show.
		if (orderDetailData != null && orderDetailData.getFlight() != null) {
			dialogFactory.refundDeclareDialog(
					orderDetailData.getFlight().getBillContactTel(),
					orderDetailData.getFlight().getTgqSummary()).show();
		}
	}

	/**
	 * Rows follow the order of the shared passengers list.
	 */
	private void setupPassengerAdapter() {
		passengerAdapter = new CommonAdapter<Passenger>(this,
				R.layout.listitem_passenger_2, passengers) {

			@Override
			protected void convert(ViewHolder helper, Passenger item, int position) {
				helper.setText(R.id.tvPassengerName, item.getName());
				helper.setText(
						R.id.tvPassengerID,
						String.format(getResources().getString(R.string.order_passenger_id), 
								AppUtils.getIdeTypeName(getResources(), item.getCertType()), 
								item.getCertNo()));
				
				bindInsurance(helper, item);
				updateRefundStat(helper, item, position);
			}
			
			// The status label uses INVISIBLE when there is no refund stat, so rows keep their
			// layout, while the ticket-number line uses GONE.
			private void updateRefundStat(ViewHolder helper, Passenger item, int position) {
				final TextView view = (TextView) helper.getView(R.id.tvPassengerStat);
				if (!TextUtils.isEmpty(item.getRefundStat())) {
					view.setVisibility(View.VISIBLE);
					
					// The boolean passed back by handleRefundStat chooses between the refund
					// caption and the invalid caption for each outcome.
					AppUtils.handleRefundStat(item.getRefundStat(), new VisibilityCallback() {
						
						@Override
						public void onRefundFailed(boolean isVisibility) {
							AppUtils.setBackgroundKeepPadding(view,
									R.drawable.btn_view_plan_n);
							view.setTextColor(getResources().getColor(
									R.color.text_gray));
							view.setText(isVisibility ? R.string.order_airticket_refund_fail
									: R.string.order_airticket_invalid_fail);
						}
						
						@Override
						public void onRefundSuccess(boolean isVisibility) {
							AppUtils.setBackgroundKeepPadding(view,
									R.drawable.btn_refund_success);
							view.setTextColor(getResources().getColor(
									R.color.bg_title));
							view.setText(isVisibility ? R.string.order_airticket_refund_success
									: R.string.order_airticket_invalid_success);
						}
						
						@Override
						public void onRefundRejected(boolean isVisibility) {
							AppUtils.setBackgroundKeepPadding(view,
									R.drawable.btn_view_plan_n);
							view.setTextColor(getResources().getColor(
									R.color.text_gray));
							view.setText(isVisibility ? R.string.order_airticket_refund_fail
									: R.string.order_airticket_invalid_fail);
						}
						
						@Override
						public void onRefundOngoing(boolean isVisibility) {
							AppUtils.setBackgroundKeepPadding(view,
									R.drawable.btn_refund);
							view.setTextColor(getResources().getColor(
									R.color.ticket_price));
							view.setText(isVisibility ? R.string.order_airticket_refund_ongoing
									: R.string.order_airticket_invalid_ongoing);
						}
					});
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				
				if (!TextUtils.isEmpty(item.getTicketNo())) {
					helper.setVisibility(R.id.tvTicketNum, View.VISIBLE);
					helper.setText(
							R.id.tvTicketNum,
							String.format(
									getString(R.string.order_airticket_detail_ticketno_hint),
									item.getTicketNo()));
				} else {
					helper.setVisibility(R.id.tvTicketNum, View.GONE);
				}
			}

			// Lists only insurances whose count parses above zero, each as name, a space, the
			// symbol and the price, joined by two spaces. The trailing two spaces are then
			// removed.
			private void bindInsurance(ViewHolder helper, Passenger item) {
				List<Insurance> insuranceList = item.getInsurances();
				if (insuranceList != null && insuranceList.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (Insurance insurance : insuranceList) {
						if (AppUtils.parseIntSafe(insurance.getNum()) > 0) {
							sb.append(insurance.getName());
							sb.append(" ");
							sb.append(String.format("%s%s", getResources().getString(R.string.symbol_rmb), insurance.getUnitPrice()));
							sb.append("  ");
						}
					}
					if (sb.length() > 0) {
						// 删除末尾两个空格
						sb.delete(sb.length() - 2, sb.length());
						SpannableStringBuilder priceBuilder = new SpannableStringBuilder(sb.toString());
						for (Insurance insurance : insuranceList) {
							if (AppUtils.parseIntSafe(insurance.getNum()) > 0) {
								// The span starts after the name and its space. For a name at
								// index 0 with length 3 it starts at 4, and with price "20" it
								// ends at 4+1+2 = 7, covering one character plus the price.
								// indexOf finds the first match, so a repeated name colors its
								// first occurrence.
								int index = sb.indexOf(insurance.getName()) + 1 + insurance.getName().length();
								priceBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
										R.color.ticket_price)), index, index + 1 + insurance.getUnitPrice().length(), 
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
						}
						helper.setText(R.id.tvInsurance, priceBuilder);
						helper.setVisibility(R.id.tvInsurance, View.VISIBLE);
					} else {
						helper.setVisibility(R.id.tvInsurance, View.GONE);
					}
					
				} else {
					helper.setVisibility(R.id.tvInsurance, View.GONE);
				}
			}
		};
		passengerListView.setAdapter(passengerAdapter);
	}

	/**
	 * The contact section is shown whenever order data is bound, and the name's compound drawable
	 * is cleared.
	 */
	private void bindContact() {
		contactLayout.setVisibility(View.VISIBLE);
		contactDetailLayout.setVisibility(View.VISIBLE);
		contactNameText.setText(orderDetailData.getRelationName());
		contactNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		contactMobileText.setText(orderDetailData.getRelationMobile());
	}

	/**
	 * Shows the flight section, hides the notice view and makes both date views visible before
	 * filling them.
	 */
	private void bindFlight(Flight flight) {
		flightLayout.setVisibility(View.VISIBLE);
		
		flightNoticeView.setVisibility(View.GONE);
		departDateText.setVisibility(View.VISIBLE);
		departDayText.setVisibility(View.VISIBLE);

		// Both views get the same date-plus-weekday text.
		setTimeText(flight.getDepartTime(), departDayText);
		setTimeText(flight.getDepartTime(), departDateText);
		// 中转信息
		transferText.setText(AppUtils.getAirTransferName(getResources(), flight.getTransfer()));
		// 出发地
		departCityText.setText(flight.getDepartCityName());

		// 目的地
		arriveCityText.setText(flight.getArriveCityName());

		// 出发时间
		departClockText.setText(DateUtils.formatTime(flight.getDepartTime()));

		// 到达时间
		arriveClockText.setText(DateUtils.formatTime(flight.getArriveTime()));

		// 出发地机场
		departAirportText.setText(String.format("%s%s",
				flight.getDepartAirport(), flight.getDepartTerminal()));

		// 到达地机场
		arriveAirportText.setText(String.format("%s%s",
				flight.getArriveAirport(), flight.getArriveTerminal()));

		// 航班信息
		setFlightInfoText(flight.getAirCompanyName(), flight.getFlightNo(),
				flight.getClassType(), flight.getPlanesty(), flight.getMeal(),
				flightInfoText);

		// 时长信息
		setDurationText(flight.getDepartTime(), flight.getArriveTime(),
				durationText);

		// 航空公司logo
		ImageUtils.displayIcon(flight.getAirLogoUrl(), airLogoView, R.drawable.ic_plane_s);
	}
	
	/**
	 * Appends the weekday name directly after the formatted date, with no separator.
	 */
	private void setTimeText(String timestamp, TextView textView) {
		StringBuffer sb = new StringBuffer();
		sb.append(DateUtils.formatDate(timestamp));
		sb.append(DateUtils.getWeekDayName(getApplicationContext(), timestamp));
		textView.setText(sb.toString());
	}

	/**
	 * Times are parsed as whole seconds. Depart 1000 and arrive 9100 give 8100 s, so hour is 2 and
	 * min is (8100 - 7200) / 60 = 15. If either time fails to parse, the error string is shown
	 * instead.
	 */
	private void setDurationText(String departTime, String arriveTime,
			TextView textView) {
		StringBuffer sb = new StringBuffer();
		try {
			long duration = Long.parseLong(arriveTime)
					- Long.parseLong(departTime);
			int hour = (int) ((duration) / 3600);
			int min = (int) (duration - (hour * 3600)) / 60;
			sb.append(String.format(
					getString(R.string.order_air_ticket_duration), hour, min));
		} catch (NumberFormatException e) {
			sb.append(getString(R.string.error_format));
		}
		textView.setText(sb.toString());
	}

	/**
	 * Produces company and flight number, plane type, seat type and meal, joined by " | ". Each
	 * separator is searched for after the previous one, and each pipe gets the divider color.
	 */
	private void setFlightInfoText(String airCompanyName, String flightCode,
			String seatType, String planeType, String meal, TextView textView) {
		StringBuffer sb = new StringBuffer();
		// 东方航空MU6800 |中型机（空客空320）| 经济舱 | 有餐食
		// 航空公司 + 航班号 | 机型 | 舱位 | 是否有餐食
		sb.append(String.format("%s%s | %s | %s | %s", airCompanyName, flightCode,
				planeType, seatType, AppUtils.getAirMealName(getResources(), meal)));

		int firstSeparator = sb.indexOf("|");
		int secondSeparator = sb.indexOf("|", firstSeparator + 1);
		int thirdSeparator = sb.indexOf("|", secondSeparator + 1);
		SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.airticket_divider)), firstSeparator, firstSeparator + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.airticket_divider)), secondSeparator, secondSeparator + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.airticket_divider)), thirdSeparator, thirdSeparator + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(style);
	}

	/**
	 * A pull runs the same request as the first load, including the loading dialog.
	 */
	@Override
	public void onRefreshStarted(View view) {
		requestOrderDetail(true);
	}

	/**
	 * Order matters: initHelpers creates loadingHelper, which loadOrder needs, and initViewState
	 * creates the adapter before resetViews uses it.
	 */
	private void initAll() {
		initHelpers();
		initViewState();
		loadOrder();
		initExtras();
	}

	/**
	 * Merges an insurance into priceList by name. An existing row with quantity "2" plus num "1"
	 * becomes "3" and keeps that row's price. A new name adds a row with the symbol-prefixed unit
	 * price.
	 */
	private void addInsurancePrice(List<PriceDetail> priceList, Insurance insurance) {
		if (insurance == null) {
			return;
		}
		if (priceList == null) {
			priceList = new ArrayList<PriceDetail>();
		}
		boolean findInsurance = false;
		for (PriceDetail priceDetail : priceList) {
			if (priceDetail.getName().equals(insurance.getName())) {
				int oldNum = AppUtils.parseIntSafe(priceDetail.getQuantity());
				int addNum = AppUtils.parseIntSafe(insurance.getNum());
				priceDetail.setQuantity(String.valueOf(oldNum + addNum));
				findInsurance = true;
				break;
			}
		}
		if (!findInsurance) {
			// 不包含
			PriceDetail price = new PriceDetail();
			price.setQuantity(insurance.getNum());
			price.setPrice(String.format("%s%s", getString(R.string.symbol_rmb), insurance.getUnitPrice()));
			price.setName(insurance.getName());
			
			priceList.add(price);
		}
	}
	
	/**
	 * Needs a flight and at least one passenger; otherwise it only writes the plain total. Fare
	 * and taxes are taken from the first passenger of each type, and one row per type shows that
	 * value with the count of that type.
	 */
	private void buildPriceDetails(Flight flight) {
		if (flight != null && passengers.size() >= 1) {
			priceDetailMap.clear();
			
			int adult = 0;
			int child = 0;
			// 成人价格
			String adultRmb = null;
			// 儿童价格
			String childRmb = null;
			String childAirTax = null;
			String childOilTax = null;
			String adultAirTax = null;
			String adultOilTax = null;
			// 保险价格
			ArrayList<PriceDetail> insurPrices = new ArrayList<PriceDetail>();
			
			for (Passenger passenger : passengers) {
				if ("1".equals(passenger.getPassengerType())) {
					adult++;
					// 成人
					if (adultRmb == null) {
					    	
					    adultRmb = passenger.getTicketPrice();	
					}
					if (adultAirTax == null) {
						
						adultAirTax = passenger.getAirRaxFloat();
					}
					if (adultOilTax == null) {
						adultOilTax = passenger.getOilRaxFloat();
					}
				} else {
					child++;
					if (childRmb == null) {
						childRmb = passenger.getTicketPrice();
					}
					if (childAirTax == null) {
						childAirTax = passenger.getAirRaxFloat();
					}
					if (childOilTax == null) {
						childOilTax = passenger.getOilRaxFloat();
					}
				}
				
				// 保险
				if (passenger.getInsurances() != null) {
					for (Insurance insurance : passenger.getInsurances()) {
						addInsurancePrice(insurPrices, insurance);
					}
				}
			}
			
			// Rows are ordered as adult fare, adult taxes, child fare, child taxes, then the
			// merged insurances.
			List<PriceDetail> priceDetails = new ArrayList<PriceDetail>();
			// 航空公司 + 航班号 + 舱位
			String sectionTitle = String.format("%s%s%s", 
					flight.getAirCompanyName(), 
					flight.getFlightNo(), 
					AppUtils.getOrderBunkName(getResources(), flight.getClassType()));
			if (adult > 0) {
				// 成人票价
				PriceDetail adultPrice = new PriceDetail();
				adultPrice.setName(getString(R.string.order_air_adult_price));
				adultPrice.setQuantity(String.valueOf(adult));
				adultPrice.setPrice(String.format("%s%s", getString(R.string.symbol_rmb), adultRmb));
				priceDetails.add(adultPrice);
				
				PriceDetail adultTax = new PriceDetail();
				adultTax.setName(getString(R.string.order_air_fuel_tax_price));
				adultTax.setQuantity(String.valueOf(adult));
				// The two tax values are joined with "+", and each gets the currency symbol.
				adultTax.setPrice(String.format("%s%s+%s%s", getString(R.string.symbol_rmb), adultAirTax, 
						getString(R.string.symbol_rmb), adultOilTax));
				priceDetails.add(adultTax);
			}
			if (child > 0) {
				// 儿童票价
				PriceDetail childPrice = new PriceDetail();
				childPrice.setName(getString(R.string.order_air_child_price));
				childPrice.setQuantity(String.valueOf(child));
				childPrice.setPrice(String.format("%s%s", getString(R.string.symbol_rmb), childRmb));
				priceDetails.add(childPrice);
				
				PriceDetail childTax = new PriceDetail();
				childTax.setName(getString(R.string.order_air_fuel_tax_price));
				childTax.setQuantity(String.valueOf(child));
				childTax.setPrice(String.format("%s%s+%s%s", getString(R.string.symbol_rmb), childAirTax, 
						getString(R.string.symbol_rmb), childOilTax));
				priceDetails.add(childTax);
			}
			priceDetails.addAll(insurPrices);
			priceDetailMap.put(sectionTitle, priceDetails);
			// The total text uses adults plus children as the passenger count.
			updatePriceTotal(adult + child, false);
			renderPriceDetails();
		} else {
			// With no flight or no passengers, the bar shows only the symbol and the total, with
			// no count and no breakdown rows.
			totalPriceText.setText(getString(R.string.symbol_rmb) + orderDetailData.getTotalPrice());
		}
	}
	
	/**
	 * In refund mode the refund price is shown without a count; otherwise the total is shown with
	 * passengerCount. Spans are measured by the length of priceS, so they line up only when the
	 * format string starts with the price: the first character is sized 14dp, the rest of the
	 * price is bold, and the text after it is gray and 14dp.
	 */
	private void updatePriceTotal(int passengerCount, boolean refund) {
		String priceS;
		String priceS2;
		if (refund) {
			priceS = getString(R.string.symbol_rmb) + orderDetailData.getRefundPrice();
			priceS2 = String.format(getString(R.string.order_air_total_refund_price),
					priceS);
		} else {
			priceS = getString(R.string.symbol_rmb) + orderDetailData.getTotalPrice();
			priceS2 = String.format(getString(R.string.order_air_total_price),
					priceS, passengerCount);
		}
		
		SpannableStringBuilder priceBuilder = new SpannableStringBuilder(
				priceS2);
		priceBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_gray)), priceS.length(),
				priceS2.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		priceBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 
				1, priceS.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		priceBuilder.setSpan(new AbsoluteSizeSpan(14, true),
				0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		priceBuilder.setSpan(new AbsoluteSizeSpan(14, true),
				priceS.length(), priceS2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		totalPriceText.setText(priceBuilder);
	}
	/**
	 * Clears the container first so repeated calls do not stack rows. Each non-empty section
	 * inflates a title block and one row per price, showing "x", the quantity and the person
	 * symbol.
	 */
	private void renderPriceDetails() {
		if (priceDetailMap != null) {
			priceDetailContainer.removeAllViews();
			Set<Entry<String, List<PriceDetail>>> pricesEntrys = priceDetailMap
					.entrySet();
			for (Entry<String, List<PriceDetail>> entry : pricesEntrys) {
				String title = entry.getKey();
				List<PriceDetail> values = entry.getValue();
				// Sections with no rows are skipped and add no title block.
				if (values == null || values.size() < 1) {
					continue;
				}
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.item_price_detail, null);
				priceDetailContainer.addView(itemView);
				((TextView) itemView.findViewById(R.id.tvPwTitle))
						.setText(title.toString());
				LinearLayout llPrice = (LinearLayout) itemView
						.findViewById(R.id.llPrice);
				for (PriceDetail priceDetail : values) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.item_price, null);
					llPrice.addView(view);
					((TextView) view.findViewById(R.id.tvName)).setText(priceDetail
							.getName());
					((TextView) view.findViewById(R.id.tvPrice)).setText(priceDetail
							.getPrice());
					((TextView) view.findViewById(R.id.tvNum)).setText(String.format(
									"x%s%s", priceDetail.getQuantity(),
									getString(R.string.symbol_human)));
				}
			}
		}
	}

	private void initExtras() {

	}

	/**
	 * Hides the sections before a fresh load and clears passengers. The final updatePassengerCount
	 * makes passengerLayout visible again with zero counts.
	 */
	private void resetViews() {
		rebateLayout.setVisibility(View.GONE);
		statusTipLayout.setVisibility(View.GONE);
		priceLayout.setVisibility(View.GONE);
		flightLayout.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		contactLayout.setVisibility(View.GONE);
		contactDetailLayout.setVisibility(View.GONE);
		passengerLayout.setVisibility(View.GONE);
		flightSectionIcon.setVisibility(View.GONE);
		passengerSectionIcon.setVisibility(View.GONE);
		passengers.clear();
		passengerAdapter.notifyDataSetChanged();
		titleText.setText(R.string.order_airticket_detail_title);
		updatePassengerCount();
	}

	/**
	 * Back closes an open price popup first, and only the next back press leaves. The back key is
	 * always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (priceDetailPopView.getVisibility() == View.VISIBLE) {
				priceDetailPopView.hidePop();
			} else {
				goBack();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Opens the orders list first when openOrdersOnBack is set, then finishes with a slide-out.
	 */
	void goBack() {
		if (openOrdersOnBack) {
			AppUtils.startActivitySlideIn(this, AirTicketOrdersActivity_.createBuilder(this).getIntent());
		}
		AppUtils.finishSlideOut(this);
	}

	/**
	 * Clears lastStat and lastResponseJson so the new order is bound in full and its stat is not
	 * compared against the old order's stat.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		lastStat = null;
		lastResponseJson = null;
		resetViews();
		loadOrder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From the check stand: unless "Fresh" is true, the order is set to stat "2" with the
		// returned rebate and re-rendered locally. lastResponseJson is cleared so the next server
		// reply rebinds even if it is unchanged.
		if (resultCode == Activity.RESULT_OK && data != null
				&& requestCode == 2) {
			boolean isRefresh = data.getBooleanExtra("Fresh", false);
			if (!isRefresh) {
				orderDetailData.setStat("2");
				orderDetailData
						.setRebate(data.getStringExtra("rebate"));
				lastResponseJson = null;
				updateStatusView();
			}
		} else if (resultCode == Activity.RESULT_OK && data != null
				&& requestCode == 1) {
			// From the refund screen: each selected returned passenger is matched by certificate
			// number and given refund stat "1", and the returned object's selection is reset.
			@SuppressWarnings("unchecked")
			List<Passenger> returnedPassengers = (ArrayList<Passenger>) data
					.getSerializableExtra("passengers");
			if (returnedPassengers != null && returnedPassengers.size() > 0) {
				boolean updateRefund = false;
				for (Passenger returnedPassenger : returnedPassengers) {
					if (returnedPassenger.isSelected()) {
						for (Passenger passenger : passengers) {
							if (passenger.getCertNo().equals(
									returnedPassenger.getCertNo())) {
								passenger.setRefundStat("1");
								updateRefund = true;
							}
						}
						// 恢复初始状态
						returnedPassenger.setSelected(false);
					}
				}
				// 已提交退款申请，更新列表
				if (updateRefund) {
					passengerAdapter.notifyDataSetChanged();
					// Rechecks whether any passenger can still request a refund.
					updateRefundButton();
				}
			}
		} else {
			// Other request codes, non-OK results and null data go to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
