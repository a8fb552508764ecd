/*
 * Shows a two-level hotel filter picker for one city and returns the chosen filters to the caller
 * as the activity result. Setup builds both list adapters, shows any selections already held,
 * requests the filter lists for the city and attaches click handlers. A successful response fills
 * the left list with up to four categories and the right list with the options of the selected
 * category. Four per-category selection lists hold the state: each tap toggles one of them, then
 * refreshSelectedViews rebuilds the combined chip row and redraws the checkmarks. Categories are
 * told apart everywhere by the ids "1" to "4" assigned in bindFirstLevel.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.model.hotel.HotelFilterModel;
import com.pelrirex.mansinthe.model.hotel.HotelFilterModelData;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view fields and city are never assigned in this class, so they must be set before setup
 * runs: requestFilterData reads city.getZoneId() and initTitle writes to the views.
 */
public class HotelFilterActivity extends Activity {

    TextView titleView;
    ListView firstLevelList;
    HorizontalScrollView selectedScrollView;
    LinearLayout selectedContainer;
    ListView secondLevelList;
    ImageView selectedDivider;

    City city;

    /**
     * firstAdapter holds one row per category; secondAdapter holds the option rows of whichever
     * category is selected on the left.
     */
    CommonAdapter<HotelFilterModelData.Entity> firstAdapter, secondAdapter;

    private DialogApiClient httpClient;
    /**
     * Holds the last parsed response and stays null until a request succeeds; while it is null,
     * refreshSecondLevel does nothing.
     */
    private HotelFilterModel filterModel = null;

    /**
     * Concatenation of the four category lists, rebuilt on each refreshSelectedViews call.
     * toggleEntity reads its size for the selection cap, so the cap sees the state as of the last
     * refresh.
     */
    List<HotelFilterModelData.Entity> selectedList = new ArrayList<>();
    List<HotelFilterModelData.Entity> brandSelects = new ArrayList<>();
    List<HotelFilterModelData.Entity> facilitieSelects = new ArrayList<>();
    List<HotelFilterModelData.Entity> saleSelects = new ArrayList<>();
    List<HotelFilterModelData.Entity> themeSelects = new ArrayList<>();

    /**
     * A row position in firstAdapter, not a category id. For example, with a null brand list,
     * position 0 holds the facilities row with id "2".
     */
    private int selectedFirstIndex = 0;
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    secondAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    void setup() {
        init();
    }

    private void init() {
        // initHttp also creates both adapters, and they must exist before initTitle, because
        // refreshSelectedViews calls secondAdapter.notifyDataSetChanged.
        initHttp();
        initTitle();
        requestFilterData();
        setListeners();
    }

    private void logMessage(String message) {
    }

    private void requestFilterData() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("cityId", city.getZoneId());
        httpClient.showLoading("").get(ApiUrls.hotelFeaturesPath, params, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                // On any failure path showFilterModel is never reached, so filterModel stays null
                // and neither list receives rows.
                httpClient.cancelPending();
            }

            @Override
            public void onNoNetwork() {
                httpClient.cancelPending();
            }

            @Override
            public void onException(Exception e) {
                httpClient.cancelPending();
            }

            @Override
            public void onFailure(String response) {
                httpClient.cancelPending();
            }

