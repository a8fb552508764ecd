/*
 * Builds Dialogs in the MDialogWithBackground style, one per layout, and returns them without
 * showing them, so the caller must call show(). Each builder looks up views through the dialog's
 * window, fills in text only where given, and wires buttons to the caller's callback. Two fields
 * are shared by every dialog from one factory: passengerInfoCallback is read at click time by
 * infoChoiceDialog, and cancelReason is rewritten by cancelPlanDialog's listeners.
 * openEnvelopeDialog hands the factory and dialog to EnvelopeOpenListener, which runs a
 * tag-counted coin-flip sequence with CoinAnimationListener before confirming.
 */
package com.pelrirex.mansinthe.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.net.ImageUtils;

public class DialogFactory {
    /**
     * Used to create every dialog and to read strings, colors and resources, so it must stay valid
     * for as long as the dialogs are used.
     */
    private Context context;
    /**
     * Read only when the confirm button of a type-3 infoChoiceDialog is tapped, not when the
     * dialog is built, so setting it after building still takes effect; when it is null, confirm
     * only dismisses.
     */
    private PassengerInfoCallback passengerInfoCallback;
    /**
     * Holds the reason chosen in the latest cancelPlanDialog; the radio listener overwrites it and
     * the commit button appends to it, so dialogs from one factory share it.
     */
    private String cancelReason;

    public DialogFactory(Context context) {
        this.context = context;

    }

