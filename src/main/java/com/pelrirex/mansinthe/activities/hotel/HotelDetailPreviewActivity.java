/*
 * Shows a bottom sheet that previews one rate of one hotel room and lets the user book it. The
 * room detail supplies the image, bed, floor, broadband and wifi lines, and the price-list entry
 * at childPosition supplies the name suffix, price, cash back, rate plan and breakfast. The
 * handler sequences the sheet: message 1 slides it up after the first fill, and message 2 finishes
 * the activity with a fade once the slide-down has had time to run. Booking opens a login screen
 * when no user is set; otherwise it passes the hotel, positions and dates to the order screen and
 * closes the preview through the same slide-down path.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomDetailInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class HotelDetailPreviewActivity extends FragmentActivity {

	RelativeLayout rootLayout;

	LinearLayout sheetLayout;

	Button bookButton;

	TextView nameText;

	TextView priceText;

	TextView cashBackText;

	LinearLayout cashBackLayout;

	TextView ratePlanText;

	TextView bedText;

	TextView breakfastText;

	TextView floorText;

	TextView broadbandText;

	TextView wifiText;

	ImageView previewIcon;

	ImageView previewIconDefault;

	String departureDate;
	HotelDetailInfo hotelDetailInfo;
	int groupPosition;
	String arrivalDate;
	HotelRoomDetailInfo roomDetailInfo;
	/**
	 * Index into roomDetailInfo's price list, read by every fill method. It is 0 when no extra
	 * supplies it, and an index outside the list makes get throw while the views are being filled.
	 */
	int childPosition;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. The
	 * delayed show and finish messages therefore run on that thread, alongside the views they
	 * touch.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showObjectLayout();
				break;
			case 2:
				finish();
				// Called right after finish so that this fade replaces the default exit
				// transition.
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	void onBookClick() {
		AppUtils.logMessage("HotelDetailPreviewActivity",
				"The button of yuding is clicked.");
		// Without a user the preview stays open behind the login screen. With a user the order
		// screen opens and the preview plays its own exit.
		if (MyApplication.getUser() == null) {
		AppUtils.logMessage("HotelDetailPreviewActivity","unlogin.");
		AppUtils.startActivitySlideIn(this, WXEntryActivity.createIntent(this, "", "",
				"", 1));
    	}
		else
		{
			// Only the hotel, both positions and both dates are forwarded; roomDetailInfo is not
			// put on this intent.
			AppUtils.startActivitySlideIn(this, HotelSubmitOrderActivity_.intentBuilder(
					this).childPosition(childPosition).groupPosition(groupPosition).hotelDetailInfo(hotelDetailInfo)
					.arrivalDate(arrivalDate).departureDate(departureDate).build());
			exit();
		}

	}

	void onOutsideClick() {
		AppUtils.logMessage("HotelDetailPreviewActivity",
				"the current of page is destory.");
		exit();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back is consumed on key up so that it runs the slide-down and delayed finish instead of
		// closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppUtils.logMessage("HotelDetailPreviewActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppUtils.logMessage("HotelDetailPreviewActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.logMessage("HotelDetailPreviewActivity", "onDestroy.");
	}

	/**
	 * The 100 ms delay lets the layout be measured first. showObjectLayout reads
	 * sheetLayout.getHeight(), which is 0 before layout and would give no visible slide.
	 */
	void afterViews() {
		AppUtils.logMessage("HotelDetailPreviewActivity", "afterViews.");
		fillViews();
		handler.sendEmptyMessageDelayed(1, 100);
	}

	private void fillViews() {

		// With a null room detail the views keep their layout defaults, and the sheet still slides
		// in.
		if (roomDetailInfo != null) {
			String imageUrl = roomDetailInfo.getImageUrl();
			loadImage(previewIcon, previewIconDefault, imageUrl);
			nameText.setText(String.format(
					getString(R.string.hotel_group_room_format),
					roomDetailInfo.getRoomName(),
					roomDetailInfo.getPriceList().get(childPosition)
							.getRatePlanName()));

			// The average price of the chosen rate is formatted into the price template before
			// being styled by setPriceText.
			String price = AppUtils
					.getStringOrUnknown(
							this,
							String.format(
									getString(R.string.hotel_group_price_1),
									roomDetailInfo.getPriceList()
											.get(childPosition).getAvgPrice()));

			setPriceText(price);
			fillCashBack();
			ratePlanText.setText(roomDetailInfo.getPriceList()
					.get(childPosition).getRatePlanName());
			bedText.setText(roomDetailInfo.getBedDescription());
			breakfastText.setText(roomDetailInfo.getPriceList()
					.get(childPosition).getZaoCan());
			floorText.setText(String.format(
					getString(R.string.hotel_group_room_format_3),
					roomDetailInfo.getFloor()));
			fillBroadband();
			fillWifi();
		}
	}

	/**
	 * The first character is sized to 14 dp and the rest is bold. The string needs at least one
	 * character, because both spans touch index 1.
	 */
	private void setPriceText(String price) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(price);
		ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 1,
				price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceText.setText(ssb);
	}

	private void fillWifi() {
		int wifi = AppUtils.parseIntSafe(roomDetailInfo.getHasWifi());
		// -1 means no wifi, 0 means paid and 1 means free; any other parsed value leaves wifiText
		// as it was.
		switch (wifi) {
		case -1:
			wifiText.setText(R.string.hotel_no_wifi);
			break;
		case 0:
			wifiText.setText(R.string.hotel_charge_wifi);
			break;
		case 1:
			wifiText.setText(R.string.hotel_free_wifi);
			break;
		default:
			break;
		}
	}

	private void fillBroadband() {
		// Unlike wifi, broadband is matched as raw strings: "-" means none, "1" free and "0" paid.
		// An empty or other value leaves the text untouched.
		if (!TextUtils.isEmpty(roomDetailInfo.getHasBroadnet())) {
			if ("-".equals(roomDetailInfo.getHasBroadnet())) {
				broadbandText.setText(R.string.hotel_no_youxian);
			} else if ("1".equals(roomDetailInfo.getHasBroadnet())) {
				broadbandText.setText(R.string.hotel_free_youxian);
			} else if ("0".equals(roomDetailInfo.getHasBroadnet())) {
				broadbandText.setText(R.string.hotel_charge_youxian);
			}
		}
	}

	/**
	 * Only one of the two image views is visible at a time. The placeholder view shows while
	 * loading, on failure, on cancel and on a null bitmap; the real icon shows only when a bitmap
	 * arrives. With an empty URL neither visibility is changed.
	 */
	private void loadImage(final ImageView ivIcon, final ImageView ivIconDefault,
			String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageUtils.displayImageWithListener(imageUrl, ivIcon,
					R.drawable.img_default, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							ivIcon.setVisibility(View.INVISIBLE);
							ivIconDefault.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							ivIcon.setVisibility(View.INVISIBLE);
							ivIconDefault.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
							if (bitmap == null) {
								ivIcon.setVisibility(View.INVISIBLE);
								ivIconDefault.setVisibility(View.VISIBLE);
							} else {
								ivIcon.setVisibility(View.VISIBLE);
								ivIconDefault.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							ivIcon.setVisibility(View.INVISIBLE);
							ivIconDefault.setVisibility(View.VISIBLE);
						}

					});
		} else {
			AppUtils.logMessage("HotelDetailPreviewActivity",
					"the imageurl is empty!");
		}
	}

	private void fillCashBack() {
		// The cash-back row is shown only when the chosen rate has a non-empty cash back, and its
		// first character is shrunk to 8 dp.
		if (!TextUtils.isEmpty(roomDetailInfo.getPriceList()
				.get(childPosition).getCashBack())) {
			cashBackLayout.setVisibility(View.VISIBLE);
			String text = String.format(
					getString(R.string.hotel_group_price_2),
					roomDetailInfo.getPriceList().get(childPosition)
							.getCashBack());
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			ssb.setSpan(new AbsoluteSizeSpan(8, true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			cashBackText.setText(ssb);
		} else {
			cashBackLayout.setVisibility(View.GONE);
			AppUtils.logMessage("HotelDetailPreviewActivity",
					"the cashback is empty.");
		}
	}

	void exit() {
		hideObjectLayout();
		// The finish message waits 500 ms, which is longer than the 400 ms slide, so the sheet is
		// off screen before the activity closes.
		handler.sendEmptyMessageDelayed(2, 500);

	}

	private void hideObjectLayout() {
		// Translating from 0 to the sheet's height moves it down by exactly its own height, out of
		// view.
		Animation animation = new TranslateAnimation(0, 0, 0,
				sheetLayout.getHeight());
		animation.setDuration(400);
		animation.setFillAfter(true);
		// Clears a slide-up that may still be running so that the two animations do not fight.
		sheetLayout.clearAnimation();
		sheetLayout.setAnimation(animation);
		// Setting INVISIBLE at once still lets the attached animation draw, and the sheet stays
		// hidden after the animation ends.
		sheetLayout.setVisibility(View.INVISIBLE);
	}

	private void showObjectLayout() {
		// Starting one sheet height below its resting place and ending at 0 slides the sheet up
		// into place. It is made visible first so that the slide is drawn.
		Animation animation = new TranslateAnimation(0, 0,
				sheetLayout.getHeight(), 0);
		animation.setDuration(400);
		animation.setFillAfter(true);
		sheetLayout.setVisibility(View.VISIBLE);
		sheetLayout.setAnimation(animation);
	}
}
