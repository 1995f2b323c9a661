/*
 * Draws, for each home-screen widget id, a framed photo thumbnail with a caption, and binds a tap
 * on it that opens the main activity. Subclasses set the cell size, layout, image view and frame
 * drawable in their constructors, and every drawing choice (orientation, target rectangles, scale,
 * line count) branches on mCelSizeX and mCelSizeY. onUpdate, and onReceive when the intent carries
 * a positive "thappparam_id", load the profile store, build RemoteViews, call drawThumb and push
 * the result to AppWidgetManager; onDeleted removes profile entries. drawThumb composes the
 * thumbnail, frame and text on a copy of the frame, saves it as a PNG and passes a file URI, or
 * passes the bitmap itself when saving fails.
 */
package jp.co.velbemex.cammain;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFilePath;
import jp.co.ixmetor.tools.ToolImage;
import jp.co.ixmetor.tools.Tools;

public class ThisAppWidgetProvider extends AppWidgetProvider {
	public static final String DBGLOGTAG = "fmwidgetlog";


	// ウィジェットサイズ、レイアウトで変化する値。
	public int mCelSizeX = 0;
	/**
	 * With mCelSizeX, selects the branch in the drawing helpers; only the pairs 1x1, 1x2, 2x1 and
	 * 2x2 are matched, and any other pair, including the default 0x0, gets no drawing rectangles
	 * and so no image.
	 */
	public int mCelSizeY = 0;
	/**
	 * Zero means onUpdate and onReceive build no RemoteViews at all.
	 */
	public int mLayoutId = 0;
	public int mImageViewId = 0;
	public int mTextViewId = 0;
	/**
	 * Zero skips loading the frame, and without a frame drawThumb draws nothing, because all
	 * composing happens on a copy of it.
	 */
	public int mResId_FrameImage = 0;

	//--- override ---
	// 最初のウィジェットが配置された時に。
	@Override
	public void onEnabled( Context context ) {
	    ToolDbg.logout( "onEnabled", DBGLOGTAG );
	    super.onEnabled(context);
	}

	// 時間更新やその他の処理。
	@Override
	public void onUpdate( Context context, AppWidgetManager appwgmgr, int[] appWidgetIdArray ) {
    	ToolDbg.logout( "onUpdate", DBGLOGTAG );
    	super.onUpdate(context, appwgmgr, appWidgetIdArray);

    	ToolDbg.logout("mCelSizeX=" + mCelSizeX, DBGLOGTAG);
    	ToolDbg.logout("mCelSizeY=" + mCelSizeY, DBGLOGTAG);
    	ToolDbg.logout("mLayoutId=" + mLayoutId, DBGLOGTAG);
    	ToolDbg.logout("mImageViewId=" + mImageViewId, DBGLOGTAG);
    	ToolDbg.logout("mTextViewId=" + mTextViewId, DBGLOGTAG);

	    // The profile store is reloaded on every update, so entries created or removed by other
	    // callbacks are seen here.
	    ThisAppWidgetProfileMgr profmgr = new ThisAppWidgetProfileMgr();
	    profmgr.load( context );
	    boolean isSave = false;

	    int num = appWidgetIdArray.length;
	    ToolDbg.logout( "ids.length = " + num, DBGLOGTAG );
	    for( int i=0; i<num; i++ ) {
    	    int id = appWidgetIdArray[i];
        	ToolDbg.logout( "ids[" + i + "] = " + id, DBGLOGTAG );

    	    int indexProf = profmgr.searchById( id );
    	    ThisAppWidgetProfileMgr.WidgetInfo profInfo;
    	    // An id not yet in the profile gets a new entry tagged with this provider's layout;
    	    // isSave defers the write so the store is saved once after all ids.
    	    if( indexProf < 0 ) {
    	    	profInfo = profmgr.create( id );
    	    	profInfo.mLayoutId = mLayoutId;
    	    	profmgr.add( profInfo );
    	    	isSave = true;
    	    } else {
    	    	profInfo = profmgr.get( indexProf );
    	    }

    		// Built before the layout check but used only when a layout is set.
    		PendingIntent pendingIntent = createAppPendingIntent( context, id );
    		if( mLayoutId > 0 ) {
    			RemoteViews views = new RemoteViews( context.getPackageName(), mLayoutId );
    			if(views != null) {
    				// ボタンにタッチイベントを追加
    				views.setOnClickPendingIntent( mImageViewId, pendingIntent );
    				// ピクチャを設定
    				drawThumb( context, profInfo, views, id );
    				// ウィジットを更新
    				appwgmgr.updateAppWidget( id, views );
    			}
    		}
	    }
	    // Saving happens only when a new entry was added; ids that already had entries are redrawn
	    // without writing.
	    if( isSave ) {
    		profmgr.save( context );
    	}

	}

