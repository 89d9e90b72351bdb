package app.module.common.imageloader;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide for the image views: requests follow the lifecycle of the view's screen.
 */
public final class ImageLoader {
    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
