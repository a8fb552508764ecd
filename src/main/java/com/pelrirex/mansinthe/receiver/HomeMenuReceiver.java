/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into callbacks on the HomeKeyListener given at
 * construction. The intent's "reason" extra picks the callback: "homekey" calls onHomeKeyPressed,
 * "recentapps" calls onRecentAppsPressed, and any other reason, "globalactions" included, is
 * ignored.
 */
package com.pelrirex.mansinthe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeMenuReceiver extends BroadcastReceiver {
	private HomeKeyListener listener;

	public HomeMenuReceiver(HomeKeyListener listener) {
		this.listener = listener;
	}

	final String reasonKey = "reason";
	final String globalActionsKey = "globalactions";
	final String recentAppsKey = "recentapps";
	final String homeKeyKey = "homekey";

	public interface HomeKeyListener {
		public void onHomeKeyPressed();

		public void onRecentAppsPressed();
	}

	private void log(String message) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		log("action");
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(reasonKey);
			// A broadcast without a reason extra gives null here and triggers no callback.
			if (reason != null) {
				if (reason.equals(homeKeyKey)) {
					listener.onHomeKeyPressed();
				} else if (reason.equals(recentAppsKey)) {
					listener.onRecentAppsPressed();
				}
			}
		}
	}
}
