/*
 * Dialog that shows a web page in an SDWebView, with a title and left and right text buttons. The
 * constructor inflates the layout, looks up the views and only then loads the URL and sets the
 * title, so bindViews must run before anything that uses those fields. Touches outside never
 * dismiss it.
 */
package com.pelrirex.mansinthe.dlg;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.views.SDWebView;

public class ADWebViewDialog extends ADDialog {

	private TextView rightButton, leftButton;
	private TextView warnTitleView;
	private SDWebView webView;

	public ADWebViewDialog(final Context context, final String requestUrl) {
		super(context);
		setContentView(R.layout.dlg_webview);
		bindViews();
		loadUrl(requestUrl);
		Log.i("ADWEBView", "url " + requestUrl);
		setDismissOnOutsideTouch(false);
		setWarnTitle(context.getResources().getString(R.string.update));
		warnTitleView.setTextColor(context.getResources().getColor(R.color.text_black));
	}

	private void loadUrl(String url) {
		// Does nothing if the layout has no web view. The load listener is attached after load()
		// has been called, and its shouldOverride returns false for every URL.
		if (webView != null) {

			webView.getWebView().setVerticalScrollBarEnabled(false);
			webView.setUrl(url);
			webView.load();
			webView.setLoadListener(new SDWebView.LoadListener() {
				@Override
				public boolean shouldOverride(WebView view, String url) {
					return false;
				}
			});
		}
	}

	/**
	 * Both button setters depend on the views found by bindViews, and a new listener replaces the
	 * earlier one.
	 */
	public void setRightButton(String right, View.OnClickListener listener) {
		rightButton.setText(right);
		rightButton.setOnClickListener(listener);
	}

	public void setLeftButton(String left, View.OnClickListener listener) {
		leftButton.setText(left);
		leftButton.setOnClickListener(listener);
	}

	public TextView getLeftButton() {
		return this.leftButton;
	}

	/**
	 * A null title keeps the current text.
	 */
	public void setWarnTitle(String warnTitle) {
		if (warnTitle != null)
			warnTitleView.setText(warnTitle);
	}

	private void bindViews() {
		warnTitleView = (TextView) findViewById(R.id.tvDlgWarnTitle);
		leftButton = (TextView) findViewById(R.id.tvDlgLeft);
		rightButton = (TextView) findViewById(R.id.tvDlgRight);
		webView = (SDWebView) findViewById(R.id.sdWebView);
	}

}
