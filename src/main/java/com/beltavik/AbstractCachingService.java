package com.beltavik;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;

import java.util.Date;

/**
 * Base of the services that load items off the main thread and keep them in a memory cache:
 * an item is served from the cache while its date is less than getItemExpireMinutes old, and
 * handed to the caller's UIHandler on the main thread.
 */
public abstract class AbstractCachingService<K, V> {

	/** Receives a loaded item on the main thread; the item may be null when loading failed. */
	public interface UIHandler<T> {
		void handler(T item);
	}

	private final LruCache<String, V> cache;

	protected AbstractCachingService() {
		cache = new LruCache<String, V>(getMemCacheSize()) {
			@Override
			protected int sizeOf(String key, V item) {
				return getItemSize(item);
			}
		};
	}

	/** Loads one item; runs off the main thread. */
	protected abstract V load(Context ctx, K key);

	protected abstract Date getItemDate(V item);

	protected abstract String getTag();

	protected int getItemExpireMinutes() {
		return 15;
	}

	/** The cache's budget, in the units of getItemSize. */
	protected int getMemCacheSize() {
		return 32;
	}

	protected int getItemSize(V item) {
		return 1;
	}

	protected ServiceTask serviceTask(Context ctx, UIHandler<V> hdlr) {
		return new ServiceTask(ctx, hdlr);
	}

	public class ServiceTask extends AsyncTask<K, Void, V> {

		private final Context ctx;
		private final UIHandler<V> hdlr;

		public ServiceTask(Context ctx, UIHandler<V> hdlr) {
			this.ctx = ctx;
			this.hdlr = hdlr;
		}

		@Override
		protected V doInBackground(K... keys) {
			String cacheKey = String.valueOf(keys[0]);
			V item = cache.get(cacheKey);
			if (item != null && getItemDate(item).getTime() + getItemExpireMinutes() * 60000L > System.currentTimeMillis()) {
				Log.v(getTag(), "from cache: " + cacheKey);
				return item;
			}
			item = load(ctx, keys[0]);
			if (item != null) {
				cache.put(cacheKey, item);
			}
			return item;
		}

		@Override
		protected void onPostExecute(V item) {
			hdlr.handler(item);
		}
	}
}
