/*
 * Binds the preview activity to its layout and intent extras. onCreate puts its own notifier in
 * place so that it can register itself, loads the extras into the parent's fields, runs the
 * parent's onCreate, and then sets the layout. Setting the layout makes the notifier call
 * onViewChanged, which looks up every view by id, wires the two clicks and calls afterViews.
 * Because of this order, the extras are already set when fillViews runs. IntentBuilder writes the
 * same extra keys that loadExtras reads.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomDetailInfo;

public final class HotelDetailPreviewActivity_ extends
		HotelDetailPreviewActivity implements HasViews,
		OnViewChangedListener {

	/**
	 * Holds the listeners registered during onCreate and notifies them each time a content view is
	 * set.
	 */
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes viewHelper the current notifier so that registerOnViewChangedListener in
		// initFromBundle lands in it. The previous notifier is restored once super.onCreate
		// returns.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Must come after the extras are loaded, because this call leads through onViewChanged to
		// afterViews and fillViews.
		setContentView(R.layout.activity_hotel_detail_preview);
	}

	private void initFromBundle(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		loadExtras();
	}

	/**
	 * Every overload notifies, so setting a layout again repeats the lookups, the click wiring and
	 * afterViews, which plays another slide-in.
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewHelper.notifyViewChanged(this);
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewHelper.notifyViewChanged(this);
	}

	public void setContentView(View view) {
		super.setContentView(view);
		viewHelper.notifyViewChanged(this);
	}

	public static HotelDetailPreviewActivity_.IntentBuilder intentBuilder(Context context) {
		return new HotelDetailPreviewActivity_.IntentBuilder(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only below Eclair is back sent on to onBackPressed from key down; on later versions the
		// parent's onKeyUp handles back.
		if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// A missing id leaves the matching field null, because findViewById returns null for ids
		// it cannot find.
		ratePlanText = (TextView) finder.findViewById(R.id.tvHotelPreviewHas);
		cashBackLayout = (LinearLayout) finder.findViewById(R.id.llHotelPreviewCashBack);
		rootLayout = (RelativeLayout) finder.findViewById(R.id.rlHotelPreview);
		broadbandText = (TextView) finder.findViewById(R.id.tvHotelPreviewFreeYouXian);
		wifiText = (TextView) finder.findViewById(R.id.tvHotelPreviewFreeWuXian);
		breakfastText = (TextView) finder.findViewById(R.id.tvHotelPreviewDangzao);
		bedText = (TextView) finder.findViewById(R.id.tvHotelPreviewCancelFree);
		nameText = (TextView) finder.findViewById(R.id.tvHotelPreviewName);
		previewIconDefault = (ImageView) finder.findViewById(R.id.ivHotelPreviewPreviewIconDefault);
		sheetLayout = (LinearLayout) finder.findViewById(R.id.llHotelPreviewObject);
		priceText = (TextView) finder.findViewById(R.id.tvHotelPreviewPrice);
		floorText = (TextView) finder.findViewById(R.id.tvHotelPreviewFloor);
		bookButton = (Button) finder.findViewById(R.id.btnYuding);
		previewIcon = (ImageView) finder.findViewById(R.id.ivHotelPreviewPreviewIcon);
		cashBackText = (TextView) finder.findViewById(R.id.tvHotelPreviewCashBack);
		View view;
		// Only the click wiring is null-checked; the field assignments above are not.
		view = finder.findViewById(R.id.btnYuding);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					onBookClick();
				}

			});
		}
		// A tap on the root layout counts as an outside tap and closes the preview.
		view = finder.findViewById(R.id.rlHotelPreview);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					onOutsideClick();
				}

			});
		}
		// Runs last so that every field used by fillViews and the animations is already bound.
		afterViews();
	}

	/**
	 * Each extra is read only if its key is present, so a missing key keeps the previous value:
	 * null for objects and 0 for positions. The keys, including the spelling "mDepatureDate", must
	 * match those used by IntentBuilder.
	 */
	private void loadExtras() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey("mDepatureDate")) {
				departureDate = extras_.getString("mDepatureDate");
			}
			if (extras_.containsKey("HotelDetailInfo")) {
				hotelDetailInfo = ((HotelDetailInfo) extras_.getSerializable("HotelDetailInfo"));
			}
			if (extras_.containsKey("groupPosition")) {
				groupPosition = extras_.getInt("groupPosition");
			}
			if (extras_.containsKey("mArrivalDate")) {
				arrivalDate = extras_.getString("mArrivalDate");
			}
			if (extras_.containsKey("HotelRoomDetailInfo")) {
				roomDetailInfo = ((HotelRoomDetailInfo) extras_.getSerializable("HotelRoomDetailInfo"));
			}
			if (extras_.containsKey("childPosition")) {
				childPosition = extras_.getInt("childPosition");
			}
		}
	}

	/**
	 * Reloads the fields from a new intent but does not refill the views.
	 */
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		loadExtras();
	}

	/**
	 * Each with method stores one extra under the key that loadExtras reads and returns the
	 * builder for chaining; start launches it with the stored context.
	 */
	public static class IntentBuilder {

		private Context context;
		private final android.content.Intent intent;

		public IntentBuilder(Context context) {
			this.context = context;
			// The explicit target is this subclass, so the extras reach loadExtras.
			intent = new android.content.Intent(context, HotelDetailPreviewActivity_.class);
		}

		public void start() {
			context.startActivity(intent);
		}

		public HotelDetailPreviewActivity_.IntentBuilder withDepartureDate(String departureDate) {
			intent.putExtra("mDepatureDate", departureDate);
			return this;
		}

		public HotelDetailPreviewActivity_.IntentBuilder withHotelDetailInfo(HotelDetailInfo hotelDetailInfo) {
			intent.putExtra("HotelDetailInfo", hotelDetailInfo);
			return this;
		}

		public HotelDetailPreviewActivity_.IntentBuilder withGroupPosition(int groupPosition) {
			intent.putExtra("groupPosition", groupPosition);
			return this;
		}

		public HotelDetailPreviewActivity_.IntentBuilder withArrivalDate(String arrivalDate) {
			intent.putExtra("mArrivalDate", arrivalDate);
			return this;
		}

		public HotelDetailPreviewActivity_.IntentBuilder withRoomDetailInfo(HotelRoomDetailInfo roomDetailInfo) {
			intent.putExtra("HotelRoomDetailInfo", roomDetailInfo);
			return this;
		}

		public HotelDetailPreviewActivity_.IntentBuilder withChildPosition(int childPosition) {
			intent.putExtra("childPosition", childPosition);
			return this;
		}

	}

}
