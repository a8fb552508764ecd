/*
 * Extends RecommendLineActivity by reading the "uid" extra and binding its views before its setup
 * runs. onCreate registers this activity for view-change notices and reads the extras, then
 * setContentView inflates the layout and fires onViewChanged. onViewChanged assigns the view
 * fields, wires the back button and only then calls init. IntentBuilder creates intents aimed at
 * this class.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.EmptyView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public final class RecommendLineActivity_
  extends RecommendLineActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

  public void onCreate(Bundle savedInstanceState)
  {
    // Swapping in this activity's notifier means that listeners registered while injecting reach
    // it, and the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
    injectAndInit(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating the layout triggers onViewChanged, so the parent's init runs only after the layout
    // exists.
    setContentView(R.layout.activity_recommend_line);
  }

  private void injectAndInit(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras();
  }

  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.viewNotifier.notifyViewChanged(this);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.viewNotifier.notifyViewChanged(this);
  }

  public void setContentView(View view) {
    super.setContentView(view);
    this.viewNotifier.notifyViewChanged(this);
  }

  public static IntentBuilder newBuilder(Context context) {
    return new IntentBuilder(context);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // On SDKs before Eclair the first back press also goes to onBackPressed. The super call then
    // reaches the parent's onKeyDown override.
    if ((SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The fields must be assigned before init, because setup reads the list, the refresh layout, the
   * title and the empty view.
   */
  public void onViewChanged(HasViews finder) {
    this.listView = ((ListView)finder.findViewById(R.id.lvRecommendLine));
    this.refreshLayout = ((PullToRefreshLayout)finder.findViewById(R.id.ptr_layout));
    this.titleView = ((TextView)finder.findViewById(R.id.tvTitle));
    this.emptyView = ((EmptyView)finder.findViewById(R.id.llListEmpty));

    View view = finder.findViewById(R.id.ivBack);
    // The back-button click is wired only if the layout contains ivBack.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          RecommendLineActivity_.this.exitActivity();
        }
      });
    }
    init();
  }

  private void injectExtras() {
    Bundle extras_ = getIntent().getExtras();
    // userId stays null when there are no extras or no "uid" key.
    if (extras_ != null)
      if (extras_.containsKey("uid"))
        this.userId = extras_.getString("uid");
  }

  public void setIntent(Intent intent)
  {
    super.setIntent(intent);
    // Only userId is refreshed from the new intent; the list is not reloaded.
    injectExtras();
  }

  public static class IntentBuilder
  {
    private Context context;
    private final Intent intent;

    public IntentBuilder(Context context)
    {
      this.context = context;
      this.intent = new Intent(context, RecommendLineActivity_.class);
    }

    public Intent build() {
      return this.intent;
    }

    /**
     * Sets the same "uid" key that injectExtras reads.
     */
    public IntentBuilder withUid(String uid) {
      this.intent.putExtra("uid", uid);
      return this;
    }
  }
}
