/*
 * Draws a black overlay over the whole view that fades from opaque to clear during the mLength
 * ticks of Tools.getTickCount after startAnimation. It repaints only when invalidated, so the fade
 * moves on only while its owner keeps invalidating it.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import jp.co.ixmetor.tools.Tools;

public class PageChangeAnimationView extends View{

	public AppData	mAppData = null;
	public long  mStartTime = 0;
	public long  mLength = 407;
	
	public PageChangeAnimationView(Context context,AppData appData) {
		super(context);
		mAppData = appData;
	}
	
	protected void onDraw(Canvas canvas){

		long current_time = Tools.getTickCount(); 
		if(mStartTime+mLength >= current_time && current_time >=mStartTime){
			
			// Alpha falls linearly with elapsed time. For example, 203 ticks into a 407-tick fade
			// gives visiblite of about 0.501 and alpha 127; outside the window nothing is drawn.
			float visiblite = 1.0f -(float)(current_time-mStartTime)/(float)mLength;
			
			int width = this.getWidth();
			int height = this.getHeight();
			Paint paint = new Paint();
			paint.setColor( Color.argb((int)(255f*visiblite),0,0,0) );
			canvas.drawRect(0, 0, width, height, paint );
		}
	}

	public void startAnimation(){
		
		mStartTime = Tools.getTickCount();
		invalidate();
	
	}
	
	public boolean isExecuteing(){
		
		// Stays true for 1000 ticks after the fade itself has ended.
		return ( (mStartTime+mLength+1000) >= Tools.getTickCount() );
	}
}
