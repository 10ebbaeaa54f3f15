/*
 * Clips drawing to the largest circle centred in the view, then lets ImageView draw the image
 * inside it, so a 200x100 view shows a circle 100 pixels across.
 */
package it.misanor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

// immagine ritagliata a cerchio (foto dei cuochi)
public class CircleImageView extends ImageView {

    private final Path cerchio = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cerchio.reset();
        // The path is rebuilt on every draw, so the circle follows size changes without any resize
        // hook.
        cerchio.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(cerchio);
        super.onDraw(canvas);
    }
}
