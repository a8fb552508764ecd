/*
 * Clickable text span that draws its text in the app's clickable blue. On a tap it passes the
 * activity and trimmed URL to an optional UrlClickListener, then runs an optional ClickCallback.
 */
package com.pelrirex.mansinthe.utils.span;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;

public class ClickableUrlSpan extends ClickableSpan {

    private Activity activity;
    private String url;
    private UrlClickListener urlHandler;
    private TextView textView;
    private ClickCallback callback;

    public ClickableUrlSpan(Activity activity, String url, UrlClickListener urlHandler) {
        super();
        // Surrounding whitespace is trimmed before the URL is stored; a null url throws
        // NullPointerException here.
        url = url.trim();
        this.url = url;
        log("mUrl = " + url);
        this.activity = activity;
        this.urlHandler = urlHandler;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so this span sets only the color and does not turn on underlining
        // itself.
        ds.setColor(activity.getResources().getColor(R.color.text_blue_clickable_content));
    }

    private void log(String s) {
    }

    @Override
    public void onClick(View widget) {
        log("onClick");
        textView = (TextView) widget;
        // Clears the TextView's own click listener so that tapping the span does not also fire the
        // view's click handler.
        textView.setOnClickListener(null);
        // Either handler may be null; whichever ones are set run in this order, URL handler first.
        if (urlHandler != null) {
            urlHandler.onUrlClick(activity, url);
        }
        if (callback != null) {
            callback.onClicked();
        }
    }

    public interface ClickCallback {
        public void onClicked();
    }

    public interface UrlClickListener {
        public void onUrlClick(Activity activity, String url);
    }
}
