/*
 * Hosts a detail fragment for the counselor passed in: on startup it puts the fragment into the
 * container and asks it to refresh a moment later. A handler runs both the delayed refresh and the
 * delayed exit on back. Activity results go to the fragment once it exists.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.counselor2.CounselorDetailFragment;
import com.pelrirex.mansinthe.counselor2.CounselorDetailFragment_;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;

public class CounselorDetailActivity extends BaseActivity {

	/**
	 * Comes from the counselor extra. It must be non-null by init, since showDetailFragment reads
	 * its uid.
	 */
	CounselorDataItem counselor;

	private static final int SHOW_DETAIL_FRAGMENT = 1;
	private static final int CHECK_TO_GO_BACK = 2;
	private CounselorDetailFragment detailFragment;

	void init() {
		initViews();
	}

	private void initViews() {
		initData();
		initState();
		showDetailFragment();
		initListeners();
	}

	/**
	 * Created with the activity, so its messages run on the main thread. SHOW_DETAIL_FRAGMENT
	 * needs detailFragment to be set already.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DETAIL_FRAGMENT:
					detailFragment.refreshCounselor();
					break;
				case CHECK_TO_GO_BACK:
					goBack();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void logDebug(String msg) {
	}

	private void showDetailFragment() {
		logDebug("mCounselor id = " + counselor.getUid());
		detailFragment = CounselorDetailFragment_.builder().setCounselor(counselor).setParentId(1).build();
		getSupportFragmentManager().beginTransaction().replace(R.id.flCounselorDetailFragment, detailFragment, "counselor_detail").commit();
		// commit only schedules the transaction, so refreshCounselor is posted 200 ms later
		// instead of being called directly.
		handler.sendEmptyMessageDelayed(SHOW_DETAIL_FRAGMENT, 200);
	}

	private void initListeners() {
	}

	private void initState() {
	}

	private void initData() {
	}

	void goBack() {
		AppUtils.finishSlideOut(CounselorDetailActivity.this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and exit is posted after 200 ms rather than run right away.
			handler.sendEmptyMessageDelayed(CHECK_TO_GO_BACK, 200);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach the fragment directly when it exists. Only without a fragment does the
		// default handling run.
		if (detailFragment != null) {
			detailFragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
