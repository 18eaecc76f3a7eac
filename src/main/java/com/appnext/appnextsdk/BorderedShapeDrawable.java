/*
 * Draws a shape filled with one colour and outlined with another. onDraw sizes the shape to the
 * canvas clip and fills it. It then scales the canvas inward by half the stroke width on each side
 * and strokes the same shape, so the border sits inside the bounds.
 */
package com.appnext.appnextsdk;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public final class BorderedShapeDrawable extends ShapeDrawable {
    final Appnext appnext;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private int strokeWidth;

    /**
     * Both paints start as copies of the drawable's default FILL paint. The stroke paint copies
     * the fill paint and only then changes its style, width and colour, so the fill paint keeps
     * FILL style.
     */
    public BorderedShapeDrawable(Appnext appnext1, Shape shape, int fillColor, int strokeColor)
    {
    	super(shape);

    	appnext = appnext1;
    	fillPaint = new Paint(getPaint());
    	fillPaint.setColor(fillColor);
    	strokePaint = new Paint(fillPaint);
    	strokePaint.setStyle(Paint.Style.STROKE);
    	strokePaint.setStrokeWidth(1);
    	strokePaint.setColor(strokeColor);
    	strokeWidth = 1;
    }

    protected final void onDraw(Shape shape, Canvas canvas, Paint paint)
    {
    	shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
    	shape.draw(canvas, fillPaint);
    	Matrix matrix = new Matrix();
    	// With strokeWidth 1, integer division gives 1 / 2 = 0, so the target rect equals the
    	// source rect and the mapping is the identity.
    	matrix.setRectToRect(new RectF(0.0F, 0.0F, canvas.getClipBounds().right, canvas.getClipBounds().bottom), new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getClipBounds().right - strokeWidth / 2, canvas.getClipBounds().bottom - strokeWidth / 2), android.graphics.Matrix.ScaleToFit.FILL);
    	canvas.concat(matrix);
    	shape.draw(canvas, strokePaint);
    }
}
