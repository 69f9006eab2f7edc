package com.calsavio.matrui.styles;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Background drawable that places another drawable in its bounds the way an ImageView places its
 * image for the given scale type, e.g. CENTER_CROP fills the bounds and cuts the overflow. Used for
 * the background images of layouts, containers, lists and selects.
 */
public class SCUIScaleTypeDrawable extends Drawable {

    private Drawable drawable;
    private ImageView.ScaleType scaleType;

    public SCUIScaleTypeDrawable(Drawable drawable, ImageView.ScaleType scaleType) {
        this.drawable = drawable;
        this.scaleType = scaleType;
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped drawable's own bounds are rewritten on every draw.
        Rect bounds = getBounds();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Without an intrinsic size (e.g. a colour) the drawable simply fills the bounds.
        if (width <= 0 || height <= 0 || scaleType == ImageView.ScaleType.FIT_XY) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            return;
        }

        // The drawable is laid out at its intrinsic size, and the canvas matrix then places it.
        drawable.setBounds(0, 0, width, height);
        canvas.save();
        // The clip cuts off the overflow from CENTER_CROP and CENTER. Restore undoes both the clip
        // and the matrix for later drawing.
        canvas.clipRect(bounds);
        canvas.concat(getMatrix(bounds, width, height));
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Maps the drawable's own size onto the bounds as ImageView does for the scale type; any type
     * not listed here draws the image unscaled and centred (CENTER).
     */
    private Matrix getMatrix(Rect bounds, int width, int height) {
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, width, height);
        RectF dst = new RectF(bounds);
        float scale;

        // A null scale type reaches this switch when the drawable has a size, and a switch on null
        // throws.
        switch (scaleType) {
            case FIT_CENTER:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
            case FIT_START:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case CENTER_CROP:
                // For example, a 100x50 image on 200x200 bounds gets scale max(2, 4) = 4. That
                // gives 400x200, shifted by -100 in x to centre it.
                scale = Math.max(dst.width() / width, dst.height() / height);
                matrix.setScale(scale, scale);
                matrix.postTranslate(dst.left + (dst.width() - width * scale) / 2f, dst.top + (dst.height() - height * scale) / 2f);
                break;
            case CENTER_INSIDE:
                // Shrinks an image larger than the bounds, never enlarges a smaller one.
                scale = Math.min(1f, Math.min(dst.width() / width, dst.height() / height));
                matrix.setScale(scale, scale);
                // For example, a 400x100 image in 200x200 bounds gets scale min(1, 0.5, 2) = 0.5.
                // That gives 200x50, placed at y = 75.
                matrix.postTranslate(dst.left + (dst.width() - width * scale) / 2f, dst.top + (dst.height() - height * scale) / 2f);
                break;
            default:
                // For example, a 50x50 image in 200x200 bounds lands at 75,75. A larger image
                // overflows and is clipped.
                matrix.setTranslate(dst.left + (dst.width() - width) / 2f, dst.top + (dst.height() - height) / 2f);
                break;
        }
        return matrix;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and filter are passed on to the wrapped drawable, so they change it for every
        // other user of that drawable too.
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the fit and inside scale types can leave parts of the bounds
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
