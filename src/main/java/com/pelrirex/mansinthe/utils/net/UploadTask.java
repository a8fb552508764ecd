/*
 * Posts a multipart request in an AsyncTask: the given text parts first, then each file path as a
 * "data" file part. Upload progress is published as a percentage of the body's content length.
 * When the task finishes, the response body is read on a new thread, parsed as JSON and handed to
 * the response listener on the UI thread. The JSON is null when there was no response or the body
 * could not be read or parsed. Both listeners are set after construction and are null-checked when
 * used.
 */
package com.pelrirex.mansinthe.utils.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 上传任务
 */
public class UploadTask extends AsyncTask<HttpResponse, Integer, HttpResponse> {
    private UploadProgressListener progressListener;
    private UploadResponseListener responseCallback;
    private String url;
    private String[] filePaths;
    private Activity activity;
    private ProgressRequestBody requestBody;
    /**
     * Set from the body's content length before the request starts; the progress percent divides
     * by it.
     */
    private long totalSize;
    private org.apache.http.entity.mime.FormBodyPart[] parts;
    private String charset = "UTF-8";

    public UploadTask(String url, String[] files, Activity activity,
                      String charset, org.apache.http.entity.mime.FormBodyPart... parts) {
        this.url = url;
        this.filePaths = files;
        this.parts = parts;
        this.activity = activity;
        this.charset = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
    }

    /**
     * Runs on the thread calling execute, so a url that URLUtil.isNetworkUrl rejects, anything
     * other than http or https, throws IllegalArgumentException there before any background work.
     */
    @Override
    protected void onPreExecute() {
        if (URLUtil.isNetworkUrl(url)) {
        } else {
            throw new IllegalArgumentException("unvalid url for post!");
        }
    }

    private void log(String msg){
    }

    @Override
    protected HttpResponse doInBackground(HttpResponse... params) {
        return this.sendRequest(params);
    }

    /**
     * A new DefaultHttpClient is used per call. Any IOException, including one caused by aborting
     * after a cancel, is swallowed and leaves the result null.
     */
    protected HttpResponse sendRequest(HttpResponse... arg0) {
        HttpResponse response = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        final HttpPost httpPost = new HttpPost(url);

        try {
            requestBody = new ProgressRequestBody(charset,
                    new ProgressRequestBody.WriteProgressListener() {
                        @Override
                        public void onBytesWritten(long totalWritten) {
                            if (isCancelled()) {
                                // aborting the request makes the upload fail once cancelled
                                httpPost.abort();
                                return;
                            }
                            // Percent of the content length written so far; for example, 50,000 of
                            // 200,000 bytes gives 25.
                            publishProgress((int)((float)totalWritten/totalSize* 100));
                        }
                    });
            for (org.apache.http.entity.mime.FormBodyPart part : parts) {
                log("part = "
                        + part.getName() + " body = " + part.getBody().getMimeType());
                requestBody.addPart(part);
            }

            for (String path : filePaths) {
                requestBody.addPart("data", new org.apache.http.entity.mime.content.FileBody(new File(path)));
            }
            // Read after all parts are added and before execute, so the first progress report
            // already divides by the full length.
            totalSize = requestBody.getContentLength();
            log("totalSize = " + totalSize);
            httpPost.setEntity(requestBody);
            response = httpClient.execute(httpPost, httpContext);

        } catch (IOException e) {
        }

        return response;
    }

    /**
     * Runs on the UI thread; AsyncTask skips it for a cancelled task, so a cancelled upload
     * delivers no response.
     */
    @Override
    protected void onPostExecute(HttpResponse result) {
        deliverResponse(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Only the first value is forwarded, since each publishProgress call passes one.
     */
    protected void updateProgress(Integer... values) {
        if (progressListener != null)
            progressListener.onProgress(values[0]);
    }

    /**
     * Reading the entity can block on the network, so it happens on a new thread, and only the
     * listener call returns to the UI thread. Read or parse failures deliver a null JSON; any
     * other exception is printed and the listener is not called.
     */
    protected void deliverResponse(final HttpResponse response) {
        log("url = "
                + url + " mCallBackMsg = "
                + responseCallback + " response = " + response);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (responseCallback != null) {
                    if (response != null) {
                        String serverResponse;
                        try {
                            serverResponse = EntityUtils
                                    .toString(response.getEntity());

                            log("serverResponse = " + serverResponse);
                            final JSONObject jo = new JSONObject(
                                    serverResponse);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    responseCallback.onResponse(response, url,
                                            jo);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    responseCallback.onResponse(response, url,
                                            null);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    responseCallback.onResponse(response, url,
                                            null);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null response, from a failed or aborted request, is still delivered,
                        // with a null JSON.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                responseCallback.onResponse(response, url,
                                        null);
                            }
                        });
                    }

                }
            }
        }).start();
    }

    public void setProgressListener(UploadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setResponseCallback(UploadResponseListener responseCallback) {
        this.responseCallback = responseCallback;
    }

    public interface UploadProgressListener {
        public void onProgress(Integer progress);
    }

    public interface UploadResponseListener {
        public void onResponse(HttpResponse response,
                               String responsedUrl, JSONObject json);
    }

}
