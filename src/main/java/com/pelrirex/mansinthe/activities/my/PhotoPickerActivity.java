/*
 * Lets the user choose an image, uploads it as the avatar and finishes. pickPhoto starts the
 * system chooser. onActivityResult turns the picked Uri into a local file path through
 * copyToCache, shows a loading dialog and gives the path to ImageUploader. Every upload callback
 * except progress ends in close, which dismisses that dialog and finishes, and only onSuccess sets
 * a result before that. The uploader is kept in a field so onDestroy can cancel a request that is
 * still running.
 */
package com.pelrirex.mansinthe.activities.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.pelrirex.mansinthe.R;
import com.pelrirex.mansinthe.model.UploadAvatar;
import com.pelrirex.mansinthe.utils.ApiUrls;
import com.pelrirex.mansinthe.utils.AppUtils;
import com.pelrirex.mansinthe.utils.DialogFactory;
import com.pelrirex.mansinthe.utils.net.ImageUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Picks a picture from the gallery, uploads it as the user's avatar and returns the new avatar
 * URL in the "avatar" extra. A cancelled pick or a failed upload returns no data.
 */
public class PhotoPickerActivity extends Activity {

    /**
     * Marks the chooser's result in onActivityResult. Any other request code is passed to super
     * and otherwise ignored.
     */
    private static final int REQUEST_PICK = 1;

    private ImageUploader uploader;
    private Dialog loading;

    void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // Finishing without setResult leaves the default RESULT_CANCELED, so the caller sees the
        // same cancel for a back press, a failed pick and a missing Uri.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        String path = copyToCache(data.getData());
        if (path == null) {
            finish();
            return;
        }
        // The dialog is kept in loading so that close can dismiss it from whichever callback ends
        // the upload.
        loading = new DialogFactory(this).loadingDialog(getString(R.string.loading));
        loading.show();
        uploader = new ImageUploader(this);
        uploader.uploadImage(ApiUrls.uploadAvatarPath, path, new HashMap<String, String>(), new ImageUploader.ImageUploadCallback() {
            @Override
            public void onSuccess(String json) {
                UploadAvatar avatar = AppUtils.fromJson(json, UploadAvatar.class);
                Intent result = new Intent();
                result.putExtra("avatar", avatar.getData().getAvatar());
                setResult(RESULT_OK, result);
                close();
            }

            @Override
            public void onServiceError() {
                close();
            }

            @Override
            public void onNoNetwork() {
                close();
            }

            @Override
            public void onException(Exception e) {
                close();
            }

            @Override
            public void onFailure(String code) {
                close();
            }

            // Progress is not shown, so the dialog stays until a final callback arrives.
            @Override
            public void onImageProgress(Integer progress) {
            }

            @Override
            public void onImageError(FailReason failReason) {
                close();
            }
        });
    }

    /**
     * The uploader reads a file path, so the picked content is copied to a file in the cache.
     */
    private String copyToCache(Uri uri) {
        // A file Uri already names a readable path, so it is returned as it is and nothing is
        // copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every content pick uses the same cache file name, so each copy overwrites the one before
        // it.
        File file = new File(getCacheDir(), "avatar.jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getPath();
        } catch (Exception e) {
            // Any failure to open or copy gives null, which onActivityResult handles like a
            // cancelled pick.
            return null;
        }
    }

    private void close() {
        if (loading != null) {
            loading.dismiss();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (uploader != null) {
            uploader.cancelRequest();
        }
        super.onDestroy();
    }
}
