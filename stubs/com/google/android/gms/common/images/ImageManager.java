/* Stand-in for Google Play Games services (no registry serves it; it needs the Play services app of a phone):
   loads images into views. */
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** Loads images from uris into image views. */
public class ImageManager {

    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    /** Sets the view's image from the uri. */
    public void loadImage(ImageView imageView, Uri uri) {
        // Loads on the calling thread, unlike the library's manager, which loads in the
        // background.
        imageView.setImageURI(uri);
    }
}
