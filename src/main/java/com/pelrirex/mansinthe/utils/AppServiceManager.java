/*
 * Installs a singleton as the process-wide uncaught-exception handler. When a crash reaches it, it
 * starts a thread that shows a toast, fills a shared map with the app version and Build fields,
 * writes those plus the stack traces to a timestamped log file, waits three seconds and kills the
 * process. init must run before any crash, because handleException uses the Context stored there.
 * The handler that was in place before init is kept and called only when handleException declines,
 * which happens only for a null throwable.
 */
package com.pelrirex.mansinthe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.pelrirex.mansinthe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常管理器
 */
public class AppServiceManager implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AppServiceManager instance = new AppServiceManager();
    private Context context;
    //用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    //用于格式化日期,作为日志文件名的一部分
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private AppServiceManager() {
    }

    public static AppServiceManager getInstance() {
        return instance;
    }

    /**
     * Call this once. A second call would read this instance back as the previous default handler.
     */
    public void init(Context context) {
        this.context = context;
        // 获取系统默认的 UncaughtExceptionHandler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 将当前实例设为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The handler delegates only if handleException declines and a previous handler exists.
        // Every other case, including a declined throwable with no previous handler, ends in the
        // kill path.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause leaves the toast thread time to display before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                log("error : " + e);
            }
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // Runs only if killProcess has not already ended the process.
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息并保存日志.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }

        // A toast needs a thread with a Looper, so a new thread prepares one. Looper.loop then
        // blocks for good, so the thread lives until the process dies.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // 弹出提示用户退出程序
                Toast.makeText(context, R.string.crash_warn, Toast.LENGTH_LONG).show();
                Looper.loop();

            }
        }.start();
        //收集设备参数信息
        collectDeviceInfo(context);
        //保存日志文件
        saveCrashLog(ex);
        // Returns true even when the log write failed, so every non-null throwable leads to the
        // process being killed.
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null", so the map holds no null
                // values.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            log("an error occured when collect package info" + e);
        }

        // Reads every declared field of Build reflectively and stores each value's toString under
        // the field name. A field that throws, such as one with a null value or an instance field
        // read with a null target, is logged and skipped. The map is never cleared, so repeated
        // calls overwrite entries by key.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                log(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                log("an error occured when collect crash info " + e);
            }
        }
    }

    /**
     * 保存崩溃日志
     *
     * @return 日志文件名称,写入失败时为 null
     */
    private String saveCrashLog(Throwable ex) {
        //先将App、设备信息保存
        StringBuffer sb = new StringBuffer();
        // HashMap iteration gives these key=value lines no fixed order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        // 获取异常栈信息
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // Each cause is printed again as its own full trace, after the top-level trace.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            // The name has the form crash-yyyy-MM-dd-HH-mm-ss-<epoch millis>.log. The millisecond
            // part keeps two crashes within the same second from sharing a name.
            fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
            File logDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, "Mansinthe/Log");
            FileOutputStream fos = new FileOutputStream(logDir.getAbsolutePath() + "/" + fileName);
            // getBytes uses the platform default charset.
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            log("an error occured while writing file..." + e);
            fileName = null;
        }
        return fileName;
    }

    /**
     * Has no body, so every message passed to it is discarded.
     */
    private void log(String msg) {
    }

}