	@Override
	public void onDeleted( Context context, int[] appWidgetIdArray ) {
    	ToolDbg.logout( "onDeleted", DBGLOGTAG );

    	boolean isSave = false;
    	if( appWidgetIdArray != null ) {
	    	int num = appWidgetIdArray.length;
	    	ToolDbg.logout( "ids.length = " + num, DBGLOGTAG );
	    	if( num > 0 ) {
	    		ThisAppWidgetProfileMgr profmgr = new ThisAppWidgetProfileMgr();
	    		boolean ret = false;
	    		ToolDbg.logout( "load-", DBGLOGTAG );
	    		// Entries are removed only if the store loads; remove gets whatever index
	    		// searchById returned, and only a true result marks the store for saving.
	    		if( profmgr.load( context ) ) {
	    			for( int i=0; i<num; i++ ) {
	    				int id = appWidgetIdArray[i];
	    				ToolDbg.logout( "ids[" + i + "] = " + id, DBGLOGTAG );
	    				int indexProf = profmgr.searchById( id );
	    				ToolDbg.logout( "found! " + indexProf, DBGLOGTAG );
	    				ret = profmgr.remove( indexProf );
	    				if( ret ) {
	    					ToolDbg.logout("remove success! " + indexProf, DBGLOGTAG);
	    					isSave = true;
	    				}
	    			}
	    			ToolDbg.logout("update = " + isSave, DBGLOGTAG);
	    			if( isSave ) {
	    				ret = profmgr.save( context );
	    				if( ret ) {
	    					ToolDbg.logout("profmgr.save success!", DBGLOGTAG);
	    				}
	    			}
	    			
	    		}
	    	}
    	}

    	// The base AppWidgetProvider handler runs after the profile cleanup.
    	super.onDeleted( context, appWidgetIdArray );
	}

	// 最後のウィジェットが削除された時に。
	@Override
	public void onDisabled( Context context ) {
	    ToolDbg.logout( "onDisabled", DBGLOGTAG );
	    super.onDisabled( context );
	}

	// ブロードキャスト受信時。onUpdate()以外にも。
	@Override
	public void onReceive( Context context, Intent intent )
	{
		ToolDbg.logout( "onRecieve", DBGLOGTAG );
		// The base handler dispatches the standard widget broadcasts (for example to onUpdate)
		// before the custom id check below.
		super.onReceive(context, intent);


		int id = 0;
		if( intent != null ) {
			Bundle bundle = intent.getExtras();
			if( bundle != null ) {
				// id stays 0 unless the extras hold "thappparam_id"; only a positive id leads to a
				// redraw.
				id = bundle.getInt( "thappparam_id", id );
			}
		}
		ToolDbg.logout( "id=" + id, DBGLOGTAG );

		if( id > 0 ) {
			// ウィジェットからのアプリ起動
    		ToolDbg.logout("-- app", DBGLOGTAG);

    	    int[] appWidgetIds = new int[1];
    	    appWidgetIds[0] = id;


    	    ThisAppWidgetProfileMgr profmgr = new ThisAppWidgetProfileMgr();
    	    profmgr.load( context );
    	    int indexProf = profmgr.searchById( id );
    	    // Drawing below proceeds only when this lookup yields an entry and a layout is set.
    	    ThisAppWidgetProfileMgr.WidgetInfo profInfo = profmgr.get( indexProf );
    		ToolDbg.logout("-- indexProf = " + indexProf, DBGLOGTAG);

    		ToolDbg.logout("-- mLayoutId = " + mLayoutId, DBGLOGTAG);

    		if( profInfo != null ) {
        		if( mLayoutId > 0 ) {
            		ToolDbg.logout("-- > draw", DBGLOGTAG);

            		RemoteViews remoteViews = new RemoteViews( context.getPackageName(), mLayoutId );
    				PendingIntent pendingIntent = createAppPendingIntent( context, id );
    				remoteViews.setOnClickPendingIntent(mImageViewId, pendingIntent);
   					drawThumb( context, profInfo, remoteViews, id );

        		    AppWidgetManager appwgmgr = AppWidgetManager.getInstance( context );
        		    // The one-element array limits the update to this widget id.
        		    appwgmgr.updateAppWidget( appWidgetIds, remoteViews );

    			}
    		}

		} else {
			// その他
    		ToolDbg.logout("-- other", DBGLOGTAG);

		}
	}

