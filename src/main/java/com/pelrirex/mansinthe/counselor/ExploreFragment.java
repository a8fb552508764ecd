/*
 * Builds the explore screen: once the views are bound, it reads the cached counselor for the
 * current user. It then asks an ExploreNavigator to load the explore configuration and, on
 * success, rebuilds the content list with an optional banner slider followed by one inflated card
 * per list entry. The navigator created in loadExploreConfig is shared state: cards hand their
 * clicks and fallback icons to it, and some banner clicks use it too. Otto bus events refresh or
 * clear the cached counselor between loads; initData registers for them and onDestroyView
 * unregisters.
 */
package com.pelrirex.mansinthe.counselor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.WebViewActivity_;
import com.pelrirex.mansinthe.data.BoolFlag;
import com.pelrirex.mansinthe.data.UserId;
import com.pelrirex.mansinthe.db.OfflineObject;
import com.pelrirex.mansinthe.model.explore.ExploreConfigModel;
import com.pelrirex.mansinthe.model.explore.ExploreConfigModelData;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselor;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.ExploreNavigator;
import com.pelrirex.mansinthe.utils.SerializationUtils;
import com.pelrirex.mansinthe.utils.cache.OfflineDataStore;
import com.pelrirex.mansinthe.utils.net.DialogApiClient;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.BannerSliderView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.io.IOException;
import java.util.List;

/**
 * Acts as the click listener for every banner slide it creates.
 */
public class ExploreFragment extends Fragment implements BaseSliderView.OnSliderClickListener {
    /**
     * Pixel width of the screen, read in initData and used to derive the banner height.
     */
    private int screenWidth;

    /**
     * Stays null until the first loadExploreConfig call; cards and icons are built only from that
     * call's success callback, after it has been assigned.
     */
    private ExploreNavigator configLoader;
    /**
     * Consultant read from the offline cache; null when no cache entry exists, when the cached
     * data is empty, or after an unbind event.
     */
    private MyCounselorsDataItem counselor = null;

    private OfflineDataStore offlineCache;
    private DialogApiClient apiClient;

    /**
     * These view fields are assigned by a subclass once the layout exists, before initViews runs.
     */
    TextView titleText;
    ImageView backButton;
    ProgressBar progressBar;
    ScrollView scrollView;
    LinearLayout contentLayout;
    private SliderLayout bannerSlider;


    /**
     * Entry point called after the view fields are set; the setup steps read them, so it must not
     * run earlier.
     */
    void initViews() {
        setupFragment();
    }

    private void setupFragment() {
        // initData comes first because it sets screenWidth, the cache and the bus registration
        // that later loading depends on.
        initData();
        initTitleBar();
        setupListeners();
    }

    private void logDebug(String msg) {
    }

