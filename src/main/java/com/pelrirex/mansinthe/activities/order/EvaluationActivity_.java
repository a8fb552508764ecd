/*
 * Adds view injection to the evaluation screen. Before the base onCreate runs, it loads the canned
 * review texts and reads projectID and counselor from the intent. Once the layout is set, it
 * assigns the view fields, wires the back icon to handleBack and the upload button to submit, then
 * calls init. A per-instance OnViewChangedNotifier is current only while this activity registers
 * as its listener, and each setContentView overload fires it to drive that binding. The nested
 * builder writes the extras that injectExtras reads.
 */
package com.pelrirex.mansinthe.activities.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.views.CircleImageView;

public final class EvaluationActivity_ extends EvaluationActivity implements HasViews, OnViewChangedListener {
   private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();


   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The notifier swap surrounds initialize so that the registration targets viewBinder. The
      // previous notifier is restored before any content is set.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
      this.initialize(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
      // This call binds the views and, through onViewChanged, runs init. The base setup relies on
      // the counselor and defaultContents already being loaded above.
      this.setContentView(R.layout.activity_evaluation);
   }

   private void initialize(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      // Loaded before the views exist. The fill popup indexes into this array, so it must not be
      // empty.
      this.defaultContents = this.getResources().getStringArray(R.array.evaluation_default);
      this.injectExtras();
   }

   @Override
   public void setContentView(int layoutResID) {
      super.setContentView(layoutResID);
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

   public static EvaluationActivity_.EvaluationIntentBuilder intentBuilder(Context context) {
      return new EvaluationActivity_.EvaluationIntentBuilder(context);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      this.contentEdit = (EditText)hasViews.findViewById(R.id.etEvaluationContent);
      this.counselorLocal = (TextView)hasViews.findViewById(R.id.tvCounselorLocal);
      this.bottomLayout = (LinearLayout)hasViews.findViewById(R.id.llEvaluationBottom);
      this.attitudeBar = (RatingBar)hasViews.findViewById(R.id.rbEvaluateAttitude);
      this.titleView = (TextView)hasViews.findViewById(R.id.tvTitle);
      this.counselorName = (TextView)hasViews.findViewById(R.id.tvCounselorName);
      this.counselorSelfIntro = (TextView)hasViews.findViewById(R.id.tvCounselorSelfIntro);
      this.counselorAvatar = (CircleImageView)hasViews.findViewById(R.id.civCounselorAvatar);
      this.introView = (TextView)hasViews.findViewById(R.id.tvEvaluationIntro);
      this.qualityBar = (RatingBar)hasViews.findViewById(R.id.rbEvaluateQuality);
      this.planBar = (RatingBar)hasViews.findViewById(R.id.rbEvaluatePlan);
      this.imageGrid = (GridView)hasViews.findViewById(R.id.gvEvaluationImgs);
      this.anonymityBox = (CheckBox)hasViews.findViewById(R.id.cbAnonymity);
      View view = hasViews.findViewById(R.id.ivBack);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               EvaluationActivity_.this.handleBack();
            }
         });
      }

      view = hasViews.findViewById(R.id.btnUploadEvaluation);
      if(view != null) {
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               EvaluationActivity_.this.submit();
            }
         });
      }

      // init runs last, after all view fields and both click listeners are assigned, because setup
      // reads these fields straight away.
      this.init();
   }

   private void injectExtras() {
      // Only keys that are present are copied. A missing counselor leaves the field null, and
      // showCounselor then skips the counselor views.
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         if(extras.containsKey("projectID")) {
            this.projectId = extras.getString("projectID");
         }

         if(extras.containsKey("counselor")) {
            // Cast back from Serializable; setCounselor in the builder stores the object under
            // this key.
            this.counselor = (CounselorDataItem)extras.getSerializable("counselor");
         }
      }

   }

   @Override
   public void setIntent(Intent newIntent) {
      super.setIntent(newIntent);
      // A new intent re-reads the extras but does not rerun init, so views already shown keep the
      // earlier counselor.
      this.injectExtras();
   }

   /**
    * For example, intentBuilder(ctx).setProjectId("7").setCounselor(c).build() gives the extras
    * projectID="7" and counselor=c, matching the keys that injectExtras reads.
    */
   public static class EvaluationIntentBuilder {
      private Context context;
      private final Intent intent;


      public EvaluationIntentBuilder(Context context) {
         this.context = context;
         this.intent = new Intent(context, EvaluationActivity_.class);
      }

      public Intent build() {
         return this.intent;
      }

      public EvaluationActivity_.EvaluationIntentBuilder setProjectId(String projectId) {
         this.intent.putExtra("projectID", projectId);
         return this;
      }

      public EvaluationActivity_.EvaluationIntentBuilder setCounselor(CounselorDataItem counselor) {
         this.intent.putExtra("counselor", counselor);
         return this;
      }
   }
}
