package com.calsavio.matrui.styles;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.calsavio.matrutil.StringUtil;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image loader displayer that shows the loaded bitmap with the corners and border of a border
 * style. Radius and stroke width are scaled by the same fixed 2.5 factor SCUIElementStyle uses
 * for borders.
 */
public class SCUIRoundedImage implements BitmapDisplayer {

    private SCUIBorderStyle borderStyle;

    public SCUIRoundedImage(SCUIBorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // A stroke needs both a width and a colour, as in SCUIElementStyle.setBorder.
        float strokeWidth = 0;
        int strokeColor = Color.TRANSPARENT;
        // The radius below is scaled even when no stroke is drawn.
        if (borderStyle.getBorderWidth() != 0 && !StringUtil.isNullOrEmpty(borderStyle.getBorderColor())) {
            // For example, a border width of 2 gives a 5-pixel stroke.
            strokeWidth = borderStyle.getBorderWidth() * 2.5f;
            strokeColor = Color.parseColor(borderStyle.getBorderColor());
        }
        // For example, a cornerRadius of 4 gives corners with a 10-pixel radius.
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, borderStyle.getCornerRadius() * 2.5f, strokeWidth, strokeColor));
    }

    /**
     * Draws the bitmap stretched over its bounds, clipped to a rounded rectangle, with an optional
     * stroke inside the edge.
     */
    private static class RoundedDrawable extends Drawable {

        private final Bitmap bitmap;
        private final float radius;
        private final float strokeWidth;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final BitmapShader shader;
        private final RectF rect = new RectF();

        RoundedDrawable(Bitmap bitmap, float radius, float strokeWidth, int strokeColor) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.strokeWidth = strokeWidth;
            // CLAMP repeats the edge pixels. The matrix maps the bitmap exactly onto the bounds,
            // so CLAMP matters only at rounding edges.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
        }

        /**
         * Until the bounds are set, rect is empty and nothing is drawn.
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            rect.set(bounds);
            Matrix matrix = new Matrix();
            // FILL ignores the aspect ratio. For example, a 100x50 bitmap on 200x200 bounds is
            // scaled 2x horizontally and 4x vertically.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // The image is drawn first so the stroke covers its edge.
            canvas.drawRoundRect(rect, radius, radius, paint);
            if (strokeWidth > 0) {
                // The stroke is centred on its path, so the path is inset by half the width to
                // keep the whole stroke inside the bounds.
                float inset = strokeWidth / 2f;
                // For example, a width of 5 on bounds 0..100 gives a path from 2.5 to 97.5, and
                // the stroke covers 0..100.
                RectF strokeRect = new RectF(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
                canvas.drawRoundRect(strokeRect, radius, radius, strokePaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter affect the image paint only, not the stroke.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Always translucent, because the rounded corners leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
