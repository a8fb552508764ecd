/*
 * Base class for dialogs in the bottom style. The constructor sets the content layout and a
 * transparent window background, and setupDialog runs initViews, initData and initListeners in
 * that order; each is an empty hook for subclasses to override.
 */
package com.pelrirex.mansinthe.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pelrirex.mansinthe.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener{
	protected Activity activity;

	public BaseDialog(Activity activity, int resId) {
		super(activity, R.style.dialog_bottom);
		this.activity = activity;
		setContentView(resId);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setupDialog() {
		initViews();
		initData();
		initListeners();
	}

	public void initViews() {}
	public void initData() {}
	public void initListeners() {}
}
