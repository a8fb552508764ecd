/*
 * Shows a centred multi-select grid of travel services loaded from a string-array resource, and
 * returns the selection as one comma-separated string. A comma-separated initialServices string
 * preselects entries. Tapping a cell toggles its text in selectedServices, and the confirm button
 * joins that list in selection order for ServiceSelectListener. Services are matched by string
 * equality, so the selection holds labels rather than positions. As in the other dialogs, the
 * constructor builds, shows and wires everything, and the adapter is created before loadServices
 * notifies it.
 */
package com.pelrirex.mansinthe.dlg.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RequireServiceDialog 确定出行服务
 */
public class RequireServiceDialog extends Dialog {

    private GridView serviceGrid;
    private Button confirmButton;

    private Activity activity;
    private ServiceSelectListener listener;
    private List<String> allServices;
    /**
     * Labels in the order they were chosen; the grid's checked states and the confirm output are
     * both derived from this list.
     */
    private List<String> selectedServices = new ArrayList<String>();
    private CommonAdapter<String> serviceAdapter;
    /**
     * Comma-separated labels to preselect; null or empty means nothing starts selected.
     */
    private String initialServices;

    public RequireServiceDialog(Context context, String initialServices, ServiceSelectListener listener) {
        super(context, R.style.MDialogWithBackground);
        // The context is cast to Activity, so it must be one; the dialog is showing once the
        // constructor returns.
        this.activity = (Activity) context;
        this.listener = listener;
        this.allServices = new ArrayList<String>();
        this.initialServices = initialServices;
        init();
    }

    private void initViews() {
        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_other_service);
        show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        serviceGrid = (GridView) findViewById(R.id.gvTravelService);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        // The adapter must exist before loadServices calls notifyDataSetChanged.
        setupAdapter();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down closes without reporting anything and consumes the event.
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
        loadServices();
        bindListeners();
    }

    private void loadServices() {
        allServices.clear();
        String[] travelServices = activity.getResources().getStringArray(R.array.travel_services);
        for (int i = 0, j = travelServices.length; i < j; i++) {
            allServices.add(travelServices[i]);
        }
        if (!TextUtils.isEmpty(initialServices)) {
            // Each comma-separated piece is added exactly as given, with no trimming or check
            // against the grid. A piece matching no label checks no cell but is still reported on
            // confirm.
            String[] initial = initialServices.split(",");
            for (int m = 0, n = initial.length; m < n; m++) {
                selectedServices.add(initial[m]);
            }
        }
        serviceAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Joins with commas and no trailing separator: ["A","B"] becomes "A,B", and an
                    // empty selection gives "".
                    StringBuffer sb = new StringBuffer();
                    int size = selectedServices.size();
                    for (int i = 0; i < size; i++) {
                        sb.append(selectedServices.get(i));
                        if (i != size - 1) sb.append(",");
                    }
                    listener.onServicesSelected(sb.toString());
                }
                dismiss();
            }
        });
    }

    private void setupAdapter() {
        serviceAdapter = new CommonAdapter<String>(activity, R.layout.griditem_with_yes, allServices) {

            @Override
            protected void convert(ViewHolder viewHolder, final String item, final int position) {
                viewHolder.setText(R.id.cbCity, item);
                CheckBox cb = (CheckBox) viewHolder.getView(R.id.cbCity);
                // The checked state is recomputed from selectedServices on every bind, so recycled
                // cells never keep a stale state.
                cb.setChecked(selectedServices.contains(item));
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles by label: a tap removes the label if present, otherwise appends
                        // it, then rebinds the grid.
                        if (selectedServices.contains(item)) {
                            selectedServices.remove(item);
                        } else {
                            selectedServices.add(item);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        serviceGrid.setAdapter(serviceAdapter);
    }

    public interface ServiceSelectListener {

        public void onServicesSelected(String serviceList);

    }
}
