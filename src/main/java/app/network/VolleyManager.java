/*
 * Holds one Volley RequestQueue for the process, built from an Android Context.
 * Companion.getInstance creates the single VolleyManager on its first call, and the constructor
 * builds and starts the queue through getQueue, so the queue is already running when any caller
 * gets the manager. Later calls reuse the stored instance and its queue.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VolleyManager {
    public static final Companion companion = new Companion(null);
    private static VolleyManager instance;
    /**
     * Context from the first getInstance call; its cache directory holds the disk cache.
     */
    private Context context;
    private RequestQueue queue;

    public VolleyManager(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    private VolleyManager(Context context) {
        this.context = context;
        // Building the queue here means getQueue normally just returns the stored queue
        // afterwards.
        this.queue = getQueue();
    }

    // Lazily creates and starts the queue with a 10 MB disk cache
    public final RequestQueue getQueue() {
        if (this.queue == null) {
            // 10485760 bytes is 10 × 1024 × 1024, the cache's size limit.
            DiskBasedCache cache = new DiskBasedCache(this.context.getCacheDir(), 10485760);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            this.queue = new RequestQueue(cache, network);
            RequestQueue queue = this.queue;
            Intrinsics.checkNotNull(queue);
            // start() launches the queue's cache and network dispatchers, so requests added
            // afterwards get processed.
            queue.start();
        }
        RequestQueue queue2 = this.queue;
        Intrinsics.checkNotNull(queue2);
        return queue2;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Synchronized on the Companion, so two threads racing on the first call still create only
         * one manager; context is used on that first call and ignored afterwards.
         */
        public final synchronized VolleyManager getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (VolleyManager.getInstance() == null) {
                VolleyManager.setInstance(new VolleyManager(context, null));
            }
            return VolleyManager.getInstance();
        }
    }

    public static final VolleyManager getInstance() {
        return instance;
    }

    /**
     * Replaces the stored instance without any locking.
     */
    public static final void setInstance(VolleyManager volleyManager) {
        instance = volleyManager;
    }
}
