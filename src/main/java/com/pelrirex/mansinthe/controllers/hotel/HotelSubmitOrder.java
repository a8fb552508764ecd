/*
 * Validates a hotel booking form, sends the reservation request and then opens the order-success
 * screen. The constructor stores the chosen hotel, room and price indices, guests, phone, dates
 * and prices, and at once runs validateAndSubmit, so creating an instance is what submits the
 * order. Validation stops at the first failed check with a toast. If every check passes,
 * submitOrder builds the request parameters, adding card details from the shared HotelInfoHolder
 * singleton only when danbaoPrice is above zero. The response arrives in httpCallback, which
 * clears the loading dialog on every outcome and, for a successful order, hands the booking data
 * to HotelSubmitOrderSucActivity_.
 */
package com.pelrirex.mansinthe.controllers.hotel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.hotel.HotelSubmitOrderSucActivity_;
import com.pelrirex.mansinthe.model.ModelCustom;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelInfoHolder;
import com.pelrirex.mansinthe.model.hotel.HotelPersonInfo;
import com.pelrirex.mansinthe.model.hotel.HotelValidInfo;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ErrorCodes;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelSubmitOrder {
	private Activity activity = null;
	private HotelDetailInfo hotelDetail = null;
	private HotelValidInfo validInfo = null;
	private List<HotelPersonInfo> personList = null;
	private DialogApiClient httpRequest = null;
	private String arrivalDate = null, departureDate = null, phone;
	private int roomIndex, priceIndex, roomCount, totalPrice, danbaoPrice;

	public HotelSubmitOrder(Activity activity, HotelDetailInfo hotelDetail,
			int roomIndex, int priceIndex, int roomCount,
			List<HotelPersonInfo> personList, String phone,
			HotelValidInfo validInfo, String arrivalDate, String departureDate,
			int totalPrice, int danbaoPrice) {
		AppUtils.logMessage("HotelSubmitOrder",
				"the class of hotelSubmitOrder is created.");
		this.activity = activity;
		this.hotelDetail = hotelDetail;
		this.roomIndex = roomIndex;
		this.priceIndex = priceIndex;
		this.roomCount = roomCount;
		this.personList = personList;
		this.phone = phone;
		this.validInfo = validInfo;
		this.arrivalDate = arrivalDate;
		this.departureDate = departureDate;
		this.totalPrice = totalPrice;
		this.danbaoPrice = danbaoPrice;
		// The client is created before validateAndSubmit runs, because submitOrder and every
		// callback use it.
		httpRequest = new DialogApiClient(activity);
		validateAndSubmit();
	}

	private void validateAndSubmit() {
		AppUtils.logMessage("HotelSubmitOrder", "initData");

		if (MyApplication.getUser() == null) {
			AppUtils.logMessage("HotelSubmitOrder", "unlogin.");
			AppUtils.startActivitySlideIn(activity, WXEntryActivity.createIntent(activity, "", "", "", 1));
		}

		// Any guest whose name is blank after trimming stops submission; for example, a name of "
		// " trims to empty and shows the toast.
		for (HotelPersonInfo person : personList) {
			if (TextUtils.isEmpty(person.getName().trim())) {
				ToastUtil.showToast(activity, R.string.please_write_all_name);
				return;
			}
		}

		// Rejects a null or empty phone and any phone shorter than 11 characters: "1380013" (7
		// characters) is refused, while any string of 11 or more passes with no check on the
		// characters.
		if (TextUtils.isEmpty(phone) || phone.length() < 11) {
			ToastUtil.showToast(activity, R.string.please_write_phone);
			return;
		}

		// A positive danbaoPrice means card data will be sent, so its label, which formatCard
		// sends as cardNo, must already be filled in the HotelInfoHolder singleton.
		if (danbaoPrice > 0 && TextUtils.isEmpty(HotelInfoHolder.getInstance().getLabel())) {
			ToastUtil.showToast(activity, R.string.please_write_danbao_message);
			return;
		}

		submitOrder();
	}

	/**
	 * Joins guest names with commas and leaves no trailing separator: ["Li", "Wang"] gives
	 * "Li,Wang", one guest gives just that name, and an empty list gives "".
	 */
	private String formatPersons() {
		StringBuffer persons = new StringBuffer();
		for (int i = 0; i < personList.size(); i++) {
			HotelPersonInfo person = personList.get(i);
			if (i == (personList.size() - 1)) {
				persons.append(person.getName());
			} else {
				persons.append(person.getName()).append(",");
			}
		}

		AppUtils.logMessage("HotelSubmitOrder", "formatPersons() persons="
				+ persons);

		return persons.toString().trim();
	}

	/**
	 * Maps the holder's fields label, note, count, index, level, title and flag to cardNo, name,
	 * year, month, certificateType, certificateNo and checkNo, and returns them as one JSON
	 * string; numeric fields become strings through concatenation with "".
	 */
	private String formatCard() {
		Map<String, String> card = new HashMap<String, String>();

		HotelInfoHolder cardInfo = HotelInfoHolder.getInstance();
		card.put("cardNo", cardInfo.getLabel());
		card.put("name", cardInfo.getNote());
		card.put("year", cardInfo.getCount() + "");
		card.put("month", cardInfo.getIndex() + "");
		card.put("certificateType", cardInfo.getLevel() + "");
		card.put("certificateNo", cardInfo.getTitle());
		card.put("checkNo", cardInfo.getFlag());

		AppUtils.logMessage("HotelSubmitOrder", "formatCard()");

		return AppUtils.toJsonString(card);
	}

	/**
	 * The reservation response is parsed into this shape; onSuccess reads the inherited code plus
	 * data.orderId and data.cashBack.
	 */
	private class HotelOrder extends ModelCustom {
		private Data data;

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}

		@SuppressWarnings("unused")
		private class Data extends JsonBaseModel {
			private String orderId, cashBack;

			public String getOrderId() {
				return orderId;
			}

			public void setOrderId(String orderId) {
				this.orderId = orderId;
			}

			public String getCashBack() {
				return cashBack;
			}

			public void setCashBack(String cashBack) {
				this.cashBack = cashBack;
			}
		}
	}

	/**
	 * Both rate and ratePlanId come from the same entry,
	 * roomList[roomIndex].priceList[priceIndex], so the indices given to the constructor must be
	 * in range for hotelDetail.
	 */
	private void submitOrder() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hotelId", hotelDetail.getHotelId());
		params.put("arrivalDate", arrivalDate);
		params.put("departureDate", departureDate);
		params.put("arrivalEarlyTime", validInfo.getArrivalEarlyTime());
		params.put("arrivalLateTime", validInfo.getArrivalLateTime());
		params.put("rate", ""
				+ hotelDetail.getRoomList().get(roomIndex).getPriceList()
						.get(priceIndex).getRateDanBao());
		params.put("roomTypeId", hotelDetail.getRoomList().get(roomIndex)
				.getRoomTypeId());
		params.put("ratePlanId",
				hotelDetail.getRoomList().get(roomIndex).getPriceList()
						.get(priceIndex).getRatePlanID());
		params.put("roomNum", "" + roomCount);
		params.put("persons", formatPersons());
		params.put("phone", phone);
		if (danbaoPrice > 0) {
			params.put("card", formatCard());
		}
		// showLoading shows the submitting message and returns the client, so the dialog is
		// visible before the GET is sent.
		httpRequest.showLoading(activity.getString(R.string.hotel_order_submit_ing))
				.get(ApiUrls.hotelReservePath, params, httpCallback);
	}

	ApiClient.ApiCallback httpCallback = new ApiClient.ApiCallback() {

		@Override
		public void onSuccess(String json) {
			AppUtils.logMessage("HotelSubmitOrder", "json=" + json);

			httpRequest.cancelPending();

			// 网络操作成功
			if (!TextUtils.isEmpty(json)) {
				// 数据解析
				HotelOrder order = AppUtils.fromJson(json, HotelOrder.class);

				if (order != null) {
					// Only a code of "1" with a non-empty orderId leads on; any other parsed
					// response ends here with no message.
					if ("1".equals(order.getCode())) {
						if (!TextUtils.isEmpty(order.getData().getOrderId())) {
							// The success screen receives the same hotel, indices, dates, validity
							// info and prices used for the request, plus the server's orderId and
							// its cashBack as rebate; finishing the activity afterwards removes
							// the order form from the back stack.
							Intent intent = new Intent(activity,
									HotelSubmitOrderSucActivity_.class);
							intent.putExtra("mHotelDetailInfo", hotelDetail);
							intent.putExtra("mGroupPosition", roomIndex);
							intent.putExtra("mChildPosition", priceIndex);
							intent.putExtra("orderId", order.getData()
									.getOrderId());
							intent.putExtra("mArrivalDate", arrivalDate);
							intent.putExtra("mDepatureDate", departureDate);
							intent.putExtra("mHotelValidInfo", validInfo);
							intent.putExtra("mTotalPrice", totalPrice);
							intent.putExtra("mDanbaoPrice", danbaoPrice);
							intent.putExtra("rebate", order.getData()
									.getCashBack());
							AppUtils.startActivitySlideIn(activity, intent);
							activity.finish();
						}
					}
				}
			}
		}

		@Override
		public void onFailure(String errorCode) {
			AppUtils.logMessage("HotelSubmitOrder", "responseError("
					+ errorCode + ")");
			// Of all the callbacks, only onFailure shows the user a message: a snackbar with the
			// text that ErrorCodes maps from the code.
			ToastUtil.showErrorSnackbar(activity,
					ErrorCodes.getErrorMessage(activity, errorCode), null);
			httpRequest.cancelPending();
		}

		@Override
		public void onException(Exception e) {
			AppUtils.logMessage("HotelSubmitOrder", "resolveDataError(" + e
					+ ")");
			httpRequest.cancelPending();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.logMessage("HotelSubmitOrder", "noNetWorkError()");
			httpRequest.cancelPending();
		}

		@Override
		public void onServiceError() {
			AppUtils.logMessage("HotelSubmitOrder", "serviceError()");
			httpRequest.cancelPending();
		}
	};
}
