/*
 * Wraps a WebView and a ViewFlipper inflated from a layout, using the flipper to show child 1
 * while a page loads, child 2 when the configured URL fails, and child 0 once loading ends without
 * error. The URL comes from the first styleable attribute or from setUrl, and load() requests it.
 * The WebViewClient that drives these switches and enables JavaScript is installed by
 * setupWebViewClient, which only setLoadListener calls here, so setLoadListener must run before
 * load() for the status children to change. hasError carries an error from the error callback to
 * the finish callback.
 */
package com.pelrirex.mansinthe.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelrirex.mansinthe.R;

/**
 * 封装一个简单的WebView，自带loading和错误提示
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class SDWebView extends LinearLayout implements View.OnClickListener {
    WebView webView;
    ViewFlipper viewFlipper;
    /**
     * Default target, replaced by setUrl only with a non-empty value; onReceivedError compares
     * failing URLs against this field.
     */
    private String url = "http://update.example/mobile/version/update_info_android.html";
    private boolean hasError = false;

    // 用于自定义页面跳转行为
    private LoadListener urlListener = null;

    public SDWebView(Context context) {
        super(context);
    }

    public SDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sd_webview, this,
                true);
        findViews();
        initState();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SDWebview);
        // getString returns null when the attribute is absent, and setUrl ignores null, so the
        // default stays.
        setUrl(a.getString(0));
        a.recycle();
    }

    void setCurrentIndex(int index) {
        if (index != viewFlipper.getDisplayedChild()) {
            viewFlipper.setDisplayedChild(index);
        }
    }

    void findViews() {
        webView = (WebView) findViewById(R.id.wvContent);
        viewFlipper = (ViewFlipper) findViewById(R.id.vfContent);
    }

    public WebView getWebView() {
        return webView;
    }

    void initState() {

    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            Log.i("SDWebView", this.url);
        }
    }

    /**
     * 加载url
     */
    public void load() {
        webView.loadUrl(url);
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    void logCacheMode() {
    	// The cache mode integer is followed directly by the URL with no separator.
    	log("Cache Mode: " + webView.getSettings().getCacheMode() + url);
    }
    
    void setupWebViewClient() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onLoadStarted();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onLoadFinished();
                log("onPageFinished");
                logCacheMode();
            }

            // 只有当前页面加载失败时才显示错误页
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                log("onReceivedError");
                // Here url is the outer field, because this callback has no parameter of that
                // name, so failures of other pages or resources are only logged and leave the
                // current child showing.
                if (failingUrl.equals(url)) {
                    setCurrentIndex(2);
                    hasError = true;
                }
                logCacheMode();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logCacheMode();
                boolean result = false;

                if (urlListener != null) {
                    // The listener's answer is returned unchanged, so returning false lets the
                    // WebView load the URL itself.
                    result = urlListener.shouldOverride(view, url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK allows starting the activity from a context that may not be an
                    // Activity; returning true keeps the WebView from loading the link itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    result = true;
                }

                return result;
            }
        });

    }

    void onLoadStarted() {
        log("onStartLoadPage");
        setCurrentIndex(1);
        // Cleared at every page start so an error from an earlier load does not keep
        // onLoadFinished from showing child 0.
        hasError = false;
    }

    void onLoadFinished() {
        log("onPageLoadFinished");
        // Skips the switch when onReceivedError already showed child 2 during this load.
        if (!hasError) {
            setCurrentIndex(0);
        }
    }

    public void setLoadListener(LoadListener urlListener) {
        this.urlListener = urlListener;

        log("setLoadListener");
        // Every call installs a new client, which enables JavaScript again; the listener field is
        // read only when a navigation happens.
        setupWebViewClient();
    }

    void log(String msg) {
        Log.d("SDWebView", msg);
    }

    public interface LoadListener {
        /**
         * 在这里可以做自定义的页面加载
         *
         * @param view
         * @param url
         * @return 可参照 shouldOverrideUrlLoading() 说明
         */
        boolean shouldOverride(WebView view, String url);
    }

}
