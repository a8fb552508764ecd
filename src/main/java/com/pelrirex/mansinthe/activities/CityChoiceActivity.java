/*
 * Lets the user pick a city, either from a letter-sectioned list or by typing a search, and hands
 * the choice back to the caller as a "city" extra with RESULT_OK. setup() must run after the view
 * fields and the headers array are assigned. It creates the database handle and both adapters,
 * builds the letter sidebar, then loads the full list on a background thread and shows it on the
 * UI thread. Focus on the search box swaps the sectioned list for the results list, and dragging
 * over the sidebar scrolls the sectioned list to a section.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.adapter.CityListAdapter;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityChoiceActivity extends BaseActivity implements
View.OnTouchListener {
    /**
     * These view fields must be assigned before setup() runs, because setup dereferences every one
     * of them.
     */
    TextView cancelButton;
    View marginFirst;
    ListView searchResultsList;
    ImageView backButton;
    View marginSecond;
    EditText titleSearch;
    LinearLayout quickSearchBar;
    StickyListHeadersListView citiesList;
    ProgressBar loadingBar;

    /**
     * Sidebar letter labels; must be non-null before setup(), since addQuickSearchLetters iterates
     * over it.
     */
    String[] headers;
    private OfflineDataStore cityDb;
    private CityListAdapter cityAdapter;
    private CommonAdapter<City> searchAdapter;

    /**
     * Message 0 closes the screen, and onKeyDown uses it to delay the close by 200 ms; any other
     * message code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CityChoiceActivity.this.closeActivity();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable query) {
            // Results are rebuilt on every edit. A non-empty query is matched through
            // cityDb.searchCitiesAndScenics, and an empty query leaves the list empty.
            searchAdapter.clear();
            if (!TextUtils.isEmpty(query))
                searchAdapter.setData(cityDb.searchCitiesAndScenics(query.toString()));
            else
                searchAdapter.setData(new ArrayList<City>());
        }
    };

    private List<String> headerNames = new ArrayList<>();

    /**
     * This is the same list object given to cityAdapter; the loader thread fills it once, and item
     * clicks index into it by position.
     */
    private List<City> cities = new ArrayList<>();

    void setup() {
        setupViews();
    }

    /**
     * initData must come first: loadCities and the listeners wired in setupListeners use cityDb,
     * cityAdapter and searchAdapter.
     */
    private void setupViews() {
        initData();
        initSearchBox();
        loadCities();
        setupListeners();
    }

    /**
     * 在通过BGThread thread 去loadHeader and Cities
     */
    private void loadCities() {
        // The resource and database reads run off the UI thread; only the view and adapter updates
        // are posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                headerNames.addAll(loadHeaders());
                cities.addAll(cityDb.getAllCitiesSortedByLetter());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        citiesList.setVisibility(View.VISIBLE);
                        // Sections are built from the loaded cities before notifyDataSetChanged
                        // redraws the list.
                        cityAdapter.buildSections(cities);
                        cityAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed by returning true, and closing is deferred 200 ms through handler
            // message 0.
            handler.sendEmptyMessageDelayed(0, 200);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void setupListeners() {
        citiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnCity(cities.get(position));
            }
        });

        titleSearch.addTextChangedListener(searchWatcher);
        titleSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the back button, the sectioned list and the sidebar hide while
                // cancel and the results list show; losing focus reverses this. marginFirst and
                // marginSecond swap, so only one spacer is visible at a time.
                if (hasFocus) {
                    backButton.setVisibility(View.GONE);
                    marginFirst.setVisibility(View.VISIBLE);
                    marginSecond.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    searchResultsList.setVisibility(View.VISIBLE);
                    citiesList.setVisibility(View.GONE);
                    quickSearchBar.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    marginSecond.setVisibility(View.VISIBLE);
                    marginFirst.setVisibility(View.GONE);
                    searchResultsList.setVisibility(View.GONE);
                    citiesList.setVisibility(View.VISIBLE);
                    quickSearchBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // onTouch returns false, so the bar's own touch handling decides whether it keeps the
        // gesture; being long-clickable makes it take ACTION_DOWN and so receive the ACTION_MOVE
        // events that follow.
        quickSearchBar.setOnTouchListener(this);
        quickSearchBar.setLongClickable(true);
    }

    private void initSearchBox() {
        marginSecond.setVisibility(View.VISIBLE);
        titleSearch.setVisibility(View.VISIBLE);
        titleSearch.setHint(R.string.publish_set_out_hint);
    }

    void clearSearch() {
        // Dropping focus fires the focus listener, which restores the sectioned list; emptying the
        // text then makes the watcher clear the results.
        AppUtils.hideKeyboardInActivity(this, titleSearch);
        titleSearch.clearFocus();
        titleSearch.setText("");
    }

    /**
     * 读取按拼音查询city用的字母集合
     */
    private List<String> loadHeaders() {
        String[] data = getResources().getStringArray(R.array.city_headers_china);
        List<String> list = new ArrayList<>();
        for (String str : data) {
            list.add(str);
        }
        return list;
    }

    private void initData() {
        cityDb = OfflineDataStore.getInstance(this);
        initCityList();
        addQuickSearchLetters();
    }

    /**
     * 在LinearLayout 里面加入A B C D E F。。。textview
     */
    private void addQuickSearchLetters() {
        // Adds one horizontally centred TextView per headers entry, in array order; an empty array
        // leaves the bar with no letters.
        for (int i = 0, len = headers.length; i < len; i++) {
            String text = headers[i];
            TextView textView = new TextView(this);
            textView.setText(text);
            textView.setTextColor(getResources().getColor(R.color.text_green_recommend));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            quickSearchBar.addView(textView, params);
        }
    }

    //关闭
    void closeActivity() {
        AppUtils.finishSlideOut(this);
    }

    private void initCityList() {
        // The adapter receives cities while it is still empty; loadCities fills it later.
        cityAdapter = new CityListAdapter(this, cities);
        citiesList.setAdapter(cityAdapter);
        initSearchList();
    }

    /**
     * 查询城市
     */
    private void initSearchList() {
        searchAdapter = new CommonAdapter<City>(this, R.layout.listitem_city_search) {
            @Override
            protected void convert(ViewHolder viewHolder, City city, int position) {
                // Each search row shows only the city's getCn() text.
                viewHolder.setText(R.id.tvCity, city.getCn());
            }
        };
        searchResultsList.setAdapter(searchAdapter);
        searchResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnCity((City) searchAdapter.getItem(position));
            }
        });
    }

    /**
     * 把选择的城市作为结果返回
     */
    private void returnCity(City city) {
        AppUtils.hideKeyboardInActivity(this, titleSearch);
        Intent intent = new Intent();
        intent.putExtra("city", city);
        // The result is set before finishSlideOut, so the caller gets RESULT_OK with the chosen
        // City under "city".
        setResult(RESULT_OK, intent);
        AppUtils.finishSlideOut(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE scrolls the list, so a tap with no movement does nothing. Returning
        // false leaves the rest of the touch handling to the bar itself.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                onQuickSearchTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Empty, so the strings built for it in onQuickSearchTouch are discarded.
     */
    private void debugLog(String log) {

    }

    public void onQuickSearchTouch(MotionEvent event) {
        debugLog("e2.getY() = " + event.getY() + " llQuickSearch.getHeight() = " + quickSearchBar.getHeight());
        // The bar height is split into 22 equal slots, and the touch Y picks a 1-based section.
        // With a 440 px bar each slot is 20 px, so y = 45 gives 2.25, which truncates to 2, and
        // adding 1 gives section 3.
        float slotHeight = quickSearchBar.getHeight() / 22.0f;
        int section = (int) (event.getY() / slotHeight) + 1;

        int pos = cityAdapter.getPositionForSection(section);
        debugLog(" i = " + section + " pos = " + pos);
        // An offset of 0 puts the row at that position flush with the top of the list.
        citiesList.setSelectionFromTop(pos, 0); //把下表为pos的item显示在屏幕上
    }

}
