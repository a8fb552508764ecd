/*
 * Wraps one inflated list item layout. The holder is stored as the root view's tag, so a recycled
 * convertView leads back to the same holder, and child views are cached by id in a SparseArray, so
 * findViewById runs about once per id for each item view. Each setter looks a child up, sets one
 * property and returns this, so calls can be chained.
 */
package com.pelrirex.mansinthe.utils.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.ImageLoader;

/** 抽取的ViewHolder */
@SuppressLint("NewApi") 
public class ViewHolder {
	/** 用于存放控件的View,键为控件的id */
	private final SparseArray<View> views;
	/** 一个convertView对应一个holder */
	private View convertView;

	private int position;

	private ViewGroup parent;

	private ImageLoader imageLoader;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position, ImageLoader imageLoader) {
		this.position = position;
		this.parent = parent;
		this.views = new SparseArray<View>();
		// attachToRoot is false: parent only supplies layout params, and the list adds the view
		// itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// get() reads this tag back when the view is recycled; without it a reused view would
		// yield no holder.
		convertView.setTag(this);
		this.imageLoader = imageLoader;
	}

	/**
	 * 获取当前对应的ViewHolder,ConvertView表示每一个item,参数中有则直接返回
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position, ImageLoader loader) {
		// The position and parent given here are used only when a new view is inflated; a recycled
		// view returns its stored holder unchanged.
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position, loader);
		}
		return (ViewHolder) convertView.getTag();
	}
	
	/**
	 * 获取子view
	 */
	public <T extends View> T getView(int viewId) {
		return findView(viewId);
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = findView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setText(int viewId, SpannableString text) {
		TextView tv = findView(viewId);
		tv.setText(text);
		return this;
	}


	public ViewHolder setText(int viewId, SpannableStringBuilder text) {
		TextView tv = findView(viewId);
		tv.setText(text);
		return this;
	}
	
	
	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView iv = (ImageView) findView(viewId);
		iv.setImageResource(resId);
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visible) {
		View view = findView(viewId);
		view.setVisibility(visible);
		return this;
	}

	public ViewHolder setTypeface(int viewId, Typeface typeface) {
		TextView tv = (TextView) findView(viewId);
		tv.setTypeface(typeface);
		return this;
	}
	
	public View getConvertView() {
		return convertView;
	}
	
	
	/**
	 * 通过控件的Id获取对于的控件，如果没有则加入views
	 */
	private <T extends View> T findView(int viewId) {
		// The first lookup of an id searches the item layout and caches the result; later lookups
		// come from the SparseArray.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The cast to T is unchecked, so a wrong type at the call site fails with
		// ClassCastException where the result is assigned.
		return (T) view;
	}
	
	/**
	 * color is a packed ARGB value passed straight to TextView.setTextColor, not a color resource
	 * id.
	 */
	public ViewHolder setTextColor(int viewId, int color) {
		TextView tv = findView(viewId);
		tv.setTextColor(color);
		return this;
	}
	
}
