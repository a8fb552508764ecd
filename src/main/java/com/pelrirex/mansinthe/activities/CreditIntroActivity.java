/*
 * Shows a credit number with a title that names the person by a pronoun chosen from sex; both
 * values come from extras. init fills and styles the text views once they are bound.
 */
package com.pelrirex.mansinthe.activities;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;

public class CreditIntroActivity extends BaseActivity {

	TextView tvTitle;

	TextView tvCreditNum;

	TextView tvCreditNumTitle;

	String creditNum;

	String sex;

	void init() {
		initViews();
	}

	private void initViews() {
		initState();
		bindTexts();
		initData();
		initListeners();
	}

	private void initData() {
	}

	private void initListeners() {
	}

	/**
	 * The number is bolded twice: once through the bold default typeface and once through fake
	 * bold on its paint.
	 */
	private void bindTexts() {
		tvTitle.setText(R.string.credit_about_title);
		tvCreditNum.setText(creditNum);
		tvCreditNumTitle.setText(String.format(getString(R.string.credit_num_title), AppUtils.getPronoun(this, sex)));
		tvCreditNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		TextPaint tp = tvCreditNum.getPaint();
		tp.setFakeBoldText(true);
	}

	private void initState() {
	}

	void goBack() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
