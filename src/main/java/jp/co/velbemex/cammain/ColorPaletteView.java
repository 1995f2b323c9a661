package jp.co.velbemex.cammain;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.velbemex.android.presetcamera.R;

/**
 * A swatch of one colour with a thin border, so that white shows on the white settings panel,
 * and an optional text centred on it.
 */
public class ColorPaletteView extends View {
	private int mColor = Color.BLACK;
	private String mText = null;
	private float mTextSize = 0;
	private Paint mPaint = new Paint();

	public ColorPaletteView(Context context) {
		super(context);
	}

	public ColorPaletteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPaletteView);
		mText = a.getString(R.styleable.ColorPaletteView_text);
		mColor = a.getColor(R.styleable.ColorPaletteView_color, mColor);
		mTextSize = a.getDimension(R.styleable.ColorPaletteView_size, mTextSize);
		a.recycle();
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(mColor);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mPaint);

		if (mText != null && mTextSize > 0) {
			// the text takes the colour that reads on the swatch
			mPaint.setColor(Color.red(mColor) + Color.green(mColor) + Color.blue(mColor) > 382 ? Color.BLACK : Color.WHITE);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mText, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
		}
	}
}
