// Stand-in for Banner 1.4.x (com.youth.banner.loader.ImageLoader), which is not served. Here: the
// app's hook that puts one banner entry into the ImageView the banner made for it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Loads a banner entry (whatever object was passed to setImages) into an ImageView.
 */
public abstract class ImageLoader implements Serializable {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
