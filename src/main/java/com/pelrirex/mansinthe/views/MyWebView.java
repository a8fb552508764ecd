/*
 * A WebView whose constructors all install its own chrome and view clients. These pass title,
 * file-chooser, URL-override and page-finished events to an optional WebViewCallback. Without a
 * callback, URL loading falls back to the default client behaviour, and the other events are only
 * passed to the superclass or dropped.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * Web view that forwards client events to a callback
 * 
 */
public class MyWebView extends WebView {
	
	/**
	 * Stays null until setWebViewClientCallBack is called, and every forwarding method checks for
	 * null.
	 */
	private WebViewCallback webViewCallback;

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupClients(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClients(context);
	}

	public MyWebView(Context context) {
		super(context);
		setupClients(context);
	}

	public void setupClients(Context context) {
		// Called from every constructor, so each instance starts with both clients in place.
		super.setWebChromeClient(new ChromeClient());
		super.setWebViewClient(new WebClient());
	}
	
	@Override
	public void addJavascriptInterface(Object object, String name) {
		// A null or empty name is ignored, so the object is not registered at all.
		if(!TextUtils.isEmpty(name)){
			super.addJavascriptInterface(object, name);
		}
	}
	
	private void logDebug(String content){
		
	}

	public void setWebViewClientCallBack(WebViewCallback webViewCallback) {
		this.webViewCallback = webViewCallback;
	}

	private class ChromeClient extends WebChromeClient {

		// For Android 3.0+
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			logDebug("openFileChooser For Android 3.0+");
			if (webViewCallback != null) {
				webViewCallback.openFileChooser(uploadMsg, acceptType);
			}
		}

		// For Android < 3.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			logDebug("openFileChooser  For Android < 3.0");
			// No accept type is known here, so an empty string is passed on.
			openFileChooser(uploadMsg, "");
		}

		// For Android > 4.1.1
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			logDebug("openFileChooser For Android  > 4.1.1");
			// The capture argument is dropped, and only the upload callback and accept type are
			// forwarded.
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public final void onReceivedTitle(WebView view, String receivedTitle) {
			logDebug("onReceivedTitle");
			if (webViewCallback != null) {
				webViewCallback.onTitleReceived(view, receivedTitle);
			}
		}
	}

	private class WebClient extends WebViewClient {
		
		@Override
		public void onLoadResource(WebView view, String url) {
			logDebug("onLoadResource url = " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When a callback is set, its result decides the outcome. Returning true means the
			// host handles the URL, and false lets the WebView load it.
			if (webViewCallback != null) {
				return webViewCallback.shouldOverrideUrl(view, url);
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			logDebug("onPageStarted");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			logDebug("onPageFinished");
			// The callback is told before the default handling runs, and it does not receive the
			// URL.
			if(webViewCallback != null){
				webViewCallback.onPageFinished();
			}
			super.onPageFinished(view, url);
		}
	}

	/**
	 * A simple interface to receive some actions in WebClient
	 * 
	 */
	public interface WebViewCallback {
		/**
		 * Returns whether the host takes over loading the URL.
		 */
		public boolean shouldOverrideUrl(WebView view, String url);
		
		public void onTitleReceived(WebView view, String title);
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);
		
		public void onPageFinished();
	}

}
