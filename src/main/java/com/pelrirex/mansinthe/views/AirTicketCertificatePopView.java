/*
 * init builds one centred TextView per certificate name, so a child's index equals its index into
 * NAMES and selectedIndex. markSelected recolours the children by that index. A tap calls select,
 * which updates the index, reports a certificate built from the name's string and hides the list.
 * showPop and hidePop only toggle visibility. init must run before showing, because the
 * constructors add no children.
 */
package com.pelrirex.mansinthe.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.airTicket.AirTicketPassengerCertificate;
import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * Pop-up list of the certificate types a passenger can use, in code order "1" to "6". It starts
 * hidden; a tap on a type marks it, tells the listener and hides the list.
 */
public class AirTicketCertificatePopView extends LinearLayout {

    /**
     * This order fixes the index each type gets and the order of the rows on screen.
     */
    private static final int[] NAMES = {R.string.certificate_identity_card, R.string.certificate_passport,
            R.string.certificate_officer, R.string.certificate_soldier, R.string.certificate_mtp,
            R.string.certificate_other};

    private CertificateSelectListener listener;
    private int selectedIndex;

    public AirTicketCertificatePopView(Context context) {
        super(context);
    }

    public AirTicketCertificatePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the list with the type at selectedIndex (0 for "1") marked, and hides it.
     */
    public AirTicketCertificatePopView init(Activity activity, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Removing the old children lets init run again without duplicating rows.
        removeAllViews();
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = AppUtils.dpToPx(activity, 14);
        for (int i = 0; i < NAMES.length; i++) {
            // A final copy of the loop index, captured by the click listener.
            final int index = i;
            TextView item = new TextView(activity);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setText(NAMES[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        markSelected();
        setVisibility(View.GONE);
        return this;
    }

    public void setCertificateSelectListener(CertificateSelectListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selectedIndex = index;
        markSelected();
        if (listener != null) {
            // The certificate carries the name text from the string resource, not the index.
            listener.onCertificateSelected(new AirTicketPassengerCertificate(getContext().getString(NAMES[index])));
        }
        hidePop();
    }

    private void markSelected() {
        // Casts every child to TextView, which holds because init adds only those. An index
        // outside 0–5 leaves every row black.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selectedIndex ? 0xFF2EB0EB : Color.BLACK);
        }
    }

    public void showPop() {
        setVisibility(View.VISIBLE);
    }

    public void hidePop() {
        setVisibility(View.GONE);
    }

    public interface CertificateSelectListener {
        void onCertificateSelected(AirTicketPassengerCertificate certificate);
    }
}