	//--- 関数 ---
	// アプリ起動用 PendingIntent を生成。
	private PendingIntent createAppPendingIntent( Context context, int id )
	{
		// The widget id goes into both a custom extra and the standard appwidget extra, so the
		// activity can read either.
		Intent intent = new Intent(context, AppStatics.MAINACTIVITYCLASS);
		intent.putExtra( "widgetid", id );
		intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, id );

		// A type that changes with the tick count makes each Intent differ under
		// Intent.filterEquals, so PendingIntents with the shared request code 0 are not merged;
		// FLAG_UPDATE_CURRENT only refreshes extras on a matching one.
		intent.setType("type" + Tools.getTickCount());

		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// ピクチャを描画。
	private void drawThumb( Context context, ThisAppWidgetProfileMgr.WidgetInfo profInfo, RemoteViews remoteView, int id ) {
		ToolDbg.logout("drawThumb", DBGLOGTAG);

		//------------------------
		// フレーム画像を読み込む
		//------------------------
		Bitmap bitmap_frame = null;
		// Any decode failure is swallowed, leaving bitmap_frame null, which later skips all
		// drawing.
		if( mResId_FrameImage > 0 ) try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;

			final Resources res = context.getResources();
			bitmap_frame = BitmapFactory.decodeResource( res, mResId_FrameImage, opt );
		} catch(Exception e){}

		
		// Frame orientation: portrait for 1x2 and 2x2, landscape otherwise.
		boolean vertBase = isThumbdrawVert();
	
		//--------------------
		// サムネイル画像読み込み
		//--------------------
		Bitmap bitmap = null;
		// The thumbnail is read only when the profile has a path to an existing file.
		if( profInfo != null ) if( ToolFilePath.isExist(profInfo.mThumbImagePath) ) {
			boolean vertThumbBmp = false;
			
			// 画像の大きさを調べる
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A bounds-only decode reads the size without allocating pixels; on failure
				// vertThumbBmp stays false (landscape).
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile( profInfo.mThumbImagePath, opt );
				ToolDbg.logout( "loadBmp  w=" + opt.outWidth + "  h=" + opt.outHeight, DBGLOGTAG );

				// Example: 640x480 gives false and 480x640 gives true; a square image counts as
				// landscape.
				vertThumbBmp = opt.outWidth<opt.outHeight ;
			} catch(Exception e){
				ToolDbg.logout("Exception! loadBmp");
			}
	
			ToolDbg.logout("vertBase = " + vertBase, DBGLOGTAG);
			ToolDbg.logout("vertThumbBmp = " + vertThumbBmp, DBGLOGTAG);

	
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = 1;
				Bitmap bitmapLoaded = null;
				try {
					bitmapLoaded = BitmapFactory.decodeFile( profInfo.mThumbImagePath, opt );		
				} catch( Exception e ) {	}
				ToolDbg.logout("loadBmp", DBGLOGTAG);
	
