/*
 * Center-crops an image through Glide, then redraws it with rounded corners and, if asked, a
 * colored border. transform hands the cropped bitmap to roundCrop, which paints it through a
 * bitmap shader. Without a border color it draws a plain rounded rectangle; with one it goes
 * through drawRoundRect, which draws an inset path and then a stroke. Radius and border width
 * arrive in dp and are turned into pixels once, in the constructors. The same settings feed
 * equals, hashCode and the disk cache key.
 */
package com.evnerex.android.qmshua.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class GlideRoundTransform extends CenterCrop {

    private float mRadius;
    // 边框宽度
    private float mBorderWidth;
    // 边框颜色
    private String mBorderColor;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        super();
        // Scales dp by the system display density, so 4 dp on a density-2.0 screen gives an 8 px
        // radius.
        mRadius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    public GlideRoundTransform(Context context, int radius, String borderColor, int borderWidth) {
        super();
        mRadius = Resources.getSystem().getDisplayMetrics().density * radius;
        mBorderColor = borderColor;
        mBorderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Takes an ARGB_8888 bitmap of the cropped size from the pool and creates one if none
        // comes back; the alpha channel lets the corners outside the rounded shape stay
        // transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        if (!TextUtils.isEmpty(mBorderColor)) {
            // 初始画笔
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(Color.parseColor(mBorderColor));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(mBorderWidth);
            drawRoundRect(canvas, paint, source.getWidth(), source.getHeight(), borderPaint);
        } else {
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
        }
        return result;
    }

    private void drawRoundRect(Canvas canvas, Paint paint, float width, float height, Paint borderPaint) {
        // 留出边框空间
        float half = mBorderWidth / 2;
        Path path = new Path();
        // 前面两个表示左上角，中间两个表示右上角，中间两个表示右下角，后面两个表示左下角
        float[] rids = new float[8];
        // Each bit decides whether one corner is rounded. The loop reads the lowest bit first into
        // the last pair, so bit 1 fills the bottom-left pair and bit 8 the top-left, and 0b1111
        // rounds all four corners with mRadius on both axes.
        int rid = 0b1111; // 8左上角，4右上角，2右下角，1左下角
        for (int i = 3; i >= 0; i--) {
            rids[i * 2 + 1] = (rid & 1) > 0 ? mRadius : 0;
            rids[i * 2] = (rid & 1) > 0 ? mRadius : 0;
            rid = rid >> 1;
        }
        path.addRoundRect(new RectF(half, half, width - half, height - half), rids, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // A border color with zero width still uses the inset path, but no stroke is drawn.
        if (mBorderWidth > 0) {
            canvas.drawPath(path, borderPaint);
        }
    }

    /** Names the class and every setting, so each differently drawn image has its own cache key. */
    private String key() {
        return getClass().getName() + mRadius + mBorderColor + mBorderWidth;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash both come from key(), so transforms with the same radius, border color
        // and width are treated as one by Glide's caches.
        return o instanceof GlideRoundTransform && key().equals(((GlideRoundTransform) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }
}
