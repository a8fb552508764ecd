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
   public void onCreate(Bundle arg2) {
      OnViewChangedNotifier oldViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
      this.injectFields(arg2);
      super.onCreate(arg2);
      OnViewChangedNotifier.replaceNotifier(oldViewHelper);
      this.setContentView(R.layout.acticity_webview);
   }

   private void injectFields(Bundle arg0) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.readIntentExtras();
   }

   @Override
   public void setContentView(int resId) {
      super.setContentView(resId);
      this.viewHelper.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View arg1, ViewGroup.LayoutParams arg2) {
      super.setContentView(arg1, arg2);
      this.viewHelper.notifyViewChanged(this);
   }

   @Override
   public void setContentView(View arg1) {
      super.setContentView(arg1);
      this.viewHelper.notifyViewChanged(this);
   }

   public static WebViewActivity_.WebViewActivityIntentBuilder intentBuilder(Context arg2) {
      return new WebViewActivity_.WebViewActivityIntentBuilder(arg2);
   }

   public static WebViewActivity_.WebViewActivityIntentBuilder intentBuilder(Fragment arg2) {
      return new WebViewActivity_.WebViewActivityIntentBuilder(arg2);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent arg3) {
      if(SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) {
         if(keyCode == KeyEvent.KEYCODE_BACK && arg3.getRepeatCount() == 0) {
            this.onBackPressed();
         }
      }

      return super.onKeyDown(keyCode, arg3);
   }

   @Override
   public void onViewChanged(HasViews finder) {
      this.ivBack = (ImageView)finder.findViewById(R.id.ivBack);
      this.ibForward = (ImageButton)finder.findViewById(R.id.ibForward);
      this.ibBack = (ImageButton)finder.findViewById(R.id.ibBack);
      this.wvContent = (MyWebView)finder.findViewById(R.id.wvContent);
      this.rlNavigator = (RelativeLayout)finder.findViewById(R.id.rlNavigator);
      this.tvTitle = (TextView)finder.findViewById(R.id.tvTitle);
      View iButton = finder.findViewById(R.id.ibRefresh);
      if(iButton != null) {
         iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.reload();
            }
         });
      }

      iButton = finder.findViewById(R.id.ibBack);
      if(iButton != null) {
         iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.goBack();
            }
         });
      }

      iButton = finder.findViewById(R.id.ibForward);
      if(iButton != null) {
         iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.goForward();
            }
         });
      }

      iButton = finder.findViewById(R.id.ivBack);
      if(iButton != null) {
         iButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebViewActivity_.this.finishWithConfirm();
            }
         });
      }

      this.setup();
   }

   private void readIntentExtras() {
      Bundle arg0 = this.getIntent().getExtras();
      if(arg0 != null) {
         if(arg0.containsKey("need_login")) {
            this.needLogin = arg0.getBoolean("need_login");
         }

         if(arg0.containsKey("url")) {
            this.url = arg0.getString("url");
         }

         if(arg0.containsKey("need_js")) {
            this.needJs = arg0.getBoolean("need_js");
         }
      }

   }

   @Override
   public void setIntent(Intent arg1) {
      super.setIntent(arg1);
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

      public WebViewActivityIntentBuilder(Fragment fragment) {
         this.fragment = fragment;
         this.context = fragment.getActivity();
         this.intent = new Intent(this.context, WebViewActivity_.class);
      }

      public Intent get() {
          return this.intent;
      }

      public WebViewActivity_.WebViewActivityIntentBuilder needLogin(boolean arg2) {
         this.intent.putExtra("need_login", arg2);
         return this;
      }

      public WebViewActivity_.WebViewActivityIntentBuilder url(String arg2) {
         this.intent.putExtra("url", arg2);
         return this;
      }

      public WebViewActivity_.WebViewActivityIntentBuilder needJs(boolean arg2) {
         this.intent.putExtra("need_js", arg2);
         return this;
      }
   }
}
