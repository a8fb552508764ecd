/*
 * Shows a paged, pull-to-refresh list of counselors for the City passed in, under a banner header
 * whose title bar fades in as the list scrolls. Once views are bound, init builds services, the
 * header and adapter, sets up pull-to-refresh and starts the first load along with the banner.
 * loadCounselors asks for one page of ten, and requestCallback adds the result to the shared
 * counselors list and then lets onPageLoaded move the page cursor and footer. The loading flag
 * allows one request at a time, and refreshPending remembers a pull that arrived mid-request so
 * page 1 is fetched again when that request succeeds.
 */
package com.pelrirex.mansinthe.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.db.City;
import com.pelrirex.mansinthe.db.Scenic;
import com.pelrirex.mansinthe.d.FadeInDisplayListener;
import com.pelrirex.mansinthe.model.Counselor;
import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CircleImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.Options;

public class SearchCounselorListActivity extends Activity implements OnRefreshListener {

	/**
	 * Bound by SearchCounselorListActivity_.onViewChanged before init runs, like titleText,
	 * titleBar and refreshLayout.
	 */
	ListView listView;

	TextView titleText;
	RelativeLayout titleBar;
	PullToRefreshLayout refreshLayout;

	/**
	 * Filled from the "city" intent extra; init dereferences it for the title, header and zone id,
	 * so it must be set before init.
	 */
	City city;

	private ImageView headerImage;
	private ImageView bannerBottom;
	private TextView headerTitle;
	private TextView counselorNumText;

	private View footerView;

	private OfflineDataStore scenicService;
	private DialogApiClient httpClient;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new FadeInDisplayListener();

	/**
	 * True while a counselor request is in flight; loadCounselors returns early while it is set.
	 */
	private boolean loading;
	private boolean hasNextPage;
	/**
	 * Set when a pull starts during a request, so that onSuccess drops the stale page and reloads
	 * page 1.
	 */
	private boolean refreshPending;
	/**
	 * The next page number to request; onPageLoaded moves it forward only when more rows remain,
	 * and a refresh resets it to 1.
	 */
	private int page = 1;

	private CommonAdapter<CounselorDataItem> adapter;
	/**
	 * The adapter's backing list: it is changed in place and then announced with
	 * notifyDataSetChanged.
	 */
	private List<CounselorDataItem> counselors = new ArrayList<CounselorDataItem>();
	private List<Scenic> scenics = new ArrayList<Scenic>();
	/**
	 * Every failure branch stops the spinner and clears loading without touching page, so the next
	 * scroll to the bottom asks for the same page again.
	 */
	ApiClient.ApiCallback requestCallback = new ApiClient.ApiCallback() {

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
		public void onFailure(String msg) {
			refreshLayout.setRefreshComplete();
			loading = false;
		}

		@Override
		public void onSuccess(String data) {
			// loading must be cleared first, or the loadCounselors call below would return at once
			// and the refresh would be lost.
			if (refreshPending) {
				loading = false;
				page = 1;
				loadCounselors();
				return;
			}
			Counselor counselor = AppUtils.fromJson(data,
					Counselor.class);

			// The first page replaces the list, and only the first page's total is read; later
			// pages are checked against that stored total.
			if (page == 1) {
				counselors.clear();
				setCounselorCount(counselor.getData().getTotal());
			}

			counselors.addAll(counselor.getData().getList());
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshComplete();
			loading = false;
			// Example: total "25". After page 1 the list holds 10, so page becomes 2 and the
			// footer appears; after page 3 it holds 25 and the footer is removed.
			onPageLoaded(counselorTotal);
		}
	};
	/**
	 * The total as a string from the server response; "0" until the first page arrives.
	 */
	private String counselorTotal = "0";

	private void log(String msg) {
	}

	void init() {
		initAll();
	}

	private void initAll() {
		log("init");
		initData();
		initTitle();
		bindScrollListener();
		// Order matters: initData adds the header and adapter, and initTitle inflates the footer,
		// before startRefresh sends a request whose callback uses them.
		startRefresh();
	}

	void goBack() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void bindScrollListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					log("SCROLL_STATE_IDLE");
					log(view.getLastVisiblePosition() + "==" + view.getCount()
							+ " mHasNextPage = " + hasNextPage);
					// getCount includes header and footer rows, so this fires when the footer,
					// which is shown only while hasNextPage holds, has scrolled fully into view.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& hasNextPage && !loading) {
						loadCounselors();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				final int alphaMax = 255;
				ColorDrawable titleBackground = new ColorDrawable(getResources().getColor(
						R.color.bg_title));

				// Example: a 250 px offset gives rate 0.5 and alpha 127; at 500 px or more alpha
				// is clamped to 255, a fully opaque bar.
				double rate = (double) (getScrollOffset()) / 500d;

				int alpha = (int) (alphaMax * rate);
				if (alpha > alphaMax) {
					alpha = alphaMax;
				}

