/*
 * Lists a hotel's reviews ten per request, with pull-to-refresh reloading from page 1 and an idle
 * scroll at the last row fetching the next page. A single loading flag allows only one request at
 * a time. A refresh started during a request is recorded in refreshPending and replayed when any
 * callback ends that request. A successful reply replaces the list on page 1 and appends on later
 * pages, after which handleTotal advances the page and sets the footer from the server's total.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.hotel.HotelDiscussInfo;
import com.pelrirex.mansinthe.model.hotel.ResHotelDiscussInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.pelrirex.mansinthe.utils.PageHead;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.views.FooterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class HotelDiscussActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener, OnRefreshListener {
	PullToRefreshLayout refreshLayout;
	ListView listView;
	private DialogApiClient requester = null;
	private String hotelId = null;
	/**
	 * Set only by handleTotal, and gates the scroll-triggered load.
	 */
	private boolean hasNextPage;
	/**
	 * The next page to request. It advances only after a successful reply, so a failed request
	 * retries the same page.
	 */
	private int page;
	private CommonAdapter<HotelDiscussInfo> adapter = null;
	/**
	 * Taken from the page-1 reply only; later pages are compared against it.
	 */
	private int total;
	private boolean loading;
	private boolean refreshPending;
	private FooterView footerView = null;
	private List<HotelDiscussInfo> discussList = new ArrayList<HotelDiscussInfo>();

	public HotelDiscussActivity() {
		super();
		page = 1;
	}

	void exit() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppUtils.logMessage("HotelDiscussActivity", "onResume.");
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppUtils.logMessage("HotelDiscussActivity", "onPause.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppUtils.logMessage("HotelDiscussActivity", "onDestroy.");
	}

	void initViews() {
		AppUtils.logMessage("HotelDiscussActivity", "afterViews.");

		// The hotel id comes from the "mHotelId" extra and is sent with every request.
		readHotelId();
		PageHead pageHead = new PageHead(this, new PageHead.PageHeadListener() {

			@Override
			public void onTopRightClick() {
			}

		});
		pageHead.setTitle(R.string.hotel_discuss_title);

		requester = new DialogApiClient(this);
		// Only the list view can be pulled, and this activity receives onRefreshStarted.
		ActionBarPullToRefresh.from(this).options(
				Options.create().headerLayout(R.layout.header_refreash)
						.headerTransformer(new RefreshHeaderFactory()).build()).theseChildrenArePullable(listView).listener(this)
				.setup(refreshLayout);

		// The footer must exist before initAdapter, which adds it to the list before setting the
		// adapter.
		footerView = new FooterView(this);
		initAdapter();
		// Shows the refresh spinner and requests page 1.
		loadInitialData();

		setScrollListener();
	}

	private void logScrollState(String state) {
	}

	private void setScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						logScrollState("SCROLL_STATE_IDLE");
						logScrollState(view.getLastVisiblePosition() + "=="
								+ view.getCount() + " mHasNextPage = "
								+ hasNextPage);
						// The count includes the footer while it is attached. For example, with 10
						// reviews and the footer the count is 11, so the list must show index 10,
						// the footer row.
						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& hasNextPage) {
							// Ignored when a request is already running.
							requestDiscuss();
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private void initAdapter() {
		AppUtils.logMessage("HotelDiscussActivity", "initAdapter.");

		// The adapter is built on discussList itself, so changing that list and then calling
		// notifyDataSetChanged updates the rows.
		adapter = new CommonAdapter<HotelDiscussInfo>(this,
				R.layout.item_discuss, discussList) {

			@Override
			protected void convert(ViewHolder viewHolder,
								   HotelDiscussInfo item, int position) {
				AppUtils.logMessage("HotelDiscussActivity", "convert" + " content="
						+ item.getDiscussContent() + ",member="
						+ item.getUserName() + ",createTime="
						+ item.getCreateTime());

				viewHolder
						.setText(R.id.tvDiscussContent, item.getDiscussContent());
				bindTitle(viewHolder, item);
				viewHolder.setText(R.id.tvMembersName, item.getUserName());
				// createTime is read as seconds and multiplied by 1000 to get milliseconds. A
				// value that is not numeric skips setting the date.
				try {
					viewHolder.setText(
							R.id.tvDiscussCreateTime,
							DateUtils.formatDate("yyyy-MM-dd", Long
									.parseLong(item.getCreateTime()) * 1000));
				} catch (NumberFormatException e) {
				}
			}

			private void bindTitle(ViewHolder viewHolder,
								   HotelDiscussInfo item) {
				// The visibility is set both ways because rows are reused and may carry GONE from
				// an earlier item.
				if (TextUtils.isEmpty(item.getDiscussTitle())) {
					viewHolder.setVisibility(R.id.tvDiscussTitle, View.GONE);
				} else {
					viewHolder.setVisibility(R.id.tvDiscussTitle, View.VISIBLE);
					viewHolder.setText(R.id.tvDiscussTitle, item.getDiscussTitle());
				}
			}
		};
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void loadInitialData() {
		refreshLayout.setRefreshing(true);
		AppUtils.logMessage("HotelDiscussActivity", "initData.");
		requestDiscuss();
	}

	private void requestDiscuss() {
		// The flag is cleared only in the callbacks, so one request is in flight at most.
		if (!loading) {
			loading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("hotelId", hotelId);
			params.put("page", "" + page);
			params.put("pageSize", "10");
			requester.get(ApiUrls.hotelDiscussListPath, params, requestCallback);
		}
	}

	/**
	 * Runs only after loading has been cleared, so this request passes the guard in
	 * requestDiscuss.
	 */
	private void runPendingRefresh() {
		if (refreshPending) {
			refreshPending = false;
			page = 1;
			refreshLayout.setRefreshing(true);
			requestDiscuss();
		}
	}

	ApiClient.ApiCallback requestCallback = new ApiClient.ApiCallback() {

		@Override
		public void onSuccess(String json) {
			AppUtils.logMessage("HotelDiscussActivity", "json=" + json);
			ResHotelDiscussInfo resHotelDiscussInfo = AppUtils
					.fromJson(json, ResHotelDiscussInfo.class);
			// Page 1 replaces the list and records the total; any other page appends to it.
			if (page == 1) {
				discussList.clear();
				total = resHotelDiscussInfo.getData().getTotal();
			}
			discussList.addAll(resHotelDiscussInfo.getData().getList());
			adapter.notifyDataSetChanged();

			// Notify PullToRefreshLayout that the refresh has finished
			refreshLayout.setRefreshComplete();
			// Cleared before runPendingRefresh so that the deferred refresh is not blocked.
			loading = false;

			handleTotal(total);
			runPendingRefresh();
		}

		// Every failure path stops the spinner, clears loading and replays a deferred refresh;
		// page stays unchanged.
		@Override
		public void onFailure(String message) {
			refreshLayout.setRefreshComplete();
			loading = false;
			runPendingRefresh();
		}

		@Override
		public void onException(Exception exception) {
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
		public void onServiceError() {
			refreshLayout.setRefreshComplete();
			loading = false;
			runPendingRefresh();
		}
	};

	/**
	 * For example, with a total of 25: page 1 gives 10 items, so page becomes 2 and the footer
	 * shows; after page 3 there are 25 items, so paging stops and the footer stays attached but
	 * hidden. With a total of 2, fewer than 3 items remain, so the footer is removed.
	 */
	private void handleTotal(int total) {
		if (total > discussList.size()) {
			page++;
			hasNextPage = true;
			setFooterVisible(true);
		} else {
			if (discussList.size() < 3) {
				hideFooter();
			} else {
				setFooterVisible(false);
			}
			hasNextPage = false;
		}

	}

	private void setFooterVisible(boolean visible) {
		int size = listView.getFooterViewsCount();
		AppUtils.logMessage("HotelDiscussActivity", "size = " + size);
		// Re-attaches the footer if hideFooter removed it earlier, such as after a refresh that
		// returns more items.
		if (size == 0) {
			listView.addFooterView(footerView);
		}
		if (visible) {
			footerView.show();
		} else {
			footerView.hide();
		}
	}

	private void hideFooter() {
		int size = listView.getFooterViewsCount();
		AppUtils.logMessage("HotelDiscussActivity", "size = " + size);
		if (size > 0) {
			try {
				// A failure to remove the footer is caught and logged, so it does not reach the
				// caller.
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				AppUtils.logTag("HotelDiscussActivity", "e =" + e);
			}
		}
	}

	public void readHotelId() {
		hotelId = getIntent().getStringExtra("mHotelId");
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onRefreshStarted(View arg0) {
		// A pull during a request is deferred; otherwise paging restarts at page 1.
		if (loading) {
			refreshPending = true;
			return;
		}
		page = 1;
		AppUtils.logMessage("HotelDiscussActivity", "onRefreshStarted.");
		requestDiscuss();
	}

}
