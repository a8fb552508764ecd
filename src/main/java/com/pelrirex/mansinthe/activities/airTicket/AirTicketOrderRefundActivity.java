/*
 * Lets the user pick which passengers of an air-ticket order to refund and give a reason, then
 * sends the request. initialize creates the helpers, fills the flight section and the list of
 * refundable passengers, and attaches the reason listener. The view fields and orderDetail must be
 * assigned before it runs. Tapping a passenger row flips its selected flag and keeps selectedCount
 * in step. submitRefund joins the selected ticket numbers into a comma-separated request. On
 * success it returns the passenger list as the activity result with RESULT_OK and closes the page.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.Insurance;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderDetailData;
import com.pelrirex.mansinthe.model.airTicket.Flight;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发起退票
 */
public class AirTicketOrderRefundActivity extends Activity {

	TextView titleView;

	ParallaxScrollView scrollView;

	RelativeLayout rootLayout;

	// passenger
	TextView passengerLabel;

	ImageView passengerSectionIcon;

	MyListView passengerList;

	ImageView flightSectionIcon;

	ImageView passengerArrowView;

	// air info
	LinearLayout flightLayout;

	TextView flightHintView;

	TextView departDayView;

	TextView departDateView;

	TextView transferView;

	TextView departCityView;

	TextView arriveCityView;

	TextView departTimeView;

	TextView arriveTimeView;

	TextView departAirportView;

	TextView arriveAirportView;

	TextView airInfoView;

	TextView airDurationView;

	ImageView airLogoView;

	// reason box
	RadioGroup reasonGroup;

	RadioButton radioReason393;

	RadioButton radioReason400;

	RadioButton radioReason401;

	RadioButton radioReason403;

	EditText editRemark;

	private DialogFactory dialogFactory;
	private DialogApiClient loadingRequest;

	private CommonAdapter<Passenger> passengerAdapter;
	/**
	 * Backing list shared with passengerAdapter. loadPassengers clears and refills this same
	 * instance instead of replacing it, so the adapter keeps seeing the current contents.
	 */
	private ArrayList<Passenger> refundablePassengers = new ArrayList<Passenger>();

	// order detail data
	AirTicketOrderDetailData orderDetail;

	// reason id
	private String reasonId = "393";

	// passenger counter
	private int selectedCount = 0;

	/**
	 * Order matters: populateStaticViews needs nothing from bindListeners, but it does create the
	 * adapter that bindOrder's loadPassengers notifies.
	 */
	void initialize() {
		setupPage();
	}

	private void setupPage() {
		createHelpers();
		populateStaticViews();
		bindListeners();
	}

