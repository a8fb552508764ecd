/*
 * Wires the views, click handlers and phone extra of BindPhoneActivity. The phone extra is read
 * before the base onCreate, then the layout is set. Setting content triggers onViewChanged, which
 * binds four views and three handlers and then calls initialize, so updateViews sees both the
 * views and the phone. IntentBuilder returns its intent rather than starting it.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class BindPhoneActivity_ extends BindPhoneActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The previous notifier is saved so it can be put back once registration on injectionHelper is
    // done.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
    initInjector(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Triggers onViewChanged through the setContentView override, and initialize with it.
    setContentView(R.layout.activity_bind_phone);
  }

  private void initInjector(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras();
  }

  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.injectionHelper.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injectionHelper.notifyViewChanged(this);
  }

  public static IntentBuilder newBuilder(Context context)
  {
    return new IntentBuilder(context);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Below SDK 5 a first back press also calls onBackPressed, then the base onKeyDown runs and
    // consumes the key.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews viewFinder)
  {
    this.authCodeEdit = ((EditText)viewFinder.findViewById(R.id.etBindPhoneAuthCode));
    this.phoneEdit = ((EditText)viewFinder.findViewById(R.id.etBindPhoneNo));
    this.getCodeButton = ((Button)viewFinder.findViewById(R.id.btnGetBindPhoneCode));
    this.titleView = ((TextView)viewFinder.findViewById(R.id.tvTitle));

    // The back icon is not stored in a field; it only gets a handler, and only if found.
    View localView = viewFinder.findViewById(R.id.ivBack);
    if (localView != null) {
      localView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
          BindPhoneActivity_.this.goBack();
        }
      });
    }
    if ((localView = viewFinder.findViewById(R.id.btnBindPhoneConfirm)) != null) {
      localView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
          BindPhoneActivity_.this.bindPhone();
        }
      });
    }
    if ((localView = viewFinder.findViewById(R.id.btnGetBindPhoneCode)) != null) {
      localView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
          BindPhoneActivity_.this.sendCode();
        }
      });
    }
    // Last, because updateViews dereferences titleView and phoneEdit.
    initialize();
  }

  /**
   * Without the key phone stays ""; a key with a null value stores null, which TextUtils.isEmpty
   * treats as empty.
   */
  private void injectExtras()
  {
    Bundle extras;
    if ((extras = getIntent().getExtras()) != null)
      if (extras.containsKey("phone"))
        this.phone = extras.getString("phone");
  }

  @Override
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    injectExtras();
  }

  public static class IntentBuilder
  {
    private Context context;
    private final Intent intent;

    public IntentBuilder(Context context)
    {
      this.context = context;
      this.intent = new Intent(context, BindPhoneActivity_.class);
    }

    public Intent build() {
      // Returns the builder's own intent, so a later setPhone also changes an intent already
      // returned.
      return this.intent;
    }

    public IntentBuilder setPhone(String phone)
    {
      // The key must match the one read in injectExtras.
      this.intent.putExtra("phone", phone);
      return this;
    }
  }
}
