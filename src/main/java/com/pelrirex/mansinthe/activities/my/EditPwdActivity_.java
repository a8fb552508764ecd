/*
 * Binds EditPwdActivity to its layout through the AndroidAnnotations view notifier. onCreate
 * registers this activity as a listener and inflates activity_edit_pwd; the resulting notification
 * runs onViewChanged. That method assigns the view fields, attaches the back and confirm click
 * handlers, then calls afterViews. Start the screen as this class, via intentFor, because the base
 * class sets no layout and never calls afterViews.
 */
package com.pelrirex.mansinthe.activities.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class EditPwdActivity_
    extends EditPwdActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is viewHelper only around super.onCreate, so the registration in
        // injectSavedState lands on this instance's helper; the previous notifier is restored
        // right after.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectSavedState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Runs after the restore and notifies viewHelper directly, which invokes onViewChanged on
        // this activity.
        setContentView(R.layout.activity_edit_pwd);
    }

    private void injectSavedState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    /**
     * Every setContentView overload notifies, so calling any of them again rebinds the fields and
     * runs afterViews a second time.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public static EditPwdActivity_.IntentBuilder intentFor(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        etEditPwdAgain = ((android.widget.EditText) finder.findViewById(R.id.etEditPwdAgain));
        etEditPwdOld = ((android.widget.EditText) finder.findViewById(R.id.etEditPwdOld));
        etEditPwd = ((android.widget.EditText) finder.findViewById(R.id.etEditPwd));
        tvTitle = ((android.widget.TextView) finder.findViewById(R.id.tvTitle));
        {
            // A click handler is attached only when the id exists in the layout; if it is absent,
            // that button simply has no action.
            android.view.View view = finder.findViewById(R.id.ivBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goBack();
                    }

                }
                );
            }
        }
        {
            View view = finder.findViewById(R.id.btnEditPwdConfirm);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        submit();
                    }

                }
                );
            }
        }
        // Called last, so init finds every field and listener already in place.
        afterViews();
    }

    public static class IntentBuilder {

        private final Intent intent;

        private Context context;

        public IntentBuilder(Context context) {
            this.context = context;
            // The intent names this subclass, so starting it runs the binding above.
            intent = new Intent(context, EditPwdActivity_.class);
        }

        public Intent getIntent() {
            return intent;
        }

    }

}
