package com.zenrovel.mosaic.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A memory-based LRU cache for bitmaps.
 */
public final class BitmapLruCache extends LruCache implements ImageLoader.ImageCache {

	public static final Companion Companion = new Companion();


	public BitmapLruCache(int cacheSize) {
		super(cacheSize);
	}

	public BitmapLruCache(int cacheSize, int defaultsMask, DefaultConstructorMarker marker) {
		// Bit 1 of defaultsMask replaces cacheSize with the default size.
		this((defaultsMask & 1) != 0 ? Companion.defaultCacheSize() : cacheSize);
	}

	/**
	 * Retrieve a bitmap by url/key.
	 * @param urlKey The URL hash key.
	 * @return The bitmap, or null if not found.
	 */
	@Override
	public Bitmap getBitmap(String urlKey) {
		Object cached = this.get(urlKey);
		return (Bitmap)cached;
	}

	/**
	 * Put a bitmap into the cache.
	 * @param urlKey The URL hash key.
	 * @param bitmap The bitmap to store in the cache.
	 */
	@Override
	public void putBitmap(String urlKey, Bitmap bitmap) {
		this.put(urlKey, bitmap);
	}

	protected int sizeInKb(String key, Bitmap value) {
		// Integer division makes a bitmap under 1 KB count as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	/**
	 * LruCache compares these sizes against the constructor's capacity, so both must use the same
	 * unit, KB.
	 */
	@Override
	public int sizeOf(Object key, Object value) {
		return this.sizeInKb((String) key, (Bitmap)value);
	}


	public static final class Companion {

		private Companion() {
		}

		public final int defaultCacheSize() {
			// One eighth of the maximum heap, in KB. Example: a 256 MB heap gives 32768.
			int m = (int)(Runtime.getRuntime().maxMemory() / 1024);
			return m / 8;
		}
	}
}
