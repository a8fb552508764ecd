/*
 * A compound view for picking a city, with a list of titles, a grid of cities under sticky headers
 * for the selected title, and a keyword search list that takes the place of the main layout.
 * Selecting a title clears the grid, shows a progress bar and builds that title's headers and
 * cities on a background thread. The built lists are copied into the shared fields on the
 * handler's thread, and then a message tells the handler to sort and refresh the grid. Both steps
 * compare the loaded index with selectedTitle, so a late load for an earlier title is dropped.
 * Clicks in the grid and in the search results go to the one listener given to
 * setCityOnclickListener.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.adapter.CityGridAdapter;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class LayoutCityChoice extends LinearLayout{
	/**
	 * Set only outside edit mode, because the two-argument constructor returns before assigning it
	 * there.
	 */
	private Context context;
	
	private LinearLayout mainLayout;
	private ListView titleListView;
	private ListView searchResultListView;
	
	
	private ProgressBar loadingBar;
	
	private StickyGridHeadersGridView cityGridView;
	private CityGridAdapter gridAdapter;
	private CommonAdapter<City> searchAdapter;
	
	private CityGridAdapter.OnCityCheckedListener cityClickListener; 
	
	private CommonAdapter<String> titleAdapter;
	
	/**
	 * Parallel to titleTypes: the title shown at position i loads the data kind titleTypes[i], so
	 * both resource arrays must have the same length.
	 */
	private String[] titles;
	private int[] titleTypes;
	
	/**
	 * Position of the highlighted title, changed only on the UI thread; loads carrying a different
	 * index are ignored.
	 */
	private int selectedTitle = 0;
	
	
	OfflineDataStore cityHelper;
	
	
	/*
	 * 
	 * cities of the selected title, shown in the grid
	 */
	private List<City> cities = new ArrayList<City>();
	
	/**
	 * Created with no looper argument, so it runs on the thread that built the view. A message
	 * with what 0 reports a finished load, and arg1 holds the title index it was for.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// A load for a title that is no longer selected has nothing to show.
				if (msg.arg1 != selectedTitle) {
					break;
				}
				// city data loaded
				loadingBar.setVisibility(View.GONE);
				cityGridView.setVisibility(View.VISIBLE);
				// Equal to selectedTitle here, because of the check above.
				int titleIndex = msg.arg1;
				onCitiesLoaded(titleIndex);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The same list object is given to CityGridAdapter, so it is cleared and refilled in place and
	 * never reassigned.
	 */
	private List<String> headers = new ArrayList<String>();
	
	private List<String> titleList = new ArrayList<String>();
	
	public LayoutCityChoice(Context context) {
		super(context, null);
		this.context = context;
		init();
	}
	
	public LayoutCityChoice(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In a layout preview nothing is inflated or loaded, and every field stays null.
		if (isInEditMode()) {
			return;
		}
		this.context = context;
		init();
	}
	
	private void init(){
		// Attaching to this view is what lets findViewById in bindViews find the inflated
		// children.
		LayoutInflater.from(this.context).inflate(R.layout.layout_search_city, this, true);
		if (isInEditMode()) {
			return;
		}
		// The views must be bound before the adapters are set on them, and cityHelper must exist
		// before selectTitle starts a load that uses it.
		bindViews();
		setupAdapters();
		cityHelper = OfflineDataStore.getInstance(context);
		titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectTitle(position);
			}
		});
		// Starts the first load, so the grid opens on the first title.
		selectTitle(0);
	}
	
	private void bindViews(){
		loadingBar = (ProgressBar)findViewById(R.id.pbLoading);
		mainLayout = (LinearLayout)findViewById(R.id.llSearchCityMain);
		titleListView = (ListView) findViewById(R.id.lvSearchCityTitle);
		searchResultListView = (ListView)findViewById(R.id.lvSearchCitiesByKey);
		cityGridView = (StickyGridHeadersGridView) findViewById(R.id.gvSearchCities);
	}
	
	/**
	 * Replaces the result rows with the store's matches for the key. Unlike showSearchPanel, this
	 * does not hide the main layout.
	 */
	public void showSearchResults(String key){
		searchResultListView.setVisibility(View.VISIBLE);
		searchAdapter.clear();
		searchAdapter.addAll(cityHelper.searchCitiesAndScenics(key));
	}
	
	
	
	public void showSearchPanel() {
		trackEvent("showSearchByKey");
		searchResultListView.setVisibility(View.VISIBLE);
		// The search list and the title and grid layout are shown one at a time; hideSearchResults
		// switches them back.
		mainLayout.setVisibility(View.GONE);
	}

	public void hideSearchResults(){
		// Clearing the rows first means the next search does not briefly show old results.
		searchAdapter.clear();
		searchAdapter.notifyDataSetChanged();
		searchResultListView.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
	}
	
	
	

	/**
	 * Returns the live list that the grid shows. Each title selection clears and refills it, and
	 * it is written only on the UI thread.
	 */
	public List<City> getCities() {
		return cities;
	}
	
	public CityGridAdapter getMyGridViewAdapter(){
		return gridAdapter;
	}

	private void setupAdapters(){
		setupTitleAdapter();
		setupGridAdapter();
		setupSearchAdapter();
	}

	private void setupSearchAdapter() {
		searchAdapter = new CommonAdapter<City>(context, R.layout.listitem_city_search){

			@Override
			protected void convert(ViewHolder holder, City city, int position) {
				// Each search row shows only the city's getCn() text.
				holder.setText(R.id.tvCity, city.getCn());
			}
			
		};
		searchResultListView.setAdapter(searchAdapter);
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(cityClickListener != null){
					// Search results always report true as the second argument. Grid clicks reach
					// the same listener through the adapter.
					cityClickListener.onCityChecked(searchAdapter.getItem(position), true);
				}
			}
		});
	}

	private void trackEvent(String action) {

	}
	
	/**
	 * Must be called after construction, since gridAdapter is created in init. Setting one
	 * listener covers both the grid and the search results.
	 */
	public void setCityOnclickListener(CityGridAdapter.OnCityCheckedListener listener){
		gridAdapter.setListener(listener);
		this.cityClickListener = listener;
	}

	private void setupGridAdapter() {
		// The adapter gets the field lists themselves, which is why loads update them in place.
		gridAdapter = new CityGridAdapter(context, headers, cities);
		cityGridView.setAdapter(gridAdapter);
	}
	
	private List<String> getHeaderChina(){
		String[] headerArray = getResources().getStringArray(R.array.city_headers_china);
		List<String> resultList = new ArrayList<String>();
		for(String header : headerArray){
			resultList.add(header);
		}
		return resultList;
	}
	
	
	
	private void onCitiesLoaded(int selectedIndex){
		// The sort mode is the data kind of the loaded title, for example 2 for the letter-sorted
		// China list.
		gridAdapter.setSortMode(titleTypes[selectedIndex]);
		cityGridView.smoothScrollToPosition(0);
		gridAdapter.notifyDataSetChanged();
	}
	
	/*
	 * 
	 * select title action
	 * 
	 */
	public void selectTitle(final int index){
		// The order matters. The index is stored first so that the title rows redraw with the new
		// highlight, and so that older loads still running fail their index check.
		selectedTitle = index;
		titleAdapter.notifyDataSetChanged();
		cityGridView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		// The lists are emptied and the adapter notified at once, so the hidden grid holds nothing
		// from the previous title.
		cities.clear();
		headers.clear();
		gridAdapter.notifyDataSetChanged();
		// Each selection starts a new thread, so quick taps can run several loads at once; only
		// the one that matches selectedTitle is applied.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadCityData(index);
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = index;
				// This is queued after the handler.post made inside loadCityData, and the handler
				// runs them in order, so the lists are filled before onCitiesLoaded refreshes the
				// grid.
				handler.sendMessage(msg);
			}

		}).start();
		
	}
	
	private void loadCityData(final int index){
		// Built into lists of this call only, then handed to the adapter's lists on the handler's thread.
		final List<String> headers = new ArrayList<String>();
		final List<City> cities = new ArrayList<City>();
		// The switch picks the content by data kind. Kind 1 is the hot lists, 2 is every city
		// sorted by letter, and 3 to 7 are regions grouped by country. Any other kind leaves both
		// lists empty, so the grid shows nothing.
		switch (titleTypes[index]) {
		case 1:
			// hot items
			headers.add(getResources().getString(R.string.hot_China));
			headers.add(getResources().getString(R.string.hot_Overseas));
			// The last argument of buildCities is the position of that group's header. Here the
			// China cities get 0 and the overseas cities get 1, matching the order the headers
			// were added.
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.hot_cities_china_name), getResources().getStringArray(R.array.hot_cities_china_zone_id), 0));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.hot_cities_overseas_name), getResources().getStringArray(R.array.hot_cities_overseas_zone_id), 1));
			break;
		case 2:
			// china items
			headers.addAll(getHeaderChina());
			// Here the headers come from a resource array rather than being added one by one.
			cities.addAll(cityHelper.getAllCitiesSortedByLetter());
			break;
		case 3:
			// asia items
			headers.add(getResources().getString(R.string.HK_Macao_TW));
			headers.add(getResources().getString(R.string.JP));
			headers.add(getResources().getString(R.string.Korea));
			headers.add(getResources().getString(R.string.Thailand));
			headers.add(getResources().getString(R.string.Malaysia));
			headers.add(getResources().getString(R.string.Indonesia));
			headers.add(getResources().getString(R.string.Philippines));
			headers.add(getResources().getString(R.string.other));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.HK_Macao_TW_cities_name), getResources().getStringArray(R.array.HK_Macao_TW_cities_zone_id), 0));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.JP_cities_name), getResources().getStringArray(R.array.JP_cities_zone_id), 1));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Korea_cities_name), getResources().getStringArray(R.array.Korea_cities_zone_id), 2));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Thailand_cities_name), getResources().getStringArray(R.array.Thailand_cities_zone_id), 3));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Malaysia_cities_name), getResources().getStringArray(R.array.Malaysia_cities_zone_id), 4));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Indonesia_cities_name), getResources().getStringArray(R.array.Indonesia_cities_zone_id), 5));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Philippines_cities_name), getResources().getStringArray(R.array.Philippines_cities_zone_id), 6));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.asia_other_cities_name), getResources().getStringArray(R.array.asia_other_cities_zone_id), 7));
			break;
		case 4:
			// europe items
			headers.add(getResources().getString(R.string.England));
			headers.add(getResources().getString(R.string.France));
			headers.add(getResources().getString(R.string.Spain));
			headers.add(getResources().getString(R.string.Germany));
			headers.add(getResources().getString(R.string.Italy));
			headers.add(getResources().getString(R.string.Greece));
			headers.add(getResources().getString(R.string.Austria));
			headers.add(getResources().getString(R.string.other));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.England_cities_name), getResources().getStringArray(R.array.England_cities_zone_id), 0));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.France_cities_name), getResources().getStringArray(R.array.France_cities_zone_id), 1));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Spain_cities_name), getResources().getStringArray(R.array.Spain_cities_zone_id), 2));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Germany_cities_name), getResources().getStringArray(R.array.Germany_cities_zone_id), 3));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Italy_cities_name), getResources().getStringArray(R.array.Italy_cities_zone_id), 4));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Greece_cities_name), getResources().getStringArray(R.array.Greece_cities_zone_id), 5));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Austria_cities_name), getResources().getStringArray(R.array.Austria_cities_zone_id), 6));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.europe_other_cities_name), getResources().getStringArray(R.array.europe_other_cities_zone_id), 7));
			break;
		case 5:
			// oceania
			headers.add(getResources().getString(R.string.Australia));
			headers.add(getResources().getString(R.string.NewZealand));
			headers.add(getResources().getString(R.string.other));
			// Group numbers follow the header order: Australia 0, New Zealand 1, other 2.
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Australian_cities_name), getResources().getStringArray(R.array.Australian_cities_zone_id), 0));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.New_Zealand_cities_name), getResources().getStringArray(R.array.New_Zealand_cities_zone_id), 1));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.oceania_other_cities_name), getResources().getStringArray(R.array.oceania_other_cities_zone_id), 2));
			break;
		case 6:
			// america items
			headers.add(getResources().getString(R.string.America));
			headers.add(getResources().getString(R.string.Canada));
			headers.add(getResources().getString(R.string.Brazil));
			headers.add(getResources().getString(R.string.other));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.America_cities_name), getResources().getStringArray(R.array.America_cities_zone_id), 0));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Canada_cities_name), getResources().getStringArray(R.array.Canada_cities_zone_id), 1));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Brazil_cities_name), getResources().getStringArray(R.array.Brazil_cities_zone_id), 2));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.america_other_cities_name), getResources().getStringArray(R.array.america_other_cities_zone_id), 3));
			break;
		case 7:
			// Africa items
			headers.add(getResources().getString(R.string.Egypt));
			headers.add(getResources().getString(R.string.South_Africa));
			headers.add(getResources().getString(R.string.Kenya));
			headers.add(getResources().getString(R.string.other));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Egypt_cities_name), getResources().getStringArray(R.array.Egypt_cities_zone_id), 0));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.South_Africa_cities_name), getResources().getStringArray(R.array.South_Africa_zone_id), 1));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.Kenya_cities_name), getResources().getStringArray(R.array.Kenya_cities_zone_id), 2));
			cities.addAll(cityHelper.buildCities(getResources().getStringArray(R.array.africa_other_cities_name), getResources().getStringArray(R.array.africa_other_cities_zone_id), 3));
			break;
		default:
			break;
		}
		// The lists built off the UI thread are handed over on the handler's thread, so the
		// adapter's lists change only there.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// A load for a title that is no longer selected must not overwrite the current
				// title's data.
				if (index != selectedTitle) {
					return;
				}
				// The contents are replaced in place, because the adapter keeps references to
				// these list objects.
				LayoutCityChoice.this.headers.clear();
				LayoutCityChoice.this.headers.addAll(headers);
				LayoutCityChoice.this.cities.clear();
				LayoutCityChoice.this.cities.addAll(cities);
			}
		});
	}

	private void setupTitleAdapter(){
		titles = context.getResources().getStringArray(R.array.city_titles);
		// Read as an int array, so it gives the numbers that loadCityData switches on.
		titleTypes = context.getResources().getIntArray(R.array.city_titles_int);
		int titleCount = titles.length;
		for(int i=0;i<titleCount;i++){
			titleList.add(titles[i]);
		}
		
		titleAdapter = new CommonAdapter<String>(context, R.layout.listitem_search_city_title, titleList){

			@Override
			protected void convert(ViewHolder holder, String title, int position) {
				holder.setText(R.id.tvSearchCityTitle, title);
				TextView textView = (TextView) holder.getView(R.id.tvSearchCityTitle);
				// convert runs on every bind, so selectTitle's notifyDataSetChanged is enough to
				// move the highlight. The selected row gets the selected background and black
				// text; all other rows get the normal background and a color state list.
				if(position == selectedTitle){
					AppUtils.setBackgroundKeepPadding(textView, R.drawable.bg_listitem_selected);
					textView.setTextColor(LayoutCityChoice.this.getResources().getColor(R.color.text_black));
					textView.setSelected(true);
				}else{
					AppUtils.setBackgroundKeepPadding(textView, R.drawable.bg_listitem_normal);
					textView.setTextColor(LayoutCityChoice.this.getResources().getColorStateList(R.color.text_city_choice_title));
					textView.setSelected(false);
				}
			}
			
		};
		titleListView.setAdapter(titleAdapter);
	}

	public ListView getTitleListView() {
		return titleListView;
	}
	
	
}
