/*
 * Extends the confirmation screen, filling its data fields from intent extras and its view fields
 * from the layout through the AndroidAnnotations notifier. onCreate reads the extras before
 * super.onCreate. setContentView then fires notifyViewChanged, which calls onViewChanged to bind
 * views, attach click handlers and finally call init, so init sees both data and views.
 * IntentBuilder writes the same extra keys that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.airTicket.AirTicketDataItem;
import com.pelrirex.mansinthe.model.airTicket.AirTicketOrderCommitRetData;
import com.pelrirex.mansinthe.views.SimplePopView;

import java.util.ArrayList;

public final class AirTicketOrderConfirmActivity_ extends AirTicketOrderConfirmActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installs this screen's notifier so that registration in initInjection reaches it; the
		// previous notifier is put back after super.onCreate.
		OnViewChangedNotifier previousInjection = OnViewChangedNotifier.replaceNotifier(injectionHelper);
		initInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousInjection);
		// Setting the layout triggers view binding and init, as every setContentView overload here
		// does.
		setContentView(R.layout.activity_airticket_order_confirm);
	}

	private void initInjection(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectionHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injectionHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectionHelper.notifyViewChanged(this);
	}

	public static AirTicketOrderConfirmActivity_.IntentBuilder intentBuilder(Context context) {
		return new AirTicketOrderConfirmActivity_.IntentBuilder(context);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// Each lookup gives null if the id is absent from the layout; the click hookups below
		// check for that before attaching.
		hourView = (TextView) finder.findViewById(R.id.tvRestHour);
		popView = (SimplePopView) finder.findViewById(R.id.llPop);
		secondView = (TextView) finder.findViewById(R.id.tvRestSecond);
		popContent = (LinearLayout) finder.findViewById(R.id.llPopContent);
		planeLayout = (LinearLayout) finder.findViewById(R.id.llPlane);
		titleView = (TextView) finder.findViewById(R.id.tvTitle);
		passengerLayout = (LinearLayout) finder.findViewById(R.id.llPassenger);
		totalPriceView = (TextView) finder.findViewById(R.id.tvOrderTotalPrice);
		payButton = (TextView) finder.findViewById(R.id.tvPay);
		minuteView = (TextView) finder.findViewById(R.id.tvRestMinute);
		rootLayout = (RelativeLayout) finder.findViewById(R.id.rlLayout);
		{
			View view = finder.findViewById(R.id.tvOrderTotalPrice);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {
						togglePopView();
					}

				});
			}
		}
		{
			View view = finder.findViewById(R.id.ivBack);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {
						exitConfirm();
					}

				});
			}
		}
		{
			View view = finder.findViewById(R.id.tvPay);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clicked) {
						goToPayment();
					}

				});
			}
		}
		// init runs last, after all views and handlers are bound.
		init();
	}

	/**
	 * An absent key leaves its field untouched, so without extras tripType stays 0 and the list
	 * and order fields stay null.
	 */
	private void injectExtras() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("passengers")) {
				passengers = (ArrayList<Passenger>) extras_.getSerializable("passengers");
			}
			if (extras_.containsKey("contactPhone")) {
				contactPhone = extras_.getString("contactPhone");
			}
			if (extras_.containsKey("retData")) {
				retData = (com.pelrirex.mansinthe.model.airTicket.AirTicketOrderCommitRetData) extras_.getSerializable("retData");
			}
			if (extras_.containsKey("contactName")) {
				contactName = extras_.getString("contactName");
			}
			if (extras_.containsKey("flights")) {
				flights = (ArrayList<AirTicketDataItem>) extras_.getSerializable("flights");
			}
			if (extras_.containsKey("type")) {
				tripType = extras_.getInt("type");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// A new intent refreshes the data fields, but nothing here redraws the views.
		super.setIntent(newIntent);
		injectExtras();
	}

	/**
	 * Builds an intent for this screen. Each with method stores one extra under the key
	 * injectExtras reads; the trip type goes under "type".
	 */
	public static class IntentBuilder {

		private final Intent intent;
		private Context context;

		public IntentBuilder(Context context) {
			this.context = context;
			intent = new Intent(context, AirTicketOrderConfirmActivity_.class);
		}

		public Intent build() {
			return intent;
		}

		public AirTicketOrderConfirmActivity_.IntentBuilder withPassengers(ArrayList<Passenger> passengers) {
			intent.putExtra("passengers", passengers);
			return this;
		}

		public AirTicketOrderConfirmActivity_.IntentBuilder withContactPhone(String contactPhone) {
			intent.putExtra("contactPhone", contactPhone);
			return this;
		}

		public AirTicketOrderConfirmActivity_.IntentBuilder withRetData(com.pelrirex.mansinthe.model.airTicket.AirTicketOrderCommitRetData retData) {
			intent.putExtra("retData", retData);
			return this;
		}

		public AirTicketOrderConfirmActivity_.IntentBuilder withContactName(String contactName) {
			intent.putExtra("contactName", contactName);
			return this;
		}

		public AirTicketOrderConfirmActivity_.IntentBuilder withFlights(ArrayList<AirTicketDataItem> flights) {
			intent.putExtra("flights", flights);
			return this;
		}

		public AirTicketOrderConfirmActivity_.IntentBuilder withType(int tripType) {
			intent.putExtra("type", tripType);
			return this;
		}

	}

}
