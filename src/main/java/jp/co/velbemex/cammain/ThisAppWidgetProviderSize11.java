/*
 * Sets up the shared widget provider for a 1x1 cell widget. The constructor sets the size, layout,
 * image view and frame drawable that the base drawing logic branches on, and the lifecycle
 * overrides only log before delegating to the base class.
 */
package jp.co.velbemex.cammain;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.ToolDbg;

// 1x1用

public class ThisAppWidgetProviderSize11 extends ThisAppWidgetProvider {

	//--- コンストラクタ ---
	public ThisAppWidgetProviderSize11() {
		// With a 1x1 size, getCurrentDrawRect returns false, so drawThumb sets no image and only
		// the tap intent is bound to imageView1.
		mCelSizeX = 1;
		mCelSizeY = 1;
		mLayoutId = R.layout.widgetlayout11;
		mImageViewId = R.id.imageView1;
		mResId_FrameImage = R.drawable.w11;
	}

	//--- override ---
	// 最初のウィジェットが配置された時に。
	@Override
	public void onEnabled( Context context ) {
	    ToolDbg.logout( "onEnabled" );
	    super.onEnabled(context);
	}

	// 時間更新やその他の処理。
	@Override
	public void onUpdate( Context context, AppWidgetManager appwgmgr, int[] appWidgetIdArray ) {
    	ToolDbg.logout( "onUpdate" );
    	super.onUpdate(context, appwgmgr, appWidgetIdArray);

	}

	@Override
	public void onDeleted( Context cotext, int[] ids ) {
    	ToolDbg.logout( "onDeleted" );
    	super.onDeleted(cotext, ids);
	}

	// 最後のウィジェットが削除された時に。
	@Override
	public void onDisabled( Context context ) {
	    ToolDbg.logout( "onDisabled" );
	    super.onDisabled( context );
	}

	// ブロードキャスト受信時。onUpdate()やその他にも一部が来る。
	@Override
	public void onReceive( Context context, Intent intent )
	{
		ToolDbg.logout( "onRecieve" );
		super.onReceive(context, intent);
	}



}
