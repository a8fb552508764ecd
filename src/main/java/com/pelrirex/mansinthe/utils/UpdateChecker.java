/*
 * Compares a version file on the server with the installed version code and, when the server's is
 * higher, offers the new APK in a dialog that shows a web page. checkForUpdate fetches on a
 * background thread and reaches the UI only through handler messages: 1 and 2 show and dismiss a
 * progress dialog around the fetch, 3 reports a failed fetch, 4 opens the update dialog, 5 reports
 * that no update is needed, and 6 refocuses the dialog's left button. In silent mode only the
 * update dialog ever appears. The download uses the system DownloadManager, or UpgradeService when
 * that manager or the storage it needs is unavailable.
 */
package com.pelrirex.mansinthe.utils;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.dlg.ADWebViewDialog;
import com.pelrirex.mansinthe.service.UpgradeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UpdateChecker {
	private Context context;
	private ProgressDialog progressDialog=null;
	private boolean silent=false;//是否静默式的更新，无提示
	private DialogFactory dialogFactory;
	private ADWebViewDialog updateDialog;

	private void logMessage(String msg){
	}

	public UpdateChecker(Context context, boolean silent){
		this.context=context;
		this.dialogFactory=new DialogFactory(context);
		this.silent=silent;
	}

	/**
	 * Set by fetchServerVersion; checkForUpdate reads newVerCode, and the update dialog's confirm
	 * button reads downloadUrl.
	 */
	private int newVerCode=0;
	private String newVerName="";
	private String downloadUrl="";

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs UpdateChecker,
	 * which must have a Looper, normally the main thread; all dialog work runs here.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Message 1 is ignored when silent, so the later message 2 finds progressDialog null
			// and does nothing.
			if(msg.what==1 && !silent){

				progressDialog = new ProgressDialog(context);
				progressDialog.setTitle(context.getString(R.string.update_querying));
				progressDialog.setMessage(context.getString(R.string.update_waiting));
				progressDialog.show();
			}
			else if(msg.what==2){
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
			}
			else if(msg.what==3){
				String text = context.getString(R.string.update_err_noupdateinfo);
				dialogFactory.messageDialog(text).show();
			}
			else if(msg.what==4){
				showUpdateDialog();
			}
			else if(msg.what==5){
				showNoUpdateDialog();
			}
			else if(msg.what==6){
				flashUpdateDialog();
			}
		}
	};

	/**
	 * Fetching and comparing run off the UI thread. Example: server verCode "25" with 24 installed
	 * sends 4, and with 25 installed sends 5. Silent mode drops 3 and 5 but still sends 4.
	 */
	public void checkForUpdate(){
		new Thread(){
			public void run(){
				if(fetchServerVersion()){
					int localVerCode=getLocalVersionCode();
					logMessage("vercode = "+localVerCode +"new vercode = "+newVerCode);
					if(newVerCode>localVerCode){
						handler.sendEmptyMessage(4);
					}else{
						if(!silent)handler.sendEmptyMessage(5);
					}
				}
				else{
					if(!silent)handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Reached only through message 6, which showUpdateDialog posts after assigning updateDialog.
	 * One second after the dialog opens, this focuses the cancel button and hides and re-shows it.
	 */
	private void flashUpdateDialog() {
		updateDialog.getLeftButton().requestFocus();
		updateDialog.getLeftButton().setVisibility(View.GONE);
		updateDialog.getLeftButton().setVisibility(View.VISIBLE);
	}

	private void showNoUpdateDialog(){
		String text = context.getString(R.string.update_noneedupdate);
		dialogFactory.messageDialog(text).show();
	}

	private void showUpdateDialog(){

		// The timestamp query value makes each request URL differ from the previous one.
		updateDialog = new ADWebViewDialog(context,ApiUrls.mobileBaseUrl + "/mobile/version/update_info_android.html?t=" + DateUtils.getTimeStamp());
		updateDialog.setLeftButton(context.getString(R.string.cancel),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}

		});

		updateDialog.setRightButton(context.getString(R.string.update_do), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// downloadUrl holds the value fetchServerVersion stored before message 4 was sent.
				downloadApk(downloadUrl);
				updateDialog.dismiss();
			}

		});
		updateDialog.show();
		handler.sendEmptyMessageDelayed(6,1000);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void downloadApk(String downloadUrl) {
		String downloadsPackage = "com.android.providers.downloads";
		PackageManager pm = context.getPackageManager();
		// Reads the enabled setting of the system downloads provider package; any of the disabled
		// states below sends the download to UpgradeService.
		int state = pm.getApplicationEnabledSetting(downloadsPackage);

		// 系统下载管理器被禁用时改用自己的升级服务
		if (state == pm.COMPONENT_ENABLED_STATE_DISABLED || state == pm.COMPONENT_ENABLED_STATE_DISABLED_USER || state == 4 /* COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED */) {
			startUpgradeService(downloadUrl);
			return;
		}

		// When storage is mounted, the APK goes to the public Mansinthe/app/download folder, the
		// same path DownloadDirUtils clears. Otherwise the app's own external Downloads directory
		// must already exist or be creatable, or the service fallback is used.
		boolean storageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!storageAvailable) {
			boolean foundDir = false;
			File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				logMessage("Failed to get external storage files directory");
			} else if (dir.exists()) {
				if (dir.isDirectory()) {
					foundDir = true;
				} else {
					logMessage(dir.getAbsolutePath() + " already exists and is not a directory");
				}
			} else {
				if (dir.mkdirs()) {
					foundDir = true;
				} else {
					logMessage("Unable to create directory: " + dir.getAbsolutePath());
				}
			}
			if (!foundDir) {
				startUpgradeService(downloadUrl);
				return;
			}
		}

		DownloadManager downMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		// Notification visibility is set only on versions above GINGERBREAD_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		if (storageAvailable) {
			request.setDestinationInExternalPublicDir("Mansinthe/app/download", "Mansinthe.apk");
		} else {

			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "Mansinthe.apk");
		}
		request.setTitle(context.getString(R.string.app_name));
		request.setDescription(context.getString(R.string.update_waiting));
		request.setMimeType("application/vnd.android.package-archive");
		// enqueue returns at once, and the system download service carries on with the transfer.
		downMgr.enqueue(request);
	}

	/**
	 * Starts UpgradeService with action "start" and the "url" extra, unless
	 * AppUtils.isServiceRunning reports it already running; in that case the request is dropped.
	 */
	private void startUpgradeService(String downloadUrl) {
		if (!AppUtils.isServiceRunning(context, UpgradeService.class.getName())) {
			Intent intent = new Intent(context, UpgradeService.class);
			intent.setAction("start");
			intent.putExtra("url", downloadUrl);
			context.startService(intent);
		}
	}

	/**
	 * Message 1 is sent before the request and message 2 after it on every path, so the progress
	 * dialog is always dismissed. Expects JSON with string fields "verCode" (parsed to int),
	 * "verName" and "url"; any network or JSON error returns false.
	 */
	public boolean fetchServerVersion(){
		boolean result = true;
		try{
			String url=ApiUrls.mobileBaseUrl + "/mobile/version/version_android.txt";
			Log.i("getServerVerCode",url);
			handler.sendEmptyMessage(1);
			String json=readUrl(url);
			JSONObject versionJson=new JSONObject(json);
			try{
				newVerCode=Integer.parseInt(versionJson.getString("verCode"));
				newVerName=versionJson.getString("verName");
				downloadUrl=versionJson.getString("url");
			}catch(Exception e){
				// "url" is the last field read, so a failure in this block leaves downloadUrl at
				// its earlier value. While that is still the initial empty string, the fetch is
				// marked failed and newVerCode becomes -1.
				if(downloadUrl.equals("")){
					newVerCode=-1;
					newVerName="";
					downloadUrl="";
					result = false;
				}
			}
		}catch(Exception e){
			result = false;
		}
		handler.sendEmptyMessage(2);
		return result;
	}

	/**
	 * Uses a 10 s connection timeout and a 15 s read timeout and rejoins lines with "\n". With no
	 * entity the result is an empty string, which JSONObject rejects, so fetchServerVersion
	 * returns false.
	 */
	private String readUrl(String url) throws Exception{
		StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response = client.execute(httpGet);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream content = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    content, "UTF-8"), 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            reader.close();
        }
		return builder.toString();
	}

	/**
	 * Looks up the fixed package name "com.pelrirex.mansinthe" and returns -1 when it is not
	 * found, so any server code of 0 or more then counts as newer.
	 */
	public int getLocalVersionCode(){
        int versionCode = -1;
        try{
        	PackageManager manager = this.context.getPackageManager();
        	PackageInfo info = manager.getPackageInfo("com.pelrirex.mansinthe", 0);
        	versionCode = info.versionCode;
        }catch(PackageManager.NameNotFoundException e){
            logMessage(e.getMessage());
        }
        return versionCode;
    }
}
