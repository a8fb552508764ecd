/*
 * Shows a swipeable full-screen gallery of images, optionally paired with album items that add a
 * title, a like count and a like action. The generated subclass injects imgs, img_base, photos and
 * position, binds the views and calls onViewsReady, which creates the request helper and then sets
 * up the title bar, the pager and the page listener, in that order. A page change updates the
 * counter or dots and the item info. A like sends a request and updates the item in place, and
 * closing returns the photos list only if a like succeeded. A Handler delays the close on back and
 * restores the like count after the favored notice.
 */
package com.pelrirex.mansinthe.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.AlbumDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.net.ApiClient;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.CirclePageIndicator;
import com.pelrirex.mansinthe.views.ChildViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImgActivity extends BaseActivity {
    private static final String TAG = FullImgActivity.class.getSimpleName();
    ImageView backButton;
    TextView pagerText;
    ChildViewPager viewPager;
    /**
     * Image paths, either full URLs or names that are joined with img_base; the size of this list
     * decides the indicator style.
     */
    List<String> imgs;
    String img_base;
    /**
     * Optional album items, indexed in step with imgs; when null or empty, the title bar and the
     * like features stay off.
     */
    ArrayList<AlbumDataItem> photos;
    /**
     * Starting page index from the launch extras; it is 0 when none was passed.
     */
    int position;
    ImageView rightButton;
    RelativeLayout titleBar;
    TextView titleText;
    CirclePageIndicator pageIndicator;
    TextView likeNumText;

    private DialogApiClient requestHelper = null;
    /**
     * Set after a successful like; it decides whether closeWithResult returns the photos list.
     */
    private boolean favorChanged = false;

    // Called by the generated subclass once the views are bound.
    void onViewsReady() {
        initialize();
    }

    private void initialize() {
        initRequestHelper();
        initTitleBar();
        initPager();
        initPageListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed, and the close is posted as message 2 to run after 200 ms
                // instead of at once.
                handler.sendEmptyMessageDelayed(2, 200);
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void initPager() {
        // The adapter holds the same list instance as imgs, so its page count always matches the
        // counter text.
        viewPager.setAdapter(new ImagePagerAdapter(imgs));
        setupPager();
    }

    private void setupPager() {
        // With one image no indicator is shown, 2 to 12 images use dots, and more than 12 use
        // text: for example, 14 images at position 0 show "1/14".
        if (imgs.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            if (imgs.size() > 12) {
                pagerText.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.INVISIBLE);
                pageChangedTo(position);
            } else {
                pagerText.setVisibility(View.INVISIBLE);
                pageIndicator.setVisibility(View.VISIBLE);
                showItemInfo(position);
            }
            // The indicator is attached even when it is hidden, because onLikeClicked and
            // refreshLike read its current item.
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setCurrentItem(position);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
            showItemInfo(position);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        List<String> urls = new ArrayList<String>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        public ImagePagerAdapter(List<String> imgs) {
            this.urls = imgs;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        public View createPageView(ViewGroup container, int position) {
            // Each page is inflated fresh with no view reuse, and destroyItem removes it from the
            // container.
            View convertView = getLayoutInflater().inflate(R.layout.item_image, null);
            PhotoView pv = (PhotoView) convertView.findViewById(R.id.ivPhoto);
            ImageView defaultView = (ImageView) convertView.findViewById(R.id.ivPhotoDefault);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rlImgBg);
            // Tapping the page background closes the viewer, as does tapping the photo once it has
            // loaded.
            setBackClickListener(layout);
            loadThumb(position, defaultView);
            loadImage(R.id.ivPhoto, convertView, urls.get(position), pv, defaultView);
            container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The tag holds the page's path; isViewFromObject compares the returned view itself,
            // not the tag.
            convertView.setTag(urls.get(position));
            return convertView;
        }

        private void setBackClickListener(RelativeLayout layout) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithResult();
                }
            });
        }

        private void loadThumb(int position, ImageView iv) {
            // With img_base set, the thumbnail is base + path + "_s.jpg", so base "a/" and path
            // "7" give "a/7_s.jpg"; without it, the path is used as is.
            ImageUtils.displayIcon(TextUtils.isEmpty(img_base) ? urls.get(position) : img_base + urls.get(position) + "_s.jpg",
                    iv, R.drawable.img_default);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void loadImage(int id, View parent, String url, PhotoView pv, ImageView iv) {
        iv.setVisibility(View.VISIBLE);
        // The full-size image uses the "_b.jpg" suffix under the same rule, so base "a/" and path
        // "7" give "a/7_b.jpg".
        String href = TextUtils.isEmpty(img_base) ? url : img_base + url + "_b.jpg";
        final ImageView defaultView = iv;
        final PhotoView photoView = pv;
        final com.androidquery.AQuery aq = new com.androidquery.AQuery(parent);
        // AQuery targets the ivPhoto view and shows the pbPhoto progress view while the request
        // runs.
        final com.androidquery.AQuery pb = (com.androidquery.AQuery) aq.id(id).progress(R.id.pbPhoto);
        BitmapAjaxCallback callback = new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm,
                             AjaxStatus status) {
                log("callback url = " + url + " status = " + status.getCode() + " bm = " + bm);
                // Only a 404 keeps the thumbnail placeholder; any other status, other failures
                // included, shows the photo view.
                if (status.getCode() != 404) {
                    defaultView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                } else {
                    photoView.setVisibility(View.GONE);
                    defaultView.setVisibility(View.VISIBLE);
                }
                iv.setImageBitmap(bm);
                // A new attacher is created on every callback, so that a single tap on the
                // zoomable photo closes the viewer.
                PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
                attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        closeWithResult();
                    }
                });
            }
        };
        // The two true flags turn on memory and file caching, and the callback replaces the
        // default image handling.
        pb.image(href, true, true, 0, 0, callback);
    }

    private void log(String url) {
    }

    private void pageChangedTo(int position) {
        pagerText.setText((position + 1) + "/" + imgs.size());
        showItemInfo(position);
    }

    private void showItemInfo(int position) {
        // Cancels any pending like-count restore so that it cannot overwrite the info just shown.
        handler.removeMessages(1);
        if (photos != null && !photos.isEmpty()) {
            titleText.setText(photos.get(position).getName());
            // An empty like count is shown as "0".
            likeNumText.setText(TextUtils.isEmpty(photos.get(position).getLikeNum()) ? "0" : photos.get(position).getLikeNum());
            // Favored is the string "1"; any other value, null included, gets the unliked icon.
            if ("1".equals(photos.get(position).getFavored())) {
                likeNumText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favor_p), null, null, null);
            } else {
                likeNumText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favor_n), null, null, null);
            }
        }
    }

    private void refreshLike(int position, boolean showAnim) {
        // Skips the update when the page is no longer current, for example when a like reply
        // arrives after a swipe.
        if (position == pageIndicator.getCurrentItem()) {
            likeNumText.setText(TextUtils.isEmpty(photos.get(position).getLikeNum()) ? "0" : photos.get(position).getLikeNum());
            // When showAnim is false only the count text is restored, which undoes the favored
            // notice set in onLikeClicked.
            if (showAnim) {
                if ("1".equals(photos.get(position).getFavored())) {
                    likeNumText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favor_p), null, null, null);
                } else {
                    likeNumText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_favor_n), null, null, null);
                }
            }
        }
    }

    private void initPageListener() {
        // The listener goes on the indicator, not on the pager; pageChangedTo updates both the
        // counter text and the item info.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                pageChangedTo(position);
            }
        });
    }

    private void initTitleBar() {
        // The title bar, with its close button and like count, appears only when album items
        // exist, and back is hidden in favor of the right-hand close button.
        if (photos!=null && !photos.isEmpty()) {
            titleBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.drawable.btn_close);
            backButton.setVisibility(View.INVISIBLE);
            titleBar.setBackgroundColor(getResources().getColor(R.color.black_50));
            likeNumText.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    void closeWithResult() {
        // Without a successful like the result is left unset, so the caller receives the default
        // result.
        if (favorChanged) {
            Intent intent = new Intent();
            intent.putExtra("photos", photos);
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.fade_out);
    }

    void onLikeClicked() {
        // The index comes from the indicator, so the indicator must stay in step with the pager.
        int pos = pageIndicator.getCurrentItem();
        if (photos !=null && !photos.isEmpty()) {
            // An already liked photo sends nothing: the count is replaced by the favored notice,
            // and message 1 restores it after 2 s.
            if ("1".equals(photos.get(pos).getFavored())) {
                likeNumText.setText(getString(R.string.counselor_detail_favored));
                handler.removeMessages(1);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = pos;
                handler.sendMessageDelayed(msg, 2000);
            } else {
                likePhoto(photos.get(pos), pos);
            }
        }
    }

    private void initRequestHelper() {
        requestHelper = new DialogApiClient(this);
    }

    private void likePhoto(final AlbumDataItem item, final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", item.getId());
        // Each failure callback only dismisses the loading state, leaving the item and
        // favorChanged unchanged.
        requestHelper.showLoading(getString(R.string.counselor_album_like_photo))
                .get(ApiUrls.favorPhotoPath, params, new ApiClient.ApiCallback() {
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
                    public void onFailure(String errorString) {
                        requestHelper.cancelPending();
                    }

                    @Override
                    public void onSuccess(String body) {
                        AppUtils.logMessage(TAG, "json=" + body);
                        requestHelper.cancelPending();
                        // The count goes up by one locally, so "7" becomes "8"; parsing is left to
                        // AppUtils.parseIntSafe.
                        item.setLikeNum(String.valueOf(AppUtils.parseIntSafe(item.getLikeNum()) + 1));
                        item.setFavored("1");
                        refreshLike(position, true);
                        favorChanged = true;
                    }
                });
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 carries the page index in obj and restores that page's count
                    // without changing the icon.
                    refreshLike((Integer) msg.obj, false);
                    break;

                case 2:
                    closeWithResult();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeMessages(1);
        super.onDestroy();
    }
}
