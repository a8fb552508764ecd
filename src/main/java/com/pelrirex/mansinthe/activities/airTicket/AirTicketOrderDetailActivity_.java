/*
 * Adds view binding and intent-extra reading on top of AirTicketOrderDetailActivity, and offers a
 * builder for intents that open it. onCreate swaps in this class's own view-change notifier,
 * registers the activity as a listener and reads the extras, then calls the parent onCreate and
 * restores the previous notifier. setContentView then fires the notifier, which runs
 * onViewChanged. onViewChanged looks up every view field, attaches click handlers and finally
 * calls onCreateInit. The builder writes the same extra keys that injectExtras reads, so the two
 * must change together.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.views.ParallaxScrollView;
import com.pelrirex.mansinthe.views.MyListView;
import com.pelrirex.mansinthe.views.SimplePopView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class AirTicketOrderDetailActivity_ extends AirTicketOrderDetailActivity
				implements HasViews, OnViewChangedListener
{
	/**
	 * Private notifier owned by this activity; every setContentView overload fires it so that
	 * onViewChanged runs after any layout change.
	 */
	private final OnViewChangedNotifier helper;

	public AirTicketOrderDetailActivity_()
	{
		this.helper = new OnViewChangedNotifier();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		// replaceNotifier makes this.helper the current notifier and returns the previous one, so
		// the registration inside initInjection lands on this activity's own notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.helper);
		// Extras are read before the parent onCreate runs, so the order id and back flag are
		// already set when the parent code executes.
		initInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Puts the previous notifier back so that other code building views later does not
		// register with this activity's notifier.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This runs after the notifier is restored, but the overridden setContentView calls
		// helper.notifyViewChanged directly, so onViewChanged still runs here.
		setContentView(com.pelrirex.mansinthe.R.layout.activity_airticket_order_detail);
	}

	private void initInjection(Bundle paramBundle)
	{
		// Registers with whichever notifier is current, which onCreate has just set to
		// this.helper.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras();
	}

	public void setContentView(int paramInt)
	{
		super.setContentView(paramInt);
		this.helper.notifyViewChanged(this);
	}

	public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
	{
		super.setContentView(paramView, paramLayoutParams);
		this.helper.notifyViewChanged(this);
	}

	public void setContentView(View paramView)
	{
		super.setContentView(paramView);
		this.helper.notifyViewChanged(this);
	}

	/**
	 * Static entry point so callers can chain setOrderId and setFromCreate and then call build to
	 * get the intent.
	 */
	public static OrderDetailIntentBuilder intentBuilder(Context paramContext)
	{
		return new OrderDetailIntentBuilder(paramContext);
	}

	/**
	 * Runs after each setContentView. findViewById returns null for an id that is missing from the
	 * layout, so a field can be left null. A view of a different type than its cast causes a
	 * ClassCastException.
	 */
	public void onViewChanged(HasViews hasViews)
	{
		this.passengerArrowView = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivPassengerDivider));
		this.rebateText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvRebate));
		this.statusLabelTwo = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvStat3));
		this.arriveClockText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvArriveTime));
		this.departAirportText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvDepartTerminal));
		this.departDayText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvDepartDate));
		this.durationText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvAirDuration));
		this.actionButton = ((Button) hasViews.findViewById(com.pelrirex.mansinthe.R.id.btnRefund));
		this.statusLabelOne = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvStat2));
		this.departCityText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvDepartCity));
		this.priceLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llBtn));
		this.pendingPayText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvOrderCommit));
		this.statusLabelThree = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvStat4));
		this.departClockText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvDepartTime));
		this.transferText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvAirTransfer));
		this.statusTipLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llStatTip));
		this.arriveAirportText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvArriveTerminal));
		this.contactLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llContact));
		this.passengerSectionIcon = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivAddPassenger));
		this.passengerCountText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvPassenger));
		this.airLogoView = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivAirCompanyLogo));
		this.statusTipText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvStatTip));
		this.flightLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llAirInfo));
		this.contactDetailLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llContactInfo));
		this.statusIconOne = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivCircle2));
		this.priceDetailPopView = ((SimplePopView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llPop));
		this.statusTipIcon = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivStatTip));
		this.contactNameText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvContactName));
		this.orderHintText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvOrderID));
		this.contentLayout = ((RelativeLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.rlLayout));
		this.totalPriceText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvTotalPrice));
		this.contactMobileText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvContactPhone));
		this.scrollView = ((ParallaxScrollView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.svMain));
		this.arriveCityText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvArriveCity));
		this.passengerLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llPassenger));
		this.titleText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvTitle));
		this.departDateText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvArriveDate));
		this.statusIconTwo = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivCircle3));
		this.flightSectionIcon = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivAddPassengerDivider));
		this.pullToRefreshLayout = ((PullToRefreshLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ptr_layout));
		this.rebateLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llRebate));
		this.payLayout = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llReimburse));
		this.flightNoticeView = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvDate));
		this.flightInfoText = ((TextView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvAirCompanyName));
		this.priceDetailContainer = ((LinearLayout) hasViews.findViewById(com.pelrirex.mansinthe.R.id.llPopContent));
		this.passengerListView = ((MyListView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.lvPassengers));
		this.statusIconThree = ((ImageView) hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivCircle4));
		// Unlike the field lookups, the clickable views are null-checked, so a layout without one
		// of these ids just skips that listener.
		View rebateContentView = hasViews.findViewById(com.pelrirex.mansinthe.R.id.llRebateContent);
		if (rebateContentView != null)
			rebateContentView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramView)
				{
					AirTicketOrderDetailActivity_.this.consultantIcon();
				}
			});
		View refundView = hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvRefund);
		if (refundView != null)
			refundView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramView)
				{
					AirTicketOrderDetailActivity_.this.showTgqDialog();
				}
			});
		View reimburseHintView = hasViews.findViewById(com.pelrirex.mansinthe.R.id.llReimburseHint);
		if (reimburseHintView != null)
			reimburseHintView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramView)
				{
					AirTicketOrderDetailActivity_.this.callBillContact();
				}
			});
		View orderCommitView = hasViews.findViewById(com.pelrirex.mansinthe.R.id.tvOrderCommit);
		if (orderCommitView != null)
			orderCommitView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramView)
				{
					AirTicketOrderDetailActivity_.this.goToCheckStand();
				}
			});
		View backView = hasViews.findViewById(com.pelrirex.mansinthe.R.id.ivBack);
		if (backView != null)
			backView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramView)
				{
					AirTicketOrderDetailActivity_.this.goBack();
				}
			});
		// Called last so that every view field above is already assigned when the activity's own
		// setup code runs.
		onCreateInit();
	}

	private void injectExtras()
	{
		// With no extras the fields keep their defaults. Each key overwrites its field only when
		// present.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("fromCreate"))
				this.openOrdersOnBack = extras.getBoolean("fromCreate");
			if (extras.containsKey("orderID"))
				this.orderId = extras.getString("orderID");
		}
	}

	public void setIntent(Intent intent)
	{
		super.setIntent(intent);
		// Re-reads the extras when a new intent is set, so orderId and openOrdersOnBack follow it.
		// A key absent from the new intent leaves the old value in place.
		injectExtras();
	}

	/**
	 * The extra keys "fromCreate" and "orderID" must match the keys read in injectExtras.
	 */
	public static class OrderDetailIntentBuilder
	{
		private Context context;
		private final Intent intent;

		public OrderDetailIntentBuilder(Context paramContext)
		{
			this.context = paramContext;
			// The intent targets this subclass, not the parent activity, so the binding and extra
			// injection above run when it opens.
			this.intent = new Intent(paramContext, AirTicketOrderDetailActivity_.class);
		}

		public Intent build()
		{
			// Returns the same Intent instance each time, so setter calls made after build still
			// change an intent already handed out.
			return this.intent;
		}

		public OrderDetailIntentBuilder setFromCreate(boolean fromCreate)
		{
			this.intent.putExtra("fromCreate", fromCreate);
			return this;
		}

		public OrderDetailIntentBuilder setOrderId(String orderID)
		{
			this.intent.putExtra("orderID", orderID);
			return this;
		}
	}
}
