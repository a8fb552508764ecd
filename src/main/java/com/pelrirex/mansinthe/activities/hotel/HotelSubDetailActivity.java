/*
 * Shows a hotel's name, phone, address and notes, taken from a HotelDetailInfo passed under the
 * intent key "HotelDetailInfo". initPage reads that object, sets the page title and fills the text
 * views. Tapping the phone dials it when both the object and the number are present.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.hotel.HotelDetailInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.PageHead;

public class HotelSubDetailActivity extends FragmentActivity {

    TextView nameView,
            phoneView, addressView,
            serviceNoteView, posNoteView, noteView;

    private HotelDetailInfo detailInfo = null;

    /**
     * Dials only when the info object exists and its phone is not empty; either missing case is
     * logged and nothing else happens.
     */
    void dialPhone() {
        if (detailInfo != null) {
            if (!TextUtils.isEmpty(detailInfo.getHotelPhone())) {
                AppUtils.dialNumber(detailInfo.getHotelPhone(), this);
            } else
                AppUtils.logMessage("HotelSubDetailActivity",
                        "the phone of hotel is empty!");
        } else
            AppUtils.logMessage("HotelSubDetailActivity",
                    "the HotelDetailInfo is empty!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("HotelSubDetailActivity", "onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage("HotelSubDetailActivity", "onPause.");
    }

    /**
     * readDetailInfo must run before bindDetail, which leaves the views untouched while detailInfo
     * is null.
     */
    void initPage() {
        AppUtils.logMessage("HotelSubDetailActivity", "afterViews.");
        readDetailInfo();

        PageHead head = new PageHead(this, new PageHead.PageHeadListener() {
            @Override
            public void onTopRightClick() {
            }
        });
        // The header's top-right click is handled as a no-op.
        head.setTitle(R.string.hotel_sub_detail_title);

        bindDetail();
    }

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * 响应Android默认的返回按钮的点击事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void bindDetail() {
        if (detailInfo != null) {
            nameView.setText(detailInfo.getHotelName());
            // The phone number is wrapped in underline markup so it looks like a link.
            phoneView.setText(Html.fromHtml("<u>" + detailInfo.getHotelPhone() + "</u>"));
            addressView.setText(detailInfo.getAddressDetail());
            serviceNoteView.setText(detailInfo.getServiceNote());
            posNoteView.setText(detailInfo.getHotelPosNote());
            noteView.setText(detailInfo.getHotelNote());
        }
    }

    public void readDetailInfo() {
        // Yields null when the extra is absent.
        detailInfo = (HotelDetailInfo) getIntent().getSerializableExtra("HotelDetailInfo");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logMessage("HotelSubDetailActivity", "onDestroy.");
    }
}
