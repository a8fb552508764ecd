/*
 * Handles callbacks from the Tencent XG push receiver, with text messages on the main path.
 * onTextMessage reads type "t" and subtype "st" from the custom JSON and vibrates if enabled. In
 * the foreground it then posts an EmptyRecord on the EventBus; in the background it calls
 * showNotification, which builds its text in buildNotificationContent from a per-type counter kept
 * in AppPrefs. Successful register and unregister results add this receiver to the EventBus and
 * remove it again. The click and tag callbacks only parse or format text for log, and
 * onNotifactionShowedResult does nothing.
 */
package com.pelrirex.mansinthe.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.pelrirex.mansinthe.data.EmptyRecord;
import com.pelrirex.mansinthe.utils.AppForegroundChecker;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

	private void log(String msg) {
	}

	/**
	 * Text stays null when the action type is neither clicked nor deleted, so log then receives
	 * null.
	 */
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = null;
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "notice open :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "notice clear :" + message;
		}

		log("" + message);
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContent);
				// isNull is true both for a missing key and for a JSON null, so getString only
				// runs on a present value.
				if (!customJson.isNull("t")) {
					String value = customJson.getString("t");
					log("get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		log(text);
	}

	@Override
	public void onNotifactionShowedResult(Context arg0, XGPushShowedResult arg1) {
	}

	/**
	 * Increments the stored count for this type on every call, so each notification shown for a
	 * type raises it by one.
	 */
	private CharSequence buildNotificationContent(Context context, XGPushTextMessage message, int type) {
		int count = AppPrefs.getNotificationState(context, type);
		count++;
		AppPrefs.setNotificationState(context, type, count);
		// The first notification of a type shows the pushed text. For example, a stored count of 2
		// becomes 3 and yields head + "3" + mid + label + end.
		if (count == 1) {
			return message.getContent();
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(context.getResources().getString(R.string.notification_content_text_head)).append(count)
					.append(context.getResources().getString(R.string.notification_content_text_mid));
			// Only type 1 adds the chat label; every other type gets the summary with nothing
			// between mid and end.
			switch (type) {
				case 1:
					buffer.append(context.getResources().getString(R.string.notification_type_chat));
					break;
			}
			buffer.append(context.getResources().getString(R.string.notification_content_text_end));
			return buffer.toString();
		}
	}

	private void showNotification(Context context, XGPushTextMessage message, int type, String subType) {

		String title = message.getTitle();
		// An empty or null title falls back to the app name, which is then used as both the ticker
		// and the content title.
		if (TextUtils.isEmpty(title))
			title = context.getString(R.string.app_name);

		CharSequence contentText = buildNotificationContent(context, message, type);

		NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		int icon = R.drawable.ic_launcher;
		// 页面跳转
		Intent notificationIntent = new Intent(context, MainActivity_.class);
		// MainActivity_ always receives the type, and receives s_type only when a non-empty
		// subtype was sent.
		notificationIntent.putExtra("type", type);
		if (!TextUtils.isEmpty(subType)) {
			notificationIntent.putExtra("s_type", subType);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using the type as the request code with FLAG_UPDATE_CURRENT keeps one PendingIntent per
		// type, with its extras replaced by the latest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, type, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(title).setWhen(when)
				.setContentTitle(title).setContentText(contentText).setContentIntent(pendingIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The notification id equals the type, so a new message of the same type replaces the
		// earlier entry instead of stacking.
		nm.notify(type, notification);

	}

	@Override
	public void onTextMessage(final Context context, final XGPushTextMessage message) {
		// 获取自定义key-value
		String resultStr = "receive msg:" + message.toString();
		String custom = message.getCustomContent();
		String content = message.getContent();
		String title = message.getTitle();
		// These defaults apply when the custom content is absent, is not valid JSON, or lacks the
		// key: type 0 and an empty subtype.
		String typeStr = "0";
		String subType = "";
		log("content = " + content + " title = " + title);
		if (custom != null && custom.length() != 0) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(custom);
				if (!customJson.isNull("t")) {
					typeStr = customJson.getString("t");
					log("get custom value: t = " + typeStr);
				}
				if (!customJson.isNull("st")) {
					subType = customJson.getString("st");
					log("get custom value: st = " + subType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppUtils.vibrateIfEnabled(context);

		// Foreground messages raise no notification and leave the AppPrefs counter unchanged.
		if (AppForegroundChecker.isAppOpen()) {
			// 判断是在前台
			EventBus.getInstance().post(new EmptyRecord());
		} else {
			// 在后台
			showNotification(context, message, Integer.parseInt(typeStr), subType);
		}
		log(resultStr);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "regist success";
			// This receiver joins the EventBus only after a successful registration and leaves it
			// in onUnregisterResult on success.
			EventBus.getInstance().register(this);
			message.getToken();
		} else {
			text = message + "regist error , error_code：" + errorCode;
		}
		log(text);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			EventBus.getInstance().unregister(this);
			text = "deRegist success";
		} else {
			text = "deRegist error" + errorCode;
		}
		log(text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			// The tag callbacks return early on a null context and otherwise only format a success
			// or error message for log.
			text = "\"" + tagName + "\"set success";
		} else {
			text = "\"" + tagName + "\"set error ,error_code：" + errorCode;
		}

		log(text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\" delete success";
		} else {
			text = "\"" + tagName + "\"delete error ,error code：" + errorCode;
		}

		log(text);

	}
}