            @Override
            public void onSuccess(String response) {
                logMessage("response_json_string = " + response);
                httpClient.cancelPending();
                // This local shadows the field; showFilterModel is what stores it for later
                // refreshes.
                HotelFilterModel filterModel = AppUtils.fromJson(response, HotelFilterModel.class);
                showFilterModel(filterModel);
            }
        });
    }

    private void showFilterModel(HotelFilterModel filterModel) {
        this.filterModel = filterModel;
        firstLevelList.setVisibility(View.VISIBLE);
        secondLevelList.setVisibility(View.VISIBLE);
        bindFirstLevel(filterModel);
    }

    private void refreshSecondLevel(int selected, HotelFilterModel filterModel) {
        if (null != filterModel) {
            List<HotelFilterModelData.Entity> secondLevel = new ArrayList<>();
            secondLevel.clear();
            // The option source is chosen by the category id at the selected row, not by position,
            // because categories with a null list get no row and later rows shift up.
            if (firstAdapter.getItem(selected).getId().equals("1")) {
                secondLevel.addAll(filterModel.getData().getBrandList());
            } else if (firstAdapter.getItem(selected).getId().equals("2")) {
                secondLevel.addAll(filterModel.getData().getFacilitieList());
            } else if (firstAdapter.getItem(selected).getId().equals("3")) {
                secondLevel.addAll(filterModel.getData().getSaleList());
            } else if (firstAdapter.getItem(selected).getId().equals("4")) {
                secondLevel.addAll(filterModel.getData().getThemeList());
            }
            // -1 nolimit
            if (secondLevel.isEmpty() || !secondLevel.get(0).getId().equals("-1")) {
                HotelFilterModelData.Entity entity = new HotelFilterModelData.Entity();
                entity.setId("-1");
                entity.setName(getString(R.string.no_limit));
                secondLevel.add(0, entity);
            }

            secondAdapter.clear();
            secondAdapter.addAll(secondLevel);
        }

    }

    private void bindFirstLevel(HotelFilterModel filterModel) {
        firstAdapter.clear();
        // Only categories whose list is non-null get a row, each tagged with its fixed id, which
        // selectEntity, indexInCategory, isCategoryEmpty and the chip handler all rely on.
        if (null != filterModel.getData().getBrandList()) {
            HotelFilterModelData.Entity entity = new HotelFilterModelData.Entity();
            entity.setId("1");
            entity.setName(getString(R.string.hotel_filter_brand));
            firstAdapter.add(entity);
        }

        if (null != filterModel.getData().getFacilitieList()) {
            HotelFilterModelData.Entity entity = new HotelFilterModelData.Entity();
            entity.setId("2");
            entity.setName(getString(R.string.hotel_filter_faicilitie));
            firstAdapter.add(entity);
        }

        if (null != filterModel.getData().getSaleList()) {
            HotelFilterModelData.Entity entity = new HotelFilterModelData.Entity();
            entity.setId("3");
            entity.setName(getString(R.string.hotel_filter_sale));
            firstAdapter.add(entity);
        }

        if (null != filterModel.getData().getThemeList()) {
            HotelFilterModelData.Entity entity = new HotelFilterModelData.Entity();
            entity.setId("4");
            entity.setName(getString(R.string.hotel_filter_theme));
            firstAdapter.add(entity);
        }

        firstAdapter.notifyDataSetChanged();
        // selectedFirstIndex starts at 0 and keeps its value across reloads, so the right list
        // opens on the first or the last selected category.
        refreshSecondLevel(selectedFirstIndex, filterModel);
    }

    private void setListeners() {
        firstLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before notifying, so convert in firstAdapter highlights the
                // new row.
                selectedFirstIndex = position;
                firstAdapter.notifyDataSetChanged();
                refreshSecondLevel(selectedFirstIndex, filterModel);
            }
        });
        secondLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                logMessage("item position = " + position + " value = " + secondAdapter.getItem(position).getName());

                // The category id comes from the currently selected left row, because the right
                // list only ever shows that category's options.
                selectEntity(secondAdapter.getItem(position), firstAdapter.getItem(selectedFirstIndex).getId());
                refreshSelectedViews();
            }
        });
    }

    private void selectEntity(HotelFilterModelData.Entity entity, String categoryId) {
        // pid records the owning category, so a chip tapped later can find the list to remove the
        // entity from.
        entity.setPid(categoryId);
        if (categoryId.equals("1")) {
            toggleEntity(entity, brandSelects);
        } else if (categoryId.equals("2")) {
            toggleEntity(entity, facilitieSelects);
        } else if (categoryId.equals("3")) {
            toggleEntity(entity, saleSelects);
        } else if (categoryId.equals("4")) {
            toggleEntity(entity, themeSelects);
        }
    }

    /**
     * Matches by id, not by object identity, so entities deserialized from the launching intent
     * still match the fresh entities from the server. Returns -1 for a null list or when there is
     * no match.
     */
    private int indexOf(HotelFilterModelData.Entity entity, List<HotelFilterModelData.Entity> entities) {
        if (null != entities) {
            for (int i = 0, size = entities.size(); i < size; i++) {
                if (entities.get(i).getId().equals(entity.getId())) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    private void toggleEntity(HotelFilterModelData.Entity entity, List<HotelFilterModelData.Entity> entities) {
        if (null != entities) {
            // Picking the "-1" row empties the category, which means no filter for it.
            if (entity.getId().equals("-1")) {
                entities.clear();
            } else {
                int index = indexOf(entity, entities);
                if (index != -1) {
                    entities.remove(index);
                } else {
                    // The cap counts all categories together, as of the last refresh. With 9
                    // selected an add succeeds and makes 10; with 10 selected the toast shows
                    // instead. Removal is checked first, so deselecting still works at the cap.
                    if (selectedList.size() > 9) {
                        ToastUtil.showToast(this, R.string.hotel_filter_select_limit);
                    } else {
                        entities.add(entity);
                    }

                }
            }
        } else {
            List<HotelFilterModelData.Entity> newEntities = new ArrayList<>();
            newEntities.add(entity);
        }
    }

    private void initTitle() {
        titleView.setText(R.string.hotel_filter_title);
        // Draws chips for selections passed in at launch, before any filter data has arrived.
        refreshSelectedViews();
    }

    private void refreshSelectedViews() {
        // Rebuilt in a fixed order: brand, facilities, sale, theme. Chip order follows this, not
        // the order of tapping.
        selectedList.clear();
        if (null != brandSelects) {
            selectedList.addAll(brandSelects);
        }

        if (null != facilitieSelects) {
            selectedList.addAll(facilitieSelects);
        }

        if (null != saleSelects) {
            selectedList.addAll(saleSelects);
        }

        if (null != themeSelects) {
            selectedList.addAll(themeSelects);
        }

        // Chips are rebuilt from scratch each time, and each gets a click handler bound to its own
        // entity.
        selectedContainer.removeAllViews();

        for (int i = 0, size = selectedList.size(); i < size; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_hotel_filter_selected, null);
            // The total size is passed so the last chip can hide its trailing divider.
            bindSelectedItem(view, selectedList.get(i), i, size);
            bindRemoveClick(view, selectedList.get(i));
            selectedContainer.addView(view);
        }
        if (selectedList.size() > 0) {
            selectedDivider.setVisibility(View.VISIBLE);
        } else {
            selectedDivider.setVisibility(View.GONE);
        }
        // Checkmarks in the right list depend on the selection lists, so it is redrawn after every
        // change.
        secondAdapter.notifyDataSetChanged();

    }

    private void bindRemoveClick(View view, final HotelFilterModelData.Entity entity) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pid set by selectEntity picks the list; a pid outside "1" to "4" makes the
                // tap do nothing.
                if (entity.getPid().equals("1")) {
                    removeEntity(entity, brandSelects);
                } else if (entity.getPid().equals("2")) {
                    removeEntity(entity, facilitieSelects);

                } else if (entity.getPid().equals("3")) {
                    removeEntity(entity, saleSelects);

                } else if (entity.getPid().equals("4")) {
                    removeEntity(entity, themeSelects);

                }
            }
        });
    }

    private void removeEntity(HotelFilterModelData.Entity entity, List<HotelFilterModelData.Entity> entities) {

        // Refreshes the views even when the entity is not found, so the chips always match the
        // lists.
        int index = indexOf(entity, entities);

        if (index != -1) {
            entities.remove(index);

        }
        refreshSelectedViews();
    }

    private void bindSelectedItem(View view, HotelFilterModelData.Entity entity, int position, int size) {
        TextView textView = (TextView) view.findViewById(R.id.tvHotelSelected);
        ImageView dividerView = (ImageView) view.findViewById(R.id.ivHotelSelectedDivider);

        // A divider follows each chip but the last. With 3 chips, positions 0 and 1 show it and
        // position 2 hides it.
        if (position != size - 1) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        textView.setText(entity.getName());
    }

    private void initHttp() {
        httpClient = new DialogApiClient(this);
        initAdapters();
    }

    private void initAdapters() {
        initFirstAdapter();
        initSecondAdapter();
    }

    /**
     * Returns -1 when the entity is not selected or the category id is not one of "1" to "4".
     */
    private int indexInCategory(HotelFilterModelData.Entity entity, String categoryId) {
        int resultIndex = -1;
        if (categoryId.equals("1")) {
            resultIndex = indexOf(entity, brandSelects);

        } else if (categoryId.equals("2")) {
            resultIndex = indexOf(entity, facilitieSelects);
        } else if (categoryId.equals("3")) {
            resultIndex = indexOf(entity, saleSelects);

        } else if (categoryId.equals("4")) {
            resultIndex = indexOf(entity, themeSelects);

        }
        return resultIndex;
    }
    /**
     * An unknown category id yields false, so its "-1" row shows as unchecked.
     */
    private boolean isCategoryEmpty(String categoryId) {
        boolean isEmpty = false;

        if (categoryId.equals("1")) {
            isEmpty = brandSelects.size() == 0;

        } else if (categoryId.equals("2")) {
            isEmpty = facilitieSelects.size() == 0;
        } else if (categoryId.equals("3")) {
            isEmpty = saleSelects.size() == 0;
        } else if (categoryId.equals("4")) {
            isEmpty = themeSelects.size() == 0;
        }
        return isEmpty;
    }
    private void initSecondAdapter() {
        secondAdapter = new CommonAdapter<HotelFilterModelData.Entity>(this, R.layout.item_hotel_filter_second) {

            @Override
            protected void convert(ViewHolder viewHolder, HotelFilterModelData.Entity item, final int position) {
                viewHolder.setText(R.id.tvFilterTitle, item.getName());

                final String categoryId = firstAdapter.getItem(selectedFirstIndex).getId();
                TextView tvFilterTitle = (TextView) viewHolder.getView(R.id.tvFilterTitle);
                CheckBox cbFilterTitle = (CheckBox) viewHolder.getView(R.id.cbFilterTitle);

                // The "-1" row is checked exactly when its category has no selections; any other
                // row is checked when its id is in the category's list.
                if (item.getId().equals("-1")) {
                    if (isCategoryEmpty(categoryId)) {
                        tvFilterTitle.setTextColor(getResources().getColor(R.color.bg_title));
                        tvFilterTitle.setSelected(true);
                        cbFilterTitle.setChecked(true);
                    } else {
                        tvFilterTitle.setTextColor(getResources().getColor(R.color.text_black));
                        tvFilterTitle.setSelected(false);
                        cbFilterTitle.setChecked(false);
                    }
                } else {
                    int index = indexInCategory(item, categoryId);
                    if (index != -1) {
                        tvFilterTitle.setTextColor(getResources().getColor(R.color.bg_title));
                        tvFilterTitle.setSelected(true);
                        cbFilterTitle.setChecked(true);
                    } else {
                        tvFilterTitle.setTextColor(getResources().getColor(R.color.text_black));
                        tvFilterTitle.setSelected(false);
                        cbFilterTitle.setChecked(false);
                    }
                }
                // A checkbox tap does the same as a row tap, using the position captured when the
                // row was bound.
                cbFilterTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectEntity(secondAdapter.getItem(position), firstAdapter.getItem(selectedFirstIndex).getId());
                        refreshSelectedViews();
                    }
                });
            }
        };
        secondLevelList.setAdapter(secondAdapter);
    }

    private void initFirstAdapter() {
        firstAdapter = new CommonAdapter<HotelFilterModelData.Entity>(this, R.layout.item_hotel_regional) {
            @Override
            protected void convert(ViewHolder viewHolder, HotelFilterModelData.Entity item, int position) {
                viewHolder.setText(R.id.tvRegionalTitle, item.getName());
                TextView regionalTitleView = (TextView) viewHolder.getView(R.id.tvRegionalTitle);

                // Only the selected category row gets the white background and the selected state;
                // the rest get the fragment background.
                if (position == selectedFirstIndex) {
                    AppUtils.setBackgroundKeepPadding(regionalTitleView, R.color.white);
                    regionalTitleView.setTextColor(getResources().getColor(R.color.text_black));
                    regionalTitleView.setSelected(true);
                } else {
                    AppUtils.setBackgroundKeepPadding(regionalTitleView, R.color.bg_fragment);
                    regionalTitleView.setTextColor(getResources().getColorStateList(R.color.text_black));
                    regionalTitleView.setSelected(false);
                }
            }
        };
        firstLevelList.setAdapter(firstAdapter);
    }

    /**
     * Clears all four categories but returns nothing; the caller only sees a result after
     * confirmSelection.
     */
    void resetSelection() {
        brandSelects.clear();
        facilitieSelects.clear();
        saleSelects.clear();
        themeSelects.clear();
        refreshSelectedViews();
    }

    void confirmSelection() {
        returnResult(brandSelects, facilitieSelects, saleSelects, themeSelects);
    }

    /**
     * The result keys differ from the launch extra keys ("filter_brand" and so on), so the
     * receiver must read these names. The casts need each list to be Serializable at runtime.
     */
    private void returnResult(List<HotelFilterModelData.Entity> brandSelects, List<HotelFilterModelData.Entity> facilitieSelects
            , List<HotelFilterModelData.Entity> saleSelects, List<HotelFilterModelData.Entity> themeSelects) {
        Intent data = new Intent();

        data.putExtra("brandSelects", (Serializable) brandSelects);
        data.putExtra("facilitieSelects", (Serializable) facilitieSelects);
        data.putExtra("saleSelects", (Serializable) saleSelects);
        data.putExtra("themeSelects", (Serializable) themeSelects);
        setResult(RESULT_OK, data);
        AppUtils.finishSlideOut(this);
    }

    void finishActivity() {
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller gets RESULT_CANCELED and no data.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
