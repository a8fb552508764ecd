/*
 * Binds EditContactActivity to its layout and launch extras. onCreate installs its own notifier
 * while it registers itself and reads the extras into initialPhone and initialName, then restores
 * the previous notifier and sets the layout. Each setContentView variant then triggers
 * onViewChanged, which looks up the views, wires the back and save clicks and finally calls
 * setupViews. Because the extras are read before the layout is set, the fields already hold their
 * values when the base class chooses between add and edit mode. EditContactIntentBuilder builds a
 * launch intent with the same lowercase keys.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.pelrirex.mansinthe.R;

public final class EditContactActivity_
    extends EditContactActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was installed before, so it can be put back
        // after super.onCreate; the registration in initInjection goes to injector in between.
        OnViewChangedNotifier backup = OnViewChangedNotifier.replaceNotifier(injector);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(backup);
        // This must run after the extras are injected, because it leads straight to setupViews and
        // fillFields.
        setContentView(R.layout.activity_contact);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change reruns onViewChanged, which rebinds the fields and listeners to the
        // new view hierarchy.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static EditContactActivity_.EditContactIntentBuilder newIntentBuilder(Context context) {
        return new EditContactActivity_.EditContactIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only mapped to onBackPressed when the value from getSdkInt() is below 5, and
        // only for the first press (repeat count 0), so holding the key fires once.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    {
                        if (event.getRepeatCount() == 0) {
                            onBackPressed();
                        }
                        break;
                    }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        nameEdit = ((EditText) finder.findViewById(R.id.etContactName));
        titleView = ((TextView) finder.findViewById(R.id.tvTitle));
        phoneEdit = ((EditText) finder.findViewById(R.id.etContactPhone));
        View view_back = finder.findViewById(R.id.ivBack);
        // A click listener is set only when its view exists in the layout; a missing ivBack or
        // btnSave is skipped without error.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditContactActivity_.this.cancelEdit();
                }

            }
            );
        }
        View view_save = finder.findViewById(R.id.btnSave);
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditContactActivity_.this.saveContact();
                }

            }
            );
        }
        // This runs last so that nameEdit, phoneEdit and titleView are bound before the base class
        // uses them.
        setupViews();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The containsKey checks leave a field untouched when its key is absent, so an unset
            // phone keeps add mode.
            if (extras_.containsKey("phone")) {
                initialPhone = extras_.getString("phone");
            }
            if (extras_.containsKey("name")) {
                initialName = extras_.getString("name");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields are refreshed here; views already filled from the old extras are not
        // updated.
        injectExtras();
    }

    public static class EditContactIntentBuilder {

        private Context context;
        private final Intent intent;

        public EditContactIntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, EditContactActivity_.class);
        }

        public Intent build() {
            return intent;
        }

        /**
         * Stores the value under "phone", the key injectExtras reads, so a phone set here opens
         * the screen in edit mode.
         */
        public EditContactActivity_.EditContactIntentBuilder withPhone(String phone) {
            intent.putExtra("phone", phone);
            return this;
        }

        public EditContactActivity_.EditContactIntentBuilder withName(String name) {
            intent.putExtra("name", name);
            return this;
        }

    }

}
