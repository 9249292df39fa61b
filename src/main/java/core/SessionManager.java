/*
 * There are two creation paths. The public constructor stores a context but leaves the static
 * instance untouched, while Instance.getInstance lazily creates the shared object with no context.
 * initialize must then supply the context before getImageCache returns anything but null, and
 * before getSessionKey has a context to read preferences with.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zenrovel.mosaic.utilities.BitmapLruCache;

import app.network.SharedPrefDataSupplier;

/**
 * The app-wide image cache that the app sets up at start, and the logged-in session's key.
 */
public final class SessionManager {
    /** Where the image cache keeps its bitmaps. */
    public enum ApiErrorListener { MEMORY }

    public static SessionManager instance;
    private Context context;
    private ImageLoader imageCache;

    public SessionManager(Context context) {
        this.context = context;
    }

    private SessionManager() {}

    public static final class Instance {
        private Instance() {}

        public static synchronized SessionManager getInstance() {
            if (instance == null) {
                instance = new SessionManager();
            }
            return instance;
        }

        /**
         * Unlike getInstance, it never creates the object, so it returns null until getInstance
         * has run.
         */
        public static SessionManager get() {
            return instance;
        }
    }

    /** Builds the memory image cache of cacheSizeBytes; bitmaps stay decoded in memory. */
    public void initialize(Context context, String cachePath, int cacheSizeBytes, Bitmap.CompressFormat format,
                           int quality, ApiErrorListener cacheMode) {
        // Keeps the application context rather than the caller's, so a passed Activity is not
        // retained.
        this.context = context.getApplicationContext();
        // cacheSizeBytes is divided by 1024 before it reaches BitmapLruCache: 8,388,608 becomes
        // 8192.
        imageCache = new ImageLoader(Volley.newRequestQueue(this.context), new BitmapLruCache(cacheSizeBytes / 1024));
    }

    public ImageLoader getImageCache() {
        return imageCache;
    }

    public String getSessionKey() {
        return new SharedPrefDataSupplier(context).getLoginUserSessionKey();
    }
}
