/*
 * Draws one grey dashed horizontal line, 2 pixels thick, with dashes of 8 pixels and gaps of 6.
 * The line starts at the left edge and runs as far as the set width or the view's own width,
 * whichever is smaller. The two setters only store values, which the next onDraw reads.
 */
package com.talnora.invite.ui.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A grey dashed horizontal line across the view, at height mHeight from its top.
 */
public class DashedLineView extends View {

	private final Paint paint = new Paint();
	private int mHeight;
	private int mWidth;

	public DashedLineView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
	}

	public void setmHeight(int height) {
		mHeight = height;
	}

	public void setmWidth(int width) {
		mWidth = width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path = new Path();
		path.moveTo(0, mHeight);
		// The end is clamped to the view's width; while mWidth is still 0 the path has no length,
		// so nothing is drawn.
		path.lineTo(Math.min(mWidth, getWidth()), mHeight);
		canvas.drawPath(path, paint);
	}
}
