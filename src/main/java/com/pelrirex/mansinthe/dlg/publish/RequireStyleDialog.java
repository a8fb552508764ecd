/*
 * Shows a centred single-select grid of travel styles and shows the description of the current
 * choice below it. Names, ids and descriptions come from three resource arrays that are read by
 * the same index. Tapping a cell moves selectedIndex, updates the description text and rebinds so
 * only that cell is checked. The confirm button reports the index, name and id string through
 * StyleSelectListener. The constructor builds and shows the dialog itself, and the adapter is
 * created before loadStyles notifies it.
 */
package com.pelrirex.mansinthe.dlg.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RequireStyleDialog 确定旅游风格
 */
public class RequireStyleDialog extends Dialog {


    private GridView styleGrid;
    private Button confirmButton;

    private Activity activity;
    /**
     * Shared by the cell handlers, the description view and confirm; it indexes styleNames,
     * styleIds and styleIntros alike.
     */
    private int selectedIndex;
    private StyleSelectListener listener;
    private List<String> styles;
    /**
     * styleNames, styleIds and styleIntros are parallel arrays; index i in each describes the same
     * style.
     */
    private String[] styleNames;
    private int[] styleIds;
    private String[] styleIntros;

    private TextView introView;
    private CommonAdapter<String> styleAdapter;

    /**
     * selectedIndex must be a valid index into the style arrays, because initViews reads
     * styleIntros with it before anything is tapped. The context must be an Activity.
     */
    public RequireStyleDialog(Context context, int selectedIndex, StyleSelectListener listener) {
        super(context, R.style.MDialogWithBackground);
        this.activity = (Activity) context;
        this.selectedIndex = selectedIndex;
        this.styles = new ArrayList<String>();
        this.listener = listener;
        styleNames = context.getResources().getStringArray(R.array.travel_style);
        styleIds = context.getResources().getIntArray(R.array.travel_style_id);
        styleIntros = context.getResources().getStringArray(R.array.travel_style_intro);
        init();
    }

    private void initViews() {
        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_other_style);
        show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        styleGrid = (GridView) findViewById(R.id.gvTravelStyle);
        introView = (TextView) findViewById(R.id.tvTravelStyleIntro);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        // The description starts on the preset style, before any tap.
        introView.setText(styleIntros[selectedIndex]);
        setupAdapter();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down closes without calling the listener and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void init() {
        initViews();
        loadStyles();
        bindListeners();
    }

    private void loadStyles() {
        styles.clear();
        for (int i = 0, j = styleNames.length; i < j; i++) {
            styles.add(styleNames[i]);
        }
        styleAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The id is passed as the decimal string of its int value.
                    listener.onStyleSelected(selectedIndex, styleNames[selectedIndex],String.valueOf(styleIds[selectedIndex]));
                }
                dismiss();
            }
        });
    }

    private void setupAdapter() {
        styleAdapter = new CommonAdapter<String>(activity, R.layout.griditem_with_yes, styles) {

            @Override
            protected void convert(ViewHolder viewHolder, final String item, final int position) {
                viewHolder.setText(R.id.cbCity, item);
                CheckBox cb = (CheckBox) viewHolder.getView(R.id.cbCity);
                // Exactly one cell is checked: the one at selectedIndex.
                cb.setChecked(position == selectedIndex);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap always selects and never deselects, so some style stays chosen.
                        // Tapping the checked cell again leaves it checked.
                        selectedIndex = position;
                        introView.setText(styleIntros[selectedIndex]);
                        styleAdapter.notifyDataSetChanged();
                    }
                });

            }
        };

        styleGrid.setAdapter(styleAdapter);
    }

    public interface StyleSelectListener {
        public void onStyleSelected(int index, String styleText,String styleId);
    }
}