	private void populateStaticViews() {

		passengerSectionIcon.setVisibility(View.GONE);
		flightSectionIcon.setVisibility(View.GONE);

		titleView.setText(R.string.order_airticket_refund_title);

		passengerLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_asterisk), null, null, null);
		passengerLabel.setCompoundDrawablePadding(AppUtils.dpToPx(getApplicationContext(), 5.0F));
		passengerLabel.setText(R.string.order_airticket_refund_passenger);

		// The adapter must exist before bindOrder, because loadPassengers calls
		// passengerAdapter.notifyDataSetChanged and would fail on a null adapter.
		createPassengerAdapter();

		bindOrder();

		// The reason listener is not attached yet at this point, so checking the button does not
		// update reasonId. The next line sets it by hand to keep the two in step.
		radioReason393.setChecked(true);
		reasonId = "393";

	}

	private void createHelpers() {
		dialogFactory = new DialogFactory(this);
		loadingRequest = new DialogApiClient(this);
		// Gives the request client a parent view, here the page's root layout.
		loadingRequest.setParentView(rootLayout);
	}

	private void bindListeners() {

		// Maps each reason radio button to the reason id sent in the request. A checked id
		// matching none of the four leaves reasonId unchanged.
		reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioReason393.getId()) {
					reasonId = "393";
				} else if (checkedId == radioReason400.getId()) {
					reasonId = "400";
				} else if (checkedId == radioReason401.getId()) {
					reasonId = "401";
				} else if (checkedId == radioReason403.getId()) {
					reasonId = "403";
				}
			}
		});
	}

	/**
	 * With a null orderDetail nothing is bound and the list stays empty. A null flight hides the
	 * flight section and passes null passengers, which leaves the list empty and hides the arrow.
	 */
	private void bindOrder() {

		if (orderDetail != null) {
			// air info
			if (orderDetail.getFlight() == null) {
				flightLayout.setVisibility(View.GONE);
			} else {
				showFlight(orderDetail.getFlight());
			}

			// air order passenger data
			loadPassengers(orderDetail.getFlight() != null ? orderDetail.getFlight().getPassengers() : null);
		}
	}

	private void loadPassengers(List<Passenger> passengers) {

		// refundable passengers have no refund status or the status "-3"
		refundablePassengers.clear();
		// Only passengers whose refund status is empty or exactly "-3" are listed. Everyone else
		// is left out of the selectable list.
		if (passengers != null && passengers.size() > 0) {
			for (Passenger passenger : passengers) {
				if (TextUtils.isEmpty(passenger.getRefundStat()) || "-3".equals(passenger.getRefundStat())) {
					// only add refundable ones
					refundablePassengers.add(passenger);
				}
			}
		}

		passengerAdapter.notifyDataSetChanged();
		// The arrow is shown only when at least one refundable passenger is listed.
		if (refundablePassengers.size() < 1) {
			passengerArrowView.setVisibility(View.GONE);
		} else {
			passengerArrowView.setVisibility(View.VISIBLE);
		}

	}

	private void showFlight(Flight flight) {
		flightHintView.setVisibility(View.GONE);
		departDayView.setVisibility(View.VISIBLE);
		departDateView.setVisibility(View.VISIBLE);

		// Both date views get the same text, built from the departure time.
		setDateText(flight.getDepartTime(), departDateView);
		setDateText(flight.getDepartTime(), departDayView);

		transferView.setText(AppUtils.getAirTransferName(getResources(), flight.getTransfer()));
		departCityView.setText(flight.getDepartCityName());
		arriveCityView.setText(flight.getArriveCityName());
		departTimeView.setText(DateUtils.formatTime(flight.getDepartTime()));
		arriveTimeView.setText(DateUtils.formatTime(flight.getArriveTime()));
		// Airport name and terminal are joined with no separator.
		departAirportView.setText(String.format("%s%s", flight.getDepartAirport(), flight.getDepartTerminal()));
		arriveAirportView.setText(String.format("%s%s", flight.getArriveAirport(), flight.getArriveTerminal()));

		setAirInfoText(flight.getAirCompanyName(), flight.getFlightNo(), flight.getClassType(), flight.getPlanesty(), flight.getMeal(), airInfoView);
		setDurationText(flight.getDepartTime(), flight.getArriveTime(), airDurationView);

		ImageUtils.displayIcon(flight.getAirLogoUrl(), airLogoView, R.drawable.ic_plane_s);
	}

	private void setDateText(String orderTime, TextView dateView) {
		StringBuffer dateDetail = new StringBuffer();
		// The text is the formatted date followed directly by its weekday name, with no separator.
		String date = DateUtils.formatDate(orderTime);
		dateDetail.append(date);
		String intervalDay = DateUtils.getWeekDayName(getApplicationContext(), orderTime);
		dateDetail.append(intervalDay);
		dateView.setText(dateDetail.toString());
	}

	private void setDurationText(String departTime, String arriveTime, TextView textView) {
		StringBuffer duration = new StringBuffer();
		try {
			// Both times must parse as whole numbers. A null or non-numeric value throws
			// NumberFormatException and shows the error string instead.
			long start = Long.parseLong(departTime);
			long end = Long.parseLong(arriveTime);
			long spendTime = end - start;
			// The difference is treated as seconds. For example, 9000 gives 9000/3600 = 2 hours
			// and (9000 - 7200)/60 = 30 minutes. Leftover seconds are dropped.
			int hours = (int) (spendTime / 3600);
			int minute = (int) (spendTime - (hours * 3600)) / 60;
			duration.append(String.format(getString(R.string.order_air_ticket_duration), hours, minute));
		} catch (NumberFormatException e) {
			duration.append(getString(R.string.error_format));
		}
		textView.setText(duration.toString());
	}

	private void setAirInfoText(String airCompanyName, String flightNo, String type, String planeSty, String meal, TextView textView) {
		// The order in the text is company plus flight number, plane type, class type, then meal
		// name, which differs from the parameter order.
		String airInfos = String.format("%s%s | %s | %s | %s", airCompanyName, flightNo, planeSty, type, AppUtils.getAirMealName(getResources(), meal));
		// Each search starts one past the previous bar, so the three positions are the first three
		// '|' characters in the text in order.
		int firstPosition = airInfos.indexOf("|");
		int secondPosition = airInfos.indexOf("|", firstPosition + 1);
		int thirdPosition = airInfos.indexOf("|", secondPosition + 1);

		SpannableStringBuilder textSpan = new SpannableStringBuilder(airInfos);

		// Each span covers exactly one character, the bar itself, and colors it with the divider
		// color.
		textSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.airticket_divider)), firstPosition, firstPosition + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		textSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.airticket_divider)), secondPosition, secondPosition + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		textSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.airticket_divider)), thirdPosition, thirdPosition + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		textView.setText(textSpan);
	}

	void goBack() {
		AppUtils.finishSlideOut(this);
	}

	void callContact() {
		// Does nothing when the order or its flight is missing.
		if (orderDetail != null && orderDetail.getFlight() != null) {
			AppUtils.dialNumber(orderDetail.getFlight().getBillContactTel(), getApplicationContext());
		}
	}

	void showTgqDialog() {
		// The dialog needs both the bill contact number and the refund rules summary from the
		// flight, so it is skipped without a flight.
		if (orderDetail != null && orderDetail.getFlight() != null) {
			dialogFactory.refundDeclareDialog(orderDetail.getFlight().getBillContactTel(), orderDetail.getFlight().getTgqSummary()).show();
		}
	}

	void closePage() {
		goBack();
	}

	void submitRefund() {
		// selectedCount is the only guard against an empty selection. The substring below needs at
		// least one ticket number followed by a comma.
		if (selectedCount <= 0) {
			ToastUtil.showToast(getApplicationContext(), getString(R.string.order_airticket_refund_passenger_null));
		} else {
			StringBuffer passengerTicketNos = new StringBuffer();

			for (Passenger passenger : refundablePassengers) {
				if (passenger.isSelected()) {
					passengerTicketNos.append(passenger.getTicketNo());
					passengerTicketNos.append(",");
				}
			}

			Map<String, String> requestParam = new HashMap<String, String>();
			requestParam.put("orderID", orderDetail.getId());
			requestParam.put("reasonID", reasonId);
			requestParam.put("remark", editRemark.getText().toString());
			// Drops the trailing comma. For example, tickets "A" and "B" build "A,B," and are sent
			// as "A,B".
			requestParam.put("ticketNo", passengerTicketNos.substring(0, passengerTicketNos.length() - 1));

			// Sent as a GET to the refund path with the request map as parameters, with a loading
			// message shown while it runs.
			loadingRequest.showLoading(getString(R.string.order_airticket_refund_commiting)).get(ApiUrls.planeTicketRefundPath, requestParam, new ApiClient.ApiCallback() {

				@Override
				public void onServiceError() {
					// On every failure path the callbacks only dismiss the loading state, so the
					// page stays open and the selection is kept.
					loadingRequest.cancelPending();
				}

				@Override
				public void onNoNetwork() {
					loadingRequest.cancelPending();
				}

				@Override
				public void onException(Exception e) {
					loadingRequest.cancelPending();
				}

				@Override
				public void onFailure(String failureMsg) {
					loadingRequest.cancelPending();
				}

				@Override
				public void onSuccess(String response) {
					logMessage("response_json_string:" + response);
					loadingRequest.cancelPending();

					Intent intent = new Intent();
					// The whole refundable list goes back, selected flags included, so the caller
					// can see which passengers were submitted.
					intent.putExtra("passengers", refundablePassengers);
					setResult(Activity.RESULT_OK, intent);
					AppUtils.finishSlideOut(AirTicketOrderRefundActivity.this);
				}
			});
		}

	}

	private void createPassengerAdapter() {
		passengerAdapter = new CommonAdapter<Passenger>(this, R.layout.listitem_passenger, refundablePassengers) {

			@Override
			protected void convert(ViewHolder holder, final Passenger passenger, int position) {
				// Each row hides the arrow and shows the checkbox selector image, so the row reads
				// as a selectable item.
				holder.setVisibility(R.id.ivArrow, View.INVISIBLE);
				holder.setImageResource(R.id.ivDelPassenger, R.drawable.ic_checkbox_selector);
				holder.setText(R.id.tvPassengerName, passenger.getName());
				holder.setText(R.id.tvPassengerID,
						String.format(getResources().getString(R.string.order_passenger_id), AppUtils.getIdeTypeName(getResources(), passenger.getCertType()), passenger.getCertNo()));

				bindInsurance(holder, passenger);
				bindSelection(holder, passenger);
				bindClick(holder, passenger);
			}

			private void bindSelection(ViewHolder holder, Passenger passenger) {
				((ImageView) holder.getView(R.id.ivDelPassenger)).setSelected(passenger.isSelected());
			}

			// A new click listener is set on each bind, capturing the passenger for that row.
			private void bindClick(ViewHolder holder, final Passenger passenger) {
				LinearLayout contentLayout = (LinearLayout) holder.getView(R.id.llPassengerContent);

				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The counter reads the flag before it is flipped: a selected passenger
						// decrements and an unselected one increments. This keeps selectedCount
						// equal to the number of selected rows.
						if (passenger.isSelected()) {
							selectedCount--;
						} else {
							selectedCount++;
						}

						passenger.setSelected(!passenger.isSelected());
						// Rebinding every row refreshes the checkbox's selected state from the
						// flipped flag.
						passengerAdapter.notifyDataSetChanged();
					}
				});
			}

			private void bindInsurance(ViewHolder holder, Passenger passenger) {
				List<Insurance> insurances = passenger.getInsurances();

				if (insurances != null && insurances.size() > 0) {

					StringBuffer insuranceContent = new StringBuffer();
					for (Insurance insurance : insurances) {

						// Only insurances with a count above zero are listed. parseIntSafe is
						// relied on for counts that are not numbers.
						if (AppUtils.parseIntSafe(insurance.getNum()) > 0) {
							insuranceContent.append(insurance.getName());
							insuranceContent.append(" ");
							insuranceContent.append(String.format("%s%s", getResources().getString(R.string.symbol_rmb), insurance.getUnitPrice()));
							insuranceContent.append("  ");
						}

					}

					// set insurance content
					if (insuranceContent.length() > 0) {
						// Removes the two trailing spaces added after the last listed insurance.
						insuranceContent.delete(insuranceContent.length() - 2, insuranceContent.length());

						SpannableStringBuilder contentSpan = new SpannableStringBuilder(insuranceContent.toString());
						for (Insurance insurance : insurances) {
							if (AppUtils.parseIntSafe(insurance.getNum()) > 0) {
								// Spans start just past the name and its single space, then cover
								// one symbol character plus the price. For name "AB" at index 0
								// and price "30", the span runs from 3 to 6. indexOf finds the
								// first match of the name, so a repeated name marks the first spot
								// again.
								int start = insuranceContent.indexOf(insurance.getName());
								start = start + 1 + insurance.getName().length();
								contentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ticket_price)),
										start, start + 1 + insurance.getUnitPrice().length(),
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							}
						}
						holder.setText(R.id.tvInsurance, contentSpan);
						holder.setVisibility(R.id.tvInsurance, View.VISIBLE);

					} else {
						// Every insurance had a count of zero or less, so there is nothing to
						// show.
						holder.setVisibility(R.id.tvInsurance, View.GONE);
					}

				} else {
					holder.setVisibility(R.id.tvInsurance, View.GONE);
				}
			}
		};

		passengerList.setAdapter(passengerAdapter);
	}

	private void logMessage(String msg) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to goBack, so it uses the same slide-out finish as
		// the on-screen back action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
