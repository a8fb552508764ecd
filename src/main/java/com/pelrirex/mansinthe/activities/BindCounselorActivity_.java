/*
 * Wires the views, click handlers and launch extra of BindCounselorActivity. onCreate makes its
 * own notifier the current one, registers itself and reads the counselorSummary extra before the
 * base onCreate runs. It then restores the previous notifier and sets the layout. Each
 * setContentView override notifies the listener, so onViewChanged looks up the views, attaches
 * click handlers and only then calls initialize. IntentBuilder stores the counselor item under the
 * same key that injectExtras reads.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;

public final class BindCounselorActivity_ extends BindCounselorActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
    initInjector(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the notifier is restored, because the view callback goes through injectionHelper
    // directly; it triggers onViewChanged and so initialize.
    setContentView(R.layout.activity_bind_by_uid);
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
    // Notifying after super.setContentView matters because onViewChanged looks views up with
    // findViewById, which would return null before the layout exists.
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
    // Below SDK 5 a first, non-repeated back press is routed to onBackPressed; the super result is
    // still returned in every case.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews viewFinder)
  {
    // A missing id leaves the field null; a view of another type throws ClassCastException at the
    // cast.
    this.certCodeInput = ((EditText)viewFinder.findViewById(R.id.etBindCounselorAuthCode));
    this.closeLayout = ((LinearLayout)viewFinder.findViewById(R.id.llBindCounselorUnLogin));
    this.titleText = ((TextView)viewFinder.findViewById(R.id.tvTitle));
    this.phoneInput = ((EditText)viewFinder.findViewById(R.id.etBindCounselorPhone));
    this.codeButton = ((Button)viewFinder.findViewById(R.id.btnGetAuthCode));
    this.closeText = ((TextView)viewFinder.findViewById(R.id.tvCancel));
    this.submitButton = ((Button)viewFinder.findViewById(R.id.btnBind));
    this.rootLayout = ((RelativeLayout)viewFinder.findViewById(R.id.rlTitleBg));
    this.arrowIcon = ((ImageView)viewFinder.findViewById(R.id.ivBack));
    this.formLayout = ((LinearLayout)viewFinder.findViewById(R.id.llBindCounselorContent));
    View localView;
    // Each handler is attached only if its view is found: the code button calls
    // sendVerificationCode, the bind button onBindClick and the cancel text scheduleFinish.
    if ((localView = viewFinder.findViewById(R.id.btnGetAuthCode)) != null)
      localView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View paramAnonymousView) {
            BindCounselorActivity_.this.sendVerificationCode();
          }
        });
    if ((localView = viewFinder.findViewById(R.id.btnBind)) != null)
      localView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View paramAnonymousView) {
            BindCounselorActivity_.this.onBindClick();
          }
        });
    if ((localView = viewFinder.findViewById(R.id.tvCancel)) != null)
      localView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View paramAnonymousView) {
            BindCounselorActivity_.this.scheduleFinish();
          }
        });
    // Called last so initialize sees every field above already assigned.
    initialize();
  }

  /**
   * Copies only the counselorSummary extra; with no extras or no such key
   * the field keeps its current value.
   */
  private void injectExtras()
  {
    Bundle extras;
    if ((extras = getIntent().getExtras()) != null)
    {
      if (extras.containsKey("counselorSummary"))
        this.counselorItem = ((MyCounselorsDataItem)extras.getSerializable("counselorSummary"));
    }
  }

  @Override
  public void setIntent(Intent newIntent)
  {
    // Re-reads extras for a new intent; because a missing key leaves counselorItem unchanged, the
    // earlier value survives an intent without it.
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
      this.intent = new Intent(context, BindCounselorActivity_.class);
    }

    public void start()
    {
      // The stored context is used both to build the intent and to start it.
      this.context.startActivity(this.intent);
    }

    public IntentBuilder setCounselorSummary(MyCounselorsDataItem counselorSummary)
    {
      // The key must match the one read in injectExtras.
      this.intent.putExtra("counselorSummary", counselorSummary);
      return this;
    }
  }
}
