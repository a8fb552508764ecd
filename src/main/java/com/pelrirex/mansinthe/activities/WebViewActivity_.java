/*
 * Supplies the view binding and intent plumbing that WebViewActivity depends on. onCreate reads
 * the need_login, url and need_js extras before super.onCreate. setContentView then notifies
 * onViewChanged, which binds the views, attaches the button listeners and finally calls setup to
 * start loading. WebViewActivityIntentBuilder writes the same extra keys that readIntentExtras
 * reads.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.MyWebView;

public final class WebViewActivity_ extends WebViewActivity implements HasViews, OnViewChangedListener {
   private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Swapping in this activity's notifier lets injectFields register onViewChanged with it. The
      // previous notifier is restored after super.onCreate, and the layout is set afterwards so
      // the views exist when onViewChanged runs.
      OnViewChangedNotifier oldViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
      this.injectFields(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(oldViewHelper);
      this.setContentView(R.layout.acticity_webview);
   }

   private void injectFields(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.readIntentExtras();
   }

   @Override
   public void setContentView(int resId) {
      super.setContentView(resId);
      // Each setContentView variant fires onViewChanged, so setting content again rebinds the
      // views and calls setup again.
      this.viewHelper.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view, ViewGroup.LayoutParams params) {
      super.setContentView(view, params);
      this.viewHelper.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View view) {
      super.setContentView(view);
      this.viewHelper.notifyViewChanged(this);
   }

   public static WebViewActivity_.WebViewActivityIntentBuilder intentBuilder(Context context) {
      return new WebViewActivity_.WebViewActivityIntentBuilder(context);
   }

   public static WebViewActivity_.WebViewActivityIntentBuilder intentBuilder(Fragment fragment) {
      return new WebViewActivity_.WebViewActivityIntentBuilder(fragment);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Below ECLAIR, back is also routed to onBackPressed; on every version the event then
      // reaches WebViewActivity.onKeyDown.
      if(SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) {
         if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
         }
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onViewChanged(HasViews finder) {
      // Fields are read by id without null checks; the listeners below are attached only when
      // their view exists.
      this.ivBack = (ImageView)finder.findViewById(R.id.ivBack);
      this.ibForward = (ImageButton)finder.findViewById(R.id.ibForward);
      this.ibBack = (ImageButton)finder.findViewById(R.id.ibBack);
      this.wvContent = (MyWebView)finder.findViewById(R.id.wvContent);
      this.rlNavigator = (RelativeLayout)finder.findViewById(R.id.rlNavigator);
      this.tvTitle = (TextView)finder.findViewById(R.id.tvTitle);
      View view = finder.findViewById(R.id.ibRefresh);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.reload();
            }
         });
      }

      view = finder.findViewById(R.id.ibBack);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.goBack();
            }
         });
      }

      view = finder.findViewById(R.id.ibForward);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.goForward();
            }
         });
      }

      view = finder.findViewById(R.id.ivBack);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.finishWithConfirm();
            }
         });
      }

      // setup must run last, after all view fields are assigned.
      this.setup();
   }

   /**
    * Only keys present in the extras overwrite fields; otherwise needLogin stays false, url null
    * and needJs true.
    */
   private void readIntentExtras() {
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         if(extras.containsKey("need_login")) {
            this.needLogin = extras.getBoolean("need_login");
         }

         if(extras.containsKey("url")) {
            this.url = extras.getString("url");
         }

         if(extras.containsKey("need_js")) {
            this.needJs = extras.getBoolean("need_js");
         }
      }

   }

   @Override
   public void setIntent(Intent newIntent) {
      // A new intent updates the fields but does not reload the page, since setup is not called
      // here.
      super.setIntent(newIntent);
      this.readIntentExtras();
   }

   public static class WebViewActivityIntentBuilder {
      private Context context;
      private final Intent intent;
      private Fragment fragment;

      public WebViewActivityIntentBuilder(Context context) {
         this.context = context;
         this.intent = new Intent(context, WebViewActivity_.class);
      }

      /**
       * The fragment's activity is used as context, so the fragment has to be attached when the
       * builder is made.
       */
      public WebViewActivityIntentBuilder(Fragment fragment) {
         this.fragment = fragment;
         this.context = fragment.getActivity();
         this.intent = new Intent(this.context, WebViewActivity_.class);
      }

      /**
       * Returns the intent itself, so later builder calls still change it.
       */
      public Intent get() {
          return this.intent;
      }

      public WebViewActivity_.WebViewActivityIntentBuilder needLogin(boolean needLogin) {
         this.intent.putExtra("need_login", needLogin);
         return this;
      }

      public WebViewActivity_.WebViewActivityIntentBuilder url(String url) {
         this.intent.putExtra("url", url);
         return this;
      }

      public WebViewActivity_.WebViewActivityIntentBuilder needJs(boolean needJs) {
         this.intent.putExtra("need_js", needJs);
         return this;
      }
   }
}
