/*
 * Shows a counselor's photo album as a paged thumbnail grid with pull-to-refresh, loads more pages
 * when the grid is scrolled to its end, and lets a signed-in user like a photo. loadPhotos is the
 * single fetch path: a pull resets page to 1, while a scroll to the end uses the page already
 * advanced by the previous response. The shared loading flag keeps two list requests from running
 * at once. Each response appends to photos and to the parallel fullImageUrls and photoNames lists,
 * and updateHasNextPage then decides whether to advance page and how the footer looks. The view
 * fields and uid must be assigned before initAll runs.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.refresh.RefreshHeaderFactory;
import com.pelrirex.mansinthe.model.Album;
import com.pelrirex.mansinthe.model.AlbumDataItem;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.adapter.CommonAdapter;
import com.pelrirex.mansinthe.utils.adapter.ViewHolder;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.FooterView;
import com.pelrirex.mansinthe.wxapi.WXEntryActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 顾问相册
 */
public class PhotosActivity extends BaseActivity implements OnRefreshListener {

    private static final String TAG = PhotosActivity.class.getSimpleName();

    PullToRefreshLayout pullToRefreshLayout;
    TextView titleView;
    GridViewWithHeaderAndFooter gridView;

    /**
     * Set from the intent extra by PhotosActivity_ and sent as the uid request parameter on every
     * page load.
     */
    String uid = null;

    /**
     * True when the last response left photos outstanding; the scroll listener only loads more
     * while it is set.
     */
    private boolean hasNextPage;
    /**
     * Page to request next. A pull resets it to 1, and updateHasNextPage advances it after each
     * response that leaves photos outstanding, so after a first response bringing 10 of 25 photos
     * it is 2.
     */
    private int page = 1;
    /**
     * Taken from the first page's response only; later pages don't update it.
     */
    private int totalCount;
    /**
     * Set while a list request is in flight and cleared by every loadPhotos callback; while it is
     * true, further loads and pulls are ignored.
     */
    private boolean loading;

    private DialogApiClient requestHelper = null;
    private CommonAdapter<AlbumDataItem> adapter = null;

    private FooterView footerView = null;
    /**
     * Backing list for the adapter, kept index-aligned with fullImageUrls and photoNames: all
     * three are cleared together on page 1 and appended in the same order.
     */
    private ArrayList<AlbumDataItem> photos = new ArrayList<AlbumDataItem>();
    private List<String> fullImageUrls = new ArrayList<String>();
    private List<String> photoNames = new ArrayList<String>();

    /**
     * Prefix for every image URL, taken only from the first page's response and reused for all
     * later pages.
     */
    private String imgUrlBase = null;

