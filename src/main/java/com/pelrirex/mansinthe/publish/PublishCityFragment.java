/*
 * Runs the first page of a travel request form, where the user picks up to ten destination cities
 * from a hot-city grid or from a search panel. The selection is held in selectedCities and in two
 * comma-joined strings of zone ids and names. appendCity and rebuildSelection keep the list and
 * the strings in step, and updateSelectedView copies the strings into the host activity's
 * travelForm. After each add or remove, the hot grid, the selected grid and the search panel's
 * grid redraw from that same selection. The host activity is cast to TravelCustomActivity
 * throughout, so this fragment only works inside that activity.
 */
package com.pelrirex.mansinthe.publish;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.TravelCustomActivity;
import com.pelrirex.mansinthe.adapter.CityGridAdapter.OnCityCheckedListener;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.pelrirex.mansinthe.views.LayoutCityChoice;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class PublishCityFragment extends Fragment {
    CircleImageView avatarView;
    GridView recommendGridView;
    LayoutCityChoice cityChoiceView;
    GridView selectedGridView;
    TextView tipView;
    ImageView selectedDivider2;
    ImageView selectedDivider1;
    LinearLayout selectedContainer;
    TextView titleView;
    EditText searchEdit;
    /**
     * Comes from bindViews and is used only to build the hot city list from resource arrays.
     */
    private OfflineDataStore cityDao;
    /**
     * Holds the hot cities plus one trailing "more" entry marked by rank 30, and backs
     * hotCitiesAdapter.
     */
    List<City> hotCities = new ArrayList<City>();
    private CommonAdapter<City> hotCitiesAdapter;
    private CommonAdapter<City> selectedAdapter;
    /**
     * This list is also the backing list of selectedAdapter, so changing it and calling
     * notifyDataSetChanged redraws the selected grid.
     */
    List<City> selectedCities = new ArrayList<City>();
    ImageView searchIcon;

    /**
     * Both hide animations in hideSearchPanel share this listener, so the end steps below run once
     * for each of the two animated views.
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener hideListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
            // The panel is hidden before refreshGrid so that refreshGrid takes its hot-grid
            // branch; then the keyboard is dismissed, the input is emptied and the dividers come
            // back.
            searchEdit.setVisibility(View.GONE);
            cityChoiceView.setVisibility(View.GONE);
            refreshGrid();
            EditText input = ((TravelCustomActivity) getActivity()).getSearchInput();
            AppUtils.hideKeyboardInActivity(getActivity(), input);
            input.clearFocus();
            input.setText("");
            showDividers();
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
        }
    };
    /**
     * Once the views are visible again, refreshGrid takes its search-grid branch and pushes the
     * current id string into that grid.
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener showListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
            searchEdit.setVisibility(View.VISIBLE);
            cityChoiceView.setVisibility(View.VISIBLE);
            refreshGrid();
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
        }
    };
    /**
     * Zone ids in selection order, joined by commas: adding zone ids "a" then "b" gives "a,b", and
     * the value is "" when nothing is selected; selectedNames follows the same layout with names.
     */
    private String selectedIds = "";
    private String selectedNames = "";

    /**
     * Called after the view fields are set. Inside initComponents, bindViews must run first
     * because it sets the toolbar views and creates the adapters that refreshHeader and
     * loadHotCities then use.
     */
    void setUp() {
        initComponents();
    }

    private void initComponents() {
        bindViews();
        refreshHeader();
        initData();
        setupListeners();
    }

    private void initData() {
        // Init hot cities.
        loadHotCities();
    }

    /**
     * Clears the list first so a repeat call does not duplicate entries, then builds cities from
     * two parallel resource arrays of names and zone ids.
     */
    private void loadHotCities() {
        hotCities.clear();
        hotCities.addAll(cityDao.buildCities(getResources().getStringArray(R.array.hot_cities_name),
                getResources().getStringArray(R.array.hot_cities_zone_id), 0));
        // A synthetic entry whose text is the "more" string; rank 30 is what the hot adapter
        // checks to draw it as the search-panel opener instead of a selectable city.
        City city = new City();
        city.setCn(getResources().getString(R.string.more));
        city.setRank(30);
        hotCities.add(city);
        hotCitiesAdapter.notifyDataSetChanged();
    }

    // Logging hook; intentionally does nothing.
    private void logEvent(String msg) {
    }

    /**
     * Linear scan by zone id equality; the list holds at most ten entries because addCity enforces
     * that cap.
     */
    private boolean isSelected(String zoneId) {
        for (City c : selectedCities) {
            if (c.getZoneId().equals(zoneId)) {
                return true;
            }
        }
        return false;
    }

    private void setupListeners() {
        // Handles taps in the search panel's grid: a tap toggles the city, and when reset is true
        // the search input is cleared afterwards.
        cityChoiceView.setCityOnclickListener(new OnCityCheckedListener() {
            @Override
            public void onCityChecked(City city, boolean reset) {
                // Membership is tested by exact zone id against the selected cities.
                if (isSelected(city.getZoneId())) {
                    removeCity(city);
                } else {
                    addCity(city);
                }
                if (reset) {
                    clearSearchInput();
                }
            }
        });
        ((TravelCustomActivity) getActivity()).getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchInput();
            }
        });
        ((TravelCustomActivity) getActivity()).setInputListener(new TravelCustomActivity.TextInputListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                logEvent("onFocusChange = " + hasFocus);
                if (hasFocus) {
                    ((TravelCustomActivity) getActivity()).getNextButton().setVisibility(View.GONE);
                    ((TravelCustomActivity) getActivity()).getFirstMargin().setVisibility(View.VISIBLE);
                    ((TravelCustomActivity) getActivity()).getSecondMargin().setVisibility(View.GONE);
                    ((TravelCustomActivity) getActivity()).getCancelView().setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                } else {
                    ((TravelCustomActivity) getActivity()).getFirstMargin().setVisibility(View.GONE);
                    ((TravelCustomActivity) getActivity()).getSecondMargin().setVisibility(View.VISIBLE);
                    ((TravelCustomActivity) getActivity()).getCancelView().setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    ((TravelCustomActivity) getActivity()).getNextButton().setVisibility(View.VISIBLE);
                    cityChoiceView.hideSearchResults();

                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
                logEvent("beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                logEvent("onTextChanged");
            }

            @Override
            public void onAfterTextChanged(Editable s) {
                logEvent("afterTextChanged");
                // Non-empty text opens the search panel and filters by the typed text; empty text,
                // such as after clearSearchInput, hides the results.
                if (!TextUtils.isEmpty(s)) {
                    cityChoiceView.showSearchPanel();
                    cityChoiceView.showSearchResults(s.toString());
                } else {
                    cityChoiceView.hideSearchResults();
                }
            }
        });
    }

    private void clearSearchInput() {
        // Hides the keyboard, drops focus, then empties the text, in that order.
        EditText input = ((TravelCustomActivity) getActivity()).getSearchInput();
        AppUtils.hideKeyboardInActivity(getActivity(), input);
        input.clearFocus();
        input.setText("");
    }

    private void refreshHeader() {
        ((TravelCustomActivity) getActivity()).setPageReady(0, selectedCities.size() != 0);
        titleView.setText(R.string.publish_title_1);
        String defaultTip = getString(R.string.publish_where_to_go);
        // With a counselor set, the tip holds the counselor's name line above the default prompt
        // and the avatar is loaded from the counselor; otherwise a fixed avatar and only the
        // prompt are shown.
        if (((TravelCustomActivity) getActivity()).getCounselor() != null) {
            ImageUtils.displayIcon(((TravelCustomActivity) getActivity()).getCounselor().getAvatar(), avatarView,
                    R.drawable.ic_avatar_default);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(
                    String.format(getString(R.string.publish_1_tip),
                            ((TravelCustomActivity) getActivity()).getCounselor().getName()) + "\n" + defaultTip);
        } else {
            avatarView.setImageResource(R.drawable.ic_avatar_publish);
            tipView.setText(defaultTip);
        }
        updateSelectedView();
    }

    private void showSearchPanel() {
        // The dividers are hidden first. Both views are made visible right away so the flip and
        // fade animations can be seen, and showListener sets them visible again at the end.
        hideDividers();
        YoYo.with(com.daimajia.androidanimations.library.Techniques.FlipInX).duration(400L).withListener(showListener).playOn(searchEdit);
        searchEdit.setVisibility(View.VISIBLE);
        YoYo.with(com.daimajia.androidanimations.library.Techniques.FadeIn).duration(400L).withListener(showListener).playOn(cityChoiceView);
        cityChoiceView.setVisibility(View.VISIBLE);
    }

    private void showDividers() {
        selectedDivider1.setVisibility(View.VISIBLE);
        selectedDivider2.setVisibility(View.VISIBLE);
    }

    private void hideDividers() {
        selectedDivider1.setVisibility(View.GONE);
        selectedDivider2.setVisibility(View.GONE);
    }

    public void hideSearchPanel() {
        // Unlike showSearchPanel, visibility is left alone here; hideListener hides the views only
        // after the animations end.
        YoYo.with(com.daimajia.androidanimations.library.Techniques.FlipOutX).duration(400L).withListener(hideListener).playOn(searchEdit);
        YoYo.with(com.daimajia.androidanimations.library.Techniques.FadeOut).duration(400L).withListener(hideListener).playOn(cityChoiceView);
    }

    private void bindViews() {
        searchEdit = ((TravelCustomActivity) getActivity()).getSearchInput();
        titleView = ((TravelCustomActivity) getActivity()).getTitleView();
        searchIcon = ((TravelCustomActivity) getActivity()).getBackButton();
        cityDao = OfflineDataStore.getInstance(getActivity());
        initAdapters();
    }

    private void initAdapters() {
        initHotAdapter();
        initSelectedAdapter();
    }

    private void addCity(City city) {
        logEvent("addCities");
        // The cap is ten cities. An eleventh tap shows a toast and still redraws every grid, so a
        // CheckBox that toggled itself on the tap is redrawn from isSelected, which is now false.
        if (selectedCities.size() < 10) {
            appendCity(city);
            updateSelectedView();
            selectedAdapter.notifyDataSetChanged();
            hotCitiesAdapter.notifyDataSetChanged();
            // The search grid's adapter reads the selection from the id string, so it must get the
            // updated selectedIds before it redraws.
            cityChoiceView.getMyGridViewAdapter().setSelectedZoneIds(selectedIds);
            cityChoiceView.getMyGridViewAdapter().notifyDataSetChanged();
        } else {
            ToastUtil.showToast(getActivity(), R.string.publish_1_city_num_limit);
            selectedAdapter.notifyDataSetChanged();
            hotCitiesAdapter.notifyDataSetChanged();
            cityChoiceView.getMyGridViewAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 将新地区加入已选地区中
     * 
     * @param city
     */
    private void appendCity(City city) {
        // Extends the current strings instead of rebuilding them. A comma goes in only when the
        // list already had items: "a" plus city "b" gives "a,b", and an empty selection plus "a"
        // gives "a". A city whose zone id is already selected leaves the list and both strings
        // unchanged.
        StringBuffer idStrBuffer = new StringBuffer();
        idStrBuffer.append(selectedIds);
        StringBuffer nameStrBuffer = new StringBuffer();
        nameStrBuffer.append(selectedNames);
        if (!isSelected(city.getZoneId())) {
            selectedCities.add(city);
            if (selectedCities.size() > 1) {
                idStrBuffer.append(",");
                nameStrBuffer.append(",");
            }
            idStrBuffer.append(city.getZoneId());
            nameStrBuffer.append(city.getCn());
        }
        selectedIds = idStrBuffer.toString();
        selectedNames = nameStrBuffer.toString();
    }

    private void updateSelectedView() {
        // The selected strip shows only while the selection is non-empty.
        if (selectedCities.size() > 0) {
            selectedContainer.setVisibility(View.VISIBLE);
        } else {
            selectedContainer.setVisibility(View.GONE);
        }
        ((TravelCustomActivity) getActivity()).setPageReady(0, selectedCities.size() != 0);
        ((TravelCustomActivity) getActivity()).travelForm.setCityIds(selectedIds);
        ((TravelCustomActivity) getActivity()).travelForm.setCityNames(selectedNames);
    }

    /**
     * 从已选地区中移除
     * 
     * @param city
     */
    private void removeCity(City city) {
        logEvent("removeCity");
        // The order matters: the strings are rebuilt first so that refreshGrid hands the search
        // grid the reduced id string.
        rebuildSelection(city);
        refreshGrid();
        updateSelectedView();
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * 从预选地区中移出,并重建整个列表
     * 
     * @param city
     */
    private void rebuildSelection(City city) {
        // Rebuilds both strings from scratch out of the surviving entries and drops every entry
        // with the matching zone id, duplicates included.
        StringBuffer idStrBuffer = new StringBuffer();
        StringBuffer nameStrBuffer = new StringBuffer();
        List<City> removedList = new ArrayList<City>();
        int count = 0;
        for (int i = 0, len = selectedCities.size(); i < len; i++) {
            if (selectedCities.get(i).getZoneId().equals(city.getZoneId())) {
                removedList.add(selectedCities.get(i));
            } else {
                // The comma test uses count, the number of survivors, not i: removing "a" from a,
                // b, c gives "b,c" rather than ",b,c".
                if (count > 0) {
                    idStrBuffer.append(",");
                    nameStrBuffer.append(",");
                }
                idStrBuffer.append(selectedCities.get(i).getZoneId());
                nameStrBuffer.append(selectedCities.get(i).getCn());
                count++;
            }
        }
        // Matches are removed after the loop, because removing entries while iterating with
        // indexes would shift positions and break the loop.
        selectedCities.removeAll(removedList);
        selectedIds = idStrBuffer.toString();
        selectedNames = nameStrBuffer.toString();
    }

    /**
     * 更新表格
     */
    private void refreshGrid() {
        // Only the grid now on screen is refreshed: the hot grid while the search panel is gone,
        // otherwise the search grid.
        if (cityChoiceView.getVisibility() == View.GONE) {
            hotCitiesAdapter.notifyDataSetChanged();
        } else {
            cityChoiceView.getMyGridViewAdapter().setSelectedZoneIds(selectedIds);
            cityChoiceView.getMyGridViewAdapter().notifyDataSetChanged();
        }
    }

    private void initSelectedAdapter() {
        selectedAdapter = new CommonAdapter<City>(getActivity(), R.layout.griditem_selected, selectedCities) {
            @Override
            protected void convert(ViewHolder h, final City city, int pos) {
                h.setText(R.id.cbCity, city.getCn());
                // Each selected chip uses a cancel-style background, and tapping it removes that
                // city.
                AppUtils.setBackgroundKeepPadding((View) h.getView(R.id.cbCity), R.drawable.btn_with_cancel);
                h.getView(R.id.cbCity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        removeCity(city);
                    }
                });
            }
        };
        selectedGridView.setAdapter(selectedAdapter);
    }

    private void initHotAdapter() {
        hotCitiesAdapter = new CommonAdapter<City>(getActivity(), R.layout.griditem_city, hotCities) {
            @Override
            protected void convert(ViewHolder h, final City city, int pos) {
                CheckBox checker = (CheckBox) h.getView(R.id.cbCity);
                // A null rank or rank 30 is drawn in the "more" style and is never checked; any
                // other rank is checked only when its zone id is selected.
                if (city.getRank() != null && city.getRank() != 30) {
                    AppUtils.setBackgroundKeepPadding(checker, R.drawable.btn_city_choice);
                    checker.setTextColor(getActivity().getResources().getColorStateList(R.color.text_city_choice));
                    checker.setChecked(isSelected(city.getZoneId()));
                } else {
                    AppUtils.setBackgroundKeepPadding(checker, R.drawable.btn_city_choice_more_1);
                    checker.setTextColor(
                            getActivity().getResources().getColorStateList(R.color.text_city_choice_more_1));
                    checker.setChecked(false);
                }
                checker.setText(city.getCn());
                h.getView(R.id.cbCity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The "more" entry opens the search panel; any other entry toggles its
                        // city in or out of the selection.
                        if (city.getRank() != null && city.getRank() == 30) {
                            logEvent("more ");
                            showSearchPanel();
                        } else {
                            if (isSelected(city.getZoneId())) {
                                removeCity(city);
                            } else {
                                addCity(city);
                            }
                        }
                    }
                });
            }
        };
        recommendGridView.setAdapter(hotCitiesAdapter);
    }
}
