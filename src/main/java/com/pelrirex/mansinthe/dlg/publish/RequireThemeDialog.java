/*
 * Shows a centred multi-select grid of theme labels supplied by the caller, whose last element
 * acts as an "add" cell instead of a theme. Tapping a normal cell toggles it in selectedThemes.
 * Tapping the add cell reveals a bottom input bar and keyboard, where submitCustomTheme validates
 * the text, inserts it before the add cell and selects it. At most five themes can be selected,
 * because both adding paths refuse once the size exceeds 4. Confirm joins the selection with
 * commas for ThemeSelectListener. The constructor builds and shows the dialog, then loads the
 * initial selection and wires the handlers, in that order.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RequireThemeDialog 确定标签
 */
public class RequireThemeDialog extends Dialog {

    private GridView themeGrid;
    /**
     * The bottom bar holding customInput and confirmText; it is hidden until the add cell is
     * tapped.
     */
    private RelativeLayout searchToolBar;
    private EditText customInput;
    private TextView confirmText;
    private Button confirmButton;

    /**
     * The constructor replaces this with the caller's list, so custom themes inserted later are
     * added to that same list object.
     */
    private List<String> themes = new ArrayList<String>();
    private List<String> selectedThemes = new ArrayList<String>();
    private CommonAdapter<String> themeAdapter;
    private Activity activity;
    private ThemeSelectListener listener;
    /**
     * Comma-separated themes to preselect; null or empty means none.
     */
    private String initialThemes;

    public RequireThemeDialog(Context context, List<String> themes, String initialThemes, ThemeSelectListener listener) {
        super(context, R.style.MDialogWithBackground);
        // The context is cast to Activity, so it must be one. The themes list must end with the
        // add cell, because its last position is styled and handled differently.
        this.activity = (Activity) context;
        this.listener = listener;
        this.themes = themes;
        this.initialThemes = initialThemes;
        init();
    }

    private void initViews() {
        // The title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dlg_other_theme);
        show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        customInput = (EditText) findViewById(R.id.etThemeCustom);
        searchToolBar = (RelativeLayout) findViewById(R.id.rlSearchToolBottom);
        themeGrid = (GridView) findViewById(R.id.gvThemes);
        confirmText = (TextView) findViewById(R.id.tvConfirm);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        // The input bar starts hidden; showInput and hideInput toggle it.
        searchToolBar.setVisibility(View.GONE);
        setupAdapter();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down closes without reporting and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void submitCustomTheme() {
        // A size above 4 means five themes are already chosen, so no more are accepted.
        if (selectedThemes.size() > 4) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.publish_warn_2_theme_num_limit);
        } else {
            String keyword = customInput.getText().toString();
            // Blank text is judged after trimming, but the 10-character limit counts the raw text
            // including spaces, so " beach " (7 characters) passes.
            if (TextUtils.isEmpty(keyword.trim())) {
                ToastUtil.showToast(activity.getApplicationContext(), R.string.publish_warn_2_theme_empty);
            } else if (keyword.length() > 10) {
                ToastUtil.showToast(activity.getApplicationContext(), R.string.publish_warn_2_theme_limit);
            } else {
                // A label already in the grid is neither added nor selected again, yet the field
                // is still cleared and the bar closed.
                if (TextUtils.isEmpty(keyword) || themes.contains(keyword)) {
                    // Do nothing
                } else {
                    // Inserting at size - 1 keeps the add cell last: [A, B, Add] becomes [A, B, X,
                    // Add].
                    themes.add(themes.size() - 1, keyword);
                    selectedThemes.add(keyword);
                    themeAdapter.notifyDataSetChanged();
                }
                customInput.setText("");
                hideInput();
            }
        }
    }

    private void init() {
        initViews();
        loadInitialThemes();
        bindListeners();
    }

    private void loadInitialThemes() {
        // Cleared first so the selection reflects only initialThemes. Pieces are added as given,
        // without trimming or matching against the grid.
        selectedThemes.clear();
        if (!TextUtils.isEmpty(initialThemes)) {
            String[] initials = initialThemes.split(",");
            for (int i = 0, j = initials.length; i < j; i++) {
                selectedThemes.add(initials[i]);
            }
        }
        themeAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCustomTheme();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Joins in selection order with no trailing comma: [A, X] gives "A,X", and an
                    // empty selection gives "".
                    StringBuffer sb = new StringBuffer();
                    int size = selectedThemes.size();
                    for (int i = 0; i < size; i++) {
                        sb.append(selectedThemes.get(i));
                        if (i != size - 1) sb.append(",");
                    }
                    listener.onThemesSelected(sb.toString());
                }
                dismiss();
            }
        });
    }

    private void showInput() {
        searchToolBar.setVisibility(View.VISIBLE);
        // The keyboard is shown for customInput so the user can type right away.
        AppUtils.showKeyboard(activity, customInput);
    }

    private void hideInput() {
        // The keyboard is hidden before the bar is removed; this is called only after a submit
        // that passed validation.
        AppUtils.hideKeyboard(activity.getApplicationContext(), customInput);
        searchToolBar.setVisibility(View.GONE);
    }

    private void setupAdapter() {
        themeAdapter = new CommonAdapter<String>(activity, R.layout.griditem_with_yes, themes) {

            @Override
            protected void convert(ViewHolder viewHolder, final String theme, final int position) {
                viewHolder.setText(R.id.cbCity, theme);
                CheckBox cb = (CheckBox) viewHolder.getView(R.id.cbCity);
                // Normal cells get the selectable background and text colours and a checked state
                // taken from selectedThemes. The add cell gets its own look and no checked state.
                if (position != themes.size() - 1) {
                    AppUtils.setBackgroundKeepPadding(cb, R.drawable.btn_with_yes);
                    cb.setTextColor(activity.getResources().getColorStateList(R.color.text_city_choice));
                    cb.setChecked(selectedThemes.contains(theme));
                } else {
                    cb.setTextColor(activity.getResources().getColor(R.color.text_city_choice_more));
                    AppUtils.setBackgroundKeepPadding(cb, R.drawable.btn_with_yes_more);
                }

                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position != themes.size() - 1) {
                            if (selectedThemes.contains(theme)) {
                                selectedThemes.remove(theme);
                            } else {
                                // Same limit as the custom path: with five selected, adding a
                                // sixth shows the toast and changes nothing, but deselecting still
                                // works.
                                if (selectedThemes.size() > 4) {
                                    ToastUtil.showToast(activity.getApplicationContext(), R.string.publish_warn_2_theme_num_limit);
                                } else {
                                    selectedThemes.add(theme);
                                }
                            }
                            notifyDataSetChanged();
                        } else {
                            // The add cell opens the input bar only while fewer than five themes
                            // are selected.
                            if (selectedThemes.size() > 4) {
                                ToastUtil.showToast(activity.getApplicationContext(), R.string.publish_warn_2_theme_num_limit);

                            } else {
                                showInput();
                            }
                        }
                    }
                });
            }
        };

        themeGrid.setAdapter(themeAdapter);
    }

    public interface ThemeSelectListener {
        public void onThemesSelected(String themeList);
    }
}
