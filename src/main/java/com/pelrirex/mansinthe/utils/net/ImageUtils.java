/*
 * Reads the newest image from the device media store into a ModelExtras and shows images in
 * ImageViews through the shared ImageLoader singleton. loadLatestPhoto runs the query,
 * readPhotoItem maps the first row, and the listener gets the result. Most display methods build
 * DisplayImageOptions with one placeholder for loading, failure and empty URI, resume the loader,
 * then start an asynchronous display. displaySampledFile first measures the file and sizes the
 * decode with calculateInSampleSize, while loadDrawable drops cache entries and decodes
 * synchronously.
 */
package com.pelrirex.mansinthe.utils.net;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pelrirex.mansinthe.model.ModelExtras;
import com.pelrirex.mansinthe.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class ImageUtils {

	/**
	 * Receives the photo from loadLatestPhoto, or null when the query gives no cursor or no rows.
	 */
	public interface OnPhotoLoadedListener {
		public void onPhotoLoaded(ModelExtras item);
	}

	/**
	 * Returns null for a null or empty cursor and leaves the cursor open for the caller to close.
	 */
	private static ModelExtras readPhotoItem(Cursor cursor, boolean isNext) {
		ModelExtras item = null;
		// In loadLatestPhoto's descending sort the first row is the newest image; isNext true
		// reads the second row instead.
		if (cursor != null && cursor.moveToFirst()) {
			if (isNext == true)
				cursor.moveToNext();
			String folderName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
			logMessage("getPhotoItem data_add_time  = " + DateUtils.formatDate("" + addTime) + " name= " + name + " path = " + path + " size = " + size);
			item = new ModelExtras();
			item.setTitle(folderName);
			item.setRemark("file://" + path);
			item.setCode(path);
			item.setSubtitle(name);
			item.setSortOrder(id);
			item.setTimestamp(addTime);
		}
		return item;
	}

	public static void loadLatestPhoto(Context context, OnPhotoLoadedListener listener) {
		// A null projection returns every column, so each column readPhotoItem reads is present.
		Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		ModelExtras item = readPhotoItem(cursor, false);
		if (cursor != null)
			cursor.close();
		// The listener runs on the calling thread after the cursor is closed, so it must not be
		// null.
		listener.onPhotoLoaded(item);
	}

	/**
	 * 根据目标宽高计算inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Needs outHeight and outWidth from a bounds-only decode first, as in displaySampledFile.
		// Example: 4000x3000 with a 60x60 target gives heightRatio 50 and widthRatio
		// round(66.7)=67, so inSampleSize is 50 and about 80x60 is decoded.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that already fits both dimensions keeps inSampleSize 1.
		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	private static void logMessage(String msg) {
	}

	/**
	 * Uses the caller's loader instance rather than the singleton.
	 */
	public static void displayImage(ImageLoader imageLoader, String url, ImageView iv, DisplayImageOptions options, ImageLoadingListener listener) {
		imageLoader.displayImage(url, iv, options, listener);
	}

	public static void displayIcon(String url, ImageView view, int placeholderRes) {
		logMessage("setImageIconAnsyCachePre imgurl = " + url);
		// EXACTLY scales the decode to the view's target size, and considerExifParams applies EXIF
		// orientation.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(placeholderRes).showImageOnFail(placeholderRes).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(placeholderRes).considerExifParams(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Lets the shared loader run again if other code paused it, so this request is not held
		// back.
		imageLoader.resume();
		imageLoader.displayImage(url, view, options);
	}

	public static void displaySampledFile(String url, ImageView view, int placeholderRes, SimpleImageLoadingListener listener) {
		logMessage("setImageIconAnsyCachePre imgurl = " + url);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opt);
		// The sample size always targets 60x60, independent of the placeholderRes argument.
		opt.inSampleSize = calculateInSampleSize(opt, 60, 60);
		logMessage("calculateInSampleSize = " + opt.inSampleSize);
		// The same options object becomes the loader's decoding options, so it must be set back to
		// false for a bitmap to be produced.
		opt.inJustDecodeBounds = false;
		// resetViewBeforeLoading clears the view first, so a reused ImageView does not show its
		// old image meanwhile.
		DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).decodingOptions(opt).showImageOnLoading(placeholderRes).showImageOnFail(placeholderRes).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(placeholderRes).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.resume();
		url = "file://" + url;
		imageLoader.displayImage(url, view, options, listener);
	}

	public static void displayIconInSample(String url, ImageView view, int placeholderRes) {
		logMessage("setImageIconAnsyCachePre imgurl = " + url);
		// IN_SAMPLE_INT shrinks only by an integer factor, unlike EXACTLY, so the bitmap can stay
		// larger than the view.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(placeholderRes).showImageOnFail(placeholderRes).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(placeholderRes).considerExifParams(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.resume();
		imageLoader.displayImage(url, view, options);
	}

	public static void displayImageWithListener(String url, ImageView view, int placeholderRes, ImageLoadingListener listener) {
		logMessage("setImageIconAnsyCachePre imgurl = " + url);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(placeholderRes).showImageOnFail(placeholderRes).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(placeholderRes).considerExifParams(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.resume();
		imageLoader.displayImage(url, view, options, listener);
	}

	/**
	 * Blocks the calling thread until the resource is decoded.
	 */
	public static Bitmap loadDrawable(int resource, ImageScaleType scale) {
		DisplayImageOptions options = null;
		// A null scale keeps the builder's default scale type.
		if (scale == null) {
			options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisc(false).build();
		} else {
			options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisc(false).imageScaleType(scale).build();
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		String uri = "drawable://" + resource;
		// Removing both cached entries makes the load decode from the resource, and caching is off
		// in the options, so nothing new is stored.
		MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
		return imageLoader.loadImageSync(uri, options);
	}
}
