/*
 * Cuts equally sized sprites out of one sheet bitmap laid out as a grid starting at a pixel
 * offset. The constructor checks that the area right of and below the offset splits into whole
 * sprites. getSpriteBitmap turns a column and row index into a pixel rectangle, crops it and keeps
 * the crop in a byte-bounded LRU cache keyed by that index. cleanupCache recycles and empties that
 * cache, and every access to the cache is synchronized on the cache object.
 */
package com.beltavik.data;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Pair;

import java.util.Iterator;

public class SpriteBitmap {

    private final Bitmap mBitmap;
    private final Pair<Integer, Integer> mOffset;
    private final Pair<Integer, Integer> mSpriteSize;

    private LruCache<Pair<Integer, Integer>, Bitmap> mMemCache;


    public SpriteBitmap(Bitmap bmp, Pair<Integer, Integer> spriteSize) {
        this(bmp, new Pair<Integer, Integer>(0, 0), spriteSize);
    }

    public SpriteBitmap(final Bitmap bmp, final Pair<Integer, Integer> offset, final Pair<Integer, Integer> spriteSize) {
        if (bmp == null) {
            throw new IllegalArgumentException("SpriteBitmap: bmp must not be null");
        }
        mBitmap = bmp;

        if (offset.first < 0 || offset.second < 0) {
            throw new IllegalArgumentException("SpriteBitmap: offset values must be >= 0");
        }
        mOffset = offset;

        if (spriteSize.first < 1 || spriteSize.second < 1) {
            throw new IllegalArgumentException("SpriteBitmap: sprite_size values must be > 0");
        }
        mSpriteSize = spriteSize;

        // Example: a 230 pixel wide sheet with offset 10 and sprite width 110 leaves 220 pixels,
        // exactly 2 columns; a 225 pixel wide sheet would be rejected.
        int bmpDataX = bmp.getWidth() - offset.first;
        int bmpDataY = bmp.getHeight() - offset.second;
        if (bmpDataX % spriteSize.first != 0) {
            throw new IllegalArgumentException("SpriteBitmap: image width must be devidable by sprite");
        }
        if (bmpDataY % spriteSize.second != 0) {
            throw new IllegalArgumentException("SpriteBitmap: image height must be devidable by sprite");
        }

        // sizeOf counts bytes, so the cache holds up to 262144 bytes of crops and evicts the least
        // recently used ones beyond that.
        mMemCache = new LruCache<Pair<Integer, Integer>, Bitmap>(256 * 1024) {
            @Override
            protected int sizeOf(Pair<Integer, Integer> key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getSpriteBitmap(int x, int y) {
        return getSpriteBitmap(new Pair<Integer, Integer>(x, y));
    }

    public Bitmap getSpriteBitmap(final Pair<Integer, Integer> idx) {
        // Indices are checked against the number of columns and rows in the image.
        if (idx.first < 0 || idx.first >= (mBitmap.getWidth() - mOffset.first) / mSpriteSize.first) {
            throw new IllegalArgumentException("getSpriteBitmap: idx x value out of range");
        }
        if (idx.second < 0 || idx.second >= (mBitmap.getHeight() - mOffset.second) / mSpriteSize.second) {
            throw new IllegalArgumentException("getSpriteBitmap: idx y value out of range");
        }

        // Example: index (2,1) with offset (10,0) and sprites of 110 by 102 gives the top left
        // corner (230,102).
        int x = mOffset.first + (mSpriteSize.first * idx.first);
        int y = mOffset.second + (mSpriteSize.second * idx.second);

        synchronized (mMemCache) {
            // Pair equality compares both members, so a fresh Pair with the same indices finds the
            // earlier crop.
            Bitmap cacheBmp = mMemCache.get(idx);
            if (cacheBmp == null) {
                cacheBmp = Bitmap.createBitmap(mBitmap, x, y,
                        mSpriteSize.first, mSpriteSize.second);
                mMemCache.put(idx, cacheBmp);
            }
            return cacheBmp;
        }
    }

    public void cleanupCache() {
        synchronized (mMemCache) {
            // Crops handed out earlier are recycled as well and must not be drawn afterwards.
            Iterator<Bitmap> i = mMemCache.snapshot().values().iterator();

            while (i.hasNext()) {
                Bitmap bmp = i.next();
                bmp.recycle();
            }

            mMemCache.evictAll();
        }
    }

}
