/*
 * Shows a read-only summary of a travel request held in a TravelDetails, lets the user refine four
 * preferences (contact time, service range, themes, travel type) through dialogs, and submits
 * everything as a GET request. init runs initComponents, which registers on the EventBus, writes
 * default contact-time and travel-type values into travelForm, then fills every summary view from
 * it. Each dialog callback updates both the matching ItemText row and travelForm, so submitPublish
 * reads the user's latest choices from the form. On a successful response the activity may
 * register for push and store the returned user, then opens the success screen and finishes with
 * RESULT_OK.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.dlg.publish.RequireContactDialog;
import com.pelrirex.mansinthe.dlg.publish.RequireServiceDialog;
import com.pelrirex.mansinthe.dlg.publish.RequireStyleDialog;
import com.pelrirex.mansinthe.dlg.publish.RequireThemeDialog;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.PublishRet;
import com.pelrirex.mansinthe.model.PublishRetData;
import com.pelrirex.mansinthe.model.TravelDetails;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.GuideHelper;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.ItemText;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view and data fields below are assigned from outside this class before init runs; travelForm
 * must be non-null by then, since setDefaults and showSummary dereference it without checks.
 */
public class TravelCustomConfirmActivity extends BaseActivity {

    TextView whereToGoText;
    TextView setOutDateText;
    TextView setOutCityText;
    TextView travelDayNumText;
    TextView peopleNumText;
    TextView chargeText;
    TextView phoneText;
    TextView nameText;
    TextView otherText;
    TextView titleText;

    Button otherRequireButton;

    LinearLayout otherRequireLayout;

    ItemText contactTimeItem;
    ItemText serviceItem;
    ItemText themeItem;
    ItemText typeItem;
    ScrollView scrollView;

    /**
     * The form being confirmed; several of its string getters are compared with equals in
     * showCharge, showPeople, showDays and showSetOutDate, so those values must not be null.
     */
    TravelDetails travelForm;

    /**
     * Optional counselor; when non-null its uid is sent as specifyGWID and it is forwarded to the
     * success screen.
     */
    CounselorDataItem counselor;


    void init() {
        initComponents();
    }

    /**
     * Labels for set-out day types 1 to 3, read at indexes 0 to 2 by showSetOutDate.
     */
    String[] dayNames;

    private DialogApiClient requester;

    private Dialog dialog;
    /**
     * Starts collapsed and flips on each toggleOtherRequire call.
     */
    private boolean expanded = false;
    /**
     * Theme names, loaded from resources on the first showThemeDialog call and reused by later
     * calls.
     */
    private List<String> themes;
    /**
     * Index of the selected contact time, handed back to RequireContactDialog each time it opens.
     */
    private int contactIndex = 0;
    /**
     * Index of the selected travel style; setDefaults sets it to the last entry of the style
     * arrays.
     */
    private int styleIndex = 0;

    /**
     * Order matters: defaults must be written into travelForm before showSummary reads the
     * contact-time and type names for the contact and type rows.
     */
    private void initComponents() {
        // Dependencies come first so the requester exists before any request, and the EventBus
        // registration pairs with the unregister in onDestroy.
        initDependencies();
        setDefaults();
        showSummary();
        initHeader();
    }

    private void setDefaults() {
        // Names and values are read in parallel by the same index, so each name array must match
        // its value array in length and order.
        String[] styleNames = getResources().getStringArray(R.array.travel_style);
        int[] styleValues = getResources().getIntArray(R.array.travel_style_id);

        String[] contactTimes = getResources().getStringArray(R.array.contact_time);
        int[] contactTimeValues = getResources().getIntArray(R.array.contact_time_id);

        contactIndex = 0;
        // Picks the last style, e.g. with four styles styleIndex is 3 and the code stored is
        // styleValues[3]; an empty style array gives -1, which throws on access.
        styleIndex = styleValues.length-1;
        // Codes are stored as strings because submitPublish copies them into a Map of String to
        // String.
        travelForm.setContactTime(String.valueOf(contactTimeValues[contactIndex]));
        travelForm.setContactTimeText(contactTimes[contactIndex]);
        travelForm.setTravelTypeName(styleNames[styleIndex]);
        travelForm.setTravelType(String.valueOf(styleValues[styleIndex]));
    }

