/*
 * Splash screen that shows the logged-in user's cached counselor, or a default image, then moves
 * on after three seconds and finishes. start begins a server-time sync, loads the counselor from
 * the offline store and posts message 0 to the handler with a 3000 ms delay. The handler opens the
 * guide on first open, the logged-out screen when there is no user, and the main screen otherwise.
 * onDestroy drops a message that is still pending, and the view fields must be bound before start
 * runs.
 */
package com.pelrirex.mansinthe.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.ServerTimeSyncer;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;

import java.io.IOException;

public class StartMainActivity extends BaseActivity {
	RelativeLayout bindLayout;

	TextView nameText;

	CircleImageView avatarView;
	TextView tipsText;
	private OfflineDataStore offlineCache;
	ImageView defaultImage;

	void start() {
		startSequence();
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	private DialogApiClient loader;

	private void startSequence() {
		loader = new DialogApiClient(this);
		new ServerTimeSyncer(this, null).syncInterval();
		loadBoundCounselor();
	}

	private void loadBoundCounselor() {
		offlineCache = OfflineDataStore.getInstance(this);
		if (MyApplication.getUser() == null) {
			showDefaultView();

		} else {
			try {
				// The cache key is per user, e.g. uid 42 reads my_counselor_42. A missing entry
				// shows the default view, and a failed deserialization only prints the stack
				// trace.
				OfflineObject data = offlineCache.getOfflineObject("my_counselor_"
						+ MyApplication.getUser().getUid());
				if (data != null) {
					MyCounselor counselor = (MyCounselor) SerializationUtils.deserialize(data.getValue());
					logDebug("bind_uid = " + counselor.getData().getConsultant().getUid());
					showCounselor(counselor);
				} else {
					showDefaultView();
				}
			} catch (IOException | ClassNotFoundException e) {

				e.printStackTrace();

			}
		}
	}

	private void showDefaultView() {
		bindLayout.setVisibility(View.GONE);
		defaultImage.setVisibility(View.VISIBLE);
	}

	private void showCounselor(MyCounselor counselor) {
		bindLayout.setVisibility(View.VISIBLE);
		defaultImage.setVisibility(View.GONE);
		// 加载图片
		ImageUtils.displayIcon(counselor.getData().getConsultant().getAvatar(), avatarView, R.drawable.ic_avatar_default);

		// 获取语录
		int index = (int) (Math.random() * 8);
		// index falls between 0 and 7; if the string array has fewer entries, the first tip is
		// shown instead.
		String[] tipsArr = getResources().getStringArray(R.array.start_name);
		try {
			tipsText.setText(tipsArr[index]);
		} catch (ArrayIndexOutOfBoundsException e) {
			tipsText.setText(tipsArr[0]);
		}
		nameText.setText(counselor.getData().getConsultant().getName());

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// When isFirstOpen reports true the guide opens whatever the login state.
				if (AppPrefs.isFirstOpen(StartMainActivity.this)) {
					AppUtils.startActivitySlideIn(StartMainActivity.this, GuideActivity_.newIntentBuilder(StartMainActivity.this).build());

				} else {
					if (MyApplication.getUser() == null) {
						UnLoginActivity_.builder(StartMainActivity.this).start();
						StartMainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					} else {
						AppUtils.startActivitySlideIn(StartMainActivity.this, MainActivity_.intentBuilder(StartMainActivity.this).get());
					}
				}
				// Finishing after every route keeps the splash out of the back stack.
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void logDebug(String text) {
		// Debug logging is switched off.
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the delayed message could still open the next screen after the user has
		// left with back.
		handler.removeMessages(0);
	}

}
