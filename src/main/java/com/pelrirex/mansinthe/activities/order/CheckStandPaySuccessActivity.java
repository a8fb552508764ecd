/*
 * Payment-success screen: it shows the order ids, name and paid amount, picks which follow-up
 * controls to show from the flag bits, and may offer a reward envelope. initUi creates the dialog
 * factory, reads the cached consultant and then fills the views, because bindViews may open the
 * reward dialog at once. The envelope dialog and the share popup both use the consultant's name
 * and avatar when one was cached. Each exit (back key, close, order detail, air ticket) sets
 * RESULT_OK and finishes.
 */
package com.pelrirex.mansinthe.activities.order;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrderDetailActivity_;
import com.pelrirex.mansinthe.activities.airTicket.AirTicketOrdersActivity_;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;

import java.io.IOException;

public class CheckStandPaySuccessActivity extends Activity {
    TextView orderNameText, orderIdText, tvCheckStandPayPrice;
    Button travelBackButton;
    LinearLayout airTicketLayout;
    TextView titleText;
    ImageView ivBack;
    String title = "";
    /**
     * May hold several ids joined by commas; onOrderDetailClick counts them.
     */
    String orderIds = "";
    String amount = "";
    int flag;
    String rebate = "";
    private DialogFactory dialogFactory;
    /**
     * Stays null when no cache entry exists or reading it fails; both dialogs then get null name
     * and avatar.
     */
    private MyCounselorsDataItem consultant = null;
    void initUi() {
        initAll();
    }
    private void initAll() {
        // dialogFactory and consultant must be ready before bindViews, because bindViews may call
        // showRewardDialog.
        createLoading();
        loadConsultant();

        bindViews();
        setupListeners();
    }

    private void loadConsultant() {
        try {
            // The cache entry is keyed by "my_counselor_" plus the user id. A missing entry leaves
            // consultant null.
            OfflineObject data = OfflineDataStore.getInstance(getApplicationContext()).getOfflineObject("my_counselor_" + MyApplication.getUser().getUid());
            if (data != null) {
                MyCounselor myCounselor = (MyCounselor) SerializationUtils.deserialize(data.getValue());
                if (myCounselor.getData() != null) {
                    consultant = myCounselor.getData().getConsultant();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {
    }

    private void bindViews() {
        orderIdText.setText(orderIds);
        orderNameText.setText(title);

        String priceText = "\uffe5" + amount;
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder(priceText);
        AbsoluteSizeSpan reducedSpan = new AbsoluteSizeSpan(12, true);
        priceBuilder.setSpan(reducedSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvCheckStandPayPrice.setText(priceBuilder);

        ivBack.setVisibility(View.GONE);
        titleText.setText(R.string.checkstand_title);

        // Only bits 0xF00 choose the layout: flag 0x110 masks to 0x100 and shows the air-ticket
        // layout with reward type 0. 0x200 hides both controls and uses type 1.
        switch (flag & 0xF00) {
            case 0x100: {
                airTicketLayout.setVisibility(View.VISIBLE);
                travelBackButton.setVisibility(View.GONE);
                // The reward dialog opens only for a non-empty rebate above zero: "5.5" opens it
                // and "0" does not.
                if (!TextUtils.isEmpty(rebate) && AppUtils.parseFloatSafe(rebate) > 0) {
                    showRewardDialog(0);
                }
                break;
            }
            case 0x200: {
                airTicketLayout.setVisibility(View.GONE);
                travelBackButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(rebate) && AppUtils.parseFloatSafe(rebate) > 0) {
                    showRewardDialog(1);
                }
                break;
            }
            // Any other masked value, including 0, shows only the travel-back button and never
            // offers a reward.
            default: {
                airTicketLayout.setVisibility(View.GONE);
                travelBackButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent keyEvent) {
        boolean ret;
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                ret = true;
                break;
            default:
                ret = super.onKeyUp(key, keyEvent);
        }
        return ret;
    }
    void finishWithResult() {
        // RESULT_OK tells a caller that started this screen for a result, such as
        // CheckStandActivity with request code 3, that payment finished.
        setResult(Activity.RESULT_OK);
        AppUtils.finishSlideOut(CheckStandPaySuccessActivity.this);
    }
    void onCloseClick() {
        finishWithResult();
    }
    void onOrderDetailClick() {
        // Only flag bits 0xF0 equal to 0x10 open an order screen: "A,B" splits into two ids and
        // opens the order list, while a single id opens its detail. This screen finishes in every
        // case.
        if ((flag & 0xF0) == 0x10) {

            if (orderIds.split(",").length > 1) {
                AppUtils.startActivitySlideIn(this, AirTicketOrdersActivity_.createBuilder(this).getIntent());
            } else {
                AppUtils.startActivitySlideIn(this, AirTicketOrderDetailActivity_
                        .intentBuilder(this)
                        .setFromCreate(true)
                        .setOrderId(orderIds)
                        .build());
            }
        }

        finishWithResult();
    }

    void onAirTicketClick() {
        // The air-ticket screen opens only when flag bits 0xF0 are not 0x10; finishing happens
        // either way.
        if ((flag & 0xF0) != 0x10) {
            AppUtils.startActivitySlideIn(this, AirTicketActivity_
                    .intentBuilder(this)
                    .setFrom(true)
                    .build());
        }

        finishWithResult();
    }


    private void createLoading() {
        dialogFactory = new DialogFactory(this);
    }

    private void showRewardDialog(final int type) {
        Dialog dialog;

        if (consultant != null) {
            // Confirming the envelope opens the share popup with the same type; cancelling does
            // nothing.
            dialog = dialogFactory.openEnvelopeDialog(consultant.getName(), consultant.getAvatar(), new DialogFactory.WarnCallback() {
                @Override
                public void onConfirm() {
                    showSharePopup(type);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            dialog = dialogFactory.openEnvelopeDialog(null, null, new DialogFactory.WarnCallback() {
                @Override
                public void onConfirm() {
                    showSharePopup(type);
                }

                @Override
                public void onCancel() {

                }
            });
        }

        dialog.show();
    }

    private void showSharePopup(int type) {
        Dialog dialog;
        if (consultant != null) {
            // The rebate and type are passed on; false is a fixed argument for every call.
            dialog = dialogFactory.envelopeDetailDialog(consultant.getName(), consultant.getAvatar(), rebate, false, type);
        } else {
            dialog = dialogFactory.envelopeDetailDialog(null, null, rebate, false, type);
        }
        dialog.show();
    }
}
