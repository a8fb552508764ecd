/*
 * Static helpers for an Android travel-booking app. They turn server status codes into display
 * strings, colours and listener callbacks, route in-app and web links to the screen that shows
 * them, and resize list views from measured children. They also wrap system services such as the
 * clipboard, vibrator, keyboard, connectivity and launcher, and parse JSON and numbers without
 * throwing. Order codes usually flow through getTravelTypeCode into dispatchOrderStatus(int, ...),
 * while nextOrderStatus gives the code that follows a given one. getIntentForUrl and
 * startPayWebView build intents from URL parameters pulled out by getUrlParam. The class keeps no
 * fields of its own; getVersionCode is the only method that reads shared state, through
 * MyApplication.context.
 */
package com.pelrirex.mansinthe.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.ChatActivity_;
import com.pelrirex.mansinthe.activities.CommentRecordsActivity_;
import com.pelrirex.mansinthe.activities.CounselorDetailActivity_;
import com.pelrirex.mansinthe.activities.MainActivity_;
import com.pelrirex.mansinthe.activities.ProjectDetailActivity_;
import com.pelrirex.mansinthe.activities.RecommendLineActivity_;
import com.pelrirex.mansinthe.activities.SearchCounselorBindActivity_;
import com.pelrirex.mansinthe.activities.ServiceRecordsActivity_;
import com.pelrirex.mansinthe.activities.TravelCustomActivity_;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.hotel.HotelOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.my.SettingActivity_;
import com.pelrirex.mansinthe.activities.order.OrderDetailActivity_;
import com.pelrirex.mansinthe.activities.order.OrdersActivity_;
import com.pelrirex.mansinthe.activities.wallet.WalletActivity_;
import com.pelrirex.mansinthe.callbacks.OrderStatusCallback;
import com.pelrirex.mansinthe.callbacks.OrderStatusListener;
import com.pelrirex.mansinthe.callbacks.VisibilityCallback;
import com.pelrirex.mansinthe.data.CounselorSummaryHolder;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.EventShare;
import com.pelrirex.mansinthe.model.QrcodeModel;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static and no instance state exists, so calls can be made in any order from any
 * screen that supplies a Context or Activity.
 */
public class AppUtils {

    /**
     * The scanned text is resolved by the server; a counsellor's code is posted as the
     * CounselorSummaryHolder event that QrCodeSuccess handles.
     */
    public static void postScannedCounselor(DialogApiClient client, Intent data) {
        // The raw text decoded by the scanner arrives in the CaptureActivity.EXTRA_RESULT extra
        // and is sent unchanged as the single "qrcode" query parameter.
        Map<String, String> params = new HashMap<String, String>();
        params.put("qrcode", data.getStringExtra(CaptureActivity.EXTRA_RESULT));
        client.get(ApiUrls.detectWechatQrcodePath, params, new ApiClient.ApiCallback() {
            // The service-error, exception, failure and no-network callbacks are all empty, so a
            // failed lookup posts nothing and the caller gets no signal.
            public void onServiceError() {}
            public void onException(Exception e) {}
            public void onFailure(String code) {}
            public void onNoNetwork() {}
            public void onSuccess(String response) {
                QrcodeModel qrcode = fromJson(response, QrcodeModel.class);
                // Each link in the chain is checked, so a response that parses but lacks data or a
                // trip consultant ends quietly instead of throwing inside the callback.
                if (qrcode == null || qrcode.getData() == null || qrcode.getData().getTripConsultant() == null) {
                    return;
                }
                EventBus.getInstance().post(new CounselorSummaryHolder(qrcode.getData().getTripConsultant()));
            }
        });
    }


    /**
     * The body is empty, so log calls here and in logTag and logDebug produce no output; the
     * callers in this class still build their message strings first.
     */
    public static void logMessage(String logcatTag, String logString) {
    }

    public static void logTag(String tag, String message) {
    }

    private static void logDebug(String s) {
    }

    public static void copyToClipboard(Context context, String text) {
        // Uses the older android.text.ClipboardManager, whose setText replaces the whole primary
        // clip with plain text.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    public static void vibrateIfEnabled(Context context) {
        // Vibration happens only while AppForegroundChecker reports the app as open; otherwise
        // this call does nothing.
        if (AppForegroundChecker.isAppOpen()) {
            vibrate(context);
        }
    }

