/*
 * Shows the confirmation screen after a hotel order is placed: populateViews writes the hotel
 * name, room type with breakfast, stay dates with night count, latest arrival time, pay-on-arrival
 * amount and any guarantee amount, tinting each value part with colorText, then loadCounselor
 * reads a cached counselor and opens an envelope dialog whose confirm button leads to a detail
 * dialog carrying the rebate. The data fields are package-private and must be filled before
 * populateViews runs. dialogFactory is created only in loadCounselor, so both dialog methods rely
 * on it having run first.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.model.hotel.HotelValidInfo;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.PageHead;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;

import java.io.IOException;

public class HotelSubmitOrderSucActivity extends FragmentActivity {

    /**
     * groupPosition selects the room in hotelDetailInfo's room list, and childPosition the price
     * entry within that room.
     */
    int childPosition;
    int groupPosition;
    /**
     * A value above zero shows the guarantee row; zero or less hides it.
     */
    int guaranteePrice;
    int totalPrice;
    String arrivalDate;
    String departureDate;
    String orderId;
    TextView arrivalPayView;
    TextView guaranteeView;
    TextView roomNameView;
    TextView hotelNameView;
    TextView latestArrivalView;
    TextView checkInTimeView;
    LinearLayout guaranteeLayout;
    Button continueButton;
    Button findOrderButton;
    HotelDetailInfo hotelDetailInfo;
    HotelValidInfo validInfo;

    MyCounselorsDataItem counselor;
    private DialogFactory dialogFactory;
    /**
     * The empty default is what showCallDialog passes when no rebate was supplied.
     */
    String rebate = "";

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * Consumes the back key on release and closes with the slide-out transition, so super never
     * receives that event.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    void continueOrdering() {
        AppUtils.finishSlideOut(this);
    }

    void openOrderDetail() {
        Intent intent = new Intent(this, HotelOrderDetailActivity_.class);
        // The key written here is orderID, which differs in case from the orderId key this screen
        // reads its own id from.
        intent.putExtra("orderID", orderId);
        AppUtils.startActivitySlideIn(this, intent);
        // Finishing right after the start drops this confirmation screen from the back stack, so
        // going back from the detail does not return here.
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("HotelSubmitOrderSucActivity", "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage("HotelSubmitOrderSucActivity", "onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logMessage("HotelSubmitOrderSucActivity", "onDestroy()");
    }

    /**
     * Must run after the view fields are bound, since it writes to them; when hotelDetailInfo is
     * null no text is set but the counselor dialog still opens.
     */
    void populateViews() {
        AppUtils.logMessage("HotelSubmitOrderSucActivity", "afterViews()");

        new PageHead(this, new PageHead.PageHeadListener() {

            @Override
            public void onTopRightClick() {

            }
        }).setTitle(R.string.hotel_order_list_title);

        if (hotelDetailInfo != null) {
            /** 酒店名 */
            String hotelNameStr = String.format(getString(R.string.hotel_name_format), hotelDetailInfo.getHotelName());
            // startPos 4 leaves the first four characters in their default color and tints the
            // rest; the room line below uses 2.
            hotelNameView.setText(colorText(hotelNameStr, 4, R.color.black_70));

            /** 房型 */
            String roomNameStr = String.format(getString(R.string.fangxing_format), hotelDetailInfo.getRoomList().get(groupPosition).getRoomName(), hotelDetailInfo.getRoomList().get(groupPosition).getPriceList().get(childPosition).getZaoCan());
            // The string above indexes the room list with groupPosition and its price list with
            // childPosition; a position outside either list throws IndexOutOfBoundsException.
            roomNameView.setText(colorText(roomNameStr, 2, R.color.black_70));

            /** 时间 */
            long arriveTime = Long.valueOf(arrivalDate) * 1000;
            // The date strings hold seconds, multiplied by 1000 into milliseconds for daysBetween,
            // e.g. 86400 becomes 86400000; a null or non-numeric string makes Long.valueOf throw
            // NumberFormatException.
            long departureTime = Long.valueOf(departureDate) * 1000;
            // Joins both formatted dates with a hyphen and puts the daysBetween night count and
            // the night_1 text in parentheses.
            String timeStr = DateUtils.formatDate(arrivalDate) + "-" + DateUtils.formatDate(departureDate) + "(" + DateUtils.daysBetween(arriveTime, departureTime) + getString(R.string.night_1) + ")";
            String checkInTimeStr = String.format(getString(R.string.daodian_time_format), timeStr);
            checkInTimeView.setText(colorText(checkInTimeStr, 4, R.color.black_70));


            /** 最晚到店时间 */
            String arrivalLateTimeStr = String.format(getString(R.string.zuiwan_time_format), DateUtils.formatTime(validInfo.getArrivalLateTime()));
            // validInfo is read without a null check, so it must be set whenever hotelDetailInfo
            // is.
            latestArrivalView.setText(colorText(arrivalLateTimeStr, 4, R.color.black_70));

            /** 到店支付 */
            String arrivalPayStr = String.format(getString(R.string.daodian_pay_format), totalPrice);
            arrivalPayView.setText(colorText(arrivalPayStr, 4, R.color.text_red));

            /** 担保 */
            if (guaranteePrice > 0) {
                guaranteeLayout.setVisibility(View.VISIBLE);
                String guaranteeStr = String.format(getString(R.string.danbao_payment_format), guaranteePrice);
                guaranteeView.setText(colorText(guaranteeStr, 4, R.color.text_red));
            } else {
                guaranteeLayout.setVisibility(View.GONE);
            }
        }
        loadCounselor();
    }

    private void loadCounselor() {
        dialogFactory = new DialogFactory(this);
        try {
            // The cache key joins my_counselor_ with the current user's uid, so the cached entry
            // is per user.
            OfflineObject cachedCounselor = OfflineDataStore.getInstance(getApplicationContext()).getOfflineObject(
                    "my_counselor_" + MyApplication.getUser().getUid());
            if (cachedCounselor != null) {
                // A cached value whose data is null leaves counselor unchanged.
                MyCounselor myCounselor = (MyCounselor) SerializationUtils.deserialize(cachedCounselor.getValue());
                if (myCounselor.getData() != null) {
                    this.counselor = myCounselor.getData().getConsultant();
                }

            }

        } catch (IOException e) {
            // Read or deserialization failures are only printed; counselor stays as it was and the
            // dialog below still opens.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        showCounselorDialog();
    }

    private void showCallDialog() {
        Dialog callDialog;
        if (counselor != null) {
            // Both branches open the same detail dialog with the rebate; without a counselor, name
            // and avatar are passed as null.
            callDialog = dialogFactory.envelopeDetailDialog(counselor.getName(), counselor.getAvatar(), rebate, false, 1);
        } else {
            callDialog = dialogFactory.envelopeDetailDialog(null, null, rebate, false, 1);
        }
        callDialog.show();
    }

    private void showCounselorDialog() {
        Dialog dialog;
        if (counselor != null) {
            dialog = dialogFactory.openEnvelopeDialog(counselor.getName(), counselor.getAvatar(), new DialogFactory.WarnCallback() {

                @Override
                public void onConfirm() {
                    // Confirming chains into the detail dialog; cancel adds nothing beyond what
                    // the dialog itself does.
                    showCallDialog();
                }

                @Override
                public void onCancel() {
                }

            });
        } else {
            dialog = dialogFactory.openEnvelopeDialog(null, null, new DialogFactory.WarnCallback() {

                @Override
                public void onConfirm() {
                    showCallDialog();
                }

                @Override
                public void onCancel() {
                }

            });
        }
        dialog.show();
    }

    /**
     * Tints from startPos through the end of str, e.g. for a 10-character string and startPos 4,
     * characters 4 to 9; startPos must lie between 0 and str.length(), or setSpan throws.
     */
    private SpannableString colorText(String str, int startPos, int colorRes) {
        SpannableString spannableStr = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(colorRes));
        spannableStr.setSpan(colorSpan, startPos, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStr;
    }
}
