// Replaces Banner 1.x's ImageLoaderInterface (com.youth.banner, not served): makes a page's view and shows one
// image (whatever object the code handed to setImages) in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
