package com.pelrirex.mansinthe.utils.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

	private List<T> data;
	private final Context context;
	private final int layoutId;
	private boolean showFooter = false;
	private int selectedPosition = -1;
	private ImageLoader imageLoader;

	private void log(String msg) {
	}

	/**
	 * Initialize the adapter
	 * 
	 * @param context
	 *            The context
	 * @param layoutId
	 *            The layout resource ID to be inflated for each item
	 * @param data
	 *            The data to be associated with this adapter
	 */
	public CommonAdapter(Context context, int layoutId, List<T> data) {
		// A null list becomes an empty one. Otherwise the caller's list object itself is kept, so
		// the caller's later changes to it show up here.
		this.data = (data == null) ? new ArrayList<T>() : data;
		this.context = context;
		this.layoutId = layoutId;
		this.imageLoader = new ImageLoader(context);
	}

	/**
	 * Initialize the adapter with an empty data set.
	 * 
	 * @param context
	 *            The context
	 * @param layoutId
	 *            The layout resource ID to be inflated for each item
	 */
	public CommonAdapter(Context context, int layoutId) {
		this(context, layoutId, null);
		log("QuickAdapter");
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * Returns data.size() with the optional Footer.
	 *
	 * 返回数据的大小
	 * 
	 */
	@Override
	public int getCount() {
		// When showFooter is set, one extra position after the data holds the loading footer.
		return data.size() + (showFooter ? 1 : 0);
	}

	@Override
	public T getItem(int position) {
		// The footer position has no item, so this returns null.
		if (position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	/**
	 * There are two view types so the list recycles footer and item views in separate pools. This
	 * keeps the footer FrameLayout from ever reaching ViewHolder.get, which would cast its missing
	 * tag.
	 */
	private static final int TYPE_COUNT = TYPE_FOOTER + 1;

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return position >= data.size() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		if (getItemViewType(position) == TYPE_ITEM) {
			ViewHolder holder = ViewHolder.get(context, convertView, parent,
					layoutId, position, imageLoader);
			convert(holder, getItem(position), position);
			v = holder.getConvertView();
		} else {
			// Because of the separate pools, a non-null convertView here is always an earlier
			// footer and is reused as is.
			v = createLoadingView(convertView, parent);
		}

		return v;
	}

	private View createLoadingView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			FrameLayout root = new FrameLayout(context);
			convertView = root;
			root.setForegroundGravity(Gravity.CENTER);
			ProgressBar pb = new ProgressBar(context);
			root.addView(pb);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// The footer cannot be clicked or selected.
		return position >= data.size() ? false : true;
	}

	/**
	 * Add one new element to the data set
	 * 
	 * @param elem
	 *            The element to add
	 */
	public void add(T elem) {
		// Unlike addAll, this does not call notifyDataSetChanged; the caller must call it.
		data.add(elem);
	}

	/**
	 * Add a collection of new element at the end of the data set
	 * 
	 * @param elem
	 *            The elements to add
	 */
	public void addAll(List<T> elem) {
		data.addAll(elem);
		notifyDataSetChanged();
	}

	/**
	 * Replace the data set with the given list (kept, not copied) and refresh the list
	 */
	public void setData(List<T> elem) {
		data = (elem == null) ? new ArrayList<T>() : elem;
		notifyDataSetChanged();
	}

	/**
	 * Remove all elements from the data set
	 */
	public void clear() {
		// Does not notify the list; the caller must call notifyDataSetChanged.
		data.clear();
	}

	/**
	 * Correctly construct the view of an object in the adapter
	 * 
	 * @param holder
	 *            The ViewHolder that links the view in the adapter item
	 *            layout
	 * @param item
	 *            The object T that needs to be displayed at `position`
	 * @param position
	 *            The position of the item
	 */
	protected abstract void convert(ViewHolder holder, T item, int position);

}
