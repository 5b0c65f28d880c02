/*
 * Paints a Glide-loaded bitmap inside a rounded rectangle. The corner radius is turned from dp to
 * pixels once, in the constructor. transform fills a bitmap of the source's own size through a
 * shader of the source, taking that bitmap from Glide's pool when one is free. getId puts the
 * radius into the cache key.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation: the picture with rounded corners of the given radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Corner radius in pixels, used for both the x and y radius of every corner.
     */
    private final float radius;

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Uses the system's display density, not the given context's: at density 3, dp 8 gives a
        // radius of 24 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The result keeps the source size; outWidth and outHeight are not used. A null from the
        // pool means no bitmap of that size and config is free, so a new one is made.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
        // The round rectangle covers the whole bitmap, so the CLAMP shader paints the picture
        // pixel for pixel only inside the rounded outline.
        new Canvas(result).drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide caches transformed results under this id, so two radii give two keys, e.g.
        // "GlideRoundTransform24.0".
        return "GlideRoundTransform" + radius;
    }
}