    /**
     * Touching outside does not close this dialog, though the back key is not disabled here; with
     * null or empty text the layout's own title stays.
     */
    public Dialog loadingDialog(String text) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_loading);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        if (!TextUtils.isEmpty(text)) {
            TextView tvLoadingTitle = (TextView) dialogWindow.findViewById(R.id.tvLoadingTitle);
            tvLoadingTitle.setText(text);
        }

        return dialog;
    }

    /**
     * The title and the content are each set only when non-empty, so passing null keeps the
     * layout's default for that part; an outside touch closes it.
     */
    public Dialog introDialog(String title, String text) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_intro);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        if (!TextUtils.isEmpty(title)) {
            TextView mTvIntroTitle = (TextView) dialogWindow.findViewById(R.id.tvIntroTitle);
            mTvIntroTitle.setText(title);
        }
        if (!TextUtils.isEmpty(text)) {
            TextView mTvIntroContent = (TextView) dialogWindow.findViewById(R.id.tvIntroContent);
            mTvIntroContent.setText(text);
        }

        return dialog;
    }


    /**
     * Here text labels the tvOk button rather than a message body. With a null callback no click
     * listener is set, so tapping the button does nothing in this code and only an outside touch
     * or back closes the dialog.
     */
    public Dialog noteDialog(String title, String text, final WarnCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_note);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        if (!TextUtils.isEmpty(title)) {
            TextView mTvIntroTitle = (TextView) dialogWindow.findViewById(R.id.tvIntroTitle);
            mTvIntroTitle.setText(title);
        }
        TextView mTvConfirm = (TextView) dialogWindow.findViewById(R.id.tvOk);
        if (!TextUtils.isEmpty(text)) {
            mTvConfirm.setText(text);
        }
        if (callback != null) {
            mTvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling back, so the callback may open another dialog
                    // without this one still on screen.
                    dialog.dismiss();
                    callback.onConfirm();
                }
            });
        }

        return dialog;
    }

    /**
     * Reuses the loading layout but hides its progress bar with GONE, so the bar also takes no
     * space and only the text remains.
     */
    public Dialog messageDialog(String text) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_loading);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        View progressBar = dialogWindow.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(text)) {
            TextView tvLoadingTitle = (TextView) dialogWindow.findViewById(R.id.tvLoadingTitle);
            tvLoadingTitle.setText(text);
        }

        return dialog;
    }

    /**
     * The adapter and item listener go straight to the ListView. Picking an item does not dismiss
     * the dialog here, so the listener must close the returned dialog if needed.
     */
    public Dialog singleChoiceDialog(OnItemClickListener onItemClickListener, BaseAdapter adapter, String title) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_single_choice);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        ListView lvChoices = (ListView) dialogWindow.findViewById(R.id.lvChoices);
        TextView mDlgTitle = (TextView) dialogWindow
                .findViewById(R.id.tvDlgTitle);
        if (!TextUtils.isEmpty(title)) {
            mDlgTitle.setText(title);
        }
        lvChoices.setSelector(R.drawable.item_click);
        lvChoices.setOnItemClickListener(onItemClickListener);
        lvChoices.setAdapter(adapter);
        return dialog;
    }


    public void setPassengerInfoCallback(PassengerInfoCallback passengerInfoCallback) {
        this.passengerInfoCallback = passengerInfoCallback;
    }

    /**
     * choiceType picks which part of the layout is shown: 0 the content text, 1 the list, 2 the
     * list with a bottom divider and tip, and 3 an edit box with confirm and cancel. Any other
     * value leaves only the title. The adapter and item listener are used only for types 1 and 2,
     * and isID and passengerInfo only for type 3.
     */
    public Dialog infoChoiceDialog(String title, int choiceType, int color, String passengerInfo, boolean isID, OnItemClickListener onItemClickListener, BaseAdapter adapter) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_single_choice_i);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();

        TextView mTvIDlgTitle = (TextView) dialogWindow
                .findViewById(R.id.tvIDlgTitle);
        if (!TextUtils.isEmpty(title)) {
            mTvIDlgTitle.setText(title);
        }
        // A color of 0 keeps the layout's title color, so a fully transparent color (int 0) cannot
        // be requested through this argument.
        if (color != 0) {
            mTvIDlgTitle.setTextColor(color);
        }
        if (choiceType == 0) {
            TextView tvIDlgContent = (TextView) dialogWindow
                    .findViewById(R.id.tvIDlgContent);
            tvIDlgContent.setVisibility(View.VISIBLE);
        }
        if (choiceType == 1) {
            ListView lvIChoices = (ListView) dialogWindow.findViewById(R.id.lvIChoices);
            lvIChoices.setVisibility(View.VISIBLE);
            lvIChoices.setSelector(R.drawable.item_click);
            lvIChoices.setOnItemClickListener(onItemClickListener);
            lvIChoices.setAdapter(adapter);
        }
        if (choiceType == 2) {
            ListView lvIChoices = (ListView) dialogWindow.findViewById(R.id.lvIChoices);
            lvIChoices.setVisibility(View.VISIBLE);
            lvIChoices.setSelector(R.drawable.item_click);
            lvIChoices.setOnItemClickListener(onItemClickListener);
            lvIChoices.setAdapter(adapter);

            ImageView mIvIBottomDivider = (ImageView) dialogWindow
                    .findViewById(R.id.ivIBottomDivider);
            mIvIBottomDivider.setVisibility(View.VISIBLE);

            TextView mTvIDlgTip = (TextView) dialogWindow
                    .findViewById(R.id.tvIDlgTip);
            mTvIDlgTip.setVisibility(View.VISIBLE);
        }

        if (choiceType == 3) {
            RelativeLayout rlEditPassengerInfo = (RelativeLayout) dialogWindow.findViewById(R.id.rlEditPassengerInfo);
            rlEditPassengerInfo.setVisibility(View.VISIBLE);
            final EditText passengerInfoView = (EditText) dialogWindow.findViewById(R.id.edtPassengerInfo);
            // In ID mode the key listener accepts only the ten digits and X in either case, so an
            // ID whose last character is X can still be typed.
            if (isID) {
                passengerInfoView.setInputType(InputType.TYPE_CLASS_NUMBER);
                passengerInfoView.setKeyListener(DigitsKeyListener
                        .getInstance("0123456789Xx"));
            }
            // Pre-fills the current value and puts the cursor after its last character; for
            // example, "12345" sets the selection to 5.
            if (!TextUtils.isEmpty(passengerInfo)){
                passengerInfoView.setText(passengerInfo);
                passengerInfoView.setSelection(passengerInfo.length());
            }
            TextView tvPassengerInfoConfirm=(TextView)dialogWindow.findViewById(R.id.tvPassengerInfoConfirm);
            tvPassengerInfoConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback gets the EditText itself, not its text, and the dialog is
                    // dismissed after it returns whatever the callback does.
                    if (passengerInfoCallback != null) {
                        passengerInfoCallback.onPassengerInfoConfirm(passengerInfoView);
                    }
                    dialog.dismiss();
                }
            });
            TextView tvPassengerInfoCancel=(TextView)dialogWindow.findViewById(R.id.tvPassengerInfoCancle);
            tvPassengerInfoCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
        return dialog;
    }

    /**
     * Works like singleChoiceDialog but inflates dlg_single_choice_400; the view ids it uses are
     * the same.
     */
    public Dialog singleChoice400Dialog(OnItemClickListener onItemClickListener, BaseAdapter adapter, String title) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_single_choice_400);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        ListView lvChoices = (ListView) dialogWindow.findViewById(R.id.lvChoices);

        TextView mDlgTitle = (TextView) dialogWindow
                .findViewById(R.id.tvDlgTitle);
        if (!TextUtils.isEmpty(title)) {
            mDlgTitle.setText(title);
        }

        lvChoices.setSelector(R.drawable.item_click);
        lvChoices.setOnItemClickListener(onItemClickListener);
        lvChoices.setAdapter(adapter);
        return dialog;
    }

    /**
     * Title and both labels are set unconditionally, so null shows empty text. callback must not
     * be null, because both buttons call it without a check; each button dismisses first, then the
     * right one calls onConfirm and the left one onCancel.
     */
    public Dialog warnDialog(String title, String left, String right, final WarnCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_warn);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();

        TextView tvDlgWarnTitle = (TextView) dialogWindow
                .findViewById(R.id.tvDlgWarnTitle);

        tvDlgWarnTitle.setText(title);

        final TextView tvDlgLeft = (TextView) dialogWindow
                .findViewById(R.id.tvDlgLeft);
        tvDlgLeft.setText(left);

        final TextView tvDlgRight = (TextView) dialogWindow
                .findViewById(R.id.tvDlgRight);
        tvDlgRight.setText(right);
        tvDlgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        tvDlgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });

        return dialog;
    }

    /**
     * Same layout and wiring as warnDialog, except the buttons do not dismiss, so the callback
     * must close the returned dialog itself; an outside touch still closes it without any
     * callback.
     */
    public Dialog warnDialogNoDismiss(String title, String left, String right, final WarnCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_warn);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();

        TextView tvDlgWarnTitle = (TextView) dialogWindow
                .findViewById(R.id.tvDlgWarnTitle);

        tvDlgWarnTitle.setText(title);

        final TextView tvDlgLeft = (TextView) dialogWindow
                .findViewById(R.id.tvDlgLeft);
        tvDlgLeft.setText(left);

        final TextView tvDlgRight = (TextView) dialogWindow
                .findViewById(R.id.tvDlgRight);
        tvDlgRight.setText(right);
        tvDlgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
            }
        });
        tvDlgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });

        return dialog;
    }

    /**
     * An outside touch does not close this dialog. When counselorsDataItem is null the name,
     * avatar and warning keep their layout defaults, and curName and ID are not used.
     */
    public Dialog counselorChangeDialog(String curName, String ID, MyCounselorsDataItem counselorsDataItem, String left, String right, final WarnCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_warn_binding_new);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        TextView tvCounselorName = (TextView) dialogWindow
                .findViewById(R.id.tvCounselorName);
        TextView tvCounselorWarn = (TextView) dialogWindow
                .findViewById(R.id.tvCounselorWarn);
        ImageView civAvatar=(ImageView) dialogWindow
                .findViewById(R.id.civAvatar);


        if (counselorsDataItem != null) {
            tvCounselorName.setText(counselorsDataItem.getName());
            ImageUtils.displayIcon(counselorsDataItem.getAvatar(),civAvatar,R.drawable.ic_avatar_default);
            // The format fills counselor_change_warn with curName and then ID.
            String warn= String.format(context.getString(R.string.counselor_change_warn),curName,ID);
            SpannableString spannableString = new SpannableString(warn);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.bg_title));
            // Colors curName on the assumption that it starts at index 5 of the formatted text;
            // for "Lee" the span covers 5 to 8. curName must be non-null, and the text must be at
            // least 5 plus its length long, or setSpan throws.
            spannableString.setSpan(colorSpan,5,5+curName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCounselorWarn.setText(spannableString);
        }


        final TextView tvDlgLeft = (TextView) dialogWindow
                .findViewById(R.id.tvDlgLeft);
        tvDlgLeft.setText(left);

        final TextView tvDlgRight = (TextView) dialogWindow
                .findViewById(R.id.tvDlgRight);
        tvDlgRight.setText(right);
        // Each button dismisses before calling back, so callback must be non-null.
        tvDlgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        tvDlgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });

        return dialog;
    }

    /**
     * Receives the two-button result of warnDialog, warnDialogNoDismiss, counselorChangeDialog,
     * unbindWarnDialog, noteDialog and the envelope sequence; noteDialog and openEnvelopeDialog
     * only ever call onConfirm.
     */
    public interface WarnCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Gets the live EditText so the receiver can read or change its text before the dialog is
     * dismissed.
     */
    public interface PassengerInfoCallback {
        void onPassengerInfoConfirm(EditText passengerInfo);

    }

    /**
     * Four radio buttons choose a reason, and cancelReason always holds the text of the checked
     * one. Commit adds any free text typed in the other box and passes the result to
     * onReasonConfirm. btnCancel dismisses and calls onCancel, while the close icon dismisses
     * without any callback.
     */
    public Dialog cancelPlanDialog(final CancelPlanCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_cancel_plan);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();

        RadioGroup rgPlanCancelReason = (RadioGroup) dialogWindow.findViewById(R.id.rgPlanCancelReason);
        final RadioButton rbPlanCancelReason1 = (RadioButton) dialogWindow.findViewById(R.id.rbPlanCancelReason1);
        final RadioButton rbPlanCancelReason2 = (RadioButton) dialogWindow.findViewById(R.id.rbPlanCancelReason2);
        final RadioButton rbPlanCancelReason3 = (RadioButton) dialogWindow.findViewById(R.id.rbPlanCancelReason3);
        final RadioButton rbPlanCancelReason4 = (RadioButton) dialogWindow.findViewById(R.id.rbPlanCancelReason4);
        final EditText etPlanCancelReasonOther = (EditText) dialogWindow.findViewById(R.id.etPlanCancelReasonOther);
        rgPlanCancelReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids are compared with the buttons' ids at run time, so the mapping
                // follows the layout's ids rather than fixed values.
                if (checkedId == rbPlanCancelReason1.getId()) {
                    cancelReason = rbPlanCancelReason1.getText().toString();
                } else if (checkedId == rbPlanCancelReason2.getId()) {
                    cancelReason = rbPlanCancelReason2.getText().toString();
                } else if (checkedId == rbPlanCancelReason3.getId()) {
                    cancelReason = rbPlanCancelReason3.getText().toString();
                } else if (checkedId == rbPlanCancelReason4.getId()) {
                    cancelReason = rbPlanCancelReason4.getText().toString();
                }
            }
        });
        dialogWindow.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        dialogWindow.findViewById(R.id.ivDlgCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogWindow.findViewById(R.id.btnCommitToCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit has no check that a radio button is checked, because the factory sets the
                // first reason before returning.
                dialog.dismiss();
                // When the other-reason box has text, the label and text are appended; for reason
                // A and typed "late" the result is A, a space, the other-reason label, " : " and
                // "late".
                if(!TextUtils.isEmpty(etPlanCancelReasonOther.getText().toString())){
                    cancelReason += " "+context.getString(R.string.order_plan_cancel_reason_other)+" : "+etPlanCancelReasonOther.getText().toString();
                }
                callback.onReasonConfirm(cancelReason);
            }
        });
        // Sets the default reason directly as well as checking the button, because setChecked
        // fires the listener only when the state changes; if the layout already checks button 1,
        // the field would otherwise stay stale.
        cancelReason = rbPlanCancelReason1.getText().toString();
        rbPlanCancelReason1.setChecked(true);
        return dialog;
    }

    public interface CancelPlanCallback {
        void onCancel();

        void onReasonConfirm(String reason);
    }

    public Dialog refundDeclareDialog(String phone, String dec) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_refund_declare);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        TextView content = (TextView) dialog.findViewById(R.id.tvShowContent);
        if (!TextUtils.isEmpty(dec)) {
            // The regex matches a literal backslash followed by n, so text holding those two
            // characters, such as a\nb typed out, shows as two lines a and b.
            content.setText(dec.replaceAll("\\\\n", "\n"));
        }
        TextView tvPhone = (TextView) dialogWindow.findViewById(R.id.tvPhone);
        // The phone is set even when null, which shows empty text.
        tvPhone.setText(phone);
        return dialog;
    }

    /**
     * Both buttons dismiss and then call back, so callback must be non-null; an outside touch
     * closes it without any callback.
     */
    public Dialog unbindWarnDialog(final WarnCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_unbind_warn);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();

        dialogWindow.findViewById(R.id.btnUnBindCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });

        dialogWindow.findViewById(R.id.btnUnBindConfirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });

        return dialog;
    }

    /**
     * Uses the same layout as singleChoice400Dialog but never touches the title, so the layout's
     * default title shows.
     */
    public Dialog singleChoiceNoTitleDialog(OnItemClickListener onItemClickListener, BaseAdapter adapter) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_single_choice_400);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        ListView lvChoices = (ListView) dialogWindow.findViewById(R.id.lvChoices);

        lvChoices.setSelector(R.drawable.item_click);
        lvChoices.setOnItemClickListener(onItemClickListener);
        lvChoices.setAdapter(adapter);
        return dialog;
    }

    /**
     * @param hasCommission whether the grant tip is shown
     * @param ruleType 1 hotel, otherwise air ticket
     */
    public Dialog envelopeDetailDialog(String counselorName, String avatarUrl, String grantAmount, boolean hasCommission,  int ruleType) {
        // Shows the grant amount joined directly to the currency symbol, for example "8.8"
        // followed by the symbol. The counselor name fills envelope_name_hint, with the app name
        // used when it is null. The avatar is loaded from its URL unless it is null.
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_envelope_detail);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        // Centers the window and applies the slide-in and slide-out animation style to it.
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.anim_menu_slide_from_top_out_bottom);

        //set the grant amount and its tip
        ((TextView)dialogWindow.findViewById(R.id.tvGrantValue)).setText(String.format("%s%s", grantAmount, context.getString(R.string.symbol_rmb_2)));
        // GONE rather than INVISIBLE, so the hidden tip takes no space.
        dialogWindow.findViewById(R.id.tvGrantTip).setVisibility(hasCommission ? View.VISIBLE : View.GONE);

        //set up the rule
        TextView tvRule = (TextView)dialogWindow.findViewById(R.id.tvRule);
        if (ruleType == 1) {
            tvRule.setText(R.string.envelope_rule_hotel);
        } else {
            tvRule.setText(R.string.envelope_rule_airticket);
        }

        //set up the counselor name
        ((TextView)dialogWindow.findViewById(R.id.tvCounselorName)).setText(
                String.format(context.getString(R.string.envelope_name_hint), counselorName == null ? context.getString(R.string.app_name) : counselorName));

        //set up the counselor avatar
        ImageView ivAvatar = (ImageView) dialogWindow.findViewById(R.id.civCounselorAvatar);
        // Only null picks the built-in icon; an empty URL still goes to ImageUtils, which receives
        // ic_avatar_default as its fallback.
        if (avatarUrl == null) {
            ivAvatar.setImageResource(R.drawable.ic_avatar_publish);
        } else {
            ImageUtils.displayIcon(avatarUrl, ivAvatar, R.drawable.ic_avatar_default);
        }

        return dialog;
    }

    /**
     * Shows the counselor's name and avatar over a tappable envelope image. The first tap starts
     * the coin flips, and callback.onConfirm runs after the dialog is dismissed at the end of the
     * countdown; the dialog never calls onCancel.
     */
    public Dialog openEnvelopeDialog(String counselorName, String avatarUrl, final WarnCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_open_envelope);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.anim_menu_slide_from_top_out_bottom);

        //set up the counselor name
        TextView tvCounselorName = (TextView) dialogWindow.findViewById(R.id.tvCounselorName);
        // A null name falls back to the app name; an empty string is shown as given.
        if (counselorName == null) {
            tvCounselorName.setText(R.string.app_name);
        } else {
            tvCounselorName.setText(counselorName);
        }

        //set up the counselor avatar
        ImageView ivAvatar = (ImageView) dialogWindow.findViewById(R.id.civCounselorAvatar);
        if (avatarUrl == null) {
            ivAvatar.setImageResource(R.drawable.ic_avatar_publish);
        } else {
            ImageUtils.displayIcon(avatarUrl, ivAvatar, R.drawable.ic_avatar_default);
        }

        //click the envelope image view; the tag holds the remaining coin flips
        View ivOpen = dialogWindow.findViewById(R.id.ivOpen);
        // With 4 the flips read 4, 3, 2 and 1, lowering the tag after each read, and the call that
        // reads 0 dismisses and confirms, giving four flips. The tag must stay an integer, since
        // flipCoin parses its string form.
        ivOpen.setTag(4);
        // The listener keeps the factory, dialog and callback, so callback must be non-null by the
        // time the flips end.
        ivOpen.setOnClickListener(new EnvelopeOpenListener(this, dialog, callback));

        return dialog;
    }

}
