/*
 * Sets up process-wide services when the app starts and keeps a few static values that other code
 * reads. onCreate first stores the application as the static context, because getUser and setUser
 * reach AppPrefs through it. It then registers with the event bus and prepares device info and the
 * image loader. Next it empties the download folder, loads the saved interval and starts the Baidu
 * map SDK before the location client is created. Service and Bugtags setup come last. The inner
 * listener turns one location fix into a saved city name, posts it as a CityInfo event and stops
 * the client.
 */
package com.pelrirex.mansinthe;

import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.bugtags.library.Bugtags;
import com.pelrirex.mansinthe.data.CityInfo;
import com.pelrirex.mansinthe.model.UserInfoBindModelDataUser;
import com.pelrirex.mansinthe.utils.AppPrefs;
import com.pelrirex.mansinthe.utils.AppServiceManager;
import com.pelrirex.mansinthe.utils.DownloadDirUtils;
import com.pelrirex.mansinthe.utils.EventBus;
import com.pelrirex.mansinthe.utils.resouce.DeviceUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {



    public LocationClient locationClient = null;
    public LocationListener locationListener = null;

    /**
     * Holds "0" until onCreate replaces it with the value stored in AppPrefs, and it is read and
     * written only through the static accessors below.
     */
    protected static String interval="0";
    public static Context context;
    @Override
    public void onCreate() { 
        super.onCreate();

        // Must come first, because getUser and setUser pass this static context to AppPrefs and
        // would hand it null if called before onCreate.
        context=this;
        EventBus.getInstance().register(this);
        DeviceUtils.init(this);

        initImageCache(this);

        DownloadDirUtils.clearDownloadDir(this);

        setInterval(AppPrefs.getInterval(this));
        // The Baidu map SDK is initialized before initLocation builds the LocationClient that
        // depends on it.
        SDKInitializer.initialize(this);
        initLocation();

        AppServiceManager.getInstance().init(getApplicationContext());
        
        initBugtags();
    }
    
    private void initBugtags() {
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 1);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable arg1) {
        // Re-installs this object as the handler of the thread that failed; the throwable itself
        // is not logged or rethrown here.
        thread.setUncaughtExceptionHandler(this); 
    }


    public static void setInterval(String i) {
    	logDebug("setInterval = "+i);
    	interval = i;
    }

    public static String getInterval() {
  
       return interval;

    }
    
    public static UserInfoBindModelDataUser getUser() {
    	
    	// Reads the stored user from preferences on every call, so nothing is held in memory
    	// between calls.
    	return AppPrefs.getUserInfo(context);
    }

    public static void setUser(UserInfoBindModelDataUser u) {
    	AppPrefs.setUserInfo(context, u);
    }

    
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Balances the register call made in onCreate.
        EventBus.getInstance().unregister(this);
    }

    private void initLocation() {
        // This only creates the client and attaches the listener; nothing here calls start, and
        // the listener calls stop after it handles a fix.
        locationClient = new LocationClient(getApplicationContext());    

        locationListener = new LocationListener();
        locationClient.registerLocationListener(locationListener);  

    }

    public class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

                StringBuffer sb = new StringBuffer();

                // 定位类型 
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    // Only GPS and network fixes add a city, so any other location type leaves the
                    // buffer empty and the previously saved name in place.
                    sb.append(location.getCity());
                   
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append(location.getCity());
                   

                } 

                // A name of two or more characters has its last character dropped before saving,
                // so a three-character city such as 上海市 is stored as 上海. An empty or one-character
                // result saves nothing.
                if(sb.length()>1){
                    // 去掉末尾的一个字符
                    String local = sb.substring(0, sb.length()-1).toString();
                    AppPrefs.setLocal(MyApplication.this, local);	
                }
                
                // This is posted on every fix, even when nothing new was saved, so subscribers may
                // receive the previously stored city.
                EventBus.getInstance().post(new CityInfo(AppPrefs.getLocal(MyApplication.this)));
                
                logDebug("location = "+sb.toString()+ " lat = "+location.getLatitude()+" long= "+location.getLongitude());
                // The client is stopped once a fix has been handled, so more updates need another
                // start.
                locationClient.stop();
        }
    }



    private void initImageCache(Context context) {
        // Resolves three folders under the app's own cache directory through StorageUtils,
        // creating them where needed.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Mansinthe/ImgCache");   
        File cacheLog = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Mansinthe/Log");
        File upload_temp = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Mansinthe/ImgUploadTemp");

        logDebug("cacheDir = "+cacheDir.getAbsolutePath());
        logDebug("cacheLog = "+cacheLog.getAbsolutePath());
        logDebug("upload_temp = "+upload_temp.getAbsolutePath());

        // 初始化图片加载配置
        ImageLoaderConfiguration imageConf = new ImageLoaderConfiguration.Builder(context).threadPoolSize(4)
                .denyCacheImageMultipleSizesInMemory() 
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .diskCacheSize(30 * 1024 * 1024) 
                .tasksProcessingOrder(QueueProcessingType.LIFO) 
                .writeDebugLogs() 
                .build();
        // The configuration built above uses four loader threads and a 2 MB LRU memory cache (2 *
        // 1024 * 1024 = 2,097,152 bytes) that keeps one size per image. It also sets a 30 MB disk
        // cache with MD5-hashed file names and LIFO order, so the most recently queued image loads
        // first.
        ImageLoader.getInstance().init(imageConf); 
    }


    /**
     * The body is empty, so every log message in this class is still built as a string but then
     * discarded.
     */
    private static void logDebug(String msg){
        // 日志输出已关闭
    }


}
