/*
 * Lazily creates one Volley RequestQueue from the supplied Context, and one ImageLoader built on
 * that queue with a BitmapLruCache, then hands back the same instances on every later call.
 * getImageLoader makes sure the queue exists first, because the loader is built with it.
 */
package app.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.zenrovel.mosaic.utilities.BitmapLruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import kotlin.jvm.internal.Intrinsics;

/**
 * Provide the instance of ImageLoader class for image caching and its RequestQueue
 */
public final class ImageLoaderProvider {
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private final Context context;

    public ImageLoaderProvider(@NonNull Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.context = mContext;
    }

    public final ImageLoader getImageLoader() {
        // Called only for its side effect: on the first call the requestQueue field is still null,
        // and the loader would otherwise be given a null queue.
        this.getRequestQueue();
        if (this.imageLoader == null) {
            this.imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache(0, 1, null));
        }

        return this.imageLoader;
    }

    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this.context);
        }

        return this.requestQueue;
    }
}
