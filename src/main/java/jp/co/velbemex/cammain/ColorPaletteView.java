/*
 * Draws a solid gray rectangle across the whole view, then the chosen colour inset one pixel on
 * each side, so a one-pixel gray border always remains.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A swatch of one colour with a thin border, so that white shows on the white settings panel.
 */
public class ColorPaletteView extends View {
	private int mColor = Color.BLACK;
	private Paint mPaint = new Paint();

	public ColorPaletteView(Context context) {
		super(context);
	}

	public void setColor(int color) {
		mColor = color;
		// Asks for a redraw so the new colour shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The one Paint object is reused for both rectangles, so its colour is set again before
		// each draw.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(mColor);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mPaint);
	}
}
