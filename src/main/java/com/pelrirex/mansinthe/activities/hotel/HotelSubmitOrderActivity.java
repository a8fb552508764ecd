/*
 * Drives the hotel order form: setupViews, given hotelDetail, roomPos, ratePos and the check-in
 * and check-out timestamps, builds the room-count and latest-arrival pick lists, fills the hotel,
 * date, room and guest fields, then computes the price and cashback. Picking a room count updates
 * roomCount and reruns the guest list, danbao, price and cashback refreshes; picking an arrival
 * time updates selectedArrival and reruns only the danbao check. Whether danbao applies is read
 * back from the displayed room-count and arrival texts. submitOrder and openTotalDetail hand the
 * current state, totalPrice and calcDanbaoAmount to the controllers, and a back press becomes a
 * delayed cancel confirmation.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.adapter.hotel.HotelPersonAdapter;
import com.pelrirex.mansinthe.controllers.hotel.HotelSubmitOrder;
import com.pelrirex.mansinthe.controllers.hotel.HotelSubmitOrderBottom;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelGaranteeRuleInfo;
import com.pelrirex.mansinthe.model.hotel.HotelInfoHolder;
import com.pelrirex.mansinthe.model.hotel.HotelPersonInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomPriceInfo;
import com.pelrirex.mansinthe.model.hotel.HotelRoomPriceRate;
import com.pelrirex.mansinthe.model.hotel.HotelRuleInfo;
import com.pelrirex.mansinthe.model.hotel.HotelValidInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.views.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店提交订单界面
 * 
 */
public class HotelSubmitOrderActivity extends FragmentActivity {
    TextView titleView;
    
    TextView hotelNameView;
    
    TextView roomCountView;
    
    TextView dateView;
    
    TextView roomInfoView;
    
    RelativeLayout roomLayout;
    
    MyListView personList;
    
    EditText phoneEdit;
    
    TextView arrivalTimeView;
    
    TextView cashBackView;
    
    TextView danbaoView;
    
    RelativeLayout detailLayout;
    
    TextView noteView;
    
    TextView tipView;
    
    TextView totalPriceView;
    
    TextView roomNumView;
    
    /**
     * With roomPos and ratePos this selects the room and its rate plan; every price lookup goes
     * room list, then roomPos, then price list, then ratePos, so both indexes must be in range.
     */
    HotelDetailInfo hotelDetail;
    int roomPos;
    int ratePos;
    /**
     * Check-in and check-out hold epoch seconds as text; fillOrderInfo parses them with
     * Long.valueOf, which throws NumberFormatException on non-numeric input.
     */
    String checkInDate;
    String checkOutDate;
    
    RelativeLayout timeLayout;
    
    LinearLayout noteLayout;
    
    private Dialog arrivalTimeDialog;
    /**
     * Backing list of arrivalTimeAdapter, refilled in place from the rate plan so the adapter
     * keeps the same list reference.
     */
    private List<HotelValidInfo> arrivalTimes = new ArrayList<HotelValidInfo>(5);

    private Dialog roomNumDialog;
    /**
     * One entry per bookable room count, index i holding i + 1 rooms; roomNumIndex points into it.
     */
    private List<RoomNumItem> roomNumItems = new ArrayList<HotelSubmitOrderActivity.RoomNumItem>();

    private CommonAdapter<RoomNumItem> roomNumAdapter;
    private CommonAdapter<HotelValidInfo> arrivalTimeAdapter;
    private boolean danbaoShown;
    /**
     * Set to the first arrival option in initArrivalAdapter; the arrival adapter compares each row
     * with it to tick the check box.
     */
    private HotelValidInfo selectedArrival = null;

    /**
     * Message 0 opens the cancel confirmation; onKeyDown posts it 200 ms after a back press.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showCancelDialog();
                    break;
            }
        }
    };
    private DialogFactory dialogHelper;
    private Dialog cancelDialog;

    /**
     * Sum of member rates over all nights times roomCount, set by refreshTotalPrice;
     * refreshCashBack multiplies it, and calcDanbaoAmount returns it when the vouch money type is
     * 2.
     */
    private int totalPrice = 0;
    /**
     * Starts at 1 and takes the roomNum of the item picked in the room-count dialog; updatePersons
     * keeps one guest entry per room.
     */
    private int roomCount = 1;
    private int roomNumIndex = 0;
    private List<HotelPersonInfo> persons = new ArrayList<HotelPersonInfo>(5);
    private HotelPersonAdapter personAdapter = null;