    private void initHeader() {

    }

    void backToEdit() {
        AppUtils.finishSlideOut(this);
    }

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    void toggleOtherRequire() {
        expanded = !expanded;
        if (expanded) {
            otherRequireButton.setText(R.string.publish_other_unexpand);
            otherRequireButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unexpand, 0);
            otherRequireLayout.setVisibility(View.VISIBLE);
            // The scroll is posted rather than run at once so it happens after the layout pass
            // that applies the visibility change; scrolling immediately would use the old content
            // height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }else{
            otherRequireButton.setText(R.string.publish_other_expand);
            otherRequireButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand, 0);
            otherRequireLayout.setVisibility(View.GONE);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    void showServiceDialog() {
        // The dialog is seeded with the current service range; an empty selection shows the
        // placeholder in the row but stores the empty string, which submitPublish then leaves out
        // of the request.
        dialog = new RequireServiceDialog(this, travelForm.getServiceRange(), new RequireServiceDialog.ServiceSelectListener() {
            @Override
            public void onServicesSelected(String service) {
                if (TextUtils.isEmpty(service)) {
                    serviceItem.setContent(getResources().getString(R.string.publish_warn_content_null));
                } else {
                    serviceItem.setContent(service);
                }
                travelForm.setServiceRange(service);
            }
        });
    }

    void showThemeDialog() {
        // The array is copied into the list only once, on the first call.
        if (themes == null) {
            themes = new ArrayList<>();
            String[] names = getResources().getStringArray(R.array.themes);
            themes.clear();
            for (int i = 0, length = names.length; i < length; i++) {
                themes.add(names[i]);
            }
        }
        // The callback parameter themes is the selected text and shadows the list field; as with
        // services, an empty result shows the placeholder and stores an empty subject, which is
        // not sent.
        dialog = new RequireThemeDialog(this, themes, travelForm.getSubject(), new RequireThemeDialog.ThemeSelectListener() {
            @Override
            public void onThemesSelected(String themes) {
                if (TextUtils.isEmpty(themes)) {
                    themeItem.setContent(getResources().getString(R.string.publish_warn_content_null));
                } else {
                    themeItem.setContent(themes);
                }
                travelForm.setSubject(themes);
            }
        });
    }

    void showContactDialog() {
        // The choice updates index, code and text together; when modifyQQ is false the QQ is reset
        // to empty, so submitPublish drops the qq parameter.
        dialog = new RequireContactDialog(this, contactIndex, travelForm.getQQ(), new RequireContactDialog.ContactSelectListener() {
            @Override
            public void onContactSelected(boolean modifyQQ, String qq, int contact, String contactTimeStr, String contactTimeCode) {
                contactIndex = contact;
                if (modifyQQ) {
                    travelForm.setQQ(qq);
                } else {
                    travelForm.setQQ("");
                }
                travelForm.setContactTimeText(contactTimeStr);
                travelForm.setContactTime(contactTimeCode);
                contactTimeItem.setContent(contactTimeStr);
            }
        });
    }

    void showStyleDialog() {
        // Index, row text, type name and type code change together, matching the four values
        // setDefaults writes.
        dialog = new RequireStyleDialog(this, styleIndex, new RequireStyleDialog.StyleSelectListener() {
            @Override
            public void onStyleSelected(int which, String name, String code) {
                styleIndex = which;
                typeItem.setContent(name);
                travelForm.setTravelTypeName(name);
                travelForm.setTravelType(code);
            }
        });
    }

