/*
 * Shows the user's saved passengers while booking an air ticket, lets the user pick passengers and
 * each passenger's insurances, and returns the picks under "passengerList" when the screen closes.
 * The list comes from a per-user offline cache when one exists. Otherwise a passenger request
 * runs, and its success starts an insurance request; the insurance templates are cloned onto every
 * passenger, tagged with that passenger's id, bound to the list and written back to the cache.
 * Adding and editing go through another activity under request codes 1 and 2, and deleting goes
 * through a delete request; each of these rebinds or refreshes the list and recaches it.
 * toggleSelection, deletion and pull-to-refresh keep selectedCount, the passengers' selected flags
 * and the finish button label in step.
 */
package com.pelrirex.mansinthe.activities.airTicket;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.model.Insurance;
import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.airTicket.AirTicketCommonPassengerListData;
import com.pelrirex.mansinthe.model.airTicket.AirTicketInsurancesData;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.EmptyView;
import com.pelrirex.mansinthe.views.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Implements OnRefreshListener so that the pull gesture set up in initViews calls
 * onRefreshStarted, which clears everything and fetches again.
 */
public class AirTicketCommonPassengerActivity extends Activity implements OnRefreshListener {

    ImageView backImage;

    TextView titleView;

    LinearLayout contentLayout;

    PullToRefreshLayout pullToRefresh;

    ListView passengerListView;

    TextView finishButton;

    EmptyView emptyView;

    /**
     * Sets the insurance quantity for the journey: 0 gives "1" per insurance, and any other value
     * gives "2". The same rule drives the price text in initInsuranceAdapter.
     */
    int journeyType;

    /**
     * Passengers that were already chosen. initFields takes selectedCount from its size, and
     * syncEditMenu puts these objects into the list in place of rows with the same id.
     */
    ArrayList<Passenger> selectedPassengers;

    /**
     * Passed on to the add and edit screen, and required before a passenger of type "2" can be
     * checked.
     */
    boolean childTicketEnabled;

    /**
     * Backs the passenger adapter. The cache load replaces it, fetches append to it, and edits and
     * deletes change it in place.
     */
    private ArrayList<Passenger> passengers;

    private CommonAdapter<Passenger> passengerAdapter;

    private CommonAdapter<Insurance> insuranceAdapter;

    /**
     * Shared by every request made here. showLoading starts a dialog, and each callback ends it
     * through cancelPending or hideLoading.
     */
    private DialogApiClient loadingRequest;

    private AirTicketCommonPassengerListData passengerListData;

    private OfflineDataStore cache;

    /**
     * Must match the number of passengers whose isSelected is true. toggleSelection and deletion
     * move it by one, and refresh sets it back to 0.
     */
    private int selectedCount = 0;

    private AirTicketInsurancesData insuranceData;

    /**
     * Insurance templates from the last successful insurance response. It stays null until that
     * response arrives, which is why onActivityResult falls back to defaultInsurances.
     */
    private ArrayList<Insurance> insuranceList;

    /**
     * Row position saved by the Edit click and read back when request code 2 returns.
     */
    private int editIndex = 0;

    /**
     * Order matters: initFields creates the request client and cache and sets selectedCount, which
     * updateFinishButton in initViews reads, and initViews must run before loadData binds the
     * list.
     */
    void init() {
        initFields();
        initViews();
        loadData();
        initListeners();
    }

    void backImageClicked() {
        finishWithResult();
    }

    void addButtonClicked() {
        // Request code 1 routes the returned passenger to the add branch of onActivityResult.
        AppUtils.startActivityForResultSlide(this, AirTicketAddPassengerActivity_.createIntentBuilder(this)
                .setSupportChild(childTicketEnabled).build(), 1);
    }

    void finishButtonClicked() {
        finishWithResult();
    }

    private void initFields() {
        loadingRequest = new DialogApiClient(this);

        cache = OfflineDataStore.getInstance(this);

        passengers = new ArrayList<Passenger>();

        // Starts the counter at the number of preselected passengers, so the finish label shows,
        // for example, "(2)" at once when two were passed in.
        if(selectedPassengers != null && selectedPassengers.size() > 0) {
            selectedCount = selectedPassengers.size();
        }
    }

