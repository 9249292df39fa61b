package app.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.zenrovel.mosaic.utilities.BitmapLruCache;

import g2.g_2;
import g2.n_2;
import util.collect.k_2;

/**
 * Provide the instance of ImageLoader class for image caching and its RequestQueue
 */
public final class ImageLoaderProvider {
    private RequestQueue requestQueue;
    private g_2 imageLoader;
    private final Context context;

    public ImageLoaderProvider(@NonNull Context mContext) {
        k_2.e(mContext, "mContext");
        this.context = mContext;
    }

    public final g_2 getImageLoader() {
        this.getRequestQueue();
        if (this.imageLoader == null) {
            this.imageLoader = new g_2(this.requestQueue, new BitmapLruCache(0, 1, null));
        }

        return this.imageLoader;
    }

    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            this.requestQueue = n_2.a(this.context);
        }

        return this.requestQueue;
    }
}
