/*
 * Draws a checkerboard-filled rounded rectangle over the drawable's bounds. The constructor paints
 * one 2r by 2r tile once and turns it into a repeating shader on a single paint. draw then only
 * fills the bounds with that paint, and the alpha and colour filter setters change the same paint
 * and redraw.
 */
package ace.jun.colorpicker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Background behind colour previews and tool icons: a grey and white checkerboard in a rectangle
 * with rounded corners, so a colour's transparency and a light icon both show against it. The
 * corner radius and the checker square are both radius px.
 */
public class RoundedDrawable extends Drawable {

    private static final int LIGHT = 0xFFFFFFFF;
    private static final int DARK = 0xFFCBCBCB;

    private final int radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundedDrawable(int radius) {
        // A radius below 1 is raised to 1, so the tile bitmap never has zero size, which
        // createBitmap rejects.
        this.radius = Math.max(radius, 1);
        Bitmap tile = Bitmap.createBitmap(this.radius * 2, this.radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        Paint square = new Paint();
        canvas.drawColor(LIGHT);
        square.setColor(DARK);
        // For radius 8 the 16 by 16 tile is white with grey squares at 0-8,0-8 and 8-16,8-16;
        // repeated, these form the alternating grid.
        canvas.drawRect(0, 0, this.radius, this.radius, square);
        canvas.drawRect(this.radius, this.radius, this.radius * 2, this.radius * 2, square);
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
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
        return PixelFormat.TRANSLUCENT;
    }
}
