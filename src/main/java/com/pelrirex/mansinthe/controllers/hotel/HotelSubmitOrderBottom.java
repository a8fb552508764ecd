/*
 * Fills the price summary at the bottom of the hotel order form with the total, the danbao amount
 * when there is one, and a list of rates by date. The constructor looks up the views in the
 * activity first; initData then sets the texts and ends by building the list adapter. For this
 * reason the activity's content view must already be set when the object is constructed.
 */
package com.pelrirex.mansinthe.controllers.hotel;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelRoomPriceInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomPriceRate;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.views.MyListView;

import java.util.ArrayList;
import java.util.List;

public class HotelSubmitOrderBottom {
	private Activity activity = null;
	private HotelRoomPriceInfo priceInfo = null;
	private MyListView priceListView = null;
	private TextView totalPriceView = null, danbaoPriceView = null;
	private RelativeLayout bottomLayout;
	private List<HotelRoomPriceRate> rates = new ArrayList<HotelRoomPriceRate>(5);
	private CommonAdapter<HotelRoomPriceRate> adapter = null;
	private int totalPrice, roomCount, danbaoPrice;

	public HotelSubmitOrderBottom(Activity activity, HotelRoomPriceInfo priceInfo,
								  int roomCount, int danbaoPrice, int totalPrice) {
		AppUtils.logMessage("HotelSubmitOrderBottom",
				"the class of hotelsubmitorderbottom is created.");
		this.activity = activity;
		this.priceInfo = priceInfo;
		this.roomCount = roomCount;
		this.danbaoPrice = danbaoPrice;
		this.totalPrice = totalPrice;
		bindViews();
		initData();
	}

	private void bindViews() {
		priceListView = (MyListView) activity
				.findViewById(R.id.mylvSubmitorderBottom);
		totalPriceView = (TextView) activity
				.findViewById(R.id.tvTotalPriceSubmitOrderBottom);
		danbaoPriceView = (TextView) activity
				.findViewById(R.id.tvDanbaoSubmitOrderBottom);
		bottomLayout = (RelativeLayout) activity
				.findViewById(R.id.rlLayoutSubmitOrderBottom);
	}

	private void initData() {
		AppUtils.logMessage("HotelSubmitOrderBottom", "initData.");

		// The formatted total is coloured black from character 3 to the end, so the first three
		// characters keep their default colour.
		String text = String.format(
				activity.getString(R.string.hotel_total_price1), totalPrice);
		SpannableString styledTotal = new SpannableString(text);
		styledTotal.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
				R.color.black)), 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalPriceView.setText(styledTotal);

		// A zero or negative danbaoPrice hides the view; otherwise the text from character 6
		// onward is coloured black.
		if (danbaoPrice > 0) {
			String danbao = String.format(activity.getString(R.string.hotel_total_price3), danbaoPrice);
			SpannableString styledDanbao = new SpannableString(danbao);
			styledDanbao.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
					R.color.black)), 6, danbao.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			danbaoPriceView.setText(styledDanbao);
		} else {
			danbaoPriceView.setVisibility(View.GONE);
		}

		initAdapter();
	}

	private void initAdapter() {
		AppUtils.logMessage("HotelSubmitOrderBottom", "initAdapter.");
		// Without priceInfo the adapter keeps the initial empty list, so convert, which reads
		// priceInfo, is never reached.
		if (priceInfo != null) {
			rates = priceInfo.getRates();
		}
		adapter = new CommonAdapter<HotelRoomPriceRate>(activity,
				R.layout.item_submitorder_bottom, rates) {

			@Override
			protected void convert(ViewHolder viewHolder,
					HotelRoomPriceRate item, int position) {
				viewHolder.setText(R.id.tvItemSubmitOrderDate, item.getDate());
				viewHolder.setText(R.id.tvItemSubmitOrderZao,
						priceInfo.getZaoCan());
				// Each row shows the date's formatted member rate followed by "*" and the room
				// count, e.g. "*2" for two rooms; the product is shown as text, not computed.
				viewHolder.setText(R.id.tvItemSubmitOrderPrice,
						String.format(
								activity.getString(R.string.hotel_group_price_3),
								item.getMemberRate()) + "*" + roomCount);
			}
		};
		priceListView.setAdapter(adapter);
	}

}
