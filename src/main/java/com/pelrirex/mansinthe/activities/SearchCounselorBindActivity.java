/*
 * Lists recommended counselors for a selected city in a paged grid, below a header that shows the
 * city and a counselor-count subtitle. On first setup, any cached list is shown before server
 * pages of 10 are requested. Each successful response updates counselors, the list behind the
 * adapter. The whole list is then written back to OfflineDataStore. The page, loading, hasNextPage
 * and total fields drive paging together, and scrolling to the end, pull-to-refresh, a location
 * event or a city picked in CityChoiceActivity_ can each start a request.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.CityInfo;
import com.pelrirex.mansinthe.data.CounselorHolder;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.Counselor;
import com.pelrirex.mansinthe.model.CounselorCount;
import com.pelrirex.mansinthe.model.CounselorData;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.EmptyView;
import com.pelrirex.mansinthe.views.FooterView;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class SearchCounselorBindActivity extends BaseActivity implements OnRefreshListener {

	/**
	 * Latest located city from the event bus, compared by name with the selected city; assigned
	 * only while page is 1.
	 */
	private CityInfo location;
	/**
	 * True when the server total exceeds the items held; gates scroll-triggered loading and
	 * decides whether a cache-fed start re-requests page 1.
	 */
	private boolean hasNextPage;
	private TextView cityTextView;
	/**
	 * Set while a page request is in flight and cleared by showCounselors or a failure callback
	 * for the same city; blocks overlapping requests made through loadCounselorsIfNeeded and
	 * refresh.
	 */
	private boolean loading;
	/**
	 * Next 1-based page to request; page 1 also makes a successful response replace the list
	 * instead of appending to it.
	 */
	private int page = 1;
	/**
	 * Server total as a decimal string; while it is empty, checkHasNextPage changes no paging
	 * state.
	 */
	private String total = "";
	/**
	 * Backing list for counselorAdapter, changed in place so notifyDataSetChanged sees updates; it
	 * is also the list saved to the cache.
	 */
	private List<CounselorDataItem> counselors = new ArrayList<CounselorDataItem>();
	private CommonAdapter<CounselorDataItem> counselorAdapter;
	private OfflineDataStore dataCache;
	private DialogApiClient httpClient;
	private View headerView;
	/**
	 * Selected city; each request keeps a reference to this object, so responses that arrive after
	 * it is replaced are dropped.
	 */
	private City city;
	private TextView bindTitleView;
	private TextView subTitleView;
	/**
	 * Count text kept in AppPrefs; once a count is stored, no statistics request is made.
	 */
	private String consultantCount;
	private FooterView footerView;
	TextView titleView;
	ScrollView scrollView;
	EmptyView emptyView;
	PullToRefreshLayout refreshLayout;
	GridViewWithHeaderAndFooter gridView;
	/**
	 * Finishes with the slide-out transition; both the back key and the back button view come
	 * here.
	 */
	void exitActivity(){
		AppUtils.finishSlideOut(SearchCounselorBindActivity.this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and consumed, so the slide-out finish replaces the default
		// back handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Runs once the views are bound; setup reads titleView, emptyView, refreshLayout and gridView.
	 */
	void initialize(){
		setup();
	}

	/**
	 * Order matters: initRefresh creates dataCache, httpClient, footerView and city, which the
	 * header, adapter and loading steps read, and bindListeners needs cityTextView from
	 * initHeaderViews.
	 */
	private void setup() {
		initRefresh();
		initHeaderViews();
		initAdapter();
		loadData();
		bindListeners();
	}
	
	private void loadData(){
		// The cache is read only while the list is empty, so a second call does not add the cached
		// items again.
		if(counselors.size() == 0){//不重复请求数据
			log("initDataCounselors");
			loadCachedCounselors();
		}
		// The count is handled separately from the list and on every call.
		loadConsultantCount();
	}
	
	private void loadConsultantCount(){
		consultantCount = AppPrefs.getConsultantCount(SearchCounselorBindActivity.this);
		// With no stored count, the fallback subtitle is shown at once and replaced only if the
		// request succeeds; every failure callback leaves it unchanged.
		if(TextUtils.isEmpty(consultantCount)){
			updateSubTitle();
			Map<String, String> params = new HashMap<String, String>();
			httpClient.get(ApiUrls.statisticPath, params, new ApiClient.ApiCallback() {
				
				@Override
				public void onSuccess(String json) {
					CounselorCount counselorCount = AppUtils.fromJson(json, CounselorCount.class);
					consultantCount = counselorCount.getData().getConsultantCount();
					AppPrefs.setConsultantCount(SearchCounselorBindActivity.this, consultantCount);
					updateSubTitle();
				}
				
				@Override
				public void onServiceError() {
				}
				
				@Override
				public void onNoNetwork() {
				}
				
				@Override
				public void onFailure(String responseText) {
				}
				
				@Override
				public void onException(Exception exception) {
				}
			});
		}else{
			updateSubTitle();
		}
	}
	
	private void updateSubTitle(){ 
		// An empty count falls back to a fixed literal in the same format string.
		if(!TextUtils.isEmpty(consultantCount)){
			subTitleView.setText(getString(R.string.search_counselor_bind_sub_title,consultantCount));
		}else{
			subTitleView.setText(getString(R.string.search_counselor_bind_sub_title,"16347"));
		}
	}
	
	private void loadCachedCounselors(){
		// The status chooses the source: -1 means a fresh request, any other value parses the
		// cached object, and -2 also re-requests from the server after that.
		int status = dataCache.getOfflineObjectStatus("recommend_consultants_for_binding");
		if(status == -1){
			loadCounselorsIfNeeded(false);
		}else{
			parseCachedCounselors(status);
		}
	}

	private void parseCachedCounselors(final int status) {
		log("getRecommendCounselorOfflineOnline");
		// Deserialization runs off the UI thread, and all field and view updates are posted back
		// with runOnUiThread; read or class errors are only printed, leaving the list empty and no
		// request made.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final Counselor counselor = (Counselor) SerializationUtils
							.deserialize(dataCache.getOfflineObject("recommend_consultants_for_binding").getValue());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							total = counselor.getData().getTotal();
							
							if(!TextUtils.isEmpty(total)){
								// The page count is the cached size divided by the page size of
								// 10, rounded up; for example, 20 cached items give page 2, and
								// showCounselors then moves it to 3 if total exceeds 20.
								page = counselor.getData().getList().size() / 10;
								int extra = counselor.getData().getList().size() % 10;
								if (extra != 0)
									page++;
								log("getRecommendCounselorOfflineOnline page = " + page + " extra = " + extra);
							}
							
							showCounselors(counselor);
							// Cached items are shown first, and this request then fetches with the
							// page number derived above, or page 1 when the cache holds every item.
							if(status == -2){
								if(!hasNextPage)
									page = 1;
								loadCounselorsIfNeeded(false); //向服务器再次请求
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showCounselors(Counselor counselor) {
		// Items are appended; a caller that wants replacement clears the list first, as
		// requestCounselorPage does for page 1.
		counselors.addAll(counselor.getData().getList());
		loading = false;
		refreshLayout.setRefreshComplete();
		counselorAdapter.notifyDataSetChanged();
		// An empty result shows the empty view with a message naming the selected city.
		if (counselors.size() < 1) {
			emptyView.setVisibility(View.VISIBLE);
			String warnString = getString(R.string.search_counselor_bind_empty_warn, city.getCn());
			emptyView.setEmptyInfo(4, warnString, null);
		}else{
			emptyView.setVisibility(View.GONE);
		}
		checkHasNextPage(total);
	}
	
	/**
	 * With a numeric total above the item count, page goes up by one and the loading footer shows;
	 * otherwise the footer shows the no-more state, or is detached when fewer than 6 items are
	 * held. For example, total "23" with 20 items sets hasNextPage. parseInt throws on a
	 * non-numeric total.
	 */
	private void checkHasNextPage(String total) {
		if(!TextUtils.isEmpty(total)){
			if(Integer.parseInt(total) > counselors.size()){
				page++;
				hasNextPage = true;
				setFooterVisible(true);
			}else{
				if (counselors.size() < 6) {
					removeFooter();
				} else {
					setFooterVisible(false);
				}
				hasNextPage = false;
			}
		}
	}
	
	private void setFooterVisible(boolean visible) {
		log("size = " + gridView.getFooterViewCount());
		if (visible) {
			footerView.showLoading();
		} else {
			footerView.showNoMore();
		}
	}

	/**
	 * Detaches the footer only while the grid still has one; a failed removal is caught and passed
	 * to log.
	 */
	private void removeFooter() {
		int size = gridView.getFooterViewCount();
		log("size = " + size);
		if (size > 0) {
			try {
				gridView.removeFooterView(footerView);
			} catch (Exception e) {
				log("e = " + e.toString());
			}
		}
	}

	/**
	 * The body is empty, so every log call has no effect.
	 */
	private void log(String msg) {
	}
	
	/**
	 * Once page moves past 1, location events are ignored, so the city comparison applies only
	 * before further pages load.
	 */
	@Subscribe public void onLocationChanged(CityInfo location) {
		log("onLocationChanged");
		if(page == 1){ //只有第一页才设置位置，用来比较当前定位城市与搜索城市是否改变
			this.location = location;
			loadCounselorsIfNeeded(true);
		}
	}

	/**
	 * Requests go through here so the loading flag keeps at most one page request in flight; a
	 * city change bypasses it and supersedes any request still loading. With checkLocation, a
	 * request is made only when the selected city name differs from
	 * the located city name.
	 */
	private void loadCounselorsIfNeeded(boolean checkLocation) {
		if(!loading){
			if(checkLocation){
				// location must already be set, which onLocationChanged does before calling here.
				if (!city.getCn().equals(location.getCity())) {//定位改变了
					requestCounselorPage();
				}
			}else{
				requestCounselorPage();
			}
		}
	}
	
	private void requestCounselorPage() {
		// Captures the current city so each callback can tell whether the city changed while the
		// request was pending.
		loading = true;
		final City requestCity = city;
		Map<String, String> params = new HashMap<String, String>();
		// Page size 10 must match the divisor used in parseCachedCounselors.
		params.put("localZoneID", city.getZoneId());
		params.put("page", "" + page);
		params.put("size", "10");
		httpClient.get(ApiUrls.recommendConsultantsPath, params, new ApiClient.ApiCallback() {
					
					@Override
					public void onSuccess(String json) {
						log("response_json_string = " + json);
						// A different City object means another city was picked meanwhile; the
						// response is dropped and loading stays as the newer request set it.
						if (requestCity != city) return;
						// Saves the city name so that initCity restores it on the next start.
						AppPrefs.setSearchCounselorLocal(SearchCounselorBindActivity.this, city.getCn());
						Counselor counselor = AppUtils.fromJson(json, Counselor.class);
						// The first page resets total and replaces the list rather than appending.
						if(page ==1){
							total = counselor.getData().getTotal();
							counselors.clear();
						}
						showCounselors(counselor);
						// The whole accumulated list is saved with total under the key that
						// parseCachedCounselors reads, not just this page.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Counselor counselorDB = new Counselor();
								CounselorData countselorDataDB = new CounselorData();
								countselorDataDB.setList(counselors);
								countselorDataDB.setTotal(total);
								counselorDB.setData(countselorDataDB);
								dataCache.saveObject(counselorDB, "recommend_consultants_for_binding");
							}
						}).start();
					}
					
					@Override
					public void onServiceError() {
						if (requestCity != city) return;
						// Failures end loading and the refresh indicator but keep page and the
						// list, so the same page is requested next time.
						loading = false;
						refreshLayout.setRefreshComplete();
					}
					
					@Override
					public void onNoNetwork() {
						if (requestCity != city) return;
						loading = false;
						refreshLayout.setRefreshComplete();
					}
					
					@Override
					public void onFailure(String responseText) {
						if (requestCity != city) return;
						loading = false;
						refreshLayout.setRefreshComplete();
					}
					
					@Override
					public void onException(Exception exception) {
						if (requestCity != city) return;
						loading = false;
						refreshLayout.setRefreshComplete();
					}
		});
	}

	private void bindListeners() {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					log("SCROLL_STATE_IDLE");
					log(view.getLastVisiblePosition() + "==" + view.getCount() + " mHasNextPage = "
							+ hasNextPage);
					// The next page is requested only when scrolling stops with the last position
					// visible and more items remain.
					if (view.getLastVisiblePosition() == view.getCount() - 1&& hasNextPage) {
						if(!loading)
							loadCounselorsIfNeeded(false);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
			}
		});
		
		cityTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 2 is matched in onActivityResult.
				AppUtils.startActivityForResultSlide(SearchCounselorBindActivity.this, CityChoiceActivity_.createIntentBuilder(SearchCounselorBindActivity.this).build(), 2);
			}
		});
	}
	
	@Override public void onRefreshStarted(View view) { 
		// Ignored while a request runs; otherwise page 1 makes the response replace both the list
		// and total.
		if (loading) return;
		page = 1;
		loadCounselorsIfNeeded(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				city = (City) data.getSerializableExtra("city");
				// The name is cut before the first full-width opening parenthesis, so "Name（X）"
				// becomes "Name"; the City object itself is modified.
				if (city.getCn().contains("（")) {
					String newCn = city.getCn().substring(0, city.getCn().indexOf("（"));
					city.setCn(newCn);
				}
				cityTextView.setText(city.getCn());
				// requestCounselorPage is called directly, skipping the loading check; the new
				// City object makes callbacks of any earlier request return early.
				refreshLayout.setRefreshing(true);
				page = 1;
				requestCounselorPage();
			}
			break;

		default:
			break;
		}
	}
	
	private void initHeaderViews(){
		emptyView.setVisibility(View.GONE);
		// The header is inflated on its own and is attached to the grid in initAdapter.
		headerView = getLayoutInflater().inflate(R.layout.header_search_counselor_bind, null);
		
		cityTextView = (TextView)headerView.findViewById(R.id.tvSearchCounselorLocal);
		bindTitleView = (TextView)headerView.findViewById(R.id.tvSearchCounselorBindTitle);
		subTitleView = (TextView)headerView.findViewById(R.id.tvSearchCounselorBindTitleSub);
		titleView.setText(R.string.search_counselor_bind_ui_title);
		bindTitleView.setTypeface(null, Typeface.BOLD);
		// city must already be set, which initCity does inside initRefresh.
		cityTextView.setText(city.getCn());
	}
	
	/**
	 * Either event from the bus closes this screen.
	 */
	@Subscribe public void LoginSuccessed(CounselorHolder holder) {
		finish();
	}
	
	@Subscribe public void bindSuccessed(BoolFlag bind) {
		finish();
	}
	
	private void initRefresh() {
		ActionBarPullToRefresh.from(this)
				.options(Options.create().headerLayout(R.layout.header_refreash)
						.headerTransformer(new RefreshHeaderFactory()).build()).theseChildrenArePullable(gridView)
				.listener(this).setup(refreshLayout);
		dataCache = OfflineDataStore.getInstance(this);
		httpClient = new DialogApiClient(this);
		// This registration is paired with the unregister call in onDestroy.
		EventBus.getInstance().register(this);
		// Created here because initAdapter attaches it and the paging code toggles it.
		footerView = new FooterView(this);
		initCity();
	}

	private void initCity() {
		// The last saved city name is looked up; a missing or unmatched name falls back to the
		// first Beijing result, which must exist.
		if(TextUtils.isEmpty(AppPrefs.getSearchCounselorLocal(SearchCounselorBindActivity.this))){
			city = dataCache.searchCitiesAndScenics(getString(R.string.beijing)).get(0);
		}else{
			List<City> citiesList = dataCache.searchCitiesAndScenics(AppPrefs.getSearchCounselorLocal(SearchCounselorBindActivity.this));
			if(citiesList.size() > 0){
				city = citiesList.get(0);
			}else{
				city = dataCache.searchCitiesAndScenics(getString(R.string.beijing)).get(0);
			}
		}
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
	}
	
	private void initAdapter(){
		counselorAdapter = new CommonAdapter<CounselorDataItem>(this, R.layout.listitem_recommend_counselor_for_binding, counselors){

			@Override
			protected void convert(ViewHolder holder, CounselorDataItem counselor, int pos) {
				bindAvatar(holder, counselor);
				bindName(holder, counselor);
				bindBackground(holder, counselor);
				bindTouristCount(holder, counselor);
				bindGoodAt(holder, counselor);
				bindClick(holder, counselor);
			}
			
			private void bindGoodAt(ViewHolder holder, CounselorDataItem counselor){
				// Empty good-at text is replaced by the empty self-intro string.
				holder.setText(R.id.tvCounselorGoodAt, TextUtils.isEmpty(counselor.getBeGoodAt())?getString(R.string.counselor_detail_self_intro_empty):counselor.getBeGoodAt());
			}

			private void bindTouristCount(ViewHolder holder, CounselorDataItem counselor) {
				String touristCountText = getString(R.string.search_counselor_bind_tourist_count, counselor.getServiceTouristCount());
				int[] color_position = new int[1];
				// Colors the count where it first appears in the formatted text; for example,
				// count "120" found at index 4 colors indexes 4 to 6, so the count must appear in
				// that text.
				color_position[0] = touristCountText.indexOf(counselor.getServiceTouristCount());
				SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(touristCountText);
				stylesBuilder.setSpan(new ForegroundColorSpan(
						getResources().getColor(R.color.text_red_1)),
						(color_position[0]), 
						color_position[0] + counselor.getServiceTouristCount().length(),	
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				((TextView)holder.getView(R.id.tvUnBindBindSub)).setText(stylesBuilder);
			}

			private void bindBackground(ViewHolder holder, CounselorDataItem counselor) {
				LinearLayout upperLayout = (LinearLayout) holder.getView(R.id.llCounselorItemUp);
				// Sex "1" selects the man background and any other value the girl one; getSex must
				// not be null.
				AppUtils.setBackgroundKeepPadding(upperLayout, counselor.getSex().equals("1")?R.drawable.bg_counselor_list_up_man:R.drawable.bg_counselor_list_up_girl);
			}

			private void bindName(ViewHolder holder, CounselorDataItem counselor) {
				((TextView)holder.getView(R.id.tvCounselorName)).setText(counselor.getName());
			}

			private void bindAvatar(ViewHolder holder, CounselorDataItem counselor) {
				// The big avatar is used when present, otherwise the small one, with a default
				// icon as placeholder.
				ImageUtils.displayIconInSample(counselor.getAvatarBig() == null?counselor.getAvatar():counselor.getAvatarBig(), (ImageView) holder.getView(R.id.civCounselorAvatar), R.drawable.ic_avatar_default);
			}
			
			private void bindClick(ViewHolder holder, final CounselorDataItem source){
				holder.getView(R.id.rlCounselorContent).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The detail screen receives a new item that carries only uid, avatar and
						// name.
						CounselorDataItem item = new CounselorDataItem();
						item.setUid(source.getUid());
						item.setAvatar(source.getAvatar());
						item.setName(source.getName());
						AppUtils.startActivitySlideIn(SearchCounselorBindActivity.this, CounselorDetailActivity_.createIntentBuilder(SearchCounselorBindActivity.this).withCounselor(item).build());
					}
				});
			}
		}; 
		gridView.addHeaderView(headerView);
		gridView.addFooterView(footerView);
		gridView.setAdapter(counselorAdapter);
	}
}
