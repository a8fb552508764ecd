/*
 * Provides a compound row for choosing a child count, either by typing into a text field or by
 * tapping the minus and plus icons. The constructor inflates the layout. Outside the layout editor
 * it then binds the child views and attaches the listeners. Every change passes through the
 * field's text: the buttons and the focus handler rewrite it, and the text watcher responds by
 * enabling or disabling the minus icon and reporting the parsed number. minNum and lastNum are
 * state shared by these handlers.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.ToastUtil;

public class ItemNumPickerChildNum extends LinearLayout {

    private Context context;
    private TextView titleView;
    private EditText etNum;
    private ImageView minusView;
    private ImageView plusView;
    /**
     * Lower bound enforced by the minus button and the focus handler; any value at or below it
     * also disables the minus icon. Defaults to 0.
     */
    private int minNum = 0;
    /**
     * Last non-empty value seen by the text watcher. It is reported again when the field is
     * cleared, so the listener gets a number rather than a blank.
     */
    private int lastNum = 0;
    private OnChildNumChangeListener listener;

    /**
     * Applies from the next click, focus change or edit onward; the text already shown is neither
     * re-clamped nor re-checked.
     */
    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public ItemNumPickerChildNum(Context context) {
        this(context, null);
    }

    public ItemNumPickerChildNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_num_picker_child_num, this, true);
        // In the layout editor the view only inflates, so no IDs are looked up and no listeners
        // are attached.
        if (!isInEditMode()) {
            // Must run before setupListeners, because every listener uses the views bound here.
            bindViews();
            setupListeners();
        }
    }

    private void setupListeners() {
        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = etNum.getText().toString();
                // An empty field is reset to "0". Otherwise the value is decremented and then
                // clamped: with minNum 1, the text "1" becomes 0 and is clamped back to 1.
                if (TextUtils.isEmpty(s))
                    etNum.setText("0");
                else {
                    int num = Integer.parseInt(s);
                    num--;
                    if (num < minNum) {
                        num = minNum;
                    }
                    etNum.setText(num + "");
                }
            }
        });

        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = etNum.getText().toString();
                // An empty field starts at 1; otherwise the value goes up by one, with no upper
                // bound applied here.
                if (TextUtils.isEmpty(s)) {
                    etNum.setText("1");
                }
                else {
                    int num = Integer.parseInt(s);
                    num++;
                    etNum.setText(num + "");
                }
            }
        });

        // Runs both when focus is gained and when it is lost. Text below minNum is raised to
        // minNum, with a toast naming the minimum only when minNum is positive. Empty text becomes
        // minNum. Rewriting the text here also fires the watcher below.
        etNum.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String str = etNum.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    int num = Integer.parseInt(str);
                    if (num < minNum) {
                        num = minNum;
                        if (minNum > 0) {
                            ToastUtil.showToast(context, context.getString(R.string.publish_4_min) + minNum);
                        }
                    }

                    etNum.setText(num + "");
                } else {
                    etNum.setText(minNum + "");
                }
            }
        });

        etNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field, for example while the user retypes, reports lastNum instead
                // and leaves the minus icon as it was.
                if (TextUtils.isEmpty(s.toString())) {
                    if (listener != null) {
                        listener.onNumChanged(lastNum);
                    }
                } else {
                    int num = Integer.parseInt(s.toString());
                    // Disables minus once the number reaches minNum or falls below it. With minNum
                    // 2, the text "2" disables it and "3" enables it.
                    if (num < minNum + 1) {
                        minusView.setEnabled(false);
                    } else {
                        minusView.setEnabled(true);
                    }
                    if (listener != null) {
                        listener.onNumChanged(num);
                    }
                    // Updated after the callback, so lastNum still holds the previous value while
                    // the listener runs.
                    lastNum = num;
                }
            }
        });
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and passing null stops
     * notifications.
     */
    public void setTextChangedListener(OnChildNumChangeListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvPickerTitleChild);
        etNum = (EditText) findViewById(R.id.etNumChild);
        minusView = (ImageView) findViewById(R.id.ivMinusChild);
        plusView = (ImageView) findViewById(R.id.ivPlusChild);
    }

    /**
     * Passes through the text watcher, so the listener is notified and the minus icon updated; the
     * value is not clamped to minNum.
     */
    public void setNum(int num){
        etNum.setText(num+"");
    }
    public void setTitle(String title){
        titleView.setText(title);
    }

    /**
     * Returns the raw text, which can be empty or below minNum until the field's focus changes.
     */
    public String getNum() {
        return etNum.getText().toString();
    }

    public interface OnChildNumChangeListener {
        void onNumChanged(int num);
    }

    public EditText getEtNum() {
        return etNum;
    }
}
