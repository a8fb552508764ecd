// Stand-in for the small image-loader library's com.imageloader.ImageLoader: the app only builds it and passes it
// along (CommonAdapter, ViewHolder), so it just holds its context.
package com.imageloader;

import android.content.Context;

public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }
}