    private String extraInfo = null;
    /**
     * Copied from the first rule of the first guarantee entry when the rate's getRateDanBao is 0.
     * Until assigned they do not equal "0", so refreshDanbaoState and calcDanbaoAmount fall back
     * to matching the displayed texts.
     */
    private String roomCountVouch = "";
    private String arriveTimeVouch = "";

    /**
     * Pairs the dialog label with the count it stands for, so the count is never parsed back out
     * of the label.
     */
    private class RoomNumItem {
        public RoomNumItem(String label, int num) {
            this.label = label;
            this.roomNum = num;
        }

        public String label;
        public int roomNum;
    }

    /**
     * The dialog exists only after setupViews built it with a non-null hotelDetail; before that
     * this does nothing.
     */
    void showRoomNumDialog() {
        if (roomNumDialog != null) {
            roomNumDialog.show();
        }
    }

    void showArrivalDialog() {
        if (arrivalTimeDialog != null) {
            arrivalTimeDialog.show();
        }
    }

    void openDanbaoPage() {
        AppUtils.logMessage("HotelSubmitOrderActivity", "Enter Danbao page.");
        
        Intent intent = new Intent(this, HotelDanbaoActivity_.class);
        // Expects the current rate to have at least one guarantee entry; its description is handed
        // to the danbao page.
        String description = hotelDetail.getRoomList().get(roomPos).getPriceList().get(ratePos).getGaranteeRule().get(0).getDescription();
        intent.putExtra("description", description);

        // The result comes back through onActivityResult under request code 256.
        AppUtils.startActivityForResultSlide(this, intent, 256);
    }
    
    void submitOrder() {
        // Passes the trimmed phone text, the guest list, the current arrival choice, totalPrice
        // and the danbao amount worked out from the current on-screen selections.
        HotelSubmitOrder orderController = new HotelSubmitOrder(this, hotelDetail, roomPos, ratePos, 
                roomCount, persons, phoneEdit.getText().toString().trim(), selectedArrival, checkInDate, checkOutDate, totalPrice, calcDanbaoAmount());
    }
    