    private void initViews() {
        emptyView.setEmptyInfo(1, R.string.air_ticket_common_passenger_null_data, null);
        titleView.setText(getResources().getString(R.string.air_ticket_common_passenger_title));
        contentLayout.setVisibility(View.VISIBLE);
        // Only passengerListView starts the pull gesture, and this activity receives the refresh
        // callback.
        ActionBarPullToRefresh.from(this).options(Options.create().headerLayout(R.layout.header_refreash)
                .headerTransformer(new RefreshHeaderFactory()).build()).theseChildrenArePullable(passengerListView)
                .listener(this).setup(pullToRefresh);

        updateFinishButton();
    }

    private void loadData() {
        loadCachedPassengers();

        // loadCachedPassengers has already called fetchPassengers when the cache entry is missing
        // or empty; this check runs only if deserializing left passengers null.
        if(passengers == null) {
            fetchPassengers();
        }
    }

    private void initListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1 means a passenger was added and 2 means one was edited; results are used only with
        // RESULT_OK and a non-null "passenger" extra.
        switch (requestCode) {
            // passenger added
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    Passenger passenger = (Passenger) data.getSerializableExtra("passenger");
                    if (passenger != null) {
                        emptyView.setVisibility(View.GONE);
                        // A new passenger gets its own clones of the templates. Before the
                        // templates have loaded, defaultInsurances copies the first passenger's
                        // set with everything reset.
                        if (insuranceList != null) {
                            passenger.setInsurances(copyInsurances());
                        } else {
                            passenger.setInsurances(defaultInsurances());
                        }
                        // Tagging each insurance with the owner's id lets the insurance click
                        // handler find the passenger row it belongs to.
                        for (int i = 0; i < passenger.getInsurances().size(); i++) {
                            passenger.getInsurances().get(i).setPassengerID(passenger.getId());
                        }
                        passengers.add(passenger);
                        // Builds a new adapter over the same passengers list and sets it, so the
                        // new row is drawn, and then saves the list.
                        refreshAdapter();
                        passengerListView.setAdapter(passengerAdapter);
                        passengerAdapter.notifyDataSetChanged();
                        cachePassengers();
                    }
                }
                break;
            // passenger edited
            case 2:
                if(resultCode == RESULT_OK && data != null) {
                    Passenger passenger = (Passenger) data.getSerializableExtra("passenger");
                    if(passenger != null) {
                        emptyView.setVisibility(View.GONE);
                        // Replaces the passenger at the position saved when Edit was clicked. The
                        // insurances are whatever the returned passenger carries.
                        passengers.set(editIndex, passenger);
                        refreshAdapter();
                        passengerListView.setAdapter(passengerAdapter);
                        passengerAdapter.notifyDataSetChanged();
                        cachePassengers();
                    }
                }

