/*
 * Draws white vertical ticks SPACING pixels apart across the middle half of the view's height,
 * starting at the offset that setStep shifts and wraps.
 */
package com.sellelix.zoomhdcamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The zoom roller: evenly spaced ticks that setStep shifts, so a drag turns the roller.
 */
public class RollerView extends View {
    private static final float SPACING = 24.0f;
    private final Paint paint = new Paint();
    private float offset;

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.0f);
    }

    public void setStep(float step) {
        // Keeps offset in 0..SPACING even for negative steps: offset 4 and step -10 give -6 % 24 =
        // -6, then (-6 + 24) % 24 = 18.
        offset = ((offset + step) % SPACING + SPACING) % SPACING;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float x = offset; x < getWidth(); x += SPACING) {
            canvas.drawLine(x, getHeight() / 4.0f, x, getHeight() * 3 / 4.0f, paint);
        }
    }
}
