/*
 * Shows a paged list of recommended lines fetched from the server, with pull-to-refresh and
 * load-more when scrolling stops at the bottom. Setup creates the requester, adapter and footer,
 * attaches pull-to-refresh, and then fires the first page-1 request. Every request goes through
 * loadData, and its result comes back through responseCallback. A page-1 response resets the list
 * and re-attaches the adapter, and every success appends rows and decides whether a next page
 * exists. The fields page, loading, hasMore and refreshPending are shared between the scroll
 * listener, the refresh listener and the callback, and loading lets only one request run at a
 * time.
 */
package com.pelrirex.mansinthe.activities;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.RecommendLine;
import com.pelrirex.mansinthe.model.RecommendLineDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.EmptyView;
import com.pelrirex.mansinthe.views.FooterView;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class RecommendLineActivity extends BaseActivity implements OnRefreshListener {

	ListView listView;
	PullToRefreshLayout refreshLayout;
	TextView titleView;
	EmptyView emptyView;
	/**
	 * Called both for the back key in onKeyDown and for the back-button click wired in the
	 * subclass.
	 */
	void exitActivity() {
		AppUtils.finishSlideOut(this);
	}
	
	/**
	 * Optional; when empty, no uid parameter is sent, the explore row layout and consultant
	 * binding are used, and the empty view is never shown.
	 */
	String userId;
	
	/**
	 * Next page to request: reset to 1 by a refresh and advanced only in updateLoadMore, when the
	 * server count exceeds the rows held.
	 */
	private int page = 1;
	private int totalCount = 0;
	/**
	 * Holds totalCount from before the latest page-1 response, so onSuccess can tell whether the
	 * count changed.
	 */
	private int previousCount = 0;
	private boolean hasMore;
	/**
	 * True from the moment a request is sent until any callback path runs.
	 */
	private boolean loading;
	/**
	 * Set when pull-to-refresh starts while another request is in flight. The refresh runs once
	 * that request finishes.
	 */
	private boolean refreshPending;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place with clear/addAll
	 * followed by notifyDataSetChanged.
	 */
	private List<RecommendLineDataItem> dataItems = new ArrayList<RecommendLineDataItem>();
	private DialogApiClient requester;
	private CommonAdapter<RecommendLineDataItem> adapter;
	private FooterView footerView;

	void init() {
		initialize();
	}

	/**
	 * initPullToRefresh must run before startRefresh, because it creates the requester and the
	 * adapter that loadData and the callback use.
	 */
	private void initialize() {
		initPullToRefresh();
		setupTitle();
		startRefresh();
		setupListeners();
	}

	private void setupTitle() {
		emptyView.setEmptyInfo(1, R.string.recommend_lines_empty, null);
		titleView.setText(getString(R.string.recommend_lines_title));
	}

	private void initPullToRefresh() {
		requester = new DialogApiClient(this);
		initAdapter();
		ActionBarPullToRefresh.from(this)
				.options(Options.create()
						.headerLayout(R.layout.header_refreash)
						.headerTransformer(new RefreshHeaderFactory())
						.build())
				.theseChildrenArePullable(listView).listener(this)
				.setup(refreshLayout);
	}

	/**
	 * Shows the refresh header for loads that the library itself did not start: the first load and
	 * a deferred refresh.
	 */
	private void startRefresh() {
		refreshLayout.setRefreshing(true);
		loadData();
	}

	private void setupListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer view, so this fires only when the footer row is
					// the last visible row.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& hasMore && !loading) {
						loadData();
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Runs before every frame and drops the footer when all rows fit on screen. For example,
		// with totalCount 3 and three rows plus the footer showing, the last position is 3 and the
		// child count is 4 minus 1 footer, also 3. Returning true lets the frame draw.
		listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				int lastItem = listView.getLastVisiblePosition();
				int footerCount = listView.getFooterViewsCount();
				if (lastItem == totalCount && lastItem == (listView.getChildCount() - footerCount)) {
					removeFooterView();
				} 
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index dataItems directly because no header views are added to this
				// list.
				if (!(view instanceof FooterView)) {
					AppUtils.startActivitySlideIn(RecommendLineActivity.this, WebViewActivity_.intentBuilder(RecommendLineActivity.this).url(dataItems.get(position).getLink()).get());
				}
				
			}
		});
	}

	private void loadData() {
		// A request started while one is in flight is dropped, not queued. A pull-to-refresh
		// during a load-more is deferred until that load finishes.
		if (!loading) {
			loading = true;
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(userId)) {
				map.put("uid", userId);
			}
			map.put("page", String.valueOf(page));
			requester.get(ApiUrls.recommendRoutesPath, map, responseCallback);
		}
	}
	
	private void removeFooterView() {
		int size = listView.getFooterViewsCount();
		log("size = " + size);
		if (size > 0) {
			// A removal failure is caught and passed to log, whose body is empty, so it is dropped
			// silently.
			try {
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				log("e = " + e.toString());
			}
			
		}
		
	}

	/**
	 * Every path clears the refresh header and loading before runPendingRefresh, because loadData
	 * ignores calls while loading is still true.
	 */
	ApiClient.ApiCallback responseCallback = new ApiClient.ApiCallback() {

		@Override
		public void onSuccess(String response) {
			log("responseSuccessed = " + response);
			RecommendLine recommendLine = AppUtils.fromJson(response,
					RecommendLine.class);
			// Page 1 means a fresh load: the count is updated and the old rows are cleared before
			// the new ones are appended.
			if (page == 1) {
				updateCount(recommendLine.getData().getCount());
				dataItems.clear();
				// The footer is re-added only when the count changed. For example, counts 0→5 add
				// it, but a later refresh that still returns 5 leaves it removed if the pre-draw
				// check took it out.
				if (previousCount != totalCount && listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
				}
				listView.setAdapter(adapter);
				// The empty view appears only for a user-specific list with a count of 0.
				if (!TextUtils.isEmpty(userId) && totalCount == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
			dataItems.addAll(recommendLine.getData().getList());
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshComplete();
			loading = false;
			updateLoadMore(totalCount);
			runPendingRefresh();
		}

		@Override
		public void onServiceError() {
			refreshLayout.setRefreshComplete();
			loading = false;
			runPendingRefresh();
		}

		@Override
		public void onNoNetwork() {
			refreshLayout.setRefreshComplete();
			loading = false;
			runPendingRefresh();
		}

		@Override
		public void onFailure(String content) {
			refreshLayout.setRefreshComplete();
			loading = false;
			runPendingRefresh();
		}

		@Override
		public void onException(Exception e) {
			refreshLayout.setRefreshComplete();
			loading = false;
			runPendingRefresh();
		}
	};

	/**
	 * For example, with a count of 25 and 10 rows held, page moves to 2 and load-more stays on.
	 * Once 25 rows are held, the footer shows no-more and scrolling stops requesting.
	 */
	private void updateLoadMore(int count) {

		if (count > dataItems.size()) {
			++page;
			hasMore = true;
			footerView.showLoadMore();
		} else {
			footerView.showNoMore();
			hasMore = false;
		} 
	}
	
	/**
	 * An empty count becomes 0. Non-numeric text throws NumberFormatException out of onSuccess.
	 */
	private void updateCount(String count) {
		previousCount = totalCount;
		if (TextUtils.isEmpty(count)) {
			totalCount = 0;
		} else {
			totalCount = Integer.parseInt(count);
		}
	}
	
	private void log(String log) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// The back key is consumed here and never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	private void initAdapter() {
		// The explore row layout is used when no userId is set, and the user row layout otherwise.
		int layoutId = TextUtils.isEmpty(userId) ? R.layout.listitem_explore_recommend_line : R.layout.listitem_recommend_line;
		adapter = new CommonAdapter<RecommendLineDataItem>(this,
				layoutId, dataItems) {

			@Override
			protected void convert(ViewHolder holder, RecommendLineDataItem item,
					int position) {
				bindTexts(holder, item);
				bindPic(holder, item);
				// The consultant row is filled only on the explore layout, and only when the item
				// carries a consultant.
				if (TextUtils.isEmpty(userId) && item.getConsultant() != null) {
					bindConsultant(holder, item);
				}
			}
			
			private void bindConsultant(ViewHolder holder, RecommendLineDataItem item) {
				holder.setText(R.id.tvCounselorName, item.getConsultant().getName());
				ImageUtils.displayIconInSample(item.getConsultant().getAvatar(), (ImageView)holder.getView(R.id.civAvatar), R.drawable.ic_avatar_default);
			}
			
			private void bindTexts(ViewHolder holder, RecommendLineDataItem item) {
				String tag = item.getTags();
				if (!TextUtils.isEmpty(tag)) {
					holder.setVisibility(R.id.tvLineTag, View.VISIBLE);
					// Only the first comma-separated tag is shown, so "a,b" displays "a".
					// INVISIBLE keeps the view's space in the row layout.
					holder.setText(R.id.tvLineTag, tag.split(",")[0]);
				} else {
					holder.setVisibility(R.id.tvLineTag, View.INVISIBLE);
				}
				holder.setTypeface(R.id.tvLinePrice, Typeface.defaultFromStyle(android.graphics.Typeface.BOLD));
				if (!TextUtils.isEmpty(item.getPrice())) {
					holder.setVisibility(R.id.tvLinePrice, View.VISIBLE);
					// With a maximum price the two-value format is used; otherwise only the single
					// price is formatted.
					if (!TextUtils.isEmpty(item.getPriceMax())) {
						holder.setText(R.id.tvLinePrice, String.format(getResources().getString(R.string.recommend_lines_price), item.getPrice(), item.getPriceMax()));
					} else  {
						holder.setText(R.id.tvLinePrice, String.format(getResources().getString(R.string.recommend_lines_price_2), item.getPrice()));
					}
				} else {
					holder.setVisibility(R.id.tvLinePrice, View.INVISIBLE);
				}
				
				holder.setText(R.id.tvLineTitle, item.getTitle());
				
				// Hits and sales fall back to "-" when empty.
				holder.setText(R.id.tvLineHits, String.format(getResources().getString(R.string.recommend_lines_hits), TextUtils.isEmpty(item.getHits()) ? "-" : item.getHits()));
				holder.setText(R.id.tvLineSale, String.format(getResources().getString(R.string.recommend_lines_sale), TextUtils.isEmpty(item.getSale()) ? "-" : item.getSale()));
			}
			
			private void bindPic(ViewHolder holder, RecommendLineDataItem item) {
					ImageUtils.displayIconInSample(item.getImgUrl(),
							(ImageView) holder.getView(R.id.ivLinePic), 0);

			}
		};
		// Created here so it exists before the first page-1 response adds it to the list.
		footerView = new FooterView(this);
	}

	@Override
	public void onRefreshStarted(View view) {
		// A refresh pulled during a load is deferred, not dropped. runPendingRefresh starts it
		// once the current request ends.
		if (loading) {
			refreshPending = true;
			return;
		}
		page = 1;
		loadData();
	}

	private void runPendingRefresh() {
		if (refreshPending) {
			refreshPending = false;
			page = 1;
			// The header is shown again because the callback that just finished has already
			// cleared it.
			startRefresh();
		}
	}
}
