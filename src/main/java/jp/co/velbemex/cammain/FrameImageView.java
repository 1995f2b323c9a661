/*
 * A View that keeps the shared AppData and starts with a transparent background; its onDraw builds
 * a paint and checks the AppData chain but draws nothing.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class FrameImageView extends View {
	public AppData mAppData = null;

	/**
	 * コンストラクタ
	 * @param context
	 * @param appData
	 */
	public FrameImageView(Context context, AppData appData) {
		super(context);

		mAppData = appData;

		// Color 0 is fully transparent.
		setBackgroundColor(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(10);
		paint.setColor(Color.argb(255, 0, 0, 0xff));
		
		if (mAppData != null ) {
			if (mAppData.mCamMain != null ) {
				if (mAppData.mCamMain.mEffectView != null ) {
				}
			}
		}
	}

}