    void showCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Returning true for back keeps the framework from finishing the activity; the cancel
        // dialog appears 200 ms later through handler, and its onCancel finishes with a slide-out.
        // Other keys go to the framework.
        boolean ret = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handler.sendEmptyMessageDelayed(0, 200);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        
        return ret;
    }
    
    void openTotalDetail() {
        AppUtils.logMessage("HotelSubmitOrderActivity", "showTotalUI.");
        
        // Toggles first so updateArrowIcon below reads the new visibility; the breakdown is
        // rebuilt with the current rate, roomCount, danbao amount and totalPrice.
        detailLayout.setVisibility(detailLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        
        //更新总价详细
        HotelSubmitOrderBottom orderBottom = new HotelSubmitOrderBottom(this, 
                hotelDetail.getRoomList().get(roomPos).getPriceList().get(ratePos), roomCount, calcDanbaoAmount(), totalPrice);
        
        updateArrowIcon();
        
        //隐藏键盘
        AppUtils.hideKeyboardInActivity(this, phoneEdit);
    }
    
    void toggleTotalDetail() {
        // Same toggle as openTotalDetail, without rebuilding the price breakdown.
        detailLayout.setVisibility(detailLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        updateArrowIcon();
        //隐藏键盘
        AppUtils.hideKeyboardInActivity(this, phoneEdit);
    }
    
    //根据总价详细是否展开切换箭头图标
    private void updateArrowIcon() {
        // The arrow points up while the breakdown is visible and down while it is hidden.
        int arrowRes = detailLayout.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up_s : R.drawable.ic_arrow_down_s;
        totalPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowRes, 0);
    }
    
    void refreshTotalPrice() {
        // Each rate entry is one night: member rates 300 and 320 with roomCount 2 give 300 × 2 +
        // 320 × 2 = 1240.
        List<HotelRoomPriceRate> rates = hotelDetail.getRoomList().get(roomPos).getPriceList().get(ratePos).getRates();
        int total = 0;
        for (int i = 0; i < rates.size(); i++) {
            total += AppUtils.parseIntSafe(rates.get(i).getMemberRate()) * roomCount;
        }
        totalPrice = total;
        //总共需支付金额：
        String totalPriceString = String.format(getString(R.string.hotel_group_price_3), total);
        SpannableStringBuilder ssb = new SpannableStringBuilder(totalPriceString);
        // Sizes the first character of the formatted total to 14 dip and bolds everything from
        // index 1 on.
        ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体大小
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 1,
                totalPriceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(ssb);
    }
    
    void openCashbackRule() {
        AppUtils.logMessage("HotelSubmitOrderActivity", "enter cashback page.");
        
        AppUtils.startActivitySlideIn(this, WebViewActivity_.intentBuilder(this)
                .url("/APP2.0/rule/hongbao.html?").get());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request 256 from the danbao page is handled; on RESULT_OK the note is read from the
        // HotelInfoHolder singleton, which onDestroy clears.
        switch (requestCode) {
            case 256:
                if (resultCode == RESULT_OK) {
                    showDanbaoText(HotelInfoHolder.getInstance());
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * With a holder, its note fills the danbao title in text_black; with null, the hint string
     * fills it in text_hint. The span is found by indexOf, so it colours the first place the
     * inserted text occurs in the formatted title.
     */
    private void showDanbaoText(HotelInfoHolder holder) {
        if (holder != null) {
            //说明：
            String note = holder.getNote();
            String description = String.format(getString(R.string.hotel_write_order_dangbao_title), note);
            SpannableStringBuilder ssb = new SpannableStringBuilder(description);
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
            ssb.setSpan(fcs, description.indexOf(note), description.indexOf(note) + note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            danbaoView.setText(ssb);
        }else {
            //说明：
            String hint = getString(R.string.hotel_submit_danbao_hint);
            String description = String.format(getString(R.string.hotel_write_order_dangbao_title), hint);
            SpannableStringBuilder ssb = new SpannableStringBuilder(description);
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.text_hint));
            ssb.setSpan(fcs, description.indexOf(hint), description.indexOf(hint) + hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            danbaoView.setText(ssb);
        }
    }

    @Override 
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("HotelSubmitOrderActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage("HotelSubmitOrderActivity", "onPause");
        
        // Closes the room-count dialog so it is not left showing while the activity is paused.
        dismissRoomNumDialog();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logMessage("HotelSubmitOrderActivity", "onDestroy");
        // Clears the shared holder so the next order screen does not pick up this order's danbao
        // note.
        HotelInfoHolder.getInstance().clearInstance();
    }

    void setupViews() {
        AppUtils.logMessage("HotelSubmitOrderActivity", "afterViews");
        // Created first because initRoomNumDialog, initArrivalDialog and the cancel dialog all
        // build their dialogs through it.
        dialogHelper = new DialogFactory(this);
        
        titleView.setText(R.string.hotel_write_order_title);
        
        cancelDialog = dialogHelper.warnDialog(getString(R.string.hotel_write_order_cancel_warn), getString(R.string.hotel_write_order_confirm),
                getString(R.string.hotel_write_order_continue), new DialogFactory.WarnCallback() {
            
            @Override
            public void onConfirm() {
            }
            
            @Override
            public void onCancel() {
                // Only the cancel path leaves the screen, with a slide-out; onConfirm does nothing
                // here.
                AppUtils.finishSlideOut(HotelSubmitOrderActivity.this);
            }
        });
        
        // Without hotelDetail only the title and cancel dialog are set up; the room-count and
        // arrival dialogs stay null, so their show methods do nothing.
        if (hotelDetail != null) {
            // Adapters come before the dialogs because singleChoiceDialog takes them;
            // initArrivalAdapter also sets selectedArrival and the arrival text that
            // refreshDanbaoState reads later in fillOrderInfo.
            initRoomAdapters(hotelDetail.getRoomList().get(roomPos));
            initRoomNumDialog();
            initArrivalDialog();
            
            //填充订单信息数据
            fillOrderInfo();
        }
    }
    
    private void fillOrderInfo() {
        //酒店名称
        hotelNameView.setText(hotelDetail.getHotelName());
        
        //入住到离店信息
        long startTimeStamp = Long.valueOf(checkInDate) * 1000;
        // Seconds become milliseconds for daysBetween: check-in 86400 and check-out 259200 become
        // 86400000 and 259200000, which are 172800000 ms, two days, apart.
        long endTimeStamp = Long.valueOf(checkOutDate) * 1000;
        String dateText = String.format(getString(R.string.hotel_ruzhu_to_lidian_format), DateUtils.formatDate(checkInDate), DateUtils.formatDate(checkOutDate), DateUtils.daysBetween(startTimeStamp, endTimeStamp));
        dateView.setText(dateText);
        
        //房型信息
        StringBuffer roomString = new StringBuffer();
        // Joins room name, bed type and rate plan name with " | ".
        roomString.append(hotelDetail.getRoomList().get(roomPos).getRoomName()).append(" | ")
            .append(hotelDetail.getRoomList().get(roomPos).getChuang()).append(" | ")
            .append(hotelDetail.getRoomList().get(roomPos).getPriceList().get(ratePos).getRatePlanName());
        roomInfoView.setText(roomString.toString());
        
        UserInfoBindModelDataUser user = MyApplication.getUser();
        // With no logged-in user the guest list stays empty until updatePersons fills it with
        // blank entries.
        persons.clear();
        
        //手机号码
        if (user != null) {
            // The phone is prefilled only when the user has one; otherwise phoneEdit keeps
            // whatever it holds.
            if (!TextUtils.isEmpty(user.getPhone())) {
                phoneEdit.setText(user.getPhone());
            }
            
            //入住人信息
            if (!TextUtils.isEmpty(user.getContactName())) {
                // The first guest takes the user's contact name; with none, a blank entry with the
                // default label still gives the list one row.
                HotelPersonInfo personInfo = new HotelPersonInfo(user.getContactName(), getString(R.string.hotel_write_order_ruzhu_name));
                persons.add(personInfo);
            }
            else {
                HotelPersonInfo personInfo = new HotelPersonInfo("", getString(R.string.hotel_write_order_ruzhu_name));
                persons.add(personInfo);
            }
        }
        
        //担保信息
        AppUtils.logMessage("HotelSubmitOrderActivity", "initDangbaoUI.");
        HotelRoomDetailInfo roomDetailInfo = hotelDetail.getRoomList().get(roomPos);
        if (roomDetailInfo != null) {
            HotelRoomPriceInfo priceInfo = roomDetailInfo.getPriceList().get(ratePos);
            if (priceInfo != null) {
                // With getRateDanBao 0 the vouch flags are read and the displayed selections
                // decide; with 1 danbao is shown outright; any other value leaves the note and its
                // layout as they were.
                if (priceInfo.getRateDanBao() == 0) { //无担保
                    List<HotelGaranteeRuleInfo> list = roomDetailInfo.getPriceList().get(ratePos).getGaranteeRule();
                    if (list != null) {
                        // Uses only the first guarantee entry and its first rule value, so both
                        // must exist whenever the list is non-null.
                        HotelRuleInfo ruleInfo = list.get(0).getRuleValues().get(0);
                        roomCountVouch = ruleInfo.getIsRoomCountVouch();
                        arriveTimeVouch = ruleInfo.getIsArriveTimeVouch();
                    }
                    refreshDanbaoState();
                }else if (priceInfo.getRateDanBao() == 1) { //有担保
                    showDanbao();
                }
            }
        }
        
        // Resets the danbao text to the hint each time the order is filled; a note returned from
        // the danbao page replaces it in onActivityResult.
        showDanbaoText(null);
        
        // The price must be computed before the cashback, which multiplies totalPrice.
        refreshTotalPrice();
        refreshCashBack();
    }

    private void hideDanbao() {
        noteView.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);
        danbaoShown = false;
        // Relabels the room-count view from roomNumItems at roomNumIndex, which needs at least one
        // item, that is getAllowBookNum of 1 or more.
        roomNumView.setText(roomNumItems.get(roomNumIndex).label);
    }

    private void showDanbao() {
        noteView.setVisibility(View.VISIBLE);
        noteLayout.setVisibility(View.VISIBLE);
        
        try {
            // Any exception while reaching the first guarantee description, or an empty
            // description, falls back to the generic note string.
            String description = hotelDetail.getRoomList().get(roomPos).getPriceList().get(ratePos).getGaranteeRule().get(0).getDescription();
            noteView.setText(TextUtils.isEmpty(description) ? getString(R.string.hotel_write_order_note) : description);
        } catch (Exception e) {
            noteView.setText(R.string.hotel_write_order_note);
        }
        
        danbaoShown = true;
        roomNumView.setText(roomNumItems.get(roomNumIndex).label);
    }

    // 加载最晚入住时间列表对话框
    private void initArrivalDialog() {
        arrivalTimeDialog = dialogHelper.singleChoiceDialog(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The text is refreshed before refreshDanbaoState because that check reads
                // arrivalTimeView.
                selectedArrival = (HotelValidInfo) parent.getAdapter().getItem(position);
                refreshArrivalText();
                dismissArrivalDialog();
                refreshDanbaoState();
            }
        }, arrivalTimeAdapter, getString(R.string.hotel_room_baoliu_time));
    }
    
    private void initRoomNumDialog() {
        roomNumDialog = dialogHelper.singleChoiceDialog(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissRoomNumDialog();

                RoomNumItem item = ((RoomNumItem) parent.getAdapter().getItem(
                        position));
                roomCount = item.roomNum;
                // roomNumView has to be set before refreshDanbaoState, which reads the label back.
                roomNumView.setText(item.label);
                roomNumIndex = position;

                // Resizes the guest list to roomCount, keeping the first guest.
                updatePersons();
                //确定是否担保
                refreshDanbaoState();
                
                //更新总价格显示
                refreshTotalPrice();
                
                // Runs after refreshTotalPrice so the cashback uses the new total.
                refreshCashBack();
            }
        }, roomNumAdapter, getString(R.string.hotel_write_order_fangjian_title));
    }

    /**
     * Both vouch flags "0" force danbao on. Otherwise danbao shows only when the room-count label
     * or the arrival text contains the danbao_format string, so the result follows which format
     * built those labels.
     */
    private void refreshDanbaoState() {
        String roomString = roomNumView.getText().toString();
        String timeString = arrivalTimeView.getText().toString();
        
        if (arriveTimeVouch.equals("0") && roomCountVouch.equals("0")) {
            showDanbao();
        }else {
            if (roomString.contains(getString(R.string.danbao_format)) || timeString.contains(getString(R.string.danbao_format))) {
                showDanbao();
            }else {
                hideDanbao();
            }
        }
    }

    /**
     * Example: roomCount 3 with persons A and B gives A, blank, blank; with an empty list the
     * first entry is blank too. Names after the first are dropped.
     */
    private void updatePersons() {
        HotelPersonInfo info = persons.isEmpty() ? new HotelPersonInfo("", getString(R.string.hotel_write_order_ruzhu_name)) : persons.get(0);
        persons.clear();
        persons.add(info);
        
        for (int i = 1; i < roomCount; i++) {
            HotelPersonInfo personInfo = new HotelPersonInfo("", getString(R.string.hotel_write_order_ruzhu_name));
            persons.add(personInfo);
        }
        personAdapter.notifyDataSetChanged();
    }

    private void dismissRoomNumDialog() {
        if (roomNumDialog != null) {
            roomNumDialog.dismiss();
        }
    }

    private void dismissArrivalDialog() {
        if (arrivalTimeDialog != null) {
            arrivalTimeDialog.dismiss();
        }
    }
    
    private void refreshCashBack() {
        HotelRoomPriceInfo priceInfo = hotelDetail.getRoomList().get(roomPos).getPriceList().get(ratePos);
        float cashback = AppUtils.parseFloatSafe(priceInfo.getCashBackPer());
        // getCashBackPer is a fraction of totalPrice: 0.05 × 1240 = 62.0, cast to 62. The cast
        // truncates, so 0.05 × 10 = 0.5 gives 0 and the view is hidden.
        int cashPrice = (int)(cashback * (float)totalPrice);
        String description = String.format(getString(R.string.hotel_write_order_honbao_title), String.valueOf(cashPrice));
        if (cashPrice > 0) {
            cashBackView.setVisibility(View.VISIBLE);
            SpannableString redSpan = new SpannableString(description);
            // Red runs from character 4 to the end, so the first four characters of the formatted
            // text keep the default colour.
            redSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)), 4, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cashBackView.setText(redSpan);
        }else {
            cashBackView.setVisibility(View.GONE);
        }
    }

    private void initRoomAdapters(HotelRoomDetailInfo roomDetailInfo) {
        // The person adapter is bound to persons before fillOrderInfo fills that list.
        initPersonAdapter(roomDetailInfo);
        initRoomNumAdapter(roomDetailInfo);
        
        HotelRoomPriceInfo info = roomDetailInfo.getPriceList().get(ratePos);
        initArrivalAdapter(info);
    }
    
    //初始化保留时间文本
    private void initArrivalAdapter(HotelRoomPriceInfo info) {
        AppUtils.logMessage("HotelSubmitOrderActivity", "initBaoLiuTimeAdapter.");
        if (info != null) {
            arrivalTimes.clear();
            arrivalTimes.addAll(info.getArrivalTime());
            // Defaults to the first option, so the rate must list at least one arrival time.
            selectedArrival = info.getArrivalTime().get(0);
            refreshArrivalText();
        }
        
        // Rows with getDanbao 1 append the formatted money to the time; rows with 0 show only the
        // time.
        arrivalTimeAdapter = new CommonAdapter<HotelValidInfo>(HotelSubmitOrderActivity.this, R.layout.listitem_hotel_sort, arrivalTimes) {

            @Override
            protected void convert(ViewHolder viewHolder, HotelValidInfo item,
                    int position) {
                if (item.getDanbao() == 0) { //无担保
                    viewHolder.setText(R.id.tvChoice, DateUtils.formatTime(item.getArrivalLateTime()));
                }else if (1 == item.getDanbao()) { //有担保
                    viewHolder.setText(R.id.tvChoice, DateUtils.formatTime(item.getArrivalLateTime()) + String.format(HotelSubmitOrderActivity.this.getString(R.string.danbao_payment_format_1), item.getMoney()));
                }
                
                // Matches by arrival time string, so two options with the same time would both
                // appear checked.
                CheckBox cbChecked = (CheckBox) viewHolder.getView(R.id.cbItemChecked);
                cbChecked.setChecked(item.getArrivalLateTime().equals(selectedArrival.getArrivalLateTime()));
            }
        };
    }
    
    private void refreshArrivalText() {
        if (selectedArrival != null) {
            String arrivalText = null; 
            // A danbao value other than 0 or 1 leaves arrivalText null, which String.format
            // renders as "null".
            if (selectedArrival.getDanbao() == 0) { //无担保
                arrivalText = DateUtils.formatTime(selectedArrival.getArrivalLateTime());
            }else if (1 == selectedArrival.getDanbao()) { //有担保
                arrivalText = DateUtils.formatTime(selectedArrival.getArrivalLateTime()) + String.format(getString(R.string.danbao_payment_format_1), selectedArrival.getMoney());
            }
            String descString = String.format(getString(R.string.hotel_write_order_zuiwan), arrivalText);
            
            SpannableString arrivalSpan = new SpannableString(descString);
            // As in refreshCashBack, the colour starts at character 4 of the formatted text.
            arrivalSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 4, descString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            arrivalTimeView.setText(arrivalSpan);
        }
    }
    
    //加载入住人列表
    private void initPersonAdapter(HotelRoomDetailInfo roomDetailInfo) {
        AppUtils.logMessage("HotelSubmitOrderActivity", "initPersonAdapter.");
        
        // The adapter holds the persons list, so in-place edits appear after notifyDataSetChanged.
        personAdapter = new HotelPersonAdapter(this, persons);
        personList.setAdapter(personAdapter);
    }
    
    private void initRoomNumAdapter(HotelRoomDetailInfo roomDetailInfo) {
        AppUtils.logMessage("HotelSubmitOrderActivity", "initRoomNumAdapter.");
        
        if (roomDetailInfo != null) {
            // Produces one item per bookable count, from 1 up to getAllowBookNum.
            int count = roomDetailInfo.getAllowBookNum();
            roomNumItems.clear();
            
            List<HotelGaranteeRuleInfo> guarantee = roomDetailInfo.getPriceList().get(ratePos).getGaranteeRule();
            // Integer.MAX_VALUE when there is no guarantee rule, so no count reaches the threshold
            // and every label uses the plain format.
            int guaranteeRoomCount = Integer.MAX_VALUE;
            if (guarantee != null) {
                guaranteeRoomCount = guarantee.get(0).getRuleValues().get(0).getRoomCount();
            }
            
            for (int i = 0; i < count; i++) {
                // A threshold of 0 also gives plain labels. Example: threshold 3 with 5 bookable
                // rooms gives plain labels for 1 and 2 and danbao labels for 3, 4 and 5.
                if (guaranteeRoomCount == 0) {
                    RoomNumItem item = new RoomNumItem(String.format(getString(R.string.hotel_write_order_fangjian_num), i + 1), i + 1);
                    roomNumItems.add(item);
                }else {
                    int roomNum = i + 1; //房间数，不同于索引
                    
                    //从此房间数起需要担保
                    if (roomNum >= guaranteeRoomCount) {
                        RoomNumItem item = new RoomNumItem(String.format(getString(R.string.hotel_write_order_fangjian_num_danbao), i + 1), i + 1);
                        roomNumItems.add(item);
                    }else {
                        RoomNumItem item = new RoomNumItem(String.format(getString(R.string.hotel_write_order_fangjian_num), i + 1), i + 1);
                        roomNumItems.add(item);
                    }
                }
            }
        }
        
        roomNumAdapter = new CommonAdapter<RoomNumItem>(this, R.layout.listitem_hotel_sort, roomNumItems) {

            @Override
            protected void convert(ViewHolder viewHolder, RoomNumItem item,
                    int position) {
                viewHolder.setText(R.id.tvChoice, item.label);

                CheckBox cbChecked = (CheckBox) viewHolder.getView(R.id.cbItemChecked);
                // Ticks the row whose count equals the current roomCount.
                cbChecked.setChecked(roomCount == (item.roomNum));
            }
        };
    }
    
    //计算需要担保的总金额
    private int calcDanbaoAmount() {
        // Uses the same decision as refreshDanbaoState, read from the on-screen texts. Vouch money
        // type 1 charges one first-night rate per room: roomCount 2 at 300 gives 600. Type 2
        // charges totalPrice. Any other type, a null guarantee list or no danbao returns 0.
        HotelRoomPriceInfo priceInfo = hotelDetail.getRoomList().get(roomPos).getPriceList().get(ratePos);
        List<HotelGaranteeRuleInfo> guarantee = priceInfo.getGaranteeRule();
        
        if (guarantee != null) {
            HotelRuleInfo ruleInfo = guarantee.get(0).getRuleValues().get(0);
            String roomString = roomNumView.getText().toString();
            String timeString = arrivalTimeView.getText().toString();
            
            if (arriveTimeVouch.equals("0") && roomCountVouch.equals("0")) {
                if (1 == ruleInfo.getVouchMoneyType()) {
                    return roomCount * AppUtils.parseIntSafe(priceInfo.getRates().get(0).getMemberRate()); 
                }else if (2 == ruleInfo.getVouchMoneyType()) {
                    return totalPrice;
                }
            }else {
                if (roomString.contains(getString(R.string.danbao_format)) || timeString.contains(getString(R.string.danbao_format))) {
                    if (1 == ruleInfo.getVouchMoneyType()) {
                        return roomCount * AppUtils.parseIntSafe(priceInfo.getRates().get(0).getMemberRate());
                    }else if (2 == ruleInfo.getVouchMoneyType()) {
                        return totalPrice;
                    }
                }
            }
        }
        
        return 0;
    }
}