                break;
        }

    }

    /**
     * Used on a list read from the cache, so flags saved from a past session start cleared. Each
     * passenger must have a non-null insurance list.
     */
    private void clearSelections() {
        if (passengers != null && passengers.size() > 0) {
            for (int i = 0; i < passengers.size(); i++) {
                passengers.get(i).setSelected(false);
                for(int j = 0; j < passengers.get(i).getInsurances().size(); j++) {
                    passengers.get(i).getInsurances().get(j).setSelected(false);
                }
            }
        }
    }

    /**
     * Always returns RESULT_OK with the selected passengers in list order, whether the user leaves
     * by the back image, the finish button or the back key.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("passengerList", getSelectedPassengers());
        setResult(RESULT_OK, data);
        AppUtils.finishSlideOut(AirTicketCommonPassengerActivity.this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key up and consumed, so the screen closes through
        // finishWithResult instead of the default finish.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Copies the insurances of the preselected passenger with the same id onto this passenger and
     * returns true; it returns false when nothing matches or there is no preselected list.
     */
    private boolean restoreInsurances(Passenger passenger) {
        if(selectedPassengers != null) {
            for (int i = 0; i < selectedPassengers.size(); i++) {
                if (selectedPassengers.get(i).getId().equals(passenger.getId())) {
                    passenger.setInsurances(selectedPassengers.get(i).getInsurances());
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * With selectedCount 3 the button becomes clickable and its label becomes the finish text plus
     * "(3)". At 0 it cannot be clicked and shows the pressed background.
     */
    private void updateFinishButton() {
        if (selectedCount == 0) {
            finishButton.setClickable(false);
            finishButton.setText(getResources().getString(R.string.air_ticket_common_passenger_finish));
            finishButton.setBackgroundResource(R.drawable.bg_passenger_btn_shape_press);
        } else {
            finishButton.setClickable(true);
            finishButton.setText(getResources().getString(R.string.air_ticket_common_passenger_finish) + "(" + selectedCount + ")");
            finishButton.setBackgroundResource(R.drawable.bg_passenger_btn_selector);
        }
    }

    /**
     * Resets editMenu on every row so no edit menu stays open. Where a preselected passenger has
     * the same id as a row, the preselected object takes that row, so its selection and insurances
     * carry over.
     */
    private void syncEditMenu() {
        if(selectedPassengers != null && selectedPassengers.size() > 0) {
            for (int i = 0; i < selectedPassengers.size(); i++) {
                for (int j = 0; j < passengers.size(); j++) {
                    passengers.get(j).setEditMenu(false);
                    if (selectedPassengers.get(i).getId().equals(passengers.get(j).getId())) {
                        selectedPassengers.get(i).setEditMenu(false);
                        // From here on the list holds the preselected object itself, so later
                        // changes to the row also change that object.
                        passengers.set(j, selectedPassengers.get(i));
                    }
                }
            }
        } else {
            for (int i = 0; i < passengers.size(); i++) {
                passengers.get(i).setEditMenu(false);
            }
        }
    }

    /**
     * Each call makes a new adapter, so callers must set it on passengerListView again, as every
     * caller does.
     */
    private void refreshAdapter() {
        passengerAdapter = new CommonAdapter<Passenger>(AirTicketCommonPassengerActivity.this, R.layout.item_common_passenger, passengers) {

            @Override
            protected void convert(ViewHolder helper, Passenger item, int position) {
                // This only sets the check mark for the moment; bindCheckState below sets it again
                // from item.isSelected(), so the final state follows the selected flag.
                if(restoreInsurances(item)) {
                    helper.getView(R.id.ivCheck).setSelected(true);
                } else {
                    helper.getView(R.id.ivCheck).setSelected(false);
                }

                helper.setText(R.id.tvPassengerName, item.getName());
                // When getCertTypeName returns null for an unknown code, concatenation shows the
                // title as "null:".
                helper.setText(R.id.tvPassengerIDTitle, getCertTypeName(item.getCertType()) + ":");
                helper.setText(R.id.tvPassengerIDContent, item.getCertNo());
                bindCheckState(helper, item);
                bindMenuVisibility(helper, item, position);
                bindListeners(helper, item, position);

                // A selected row gets a new insurance adapter filled from its own insurances. The
                // insuranceAdapter field then points at the adapter of the last row bound.
                if ((helper.getView(R.id.llInsuranceSelect).getVisibility() == View.VISIBLE)) {
                    initInsuranceAdapter();
                    ((MyListView) helper.getView(R.id.lvInsurance)).setAdapter(insuranceAdapter);
                    insuranceAdapter.addAll(item.getInsurances());
                } else {
                    passengerAdapter.notifyDataSetChanged();
                }
            }

            private void bindListeners(ViewHolder helper, final Passenger item, final int position) {
                helper.getView(R.id.ivCheck).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passenger type "2" may be toggled only when childTicketEnabled is set;
                        // otherwise only a toast appears and nothing changes.
                        if(item.getPassengerType().equals("2")) {
                            if(childTicketEnabled) {
                                toggleSelection(item);
                            } else {
                                ToastUtil.showToast(AirTicketCommonPassengerActivity.this, getString(R.string.air_ticket_common_passenger_unsupport_child));
                            }
                        } else {
                            toggleSelection(item);
                        }
                    }
                });

                helper.getView(R.id.rlPassengerItem).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press switches the row between the check mark and the edit and
                        // delete menu, as bindMenuVisibility shows.
                        item.setEditMenu(!item.isEditMenu());
                        notifyDataSetChanged();
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });

                helper.getView(R.id.tvPassengerEdit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved before the edit screen opens so that request code 2 knows which
                        // row to replace.
                        editIndex = position;
                        AppUtils.startActivityForResultSlide(AirTicketCommonPassengerActivity.this, AirTicketAddPassengerActivity_.createIntentBuilder(AirTicketCommonPassengerActivity.this)
                                .setEdit(true).setSupportChild(childTicketEnabled).setPassenger(item).build(), 2);
                    }
                });

                helper.getView(R.id.tvPassengerDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed only after the server confirms the delete, in the
                        // delete callback.
                        deletePassenger(item);
                    }
                });

            }

            // Selecting a passenger also selects all of their insurances. The quantity is "1" when
            // journeyType is 0 and "2" for any other value. Deselecting clears every insurance
            // and sets its quantity to "0". selectedCount moves by one either way, and the finish
            // button label shows it.
            private void toggleSelection(Passenger item) {
                if (item.isSelected()) {
                    item.setSelected(false);
                    for(int j = 0; j < item.getInsurances().size(); j++) {
                        item.getInsurances().get(j).setSelected(false);
                        item.getInsurances().get(j).setNum("0");
                    }
                    selectedCount--;
                } else {
                    item.setSelected(true);
                    for(int i = 0; i < item.getInsurances().size(); i++) {
                        item.getInsurances().get(i).setSelected(true);
                        if(journeyType == 0) {
                            item.getInsurances().get(i).setNum("1");
                        } else {
                            item.getInsurances().get(i).setNum("2");
                        }
                    }
                    selectedCount++;
                }

                notifyDataSetChanged();

                updateFinishButton();
            }

            private void bindCheckState(ViewHolder helper, Passenger item) {
                ((ImageView) helper.getView(R.id.ivCheck)).setSelected(item.isSelected());
                if (item.isSelected()) {
                    helper.getView(R.id.llInsuranceSelect).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.llInsuranceSelect).setVisibility(View.GONE);
                }
            }

            private void bindMenuVisibility(ViewHolder helper, Passenger item, int position) {
                helper.getView(R.id.ivCheck).setVisibility(item.isEditMenu() ? View.GONE : View.VISIBLE);
                helper.getView(R.id.llMenu).setVisibility(item.isEditMenu() ? View.VISIBLE : View.GONE);
            }
        };
    }

    private void initInsuranceAdapter() {
        final StringBuffer priceBuffer = new StringBuffer();
        insuranceAdapter = new CommonAdapter<Insurance>(AirTicketCommonPassengerActivity.this, R.layout.item_passenger_insurance) {
            @Override
            protected void convert(ViewHolder helper, final Insurance item, final int position) {
                helper.setText(R.id.tvInsuranceName, item.getName());
                // One buffer is reused for every row of this adapter, so it is emptied before each
                // price is built.
                priceBuffer.delete(0, priceBuffer.length());
                if (journeyType == 0) {
                    priceBuffer.append(String.format(getResources().getString(R.string.air_ticket_common_passenger_insurance_price), item.getUnitPrice(), "1"));
                } else {
                    priceBuffer.append(String.format(getResources().getString(R.string.air_ticket_common_passenger_insurance_price), item.getUnitPrice(), "2"));
                }
                SpannableStringBuilder priceSpan = new SpannableStringBuilder(priceBuffer.toString());
                // Colors the first getUnitPrice().length() + 1 characters of the formatted text;
                // for a unit price of "20" that is the first 3 characters.
                priceSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ticket_price)), 0, item.getUnitPrice().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                helper.setText(R.id.tvInsurancePriceContent, priceSpan);
                if (item.isSelected()) {
                    helper.getView(R.id.ivInsuranceSelect).setSelected(true);
                } else {
                    helper.getView(R.id.ivInsuranceSelect).setSelected(false);
                }
                helper.getView(R.id.tvInsuranceName).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The web page to open is chosen by comparing the insurance name with two
                        // string resources. Other names open nothing.
                        if (item.getName().equals(getResources().getString(R.string.passenger_travel_insurance))) {
                            AppUtils.startActivitySlideIn(AirTicketCommonPassengerActivity.this, WebViewActivity_.intentBuilder(AirTicketCommonPassengerActivity.this).url("/APP2.0/baoxian/lvyou.html?").get());
                        } else if (item.getName().equals(getResources().getString(R.string.passenger_traffic_accident_insurance))) {
                            AppUtils.startActivitySlideIn(AirTicketCommonPassengerActivity.this, WebViewActivity_.intentBuilder(AirTicketCommonPassengerActivity.this).url("/APP2.0/baoxian/jiaotong.html?").get());
                        }
                    }
                });
                helper.getView(R.id.ivInsuranceSelect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tick changes only when the passenger that owns this insurance, found
                        // by passengerID, is selected; it flips the view and writes the same state
                        // to the model.
                        for(int i = 0; i < passengers.size(); i++) {
                            if(passengers.get(i).getId().equals(item.getPassengerID())) {
                                if(passengers.get(i).isSelected()) {
                                    if(v.isSelected()) {
                                        v.setSelected(false);
                                        setInsuranceSelected(item, position, false);
                                    } else {
                                        v.setSelected(true);
                                        setInsuranceSelected(item, position, true);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * position is the row index in the insurance adapter. It matches the passenger's insurance
     * list because that adapter was filled with addAll(item.getInsurances()) in the same order.
     */
    private void setInsuranceSelected(Insurance item, int position, boolean selected) {
        for (int i = 0; i < passengers.size(); i++) {
            if (item.getPassengerID().equals(passengers.get(i).getId())) {
                passengers.get(i).getInsurances().get(position).setSelected(selected);

                if (selected) {
                    if (journeyType == 0) {
                        passengers.get(i).getInsurances().get(position).setNum("1");
                    } else {
                        passengers.get(i).getInsurances().get(position).setNum("2");
                    }
                } else {
                    passengers.get(i).getInsurances().get(position).setNum("0");
                }
            }
        }
    }

    /**
     * Handles the insurance response, the second step after a passenger fetch. When a fetch loads
     * passengers, only this success binds them to the list.
     */
    ApiClient.ApiCallback insuranceCallback = new ApiClient.ApiCallback() {
        // All four failure callbacks only stop the dialog and the refresh indicator. No message is
        // shown and the list is not rebound.
        @Override
        public void onServiceError() {
            hideLoading();
        }

        @Override
        public void onNoNetwork() {
            hideLoading();
        }

        @Override
        public void onException(Exception e) {
            hideLoading();
        }

        @Override
        public void onFailure(String message) {
            hideLoading();
        }

        @Override
        public void onSuccess(String response_json_string) {
            AppUtils.logMessage("AirTicketCommonPassengerActivity", "response_json_string-->" + response_json_string);
            loadingRequest.cancelPending();
            pullToRefresh.setRefreshComplete();
            // The list is rebuilt only when the response parses and has data; otherwise the
            // spinner stops and nothing else changes.
            insuranceData = AppUtils.fromJson(response_json_string, AirTicketInsurancesData.class);
            if (insuranceData != null && insuranceData.getData() != null) {
                emptyView.setVisibility(View.GONE);
                insuranceList = insuranceData.getData();
                // Insurances are attached before syncEditMenu, so preselected passengers that take
                // a row keep their own insurances and do not get fresh clones.
                attachInsurances();
                syncEditMenu();
                refreshAdapter();
                // Lets the clickable views inside each row, such as the check mark and the
                // insurance ticks, receive focus and clicks.
                passengerListView.setItemsCanFocus(true);
                passengerListView.setAdapter(passengerAdapter);
                passengerAdapter.notifyDataSetChanged();
                cachePassengers();
            }
        }
    };

    /**
     * Asynchronous: the result reaches insuranceCallback, which attaches the templates to every
     * passenger already in the list.
     */
    private void loadInsurances() {
        loadingRequest.showLoading(getResources().getString(R.string.loading)).get(ApiUrls.getInsurancesPath, null, insuranceCallback);
    }

    /**
     * Saves on a background thread so the UI thread does not wait for the write.
     */
    private void cachePassengers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Passenger> copy = new ArrayList<Passenger>();
                // Copies the passenger references into a new list; the Passenger objects
                // themselves are shared with the UI.
                copy.addAll(passengers);
                // The key holds the current user's uid, so each user has a separate saved list.
                cache.saveObject(copy, "common_passenger_list_" + MyApplication.getUser().getUid());
            }
        }).start();

    }

    /**
     * Uses the saved list when it exists and has at least one passenger, and fetches from the
     * server otherwise. Cached data is bound at once and does not wait for the insurance request.
     */
    private void loadCachedPassengers() {
        try {
            if (cache.getOfflineObject("common_passenger_list_" + MyApplication.getUser().getUid()) != null) {
                passengers = (ArrayList<Passenger>) SerializationUtils.deserialize(cache.getOfflineObject("common_passenger_list_" + MyApplication.getUser().getUid()).getValue());
                if(passengers != null && passengers.size() > 0) {
                    // Selections are cleared first, and then syncEditMenu puts the preselected
                    // objects back, so only passengers passed in show as selected.
                    clearSelections();
                    syncEditMenu();
                    refreshAdapter();
                    passengerListView.setItemsCanFocus(true);
                    passengerListView.setAdapter(passengerAdapter);
                    passengerAdapter.notifyDataSetChanged();
                } else {
                    fetchPassengers();
                }
            } else {
                fetchPassengers();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every passenger its own cloned set, replacing any it had, so ticking an insurance for
     * one passenger does not change another.
     */
    private void attachInsurances() {
        if(passengers != null && insuranceList != null) {
            for (int i = 0; i < passengers.size(); i++) {
                passengers.get(i).setInsurances(copyInsurances());
                for (int j = 0; j < passengers.get(i).getInsurances().size(); j++) {
                    passengers.get(i).getInsurances().get(j).setPassengerID(passengers.get(i).getId());
                }
            }
        }
    }

    /**
     * A template that fails to clone is skipped, so the result can be shorter than insuranceList;
     * with no templates it is empty.
     */
    private ArrayList<Insurance> copyInsurances() {
        ArrayList<Insurance> insurances = new ArrayList<Insurance>();
        if(insuranceList != null) {
            for (Insurance insurance : insuranceList) {
                try {
                    insurances.add(insurance.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return insurances;
    }

    /**
     * Used before the templates exist. It copies the first passenger's insurances; with no
     * passengers it starts the insurance request and clones whatever insuranceList holds at that
     * moment.
     */
    private ArrayList<Insurance> defaultInsurances() {
        ArrayList<Insurance> insurances = new ArrayList<Insurance>();
        if(passengers != null && passengers.size() > 0) {
            if(passengers.get(0).getInsurances() != null) {
                for (Insurance insurance : passengers.get(0).getInsurances()) {
                    try {
                        insurances.add(insurance.clone());
                        // This loop runs after every clone, so each copy ends unselected with
                        // quantity "0" whatever state the first passenger's insurances were in.
                        for (int i = 0; i < insurances.size(); i++) {
                            insurances.get(i).setSelected(false);
                            insurances.get(i).setNum("0");
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // When this response arrives, attachInsurances replaces the insurances of every
            // passenger, including the one being added.
            loadInsurances();
            if(insuranceList != null) {
                for (Insurance insurance : insuranceList) {
                    try {
                        insurances.add(insurance.clone());
                        for (int i = 0; i < insurances.size(); i++) {
                            insurances.get(i).setSelected(false);
                            insurances.get(i).setNum("0");
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return insurances;
    }

    /**
     * Asks only for page 1 with a page size of 20. The results are appended to passengers, so
     * callers clear the list first when they need a fresh one.
     */
    private void fetchPassengers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        params.put("pageSize", "20");

        loadingRequest.showLoading(getResources().getString(R.string.loading)).get(ApiUrls.getUsedPassengerListPath, params, passengerCallback);
    }

    ApiClient.ApiCallback passengerCallback = new ApiClient.ApiCallback() {
        @Override
        public void onServiceError() {
            hideLoading();
        }

        @Override
        public void onNoNetwork() {
            hideLoading();
        }

        @Override
        public void onException(Exception e) {
            hideLoading();
        }

        @Override
        public void onFailure(String message) {
            hideLoading();
        }

        @Override
        public void onSuccess(String response_json_string) {
            AppUtils.logMessage("AirTicketCommonPassengerActivity", "response_json_string-->" + response_json_string);
            loadingRequest.cancelPending();
            pullToRefresh.setRefreshComplete();
            passengerListData = AppUtils.fromJson(response_json_string, AirTicketCommonPassengerListData.class);

            // A missing or empty list shows the empty view and does not start the insurance
            // request.
            if (passengerListData != null && passengerListData.getData() != null && passengerListData.getData().getList() != null && passengerListData.getData().getList().size() > 0) {
                emptyView.setVisibility(View.GONE);
                passengers.addAll(passengerListData.getData().getList());
                // The fetched passengers have no insurances yet; the list is bound only after this
                // request succeeds.
                loadInsurances();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Keeps list order, so the caller receives the passengers in the order shown.
     */
    private ArrayList<Passenger> getSelectedPassengers() {
        ArrayList<Passenger> selectedPassengers = new ArrayList<Passenger>();
        for(int i = 0; i < passengers.size(); i++) {
            if(passengers.get(i).isSelected()) {
                selectedPassengers.add(passengers.get(i));
            }
        }

        return selectedPassengers;
    }

    /**
     * Deletes on the server by id. The local list, counter, empty view and cache change only in
     * the success callback.
     */
    private void deletePassenger(final Passenger passenger) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", passenger.getId());

        loadingRequest.showLoading(getResources().getString(R.string.loading)).get(ApiUrls.delUsedPassengerPath, params, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                hideLoading();
            }

            @Override
            public void onNoNetwork() {
                hideLoading();
            }

            @Override
            public void onException(Exception e) {
                hideLoading();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }

            @Override
            public void onSuccess(String response_json_string) {
                AppUtils.logMessage("AirTicketCommonPassengerActivity", "response_json_string-->" + response_json_string);
                loadingRequest.cancelPending();
                pullToRefresh.setRefreshComplete();

                // A selected passenger being removed lowers the count, and the label drops the
                // "(n)" suffix when the count reaches 0.
                if (passenger.isSelected()) {
                    selectedCount--;
                    if (selectedCount == 0) {
                        finishButton.setText(getResources().getString(R.string.air_ticket_common_passenger_finish));
                    } else {
                        finishButton.setText(getResources().getString(R.string.air_ticket_common_passenger_finish) + "(" + selectedCount + ")");
                    }
                }

                // contains and remove find the object by equals, so a passenger that was replaced
                // since this row was bound may not be found.
                if(passengers.contains(passenger)) {
                    passengers.remove(passenger);
                }

                passengerAdapter.notifyDataSetChanged();

                // Shows the empty view when the last passenger has been removed, and hides it
                // otherwise.
                if(passengers.size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                cachePassengers();
            }
        });
    }

    /**
     * Empties the list and redraws it before fetching, so old rows do not stay on screen while the
     * request runs.
     */
    @Override
    public void onRefreshStarted(View view) {
        passengers.clear();
        if (passengerAdapter != null) {
            passengerAdapter.notifyDataSetChanged();
        }
        if (selectedPassengers != null) {
            // Also empties the preselected list, so syncEditMenu and restoreInsurances find no
            // matches after a refresh.
            selectedPassengers.clear();
        }
        selectedCount = 0;
        fetchPassengers();
        updateFinishButton();
    }

    /**
     * Used by every failure path; it ends both the loading dialog and the pull-to-refresh
     * indicator.
     */
    private void hideLoading() {
        loadingRequest.cancelPending();
        pullToRefresh.setRefreshComplete();
    }

    /**
     * Maps certificate codes "1" to "6" to their string resources. A null certType would throw on
     * equals.
     */
    private String getCertTypeName(String certType) {
        if(certType.equals("1")) {
            return getResources().getString(R.string.certificate_identity_card);
        } else if(certType.equals("2")) {
            return getResources().getString(R.string.certificate_passport);
        } else if(certType.equals("3")) {
            return getResources().getString(R.string.certificate_officer);
        } else if(certType.equals("4")) {
            return getResources().getString(R.string.certificate_soldier);
        } else if(certType.equals("5")) {
            return getResources().getString(R.string.certificate_mtp);
        } else if(certType.equals("6")) {
            return getResources().getString(R.string.certificate_other);
        }

        // Any other code returns null.
        return null;
    }
}
