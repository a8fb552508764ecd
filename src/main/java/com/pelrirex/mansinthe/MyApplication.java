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
import com.d.a.a.a.b.c;
import com.d.a.a.b.a.b_2;
import com.d.a.b.a.g;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.d.a.c.f;

import java.io.File;

/**
 * Registered as its own UncaughtExceptionHandler; the handler only re-registers itself on the
 * failing thread.
 */
public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {



    public LocationClient locationClient = null;
    public LocationListener locationListener = null;

    /**
     * Stays "0" until onCreate loads the stored value from AppPrefs.
     */
    protected static String interval="0";
    public static Context context;
    @Override
    public void onCreate() { 
        super.onCreate();

        // Set first because getUser and setUser read this static context. Before onCreate runs
        // they would pass a null context.
        context=this;
        EventBus.getDefault().register(this);
        DeviceUtils.init(this);

        initImageCache(this);

        // The download directory is emptied on every process start.
        DownloadDirUtils.clearDownloadDir(this);

        setInterval(AppPrefs.getInterval(this));
        // The Baidu SDK is initialised before the LocationClient is built in initLocation.
        SDKInitializer.initialize(this);
        initLocation();

        AppServiceManager.getInstance().initService(getApplicationContext());
        
        initBugtags();
    }
    
    private void initBugtags() {
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 1);
    }

    @Override
    public void uncaughtException(Thread arg0, Throwable arg1) {
        arg0.setUncaughtExceptionHandler(this); 
    }


    public static void setInterval(String i) {
    	logDebug("setInterval = "+i);
    	interval = i;
    }

    public static String getInterval() {
  
       return interval;

    }
    
    public static UserInfoBindModelDataUser getUser() {
    	
    	return AppPrefs.getUserInfo(context);
    }

    public static void setUser(UserInfoBindModelDataUser u) {
    	AppPrefs.setUserInfo(context, u);
    }

    
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
    }

    private void initLocation() {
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
                    sb.append(location.getCity());
                   
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    sb.append(location.getCity());
                   

                } 

                // Only a city longer than one character is stored, with its last character
                // dropped. A 3-character city is saved as 2 characters.
                if(sb.length()>1){
                    // 去掉末尾的一个字符
                    String local = sb.substring(0, sb.length()-1).toString();
                    AppPrefs.setLocal(MyApplication.this, local);	
                }
                
                // Posted on every fix, even when no city was read. In that case the previously
                // stored value is sent.
                EventBus.getDefault().post(new CityInfo(AppPrefs.getLocal(MyApplication.this)));
                
                logDebug("location = "+sb.toString()+ " lat = "+location.getLatitude()+" long= "+location.getLongitude());
                // Stops the client after the first result, so each start gives one fix.
                locationClient.stop();
        }
    }



    private void initImageCache(Context context) {
        File cacheDir = f.b(getApplicationContext(), "Mansinthe/ImgCache");   
        File cacheLog = f.b(getApplicationContext(), "Mansinthe/Log");
        File upload_temp = f.b(getApplicationContext(), "Mansinthe/ImgUploadTemp");

        logDebug("cacheDir = "+cacheDir.getAbsolutePath());
        logDebug("cacheLog = "+cacheLog.getAbsolutePath());
        logDebug("upload_temp = "+upload_temp.getAbsolutePath());

        // 初始化图片加载配置
        e_2 imageConf = new e_2.a_2(context).a(4)
                .a() 
                .a(new c())
                .a(new b_2(2 * 1024 * 1024))
                .b(30 * 1024 * 1024) 
                .a(g.LIFO) 
                .b() 
                .c();
        // In the configuration above, 2 * 1024 * 1024 = 2,097,152 and 30 * 1024 * 1024 =
        // 31,457,280.
        d_2.a().a(imageConf); 
    }


    /**
     * A no-op, but callers still build their message strings.
     */
    private static void logDebug(String msg){
        // 日志输出已关闭
    }


}
