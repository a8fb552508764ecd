/*
 * Shows one hotel picture: loadPicture reads a serialized HotelPictureInfo from the launching
 * Intent, puts its name in the page header, then gives its URL to ImageUtils. The image is cached
 * in memory and on disc, shows the default avatar drawable while loading, on failure and for an
 * empty URI, and fades in through FadeInDisplayListener. loadPicture needs imageView to be bound
 * first; HotelSubLiveActivity_ binds it and calls loadPicture from onViewChanged after
 * setContentView. The lifecycle overrides only log.
 */
package com.pelrirex.mansinthe.activities.hotel;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.d.FadeInDisplayListener;
import com.pelrirex.mansinthe.model.hotel.HotelPictureInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.PageHead;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 酒店图片展示界面
 *
 */
public class HotelSubLiveActivity extends FragmentActivity {

    /**
     * Bound from the layout by HotelSubLiveActivity_ before loadPicture runs; null until then.
     */
    ImageView imageView;
    
    private HotelPictureInfo pictureInfo = null;
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadListener = new FadeInDisplayListener();
    /**
     * Built inside loadPicture, and only when a picture extra is present.
     */
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    void loadPicture() {
        readPictureInfo();
        
        PageHead head = new PageHead(this, new PageHead.PageHeadListener() {
            
            @Override
            public void onTopRightClick() {
            }
        });
        
        // With no picture extra the header keeps its default title and the image view is left as
        // the layout defines it.
        if (pictureInfo != null) {
            head.setTitle(pictureInfo.getPicName());
            
            //读取图片内容
            displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.ic_avatar_default)
            .showImageOnFail(R.drawable.ic_avatar_default)
            .showImageForEmptyUri(R.drawable.ic_avatar_default)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();
            
            // Uses the shared loader from ImageLoader.getInstance() with the options just built and the fade-in
            // listener.
            ImageUtils.displayImage(imageLoader, pictureInfo.getPicUrl(), imageView, displayOptions, loadListener);
        }
    }
    
    @Override 
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("HotelSubLiveActivity", "onResume.");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage("HotelSubLiveActivity", "onPause.");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logMessage("HotelSubLiveActivity", "onDestroy.");
    }
    
    public void readPictureInfo() {
        // Reads the extra named HotelPictureInfo; if it is absent pictureInfo stays null and
        // loadPicture skips loading.
        pictureInfo = (HotelPictureInfo)getIntent().getSerializableExtra("HotelPictureInfo");
    }
}
