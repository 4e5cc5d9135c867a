/*
 * Stand-in for the scanner's capture library (stubs/): dims the preview around a square scanning frame.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top, left + side, top + side, paint);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
