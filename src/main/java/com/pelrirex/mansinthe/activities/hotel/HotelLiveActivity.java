/*
 * Shows a hotel's photos in a paged grid with pull-to-refresh, loading ten per request and
 * appending each page as the user scrolls to the bottom. requestPictures asks for the current
 * page, and the shared requestCallback merges the result into pictures and picUrls, which the
 * adapter and the full-screen viewer read. The loading flag keeps at most one request out at a
 * time, page names the next page to fetch, and checkHasNextPage advances it after each success.
 * refreshLayout and gridView must be bound before initViews runs; the binding subclass assigns
 * them and then calls initViews.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.FullImgActivity_;
import com.pelrirex.mansinthe.model.hotel.HotelPictureInfo;
import com.pelrirex.mansinthe.model.hotel.ResHotelPictureInfo;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.PageHead;
import com.pelrirex.mansinthe.views.FooterView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;

/**
 * 酒店详情-直播
 */
public class HotelLiveActivity extends FragmentActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

    PullToRefreshLayout refreshLayout;

    GridViewWithHeaderAndFooter gridView;

    /**
     * Set while a request is out; every callback path clears it, so a failed request does not
     * block later loads.
     */
    private boolean loading;
    private boolean hasNextPage;
    private String hotelId = null;
    private int page = 1;
    /**
     * Page number sent with the request now out; onSuccess compares it with page to spot a refresh
     * that happened in the meantime.
     */
    private int requestedPage;
    /**
     * Item count from the first-page response; later pages are checked against this value.
     */
    private int total;

    private DialogApiClient httpClient = null;
    private CommonAdapter<HotelPictureInfo> pictureAdapter = null;
    private FooterView footerView = null;
    private List<HotelPictureInfo> pictures = new ArrayList<HotelPictureInfo>();
    /**
     * Kept in step with pictures, one URL per item in the same order, so a grid position indexes
     * the matching image in the full-screen viewer.
     */
    private List<String> picUrls = new ArrayList<String>();

    void exit() {
        AppUtils.finishSlideOut(this);
    }

    /**
     * Returning true without calling super keeps the default back handling from also running, so
     * the slide-out finish is the only effect of the back key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    void initViews() {
        AppUtils.logMessage("HotelLiveActivity", "afterViews");
        // The hotel id must be read before initData below sends the first request that carries it.
        readHotelId();

        PageHead head = new PageHead(this, new PageHead.PageHeadListener() {

            @Override
            public void onTopRightClick() {
            }
        });
        head.setTitle(R.string.hotel_live_title);
        // Created before initData, since requestPictures sends through it straight away.
        httpClient = new DialogApiClient(this);
        ActionBarPullToRefresh.from(this)
                .options(Options.create().headerLayout(R.layout.header_refreash).headerTransformer(new RefreshHeaderFactory()).build())
                .theseChildrenArePullable(gridView)
                .listener(this)
                .setup(refreshLayout);

        footerView = new FooterView(this);
        footerView.setBackgroundResource(R.color.black_img);
        gridView.setSelector(R.color.transparent);
        // The adapter must exist before the first response arrives, because onSuccess attaches it
        // to the grid on page 1.
        initAdapter();
        initData();
    }

    private void initData() {
        // Shows the refresh indicator for the first load; every callback path hides it again.
        refreshLayout.setRefreshing(true);
        AppUtils.logMessage("HotelLiveActivity", "initData.");
        requestPictures();
    }

    private void initAdapter() {
        AppUtils.logMessage("HotelLiveActivity", "initAdapter.");
        pictureAdapter = new CommonAdapter<HotelPictureInfo>(this, R.layout.item_thumbnail, pictures) {
            @Override
            protected void convert(ViewHolder viewHolder, HotelPictureInfo item, int position) {
                AppUtils.logMessage("HotelLiveActivity", "convert url=" + item.getPicUrl() + ",name=" + item.getPicName() + ",position=" + position);
                viewHolder.setText(R.id.tvThumbNailName, item.getPicName());
                ImageUtils.displayIcon(item.getPicUrl(), (ImageView) viewHolder.getView(R.id.ivThumbNailUrl), 0);
            }
        };
        initListeners();
    }

    private void logDebug(String msg) {
    }

    private void initListeners() {
        gridView.setOnItemClickListener(this);
        // Loading more is checked only when scrolling comes to rest, not on every scroll frame.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        logDebug("SCROLL_STATE_IDLE");
                        logDebug(absListView.getLastVisiblePosition() + "==" + absListView.getCount() + " mHasNextPage = " + hasNextPage);
                        //已经滑动到底部,考虑到Footer的存在，所以最后一个children看做itemCount - 1
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            //还有更多数据且没有在加载中
                            if (hasNextPage && !loading) {
                                requestPictures();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        // Resetting page makes the next success clear the lists and start over. If a request is
        // already out, requestPictures below does nothing, and onSuccess later sends page 1
        // itself.
        page = 1;
        AppUtils.logMessage("HotelLiveActivity", "onRefreshStarted.");
        requestPictures();
    }

    private void requestPictures() {
        // Calls made while a request is out are dropped, not queued.
        if (!loading) {
            loading = true;
            requestedPage = page;
            Map<String, String> params = new HashMap<String, String>();
            params.put("hotelId", hotelId);
            params.put("page", page + "");
            // Page size 10 sets the step checkHasNextPage works with: with total 25, successive
            // successes bring the list to 10, 20 and 25 items.
            params.put("pageSize", "10");
            httpClient.get(ApiUrls.hotelLivePath, params, requestCallback);
        }
    }

    private ApiClient.ApiCallback requestCallback = new ApiClient.ApiCallback() {

        @Override
        public void onException(Exception e) {
            // On any failure page is left as it was, so the next scroll to the bottom asks for the
            // same page again.
            refreshLayout.setRefreshComplete();
            loading = false;
        }

        @Override
        public void onNoNetwork() {
            refreshLayout.setRefreshComplete();
            loading = false;
        }

        @Override
        public void onServiceError() {
            refreshLayout.setRefreshComplete();
            loading = false;
        }

        @Override
        public void onFailure(String e) {
            refreshLayout.setRefreshComplete();
            loading = false;
        }

        @Override
        public void onSuccess(String json) {
            AppUtils.logMessage("HotelLiveActivity", "json=" + json);
            // A pull reset the page while this request was out, so send the page-1 request now.
            if (requestedPage != page) {
                loading = false;
                requestPictures();
                return;
            }
            ResHotelPictureInfo response = AppUtils.fromJson(json, ResHotelPictureInfo.class);
            // A first page replaces the list instead of appending to it, so a refresh does not
            // duplicate items.
            if (page == 1) {
                if (gridView.getFooterViewCount() == 0) {
                    gridView.addFooterView(footerView);
                }
                gridView.setAdapter(pictureAdapter);
                pictures.clear();
                picUrls.clear();
                total = response.getData().getTotal();
            }

            pictures.addAll(response.getData().getList());
            pictureAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshComplete();
            addPicUrls(response.getData().getList());
            loading = false;
            // Must run after pictures is updated, because it compares total with the new item
            // count.
            checkHasNextPage(total);
        }

        private void addPicUrls(List<HotelPictureInfo> list) {
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    picUrls.add(list.get(i).getPicUrl());
                }
            }
        }

    };

    /**
     * With total 25 and 10 per page, page goes 2, then 3; after the third page 25 > 25 fails, so
     * hasNextPage turns false and the footer shows no more. With total 2 the footer is removed
     * instead, since fewer than 3 items are shown.
     */
    private void checkHasNextPage(int total) {
        if (total > pictures.size()) {
            page++;
            hasNextPage = true;
            // page advances only here, after a success that still leaves items to fetch.
            updateFooterState(true);
        } else {
            if (pictures.size() < 3) {
                removeFooter();
            } else {
                updateFooterState(false);
            }
            hasNextPage = false;
        }
    }

    private void updateFooterState(boolean hasNextPage) {
        // Adds the footer back if removeFooter took it away after an earlier short result.
        int size = gridView.getFooterViewCount();
        AppUtils.logMessage("HotelLiveActivity", "size = " + size);
        if (size == 0) {
            gridView.addFooterView(footerView);
        }
        if (hasNextPage) {
            footerView.showLoading();
        } else {
            footerView.showNoMore();
        }
    }

    private void removeFooter() {
        int size = gridView.getFooterViewCount();
        AppUtils.logMessage("HotelLiveActivity", "size = " + size);
        if (size > 0) {
            // A failed removal is only logged, so the loaded items still show.
            try {
                gridView.removeFooterView(footerView);
            } catch (Exception e) {
                AppUtils.logTag("HotelLiveActivity", "e =" + e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("HotelLiveActivity", "onResume.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage("HotelLiveActivity", "onPause.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logMessage("HotelLiveActivity", "onDestroy.");
    }

    public void readHotelId() {
        // Stays null if the intent lacks this extra; the value is then put into the request
        // parameters as is.
        hotelId = getIntent().getStringExtra("mHotelId");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        AppUtils.logMessage("HotelLiveActivity", "onItemClick.");
        // The footer cell and any position past the loaded items are ignored; other positions open
        // the viewer at that index in picUrls.
        if (!(view instanceof FooterView) && position < pictures.size()) {
            FullImgActivity_.FullImgIntentBuilder builder = FullImgActivity_.newIntentBuilder(this);
            builder.withImages(picUrls);
            builder.withPosition(position);
            AppUtils.startActivitySlideIn(this, builder.build());
        }

    }

}
