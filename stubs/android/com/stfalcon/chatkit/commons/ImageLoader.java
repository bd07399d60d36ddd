// Stand-in for the ChatKit library (com.stfalcon.chatkit), written from this project's callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads the image at a URL into a view: message images and avatars.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
