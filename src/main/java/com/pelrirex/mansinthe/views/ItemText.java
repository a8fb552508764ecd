/*
 * Builds a clickable list row holding an icon, a title, a content text and an unread-count badge,
 * inflated from one layout and configured from XML attributes. Outside the layout editor, the
 * constructor binds the child views and then applies the styled attributes through the same public
 * setters that callers use later. Click listeners go on the inner background layout rather than on
 * the row itself. An optional one-pixel bottom divider is painted in dispatchDraw whenever
 * showBottomLine has created its paint.
 */
package com.pelrirex.mansinthe.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;

public class ItemText extends LinearLayout {
	private ImageView iconView;
	private TextView titleView;
	private TextView contentView;
	private LinearLayout bgLayout;
	private TextView unReadNumView;

	public ImageView getIv() {
		return iconView;
	}

	/**
	 * Hint read from the attributes. It is null when the attribute is absent, and setContentHint
	 * ignores that case.
	 */
	String contentHint = "";

	public ItemText(Context context) {
		this(context, null);
	}

	public ItemText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_text, this, true);
		if (!isInEditMode()) {
			bindViews();
			// Runs after bindViews because every setter it calls uses the bound views.
			applyAttributes(context, attrs);
		}
	}

	public TextView getTextViewTitle() {
		return titleView;
	}

	public TextView getTextViewContent() {
		return contentView;
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Item);
		// indices: 0 title, 1 title color, 2 icon visible, 3 background, 4 content hint
		String title = a.getString(0);
		// Falls back to the text_black colour when the attribute is unset; the icon defaults to
		// visible and the background to item_click.
		int titleColor = a.getColor(1,
				context.getResources().getColor(R.color.text_black));
		contentHint = a.getString(4);
		boolean iconvisible = a.getBoolean(2,
				true);
		int bg = a.getResourceId(3,
				R.drawable.item_click);

		setTitle(title);
		setTitleColor(titleColor);
		setContentHint(contentHint);
		setIconVisible(iconvisible);
		setBG(bg);
		// Returns the TypedArray to the system; it must not be read after this call.
		a.recycle();
	}

	public void setIconVisible(boolean iconvisible) {
		if (iconvisible) {
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	public void setItemListener(OnClickListener listener) {
		bgLayout.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		// A null or empty title keeps whatever text the layout already shows.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setContentHint(String hint) {
		if (!TextUtils.isEmpty(hint)) {
			contentView.setHint(hint);
		}
	}

	public String getContent() {
		// contentView is null when the views were never bound, as in the layout editor; in that
		// case an empty string is returned.
		return contentView != null ? contentView.getText().toString() : "";
	}

	public void setContent(String content) {
		// Unlike setTitle, a null or empty value clears the text, so the hint becomes visible
		// again.
		if (!TextUtils.isEmpty(content)) {
			contentView.setText(content);
		} else {
			contentView.setText("");
		}
	}

	public void setBG(int bg) {
		// 0 means no resource, so the current background is kept.
		if (bg != 0) {
			// Padding is saved before and restored after, because setting a background can replace
			// the view's padding with the drawable's own.
			int left = bgLayout.getPaddingLeft();
			int right = bgLayout.getPaddingRight();
			int top = bgLayout.getPaddingTop();
			int bottom = bgLayout.getPaddingBottom();
			bgLayout.setBackgroundResource(bg);
			setBGPadding(left, top, right, bottom);
		}
	}

	public void setBGPadding(int left, int top, int right, int bottom) {
		bgLayout.setPadding(left, top, right, bottom);
	}

	private void bindViews() {
		iconView = (ImageView) findViewById(R.id.iv);
		titleView = (TextView) findViewById(R.id.tvItemTitle);
		unReadNumView = (TextView) findViewById(R.id.tvMsgCenterSecretaryUnReadNum);
		contentView = (TextView) findViewById(R.id.tvItemContent);
		bgLayout = (LinearLayout) findViewById(R.id.llItemBg);
	}

	public TextView getTvMyMsgCenterUnReadNum() {
		return unReadNumView;
	}

	public void setTvMyMsgCenterUnReadNum(TextView unReadNumView) {
		// Only swaps the stored reference; the view inside the layout is not replaced or moved.
		this.unReadNumView = unReadNumView;
	}

	public void setContentSingleLine() {
		// Limits the content to one line, ending in an ellipsis when it is too long.
		contentView.setSingleLine();
		contentView.setEllipsize(TextUtils.TruncateAt.END);
	}

	/**
	 * 设置text内容显示位置
	 * 
	 * @param gravity
	 *            必须为Gravity下面的整型常量
	 * */
	public void setContentGravity(int gravity) {
		contentView.setGravity(gravity);
	}

	/**
	 * Non-null exactly while the divider should be drawn; dispatchDraw checks this.
	 */
	private Paint bottomLinePaint;

	/**
	 * Draws (or stops drawing) a one-pixel divider along the row's bottom edge.
	 */
	public void showBottomLine(boolean show) {
		bottomLinePaint = show ? new Paint() : null;
		if (show) {
			bottomLinePaint.setColor(0xFFE5E5E5);
		}
		// Requests a redraw so the divider appears or disappears without waiting for another
		// change.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so that the divider lies on top of them.
		super.dispatchDraw(canvas);
		if (bottomLinePaint != null) {
			// Fills the last pixel row across the full width: with a height of 48, it covers y
			// from 47 to 48.
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), bottomLinePaint);
		}
	}
}
