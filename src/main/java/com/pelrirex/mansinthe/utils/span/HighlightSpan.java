package com.pelrirex.mansinthe.utils.span;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.utils.AppUtils;

import java.util.regex.Pattern;

public class HighlightSpan extends ClickableSpan {

    private Activity activity;
    private TextView textView;
    private DismissListener dismissListener;
    private Dialog dialog;
    private TextView copyTextView, telTextView;
    private LinearLayout telLayout, copyLayout;
    // Text matching this is treated as a phone number, anything else as a web link
    String phoneRegex = "((\\+86)?(086)?(-)?(\\d){5,12})|((\\d{3,4}-)(\\d{3,4}-)?(\\d{4,8}))|((\\d){5,12})";
    Pattern phonePattern = Pattern.compile(phoneRegex);
    /**
     * Holds the span's text; it may be a URL rather than a number, and onClick can rewrite it.
     */
    String phone;

    public HighlightSpan(String phone, Activity activity) {
        super();
        this.phone = phone;
        this.activity = activity;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(activity.getResources().getColor(R.color.text_blue_clickable_content));
        // Turns off the underline ClickableSpan would otherwise draw, leaving only the blue color.
        ds.setUnderlineText(false);
    }

    private void log(String s) {
    }

    @Override
    public void onClick(View widget) {
        log("onClick");
        textView = (TextView) widget;
        textView.setOnClickListener(null);
        // matches() requires the whole text to fit the pattern, so only phone-like text takes the
        // dialog path.
        if (phonePattern.matcher(phone).matches()) {
            // For example, 12345 matches through the plain-digit branch and 010-1234567 through
            // the dashed branch. Text containing letters fails every branch and takes the web
            // path.
            showDialog(phone);
        } else {
            if (!phone.contains("http://") && !phone.contains("https://")) {
                phone = "http://" + phone;
            }
            AppUtils.startActivitySlideIn(activity, WebViewActivity_.intentBuilder(activity).url(phone).get());
        }
    }

    private void showDialog(final String phone) {
        dialog = new Dialog(activity, R.style.MDialogWithBackground);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The dialog is shown before its content is set, and the view lookups in bindDialogViews
        // depend on this layout being in place.
        dialog.show();
        window.setContentView(R.layout.dlg_digit_click);
        // Binding must come before setting texts and listeners, which use the view fields it
        // fills.
        bindDialogViews(window);
        setDialogTexts(phone);
        setDialogClickListeners(phone);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    private void setDialogTexts(String phone) {
        // Each row's label is a string resource with the number appended directly after it.
        copyTextView.setText(activity.getResources().getString(R.string.dig_onclick_copy) + phone);
        telTextView.setText(activity.getResources().getString(R.string.dig_onclick_tel) + phone);
    }

    private void bindDialogViews(Window window) {
        copyTextView = (TextView) window.findViewById(R.id.tvCopy);
        telTextView = (TextView) window.findViewById(R.id.tvTel);
        telLayout = (LinearLayout) window.findViewById(R.id.llDlgDigitTel);
        copyLayout = (LinearLayout) window.findViewById(R.id.llDlgDigitCopy);
    }

    private void setDialogClickListeners(final String phone) {
        copyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the number, confirms with a short toast, then closes the dialog; each
                // close reaches the dismiss listener set in showDialog.
                AppUtils.copyToClipboard(activity, phone);
                Toast.makeText(activity, R.string.copy_successed, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        telLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialing also closes the dialog, so the dismiss listener runs after either
                // action.
                AppUtils.dialNumber(phone, activity);
                dialog.dismiss();
            }
        });
    }

    public interface DismissListener {
        void onDismiss();
    }
}