				log("rate = " + rate + " alpha = " + alpha);
				titleBackground.setAlpha(alpha);
				titleBar.setBackgroundDrawable(titleBackground);

				// The title text shows only after the header row, which already shows the city
				// name, has scrolled off.
				if (firstVisibleItem > 0) {
					titleText.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					titleText.setTextColor(getResources().getColor(
							R.color.transparent));
				}
			}
		});
	}

	/**
	 * Estimates total scroll as rows above times the first visible row's height plus its hidden
	 * part; for example position 2, height 300 and top -40 give 640. Returns 0 when no child is
	 * laid out.
	 */
	private int getScrollOffset() {
		View firstChild = listView.getChildAt(0);
		if (firstChild == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = -firstChild.getTop();
		return firstVisiblePosition * firstChild.getHeight() + top;
	}

	private void initTitle() {
		titleText.setText(city.getCn());
		titleText.setTextColor(getResources().getColor(R.color.transparent));
		titleBar.setBackgroundColor(getResources()
				.getColor(R.color.transparent));

		// One footer instance is kept; addFooter and removeFooter add and remove this same view.
		footerView = getLayoutInflater().inflate(R.layout.footer, null);
	}

	private void initData() {
		scenicService = OfflineDataStore.getInstance(this);
		httpClient = new DialogApiClient(this);

		// The default avatar is shown while loading, on failure and for an empty URI;
		// resetViewBeforeLoading clears a recycled row's previous image.
		imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).showImageOnLoading(R.drawable.ic_avatar_default)
				.showImageOnFail(R.drawable.ic_avatar_default)
				.showImageForEmptyUri(R.drawable.ic_avatar_default)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// initList adds the header view before setting the adapter; older ListView versions reject
		// addHeaderView after setAdapter.
		initList();
		// Only the list can be pulled, and pulls are reported to onRefreshStarted.
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
				.from(this)
				.options(
						Options.create().headerLayout(R.layout.header_refreash)
								.headerTransformer(new RefreshHeaderFactory()).build())
				.theseChildrenArePullable(listView).listener(this).setup(refreshLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void startRefresh() {
		// Shows the spinner for the first load even though the user did not pull.
		refreshLayout.setRefreshing(true);
		loadCounselors();
		loadBanner();
	}

	private void initHeader() {
		View header = getLayoutInflater().inflate(R.layout.header_search_counselor, null);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerImage = (ImageView) header.findViewById(R.id.ivHeader);
		bannerBottom = (ImageView) header.findViewById(R.id.ivBgBottomBanner);
		headerTitle = (TextView) header.findViewById(R.id.tvHeader);
		headerTitle.setText(city.getCn());
		counselorNumText = (TextView) header.findViewById(R.id.tvCounselorNum);
		header.setClickable(true);

		listView.addHeaderView(header);
	}

	/**
	 * Reads the city's scenics off the UI thread, then loads the first scenic's picture into the
	 * header. The path gets one of two host prefixes, chosen by whether it holds a marker
	 * substring, and its small-image suffix is swapped for the large one. With no scenics the
	 * default banner stays.
	 */
	private void loadBanner() {
		scenics.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				scenics.addAll(scenicService.getScenics(city.getZoneId()));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (scenics.isEmpty()) {
							return;
						}
						String src = scenics.get(0).getSmallpic();
						src = src.contains("jdpic") ? "http://p1.travelimg.example/"
								+ src : "http://c.travelimg.example" + src;
						src = src.replace("s.jpg", "b.jpg");
						ImageUtils.displayImageWithListener(src, headerImage,
								R.drawable.bg_banner_default,
								new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String uri,
											View view) {

									}

									@Override
									public void onLoadingFailed(String uri,
											View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {

									}

									@Override
									public void onLoadingComplete(String uri,
											View view, Bitmap bitmap) {
										((ImageView) view)
												.setScaleType(ImageView.ScaleType.CENTER_CROP);
										((ImageView) view).setImageBitmap(bitmap);
										// The bottom strip is shown only once a banner bitmap has
										// loaded.
										bannerBottom.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingCancelled(String uri,
											View view) {

									}
								});
					}
				});
			}
		}).start();
	}

	private void loadCounselors() {
		if (loading) {
			return;
		}
		loading = true;
		// A new request clears any pending refresh, since this request will now deliver fresh
		// data.
		refreshPending = false;

		Map<String, String> params = new HashMap<String, String>();
		params.put("zoneID", city.getZoneId());
		params.put("page", page + "");
		params.put("size", "10");

		// The zone id, the page and a fixed size of 10 go as parameters; the reply arrives in
		// requestCallback.
		httpClient.get("/assist_api.php?m=consultant::get_consultant_list&d=android&ver=1.0&sign=", params,
				requestCallback);

	}

	private void addFooter() {
		int size = listView.getFooterViewsCount();
		log("size = " + size);
		// The footer count is checked so that repeated pages do not add the footer more than once.
		if (size == 0) {
			listView.addFooterView(footerView);
		}
	}

	private void removeFooter() {
		int size = listView.getFooterViewsCount();
		log("size = " + size);
		if (size > 0) {
			try {
				// Any exception from removing the footer is swallowed, and hasNextPage is still
				// cleared afterwards.
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				log("e = " + e.toString());
			}
		}
	}

	private void onPageLoaded(String totalCount) {
		// An empty total leaves page and hasNextPage unchanged; a non-numeric total makes parseInt
		// throw.
		if (!TextUtils.isEmpty(totalCount)) {
			int total = Integer.parseInt(totalCount);
			if (total > counselors.size()) {
				page++;
				hasNextPage = true;
				addFooter();
			} else {
				removeFooter();
				hasNextPage = false;
			}
		}
	}

	private void setCounselorCount(String counselorCount) {
		counselorTotal = counselorCount;
		String content = getString(R.string.search_counselor_header_num,
				counselorTotal);
		SpannableStringBuilder spb = new SpannableStringBuilder(content);
		// Colors the text from its start to nine characters before its end.
		spb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_tab_hit)), 0, content.length() - 9,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		counselorNumText.setText(spb);
	}

	private void initList() {
		initHeader();
		initAdapter();
	}

	private void initAdapter() {
		adapter = new CommonAdapter<CounselorDataItem>(this,
				R.layout.listitem_counselor_search, counselors) {
			@Override
			protected void convert(ViewHolder viewHolder,
					final CounselorDataItem item, int position) {
				viewHolder
						.setText(R.id.tvCounselorName, item.getName());
				viewHolder.setText(R.id.tvCounselorLocal, item
						.getLocateCN()
						+ getString(R.string.search_counselor_local_tag));
				bindGoodAt(viewHolder, item);
				CircleImageView imageView = (CircleImageView) viewHolder
						.getView(R.id.civCounselorAvatar);

				ImageUtils.displayImage(imageLoader, item.getAvatar(), imageView,
						imageOptions, imageListener);

				TextView level = (TextView) viewHolder
						.getView(R.id.tvCounselorLevel);
				AppUtils.setLevel(level, item.getLevel(),
						getResources());

				bindGrade(viewHolder, item);
				bindActions(viewHolder, item);
			}

			private void bindGoodAt(ViewHolder viewHolder,
					final CounselorDataItem item) {
				String beGoodAt = item.getBeGoodAt();
				if (TextUtils.isEmpty(beGoodAt)) {
					beGoodAt = getString(R.string.search_counselor_list_item_beGoodAt_default);
				}
				viewHolder.setText(R.id.tvCounselorGoodAt, beGoodAt);
			}

			private void bindGrade(ViewHolder viewHolder,
					final CounselorDataItem item) {
				String content = getString(
						R.string.search_counselor_list_item_grade,
						item.getGrabCount(), item.getTotalScore());
				// The first place the grab count appears in the formatted text marks where the
				// first colored span begins; the count must appear there or setSpan gets a
				// negative start.
				int start = content.indexOf(item.getGrabCount());

				// The second span starts eight characters past the end of the count and runs to
				// the end of the text.
				int start2 = start + item.getGrabCount().length() + 8;
				SpannableStringBuilder spb = new SpannableStringBuilder(content);
				spb.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.text_red_1)), start,
						start + item.getGrabCount().length() + 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spb.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.text_tab_hit)), start2,
						content.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				TextView grade = (TextView) viewHolder
						.getView(R.id.tvCounselorGrade);
				grade.setText(spb);
			}

			private void bindActions(ViewHolder viewHolder,
					final CounselorDataItem item) {
				// The custom button opens the custom-trip screen, while both the detail button and
				// the whole row open the counselor detail screen, each carrying this row's item.
				viewHolder.getView(R.id.btnStartCustom).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtils.startActivitySlideIn(
										SearchCounselorListActivity.this,
										TravelCustomActivity_.intentBuilder(
												SearchCounselorListActivity.this).withCounselor(item).build());
							}
						});

				viewHolder.getView(R.id.btnCounselorDetail).
						setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = CounselorDetailActivity_.createIntentBuilder(SearchCounselorListActivity.this).withCounselor(item).build();
								AppUtils.startActivitySlideIn(
										SearchCounselorListActivity.this,
										intent);
							}
						});

				viewHolder.getView(R.id.rlCounselorListitem).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = CounselorDetailActivity_.createIntentBuilder(SearchCounselorListActivity.this).withCounselor(item).build();
								AppUtils.startActivitySlideIn(
										SearchCounselorListActivity.this,
										intent);
								
							}
						});
			}
		};

		listView.setAdapter(adapter);
	}

	@Override
	public void onRefreshStarted(View view) {
		// Only onSuccess checks refreshPending, so a pull made during a request that then fails is
		// dropped once that failure stops the spinner.
		if (loading) {
			refreshPending = true;
			return;
		}
		page = 1;
		loadCounselors();
	}
}
