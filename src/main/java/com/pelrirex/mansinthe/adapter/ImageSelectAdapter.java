/*
 * Shows a list of PhotoItem entries for picking and uploading images. A checked item acts as an
 * add slot, and any other item shows a downscaled thumbnail with its upload progress. getView
 * chooses between these two states. updateProgress maps the item's scale value to a percent label,
 * a SquareProgressBar and a success mark, and loadThumbnail decodes the file at a reduced sample
 * size. Taps go to the OnImageActionListener set by setListener, and readOnly hides both the add
 * and delete buttons.
 */
package com.pelrirex.mansinthe.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.activities.utils.PhotoItem;
import com.pelrirex.mansinthe.utils.net.ImageUtils;
import com.pelrirex.mansinthe.views.progressbar.SquareProgressBar;

import java.util.List;

public class ImageSelectAdapter extends BaseAdapter {
    List<PhotoItem> images;
    /**
     * Holds the last thumbnail decoded by loadThumbnail. Each photo row that is bound replaces it,
     * so a value from setBitmap lasts only until the next such bind.
     */
    public Bitmap bitmap;

    private LayoutInflater inflater=null;
    private OnImageActionListener listener;
    /**
     * Read during getView, so a change only affects rows bound after it.
     */
    public boolean readOnly = false;

    public ImageSelectAdapter(Activity activity, List<PhotoItem> images) {
        this.images = images;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface OnImageActionListener {
        /**
         * Receives the adapter position the row was bound for, not an item reference.
         */
        void onDeleteClick(int position);
        void onAddClick();
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }
    
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created with a freshly inflated row and reused from the tag on later
        // binds.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_img_selected, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivImgSelected);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ivImgDelete);
            holder.uploadSuccess = (ImageView) convertView.findViewById(R.id.ivImgUploadSuccess);
            holder.addButton = (TextView) convertView.findViewById(R.id.tvAddImg);
            holder.progressText = (TextView) convertView.findViewById(R.id.tvProgressNum);
            holder.progressBar = (SquareProgressBar) convertView.findViewById(R.id.spbImgSelected);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhotoItem item = images.get(position);

        // A checked item is drawn as the add slot, so every photo-related view is hidden.
        if (item.isChecked()) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.uploadSuccess.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            // In read-only mode the add button is hidden and no click listener is attached.
            if (readOnly)
                holder.addButton.setVisibility(View.GONE);
            else
                holder.addButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onAddClick();
                    }
                });
        } else {
            // Visibility is first reset to the photo state so that updateProgress can then hide
            // the bar or delete button for this item; the reverse order would undo its work.
            holder.addButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            updateProgress(holder, item);

            loadThumbnail(holder, item);
            // Applied after updateProgress so that read-only mode hides delete even for an item
            // with scale 0.
            if (readOnly)
                holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scale check repeats updateProgress's rule at click time, so a delete
                    // fires only for an item whose scale is 0. position is the value captured when
                    // the row was bound.
                    if (listener != null && item.getScale() == 0)
                        listener.onDeleteClick(position);
                }
            });
        }
        return convertView;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    class ViewHolder {
        ImageView thumbnail, deleteButton, uploadSuccess;
        TextView addButton, progressText;
        SquareProgressBar progressBar;
    }

    /**
     * Decodes twice: first with inJustDecodeBounds to read only the image size, then at the
     * inSampleSize ImageUtils computes for a 60 by 60 target. BitmapFactory returns null for an
     * unreadable path, which leaves the thumbnail empty.
     */
    private void loadThumbnail(ViewHolder holder, PhotoItem item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, 60, 60);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(item.getPath(), options);

        holder.thumbnail.setImageBitmap(bitmap);
    }

    /**
     * Treats scale as a percent. At 0 it shows delete and no label; from 1 to 99 it hides delete
     * and shows a label such as "40%"; at 100 it also shows uploadSuccess and hides the label and
     * bar. The bar's progress, scale type, width and opacity are set on every call, whether or not
     * the bar is visible.
     */
    private void updateProgress(ViewHolder holder, PhotoItem item) {
        if (item.getScale() > 0) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText(item.getScale() + "%");
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
        }


        if (item.getScale() == 100) {
            holder.uploadSuccess.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.uploadSuccess.setVisibility(View.GONE);
        }
        holder.progressBar.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.progressBar.setProgress(item.getScale());
        holder.progressBar.setWidth(3);
        holder.progressBar.setOpacity(false);
    }
}
