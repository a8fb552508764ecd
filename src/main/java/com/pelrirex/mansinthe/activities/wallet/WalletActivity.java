/*
 * Shows the user's wallet: on start it posts one request for the wallet info, parses it into
 * walletInfo and fills the total, frozen and available balance views. The recharge button depends
 * on that info: with no phone or with verify "0" it opens a bind-phone dialog, and with verify "1"
 * it starts WalletRechargeActivity_ for a result. A successful recharge result adds the paid
 * amount to the cached balance locally and redraws, with no new fetch. Views and click handlers
 * are wired by WalletActivity_, which then calls initAll.
 */
package com.pelrirex.mansinthe.activities.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import java.math.BigDecimal;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.BindPhoneActivity_;
import com.pelrirex.mansinthe.model.wallet.WalletInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class WalletActivity extends Activity {


    /**
     * These four TextViews are assigned by WalletActivity_.onViewChanged and stay null until then,
     * so initTitle and showWalletInfo depend on that binding having run first.
     */
    TextView freezeBalanceView;

    TextView balanceView;

    TextView availableBalanceView;

    TextView titleView;

    private DialogApiClient progressRequest;

    private DialogFactory dialogFactory;
    private Dialog freezeIntroDialog;
    private Dialog bindPhoneDialog;

    /**
     * Holds the last parsed response and stays null until a fetch succeeds. While it is null,
     * onRechargeClick and addBalance do nothing. addBalance changes its balance in place.
     */
    private WalletInfo walletInfo = null;


    /**
     * Called from WalletActivity_.onViewChanged once the views are bound.
     */
    void initAll() {
        initComponents();
    }

    private void initComponents() {
        // Dialogs and progressRequest must exist before requestWalletInfo, because fetchWalletInfo
        // calls progressRequest straight away.
        initDialogs();
        initTitle();
        requestWalletInfo();
        setupListeners();
    }

    void onRechargeClick() {

        // Before the first successful fetch a tap is ignored, because the phone and verify state
        // are still unknown.
        if (walletInfo != null) {

            if (TextUtils.isEmpty(walletInfo.getData().getPhone())) {

                showBindPhoneDialog();
            } else {
                // Verify "0" leads to the same bind-phone dialog as a missing phone. "1" opens the
                // recharge screen, and any other value does nothing.
                if (walletInfo.getData().getVerify().equals("0")) {

                    showBindPhoneDialog();
                } else if (walletInfo.getData().getVerify().equals("1")) {

                    //充值
                    AppUtils.startActivityForResultSlide(WalletActivity.this
                            , WalletRechargeActivity_
                                    .intentBuilder(WalletActivity.this).build()
                            , 1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed when the recharge screen is started in
        // onRechargeClick.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                // WalletRechargeActivity puts the submitted amount text under "amount" before it
                // returns RESULT_OK.
                addBalance(data.getStringExtra("amount"));
            }
        }
    }

    void closePage() {
        // Both dialogs are dismissed before finishing, so none stays attached to the finishing
        // activity.
        hideBindPhoneDialog();
        hideFreezeIntro();
        AppUtils.finishSlideOut(WalletActivity.this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            closePage();
            // Consuming the back key-up sends back through closePage, so the dialogs are dismissed
            // and the slide-out exit is used instead of the default finish.
            return true;
        }else{
            return super.onKeyUp(keyCode, event);
        }
    }

    void showFreezeIntro() {
        if (freezeIntroDialog != null) {
            freezeIntroDialog.show();
        }
    }

    void hideFreezeIntro() {
        if (freezeIntroDialog != null) {
            freezeIntroDialog.dismiss();
        }
    }

    void showBindPhoneDialog() {
        if (bindPhoneDialog != null) {
            bindPhoneDialog.show();
        }
    }

    void hideBindPhoneDialog() {
        if (bindPhoneDialog != null) {
            bindPhoneDialog.dismiss();
        }
    }

    private void requestWalletInfo() {
        fetchWalletInfo();
    }

    private void fetchWalletInfo() {
        // Posts with no parameters behind a loading dialog with an empty message.
        progressRequest.showLoading("")
                .post(ApiUrls.walletInfoPath, null, new ApiClient.ApiCallback() {
                    @Override
                    public void onServiceError() {
                        progressRequest.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        progressRequest.cancelPending();
                    }

                    @Override
                    public void onException(Exception exception) {
                        progressRequest.cancelPending();

                    }

                    @Override
                    public void onFailure(String msg) {
                        progressRequest.cancelPending();

                    }

                    @Override
                    public void onSuccess(String response) {
                        // Every callback cancels the loading dialog. Only success touches
                        // walletInfo, so after any failure it keeps its previous value.
                        progressRequest.cancelPending();
                        // fromJson's result is stored even when null, and showWalletInfo then
                        // leaves the views unchanged.
                        walletInfo = AppUtils.fromJson(response, WalletInfo.class);
                        showWalletInfo(walletInfo);
                    }
                });
    }

    private void showWalletInfo(WalletInfo info) {
        if (info != null) {
            // Total and frozen amounts are shown as the server strings, with no parsing.
            balanceView.setText("￥" +info.getData().getBalance());
            freezeBalanceView.setText("￥" + info.getData().getFreezeBalance());
            try {
                // Available is balance minus frozen, for example "100.50" - "20" = 80.5. It is
                // subtracted in decimal, so no float artefacts, and shown as a double string.
                BigDecimal available = new BigDecimal(info.getData().getBalance()).subtract(
                        new BigDecimal(info.getData().getFreezeBalance()));
                availableBalanceView.setText("￥" + available.doubleValue());
            } catch (NumberFormatException e) {
                // If either string is not a decimal number, the available view shows an error text
                // while the other two keep the raw strings.
                availableBalanceView.setText(R.string.wallet_balance_available_error);
            }

            // Only the total and available views are animated, not the frozen one.
            YoYo.with(Techniques.RubberBand)
                    .playOn(balanceView);
            YoYo.with(Techniques.RubberBand)
                    .playOn(availableBalanceView);
        }
    }

    /**
     * Adds the recharged amount to the cached balance. For example, amount "50" with balance
     * "100.5" gives 150.5, which is stored as "150.5" and redrawn.
     */
    private void addBalance(String amount) {
        if (walletInfo != null) {
            try {
                BigDecimal balance = new BigDecimal(amount).add(
                        new BigDecimal(walletInfo.getData().getBalance()));
                // doubleValue() + "" writes the sum back as a string, so showWalletInfo can parse
                // it again for the available amount.
                walletInfo.getData().setBalance(balance.doubleValue() + "");
                showWalletInfo(walletInfo);
            } catch (NumberFormatException ignored) {

            }
        }
    }

    private void setupListeners() {

    }

    private void initTitle() {
        titleView.setText(R.string.my_wallet);
    }

    private void initDialogs() {
        progressRequest = new DialogApiClient(this);
        dialogFactory = new DialogFactory(this);
        // The freeze intro is built once here and shown from the frozen-balance title tap.
        freezeIntroDialog = dialogFactory.introDialog(
                getString(R.string.wallet_freeze_intro_title),
                getString(R.string.wallet_freeze_intro_content)
        );
        // Confirm leads to goBindPhone. The cancel callback does nothing here.
        bindPhoneDialog = dialogFactory.warnDialog(
                getString(R.string.bind_phone_warn),
                getString(R.string.cancel),
                getString(R.string.bind_phone_dlg_confirm),
                new DialogFactory.WarnCallback() {
                    @Override
                    public void onConfirm() {
                        goBindPhone();

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * In the shown code this runs only through the bind-phone dialog, which is opened only after
     * walletInfo is non-null. An existing phone is passed to the bind screen so it can be changed
     * or verified.
     */
    private void goBindPhone() {
        AppUtils.startActivitySlideIn(this,
                TextUtils.isEmpty(walletInfo.getData().getPhone()) ?
                        BindPhoneActivity_.newBuilder(this).build() :
                        BindPhoneActivity_.newBuilder(this).setPhone(walletInfo.getData().getPhone()).build()
        );
    }

}
