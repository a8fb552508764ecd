package com.pelrirex.mansinthe.activities.hotel;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.d.FadeInDisplayListener;
import com.pelrirex.mansinthe.model.hotel.HotelPictureInfo;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.PageHead;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.d_2;

/**
 * 酒店图片展示界面
 *
 */
public class HotelSubLiveActivity extends FragmentActivity {

    ImageView imageView;
    
    private HotelPictureInfo pictureInfo = null;
    private com.d.a.b.f.a_2 loadListener = new FadeInDisplayListener();
    private c_2 displayOptions = null;
    private d_2 imageLoader = d_2.a();
    
    /**
     * Called once the layout is set and imageView is bound; reads the intent extra first because
     * the title and image URL both come from it.
     */
    void loadPicture() {
        readPictureInfo();
        
        PageHead head = new PageHead(this, new PageHead.PageHeadListener() {
            
            @Override
            public void onTopRightClick() {
            }
        });
        
        // With no "HotelPictureInfo" extra the header stays untitled and nothing is loaded into
        // imageView.
        if (pictureInfo != null) {
            head.setTitle(pictureInfo.getPicName());
            
            //读取图片内容
            displayOptions = new c_2.a_2()
            .b(true)
            .c(true)
            .a(R.drawable.ic_avatar_default)
            .c(R.drawable.ic_avatar_default)
            .b(R.drawable.ic_avatar_default)
            .a(d.EXACTLY_STRETCHED)
            .a();
            
            // Uses the shared loader from d_2.a() with the options just built and the fade-in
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
        // Expects a HotelPictureInfo under the key "HotelPictureInfo"; a missing extra leaves
        // pictureInfo null.
        pictureInfo = (HotelPictureInfo)getIntent().getSerializableExtra("HotelPictureInfo");
    }
}