    void exit() {
        AppUtils.finishSlideOut(PhotosActivity.this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed here so the screen leaves through the slide-out finish instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Order matters: initPullToRefresh creates requestHelper, and initViews creates footerView and
     * adapter. loadPhotos and its callbacks use all three, so both must run before beginRefresh.
     */
    void initAll() {
        initPullToRefresh();
        initViews();
        beginRefresh();
        initScrollListener();
    }

    private void initPullToRefresh() {
        requestHelper = new DialogApiClient(this);
        // Only gridView is made pullable, and a pull calls onRefreshStarted on this activity.
        uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this)
                .options(Options.create().headerLayout(R.layout.header_refreash).headerTransformer(new RefreshHeaderFactory()).build())
                .theseChildrenArePullable(gridView).listener(this).setup(pullToRefreshLayout);
    }

    private void initViews() {
        titleView.setText(R.string.counselor_album_title);
        footerView = new FooterView(this);
        gridView.setSelector(R.color.transparent);
        initAdapter();
    }

    private void logMessage(String text) {
    }

    private void beginRefresh() {
        // Shows the refresh indicator for the first load; every loadPhotos callback clears it.
        pullToRefreshLayout.setRefreshing(true);
        loadPhotos();
    }

    private void initAdapter() {
        // The adapter is bound to the photos list itself, so changes to photos appear after
        // notifyDataSetChanged. It is attached to the grid only when the first page arrives.
        adapter = new CommonAdapter<AlbumDataItem>(this, R.layout.item_thumbnail, photos) {
            @Override
            protected void convert(ViewHolder viewHolder, AlbumDataItem item, int position) {
                viewHolder.setText(R.id.tvThumbNailName, item.getName());
                viewHolder.setText(R.id.tvLikeNum, item.getLikeNum());
                viewHolder.setVisibility(R.id.tvLikeNum, View.VISIBLE);
                bindImage(viewHolder, item);
                bindLike(viewHolder, item, position);
            }

            private void bindImage(ViewHolder viewHolder, AlbumDataItem item) {
                final ImageView defaultView = (ImageView) viewHolder.getView(R.id.ivThumbDefault);
                final ImageView urlView = (ImageView) viewHolder.getView(R.id.ivThumbNailUrl);
                // The thumbnail URL is base, item url, "_m." and extension: base B, url p and ext
                // jpg give Bp_m.jpg.
                String url = String.format("%s%s_m.%s", imgUrlBase, item.getUrl(), item.getExt());
                logMessage("item = " + item.getName() + " url = " + url);
                // The placeholder ivThumbDefault stays visible while loading, on failure and on
                // cancel; the real image view is shown only once a bitmap has loaded.
                ImageUtils.displayImageWithListener(url, urlView, R.drawable.img_default, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        logMessage("onLoadingStarted");
                        urlView.setVisibility(View.GONE);
                        defaultView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                        logMessage("onLoadingFailed ");
                        urlView.setVisibility(View.GONE);
                        defaultView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        logMessage("onLoadingComplete ");
                        urlView.setVisibility(View.VISIBLE);
                        defaultView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        logMessage("onLoadingCancelled ");
                        urlView.setVisibility(View.GONE);
                        defaultView.setVisibility(View.VISIBLE);
                    }
                });
            }

            private void bindLike(ViewHolder viewHolder, final AlbumDataItem item, final int position) {
                // Besides the like button, this method also makes a tap on the cell content open
                // FullImgActivity_. It passes all full-size URLs, the photo list and this
                // position, under request code 1, which onActivityResult handles.
                viewHolder.getView(R.id.rlContent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.startActivityForResultSlide(PhotosActivity.this, FullImgActivity_.newIntentBuilder(getApplicationContext())
                                .withImages(fullImageUrls).withPhotos(photos).withPosition(position).build(), 1);
                    }
                });
                final TextView likeView = (TextView) viewHolder.getView(R.id.tvLikeNum);
                // The icon reflects the liked state: favored "1" gives ic_favor_p, and anything
                // else, including null, gives ic_favor_sel.
                if ("1".equals(item.getFavored())) {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_favor_p), null, null, null);
                } else {
                    likeView.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_favor_sel), null, null, null);
                }
                likeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a signed-in user, a tap starts WXEntryActivity instead of
                        // liking.
                        if (MyApplication.getUser() == null) {
                            openLogin();
                        } else {
                            // An already liked photo isn't sent again. The count briefly shows the
                            // favored text and is restored after 2000 ms, or shows "0" when the
                            // count is empty.
                            if (!"1".equals(item.getFavored())) {
                                likePhoto(item);
                            } else {
                                likeView.setText(getString(R.string.counselor_detail_favored));
                                likeView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        likeView.setText(TextUtils.isEmpty(item.getLikeNum())
                                                ? "0" : item.getLikeNum());
                                    }
                                }, 2000);
                            }
                        }
                    }
                });
            }
        };
    }

    private void initScrollListener() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        AppUtils.logMessage(TAG, view.getLastVisiblePosition() + "=="
                                + view.getCount() + " mHasNextPage = " + hasNextPage);
                        // Loads the next page only when the grid has come to rest with its last
                        // position visible, more pages remain and no request is running.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 &&
                                hasNextPage && !loading) {
                            loadPhotos();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull during a load is ignored, and page is left as it is.
        if (loading) return;
        page = 1;
        loadPhotos();
    }

    private void loadPhotos() {
        // This second guard keeps scroll-triggered and initial loads from overlapping as well.
        if (loading) return;
        loading = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("page", String.valueOf(page));
        // Each of the four error callbacks stops the refresh indicator and clears loading, as
        // success does first, and leaves photos unchanged.
        requestHelper.get(ApiUrls.albumPath, params, new ApiClient.ApiCallback() {
            @Override
            public void onServiceError() {
                pullToRefreshLayout.setRefreshComplete();
                loading = false;
            }

            @Override
            public void onNoNetwork() {
                pullToRefreshLayout.setRefreshComplete();
                loading = false;
            }

            @Override
            public void onException(Exception e) {
                pullToRefreshLayout.setRefreshComplete();
                loading = false;
            }

            @Override
            public void onFailure(String msg) {
                pullToRefreshLayout.setRefreshComplete();
                loading = false;
            }

            @Override
            public void onSuccess(String json) {
                AppUtils.logMessage(TAG, "json=" + json);
                pullToRefreshLayout.setRefreshComplete();
                loading = false;
                Album album = AppUtils.fromJson(json, Album.class);
                // The first page replaces everything: the footer is ensured, the adapter attached,
                // the URL base and total taken, and all three lists cleared before the new items
                // are appended below.
                if (page == 1) {
                    if (gridView.getFooterViewCount() == 0) {
                        gridView.addFooterView(footerView);
                    }
                    gridView.setAdapter(adapter);
                    imgUrlBase = album.getData().getImgUrlBase();
                    photos.clear();
                    fullImageUrls.clear();
                    photoNames.clear();
                    totalCount = AppUtils.parseIntSafe(album.getData().getTotal());
                }
                photos.addAll(album.getData().getList());
                adapter.notifyDataSetChanged();
                appendPhotoUrls(album.getData().getList());
                // The check uses totalCount from page 1 against the photos now held; see
                // updateHasNextPage.
                updateHasNextPage(totalCount);
            }

            private void appendPhotoUrls(List<AlbumDataItem> photos) {
                // The parameter shadows the photos field, so this loop reads only the response's
                // items. A null or empty page adds no URLs.
                if (photos == null || photos.isEmpty()) return;
                int size = photos.size();
                for (int i = 0; i < size; i++) {
                    // The full-size URL uses "_b." where the thumbnail uses "_m.", and each entry
                    // lands at the same index as its item in photos.
                    fullImageUrls.add(String.format("%s%s_b.%s", imgUrlBase,
                            photos.get(i).getUrl(), photos.get(i).getExt()));
                    photoNames.add(photos.get(i).getName());
                }
            }
        });
    }

    /**
     * Compares the page-1 total with the photos held. With a total of 25 and 10 held, page
     * advances and the loading footer shows. Once 25 are held, the footer shows no-more, unless
     * fewer than 3 photos exist, in which case the footer is removed entirely.
     */
    private void updateHasNextPage(int total) {
        if (total > photos.size()) {
            page++;
            hasNextPage = true;
            setFooterLoading(true);
        } else {
            if (photos.size() < 3) {
                removeFooter();
            } else {
                setFooterLoading(false);
            }
            hasNextPage = false;
        }
    }

    /**
     * The parameter shadows the loading field and only selects the footer state. The footer is
     * re-added first if removeFooter took it away.
     */
    private void setFooterLoading(boolean loading) {
        if (gridView.getFooterViewCount() == 0) {
            gridView.addFooterView(footerView);
        }
        if (loading) {
            footerView.showLoading();
        } else {
            footerView.showNoMore();
        }
    }

    private void removeFooter() {
        if (gridView.getFooterViewCount() > 0) {
            // Removal errors are logged and ignored so the page update still completes.
            try {
                gridView.removeFooterView(footerView);
            } catch (Exception e) {
                AppUtils.logTag(TAG, "e =" + e);
            }
        }
    }

    private void openLogin() {
        AppUtils.startActivitySlideIn(PhotosActivity.this,
                WXEntryActivity.createIntent(PhotosActivity.this, "", "", "", 1));
    }

    /**
     * Sends the like for one item. Only on success is its count raised by one ("7" becomes "8")
     * and favored set to "1", and the redraw then swaps the icon. Failures leave the item
     * untouched.
     */
    private void likePhoto(final AlbumDataItem item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", item.getId());
        requestHelper.showLoading(getString(R.string.counselor_album_like_photo))
                .get(ApiUrls.favorPhotoPath, params, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String json) {
                        AppUtils.logMessage(TAG, "json=" + json);
                        requestHelper.cancelPending();
                        item.setLikeNum(String.valueOf(AppUtils.parseIntSafe(item.getLikeNum()) + 1));
                        item.setFavored("1");
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onServiceError() {
                        requestHelper.cancelPending();
                    }

                    @Override
                    public void onNoNetwork() {
                        requestHelper.cancelPending();
                    }

                    @Override
                    public void onException(Exception e) {
                        requestHelper.cancelPending();
                    }

                    @Override
                    public void onFailure(String msg) {
                        requestHelper.cancelPending();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply carrying a non-empty photos list replaces the grid contents;
        // fullImageUrls and photoNames are left as they were.
        if (resultCode == RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<AlbumDataItem> modifiedPhotos = (ArrayList<AlbumDataItem>)
                    data.getSerializableExtra("photos");
            if (modifiedPhotos != null && !modifiedPhotos.isEmpty()) {
                photos.clear();
                photos.addAll(modifiedPhotos);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
