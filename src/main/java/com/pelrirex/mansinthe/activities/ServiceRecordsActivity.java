/*
 * Shows a paged list of a user's service records, with a header that sums up the counts,
 * pull-to-refresh, and loading of further pages as the user scrolls. Setup runs once the views are
 * bound: the adapter and footer are built, the pull layout is attached, and the first page is
 * requested at once. Every request goes through requestPage, which is guarded by the shared
 * loading flag, and every callback clears that flag. A successful response appends items, redraws
 * the header on page one, and advances page through updatePagination. Returning from a detail
 * screen with a matching project id raises that row's favors count locally.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.Service;
import com.pelrirex.mansinthe.model.ServiceDataItem;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.FooterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 服务记录
 */
public class ServiceRecordsActivity extends BaseActivity implements OnRefreshListener {

	String serviceNum = "0";

	String touristCount = "0";

	String userId;

	String sex;

	TextView titleText;

	TextView recordNumText;

	ListView listView;

	PullToRefreshLayout refreshLayout;

	/**
	 * Used by both the hardware back key and the back button wired in ServiceRecordsActivity_, so
	 * both exits use the same slide-out transition.
	 */
	void goBack() {
		AppUtils.finishSlideOut(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the default finish does not run on top of the slide-out exit.
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;

	}

	private CommonAdapter<ServiceDataItem> adapter;

	private FooterView footerView;
	private DialogApiClient requester;
	/**
	 * True from the moment a request is sent until any callback runs; it blocks overlapping
	 * requests from the initial load, a refresh and scrolling.
	 */
	private boolean loading;
	/**
	 * Page number of the next request: it starts at 1, is reset to 1 on refresh, and is
	 * incremented only by updatePagination after a successful load.
	 */
	private int page = 1;
	/**
	 * Set by updatePagination; the scroll listener loads more only while this is true.
	 */
	private boolean hasNextPage;

	void initialize() {
		setupViews();

	}

	private void setupViews() {
		setupRefresh();
		setTitle();
		showRefreshing();
		setListeners();
	}

	/**
	 * Shows the refresh indicator by hand for the initial load, since no pull gesture started it;
	 * the response callbacks close it.
	 */
	private void showRefreshing() {
		refreshLayout.setRefreshing(true);
		requestPage();

	}

	private void requestPage() {
		if (!loading) {
			loading = true;
			Map<String, String> params = new HashMap<>();
			params.put("uid", userId);
			// The page goes out as a decimal string, e.g. page 2 becomes "2".
			params.put("page", "" + page);
			requester.get(ApiUrls.tripPlanListPath, params, responseListener);
		}
	}

	/**
	 * Checking the footer count first avoids removing a footer that was never added; any exception
	 * from the removal is swallowed.
	 */
	private void removeFooter() {
		int size = listView.getFooterViewsCount();
		logDebug("size = " + size);
		if (size > 0) {
			try {
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				logDebug("e = " + e.toString());
			}
		}
	}
	
	/**
	 * Compares the server total with the items already held. With total 25 and 10 items, page
	 * moves to 2 and the footer shows loading; with 25 of 25 it shows no more. An empty total
	 * leaves page and hasNextPage unchanged.
	 */
	private void updatePagination(String totalPage){
		if (!TextUtils.isEmpty(totalPage)) {
    		int total = Integer.parseInt(totalPage);
    		logDebug("total = " + total + " list size  = "  + items.size());
    		if (total > items.size()) {
    			page++;
    			hasNextPage = true;
    			footerView.showLoading();
    		} else {// Loaded all
    			footerView.showNoMore();
    			hasNextPage = false;
    		}
		}
	}

	/**
	 * Shared by every request. The four failure callbacks only close the refresh indicator and
	 * release the loading guard, so items and page stay as they were.
	 */
	ApiClient.ApiCallback responseListener = new ApiClient.ApiCallback() {

		@Override
		public void onServiceError() {
			refreshLayout.setRefreshComplete();
			loading = false;

		}

		@Override
		public void onNoNetwork() {
			refreshLayout.setRefreshComplete();
			loading = false;

		}

		@Override
		public void onException(Exception e) {
			refreshLayout.setRefreshComplete();
			loading = false;
		}

		@Override
		public void onFailure(String message) {
			refreshLayout.setRefreshComplete();
			loading = false;
		}

		@Override
		public void onSuccess(String responseString) {
			logDebug("responseSuccessed = " + responseString);
			Service service = AppUtils.fromJson(responseString,
					Service.class);
			// Only the first page resets the header and the list, so a refresh replaces items
			// instead of appending to them.
			if (page == 1) {
				updateHeader(service.getData().getTotal(), service.getData().getServiceNum());
				items.clear();

				// The footer is added again only when the total differs from the previous
				// first-page total, e.g. 0 to 12 on the first load. It goes in before setAdapter
				// because older ListView versions reject footers added after an adapter is set.
				if (totalCount != previousCount) {
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
				}
				listView.setAdapter(adapter);
			}
			items.addAll(service.getData().getList());
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshComplete();
			loading = false;
			// serviceNum holds the server total stored by updateHeader on page one, so later pages
			// are compared against that same total.
			updatePagination(serviceNum);
		}
	};

	@Override
	public void onRefreshStarted(View view) {
		// Refresh restarts from the first page; if a request is already in flight, this pull is
		// ignored and that request completes the refresh.
		if (!loading) {
			page = 1;
			requestPage();
		}
	}

	private int totalCount = 0;
	private int previousCount = 0;
	private int clickedPosition = -1;

	/**
	 * Stores the old total in previousCount so onSuccess can tell whether the total changed; an
	 * empty total counts as zero.
	 */
	private void updateHeader(String total, String serviceNum) {
		previousCount = totalCount;
		if (TextUtils.isEmpty(total)) {
			totalCount = 0;
		} else {
			totalCount = Integer.parseInt(total);
		}
		// touristCount and serviceNum fall back to "0" when empty.
		touristCount = TextUtils.isEmpty(serviceNum) ? "0" : serviceNum;
		this.serviceNum = TextUtils.isEmpty(total) ? "0" : total;
		String numText = getString(R.string.service_header, AppUtils.getPronoun(this, sex), this.serviceNum, touristCount);
		// The first highlight starts where serviceNum first appears in the formatted header. The
		// second starts a fixed 5 characters past the end of that number. For serviceNum "12"
		// found at index 3, the ranges start at 3 and 10, and each covers its value plus one more
		// character.
		int[] indexes = { numText.indexOf(this.serviceNum),
				numText.indexOf(this.serviceNum) + this.serviceNum.length() + 1 + 4 };
		SpannableStringBuilder style = new SpannableStringBuilder(numText);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_service_record_num)), indexes[0],
				indexes[0] + this.serviceNum.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_service_record_num)), indexes[1],
				indexes[1] + this.touristCount.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		recordNumText.setText(style);
	}

	private void logDebug(String text) {
		// Debug logging is switched off.
	}

	private void setListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					logDebug("SCROLL_STATE_IDLE");
					logDebug(view.getLastVisiblePosition() + "==" + view.getCount() + " mHasNextPage = " + hasNextPage);
					// The list count includes the footer, so more is loaded once scrolling stops
					// with the last row visible, more pages exist and no request is running.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && hasNextPage && !loading) {
						requestPage();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {

			}
		});

		// remove footerview 滚到底部
		listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs before each draw. When the whole list fits on screen, the footer's position
				// equals both totalCount and the child count minus the footers, so the footer is
				// dropped. Example: 5 items and one footer put the footer at position 5, and 6 - 1
				// = 5. Returning true lets the draw go on.
				int position = listView.getLastVisiblePosition();
				int size = listView.getFooterViewsCount();
				if (position == totalCount && position == listView.getChildCount() - size) {
					removeFooter();
				}
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Footer clicks are ignored so position can index items directly. Rows with
				// visibility "0" do nothing; other rows record clickedPosition for
				// onActivityResult and open the project detail with request code 1.
				if (!(view instanceof FooterView)) {
					ServiceDataItem service = items.get(position);
					if ("0".equals(service.getVisibility())) {

					} else {
						clickedPosition = position;
						AppUtils.startActivityForResultSlide(
								ServiceRecordsActivity.this,
								ProjectDetailActivity_.intentBuilder(ServiceRecordsActivity.this)
										.setProjectId(service.getProjectId()).get(), 1);
					}
				}
			}
		});
	}

	private void setTitle() {
		titleText.setText(getString(R.string.service_title));
	}

	/**
	 * Creates requester and adapter, so this must run before showRefreshing sends the first
	 * request.
	 */
	private void setupRefresh() {
		requester = new DialogApiClient(this);
		setupAdapter();

		ActionBarPullToRefresh
				.from(this)
				.options(
						Options.create().headerLayout(R.layout.header_refreash)
								.headerTransformer(new RefreshHeaderFactory()).build()).theseChildrenArePullable(listView)
				.listener(this).setup(refreshLayout);
	}

	/**
	 * Backing list shared by the adapter and the callbacks; onSuccess changes it and then notifies
	 * the adapter.
	 */
	private List<ServiceDataItem> items = new ArrayList<>();

	private void setupAdapter() {
		adapter = new CommonAdapter<ServiceDataItem>(ServiceRecordsActivity.this, R.layout.listitem_service, items) {
			@Override
			protected void convert(ViewHolder helper, ServiceDataItem item, int position) {
				bindTexts(helper, item);
				bindImages(helper, item);
				bindVisibility(helper, item);
			}

			private void bindTexts(ViewHolder helper, ServiceDataItem item) {
				helper.setText(R.id.tvServiceTitle, item.getProjectName());
				helper.setText(R.id.tvServiceFavors, item.getFavors());
				helper.setText(R.id.tvServiceViews, item.getViews());
			}

			private void bindImages(ViewHolder helper, ServiceDataItem item) {
				ImageUtils.displayIcon(item.getAvatar(), (ImageView) helper.getView(R.id.civServiceAvatar),
						R.drawable.ic_avatar_default);
				// 0 is passed as the placeholder for the picture, unlike the default icon used for
				// the avatar.
				ImageUtils.displayIcon(item.getImgUrl(), (ImageView) helper.getView(R.id.ivServicePic), 0);
			}

			private void bindVisibility(ViewHolder helper, ServiceDataItem item) {
				// An empty or "1" visibility marks the row as usable; any other value disables it
				// and shows the lock and disabled overlays.
				if (TextUtils.isEmpty(item.getVisibility()) || "1".equals(item.getVisibility())) {
					helper.getView(R.id.rlSerivce).setEnabled(true);
					helper.getView(R.id.ivDisabled).setVisibility(View.INVISIBLE);
					helper.getView(R.id.ivLock).setVisibility(View.INVISIBLE);
				} else {
					helper.getView(R.id.rlSerivce).setEnabled(false);
					helper.getView(R.id.ivDisabled).setVisibility(View.VISIBLE);
					helper.getView(R.id.ivLock).setVisibility(View.VISIBLE);

				}
			}
		};
		footerView = new FooterView(ServiceRecordsActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bounds check covers a list that was reloaded and shortened while the detail screen
		// was open.
		if (resultCode == RESULT_OK && data != null && clickedPosition >= 0 && clickedPosition < items.size()) {
			String pid = data.getStringExtra("pid");
			ServiceDataItem service = items.get(clickedPosition);
			// Acts only when the returned pid matches the clicked row. An empty favors count
			// becomes "1"; otherwise it is parsed and incremented, e.g. "7" becomes "8".
			if (!TextUtils.isEmpty(pid) && pid.equals(service.getProjectId())) {
				if (TextUtils.isEmpty(service.getFavors())) {
					service.setFavors("1");
				} else {
					service.setFavors(String.valueOf(Integer.parseInt(service.getFavors()) + 1));
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
