/*
 * Collects a contact name and phone number and hands them back to the caller as an activity
 * result. The generated subclass fills initialPhone and initialName from the launching intent
 * before binding views, then calls setupViews, which shows the keyboard, picks an add or edit
 * title and pre-fills the fields. Saving checks the phone first and then the name; cancelling or
 * pressing back leaves without setting a result.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;

public class EditContactActivity extends BaseActivity {
    EditText nameEdit;
    EditText phoneEdit;
    TextView titleView;

    /**
     * Null or empty means add mode; any other value switches fillFields to edit mode and pre-fills
     * both fields.
     */
    String initialPhone;
    String initialName;

    // Called by the generated subclass once the views are bound.
    void setupViews() {
        initialize();
    }

    private void initialize() {
        configureSoftInput();
        fillFields();
        setupData();
        setupListeners();
    }

    void cancelEdit() {
        AppUtils.hideKeyboardInActivity(this, null);
        AppUtils.finishSlideOut(this);
    }

    void saveContact() {
        AppUtils.hideKeyboardInActivity(this, null);
        // The phone is checked first, so when both fields are bad only the phone-format toast
        // appears and the screen stays open.
        if (! AppUtils.isPhoneNumber(phoneEdit.getText().toString().trim())){
            ToastUtil.showToast(getApplicationContext(), R.string.publish_warn_6_phone_format);
        } else if (nameEdit.getText().toString().trim().length()<1) {
            ToastUtil.showToast(getApplicationContext(), R.string.publish_warn_6_contact);
        } else {
            Intent intent = new Intent();
            // The result keys are capitalized "Name" and "Phone", unlike the lowercase extras read
            // on entry; values are trimmed, so " Ann " comes back as "Ann".
            intent.putExtra("Name", nameEdit.getText().toString().trim());
            intent.putExtra("Phone", phoneEdit.getText().toString().trim());
            setResult(RESULT_OK, intent);
            AppUtils.finishSlideOut(this);
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			// Back is consumed here and the screen closes without setResult, so the caller gets no
			// contact data.
			case KeyEvent.KEYCODE_BACK:
                cancelEdit();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

    private void setupData() {
    }

    private void setupListeners() {
    }

    private void fillFields() {
        // Edit mode depends on the phone alone: a name passed without a phone is not shown.
        if (TextUtils.isEmpty(initialPhone)) {
            titleView.setText(R.string.contact_add_title);
        } else {
            titleView.setText(R.string.contact_edit_title);
            nameEdit.setText(initialName);
            phoneEdit.setText(initialPhone);
        }
        nameEdit.requestFocus();
    }

    private void configureSoftInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
