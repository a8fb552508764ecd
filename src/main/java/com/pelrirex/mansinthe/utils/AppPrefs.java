/*
 * Static helpers that read and write the app's small persistent settings through Android
 * SharedPreferences, opening the named preferences file again on every call. Most values live in
 * the "constant" file, and several are kept per user by appending the uid to the base key. The
 * user profile, counselor profile, notification icons, server time offset, Weibo credentials and
 * favourites each have a file of their own. Setters write with commit(), which saves
 * synchronously, and several values are saved with a timestamp so callers can tell when a cached
 * value has gone stale.
 */
package com.pelrirex.mansinthe.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AppPrefs {

	/**
	 * Name of the preferences file that holds every key below; NOTIFICATION instead names a
	 * separate file used by the notification methods.
	 */
	private static final String CONSTANT = "constant";
	private static final String NOTIFICATION = "notification";
	private static final String ACCOUNT_LAST = "account_last";
	private static final String LOCAL = "local";
	private static final String SEARCH_COUNSELOR_LOCAL = "search_counselor_local";
	private static final String FIRST_OPEN = "first_open";
	/**
	 * These base keys, like PUSH_LASTEST_MSG_TIME and UPDATE_EXPLORE_CONFIG_TIME, are always used
	 * with the uid appended, so "auto_login_token_time" with uid "42" becomes the key
	 * "auto_login_token_time42".
	 */
	private static final String AUTO_LOGIN_TOKEN_OBJECT = "auto_login_token_object";
	private static final String AUTO_LOGIN_TOKEN_TIME = "auto_login_token_time";
	private static final String CONSULTANT_COUNT = "consultant_count";
	private static final String CONSULTANT_COUNT_TIME = "consultant_count_time";
	private static final String PUSH_LASTEST_MSG_TIME = "push_lastest_msg_time";
	private static final String UPDATE_EXPLORE_CONFIG_TIME = "update_explore_config_time";


	private static void log(String msg){
	}


	/**
	 * Returns "0" when nothing is saved for this uid; otherwise returns the exact string given to
	 * setPushLatestMsgTime, unparsed.
	 */
	public static String getPushLatestMsgTime(Context context,String uid){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		return prefs.getString(PUSH_LASTEST_MSG_TIME + uid, "0");
	}

	public static void setPushLatestMsgTime(Context context, String sentTime,String uid){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PUSH_LASTEST_MSG_TIME + uid, sentTime);
		editor.commit();
	}

	/**
	 * True until markFirstOpenDone stores false; nothing in this class sets it back to true.
	 */
	public static boolean isFirstOpen(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		return prefs.getBoolean(FIRST_OPEN,true);
	}

	/**
	 * Stamps the current time for this uid; needUpdateExploreConfig measures its 12-hour window
	 * from this stamp.
	 */
	public static void setUpdateExploreConfigTime(Context context,String uid){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		long currentTime = System.currentTimeMillis();
		editor.putLong(UPDATE_EXPLORE_CONFIG_TIME + uid, currentTime);
		editor.commit();
	}

	/**
	 * True when no stamp exists for the uid (stored default 0) or the stamp is older than
	 * 43,200,000 ms, which is 12 hours. Example: stamped at 08:00 and called at 21:00 gives dur
	 * 46,800,000, so the result is true; called at 19:00 gives 39,600,000, so the result is false.
	 * A stamp later than now makes dur negative, and the result is false.
	 */
	public static boolean needUpdateExploreConfig(Context context,String uid){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		long preTime = prefs.getLong(UPDATE_EXPLORE_CONFIG_TIME + uid, 0);
		long currentTime = System.currentTimeMillis();
		long dur =  currentTime - preTime;
		log("getNeedUpdateExploreConfig = " + uid + " dur = " + dur );
		if(preTime == 0){
			return true;
		}
		if(dur > 1000 * 60 * 60 * 12){
			return true;
		}
		return false;
	}

	public static void markFirstOpenDone(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(FIRST_OPEN,false);
		editor.commit();
	}

	/**
	 * Empty string when nothing is stored for the uid; otherwise the JSON text passed to
	 * setAutoLoginToken, returned unparsed.
	 */
	public static String getAutoLoginToken(Context context,String uid){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		return prefs.getString(AUTO_LOGIN_TOKEN_OBJECT + uid, "");
	}

	/**
	 * Time in milliseconds when the token was saved, 0 if none has been.
	 */
	public static long getAutoLoginTokenTime(Context context,String uid){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		return prefs.getLong(AUTO_LOGIN_TOKEN_TIME + uid, 0);
	}

	/**
	 * Token and timestamp go into the same commit, so getAutoLoginTokenTime reports when the token
	 * last saved through here was written.
	 */
	public static void setAutoLoginToken(Context context, String tokenJson, String uid){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AUTO_LOGIN_TOKEN_OBJECT + uid, tokenJson);
		editor.putLong(AUTO_LOGIN_TOKEN_TIME + uid, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * With no city stored, falls back to the R.string.beijing resource as resolved by the current
	 * resources.
	 */
	public static String getLocal(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		return prefs.getString(LOCAL, context.getResources().getString(R.string.beijing));
	}

	public static void setLocal(Context context, String city){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LOCAL, city);
		editor.commit();
	}

	/**
	 * With no search city stored, falls back to getLocal and through it to R.string.beijing, so
	 * calling setLocal also changes this result until setSearchCounselorLocal is called.
	 */
	public static String getSearchCounselorLocal(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
        return prefs.getString(SEARCH_COUNSELOR_LOCAL, getLocal(context));
	}

	public static void setSearchCounselorLocal(Context context, String local){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SEARCH_COUNSELOR_LOCAL, local);
		editor.commit();
	}


	/**
	 * Empty string when no account has been saved.
	 */
	public static String getAccountLast(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		return prefs.getString(ACCOUNT_LAST, "");
	}

	public static void setAccountLast(Context context, String account){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ACCOUNT_LAST, account);
		editor.commit();
	}
	/**
	 * An empty stored count is returned without checking its time; a non-empty count is kept only
	 * if DateUtils.isSameDay says it was saved on the same day as now.
	 */
	public static String getConsultantCount(Context context){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		String count = prefs.getString(CONSULTANT_COUNT, "");
		if(!TextUtils.isEmpty(count)){
			long savedTime =  prefs.getLong(CONSULTANT_COUNT_TIME, 0);
			boolean isSameDay = DateUtils.isSameDay(System.currentTimeMillis(), savedTime);
			if(!isSameDay){
				//不是同一天，返回空字符串
				count = "";
			}
		}
		return count;
	}

	/**
	 * Saves the count together with the current time, which getConsultantCount uses to drop it on
	 * a later day.
	 */
	public static void setConsultantCount(Context context, String count){
		SharedPreferences prefs = context.getSharedPreferences(CONSTANT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CONSULTANT_COUNT, count);
		editor.putLong(CONSULTANT_COUNT_TIME, System.currentTimeMillis());
		editor.commit();
	}


	/**
	 * Name of a separate preferences file holding only the "first_add" flag, which reads as true
	 * until setFirstAdd stores something else.
	 */
	private static final String FIRST_ADD_SHORTCUT = "first_add_shortcut";
	public static boolean isFirstAdd(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FIRST_ADD_SHORTCUT, Context.MODE_PRIVATE);
		return prefs.getBoolean("first_add", true);
	}

	public static void setFirstAdd(Context context, boolean first_add) {
		SharedPreferences prefs = context.getSharedPreferences(FIRST_ADD_SHORTCUT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("first_add", first_add);
		editor.commit();
	}

	/**
	 * Does nothing when MyApplication.getUser() is null. Otherwise it cancels the notification
	 * with this id and stores the icon under the id followed by the uid, so id 3 and uid "42" give
	 * the key "342".
	 */
	public static void setNotificationState(Context context, int notificationId, int icon) {
		if (MyApplication.getUser() != null) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(notificationId);
			SharedPreferences prefs = context.getSharedPreferences(NOTIFICATION, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(String.valueOf(notificationId) + MyApplication.getUser().getUid(), icon);
			editor.commit();
		}
	}

	/**
	 * Takes the uid from the profile saved by setUserInfo and returns 0 when no profile is stored
	 * or no icon was saved under that key.
	 */
	public static int getNotificationState(Context context, int notificationId) {
		int icon = 0;
		UserInfoBindModelDataUser user = getUserInfo(context);
		if (null != user) {
			SharedPreferences prefs = context.getSharedPreferences(NOTIFICATION, Context.MODE_PRIVATE);
			icon = prefs.getInt(String.valueOf(notificationId) + user.getUid(), 0);
		}
		return icon;
	}

    /**
     * Returns "-158" when no offset is stored; ServerTimeSyncer.syncInterval treats exactly that
     * string as "never fetched".
     */
    public static String getInterval(Context context){
        SharedPreferences prefs = context.getSharedPreferences("prefs_interval", Context.MODE_PRIVATE);
        return prefs.getString("interval", "-158");
    }

    /**
     * Time in milliseconds when the offset was last saved, 0 if never.
     */
    public static long getIntervalDate(Context context){
        SharedPreferences prefs = context.getSharedPreferences("prefs_interval", Context.MODE_PRIVATE);
        return prefs.getLong("date", 0);
    }

    /**
     * Offset and save time are written together; ServerTimeSyncer fetches again once this time is
     * more than a week old.
     */
    public static void setInterval(Context context, String interval){
        SharedPreferences prefs = context.getSharedPreferences("prefs_interval", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("interval", interval);
        editor.putLong("date", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * A non-null item overwrites its six fields; null clears the whole "counselor_info" file,
     * after which getCounselorInfo returns null.
     */
    public static void setCounselorInfo(Context context, MyCounselorsDataItem counselorInfo) {
        SharedPreferences prefs = context.getSharedPreferences("counselor_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(counselorInfo != null) {
            editor.putString("uid", counselorInfo.getUid());
            editor.putString("name", counselorInfo.getName());
            editor.putString("avatar", counselorInfo.getAvatar());
            editor.putString("sex", counselorInfo.getSex());
            editor.putString("binding", counselorInfo.getBinding());
            editor.putString("days", counselorInfo.getDays());
        } else {
            editor.clear();
        }
        editor.commit();
    }

    /**
     * Returns null when no uid is stored, so a stored uid is what marks a saved counselor; other
     * missing fields come back as empty strings.
     */
    public static MyCounselorsDataItem getCounselorInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("counselor_info", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");
        MyCounselorsDataItem myCounselor = null;
        if(!TextUtils.isEmpty(uid)) {
            myCounselor = new MyCounselorsDataItem();
            String name = prefs.getString("name", "");
            String avatar = prefs.getString("avatar", "");
            String days = prefs.getString("days", "");
            String binding = prefs.getString("binding", "");
            String sex = prefs.getString("sex", "");

            myCounselor.setUid(uid);
            myCounselor.setName(name);
            myCounselor.setAvatar(avatar);
            myCounselor.setBinding(binding);
            myCounselor.setDays(days);
            myCounselor.setSex(sex);
        }
        return myCounselor;
    }

    /**
     * Non-null writes the profile fields into "user_info"; null wipes the file, after which
     * getUserInfo returns null and getNotificationState returns 0.
     */
    public static void setUserInfo(Context context, UserInfoBindModelDataUser userInfo) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(userInfo != null) {
            editor.putString("user_name", userInfo.getName());
            editor.putString("uid", userInfo.getUid());
            editor.putString("avatar", userInfo.getAvatar());
            editor.putString("token", userInfo.getToken());
            editor.putString("qq", userInfo.getQQ());
            editor.putString("contact_name", userInfo.getContactName());
            editor.putString("phone", userInfo.getPhone());
            editor.putString("bindQQ", userInfo.getBindQQ());
            editor.putString("bindWechat", userInfo.getBindWechat());
            editor.putString("bindWeibo", userInfo.getBindWeibo());
            editor.putString("bindWeibo", userInfo.getBindWeibo());
            editor.putString("binding", userInfo.getBinding());
        } else {
            editor.clear();
        }
        editor.commit();
    }

    /**
     * Builds the profile only when a non-empty uid is stored and otherwise returns null; absent
     * fields default to empty strings. putString with a null value removes the key, so a user
     * saved with a null uid also reads back as null.
     */
    public static UserInfoBindModelDataUser getUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");
        UserInfoBindModelDataUser userInfo = null;
        if(!TextUtils.isEmpty(uid)) {
            userInfo = new UserInfoBindModelDataUser();
            String name = prefs.getString("user_name", "");
            String avatar = prefs.getString("avatar", "");
            String token = prefs.getString("token", "");
            String qq = prefs.getString("qq", "");
            String contactName = prefs.getString("contact_name", "");
            String phone = prefs.getString("phone", "");
            String bindWechat = prefs.getString("bindWechat", "");
            String bindWeibo = prefs.getString("bindWeibo", "");
            String bindQQ = prefs.getString("bindQQ", "");
            String binding = prefs.getString("binding", "");

            userInfo.setQQ(qq);
            userInfo.setContactName(contactName);
            userInfo.setPhone(phone);
            userInfo.setBindWechat(bindWechat);
            userInfo.setBindQQ(bindQQ);
            userInfo.setBindWeibo(bindWeibo);
            userInfo.setUid(uid);
            userInfo.setName(name);
            userInfo.setAvatar(avatar);
            userInfo.setToken(token);
            userInfo.setBinding(binding);
        }
        return userInfo;
    }

	/**
	 * Does nothing when either argument is null; otherwise saves the Weibo uid, access token and
	 * expiry time in the "com_weibo_sdk_android" file.
	 */
	public static void setWeiboAuth(Context context, Oauth2AccessToken token) {
		if ((context != null) && (token != null)) {
			SharedPreferences prefs = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("uid", token.getUid());
			editor.putString("access_token", token.getToken());
			editor.putLong("expires_in", token.getExpiresTime());
			editor.commit();
		}
	}

	/**
	 * Favourites are kept as one comma-separated string, and the id must equal a whole element, so
	 * "3" is not found in "12,30,7". A null context or an empty id gives false.
	 */
	public static boolean isFavored(Context context, String propertyId) {
        if ((context != null) && (!TextUtils.isEmpty(propertyId))) {
            SharedPreferences prefs = context.getSharedPreferences("favor_pid", Context.MODE_APPEND);
            String propertyIds = prefs.getString("favor_pid", "");
            if(!TextUtils.isEmpty(propertyIds)) {
                String[] propertyIdArray = propertyIds.split(",");
                for(String pid : propertyIdArray) {
                    if(pid.equals(propertyId)) {
                        return true;
                    }
                }
            }

        }
		return false;
	}

	/**
	 * Appends the id after a comma, or stores it alone when the list is empty; for example "12,30"
	 * plus "7" gives "12,30,7". Nothing checks for an existing entry, so adding an id twice stores
	 * it twice.
	 */
	public static void addFavorPid(Context context, String propertyId) {
		if ((context != null) && (!TextUtils.isEmpty(propertyId))) {
			SharedPreferences prefs = context.getSharedPreferences("favor_pid", Context.MODE_APPEND);

			String propertyIds = prefs.getString("favor_pid", "");
			SharedPreferences.Editor editor = prefs.edit();
			if(TextUtils.isEmpty(propertyIds)) {
				editor.putString("favor_pid", propertyId);
			} else {
				propertyIds = String.format("%s,%s", propertyIds, propertyId);
				editor.putString("favor_pid", propertyIds);
			}
			editor.commit();
		}
	}
}
