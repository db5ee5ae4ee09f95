package com.qihoo.gamecenter.sdk.common.drawable;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LRU cache of decoded bitmaps bounded by their size in bytes (maxBytes).
 */
public class BitmapLruCache2<K, V extends Bitmap> extends LruCache<K, V> {

	public BitmapLruCache2(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(K key, V value) {
		return value.getByteCount();
	}
}