    /**
     * The first block of parameters is put unconditionally, so empty or null values go out as they
     * are; the later block adds a key only when its value is non-empty, and specifyGWID only when
     * a counselor was passed in.
     */
    void submitPublish() {
        GuideHelper.trackEvent(this, "EVENT_PUBLISH_CONFIRM");
        Map<String, String> params = new HashMap<>();
        params.put("toZoneid", travelForm.getCityIds());
        params.put("startDate", travelForm.getSetOutDate());
        params.put("startDateExtra", travelForm.getSetOutDayType());
        params.put("days", travelForm.getTravelDays());
        params.put("autoDays", travelForm.getTravelNumAdjust());
        params.put("fromZoneid", travelForm.getSetOutCityId());
        params.put("peopleNum", travelForm.getAdultNum());
        params.put("children", travelForm.getChildNum());
        params.put("budget", travelForm.getCharge());
        params.put("undefiniteBudget", travelForm.getChargeEmpty());
        params.put("note", travelForm.getOtherService());
        params.put("contactTime", travelForm.getContactTime());
        params.put("mobile", travelForm.getContactPhone());
        params.put("code", travelForm.getContactAuthCode());
        params.put("contactName", travelForm.getContactName());

        if (!TextUtils.isEmpty(travelForm.getQQ())) {
            params.put("qq", travelForm.getQQ());
        }
        if (!TextUtils.isEmpty(travelForm.getContactTime())) {
            params.put("contactTime", travelForm.getContactTime());
        }
        if (!TextUtils.isEmpty(travelForm.getServiceRange())) {
            params.put("serviceRange", travelForm.getServiceRange());
        }
        if (!TextUtils.isEmpty(travelForm.getSubject())) {
            params.put("subject", travelForm.getSubject());
        }
        if (!TextUtils.isEmpty(travelForm.getTravelType())) {
            params.put("travelType", travelForm.getTravelType());
        }

        if (counselor != null) {
            params.put("specifyGWID", counselor.getUid());
        }

        // The in-progress text is passed to showLoading, which chains into the GET to
        // submitPlanPath; the outcome arrives in publishCallback.
        requester.showLoading(getString(R.string.publish_confirm_ing)).get(ApiUrls.submitPlanPath, params, publishCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initDependencies.
        EventBus.getInstance().unregister(this);
    }

    /**
     * Wrapped in runOnUiThread so starting the next screen and finishing happen on the UI thread
     * whichever thread calls it; finishing removes this screen so back from the success screen
     * does not return here, and RESULT_OK tells the caller the publish went through.
     */
    private void jumpToSuccess(final PublishRetData publishRetData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent successIntent = TravelCustomPublishSuccessedActivity_.intentBuilder_(TravelCustomConfirmActivity.this).withPublishRet(publishRetData).withCounselor(counselor).getIntent();
                AppUtils.startActivitySlideIn(TravelCustomConfirmActivity.this, successIntent);
                TravelCustomConfirmActivity.this.setResult(RESULT_OK);
                TravelCustomConfirmActivity.this.finish();
            }
        });
    }

    /**
     * Each non-success outcome only calls cancelPending; the activity stays open with the form
     * unchanged, so the confirm button can be tapped again.
     */
    ApiClient.ApiCallback publishCallback = new ApiClient.ApiCallback() {
        @Override
        public void onServiceError() {
            requester.cancelPending();
        }

        @Override
        public void onNoNetwork() {
            requester.cancelPending();
        }

        @Override
        public void onException(Exception e) {
            requester.cancelPending();
        }

        @Override
        public void onFailure(String errorMsg) {
            requester.cancelPending();
        }

        @Override
        public void onSuccess(String response) {
            logDebug("response_json_string = " + response);
            // getData is dereferenced below without a null check, so a success response must carry
            // data, and also userinfo when no user is stored.
            final PublishRet publishRet = AppUtils.fromJson(response, PublishRet.class);
            // With no stored user, push is registered under the uid from the response; both the
            // success and failure callbacks store that userinfo and open the success screen, so a
            // failed registration only adds a toast.
            if (MyApplication.getUser() == null) {
                XGPushManager.registerPush(TravelCustomConfirmActivity.this, publishRet.getData().getUserinfo().getUid(), new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        requester.cancelPending();
                        MyApplication.setUser(publishRet.getData().getUserinfo());
                        jumpToSuccess(publishRet.getData());
                        // These two events are posted only on the path where the stored user was
                        // just set; the branch with an existing user posts neither.
                        EventBus.getInstance().post(new BoolFlag(true));
                        EventBus.getInstance().post(new CounselorHolder());
                        logDebug("regist_push onSuccess");
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        requester.cancelPending();
                        MyApplication.setUser(publishRet.getData().getUserinfo());
                        ToastUtil.showToast(TravelCustomConfirmActivity.this, getString(R.string.error_push_regist));
                        jumpToSuccess(publishRet.getData());
                        EventBus.getInstance().post(new BoolFlag(true));
                        EventBus.getInstance().post(new CounselorHolder());
                        logDebug("regist_push onFail");
                    }
                });
            } else {
                // A user is already stored, so there is no push registration or user update.
                requester.cancelPending();
                jumpToSuccess(publishRet.getData());
            }
        }
    };

    /**
     * dependent_process_functions×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
     */

    private void initDependencies() {
        EventBus.getInstance().register(this);
        // One DialogApiClient per activity, reused by every submit and by every branch of
        // publishCallback.
        requester = new DialogApiClient(this);
    }


    /**
     * sub_process_functions×××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××××
     */

    private void showSummary() {
        // Fills each summary text from travelForm, then styles the four preference rows the same
        // way; the contact and type rows show the defaults written by setDefaults, while service
        // and theme start with the placeholder whatever travelForm already holds.
        titleText.setText(R.string.travel_confirm_title);
        showCounselor();
        showSetOutDate();
        setOutCityText.setText(travelForm.getSetOutCityName());
        showDays();
        showPeople();
        showCharge();
        phoneText.setText(travelForm.getContactPhone());
        nameText.setText(travelForm.getContactName());

        // An empty note shows the str_empty text rather than a blank line.
        otherText.setText(TextUtils.isEmpty(travelForm.getOtherService()) ? getResources().getString(R.string.str_empty) : travelForm.getOtherService());

        contactTimeItem.setBG(R.drawable.item_city_set_out);
        contactTimeItem.setTitleColor(getResources().getColor(R.color.text_gray));
        contactTimeItem.setTitle(getResources().getString(R.string.publish_title_contact));
        contactTimeItem.setContent(travelForm.getContactTimeText());
        contactTimeItem.getTextViewContent().setVisibility(View.VISIBLE);
        contactTimeItem.setContentSingleLine();
        contactTimeItem.setContentGravity(Gravity.RIGHT);

        serviceItem.setBG(R.drawable.item_city_set_out);
        serviceItem.setTitleColor(getResources().getColor(R.color.text_gray));
        serviceItem.setTitle(getResources().getString(R.string.publish_title_service));
        serviceItem.setContent(getResources().getString(R.string.publish_warn_content_null));
        serviceItem.getTextViewContent().setVisibility(View.VISIBLE);
        serviceItem.setContentSingleLine();
        serviceItem.setContentGravity(Gravity.RIGHT);

        themeItem.setBG(R.drawable.item_city_set_out);
        themeItem.setTitleColor(getResources().getColor(R.color.text_gray));
        themeItem.setTitle(getResources().getString(R.string.publish_title_theme));
        themeItem.setContent(getResources().getString(R.string.publish_warn_content_null));
        themeItem.getTextViewContent().setVisibility(View.VISIBLE);
        themeItem.setContentSingleLine();
        themeItem.setContentGravity(Gravity.RIGHT);

        typeItem.setBG(R.drawable.item_city_set_out);
        typeItem.setTitleColor(getResources().getColor(R.color.text_gray));
        typeItem.setTitle(getResources().getString(R.string.publish_title_type));
        typeItem.setContent(travelForm.getTravelTypeName());
        typeItem.getTextViewContent().setVisibility(View.VISIBLE);
        typeItem.setContentSingleLine();
        typeItem.setContentGravity(Gravity.RIGHT);
    }

    private void showCharge() {
        // "1" means an open budget and replaces the amount; otherwise a charge of "3000" becomes
        // the money sign, 3000 and the money_per text, and an empty charge leaves the row blank.
        if (travelForm.getChargeEmpty().equals("1")) {
            chargeText.setText(getString(R.string.travel_custom_confirm_charge_adjust_yes));
        } else {
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(travelForm.getCharge())) {
                buffer.append(getString(R.string.travel_confirm_money_sign)).append(travelForm.getCharge()).append(getString(R.string.travel_confirm_money_per));
            }
            chargeText.setText(buffer.toString());
        }
    }

    private void showPeople() {
        // E.g. adults "2" and children "1" give "2", the adult label, a space, "1" and the child
        // label; a child count of "0" is left out.
        StringBuffer buffer = new StringBuffer();
        buffer.append(travelForm.getAdultNum()).append(getString(R.string.travel_confirm_adult));
        if (!travelForm.getChildNum().equals("0")) {
            buffer.append(" ").append(travelForm.getChildNum()).append(getString(R.string.travel_confirm_child));
        }
        peopleNumText.setText(buffer.toString());
    }

    private void showDays() {
        StringBuffer buffer = new StringBuffer();
        // E.g. days "5" with adjust "1" gives "5", the day label, then the adjust-yes text.
        buffer.append(travelForm.getTravelDays()).append(getString(R.string.day_1));
        if (travelForm.getTravelNumAdjust().equals("1")) {
            buffer.append(getString(R.string.travel_custom_confirm_travel_day_num_adjust_yes));
        }
        travelDayNumText.setText(buffer.toString());
    }

    private void showSetOutDate() {
        // Type "0" is an exact day and uses a year-month-day pattern; other types show year and
        // month plus a period label. The stored date is in seconds and must parse as a long; e.g.
        // "1500000000" becomes 1500000000000 ms. Types 1 to 3 append dayNames[0] to [2]; type 4
        // and any other value append nothing.
        if (travelForm.getSetOutDayType().equals("0")) {
            String dateFormat = "yyyy" + getString(R.string.year) + "MM" + getString(R.string.month) + "dd" + getString(R.string.day);
            long setOutMillis = Long.parseLong(travelForm.getSetOutDate()) * 1000;
            setOutDateText.setText(DateUtils.formatDate(dateFormat, setOutMillis));

        } else {
            String dateFormat = "yyyy" + getString(R.string.year) + "MM" + getString(R.string.month);
            long setOutMillis = Long.parseLong(travelForm.getSetOutDate()) * 1000;
            String day = "";
            if (travelForm.getSetOutDayType().equals("1")) {
                day = dayNames[0];
            } else if (travelForm.getSetOutDayType().equals("2")) {
                day = dayNames[1];
            } else if (travelForm.getSetOutDayType().equals("3")) {
                day = dayNames[2];
            } else if (travelForm.getSetOutDayType().equals("4")) {
                day = "";
            }
            setOutDateText.setText(DateUtils.formatDate(dateFormat, setOutMillis) + day);
        }
    }

    private void showCounselor() {
        // With no destination cities the row shows the counselor-recommend text.
        if (TextUtils.isEmpty(travelForm.getCityNames())) {
            whereToGoText.setText(R.string.publish_counselor_recommend);
        } else {
            whereToGoText.setText(travelForm.getCityNames());
        }
    }


    private void logDebug(String message) {
    }

}
