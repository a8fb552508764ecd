/*
 * Shows a centred dialog listing contact-time options from string and int resources, and reports
 * the choice through ContactSelectListener. Picking any row but the last reports it at once and
 * closes the dialog. Picking the last row keeps the dialog open, reveals a text field inside that
 * row and the confirm button; confirm then checks the typed text with AppUtils.isQqNumber before
 * reporting it. The constructor builds, shows and wires the dialog in one pass, and the adapter
 * must exist before the items are loaded because loading notifies it. The row click handler,
 * adapter and confirm handler all share selectedIndex and contactInput.
 */
package com.pelrirex.mansinthe.dlg.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RequireContactDialog 确定联系方式时间
 */
public class RequireContactDialog extends Dialog {
    private ListView contactListView;

    private Button confirmButton;
    private CommonAdapter<String> contactAdapter;
    private Activity activity;
    private ContactSelectListener listener;
    /**
     * Text of the custom contact field: seeded by the constructor, overwritten on each edit by the
     * row's TextWatcher, and read only by onConfirm.
     */
    private String contactInput;
    /**
     * Parallel to timeIds: the same index gives an option's label and its numeric id. The code
     * treats the last index as the custom-entry option.
     */
    private String[] timeOptions;
    private int[] timeIds;
    private List<String> timeItems;
    /**
     * Index of the checked row; onConfirm uses it to index timeOptions and timeIds, so it has to
     * be within their range by the time confirm is pressed.
     */
    private int selectedIndex;

    /**
     * The context is cast to Activity, so it must be one; the dialog is already showing when the
     * constructor returns.
     */
    public RequireContactDialog(Context context, int selectedIndex, String contactInput, ContactSelectListener listener) {
        super(context, R.style.MDialogWithBackground);
        activity = (Activity) context;
        this.timeOptions = context.getResources().getStringArray(R.array.contact_time);
        this.timeIds = context.getResources().getIntArray(R.array.contact_time_id);
        this.timeItems = new ArrayList<String>();
        this.selectedIndex = selectedIndex;
        this.contactInput = contactInput;
        this.listener = listener;
        init();
    }

    private void initViews() {
        // Android requires the window feature to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_other_contact);
        // The window attributes are read and changed after show() so the dialog is centred.
        show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);


        contactListView = (ListView) findViewById(R.id.lvContact);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        // The adapter is created here, before loadTimeItems calls notifyDataSetChanged on it.
        setupAdapter();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down closes the dialog without calling the listener; returning true consumes
        // the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * The order matters: loadTimeItems and bindListeners use the views and adapter that initViews
     * creates.
     */
    private void init() {
        initViews();
        loadTimeItems();
        bindListeners();
    }

    private void loadTimeItems() {
        timeItems.clear();
        for (int i = 0, j = timeOptions.length; i < j; i++) {
            timeItems.add(timeOptions[i]);
        }
        contactAdapter.notifyDataSetChanged();
        // The button is shown only when the preset index is the last option. For example, with 4
        // options and selectedIndex 3 it is visible; with selectedIndex 1 it stays gone and a row
        // tap alone finishes.
        confirmButton.setVisibility(selectedIndex == timeItems.size() - 1 ? View.VISIBLE : View.GONE);
    }

    private void bindListeners() {
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedIndex = position;
                // The last row does not close the dialog. It refreshes the list so that row shows
                // its input field, and the button appears for confirmation.
                if (position == timeItems.size() - 1) {
                    confirmButton.setVisibility(selectedIndex == timeItems.size() - 1 ? View.VISIBLE : View.GONE);
                    contactAdapter.notifyDataSetChanged();
                } else {

                    if (listener != null) {
                        // A non-custom choice reports isCustom false with null content; the id is
                        // passed as the decimal string of its int.
                        listener.onContactSelected(false, null, selectedIndex, timeOptions[selectedIndex], String.valueOf(timeIds[selectedIndex]));
                    }
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequireContactDialog.this.onConfirm();
            }
        });
    }

    private void onConfirm() {
        // Only the custom option needs validation: empty or null text, and text rejected by
        // isQqNumber, each show a toast and return early, leaving the dialog open.
        if (selectedIndex == timeItems.size() - 1) {
            if (TextUtils.isEmpty(contactInput)) {
                ToastUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.publish_warn_6_qq));
                return;
            }
            if (AppUtils.isQqNumber(contactInput)) {
                if (listener != null) {
                    listener.onContactSelected(true, contactInput, selectedIndex, timeOptions[selectedIndex], String.valueOf(timeIds[selectedIndex]));
                }
            } else {
                ToastUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.publish_warn_6_qq_format));
                return;
            }
        } else {
            // Any other index is reported without custom content.
            if (listener != null) {
                listener.onContactSelected(false, null, selectedIndex, timeOptions[selectedIndex], String.valueOf(timeIds[selectedIndex]));
            }
        }

        // Reached only after a successful report, or when no listener is set.
        dismiss();
    }

    private void setupAdapter() {
        contactAdapter = new CommonAdapter<String>(activity, R.layout.listitem_contact_time, timeItems) {

            @Override
            protected void convert(ViewHolder viewHolder, String item, final int position) {
                viewHolder.setText(R.id.tvChoice, item);
                CheckBox cb = (CheckBox)viewHolder.getView(R.id.cbItemChecked);
                // Exactly one row is checked: the one at selectedIndex.
                cb.setChecked(position == selectedIndex);
                // The input field is visible only in the last row, and only while that row is
                // selected. With 3 items it shows for position 2 when selectedIndex is 2, and is
                // given the current contactInput.
                if (position + 1 == timeItems.size() && position == selectedIndex) {
                    viewHolder.setVisibility(R.id.etContactInput, View.VISIBLE);
                    viewHolder.setText(R.id.etContactInput, contactInput);
                } else {
                    viewHolder.setVisibility(R.id.etContactInput, View.GONE);
                }
                EditText inputField = (EditText) viewHolder.getView(R.id.etContactInput);

                inputField.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Every keystroke updates contactInput, so onConfirm sees the
                                // latest text without reading the view.
                                contactInput = s.toString();
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }

                        }
                );

            }
        };


        contactListView.setAdapter(contactAdapter);
    }


    /**
     * isCustom is true only on the confirm path for the last option, and only then is
     * customContent non-null.
     */
    public interface ContactSelectListener {
        public void onContactSelected(boolean isCustom, String customContent, int selectedIndex, String timeOption, String timeOptionId);


    }
}
