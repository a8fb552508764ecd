/*
 * Image picker over the device's MediaStore images, working in single or multiple pick mode chosen
 * by the intent action. initialize, called once views and extras are bound, sets up the grid and
 * adapter, loads image paths on a worker thread and hands them to the adapter on the UI thread. In
 * multiple mode, selectedImages (keyed by file path) and each PhotoItem's selected flag are
 * updated together on every tap. Confirm returns the map as "all_path". In single mode, one tap
 * returns "single_path" and finishes. selectedImages must be non-null before initialize, because
 * setupGrid reads its size first.
 */
package com.pelrirex.mansinthe.activities.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PhotosMultipleActivity extends Activity {
	GridView gridView;

	TextView titleView;

	ImageView emptyView;

	Button confirmButton;

	/**
	 * This map is keyed by file path. It is read by setupGrid, bindViews and queryImages, so it
	 * must be set before initialize runs.
	 */
	Map<String, PhotoItem> selectedImages;

	Handler handler;

	ImageAdapter adapter;

	String action;

	/**
	 * This list is filled on the worker thread, then handed to the adapter on the UI thread, which
	 * copies it.
	 */
	List<PhotoItem> items = new ArrayList<PhotoItem>();

	View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast needs the map's concrete class to implement Serializable, or it throws
			// here.
			Intent intent = new Intent().putExtra("all_path",
					(Serializable) selectedImages);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	AdapterView.OnItemClickListener multiItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!adapter.itemAt(position).isSelected()) {
				// A new pick is refused only when the map already holds more than 5 entries. With
				// 5 picks the check passes and the map grows to 6. With 6 picks the toast shows,
				// so at most 6 images can be chosen.
				if(selectedImages.size() > 5){
					ToastUtil.showToast(PhotosMultipleActivity.this, R.string.evaluation_img_out_limit);
					return;
				}
				selectedImages.put(adapter.itemAt(position).getPath(),
						adapter.itemAt(position));
			} else {
				selectedImages.remove(adapter.itemAt(position).getPath());
			}
			// The flag is flipped after the map has changed, so the map and the item's flag agree.
			adapter.toggleSelection(view, position);
			updateConfirmButton(selectedImages.size());
		}
	};

	AdapterView.OnItemClickListener singleItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PhotoItem item = adapter.itemAt(position);
			Intent intent = new Intent().putExtra("single_path", item.getPath());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	void closePage() {
		AppUtils.finishSlideOut(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image loader's memory cache is cleared when the picker is destroyed.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key closes with the slide-out finish and consumes the event, so the
		// default back handling is not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closePage();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	void initialize() {
		setupActivity();
	}

	private void setupActivity() {
		setupGrid();
		// setupGrid has already called finish for a missing action, so binding and loading are
		// skipped.
		if (action == null) {
			return;
		}
		bindViews();
		loadImages();
		bindConfirmClick();
	}

	private void loadImages() {
		// The list is cleared on the UI thread before the worker starts appending to it.
		items.clear();
		new Thread() {

			@Override
			public void run() {
				items.addAll(queryImages());

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// setItems copies items, and the empty view is updated only after the
						// adapter holds the query result.
						adapter.setItems(items);
						updateEmptyState();
					}
				});
			}

		}.start();
	}

	private void bindConfirmClick() {
		confirmButton.setOnClickListener(confirmClickListener);
	}

	private void bindViews() {
		gridView.setAdapter(adapter);
		updateConfirmButton(selectedImages.size());
		titleView.setText(R.string.evaluation_add_img_title);
	}

	private void updateConfirmButton(int selectedSize) {
		// The button is enabled only when at least one image is picked, and the count is formatted
		// into its label as a string.
		if (selectedSize == 0) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
		CharSequence buttonText = String.format(
				getString(R.string.evaluation_img_num), "" + selectedSize);
		confirmButton.setText(buttonText);
	}

	private void logDebug(String msg) {
	}

	private void setupGrid() {
		logDebug("mSelected = " + selectedImages.size());
		action = getIntent().getAction();
		// finish() does not stop this method, so it returns right after.
		if (action == null) {
			finish();
			return;
		}
		handler = new Handler();

		gridView.setFastScrollEnabled(true);
		adapter = new ImageAdapter(getApplicationContext());
		// in case someone opens this with normal pick mode, we use event in
		// style of this.
		if (action.equalsIgnoreCase("luminous.ACTION_MULTIPLE_PICK")) {
			// The action is matched ignoring case. Any other non-null action sets no item click
			// listener, leaves the bottom bar as the layout has it and keeps multiSelect false.
			findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
			gridView.setOnItemClickListener(multiItemClickListener);
			adapter.setMultiSelect(true);
		} else if (action.equalsIgnoreCase("luminous.ACTION_PICK")) {
			findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
			gridView.setOnItemClickListener(singleItemClickListener);
			adapter.setMultiSelect(false);
		}
	}

	private void updateEmptyState() {
		// isEmpty is true when getCount returns 0, meaning the query found no images or failed.
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private ArrayList<PhotoItem> queryImages() {
		ArrayList<PhotoItem> images = new ArrayList<PhotoItem>();
		try {
			String[] projection = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };

			// Rows are sorted by _ID ascending, and the reverse below turns that into highest _ID
			// first.
			Cursor photoCursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media._ID);

			if (photoCursor != null && photoCursor.getCount() > 0) {
				while (photoCursor.moveToNext()) {
					PhotoItem item = new PhotoItem();
					item.setPath(photoCursor.getString(photoCursor
							.getColumnIndex(MediaStore.Images.Media.DATA)));
					// An image whose path is already a key in selectedImages starts out marked as
					// picked.
					item.setSelected(selectedImages.containsKey(item.getPath()));
					images.add(item);
				}
			}

		} catch (Exception e) {
			// On failure, whatever rows were read so far are still reversed and returned.
			e.printStackTrace();
		}
		Collections.reverse(images);
		return images;
	}

}