    public static void vibrate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent ringer mode suppresses vibration, but vibrate and normal modes both allow it.
        boolean isSilent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        if (!isSilent) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // In a Vibrator pattern the first entry is an off delay, followed by alternating on
            // and off times: wait 200 ms, buzz 150 ms, wait 200 ms, buzz 150 ms, about 700 ms in
            // total. A repeat index of -1 plays the pattern once.
            vibrator.vibrate(new long[]{200, 150, 200, 150}, -1);
        }
    }

    public static void addShortcut(Activity activity) {
        // The launcher database is checked first, so repeated calls add no second icon when the
        // launcher exposes its favourites provider.
        if (!hasShortcut(activity)) {
            logDebug("addShortcut");
            // The shortcut is requested through the launcher install-shortcut broadcast and not
            // through a direct API call; whether an icon appears depends on the launcher honouring
            // it.
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            logDebug("shortcut = " + shortcut);
            // Shortcut name
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getResources().getString(R.string.app_name));
            // Shortcut not cause duplicates
            shortcut.putExtra("duplicate", false);
            // Set activity to shortcut
            ComponentName comp = new ComponentName(activity.getPackageName(), ".activities.StartMainActivity_");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    new Intent(Intent.ACTION_MAIN).setComponent(comp).addCategory(
                            Intent.CATEGORY_LAUNCHER));

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));

            // The broadcast is fire-and-forget: no result comes back, so the caller cannot tell
            // whether the launcher accepted it.
            activity.sendBroadcast(shortcut);
        }
    }

    /**
     * 判断啊是否存在桌面快捷方式
     */
    public static boolean hasShortcut(Context context) {
        // The result is false unless the launcher returns at least one row.
        boolean returnValue = false;
        // Queries the stock launcher's favourites table; a launcher that does not publish this
        // authority yields a null cursor, which is treated as "no shortcut".
        Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

        // Rows are matched on the title column equal to the trimmed app name. A shortcut renamed
        // by the user, or from another launcher, is therefore not found.
        Cursor c = context.getContentResolver().query(CONTENT_URI, new String[]{"title", "iconResource"},
                "title=?",
                new String[]{context.getResources().getString(R.string.app_name).trim()}, null);
        if (c != null && c.getCount() > 0) {
            returnValue = true;
        }
        logDebug("hasShortcut = " + returnValue);
        return returnValue;
    }

    public static void clearCookies(Context context) {
        // CookieSyncManager.createInstance must run before CookieManager is used on older platform
        // levels. sync() then pushes the removal from memory to storage.
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieSyncMngr.sync();
    }

    public static String getTravelTypeName(String type, Resources resources) {
        // Codes map as "1" to travel_type_1, "0" to travel_type_2, "5" to travel_type_5 and "6" to
        // travel_type_6. Any other value, empty or null, falls to travel_type_0.
        String names = "";
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                names = resources.getString(R.string.travel_type_1);
            } else if (type.equals("0")) {
                names = resources.getString(R.string.travel_type_2);
            } else if (type.equals("5")) {
                names = resources.getString(R.string.travel_type_5);
            } else if (type.equals("6")) {
                names = resources.getString(R.string.travel_type_6);
            } else {
                names = resources.getString(R.string.travel_type_0);
            }
        } else {
            names = resources.getString(R.string.travel_type_0);
        }
        return names;
    }

    public static int getTravelTypeCode(String orderStatus) {
        // Starts at 1, which the int dispatcher sends to onWaiting. Null, empty, "21" and any code
        // not listed below all keep this default, for example "40" gives 1.
        int type = 1;
        if (!TextUtils.isEmpty(orderStatus) && !("21".equals(orderStatus))) {
            if ("22".equals(orderStatus)) {
                type = 2;
            } else if ("23".equals(orderStatus)) {
                type = 3;
            } else if ("24".equals(orderStatus)) {
                type = 4;
            } else if ("25".equals(orderStatus)) {
                type = 5;
            } else if ("26".equals(orderStatus) || "30".equals(orderStatus)) {
                type = 7;
            } else if ("27".equals(orderStatus)) {
                type = 6;
            } else if ("28".equals(orderStatus)) {
                type = 8;
            } else if ("29".equals(orderStatus)) {
                type = 0;
            } else if ("201".compareTo(orderStatus) <= 0 && "299".compareTo(orderStatus) >= 0) {
                type = -1;
            } else if ("60".equals(orderStatus)) {
                type = 10;
            }
        }
        return type;
    }

    public static void dispatchOrderStatus(int typeCode, OrderStatusListener listener) {
        // Consumes the codes produced by getTravelTypeCode. Exactly one listener method is called
        // per known code, and any other value, such as 9, calls nothing.
        switch (typeCode) {
            case 0:
                listener.onSuccess();
                break;
            case 1:
                listener.onWaiting();
                break;
            case 2:
                listener.onDesigning();
                break;
            case 3:
                listener.onProjectConfirm();
                break;
            case 4:
                listener.onPayAll();
                break;
            case 5:
                listener.onPayDeposit();
                break;
            case 6:
                listener.onPayBalance();
                break;
            case 7:
                listener.onTripDone();
                break;
            case 8:
                listener.onComment();
                break;
            case -1:
                listener.onClosed();
                break;
            case 10:
                listener.onCounselorConfirming();
                break;
        }
    }

    public static String nextOrderStatus(String cur, String coupon) {
        // Starts from the current code, so "29" (the last step), null and any unlisted code come
        // back unchanged.
        String path = cur;
        if ("21".equals(cur)) {
            path = "22";
        } else if ("22".equals(cur)) {
            path = "23";
        } else if ("23".equals(cur)) {
            // The step after "23" depends on the coupon: with no coupon it goes to "24" and then
            // "26"; with a coupon it goes to "25", "27", "26", "28" and "29". Both routes meet
            // again at "26".
            if (TextUtils.isEmpty(coupon)) {
                path = "24";
            } else {
                path = "25";
            }
        } else if ("24".equals(cur)) {
            path = "26";
        } else if ("25".equals(cur)) {
            path = "27";
        } else if ("26".equals(cur)) {
            path = "28";
        } else if ("27".equals(cur)) {
            path = "26";
        } else if ("28".equals(cur)) {
            path = "29";
        }
        return path;
    }

    public static boolean isPhoneNumber(String phone) {
        // Spaces are removed before the prefix test, so "+86 138 0000 0000" becomes
        // "+8613800000000". The "+86" is then stripped, leaving 11 digits, and the result is true.
        // The phone argument must not be null.
        phone = phone.replaceAll(" ", "");
        String pattern = "^[0-9]{11}$";
        if (phone.startsWith("+86")) {
            phone = phone.substring(3, phone.length());
        }
        // matches() requires the whole remaining string to be exactly 11 ASCII digits. Dashes,
        // parentheses or a "0086" prefix therefore give false.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static List<String> extractContacts(String chatText) {
        // Four alternatives are tried at each position: a 5 to 12 digit number with an optional
        // +86 or 086 prefix and dash; dashed groups of 3-4, optional 3-4 and 4-8 digits; a bare 5
        // to 12 digit run; and a URL-like token that needs a scheme or at least one dot between
        // word-character runs.
        String regex = "((\\+86)?(086)?(-)?(\\d){5,12})|((\\d{3,4}-)(\\d{3,4}-)?(\\d{4,8}))"
                + "|((\\d){5,12})" + "|(((http|ftp|https):\\/\\/)|[[A-Za-z0-9_]\\-_]+(\\.[[A-Za-z0-9_]\\-_]+))+([[A-Za-z0-9_]\\-\\.,@?^=%&amp;:/~\\+#]*[[A-Za-z0-9_]\\-\\@?^=%&amp;/~\\+#])?";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(chatText);
        List<String> contacts = new ArrayList<>();
        // find() walks the text left to right and returns non-overlapping matches, so the list
        // keeps the order in which contacts appear in the text. Text with no match yields an empty
        // list, not null.
        while (matcher.find()) {
            String match = matcher.group();
            contacts.add(match);
        }
        logDebug("num = " + contacts.size());
        return contacts;
    }

    /**
     * Shows a counselor's level as a badge, hidden when the level is empty.
     */
    public static void setLevel(TextView levelView, String level, Resources resources) {
        levelView.setVisibility(TextUtils.isEmpty(level) ? View.GONE : View.VISIBLE);
        // The "LV" text is set whether or not the badge is visible, so an empty level leaves "LV"
        // on the hidden view.
        levelView.setText("LV" + level);
    }

    public static boolean isQqNumber(String number) {
        // matches() tests the whole string: a non-zero first digit then five or more digits, so at
        // least six digits. "123456" matches, while "012345" and "12345" do not.
        String pattern = "[1-9]\\d{5,}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics, so the width follows the current orientation and
        // may leave out system-bar areas.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void dialNumber(String phone, Context context) {
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
            // application or a service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static <T> T fromJson(String content, Class<T> type) {
        // A new Gson is made on each call. The content is trimmed before parsing, so it must not
        // be null, and malformed JSON makes Gson throw to the caller.
        return new com.google.gson.Gson().fromJson(content.trim(), type);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: at
        // density 1.5, 5 dp gives 7.5 + 0.5 = 8. Negative values are truncated toward zero
        // instead.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    public static int spToPx(Context context, float sp) {
        // Uses scaledDensity, so the result also follows the user's font-size setting; the
        // rounding works the same way as in dpToPx.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    // 设置ListView高度
    public static void setListViewHeight(ExpandableListView listview) {
        // getAdapter() on an ExpandableListView returns its flattened ListAdapter, so the count
        // covers only the group and child rows visible right now, not collapsed children.
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            // measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so each row reports its
            // natural height without any width constraint. Text that would wrap at the real width
            // may therefore measure shorter.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // Row heights are summed, plus one divider between each pair of rows: three 40 px rows
        // with 2 px dividers give 120 + 2 * 2 = 124.
        params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
        listview.setLayoutParams(params);
    }

    // 设置ListView展开后高度
    public static void setExpandedListViewHeight(ExpandableListView listview, int parentPos) {
        ExpandableListAdapter listAdapter = listview.getExpandableListAdapter();
        logDebug("setExpandedListViewHeightBasedOnChildren groupPosition = " + parentPos + " listAdapter = " + listAdapter);

        if (listAdapter != null) {
            // Only the first child of the group is inflated and measured, so the group needs at
            // least one child. Every child is assumed to be the same height.
            View listItem = listAdapter.getChildView(parentPos, 0, true, null, listview);
            listItem.measure(0, 0);
            int measure = 0;
            // The loop adds that single height once per child, so a group of 4 children at 50 px
            // adds 200 px.
            for (int i = 0; i < listAdapter.getChildrenCount(parentPos); i++) {
                measure += listItem.getMeasuredHeight();
            }
            logDebug("setExpandedListViewHeightBasedOnChildren appendHeight = " + measure);
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            // Adds to the existing fixed height, which must already be a concrete pixel value, for
            // example one set by setListViewHeight, and not WRAP_CONTENT or MATCH_PARENT.
            params.height = params.height + measure;
            listview.setLayoutParams(params);
        }
    }

    // 设置ListView收起后高度
    public static void setCollapsedListViewHeight(ExpandableListView listview, int parentPos) {
        ExpandableListAdapter listAdapter = listview.getExpandableListAdapter();
        if (listAdapter != null) {
            // Computes the same amount as the expand method, so each collapse must follow a
            // matching expand of the same group for the height to return to where it was.
            View listItem = listAdapter.getChildView(parentPos, 0, true, null, listview);
            listItem.measure(0, 0);
            int measure = 0;
            for (int i = 0; i < listAdapter.getChildrenCount(parentPos); i++) {
                measure += listItem.getMeasuredHeight();
            }
            logDebug("setCollapseListViewHeightBasedOnChildren appendHeight = " + measure);

            ViewGroup.LayoutParams params = listview.getLayoutParams();
            params.height = params.height - measure;
            listview.setLayoutParams(params);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi and mobile network types are checked; Ethernet, VPN or other transports
        // do not count as connected here.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        logDebug("wifi state = " + (wifi != null ? wifi.getState() : ""));
        logDebug("mobile state = " + (mobile != null ? mobile.getState() : ""));
        boolean wifiStat = false;
        // A network counts only when isConnected() is true and its state is CONNECTED. A missing
        // NetworkInfo, which some devices return for a radio they lack, counts as not connected.
        if (wifi != null && wifi.isConnected() && wifi.getState() == NetworkInfo.State.CONNECTED) {
            wifiStat = true;
        }
        boolean mobileStat = false;
        if (mobile != null && mobile.isConnected() && mobile.getState() == NetworkInfo.State.CONNECTED) {
            mobileStat = true;
        }
        return wifiStat || mobileStat;
    }

    public static String encodeUploadJson(String json) {
        logDebug("upload json = " + json);
        String cs = "";
        try {
            // Any exception from UploadCodec.encrypt is caught and printed, and the method then
            // returns the empty string. Callers cannot tell a failed encoding from one that
            // produced no output.
            cs = UploadCodec.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cs;
    }

    public static String toJsonString(Map<?, ?> map) {
        // org.json builds the text from the map's entries. Its output can differ from toJsonGson's
        // for the same map, for example in how null values and nested objects are written.
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    public static String toJsonGson(Map<?, ?> map) {
        return new com.google.gson.Gson().toJson(map);
    }


    /**
     * 从右到左滑动
     */
    public static void startActivitySlideIn(Activity context, Intent intent) {
        context.startActivity(intent);
        // overridePendingTransition must be called right after startActivity or finish for the
        // platform to apply it; here the new screen slides in from the right while the old one
        // fades out.
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    public static void finishSlideOut(Activity context) {
        context.finish();
        // The mirror of the slide-in: the returning screen fades in while the closing one slides
        // out to the right.
        context.overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_right);
    }

    /**
     * 从中间向两边放大
     */
    public static void startActivityScaleIn(Activity context, Intent intent) {
        context.startActivity(intent);
        // The new screen scales in while the old one fades, and finishScaleOut reverses this.
        context.overridePendingTransition(R.anim.scale_in, R.anim.alpha_out);
    }

    public static void finishScaleOut(Activity context) {
        context.finish();
        context.overridePendingTransition(R.anim.alpha_in, R.anim.scale_out);
    }

    public static void setBackgroundKeepPadding(View v, int drawableId) {
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingTop = v.getPaddingTop();
        int paddingBottom = v.getPaddingBottom();
        // Setting a background drawable that has its own padding, such as a nine-patch, replaces
        // the view's padding. The four values are saved first and written back afterwards.
        v.setBackgroundResource(drawableId);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. Clearing
            // focus afterwards stops the field from reopening it.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            editText.clearFocus();
        }
    }

    public static void hideKeyboardInActivity(Activity activity, EditText editText) {
        // The window token comes from whichever view has focus and not from the given EditText.
        // The keyboard is hidden even when another view owns the input, and nothing happens when
        // no view is focused.
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (editText != null) {
            editText.clearFocus();
        }
    }

    // 显示输入键盘
    public static void showKeyboard(final Activity activity, final EditText editText) {
        // Focus is requested before toggling so the keyboard attaches to this field.
        // toggleSoftInput hides the keyboard if it is already showing, so calling this twice
        // closes it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void startFragmentForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        // The fragment starts the activity, so the result is delivered to the fragment's
        // onActivityResult; the transition has to go through the host activity.
        fragment.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    public static void startActivityForResultSlide(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    public static String getPronoun(Context c, String sex) {
        String pronoun;
        Resources resources = c.getResources();
        String he = resources.getString(R.string.he);
        String she = resources.getString(R.string.she);
        // Empty, null or "1" gives "he", and any other value gives "she".
        if (TextUtils.isEmpty(sex) || sex.equals("1")) {
            pronoun = he;
        } else {
            pronoun = she;
        }
        return pronoun;
    }

    /**
     * 用来判断服务是否运行.
     *
     * @param className 判断的服务名字
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the platform will report. Newer
        // platform levels return only the caller's own services from this call.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // The comparison uses the fully qualified class name, so a simple name such as
            // "MyService" never matches.
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    // 回收view
    public static void recycleView(View v) {
        // Clearing the background drawable's callback drops its reference back to the view,
        // letting both be released separately.
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        // Its rows stay attached and are not visited.
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleView(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    public static String getUrlParam(String url, String param) {
        // At each position the first alternative, a lone "?" or "&", is tried before the parameter
        // pattern. The lazy (.+?) can span past "?" and "&" as long as the URL does not begin with
        // one of them. The name is matched as a substring, with no check for a boundary before it.
        String regex = "(\\?|&+)|(.+?)" + param + "=([^&]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        // For "x?orderid=12&a=b" and "orderid", the match starts at "x" and group 3 is "12". When
        // the parameter is absent the first match is the lone "?" or "&", group 3 is null, and so
        // is the result; a URL with neither character and no match also returns null.
        if (matcher.find()) {
            return matcher.group(3);
        }
        return null;
    }

    public static Intent getIntentForUrl(Context c, String mUrl, boolean needLogin) {
        // The method returns null for an empty URL and for the links that set no intent, so
        // callers must check before starting an activity.
        Intent intent = null;
        logDebug("getIntent url = " + mUrl + " needLogin = " + needLogin);
        if (!TextUtils.isEmpty(mUrl)) {
            // Branches are plain substring tests checked from top to bottom, so the first pattern
            // found in the URL wins, whatever the path layout.
            if (mUrl.contains("action=diy_form&id") || mUrl.contains("account/diy_plan_detail?id") ||
                    mUrl.contains("account/diy_order_detail?id") ||
                    mUrl.contains("account/diy_pay?id") ||
                    mUrl.contains("account/diy_product_detail?id")) {
                intent = OrderDetailActivity_.builder(c).build();
                // These plan links carry their identifier in "id", read through getUrlParam; a
                // missing parameter puts a null extra.
                intent.putExtra("planID", AppUtils.getUrlParam(mUrl, "id"));
            } else if (mUrl.contains("action=order_form&orderid")) {
                intent = OrderDetailActivity_.builder(c).build();
                intent.putExtra("orderID", AppUtils.getUrlParam(mUrl, "orderid"));
            } else if (mUrl.contains("action=diy_list") || mUrl.contains("/applink/order/order_list")) {
                intent = OrdersActivity_.builder(c).getIntent();
            } else if (mUrl.contains("public.php")) {
                intent = TravelCustomActivity_.intentBuilder(c).build();
            } else if (mUrl.contains("/applink/order/order_detail")) {
                intent = OrderDetailActivity_.builder(c).build();
                intent.putExtra("planID", AppUtils.getUrlParam(mUrl, "plan_id"));
            } else if (mUrl.contains("/applink/wallet")) {
                intent = WalletActivity_.intentBuilder(c).build();
            } else if (mUrl.contains("/applink/coupons") ||
                    mUrl.contains("/applink/order/order_trip_project") ||
                    mUrl.contains("/applink/order/order_trip_project_schedule") ||
                    mUrl.contains("/applink/evaluate/evaluate_list") ||
                    mUrl.contains("/applink/evaluate/evaluate_detail")) {
                // no intent for these links
            } else if (mUrl.contains("/applink/setting")) {
                intent = SettingActivity_.builder(c).build();
            } else if (mUrl.contains("/applink/setting/feedback")) {
                // no intent for this link
            } else if (mUrl.contains("/applink/mine")) {
                intent = MainActivity_.intentBuilder(c).get();
                // Links to the main screen pick its tab by index through the "current_tab" extra:
                // 3 for the mine link and 2 for the message centre.
                intent.putExtra("current_tab", 3);
            } else if (mUrl.contains("/applink/messages_center")) {
                intent = MainActivity_.intentBuilder(c).get();
                intent.putExtra("current_tab", 2);
            } else if (mUrl.contains("/applink/chat")) {
                intent = ChatActivity_.createIntentBuilder(c).build();
                // Each chat extra is read from its own query parameter, and any that is missing is
                // stored as null.
                intent.putExtra("c_uid", AppUtils.getUrlParam(mUrl, "uid"));
                intent.putExtra("c_name", AppUtils.getUrlParam(mUrl, "name"));
                intent.putExtra("c_phone", AppUtils.getUrlParam(mUrl, "phone"));
                intent.putExtra("c_avatar", AppUtils.getUrlParam(mUrl, "avatar"));
            } else if (mUrl.contains("/applink/consultant/detail")) {
                intent = CounselorDetailActivity_.createIntentBuilder(c).build();
                // Only the uid is filled into a new CounselorDataItem; the detail screen gets no
                // other counsellor fields from the link.
                CounselorDataItem counselor = new CounselorDataItem();
                counselor.setUid(AppUtils.getUrlParam(mUrl, "uid"));
                intent.putExtra("counselor", counselor);
            } else if (mUrl.contains("/applink/consultant/find")) {
                intent = SearchCounselorBindActivity_.intentBuilder(c).build();
            } else if (mUrl.contains("/applink/consultant/evaluate_list")) {
                intent = CommentRecordsActivity_.createIntentBuilder(c).build();
                intent.putExtra("uid", AppUtils.getUrlParam(mUrl, "uid"));
            } else if (mUrl.contains("/applink/tailor")) {
                // no intent for this link
            } else if (mUrl.contains("/applink/consultant/service_list")) {
                intent = ServiceRecordsActivity_.builderFor(c).build();
                intent.putExtra("uid", AppUtils.getUrlParam(mUrl, "uid"));
            } else if (mUrl.contains("/applink/consultant/recommend_product_list")) {
                intent = RecommendLineActivity_.newBuilder(c).build();
            } else if (mUrl.contains("/applink/consultant/recommend_product")) {
                intent = WebViewActivity_.intentBuilder(c).needJs(true).
                        needLogin(needLogin).url(mUrl).get();
            } else if (mUrl.contains("/applink/share")) {
                String share_title = getUrlParam(mUrl, "share_title");
                String share_text = getUrlParam(mUrl, "share_text");
                String link = getUrlParam(mUrl, "link");
                // Share links read title, text and target link from the URL itself and go straight
                // to the WeChat share entry activity.
                intent = WXEntryActivity.createIntent(c, share_title, share_text, link, 0);
            } else if (mUrl.contains("action=jipiao&todo=plane_order_detail")) {
                intent = AirTicketOrderDetailActivity_.intentBuilder(c).build();
                intent.putExtra("orderID", getUrlParam(mUrl, "orderid"));
            } else if (mUrl.contains("action=jiudian_order&todo=show")) {
                String orderId = getUrlParam(mUrl, "orderid");
                intent = HotelOrderDetailActivity_.intentBuilder(c).
                        setOrderId(orderId).getIntent();
            } else if (mUrl.contains("/applink/custom_trip_project/detail")) {
                String project_id = getUrlParam(mUrl, "project_id");
                intent = ProjectDetailActivity_.intentBuilder(c)
                        .setProjectId(project_id).get();
            } else {
                // Any URL not recognised above opens in the in-app web view with JavaScript
                // enabled and the caller's login requirement.
                intent = WebViewActivity_.intentBuilder(c).needJs(true).
                        needLogin(needLogin).url(mUrl).get();
            }
        }
        return intent;
    }

    public static float parseFloatSafe(String percent) {
        float f = 0;
        try {
            // Any failure, whether a non-numeric string or null, leaves the result at 0, so a real
            // "0" cannot be told apart from bad input.
            f = Float.parseFloat(percent);
        } catch (Exception e) {
        }
        return f;
    }

    public static Double parseDoubleSafe(String dbl) {
        Double d = 0.0;
        try {
            // Returns a boxed Double that is 0.0 on failure and never null.
            d = Double.parseDouble(dbl);
        } catch (Exception e) {
        }
        return d;
    }

    public static int parseIntSafe(String s) {
        int i = 0;
        try {
            // Only plain integers parse; "3.5", " 7" or "2147483648" all return 0.
            i = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return i;
    }

    public static int parseIntOr(String data, int defValue) {
        int value = defValue;
        try {
            // Same as parseIntSafe except that the fallback is the caller's defValue, which lets a
            // real 0 be told apart from a parse failure.
            value = Integer.parseInt(data);
        } catch (Exception e) {
        }
        return value;
    }

    public static String getIdeTypeName(Resources resources, String type) {
        String result = "";
        // "1" to "5" map to ide_type_1 to ide_type_5, and everything else, empty or null included,
        // maps to ide_type_6.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                result = resources.getString(R.string.ide_type_1);
            } else if (type.equals("2")) {
                result = resources.getString(R.string.ide_type_2);
            } else if (type.equals("3")) {
                result = resources.getString(R.string.ide_type_3);
            } else if (type.equals("4")) {
                result = resources.getString(R.string.ide_type_4);
            } else if (type.equals("5")) {
                result = resources.getString(R.string.ide_type_5);
            } else {
                result = resources.getString(R.string.ide_type_6);
            }
        } else {
            result = resources.getString(R.string.ide_type_6);
        }
        return result;
    }

    public static String getOrderBunkName(Resources resources, String bunk) {
        String bunkName = "";
        if (!TextUtils.isEmpty(bunk)) {
            // "1" gives order_bunk_head and "2" gives order_bunk_business; any other value or an
            // empty one gives the default name.
            if (bunk.equals("1")) {
                bunkName = resources.getString(R.string.order_bunk_head);
            } else if (bunk.equals("2")) {
                bunkName = resources.getString(R.string.order_bunk_business);
            } else {
                bunkName = resources.getString(R.string.order_bunk_default);
            }
        } else {
            bunkName = resources.getString(R.string.order_bunk_default);
        }
        return bunkName;
    }

    public static String getAirTransferName(Resources resources, String transfer) {
        String string = "";
        if (!TextUtils.isEmpty(transfer)) {
            // Only "1" means a transfer is present; every other value, empty or null, gives the
            // no-transfer text.
            if (transfer.equals("1")) {
                string = resources.getString(R.string.order_air_transfer_has);
            } else {
                string = resources.getString(R.string.order_air_transfer_null);
            }
        } else {
            string = resources.getString(R.string.order_air_transfer_null);
        }
        return string;
    }

    public static String getAirMealName(Resources resources, String mael) {
        String mealStr = "";
        if (!TextUtils.isEmpty(mael)) {
            // Only "1" means a meal is included; anything else gives the no-meal text.
            if (mael.equals("1")) {
                mealStr = resources.getString(R.string.order_air_meal);
            } else {
                mealStr = resources.getString(R.string.order_air_meal_null);
            }
        } else {
            mealStr = resources.getString(R.string.order_air_meal_null);
        }
        return mealStr;
    }

    public static void dispatchOrderStatus(String orderStatus, OrderStatusCallback
            orderStatusCallback) {
        // Uses a different code set from getTravelTypeCode. Each known code calls one
        // OrderStatusCallback method, and any other code calls nothing.
        if ("-3".equals(orderStatus)) {
            orderStatusCallback.onClosed();
        } else if ("3".equals(orderStatus)) {
            orderStatusCallback.onSuccess();
        } else if ("8".equals(orderStatus)) {
            orderStatusCallback.onFail();
        } else if ("-4".equals(orderStatus)) {
            orderStatusCallback.onTimeout();
        } else if ("2".equals(orderStatus)) {
            orderStatusCallback.onWaitDraft();
        } else if ("1".equals(orderStatus)) {
            orderStatusCallback.onWaitPay();
        } else if ("4".equals(orderStatus)) {
            orderStatusCallback.onRefunding();
        } else if ("5".equals(orderStatus)) {
            orderStatusCallback.onRefundSuccess();
        } else if ("-5".equals(orderStatus)) {
            orderStatusCallback.onRefundFail();
        } else if ("-2".equals(orderStatus)) {
            orderStatusCallback.onPayFail();
        }
    }

    public static void handleRefundStat(String orderStatus, VisibilityCallback callback) {
        // Codes come in pairs that share one callback with different flags: "-3" and "-4" go to
        // onRefundFailed, "3" and "4" to onRefundSuccess, "1" and "2" to onRefundOngoing, and "-1"
        // and "-2" to onRefundRejected. The first code of each pair passes true and the second
        // false; other codes call nothing.
        if ("-3".equals(orderStatus)) {
            callback.onRefundFailed(true);
        } else if ("-4".equals(orderStatus)) {
            callback.onRefundFailed(false);
        } else if ("3".equals(orderStatus)) {
            callback.onRefundSuccess(true);
        } else if ("4".equals(orderStatus)) {
            callback.onRefundSuccess(false);
        } else if ("1".equals(orderStatus)) {
            callback.onRefundOngoing(true);
        } else if ("2".equals(orderStatus)) {
            callback.onRefundOngoing(false);
        } else if ("-1".equals(orderStatus)) {
            callback.onRefundRejected(true);
        } else if ("-2".equals(orderStatus)) {
            callback.onRefundRejected(false);
        }
    }

    public static void startPayWebView(Activity c, int type, String orderId,
                                       String couponId, int requestCode) {
        String link = "";
        // Type 1 uses the air-ticket payment path and ignores couponId. All other types include
        // the type number, and the coupon only when one is given.
        if (type == 1) {
            link = String.format("/account/diy_dopay_for_jipiao?orderid=%1$s&", orderId);
        } else {
            if (TextUtils.isEmpty(couponId)) {
                // For type 2, order "88" and no coupon, the link is
                // "/account/diy_dopay?orderid=88&type=2&". It is a relative path that always ends
                // with "&".
                link = String.format("/account/diy_dopay?orderid=%1$s&type=%2$s&", orderId, type);
            } else {
                link = String.format(
                        "/account/diy_dopay?orderid=%1$s&coupon_id=%2$s&type=%3$s&",
                        orderId, couponId, type);
            }
        }
        Intent initDataIntent = WebViewActivity_.intentBuilder(c)
                .url(link).needLogin(true).needJs(true).get();
        // The payment page always needs login and JavaScript. It is started for a result, so the
        // outcome comes back to the calling activity's onActivityResult under requestCode.
        startActivityForResultSlide(c, initDataIntent, requestCode);
    }

    public static String getHotelOrderStatus(Context c, String stat) {
        String statusStr = "";
        // stat must be non-null because equals is called on it. A code not listed returns the
        // empty string.
        if (stat.equals("A")) {
            statusStr = c.getString(R.string.hotel_order_stat_A);
        } else if (stat.equals("B")) {
            statusStr = c.getString(R.string.hotel_order_stat_B);
        } else if (stat.equals("B1")) {
            statusStr = c.getString(R.string.hotel_order_stat_B1);
        } else if (stat.equals("B2")) {
            statusStr = c.getString(R.string.hotel_order_stat_B2);
        } else if (stat.equals("B3")) {
            statusStr = c.getString(R.string.hotel_order_stat_B3);
        } else if (stat.equals("C")) {
            statusStr = c.getString(R.string.hotel_order_stat_C);
        } else if (stat.equals("D")) {
            statusStr = c.getString(R.string.hotel_order_stat_D);
        } else if (stat.equals("E")) {
            statusStr = c.getString(R.string.hotel_order_stat_E);
        } else if (stat.equals("F")) {
            statusStr = c.getString(R.string.hotel_order_stat_F);
        } else if (stat.equals("G")) {
            statusStr = c.getString(R.string.hotel_order_stat_G);
        } else if (stat.equals("H")) {
            statusStr = c.getString(R.string.hotel_order_stat_H);
        } else if (stat.equals("I")) {
            statusStr = c.getString(R.string.hotel_order_stat_I);
        } else if (stat.equals("N")) {
            statusStr = c.getString(R.string.hotel_order_stat_N);
        } else if (stat.equals("O")) {
            statusStr = c.getString(R.string.hotel_order_stat_O);
        } else if (stat.equals("P")) {
            statusStr = c.getString(R.string.hotel_order_stat_P);
        } else if (stat.equals("S")) {
            statusStr = c.getString(R.string.hotel_order_stat_S);
        } else if (stat.equals("T")) {
            statusStr = c.getString(R.string.hotel_order_stat_T);
        } else if (stat.equals("U")) {
            statusStr = c.getString(R.string.hotel_order_stat_U);
        } else if (stat.equals("V")) {
            statusStr = c.getString(R.string.hotel_order_stat_V);
        } else if (stat.equals("W")) {
            statusStr = c.getString(R.string.hotel_order_stat_W);
        } else if (stat.equals("Z")) {
            statusStr = c.getString(R.string.hotel_order_stat_Z);
        } else if (stat.equals("1")) {
            statusStr = c.getString(R.string.hotel_order_stat_1);
        } else if (stat.equals("2")) {
            statusStr = c.getString(R.string.hotel_order_stat_2);
        } else if (stat.equals("4")) {
            statusStr = c.getString(R.string.hotel_order_stat_4);
        } else if (stat.equals("8")) {
            statusStr = c.getString(R.string.hotel_order_stat_8);
        } else if (stat.equals("16")) {
            statusStr = c.getString(R.string.hotel_order_stat_16);
        } else if (stat.equals("32")) {
            statusStr = c.getString(R.string.hotel_order_stat_32);
        } else if (stat.equals("64")) {
            statusStr = c.getString(R.string.hotel_order_stat_64);
        } else if (stat.equals("128")) {
            statusStr = c.getString(R.string.hotel_order_stat_128);
        } else if (stat.equals("256")) {
            statusStr = c.getString(R.string.hotel_order_stat_256);
        } else if (stat.equals("512")) {
            statusStr = c.getString(R.string.hotel_order_stat_512);
        } else if (stat.equals("1024")) {
            statusStr = c.getString(R.string.hotel_order_stat_1024);
        } else if (stat.equals("2048")) {
            statusStr = c.getString(R.string.hotel_order_stat_2048);
        } else if (stat.equals("4096")) {
            statusStr = c.getString(R.string.hotel_order_stat_4096);
        } else if (stat.equals("8192")) {
            statusStr = c.getString(R.string.hotel_order_stat_8192);
        }
        return statusStr;
    }

    public static int getHotelStatusColor(Context c, String stat) {
        int colorId;
        // Despite the variable name, the value returned is a resolved colour int from getColor and
        // not a resource id, so it can be passed straight to setTextColor.
        if (TextUtils.isEmpty(stat))
            colorId = c.getResources().getColor(R.color.text_gray);
        else {
            // There are three buckets: a fixed set of codes uses bg_title, a second set uses
            // text_red_2, and every other code, empty included, uses text_gray.
            if (stat.equals("A") || stat.equals("F") || stat.equals("V") ||
                    stat.equals("512") || stat.equals("1024")) {
                colorId = c.getResources().getColor(R.color.bg_title);
            } else {
                if (stat.equals("B2") || stat.equals("T") || stat.equals("2")
                        || stat.equals("4") || stat.equals("8")
                        || stat.equals("16") || stat.equals("2048")
                        || stat.equals("4096")) {
                    colorId = c.getResources().getColor(R.color.text_red_2);
                } else {
                    colorId = c.getResources().getColor(R.color.text_gray);
                }
            }
        }
        return colorId;
    }

    public static String getStringOrUnknown(Context c, String phone) {
        String unknown = phone;
        // Only an empty value is replaced, and only when a context is given. With a null context
        // the original value, possibly null, comes back unchanged.
        if (c != null && TextUtils.isEmpty(phone)) {
            unknown = c.getString(R.string.unknown);
        }
        return unknown;
    }

    public static Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED on both axes and laying out at the measured size gives the
        // view its natural size, so views not yet attached to a window can be captured too.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        // The drawing cache is rebuilt after layout and then passed to createBitmap. The drawing
        // cache stays enabled on the view afterwards.
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    public static LatLng convertCoordinate(LatLng latLng, boolean isGps) {
        // 将坐标转换成百度坐标
        CoordinateConverter converter = new CoordinateConverter();
        // The source is GPS for raw device fixes; everything else is treated as the SDK's COMMON
        // type.
        converter.from(isGps ? CoordinateConverter.CoordType.GPS : CoordinateConverter.CoordType.COMMON);
        converter.coord(latLng);
        return converter.convert();
    }

    public static void shareToWeixin(Activity context, EventShare eventShare, String uid) {
        // With an event, its title, content and link are shared. Without one, the counsellor share
        // strings and a relative link built from uid are used.
        if (eventShare != null) {
            Intent intent = WXEntryActivity.createIntent(context, eventShare.getTitle(),
                    eventShare.getContent(), eventShare.getLink(), 0);
            context.startActivity(intent);
        } else {
            Resources resources = context.getResources();
            // The uid is put into the link unencoded, so for uid "42" the link is
            // "/diy/guwen_share?net_uid=42".
            String link = String.format("/diy/guwen_share?net_uid=%s", uid);
            Intent intent = WXEntryActivity.createIntent(context,
                    resources.getString(R.string.counselor_share_title),
                    resources.getString(R.string.counselor_share_content), link, 0);
            context.startActivity(intent);
        }
    }

    public static int getVersionCode() {
        // Reads MyApplication.context, so this must not run before the application has set that
        // field.
        PackageManager manager = MyApplication.context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(MyApplication.context.getPackageName(), 0);
            // A failed package lookup leaves the code at 0.
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
}