				// The rotation is -90 degrees; e.g. a 640x480 photo in a 1x2 frame (vertBase true)
				// becomes 480x640. Any exception here, including from a failed decode, is caught
				// by the outer handler, which leaves bitmap null.
				if( vertBase != vertThumbBmp ) {
					// ベースとサムネイルの向きが違う場合、ベースに合わせて90度回転させる。
					ToolDbg.logout("rotete", DBGLOGTAG);
	
					int widthBmp = bitmapLoaded.getWidth();
					int heightBmp = bitmapLoaded.getHeight();
	
					Matrix mtx = new Matrix();
		            mtx.setRotate( -90 );
		            bitmap = Bitmap.createBitmap( bitmapLoaded, 0, 0, widthBmp, heightBmp, mtx, false );

		            // The rotated bitmap is a separate copy, so the decoded original can be
		            // released.
		            bitmapLoaded.recycle();
		            System.gc();
	
				} else {
					// そのまま。
					ToolDbg.logout("not rotete", DBGLOGTAG);
	
					bitmap = bitmapLoaded;			
				}
			}  catch(Exception e){
				ToolDbg.logout("Exception! loadBmp");
				bitmap = null;
			}
		} 
		
		// Without a frame nothing is composed and the RemoteViews image is left unset.
		if( bitmap_frame != null ) {
			//----------------------------
			// フレーム画像の描画先ピクセルを指定。
			//----------------------------
			RectF rectThumb = new RectF();
			RectF rectText = new RectF();

			int width_frame = bitmap_frame.getWidth();
			int height_frame = bitmap_frame.getHeight();
			ToolDbg.logout("----width_frame = " + width_frame);
			ToolDbg.logout("----height_frame = " + height_frame);
	
			// Rectangles are given in frame-design units and scaled by getScaledDensity; false for
			// 1x1 or an unmatched size, so no image is set then.
			boolean isvalid = getCurrentDrawRect( width_frame, height_frame, rectThumb, rectText );
			if( isvalid ) {
				//----------------------------
				// 描画先ビットマップを作成。
				//----------------------------
				ToolDbg.logout("----imageCopy");
				// A mutable copy is needed because Canvas cannot draw into the decoded resource
				// bitmap; the frame is drawn again on top of the thumbnail so it covers the
				// thumbnail's edges.
				Bitmap imageCopy = bitmap_frame.copy( Bitmap.Config.ARGB_4444, true );
				Canvas canvas = new Canvas( imageCopy );
		
				//----------------------------
				// サムネイルを描画し、その上にフレーム画像を重ねる。
				//----------------------------
				if( bitmap != null ) {
					Rect rectSrc = new Rect( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
					
					Paint paint = new Paint();
					try{
						// The whole thumbnail is stretched into rectThumb without keeping its
						// aspect ratio.
						canvas.drawBitmap( bitmap, rectSrc, rectThumb, paint );
					}catch( Exception e ){}

					rectSrc.set( 0, 0, bitmap_frame.getWidth(), bitmap_frame.getHeight() );
					RectF rectDst = new RectF( 0, 0, bitmap_frame.getWidth(), bitmap_frame.getHeight() );
					try{
						canvas.drawBitmap( bitmap_frame, rectSrc, rectDst, paint );
						bitmap.recycle();
					}catch( Exception e ){}
				}	
		
				//----------------------------
				// テキストを描画。
				//----------------------------
				ToolDbg.logout("profInfo.mText = " + profInfo.mText, DBGLOGTAG);

				if( profInfo.mText != null ) if( profInfo.mText.length() > 0 ) {
					Paint paint = new Paint();
					
					int maxLine = 1;
					int textcolor = 0xff000000;
					int textshadowcolor = 0xffffffff;
		
					// Example: a 1x2 frame at density 1 has a 32-unit text box, giving 31.68,
					// halved for two lines to 15.84 and truncated to 15; a 2x1 box of 18 gives one
					// line of size 17.
					float size = rectText.height() * 0.99f;
					if( vertBase ) {
						maxLine = 2;
					}
					size = size / maxLine;
					
					size = (int)size;
					if( size < 1.0f ) {
						size = 1.0f;
					}
					ToolDbg.logout("text size = " + size, DBGLOGTAG);
					paint.setAntiAlias( true ) ;
					paint.setColor( textcolor );
					paint.setTextSize( size );
					// The shadow offset grows with the text size, at one tenth of it.
					paint.setShadowLayer( 2, size/10, size/10, textshadowcolor );
					
					drawFrameText( canvas, paint, profInfo.mText, (int)size, rectText, maxLine );
	
				}
				
				try {
					System.gc();
				} catch(Exception e){}
	
				//----------------------------
				// ビットマップを表示。
				//----------------------------
				// ディスクに保存。
				String savepath = saveVisibleImage( context, imageCopy, id );
				
				// Below API 8 the file path is dropped and the bitmap is always passed directly.
				if( Build.VERSION.SDK_INT < 8 ) {
					savepath = null;
				}
		
				// Without a saved file, the bitmap itself travels inside the RemoteViews.
				if(savepath == null) {
					ToolDbg.logout("** 1 setImageViewBitmap", DBGLOGTAG);
			
					remoteView.setImageViewBitmap( mImageViewId, imageCopy );
					
				} else {
					ToolDbg.logout("** 2 remoteView.setUri ", DBGLOGTAG);
					Uri uri = Uri.parse( "file://" + savepath );		
					remoteView.setImageViewUri( mImageViewId, uri );
				}
				try {
					System.gc();
				} catch(Exception e){}
			}
		}
		
		return;
	}

	/**
	 * Only 1x2 and 2x2 count as portrait; every other size, including an unmatched one, counts as
	 * landscape.
	 */
	private boolean isThumbdrawVert()	{
		boolean ret = false;

		if( (mCelSizeX==1)&&(mCelSizeY==1) ) {
			ret = false;
		} else if( (mCelSizeX==1)&&(mCelSizeY==2) ) {
			ret = true;
		} else if( (mCelSizeX==2)&&(mCelSizeY==1) ) {
			ret = false;
		} else if( (mCelSizeX==2)&&(mCelSizeY==2) ) {
			ret = true;
		}
	
		return ret;
	}

	/**
	 * Fills rectThumb and rectText in place and returns true only for the 1x2, 2x1 and 2x2 sizes;
	 * the caller must pass both rectangles non-null.
	 */
	private boolean getCurrentDrawRect( int frameWidth, int frameHeight, RectF rectThumb, RectF rectText )
	{
		boolean ret = false;

		if( rectThumb != null ) if( rectText != null ) {
			if( (mCelSizeX==1)&&(mCelSizeY==1) ) {
				// 今のところ、枠も文字もなし。
			} else if( (mCelSizeX==1)&&(mCelSizeY==2) ) {
				// 画像を縦長に表示。
				rectThumb.set( 5, 6, 98, 175 );
				rectText.set( 52, 178, 97, 210 );
				ret = true;
				
			} else if( (mCelSizeX==2)&&(mCelSizeY==1) ) {
				// 画像を横長に表示。
				rectThumb.set( 6, 9, 173, 100 );
				rectText.set( 48, 2, 208, 20 );
				ret = true;
				
			} else if( (mCelSizeX==2)&&(mCelSizeY==2) ) {
				// 画像を縦長に表示。
				rectThumb.set( 8, 8, 117, 207 );
				rectText.set( 120, 80, 205, 110 );
				ret = true;
	
			}
	
			if( ret ) {
				// Example: a 2x1 frame 480 wide gives density 2, so rectThumb becomes (12, 18,
				// 346, 200).
				float density = getScaledDensity( frameWidth, frameHeight );
				if( density != 1.0f ) {
					rectThumb.set( rectThumb.left*density, rectThumb.top*density, rectThumb.right*density, rectThumb.bottom*density );
					rectText.set( rectText.left*density, rectText.top*density, rectText.right*density, rectText.bottom*density );
				}
			}
		}

		return ret;
	}

	/**
	 * Picks a scale from the frame's decoded size: 1x2 uses the height, 2x1 and 2x2 use the width.
	 * Above 430 gives 2.0, above 320 gives 1.5, above 210 gives 1.0, else 0.75; e.g. a height of
	 * 300 gives 1.0, and 1x1 or an unmatched size gives 1.0.
	 */
	private float getScaledDensity( int frameWidth, int frameHeight ) {
		float density = 1.0f;
		
		if( (mCelSizeX==1)&&(mCelSizeY==1) ) {
			// 今のところ、枠も文字もなし。
		} else if( (mCelSizeX==1)&&(mCelSizeY==2) ) {
			// 高さ基準。
			if( frameHeight > 430 ) {
				density = 2.0f;
			} else if( frameHeight > 320 ) {
				density = 1.5f;
			} else if( frameHeight > 210 ) {
				density = 1.0f;
			} else {
				density = 0.75f;
			}

		} else if( (mCelSizeX==2)&&(mCelSizeY==1) ) {
			// 幅基準。
			if( frameWidth > 430 ) {
				density = 2.0f;
			} else if( frameWidth > 320 ) {
				density = 1.5f;
			} else if( frameWidth > 210 ) {
				density = 1.0f;
			} else {
				density = 0.75f;
			}

		} else if( (mCelSizeX==2)&&(mCelSizeY==2) ) {
			// 幅基準。
			if( frameWidth > 430 ) {
				density = 2.0f;
			} else if( frameWidth > 320 ) {
				density = 1.5f;
			} else if( frameWidth > 210 ) {
				density = 1.0f;
			} else {
				density = 0.75f;
			}

		}
		
		return density;
	}

	/**
	 * Wraps srcText into at most maxLine lines of rectText's width, using Paint.breakText to find
	 * how many characters fit on each line.
	 */
	private void drawFrameText( Canvas canvas, Paint paint, String srcText, int textSize, RectF rectText, int maxLine )
	{
		
		// 1行あたりの最大幅
		int maxWidth = (int)rectText.width();
		// 行内の文字のオフセット
		int index_endChar = Integer.MAX_VALUE;
		int index_nowChar = 0;
		// 行の描画位置
		int linePointY = (int)rectText.top + textSize;
		
		int loopCount = 0;
		// The loop stops when breakText returns 0 (no text left) or after maxLine lines; leftover
		// text is dropped without an ellipsis.
		while( index_endChar != 0 ) {
			// 現在の検索指定位置以降の文字列を取得
			String targetText = srcText.substring( index_nowChar );
			
			// 検出。文字数を返す。
			index_endChar = paint.breakText( targetText, true, maxWidth, null );
			
			if( index_endChar != 0 ) {
				loopCount++;
				
				// 取得
				String drawText = srcText.substring( index_nowChar, index_nowChar + index_endChar );

				// 描画
				canvas.drawText( drawText, rectText.left, linePointY, paint );
	            linePointY += textSize;
	            index_nowChar += index_endChar;
			}
	        
			if( loopCount >= maxLine ) {
				break;
        	}
        }
	}
    
    /**
     * Appends ".widget" directly to the data root string; null when the root is unavailable, which
     * makes saveVisibleImage return null.
     */
    private String getWidgetDataPath() {
    	String ret = null;
    	String path = AppSettings.getDataPath_Root( false );
    	if( path != null ) {
    		path = path + ".widget";
    		ret = path;
    	}
    	
    	return ret;
    }

	private String saveVisibleImage( Context context, Bitmap bmp, int id ) {
    	ToolDbg.logout("saveVisibleImage " + id, DBGLOGTAG);
		
		String ret = null;
		if( bmp != null ) {
    		String path = getWidgetDataPath();
    		ToolDbg.logout("path=" + path, DBGLOGTAG);

    		if( path != null ) {
        		// データディレクトリなければ作成。
        		if( !ToolFilePath.isExist( path ) ) {
        			ToolFilePath.makeDir( path );
        		}
        		
        		// ファイル名を作成。
        		int count = 0;
        		String imagefile = null;
        		// Checks the five slots id_0 to id_4, deletes every existing one and keeps the
        		// first free name. Successive saves therefore alternate: the first writes id_0,
        		// the next deletes id_0 and writes id_1, then id_0 again.
        		while( true ) {
        			String imagefileTmp = path + "/" + id + "_" + count + ".png";
        			if( ToolFilePath.isExist(imagefileTmp) ) {
        				// 存在。抹消。
        				ToolFilePath.deleteOneFile( imagefileTmp );
        			} else {
        				// 使うファイル名。
        				if( imagefile == null ) {
        					imagefile = imagefileTmp;
        				}
        			}
    	       	     
	        		count++;
	        		if( count >= 5 ) {
	        			break;
	        		}
        		}

        		ToolDbg.logout("imagefile=" + imagefile, DBGLOGTAG);

        		// If all five slots existed, all were deleted and imagefile is still null when it
        		// reaches the save call.
        		if( ToolImage.saveImage_Png(context, imagefile, bmp) ) {
        			ret = imagefile;
        		}
    		}
		}
		
		ToolDbg.logout("saveVisibleImage -> " + ret, DBGLOGTAG);
		
		return ret;
	}


}
