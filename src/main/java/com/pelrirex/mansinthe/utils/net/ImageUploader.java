/*
 * Uploads one image file. Universal Image Loader decodes it downsampled, the result is written as
 * a JPEG to the cache folder, and UploadTask posts it as a multipart request with a single "sign"
 * text part. The caller's params are signed with time, uuid and, for a logged-in user, tuid and an
 * MD5 token, then serialized and encoded into that "sign" value. currentTask holds the running
 * upload, and starting a new one or calling cancelRequest cancels it. Non-200 or missing responses
 * become service errors, a negative or missing "code" a failure, and a code of zero or more
 * success.
 */
package com.pelrirex.mansinthe.utils.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.mansinthe.MyApplication;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.Md5Util;
import com.pelrirex.mansinthe.utils.ToastUtil;
import com.pelrirex.mansinthe.utils.resouce.DeviceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
    private Activity activity;
    private ViewGroup parentView;
    /**
     * Package-private and replaced by each doUpload, so only the latest upload can be cancelled.
     */
    UploadTask currentTask = null;

    public ImageUploader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Interrupts the task; once cancelled, the next progress write aborts the HTTP post, and
     * AsyncTask then skips onPostExecute, so the callback gets no response.
     */
    public void cancelRequest() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    private void log(String str) {
    }

    /**
     * One text part per map entry, named by its key with the value's toString as body. The array
     * is sized to the map, and the only map passed here holds just "sign".
     */
    private org.apache.http.entity.mime.FormBodyPart[] buildParts(Map<String, Object> map) {
        org.apache.http.entity.mime.FormBodyPart[] parts = new org.apache.http.entity.mime.FormBodyPart[map.size()];
        int i = 0;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object key = entry.getKey();
            Object val = entry.getValue();
            try {
                parts[i++] = new org.apache.http.entity.mime.FormBodyPart(key.toString(), new org.apache.http.entity.mime.content.StringBody(val.toString()));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return parts;
    }

    /**
     * The url is relative and is appended to ApiUrls.baseUrl.
     */
    public void uploadImage(String url, String path,
                            Map<String, String> params,
                            final ImageUploadCallback callback) {
        compressAndUpload(ApiUrls.baseUrl + url, path, params, callback);
    }

    private void compressAndUpload(final String url, final String path,
                                   final Map<String, String> params,
                                   final ImageUploadCallback callback) {
        // The first decode only reads the image's width and height into options, so
        // calculateInSampleSize can choose a sample size for a 750 by 750 target without loading
        // the pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = ImageUtils.calculateInSampleSize(
                options, 750, 750);
        // Turned back off so the loader's decode, which uses these options, produces real pixels.
        options.inJustDecodeBounds = false;

        // With caching off, every upload decodes the file afresh; RGB_565 uses two bytes per
        // pixel, and EXIF parameters such as orientation are applied while decoding.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .decodingOptions(options).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is the shared singleton, so these calls clear its whole disk and memory
        // caches for every screen, not just this file's entries.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        imageLoader.loadImage(
                "file://" + path,
                imageOptions,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        log("onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String url, View view,
                                               com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        log("onLoadingFailed");
                        // A load failure reaches the caller as onImageError with the loader's
                        // reason; a cancelled load calls nothing.
                        if (callback != null)
                            callback.onImageError(failReason);
                    }

                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                        log("onLoadingComplete url =" + uri);
                        // The sampled bitmap is what is sent; an empty path means it could not be
                        // written.
                        String filePath = saveToCache(loadedImage);
                        log("new_path = " + filePath);
                        if (!TextUtils.isEmpty(filePath)) {

                            // The caller's params are sent only inside the encoded "sign" value,
                            // not as separate parts.
                            Map<String, Object> uploadParams = new HashMap<String, Object>();
                            String sign = AppUtils.encodeUploadJson(AppUtils.toJsonString(signParams(params)));
                            log("sign = " + sign);
                            uploadParams.put("sign", sign);
                            doUpload(url, filePath,
                                    uploadParams, callback);
                        } else {
                            // Called with a null reason, which tells a failed JPEG write apart
                            // from a decode failure.
                            if (callback != null)
                                callback.onImageError(null);
                            log("faild");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        log("onLoadingCancelled");

                    }
                });
    }

    /**
     * Writes the bitmap as a JPEG into the cache folder, over the previous upload's file, and
     * returns its path, or "" when it cannot be written.
     */
    private String saveToCache(Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "upload.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Fills the caller's map in place, or a new one when null. time is server seconds, the clock's
     * seconds minus the parsed interval, so 5000 and "20" give "4980". token is the MD5 hex of the
     * user's token, time, uuid and uid joined without separators.
     */
    private Map<String, String> signParams(Map<String, String> params) {
        if (params == null)
            params = new HashMap<>();
        String uuid = DeviceUtils.getUuid();
        String time = "" + ((System.currentTimeMillis() / 1000L) - Long.parseLong(MyApplication.getInterval()));
        params.put("time", time);
        params.put("uuid", uuid);

        if (MyApplication.getUser() != null) {
            params.put("tuid", MyApplication.getUser().getUid());
            params.put("token", Md5Util.md5Hex(MyApplication.getUser().getToken() + time + uuid + MyApplication.getUser().getUid()));
        }

        return params;
    }

    private void doUpload(String url, String firstPath,
                          Map<String, Object> params,
                          final ImageUploadCallback callback) {
        log("url = " + url + " file_path = " + firstPath);
        // Checked only now, after decoding and saving, so an offline attempt still does that work;
        // the snackbar and onNoNetwork both need a non-null callback.
        if (AppUtils.isNetworkConnected(activity)) {
            // A still-running upload is cancelled before being replaced, so only one task is
            // tracked.
            if (currentTask != null) {
                currentTask.cancel(true);
            }

            org.apache.http.entity.mime.FormBodyPart[] parts = buildParts(params);

            // UploadTask adds every path as a "data" file part; here there is exactly one.
            String[] filepaths = new String[] { firstPath };

            currentTask = new UploadTask(url, filepaths, activity,
                    "UTF-8", parts);
            currentTask.setProgressListener(new UploadTask.UploadProgressListener() {
                @Override
                public void onProgress(Integer progress) {
                    if (callback != null)
                        callback.onImageProgress(progress);
                }
            });

            currentTask.setResponseCallback(new UploadTask.UploadResponseListener() {
                @Override
                public void onResponse(HttpResponse response,
                                       String responsedUrl, JSONObject json) {
                    if (response != null) {
                        int code = response.getStatusLine().getStatusCode();
                        log("response_code = " + code);
                        // A 200 whose body was not JSON arrives with a null json;
                        // handleResponseJson then throws on it and the caller gets onException.
                        if (code == 200) {
                            try {
                                handleResponseJson(json, callback);
                            } catch (Exception e) {
                                if (callback != null)
                                    callback.onException(e);
                            }
                        } else {
                            if (callback != null)
                                callback.onServiceError();
                        }
                    } else {
                        // A null response is logged and reported as a service error.
                        log("response = " + response + " url= " + responsedUrl);
                        if (callback != null)
                            callback.onServiceError();
                    }

                }
            });

            // The empty array satisfies the varargs; doInBackground ignores its arguments.
            currentTask.execute(new HttpResponse[0]);

        } else {
            if (callback != null) {
                ToastUtil.showErrorSnackbar(activity, R.string.error_nonetwork, parentView);
                callback.onNoNetwork();
            }
        }
    }

    /**
     * Calls onSuccess with the re-serialized JSON, then shows "msg" as a normal, non-error
     * snackbar when present.
     */
    private void handleSuccess(ImageUploadCallback callback, JSONObject json) {
        String msg = "";
        try {
            msg = json.getString("msg");
        } catch (Exception e) {
        }

        if (callback != null)
            callback.onSuccess(json.toString());
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showSnackbar(activity, msg, parentView);
        }
    }

    /**
     * Mirrors handleSuccess, but calls onFailure with the code string and shows "msg" as an error
     * snackbar.
     */
    private void handleError(ImageUploadCallback callback, JSONObject json, String code) {
        String msg = "";
        try {
            msg = json.getString("msg");
        } catch (Exception e) {
        }

        if (callback != null)
            callback.onFailure(code);

        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showErrorSnackbar(activity, msg, parentView);
        }
    }

    /**
     * A missing "code" is caught and leaves codeValue at -1, so handleError receives "" as the
     * code. A non-numeric code throws NumberFormatException past this catch and ends in
     * onException. For example, "0" succeeds and "-2" fails with "-2".
     */
    private void handleResponseJson(JSONObject json, ImageUploadCallback callback) {
        log("object = " + json.toString());
        String code = "";
        int codeValue = -1;
        try {
            code = json.getString("code");
            codeValue = Integer.parseInt(code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (codeValue > -1) {
            handleSuccess(callback, json);

        } else {
            handleError(callback, json, code);
        }
    }

    /**
     * Adds upload progress, as a percentage from UploadTask, and image errors, whose reason is
     * null when the decoded image could not be saved.
     */
    public interface ImageUploadCallback extends com.pelrirex.mansinthe.utils.net.ApiClient.ApiCallback {
        void onImageProgress(Integer progress);

        void onImageError(com.nostra13.universalimageloader.core.assist.FailReason failReason);
    }

}
