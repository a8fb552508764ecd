/*
 * Wraps the payment-success screen. Before the base onCreate runs, it reads the order extras into
 * fields. Once the layout is set, it looks up the views, wires three button clicks to handlers and
 * calls initUi. A per-instance OnViewChangedNotifier links the two steps: it is the current
 * notifier only while this activity registers as its listener, and every setContentView overload
 * fires it, so view binding reruns whenever the content is replaced. The nested builder writes the
 * same extra keys that the activity reads.
 */
package com.pelrirex.mansinthe.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class CheckStandPaySuccessActivity_ extends CheckStandPaySuccessActivity implements HasViews, OnViewChangedListener {
   /**
    * Holds this activity as its registered listener. It is swapped in as the static current
    * notifier only during onCreate, so the registration in initialize lands here.
    */
   private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();


   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The order matters here. The notifier must be current before initialize registers the
      // listener, and the extras are read before the base onCreate runs. The previous notifier is
      // restored afterwards, before any content is set.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
      this.initialize(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // Setting the content calls notifyViewChanged, which in turn calls onViewChanged. The view
      // fields stay null until this line has run.
      this.setContentView(R.layout.activity_checkstand_pay_success);
   }

   private void initialize(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.initAll();
   }

   @Override
   public void setContentView(int layoutResID) {
      super.setContentView(layoutResID);
      // Rebinding after every content change keeps the view fields pointing at the views of the
      // layout currently in use.
      this.viewBinder.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      this.viewBinder.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view) {
      super.setContentView(view);
      this.viewBinder.notifyViewChanged(this);
   }

   public static CheckStandPaySuccessActivity_.CheckStandPaySuccessIntentBuilder intentBuilder(Context context) {
      return new CheckStandPaySuccessActivity_.CheckStandPaySuccessIntentBuilder(context);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // Each field takes whatever findViewById returns, which is null when the id is absent from
      // the layout in use.
      this.tvCheckStandPayPrice = (TextView)hasViews.findViewById(R.id.tvCheckStandPayPrice);
      this.travelBackButton = (Button)hasViews.findViewById(R.id.btnCheckStandSuccessTravelBack);
      this.ivBack = (ImageView)hasViews.findViewById(R.id.ivBack);
      this.orderNameText = (TextView)hasViews.findViewById(R.id.tvCheckStandOrderName);
      this.titleText = (TextView)hasViews.findViewById(R.id.tvTitle);
      this.airTicketLayout = (LinearLayout)hasViews.findViewById(R.id.llAirTicket);
      this.orderIdText = (TextView)hasViews.findViewById(R.id.tvCheckStandOrderID);
      // The action button gets two roles here: it is bound to travelBackButton and it also closes the
      // screen through onCloseClick.
      View view = hasViews.findViewById(R.id.btnCheckStandSuccessTravelBack);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               CheckStandPaySuccessActivity_.this.onCloseClick();
            }
         });
      }

      // The second button leads to onOrderDetailClick. Its view is only looked up here to attach
      // the listener and is not kept in a field.
      view = hasViews.findViewById(R.id.btnCheckStandSuccessAirBack);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               CheckStandPaySuccessActivity_.this.onOrderDetailClick();
            }
         });
      }

      view = hasViews.findViewById(R.id.btnCheckStandSuccessAirBook);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               CheckStandPaySuccessActivity_.this.onAirTicketClick();
            }
         });
      }

      // initUi runs last, after every view field and click listener is in place, so it can fill
      // the views from the values that initAll read.
      this.initUi();
   }

   private void initAll() {
      // Each key is read only if it is present, so a missing key leaves its field at its previous
      // value. Keys map to differently named fields: order_name fills title, pay_price fills
      // amount and order_id fills orderIds.
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         if(extras.containsKey("flag")) {
            this.flag = extras.getInt("flag");
         }

         if(extras.containsKey("order_name")) {
            this.title = extras.getString("order_name");
         }

         if(extras.containsKey("rebate")) {
            this.rebate = extras.getString("rebate");
         }

         if(extras.containsKey("pay_price")) {
            this.amount = extras.getString("pay_price");
         }

         if(extras.containsKey("order_id")) {
            this.orderIds = extras.getString("order_id");
         }
      }

   }

   @Override
   public void setIntent(Intent newIntent) {
      // On a new intent the extras are re-read, which updates only the keys that intent carries.
      // Views already showing the old values are not refreshed here.
      super.setIntent(newIntent);
      this.initAll();
   }

   /**
    * Chains setters onto one Intent aimed at this activity. For example,
    * intentBuilder(ctx).setFlag(1).setOrderId("A").build() yields the extras flag=1 and
    * order_id="A", which initAll reads back into flag and orderIds.
    */
   public static class CheckStandPaySuccessIntentBuilder {
      private Context context;
      private final Intent intent;


      public CheckStandPaySuccessIntentBuilder(Context context) {
         this.context = context;
         this.intent = new Intent(context, CheckStandPaySuccessActivity_.class);
      }

      public Intent build() {
         // Returns the same Intent instance on every call, so setters called after build still
         // change it.
         return this.intent;
      }

      public CheckStandPaySuccessActivity_.CheckStandPaySuccessIntentBuilder setFlag(int flag) {
         this.intent.putExtra("flag", flag);
         return this;
      }

      public CheckStandPaySuccessActivity_.CheckStandPaySuccessIntentBuilder setOrderName(String orderName) {
         this.intent.putExtra("order_name", orderName);
         return this;
      }

      public CheckStandPaySuccessActivity_.CheckStandPaySuccessIntentBuilder setRebate(String rebate) {
         this.intent.putExtra("rebate", rebate);
         return this;
      }

      public CheckStandPaySuccessActivity_.CheckStandPaySuccessIntentBuilder setPayPrice(String payPrice) {
         this.intent.putExtra("pay_price", payPrice);
         return this;
      }

      public CheckStandPaySuccessActivity_.CheckStandPaySuccessIntentBuilder setOrderId(String orderId) {
         this.intent.putExtra("order_id", orderId);
         return this;
      }
   }
}
