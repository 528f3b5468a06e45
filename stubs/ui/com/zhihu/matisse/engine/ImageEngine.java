// Stand-in for Matisse (com.zhihu.matisse, not served): how a picker loads its thumbnails and
// previews. The system picker (see Matisse) draws its own, so this stand-in never calls it.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public interface ImageEngine {

    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /** Loads a large image into a zoomable view. */
    void loadImage(Context context, int resizeX, int resizeY, SubsamplingScaleImageView imageView, Uri uri);
}
