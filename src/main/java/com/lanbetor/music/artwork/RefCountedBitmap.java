/*
 * Shares one bitmap among holders and recycles it only once it has been marked for recycling and
 * all references are released, in either order. For example, created with a count of 1,
 * markRecycled leaves it alive and the next release recycles it; ArtworkHelper2.emptyBitmap is
 * never recycled.
 */
package com.lanbetor.music.artwork;

import android.graphics.Bitmap;

public final class RefCountedBitmap
{

    public RefCountedBitmap(Bitmap bitmap, int refCount)
    {
        this.bitmap = bitmap;
        this.refCount = refCount;
        recycled = false;
    }

    public final synchronized Bitmap acquire()
    {
        if(recycled)
        {
            throw new IllegalStateException("Bitmap has been recycled");
        } else
        {
            refCount = 1 + refCount;
            return bitmap;
        }
    }

    public final synchronized Bitmap getBitmap()
    {
        // Reads still work after markRecycled while references remain, but acquire refuses new
        // ones.
        if(recycled && refCount <= 0)
        {
            throw new IllegalStateException("Bitmap has been recycled");
        } else
        {
            return bitmap;
        }
    }

    public final synchronized void release()
    {
        if(refCount <= 0)
        {
            throw new IllegalStateException("Too many calls to release()");
        }
        refCount = -1 + refCount;
        if(refCount == 0 && recycled && bitmap != ArtworkHelper2.emptyBitmap)
        {
            bitmap.recycle();
        }
    }

    public final synchronized void markRecycled()
    {
        recycled = true;
        if(refCount == 0 && bitmap != ArtworkHelper2.emptyBitmap)
        {
            bitmap.recycle();
        }
    }

    private final Bitmap bitmap;
    private int refCount;
    private boolean recycled;
}