    /**
     * Not called within this class; it reloads the counselor from cache when none is held, then
     * builds a fresh navigator for it and starts loading with false as the last argument.
     */
    public void loadExploreConfig() {
        if (counselor == null) loadCounselorFromCache();
        configLoader = new ExploreNavigator(getActivity(), counselor);
        configLoader.loadExploreConfig(new ExploreNavigator.ExploreConfigCallback() {
            @Override
            public void onLoadStart() {
                // While loading, the spinner replaces the content list.
                progressBar.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed() {
                // On failure the content is shown again with whatever it held before, since
                // nothing is cleared here.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadSuccess(ExploreConfigModel exploreConfig) {
                showExploreData(exploreConfig.getData());
            }
        }, false);
    }

    private void showExploreData(ExploreConfigModelData expData) {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Clearing first means a repeated load replaces the banner and cards instead of appending
        // a second set.
        contentLayout.removeAllViews();
        // The banner is added before the cards so it sits at the top of the list.
        addBanner(expData.getBanner());
        addExploreItems(expData.getList());
    }


    private void addExploreItems(List<ExploreConfigModelData.ListEntity> list) {
        for (int i = 0, s = list.size(); i < s; i++) {
            addExploreItem(list.get(i));
        }
    }

    /**
     * Adds nothing when the list is null or empty.
     */
    private void addBanner(List<ExploreConfigModelData.BannerEntity> bannerList) {
        if (bannerList != null && bannerList.size() > 0) {
            // banner height keeps a 16:7 aspect ratio
            int h = (int) (screenWidth / 2.2857142857142856);
            bannerSlider = new SliderLayout(getActivity());
            bannerSlider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, h));
            // Auto-cycle is stopped here and only restarted in addBannerSlides when there are at
            // least two slides.
            bannerSlider.stopAutoCycle();
            bannerSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
            bannerSlider.setCustomAnimation(new DescriptionAnimation());
            contentLayout.addView(bannerSlider);
            addBannerSlides(bannerList);
        }


    }

    @Override
    public void onStop() {
        // Stops automatic paging when the fragment is no longer visible; bannerSlider is null if
        // no banner was ever shown.
        if (null != bannerSlider) bannerSlider.stopAutoCycle();
        super.onStop();
    }

    private void addBannerSlides(List<ExploreConfigModelData.BannerEntity> bannerList) {
        int bannerCount = bannerList.size();
        // With one slide the indicator is hidden and paging stays off; with two or more, both are
        // turned on.
        if (bannerCount < 2) {
            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            bannerSlider.stopAutoCycle();
        } else {
            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
            bannerSlider.startAutoCycle();
        }
        for (int i = 0; i < bannerCount; i++) {
            logDebug("i = " + i);
            BannerSliderView slider = new BannerSliderView(getActivity());
            slider.image(bannerList.get(i).getImg())
                    .empty(R.drawable.bg_banner_default)
                    .error(R.drawable.bg_banner_default)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            if (!TextUtils.isEmpty(bannerList.get(i).getTitle())) slider.description(bannerList.get(i).getTitle());
            // Each slide's bundle carries link, type and s_type as strings so onSliderClick can
            // route without the entity.
            slider.getBundle().putString("link", bannerList.get(i).getLink());
            // A missing or empty type is stored as "0", which onSliderClick treats as a web link.
            slider.getBundle().putString("type", TextUtils.isEmpty(bannerList.get(i).getType()) ? "0" : bannerList.get(i).getType());
            slider.getBundle().putString("s_type", bannerList.get(i).getSType());

            bannerSlider.addSlider(slider);
        }
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        // Concatenating with an empty string turns a missing bundle value into the text "null", so
        // the equals checks below never see null.
        String link = "" + baseSliderView.getBundle().get("link");
        String type = "" + baseSliderView.getBundle().get("type");
        logDebug("type = " + type);
        String sType = "" + baseSliderView.getBundle().get("s_type");
        // Type "0" opens the link in the web view activity with a slide-in transition; type "1"
        // with s_type "0" hands off to the navigator; any other combination does nothing.
        if (type.equals("0")) {
            if (!TextUtils.isEmpty(link)) {
                Intent intent = WebViewActivity_.intentBuilder(getActivity()).url(link).get();
                AppUtils.startActivitySlideIn(getActivity(), intent);
            }
        } else if (type.equals("1") && sType.equals("0") && configLoader != null) {
            configLoader.openTravelCustom();
        }

    }

    private void addExploreItem(final ExploreConfigModelData.ListEntity listEntity) {
        // Inflated without a parent, so the layout params below supply the full width and the 15
        // dp top margin.
        View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_explore, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.dpToPx(getActivity(), 15.0F);
        loadBackground(itemView, listEntity);
        loadIcon(itemView, listEntity);
        bindTexts(itemView, listEntity);
        // Click handling for the card is delegated to the navigator.
        configLoader.bindEntryClick(itemView, listEntity);
        contentLayout.addView(itemView, layoutParams);
    }

    private void loadBackground(View itemView, ExploreConfigModelData.ListEntity listEntity) {
        // With no background URL, the background image is removed from the layout.
        if (TextUtils.isEmpty(listEntity.getBgImg())) {
            itemView.findViewById(R.id.ivExploreBg).setVisibility(View.GONE);
        } else {
            final ImageView bgView = (ImageView) itemView.findViewById(R.id.ivExploreBg);
            ImageUtils.displayImageWithListener(listEntity.getBgImg(), bgView, 0, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // The background stays hidden until its bitmap finishes loading and is hidden
                    // again on failure or cancel, so the card shows no blank image area.
                    bgView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    bgView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    bgView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    bgView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void bindTexts(View itemView, ExploreConfigModelData.ListEntity listEntity) {
        TextView titleText = (TextView) itemView.findViewById(R.id.tvExploreTitle);
        TextView subTitleText = (TextView) itemView.findViewById(R.id.tvExploreSubTitle);
        titleText.setText(listEntity.getTitle());
        subTitleText.setText(listEntity.getSubTitle());
    }

    private void loadIcon(View itemView, ExploreConfigModelData.ListEntity listEntity) {
        final ImageView iconView = (ImageView) itemView.findViewById(R.id.ivExploreIcon);
        // Without an icon URL the navigator picks an icon from the entry type.
        if (TextUtils.isEmpty(listEntity.getIcon())) {
            configLoader.setTypeIcon(iconView, listEntity.getType());
        } else {
            ImageUtils.displayImageWithListener(listEntity.getIcon(), iconView, 0, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Unlike the background, the icon uses INVISIBLE, keeping its space in the
                    // layout while loading or after a failure.
                    iconView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    iconView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    iconView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    iconView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void setupListeners() {

    }

    @Override
    public void onPause() {
        logDebug("onPause");
        super.onPause();
    }

    private void initTitleBar() {
        titleText.setText(R.string.explore_title);
        backButton.setVisibility(View.GONE);
    }

    private void initData() {
        screenWidth = AppUtils.getScreenWidth(getActivity());
        // From here the subscriber methods below receive bus events; onDestroyView unregisters,
        // pairing one register with one unregister per view lifecycle.
        EventBus.getInstance().register(this);

        offlineCache = OfflineDataStore.getInstance(getActivity());
        apiClient = new DialogApiClient(getActivity());
        loadCounselorFromCache();
    }

    private void loadCounselorFromCache() {
        // Cleared first so a missing cache entry or a failed read leaves counselor null rather
        // than a stale value.
        counselor = null;
        try {
            // The cache key is per user: "my_counselor_" followed by the current user's uid, for
            // example my_counselor_42.
            OfflineObject offlineObject = offlineCache.getOfflineObject("my_counselor_" + MyApplication.getUser().getUid());
            if (offlineObject != null) {
                MyCounselor mc = (MyCounselor) SerializationUtils.deserialize(offlineObject.getValue());
                // A cached object without data leaves counselor null.
                if (null != mc.getData()) {
                    counselor = mc.getData().getConsultant();
                }
            }
        } catch (IOException e) {
            // Read and class errors are only logged; the fragment continues with no counselor.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @com.squareup.otto.Subscribe
    public void bindCounselorRefresh(BoolFlag flag) {
        loadCounselorFromCache();
    }

    @com.squareup.otto.Subscribe
    public void unBindCounselorRefresh(UserId unBind) {
        logDebug("unBindCounselorRefresh uid = " + unBind.getUid());
        counselor = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters after the view is gone, matching the registration in initData.
        EventBus.getInstance().unregister(this);
    }
}
