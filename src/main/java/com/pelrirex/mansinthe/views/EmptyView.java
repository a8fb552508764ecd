/*
 * Builds a vertical, centred column of icon, message and a hidden button in the constructor.
 * setEmptyInfo later picks the icon and text and stores the listener, and setButton decides
 * whether the button shows. The button's click handler reads the listener field at click time, so
 * a listener set after construction still gets the click, and a null listener makes the click do
 * nothing.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.utils.AppUtils;

/**
 * Empty or error state of a list: an icon for the kind of state, a message and an optional
 * action button that calls the listener. Callers show and hide the view themselves.
 * Types: 1 no data, 2 no orders, 3 no messages, 4 nothing found, 5 network error.
 */
public class EmptyView extends LinearLayout {

    /**
     * Indexed directly by type. Index 0 repeats the info icon, so type 0 and any out-of-range type
     * share this first entry.
     */
    private static final int[] TYPE_ICONS = {android.R.drawable.ic_dialog_info, android.R.drawable.ic_dialog_info,
            android.R.drawable.ic_menu_agenda, android.R.drawable.ic_dialog_email,
            android.R.drawable.ic_menu_search, android.R.drawable.ic_dialog_alert};

    private ImageView iconView;
    private TextView messageView;
    private Button actionButton;
    private EmptyViewListener listener;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 12dp converted to pixels, used as the message's padding on all four sides.
        int space = AppUtils.dpToPx(context, 12);
        iconView = new ImageView(context);
        addView(iconView);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(space, space, space, space);
        addView(messageView);
        actionButton = new Button(context);
        // Stays hidden until setButton gets non-empty text; setEmptyInfo never shows it.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyClick();
                }
            }
        });
        addView(actionButton);
    }

    public void setEmptyInfo(int type, int messageRes, EmptyViewListener listener) {
        setEmptyInfo(type, getContext().getString(messageRes), listener);
    }

    public void setEmptyInfo(int type, String message, EmptyViewListener listener) {
        // Out-of-range types fall back to index 0, so type 9 or -1 shows the info icon instead of
        // throwing.
        iconView.setImageResource(TYPE_ICONS[type >= 0 && type < TYPE_ICONS.length ? type : 0]);
        messageView.setText(message);
        this.listener = listener;
    }

    /**
     * Shows the action button with the given text; backgroundRes 0 keeps the default background.
     */
    public void setButton(String text, int backgroundRes) {
        actionButton.setText(text);
        // Null or empty text hides the button again, so one call both labels and toggles it.
        actionButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Skipping 0 means a background set by an earlier call stays in place.
        if (backgroundRes != 0) {
            actionButton.setBackgroundResource(backgroundRes);
        }
    }

    public interface EmptyViewListener {
        void onEmptyClick();
    }
}
