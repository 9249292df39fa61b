package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;

import util.collect.g_2;
import util.collect.k_2;

public final class VolleyManager {
    public static final Companion companion = new Companion(null);
    private static VolleyManager instance;
    private Context context;
    private RequestQueue queue;

    public VolleyManager(Context context, g_2 defaultConstructorMarker) {
        this(context);
    }

    /**
     * The constructor already builds and starts the queue through getQueue, so the lazy branch
     * there runs at most once per instance.
     */
    private VolleyManager(Context context) {
        this.context = context;
        this.queue = getQueue();
    }

    // Lazily creates and starts the queue with a 10 MB disk cache
    public final RequestQueue getQueue() {
        if (this.queue == null) {
            // 10485760 bytes is 10 × 1024 × 1024.
            g2.c_2 cache = new g2.c_2(this.context.getCacheDir(), 10485760);
            g2.a_2 network = new g2.a_2(new g2.f_2());
            this.queue = new RequestQueue(cache, network);
            RequestQueue queue = this.queue;
            k_2.b(queue);
            // start() sits inside the null check, so the queue is never started twice.
            queue.start();
        }
        RequestQueue queue2 = this.queue;
        k_2.b(queue2);
        return queue2;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 defaultConstructorMarker) {
            this();
        }

        /**
         * The context from the first call is the one kept; later calls get the same instance and
         * their argument is ignored. The lock is the Companion object.
         */
        public final synchronized VolleyManager getInstance(Context context) {
            k_2.e(context, "context");
            if (VolleyManager.getInstance() == null) {
                VolleyManager.setInstance(new VolleyManager(context, null));
            }
            return VolleyManager.getInstance();
        }
    }

    public static final VolleyManager getInstance() {
        return instance;
    }

    public static final void setInstance(VolleyManager volleyManager) {
        instance = volleyManager;
    }
}
