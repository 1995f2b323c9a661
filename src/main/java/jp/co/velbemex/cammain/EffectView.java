/*
 * Keeps a private rotated copy of the latest picture and draws it, fitted and letterboxed on
 * black, with the current frames over it. Drawing happens both on the surface, when it exists, and
 * through onDraw. The rectangle where the picture was last drawn is kept in mRectPicture, and
 * touch handling uses it to hit-test and move frames. Picture swaps and drawing share the object's
 * lock, so a draw never uses a bitmap that is being replaced. Touches either drag small frames and
 * stamps, or report taps to CamMain.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import jp.co.velbemex.cammain.ProfileMgr.CamFrameMgr.CamFrame;
import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolImage;

/**
 * Shows the effected preview (or the image-edit picture) fitted to the view, with the preset's
 * frames over it. It lies under the camera view, so it is a media-overlay surface; onDraw renders
 * the same picture. On the camera screen a small frame or stamp can be dragged, and a tap on a
 * frame sends command 70 for its text; where frames can't be moved, a tap sends it for no frame.
 */
public class EffectView extends SurfaceView
                        implements SurfaceHolder.Callback
{
    private AppData mAppData = null;
    private SurfaceHolder mHolder = null;
    /**
     * Set and cleared by the surface callbacks; drawBuf locks the surface canvas only while this
     * is true.
     */
    private boolean mEnableSurface = false;
    private boolean mDrawPause = false;

    private Bitmap mBmp = null;                 // 表示中の画像（正立）
    /**
     * Rewritten by every drawPicture call. It stays empty until a picture has been drawn, and
     * touches fall through to the default handling while it is empty.
     */
    private RectF mRectPicture = new RectF();   // 画像の表示位置

    /**
     * The frame picked at ACTION_DOWN, as an index into the current frames, or -1 when none was
     * hit.
     */
    private int mTouchFrameIndex = -1;
    private boolean mDragging = false;
    /**
     * The distance from the touch point to the frame's top-left corner, kept so the frame does not
     * jump under the finger while it is dragged.
     */
    private float mDragOffsetX = 0;
    private float mDragOffsetY = 0;
    /**
     * The point where the finger came down; a move beyond the touch slop from here counts as a
     * drag when frames can't be moved.
     */
    private float mDownX = 0;
    private float mDownY = 0;

    public EffectView( Activity context, AppData appdata ){
        super(context);

        mAppData = appdata;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // setZOrderMediaOverlay places this surface above an ordinary surface but below the
        // window.
        setZOrderMediaOverlay(true);
        // SurfaceView skips onDraw by default; clearing this flag lets the picture also draw
        // through the normal view drawing.
        setWillNotDraw(false);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mEnableSurface = true;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // A size change redraws the stored picture so it is fitted again to the new size.
        drawBuf( null, 0 );
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mEnableSurface = false;
    }

    /**
     * While paused, new pictures are ignored and the stored one stays.
     */
    public void setDrawPauseFlag( boolean pause ){
        mDrawPause = pause;
    }

    public boolean isDragging(){
        return mDragging;
    }

    public void drawBuf( Bitmap bmp, int orientation ){
        drawBuf( bmp, orientation, true );
    }

    /**
     * Stores a copy of bmp, turned by the orientation code when rotate is set, then draws. A null
     * bmp draws the stored picture again.
     */
    public void drawBuf( Bitmap bmp, int orientation, boolean rotate ){
        // The swap of mBmp happens under the same lock that drawPicture holds, so a draw can never
        // use a bitmap that has been recycled.
        synchronized (this) {
            if ( bmp!=null && !bmp.isRecycled() && !mDrawPause ){
                Matrix matrix = new Matrix();
                if ( rotate ){
                    // Orientation code 0 turns the picture by 90 degrees, 2 by -90 and 3 by 180.
                    // Any other code, or rotate being false, leaves the identity matrix.
                    switch( orientation ){
                    case 0: matrix.setRotate( 90 ); break;
                    case 2: matrix.setRotate( -90 ); break;
                    case 3: matrix.setRotate( 180 ); break;
                    }
                }
                try {
                    Bitmap copy = Bitmap.createBitmap( bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false );
                    // createBitmap can return the very same object when nothing changes. In that
                    // case an explicit copy is made, so the stored picture does not depend on the
                    // caller's bitmap.
                    if ( copy==bmp ){
                        copy = bmp.copy( Bitmap.Config.ARGB_8888, false );
                    }
                    if ( mBmp!=null ){
                        // Only the copy that was stored before is freed here, never the caller's
                        // bitmap.
                        mBmp.recycle();
                    }
                    mBmp = copy;
                } catch ( Exception e ){
                    ToolDbg.logout( "Exception! drawBuf " + e );
                }
            }
        }
        // The surface is drawn directly when it exists, and postInvalidate schedules onDraw as
        // well, so both layers show the same picture.
        if ( mEnableSurface ){
            Canvas canvas = mHolder.lockCanvas();
            if ( canvas!=null ){
                drawPicture( canvas );
                mHolder.unlockCanvasAndPost( canvas );
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw( Canvas canvas ){
        drawPicture( canvas );
    }

    private synchronized void drawPicture( Canvas canvas ){
        canvas.drawColor( 0xff000000 );
        Rect rectSrc = new Rect();
        // This call also writes the fitted rectangle into mRectPicture. Without a picture nothing
        // but the black fill is drawn, and mRectPicture keeps its old value.
        if ( ToolImage.getBmpDrawDstRect( mBmp, new Rect( 0, 0, getWidth(), getHeight() ), rectSrc, mRectPicture ) ){
            canvas.drawBitmap( mBmp, rectSrc, mRectPicture, null );
            if ( mAppData.mFrameImageDraw!=null ){
                // The dragged frame's index and the value 1 are passed only while a drag is in
                // progress; otherwise -1 and 0 are passed.
                mAppData.mFrameImageDraw.draw( canvas, getWidth(), getHeight(), mRectPicture,
                        mDragging ? mTouchFrameIndex : -1, mDragging ? 1 : 0 );
            }
        }
    }

    private boolean isVert(){
        // Decides the picture's direction from the shape of its fitted rectangle on screen.
        return mRectPicture.height() > mRectPicture.width();
    }

    /**
     * The topmost frame under the point, its place in rectFrame; -1 for none.
     */
    private int searchFrame( float x, float y, RectF rectFrame ){
        FrameImageDraw draw = mAppData.mFrameImageDraw;
        // The search walks from the last frame to the first, so the frame drawn on top wins when
        // frames overlap.
        for ( int i=draw.getCurrentCamFrameNum()-1; i>=0; i-- ){
            CamFrame frame = draw.getCurrentCamFrame( i );
            if ( frame==null ){
                continue;
            }
            // A big frame covers the whole picture, so its hit area is the picture rectangle
            // itself.
            if ( frame.mType==ProfileMgr.FRAMETYPE_BIG ){
                rectFrame.set( mRectPicture );
            } else if ( !draw.getFrameData( frame, getWidth(), getHeight(), mRectPicture, isVert(), false, rectFrame, new RectF(), true ) ){
                continue;
            }
            if ( rectFrame.contains( x, y ) ){
                return i;
            }
        }
        return -1;
    }

    /** A touch while frames can't be moved: a tap without a drag goes to CamMain for no frame. */
    private boolean onTouchNoFrame( MotionEvent me ){
        switch ( me.getAction() ){
        case MotionEvent.ACTION_DOWN:
            mDownX = me.getX();
            mDownY = me.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get( getContext() ).getScaledTouchSlop();
            // The or-assignment latches the drag, so moving back near the start point still does
            // not count as a tap.
            mDragging |= Math.abs( me.getX()-mDownX )>slop || Math.abs( me.getY()-mDownY )>slop;
            break;
        case MotionEvent.ACTION_UP:
            if ( !mDragging ){
                mAppData.mCamMain.sendCommand( CamMain.COMMANDTYPE_ON_TOUCH_CAMVIEW, 1, -1, 0 );
            }
            mDragging = false;
            break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent( MotionEvent me ){
        // When frames can't be moved, this path runs first and handles the touch, even before a
        // picture has been drawn.
        if ( mAppData!=null && mAppData.mCamMain!=null && !mAppData.mCamMain.isFrameMoval() ){
            return onTouchNoFrame( me );
        }
        if ( mAppData==null || mAppData.mCamMain==null || mRectPicture.isEmpty() ){
            return super.onTouchEvent( me );
        }
        switch ( me.getAction() ){
        case MotionEvent.ACTION_DOWN:
            {
                RectF rectFrame = new RectF();
                mTouchFrameIndex = searchFrame( me.getX(), me.getY(), rectFrame );
                // When no frame was hit, rectFrame stays empty, so these offsets are just the raw
                // touch coordinates.
                mDragOffsetX = me.getX() - rectFrame.left;
                mDragOffsetY = me.getY() - rectFrame.top;
                mDragging = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            {
                CamFrame frame = mAppData.mFrameImageDraw.getCurrentCamFrame( mTouchFrameIndex );
                // Only small frames and stamps can be dragged; a touch that starts on any other
                // kind of frame can only be a tap.
                if ( frame!=null && ( frame.mType==ProfileMgr.FRAMETYPE_SMALL || frame.mType==ProfileMgr.FRAMETYPE_STAMP ) ){
                    mDragging = true;
                    // The frame's new top-left is the touch point minus the offset taken at
                    // ACTION_DOWN.
                    frame.move_smallframe( me.getX()-mDragOffsetX, me.getY()-mDragOffsetY, isVert(), mRectPicture );
                    drawBuf( null, 0 );
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // ACTION_CANCEL ends the touch without reporting a tap.
            if ( !mDragging && mTouchFrameIndex>=0 && me.getAction()==MotionEvent.ACTION_UP ){
                mAppData.mCamMain.sendCommand( CamMain.COMMANDTYPE_ON_TOUCH_CAMVIEW, 1, mTouchFrameIndex, 0 );
            }
            mTouchFrameIndex = -1;
            mDragging = false;
            // Redrawing after the drag state is reset draws the frames without the drag marking.
            drawBuf( null, 0 );
            break;
        }
        return true;
    }
}
