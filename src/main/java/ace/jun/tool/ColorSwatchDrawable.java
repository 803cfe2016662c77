/*
 * Fills a circle of one fixed colour in the middle of its bounds, with alpha and colour filter
 * applied through the same paint.
 */
package ace.jun.tool;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A primary-colour swatch of the colour picker: a disc of one colour filling the smaller side of
 * its bounds, centred.
 */
public class ColorSwatchDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSwatchDrawable(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For bounds 40 by 30 at the origin the radius is 15 and the centre (20, 15), so the disc
        // touches the top and bottom only.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the disc stay undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
