/*
 * Three-level region picker for hotel search. It fetches the regions of the city passed in, fills
 * three linked lists and returns the entry the user taps through setResult. After initPage sends
 * the request, the response fills the first list, then the second list of the selected first
 * entry, then the third list of the selected second entry. The index fields and selectedEntity are
 * shared by the adapters' row styling and by the click listeners. A row with no sublist ends the
 * activity with that entry as the result. Every level below the first gets a "no limit" entry with
 * id "-1" at its head, which can be returned like any other entry.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.model.hotel.RegionalModel;
import com.pelrirex.mansinthe.model.hotel.RegionalModelData;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.EmptyView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelRegionalActivity extends Activity {

    /**
     * Must be set before initPage, because loadRegionalData reads its zone id directly.
     */
    City city;

    /**
     * Entry to highlight in the second list, matched by id. Both the first-list and second-list
     * taps clear it, after which highlighting follows secondIndex only.
     */
    RegionalModelData.ListEntity selectedEntity = null;

    ListView lvHierarchyFirst;

    ListView lvHierarchySecond;

    ListView lvHierarchyThird;

    LinearLayout llContent;

    EmptyView llListEmpty;

    TextView tvTitle;

    CommonAdapter<RegionalModelData.ListEntity> firstAdapter;
    CommonAdapter<RegionalModelData.ListEntity> secondAdapter;
    CommonAdapter<RegionalModelData.ListEntity> thirdAdapter;

    /**
     * Row positions that are highlighted. firstIndex and secondIndex also decide which sublists
     * are shown. thirdIndex is reset to 0 on taps in the lists above it and is otherwise not
     * changed, since a third-list tap returns at once.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    private int thirdIndex = 0;

    private DialogApiClient httpHelper;

    /**
     * Adapters must exist before loading, because the success callback fills them; httpHelper must
     * exist before loadRegionalData uses it.
     */
    void initPage() {
        httpHelper = new DialogApiClient(HotelRegionalActivity.this);

        initAdapters();

        showTitle();
        loadRegionalData();
        setListeners();
    }

    void goBack() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * 响应Android默认的返回按钮的点击事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the back key, so leaving always goes through goBack. No result is set on that
        // path, so the caller receives the default RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Created on the thread that builds the activity. Message 1, sent from onDataLoaded, refreshes
     * the second adapter, which reruns its row styling so a row matching selectedEntity can take
     * over secondIndex.
     */
    private Handler handler = new Handler() {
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

    private void showTitle() {
        tvTitle.setText(R.string.hotel_regional_title);
    }

    private void initAdapters() {
        firstAdapter = new CommonAdapter<RegionalModelData.ListEntity>(this,
                R.layout.item_hotel_regional) {
            @Override
            protected void convert(ViewHolder holder, RegionalModelData.ListEntity item, final int position) {
                holder.setText(R.id.tvRegionalTitle, item.getName());
                TextView tvRegionalTitle = (TextView) holder.getView(R.id.tvRegionalTitle);
                // Only the row at firstIndex is drawn white and selected; every other row uses the
                // fragment background colour.
                if (position == firstIndex) {
                    AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.color.white);
                    tvRegionalTitle.setTextColor(getResources().getColor(R.color.text_black));
                    tvRegionalTitle.setSelected(true);
                } else {
                    AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.color.bg_fragment);
                    tvRegionalTitle.setTextColor(getResources().getColorStateList(R.color.text_black));
                    tvRegionalTitle.setSelected(false);
                }
            }
        };
        lvHierarchyFirst.setAdapter(firstAdapter);

        secondAdapter = new CommonAdapter<RegionalModelData.ListEntity>(this,
                R.layout.item_hotel_regional) {
            @Override
            protected void convert(ViewHolder holder, RegionalModelData.ListEntity item, final int position) {
                holder.setText(R.id.tvRegionalTitle, item.getName());
                TextView tvRegionalTitle = (TextView) holder.getView(R.id.tvRegionalTitle);
                // Matching the preselected id also writes secondIndex = position, so the incoming
                // selection moves the highlight. For example, a selectedEntity whose id is found
                // at position 3 makes secondIndex 3. Rows with a sublist use the selected or
                // normal drawable, while leaf rows always stay plain white.
                if (selectedEntity != null && !TextUtils.isEmpty(item.getId()) &&
                        item.getId().equals(selectedEntity.getId())) {
                    if (item.getList() == null) {
                        AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.color.white);
                    } else {
                        AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.drawable.bg_listitem_white_selected);
                    }
                    tvRegionalTitle.setTextColor(getResources().getColor(R.color.bg_title));
                    tvRegionalTitle.setSelected(true);
                    secondIndex = position;
                } else if (position == secondIndex) {
                    if (item.getList() == null) {
                        AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.color.white);
                    } else {
                        AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.drawable.bg_listitem_white_selected);
                    }
                    tvRegionalTitle.setTextColor(getResources().getColor(R.color.bg_title));
                    tvRegionalTitle.setSelected(true);
                } else {
                    if (item.getList() == null) {
                        AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.color.white);
                    } else {
                        AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.drawable.bg_listitem_white_normal);
                    }
                    tvRegionalTitle.setTextColor(getResources().getColorStateList(R.color.text_black_green));
                    tvRegionalTitle.setSelected(false);
                }
            }
        };
        lvHierarchySecond.setAdapter(secondAdapter);

        thirdAdapter = new CommonAdapter<RegionalModelData.ListEntity>(this,
                R.layout.item_hotel_regional) {
            @Override
            protected void convert(ViewHolder holder, RegionalModelData.ListEntity item, final int position) {
                holder.setText(R.id.tvRegionalTitle, item.getName());
                TextView tvRegionalTitle = (TextView) holder.getView(R.id.tvRegionalTitle);
                // Every third-level row is white; only the text colour and selected state show the
                // row at thirdIndex.
                if (position == thirdIndex) {
                    AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.color.white);
                    tvRegionalTitle.setTextColor(getResources().getColor(R.color.bg_title));
                    tvRegionalTitle.setSelected(true);
                } else {
                    AppUtils.setBackgroundKeepPadding(tvRegionalTitle, R.color.white);
                    tvRegionalTitle.setTextColor(getResources().getColorStateList(R.color.text_black_green));
                    tvRegionalTitle.setSelected(false);
                }
            }
        };
        lvHierarchyThird.setAdapter(thirdAdapter);
    }

    private void setListeners() {
        lvHierarchyFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Lower levels start again at their first row. showSecondList then also rebuilds
                // the third list for the new second-level position.
                firstIndex = position;
                secondIndex = 0;
                thirdIndex = 0;
                selectedEntity = null;
                firstAdapter.notifyDataSetChanged();
                // 刷新二级选择列表
                showSecondList(firstAdapter.getData().get(firstIndex).getList());
            }
        });
        lvHierarchySecond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                secondIndex = position;
                thirdIndex = 0;
                selectedEntity = null;
                secondAdapter.notifyDataSetChanged();
                // 刷新三级选择列表
                RegionalModelData.ListEntity itemEntity = secondAdapter.getData().get(secondIndex);
                // An entry with a sublist expands into the third list; a leaf entry (null list) is
                // returned at once and ends the picker.
                if (itemEntity.getList() != null) {
                    showThirdList(secondAdapter.getData().get(secondIndex).getList());
                } else {
                    returnResult(itemEntity);
                }
            }
        });
        lvHierarchyThird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tap here returns the tapped entry, including the "-1" no-limit entry.
                RegionalModelData.ListEntity itemEntity = thirdAdapter.getData().get(position);
                returnResult(itemEntity);
            }
        });
    }

    private void loadRegionalData() {
        Map<String, String> params = new HashMap<>();
        // The request takes one parameter: cityId, set to the city's zone id.
        params.put("cityId", city.getZoneId());
        httpHelper.showLoading("").get(ApiUrls.hotelRegionalPath,
                params, new ApiClient.ApiCallback() {

                    @Override
                    public void onServiceError() {
                        httpHelper.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        httpHelper.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        httpHelper.cancelPending();
                    }

                    // Only the message "-2062" swaps the content for the empty view. Other
                    // failures, and the service-error, no-network and exception callbacks, only
                    // dismiss the loading state and leave the screen unchanged.
                    @Override
                    public void onFailure(String message) {
                        httpHelper.cancelPending();
                        if ("-2062".equals(message)) {
                            llContent.setVisibility(View.GONE);
                            llListEmpty.setVisibility(View.VISIBLE);
                            llListEmpty.setEmptyInfo(1,
                                    R.string.hotel_regional_location_empty, null);
                        }
                    }

                    @Override
                    public void onSuccess(String responseJsonStr) {
                        logMessage("response_json_string = " + responseJsonStr);
                        httpHelper.cancelPending();
                        // onDataLoaded assumes the parsed model has data with a non-empty list.
                        RegionalModel regionalModel = AppUtils
                                .fromJson(responseJsonStr, RegionalModel.class);
                        onDataLoaded(regionalModel);
                    }
                });
    }

    private void logMessage(String msg) {
    }

    /**
     * firstIndex is not reset here, so it starts at 0 on first load.
     */
    private void onDataLoaded(RegionalModel model) {
        llContent.setVisibility(View.VISIBLE);
        llListEmpty.setVisibility(View.GONE);
        lvHierarchyFirst.setVisibility(View.VISIBLE);
        lvHierarchySecond.setVisibility(View.VISIBLE);

        showFirstList(model);
        // The second list comes from the first-level entry at firstIndex.
        showSecondList(model.getData().getList().get(firstIndex).getList());

        handler.sendEmptyMessage(1);
    }

    private void showFirstList(RegionalModel model) {
        firstAdapter.clear();
        firstAdapter.addAll(model.getData().getList());
    }

    /**
     * Expects a non-empty list, since it reads index 0 and index secondIndex. The no-limit entry
     * is inserted into the model's own list, so the "-1" check at index 0 stops a second insert
     * when the same first-level entry is shown again. Insertion happens only when the entry at
     * secondIndex has no sublist.
     */
    private void showSecondList(List<RegionalModelData.ListEntity> list) {
        RegionalModelData.ListEntity entity = new RegionalModelData.ListEntity();
        entity.setId("-1");
        entity.setName(getString(R.string.no_limit));
        secondAdapter.clear();
        // The check runs before the insert, but showThirdList reads secondIndex after it. Example:
        // [A, B] with A a leaf and secondIndex 0 becomes [no limit, A, B]; index 0 is now the
        // placeholder with no sublist, so the third list is hidden.
        if (list.get(secondIndex).getList() == null && !list.get(0).getId().equals("-1")) {
            list.add(0, entity);
        }
        secondAdapter.addAll(list);
        showThirdList(list.get(secondIndex).getList());
    }

    /**
     * A null list hides the third column. Otherwise the no-limit entry is put at index 0 unless
     * one is already there, and an empty list ends up holding only that entry. Like
     * showSecondList, this mutates the list it receives.
     */
    private void showThirdList(List<RegionalModelData.ListEntity> list) {
        if (list != null) {
            lvHierarchyThird.setVisibility(View.VISIBLE);
            thirdAdapter.clear();
            RegionalModelData.ListEntity entity = new RegionalModelData.ListEntity();
            entity.setId("-1");
            entity.setName(getString(R.string.no_limit));
            if (list.size() < 1) {
                list.add(0, entity);
            } else {
                if (!list.get(0).getId().equals("-1")) {
                    list.add(0, entity);
                }
            }
            thirdAdapter.addAll(list);
        } else {
            lvHierarchyThird.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the key "regional", the same key HotelRegionalActivity_ reads as the preselection, so a
     * caller can pass the result back in on the next launch.
     */
    private void returnResult(RegionalModelData.ListEntity entity) {
        Intent data = new Intent();
        data.putExtra("regional", entity);
        setResult(Activity.RESULT_OK, data);
        AppUtils.finishSlideOut(this);
    }

}
