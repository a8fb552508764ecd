/*
 * Adapter that shows image files from a list of PhotoItem in a grid and keeps each cell's
 * selection mark in line with the item's selected flag. setItems copies the given list into the
 * adapter's own list and refreshes the grid. getView reuses cells through a ViewHolder kept in the
 * view tag, then loads the thumbnail from the item's path through ImageUtils. A loading listener
 * shows a placeholder until the bitmap arrives. toggleSelection flips the item's flag and updates
 * the mark on the cell it is given.
 */
package com.pelrirex.mansinthe.activities.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	/**
	 * The holder is stored as the cell's tag so a recycled cell can reuse its looked-up views
	 * without searching again.
	 */
	public class ViewHolder {
		ImageView thumbnail;
		ImageView defaultIcon;
		ImageView selectedIcon;
	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * This is read only when a cell is first inflated, so changing it later does not change the
	 * mark's visibility on cells that already exist.
	 */
	private boolean multiSelect;

	/**
	 * The adapter owns this list, and setItems copies entries into it rather than keeping the
	 * caller's list.
	 */
	private List<PhotoItem> items = new ArrayList<PhotoItem>();

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	public ImageAdapter(Context context) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public PhotoItem itemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setItems(List<PhotoItem> items) {
		try {
			// If items is null, addAll throws after clear has run. The exception is printed, the
			// adapter is left empty and the grid is still notified.
			this.items.clear();
			this.items.addAll(items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * The view must be a cell made by getView, since its tag is cast to ViewHolder, and position
	 * must be within the list.
	 */
	public void toggleSelection(View view, int position) {
		if (items.get(position).isSelected()) {
			items.get(position).setSelected(false);
		} else {
			items.get(position).setSelected(true);
		}
		ImageAdapter.ViewHolder holder = (ImageAdapter.ViewHolder) view.getTag();
		holder.selectedIcon.setSelected(items.get(position).isSelected());
	}

	private void logDebug(String string) {
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// The cell is inflated with no parent, so it takes no layout params from the grid.
			view = inflater.inflate(R.layout.gallery_item_img, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) view.findViewById(R.id.ivQueue);
			holder.defaultIcon = (ImageView) view
					.findViewById(R.id.imgQueueDefault);
			holder.selectedIcon = (ImageView) view
					.findViewById(R.id.ivQueueMultiSelected);
			// Visibility of the selection mark is fixed here, when the cell is created.
			if (multiSelect) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.thumbnail.setTag(Integer.valueOf(position));

		PhotoItem item = items.get(position);

		// An exception while loading or marking a cell is printed, and the cell is still returned.
		try {
			loadThumbnail(holder, item);

			if (multiSelect) {
				holder.selectedIcon.setSelected(item.isSelected());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private void loadThumbnail(final ImageAdapter.ViewHolder holder, PhotoItem item) {
		SimpleImageLoadingListener callback = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The placeholder shows and the old bitmap is cleared, so a recycled cell does not
				// show the previous item's image while the new one loads.
				holder.defaultIcon.setVisibility(View.VISIBLE);
				holder.thumbnail.setImageResource(R.color.transparent);
				super.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				logDebug(
						"width = " + loadedImage.getWidth() + " height = " + loadedImage.getHeight());
				// INVISIBLE keeps the placeholder's space in the layout while hiding it once the
				// bitmap has loaded.
				holder.defaultIcon.setVisibility(View.INVISIBLE);
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

		};

		ImageUtils.displaySampledFile(item.getPath(), holder.thumbnail, 0,
				callback);
	}

}
