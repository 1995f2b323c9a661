/*
 * Runs a camera preview on a SurfaceView, grabs single preview frames and full JPEG captures, and
 * picks the picture and preview sizes for the device. The surface callbacks drive the camera's
 * life: surfaceCreated opens the camera and reads its supported sizes, surfaceChanged reads the
 * current sizes and on its first pass applies a picture size fitted to the screen, and
 * surfaceDestroyed releases the camera. Frames from updatePreview go to PicDataBuf.updatePreview,
 * and JPEG captures from takePhoto or focus_and_takePhoto arrive in onPictureTaken and go to
 * PicDataBuf.add. A pause window opened by setPausePreview blocks focusing, capturing and frame
 * grabs for mPausePreviewTimeLen ticks. The inner CamCtrlParams parses the size and focus lists
 * from the camera's parameter strings, searches them for matching sizes, and stores the chosen
 * sizes in a small versioned file.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFileInOut;
import jp.co.ixmetor.tools.Tools;

public class CamView extends SurfaceView
                          implements
                              SurfaceHolder.Callback,
                              Camera.PictureCallback,
                              Camera.ShutterCallback {

    public AppData mAppData = null;
    public View mFrameView = null;
    public FrameImageView mFrameImageView = null;
    public EffectView mEffectView = null;
    
    /**
     * Kept as an Activity because Tools.getScreenSize is given it, both here and from the inner
     * CamCtrlParams.
     */
    private Activity mContext = null;
    private SurfaceHolder mHolder = null;
    private Camera mCamera = null;
    
    /**
     * True while a one-shot preview grab set up by updatePreview has not yet delivered its frame;
     * it blocks new grabs and focus requests, and updatePreview clears it after 3000 ticks in case
     * the frame never arrives.
     */
    private boolean mShutter = false;
    /**
     * Compared with preview sizes in CamCtrlParams.updateInfo; nothing in this class assigns it,
     * so it stays 0.
     */
    private int mCam_width_init = 0;
    private int mCam_height_init = 0;
    /**
     * Current preview size read back from the camera; updateViewSize uses it for the aspect ratio
     * and data_save passes it along with each frame.
     */
    private int mCam_width = 0;
    private int mCam_height = 0;
    /**
     * Current picture size read back from the camera; it is passed to PicDataBuf.add with every
     * JPEG.
     */
    private int mCam_picture_width = 0;
    private int mCam_picture_height = 0;
    
    /**
     * Cleared while surfaceChanged and releaseCam reconfigure the camera, so that updatePreview
     * grabs no frame during that time.
     */
    private boolean mSurfaceChanged = false;
    private boolean mEnableSurface = false;
    private long mSavedTime = 0;
    private boolean mFocusing = false;
    private long mAutoFocusStartTime = 0;

    public CamCtrlParams mCamCtrlParams = null;
    public PicDataBuf mPicDataBuf = null;
    
    private long mShutterTime = 0;
    private long mPausePreviewTime = 0;
    /**
     * Length of the pause window in the units of Tools.getTickCount; every check adds it to
     * mPausePreviewTime and compares the sum with the current tick.
     */
    private long mPausePreviewTimeLen = 2000;
    /**
     * Starts out true, so no preview starts until a caller passes false to setReqStopreview;
     * previewStartStop(true) tests it on every call.
     */
    private boolean mReqStopreview = true;
    
    /**
     * Target picture size; searchAdjustPictureSize fills it only while it is not positive, so a
     * size set here beforehand takes priority over the screen-based search.
     */
    public int mFixPictureWidth = 0;
    public int mFixPictureHeight = 0;
    
    /**
     * Set only after startPreview returned without error, and cleared at the start of every
     * previewStartStop call, so a stop or a failed start both leave it false.
     */
    private boolean mPreviewExecuteing = false;
    
    
    /**
     * Unset marker (-9999) shared with CamCtrlParams; the size setters reject it.
     */
    private static final int VOIDVALUE_INT = CamCtrlParams.VOIDVALUE_INT;
    

    
    
    public boolean isReqStopreview(){
    	return mReqStopreview;
    }
   
    public void setReqStopreview( boolean req ){
    	mReqStopreview = req;
    }
    
    public boolean isExecuteShutter(){
    	return mShutter;
    }
    
    public long getSavedTime(){
    	return mSavedTime;
    }

    public boolean isFocusing(){
    	return mFocusing;
    }
    
    public long getAutoFocusStartTime(){
    	return mAutoFocusStartTime;
    }
    public int getCam_width(){
    	return mCam_width;
    }
    public int getCam_height(){
    	return mCam_height;
    }
    
    /**
     * Opens the pause window: for mPausePreviewTimeLen ticks from now, focus, takePhoto,
     * updatePreview and onPictureTaken ignore or drop their work.
     */
    public void setPausePreview(){
    	mPausePreviewTime = Tools.getTickCount();
    }
    
    /**
     * True inside the pause window; for example, after setPausePreview at tick 10000 it returns
     * true until tick 12000 with the 2000-tick length.
     */
    public boolean isReqStopreviewExecuting(){
    	return ( (mPausePreviewTime + mPausePreviewTimeLen) > Tools.getTickCount() );
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent me) {
    	return super.onTouchEvent( me );
    }


    /**
     * Only registers for surface callbacks here; the camera itself is opened later, in
     * surfaceCreated.
     */
    public CamView( Activity context, AppData appdata){
        super(context);

        ToolDbg.logout("CamView");
        mAppData = appdata;
        mContext = context;
        
        mPicDataBuf = new PicDataBuf(mAppData);
        
        mHolder = getHolder();
        mEnableSurface = false;
        mHolder.addCallback(this);
        // Push buffers are the surface type the platform's legacy camera preview expects on older
        // releases.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mShutter = false;
    }
    
   
    /**
     * Opens the camera if none is held, points its preview at this surface and, on the first pass
     * only, builds CamCtrlParams with the supported size lists; any failure is swallowed, so
     * mCamera or mCamCtrlParams may still be null afterwards.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        ToolDbg.logout("surfaceCreated");
        try {
            if ( mCamera==null ){
            	mCamera = Camera.open();
            }
            if ( mCamera!=null ){
              mCamera.setPreviewDisplay(holder);
              if ( mCamCtrlParams == null ){
                mCamCtrlParams = new CamCtrlParams();
                mCamCtrlParams.updateInfo( mCamera );
              }
            }
        } catch (Exception e) {
        }
        ToolDbg.logout("surfaceCreated - end");
    }

    /**
     * Runs after every size or format change; the camera is reconfigured with the surface disabled
     * and the frame buffer is reset, and only then does mEnableSurface become true again.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	mEnableSurface = false;
        try {
            System.gc();
        } catch ( Exception e ){
        }

        try {
            // With no camera open this throws, and the catch leaves the earlier sizes in place.
            Camera.Parameters param = mCamera.getParameters();
            this.mCam_width = param.getPreviewSize().width;
            this.mCam_height = param.getPreviewSize().height;
            this.mCam_picture_width = param.getPictureSize().width;
            this.mCam_picture_height = param.getPictureSize().height;
            ToolDbg.logout("mCam_width=" + mCam_width );
            ToolDbg.logout("mCam_height=" + mCam_height );
            ToolDbg.logout("mCam_picture_width=" + mCam_picture_width );
            ToolDbg.logout("mCam_picture_height=" + mCam_picture_height );
        } catch( Exception e ){
            ToolDbg.logout("exception mCamera.setParameters");
        }
        
        // The preview is started here only after a stop-preview request has been withdrawn;
        // otherwise it stays stopped.
        if ( !mReqStopreview ){
            try {
            	previewStartStop( true );
            } catch( Exception e ){
                ToolDbg.logout("exception mCamera.startPreview");
            }
        }
        mSurfaceChanged = true;
        
        if ( mCamCtrlParams != null ){
			// Refreshes the supported size lists each time, because the camera may have been
			// reopened since surfaceCreated.
			mCamCtrlParams.updateInfo( mCamera );

			try {
				// mLoadParamFlag makes the picture size search and layout update run once per
				// camera session; releaseCam clears it, so a reopened camera gets them again.
				if ( !mCamCtrlParams.mLoadParamFlag ){
				    mCamCtrlParams.mLoadParamFlag = true;
					loadParam( mContext );
		            updateViewSize();
				}
	        } catch ( Exception e ){
			}
        }
		
		if ( mPicDataBuf != null ){
			// Frames queued for the old preview size no longer fit the new one, so the buffer is
			// emptied before grabs are re-enabled.
			mPicDataBuf.reset();
		}
		mEnableSurface = true;
    }

    /**
     * Releases the camera when the surface goes away; surfaceCreated reopens it when the surface
     * comes back.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	releaseCam();
        try {
            System.gc();
        } catch ( Exception e ){
        }
    }
    
    /**
     * Each call clears mPreviewExecuteing first; a start attempt is skipped while mReqStopreview
     * is set, and errors from either direction are swallowed.
     */
    public void previewStartStop( boolean start ){
      mPreviewExecuteing = false;
      if ( mCamera!=null ){
        if ( start ){
            try {
              if ( !mReqStopreview ){
                mCamera.startPreview();
                mPreviewExecuteing = true;
              }
            } catch( Exception e ){
            }
        } else {
            try {
                mCamera.stopPreview();
            } catch( Exception e ){
            }
        }
      }
    }
    
    public boolean isPreviewStarted(){
    	return mPreviewExecuteing;
    }
    
    
    
    /**
     * Sizes this view to the larger, by area, of the frame view and the screen; for example, a
     * 700x400 frame view on an 800x480 screen gives 800x480.
     */
    public void updateViewSize(){
    	if ( mContext == null ) return;
    	int _height=0;
    	try {
	        int width = this.mFrameView.getWidth();
	        int height = this.mFrameView.getHeight();
	
	        ToolDbg.logout( "*** w/h = " + width + " / " + height );
	
	        
	        
	        Point pt = Tools.getScreenSize( mContext );
	        int _width = pt==null? 0 : pt.x;
	        _height=pt==null? 0 : pt.y;
	        // Comparing areas rather than single sides keeps both numbers from the same source.
	        if ( width*height<_width*_height ){
	        	width=_width;
	            height=_height;
	        }
	        
	        int viewwidth=width,viewheight=height;
	        int w=getCam_width(),h=getCam_height();
	        // Fits the camera's aspect into the chosen box for the log: with an 800x480 box and a
	        // 640x480 preview, viewwidth = 480*640/480 = 640, which fits, so the fit is 640x480;
	        // the layout params below still use the full box.
	        if ( w>0 && h>0 ){
		        viewwidth=viewheight*w/h;
		        if ( viewwidth>width ){
		        	viewwidth=width;
		        	viewheight=viewwidth*h/w;
		        }
	        }
	
	        ToolDbg.logout( "screen size = " + width + " x " + height );
	        ToolDbg.logout( "view size = " + viewwidth + " x " + viewheight );
	        setLayoutParams( new LinearLayout.LayoutParams( width, height ) );
	        requestLayout();
    	} catch ( Exception e ){
    	}
    }
    

    /**
     * Empty, but passing this class as a ShutterCallback is still valid; takePhoto passes null
     * instead.
     */
    public void onShutter() {
    }
    
    
    /**
     * Receives the JPEG from takePicture; data is dropped when it is empty or when it arrives
     * inside the pause window, and in that case CamMain is told that saving has ended, since
     * nothing was queued.
     */
    public void onPictureTaken( byte[] data, Camera camera ){
    	
    	ToolDbg.logout("onPictureTaken");
    	boolean photo = false;
    	if ( data==null || data.length<=0 || isReqStopreviewExecuting() ){
    		
        } else {
        	photo = true;
        	try {
	           mPicDataBuf.add( data, mCam_picture_width, mCam_picture_height );
        	} catch ( Exception e ){
        	}
        }
    	// The camera stops its preview to take a picture, so it is restarted here;
    	// previewStartStop still honours mReqStopreview.
    	if ( camera!=null ) {
    	    try {
                previewStartStop( true );
            } catch( Exception e ){
                ToolDbg.logout( "Exception! startPreview" );
            }
        }
    	if ( !photo ){
    		if ( mAppData!=null && mAppData.mCamMain!=null ){
        		mAppData.mCamMain.sendCommand( CamMain.COMMANDTYPE_ENDSAVEING, 0, 0, 0 );
    		}
    	}

    	ToolDbg.logout("onPictureTaken -> end " + photo );
    }
    
   

    /**
     * Each step has its own try so that a failure in one still lets release run, and mCamera is
     * always nulled, so later calls see no camera.
     */
    public void releaseCam(){
        mEnableSurface = false;
        if ( mCamera!=null ){
            try { mCamera.setPreviewCallback(null); } catch( Exception e ){}
            try { mCamera.stopPreview(); } catch( Exception e ){}
            try { mCamera.release(); } catch( Exception e ){}
            mCamera = null;
        }
        // Clearing the flag makes the next surfaceChanged apply the picture size again to the
        // newly opened camera.
        if ( mCamCtrlParams!=null )
        	mCamCtrlParams.mLoadParamFlag = false;
    }

    /**
     * Starts autofocus only when a camera is open, no frame grab is pending and the pause window
     * has passed; mFocusing stays true until the camera's callback runs.
     */
    public void focus() {
        ToolDbg.logout( "focus" );
        ToolDbg.logout( "mShutter=" + mShutter );
        if( mCamera != null && !mShutter ) {
            if ( (mPausePreviewTime + mPausePreviewTimeLen) > Tools.getTickCount() ){
            	ToolDbg.logout( "focus -- (x)" );
            } else {
                ToolDbg.logout( "focus -- (a)" );
                
                mFocusing = true;
                // Recorded so that callers can tell how long the current focus attempt has been
                // running.
                mAutoFocusStartTime = Tools.getTickCount();
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus( boolean success, Camera camera) {
                    	ToolDbg.logout( "*** onAutoFocus ***" );
                    	mFocusing = false;
                    }
                });
            }
        }
        ToolDbg.logout( "focus end" );
    }
    
    
    /**
     * Focuses first and takes the picture from the focus callback, so the capture follows focus
     * completion whether focusing succeeded or not.
     */
    public void focus_and_takePhoto() {
        ToolDbg.logout("focus");
        if( mCamera == null || mShutter ) {
            return;
        }
        
        if ( (mPausePreviewTime + mPausePreviewTimeLen) > Tools.getTickCount() ){
        	return;
        }
        mFocusing = true;
        mAutoFocusStartTime = Tools.getTickCount();
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
            	mFocusing = false;
            	takePhoto();
            }
        });
    }
    
    /**
     * Returns true only when takePicture was issued without error; the JPEG arrives later through
     * onPictureTaken, and false means there is no camera, the pause window is active or the call
     * threw.
     */
    public boolean takePhoto(){
    	boolean ret = false;
        if( mCamera != null ){
	        if ( (mPausePreviewTime + mPausePreviewTimeLen) > Tools.getTickCount() ){
	        	return ret;
	        }
            try {
                // This object is passed as the JPEG callback only; the shutter and raw callbacks
                // are null.
                mCamera.takePicture( null, null, this );
                ret = true;
            } catch( Exception e ){
                ToolDbg.logout("Exception!");
            }
        }
        return ret;
    }
    


    /**
     * Requests one preview frame and returns true once the request is registered; it returns false
     * when a grab is already pending, the surface is being reconfigured, the preview is meant to
     * be stopped, the buffer still holds frames or the pause window is active.
     */
    public boolean updatePreview() {
    	boolean ret = false;
        // Recovers from a frame that never arrived: 3000 ticks after the request, mShutter is
        // cleared so a new grab can go ahead.
        if( mCamera!=null && mShutter && ((mShutterTime+3000)<Tools.getTickCount())) {
        	mShutter = false;
        }
        if ( mCamera==null || mShutter || !mEnableSurface || mReqStopreview ){
            return ret;
        }
        // PicDataBuf counts the frames not yet consumed; a new grab waits until that count is
        // zero.
        if ( mPicDataBuf == null || mPicDataBuf.getUpdatePreviewCount() > 0 ){
        	return ret;
        }
        if ( (mPausePreviewTime + mPausePreviewTimeLen) > Tools.getTickCount() ){
        	return ret;
        }
        
        mShutterTime = Tools.getTickCount();
        mShutter = true;
        // The one-shot callback delivers just the next frame, so each call to this method yields
        // at most one data_save.
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
	            // A frame that lands inside a pause window opened after the request is discarded.
	            if ( (mPausePreviewTime + mPausePreviewTimeLen) <= Tools.getTickCount() ){
	            	if ( data==null ){
	            	} else
		            try {
	                	if ( mShutter )
	                		data_save( data );
		            }
		            catch (Exception e) {
		            	e.printStackTrace();
		                ToolDbg.logout( "sutter -> Exception!" );
		            }
	            }
                // Cleared however the frame was handled, so the next updatePreview can ask again.
                mShutter = false;
            }
        });
        ret = true;
        return ret;
    }
    
    /**
     * Passes the frame with the current preview size; the buffer has to interpret the bytes at
     * that size.
     */
    public void data_save( byte[] data ){
		mPicDataBuf.updatePreview( data, mCam_width, mCam_height );
    }
    
    
    
    /**
     * Picks the picture size with searchAdjustPictureSize and applies it; when the search changed
     * mFixPictureWidth or mFixPictureHeight, CamMain is asked to update the layout. The result is
     * always true.
     */
    public boolean loadParam( Context context ){
    	if ( mCamera!=null && mCamCtrlParams!=null ){
    		// The values before and after the search are compared below to tell whether the search
    		// chose a new size.
    		int w=this.mFixPictureWidth, h=this.mFixPictureHeight;
    		mCamCtrlParams.searchAdjustPictureSize();
    		int wday=this.mFixPictureWidth, hday=this.mFixPictureHeight;
    		if ( mFixPictureWidth>0 && mFixPictureHeight>0 ){
    			setPictureSize( mFixPictureWidth, mFixPictureHeight  );
    			if ( (w!=wday || h!=hday ) && mAppData!=null && mAppData.mCamMain!=null ){
    				mAppData.mCamMain.sendCommand( CamMain.COMMANDTYPE_UPDATE_LAYOUT, 0, 0, 0 );
    			}
    		}
    	}
    	
    	
    	return true;
    }
    
    /**
     * Returns false without writing anything; __back__saveParam holds the writing code.
     */
    public boolean saveParam( Context context ){
    	return false;
    }
    /**
     * Writes the current sizes through CamCtrlParams.write when a camera and params exist; the
     * result tells whether the file was written.
     */
    public boolean __back__saveParam( Context context ){
        ToolDbg.logout( "saveParam" );
        boolean ret = false;
        if ( mCamera!=null && mCamCtrlParams!=null ){
            if ( mCamCtrlParams.write( context ) )ret = true;
        }
        ToolDbg.logout( "saveParam --> ret " + ret );
        return ret;
}
    
    /**
     * Applies a preview size and, when the camera reported a different size, tries the same
     * request once more.
     */
    public void setPreviewSize( int width, int height ){
    	
    	int r;
    	r = setPreviewSize_r( width, height, 0, 0 );
    	if ( r==1 ){
    		setPreviewSize_r( width, height, 0, 0 );
    	}
    }
    
    /**
     * Returns -1 when there is no camera or params, a size is VOIDVALUE_INT or setParameters
     * threw, 0 when the camera reports the requested preview size, and 1 when it reports a
     * different one.
     */
    public int setPreviewSize_r( int width, int height, int widthPicture, int heightPicture ){
    	int ret = -1;
        
        ToolDbg.logout( "setPreviewSize " + width + "  " + height );
         
        if ( mCamera!=null && mCamCtrlParams!=null 
         					&& width!=VOIDVALUE_INT && height!=VOIDVALUE_INT) {

             // Preview is stopped before the parameters change and restarted at the end through
             // previewStartStop.
             mCamera.stopPreview();
         
             Camera.Parameters param = null;
             param = mCamera.getParameters();
             
             
             // The picture size for this preview is the nearest one of the same aspect ratio, and
             // only when none matches the aspect does it fall back to the nearest of any aspect.
             CamCtrlParams.Size sizePict = mCamCtrlParams.getNearPictureSize( width, height, true );
             if ( sizePict==null ){
               sizePict = mCamCtrlParams.getNearPictureSize( width, height, false );
             }
        
             param.setPreviewSize(width, height);
             
             
             // A positive picture size passed by the caller takes priority over the nearest-size
             // search; setPictureSize passes one in so that a preview change keeps its picture
             // size.
             if (widthPicture > 0 && heightPicture > 0 ) {
            	 ToolDbg.logout( "widthPreview = " + widthPicture );
                 ToolDbg.logout( "heightPicture = " + heightPicture );
            	 param.setPictureSize(widthPicture, heightPicture);
             } else {
	             if(sizePict != null) {
	            	 ToolDbg.logout( "sizePict.width = " + sizePict.width );
	                 ToolDbg.logout( "sizePict.height = " + sizePict.height );
	            	 param.setPictureSize(sizePict.width, sizePict.height);
	             }
             }
        
             boolean updateParam = true;
             ToolDbg.logout( "updateParam == " + updateParam );
             
             if( updateParam ){
                try {
                	mCamera.setParameters(param);
                	
                    // The camera can adjust values, so the sizes are read back instead of trusting
                    // the request, and the result codes compare against those values.
                    param = mCamera.getParameters();
                    mCam_width = param.getPreviewSize().width;
                    mCam_height = param.getPreviewSize().height;
                    mCam_picture_width = param.getPictureSize().width;
                    mCam_picture_height = param.getPictureSize().height;
                    ToolDbg.logout( "--- mCam_width = " + mCam_width );
                    ToolDbg.logout( "--- mCam_height = " + mCam_height );
                    ToolDbg.logout( "--- mCam_picture_width = " + mCam_picture_width );
                    ToolDbg.logout( "--- mCam_picture_height = " + mCam_picture_height );
                    
                    // Keeps CamCtrlParams in step with the camera, since these are the values
                    // saved to the settings file.
                    mCamCtrlParams.mCurrentPictureSize_Width = mCam_picture_width;
                    mCamCtrlParams.mCurrentPictureSize_Height = mCam_picture_height;
                    mCamCtrlParams.mCurrentPreviewSize_Width = mCam_width;
                    mCamCtrlParams.mCurrentPreviewSize_Height = mCam_height;
                    if ( mCam_width==width && mCam_height==height ){
                    	ret = 0;
                    } else {
                    	ret = 1;
                    }
                    
                } catch( Exception e ){
                    ToolDbg.logout( "Exception! setParameters" );
                }
             }
             previewStartStop( true );
        }
        return ret;
    }
    
    /**
     * Reads the camera's current preview size from the "preview-size" parameter string; the result
     * is null with no camera or params, or when the string is missing or does not parse.
     */
    public CamCtrlParams.Size getPreviewSize(){
        CamCtrlParams.Size ret = null;
        if ( mCamera!=null && mCamCtrlParams!=null ){
            Camera.Parameters param = mCamera.getParameters();
            ret = mCamCtrlParams.getPreviewSize( param );
        }
        return ret;
    }
    
    /**
     * Applies a picture size with retries: a result of 1 is tried once more, and a result of 2
     * (picture accepted, preview not) falls back to the smallest preview size of the same aspect,
     * applied together with this picture size and retried once more when it returns 1. Only a
     * final result of 0 counts as success.
     */
    public boolean setPictureSize( int width, int height ){
    	int r;
        r = setPictureSize_r( width, height );
        if ( r==1 ){
            r = setPictureSize_r( width, height );
            if ( r==2 ){
                CamCtrlParams.Size sizePreview = mCamCtrlParams.getMostSmallPreviewSize( width,height );
                if ( sizePreview != null ) {
                    r = setPreviewSize_r( sizePreview.width, sizePreview.height, width,height );
                	if ( r==1 ){
                        r = setPreviewSize_r( sizePreview.width, sizePreview.height, width,height );
                	}
                }
            }
        } else if ( r==2 ){
            CamCtrlParams.Size sizePreview = mCamCtrlParams.getMostSmallPreviewSize( width,height );
            if ( sizePreview != null ) {
                r = setPreviewSize_r( sizePreview.width, sizePreview.height, width,height );
            	if ( r==1 ){
                    r = setPreviewSize_r( sizePreview.width, sizePreview.height, width,height );
            	}
            }

        }
        return r==0;
    }
    
    // returns 0 when applied, 1 when the picture size differs, 2 when only the preview size differs
    public int setPictureSize_r( int width, int height ){
    	// A result of -1 means there is no camera or params, a size is VOIDVALUE_INT, or
    	// setParameters threw.
    	int ret = -1;
        
        ToolDbg.logout( "setPictureSize " + width + "  " + height );
         
        if ( mCamera!=null && mCamCtrlParams!=null 
         					&& width!=VOIDVALUE_INT && height!=VOIDVALUE_INT) {

             // As in setPreviewSize_r, the preview is stopped across the change and restarted at
             // the end.
             mCamera.stopPreview();
         
             Camera.Parameters param = null;
             param = mCamera.getParameters();
             
             // The preview is paired with the smallest preview size of the same aspect as the new
             // picture size. The result code compares against that size, when there is one.
             CamCtrlParams.Size sizePreview = mCamCtrlParams.getMostSmallPreviewSize( width, height );
             
        	ToolDbg.logout( "----------------" );
        	List<String> lst = mCamCtrlParams.getSupportedFocus( param );
        	// A null list from getSupportedFocus counts as zero modes.
        	int i,n = ( lst==null ) ? 0 : lst.size();
        	for ( i=0; i<n; i++ ){
            	ToolDbg.logout( "focus-mode(" + i + ") = "  + lst.get( i ) );
        	}
        	ToolDbg.logout( "----------------" );
             
             
             // The focus mode is set to "auto" only when the modes logged above list it; a
             // camera refuses parameters with a mode that it lacks.
             String str_continuous_picture = "auto";

        	 if ( lst!=null && lst.contains( str_continuous_picture ) )
        		 param.setFocusMode( str_continuous_picture );
        	 
             
        
             
             
        	 // The picture size and its paired preview size go into the same setParameters call,
        	 // so the camera sees them together.
        	 param.setPictureSize( width, height );
             if(sizePreview != null) {
            	 ToolDbg.logout( "sizePreview.width = " + sizePreview.width );
                 ToolDbg.logout( "sizePreview.height = " + sizePreview.height );
            	 param.setPreviewSize(sizePreview.width, sizePreview.height);
             }
        
             boolean updateParam = true;
             ToolDbg.logout( "updateParam == " + updateParam );
             
             if( updateParam ){
                try {
                	mCamera.setParameters(param);
                	
                    param = mCamera.getParameters();
                    mCam_width = param.getPreviewSize().width;
                    mCam_height = param.getPreviewSize().height;
                    mCam_picture_width = param.getPictureSize().width;
                    mCam_picture_height = param.getPictureSize().height;
                    ToolDbg.logout( "--- mCam_width = " + mCam_width );
                    ToolDbg.logout( "--- mCam_height = " + mCam_height );
                    ToolDbg.logout( "--- mCam_picture_width = " + mCam_picture_width );
                    ToolDbg.logout( "--- mCam_picture_height = " + mCam_picture_height );
                    
                    mCamCtrlParams.mCurrentPictureSize_Width = mCam_picture_width;
                    mCamCtrlParams.mCurrentPictureSize_Height = mCam_picture_height;
                    mCamCtrlParams.mCurrentPreviewSize_Width = mCam_width;
                    mCamCtrlParams.mCurrentPreviewSize_Height = mCam_height;

                    // Example: asking for 1280x720 with a paired 640x360 preview gives 0 when both
                    // read back unchanged, 2 when the picture reads 1280x720 but the preview
                    // differs, and 1 whenever the picture differs.
                    if ( mCam_picture_width==width && mCam_picture_height==height ){
                        if ( sizePreview==null || ( mCam_width==sizePreview.width && mCam_height==sizePreview.height ) ){
                        	ret=0;
                        } else {
                        	ret=2;
                        }
                    } else {
                    	ret = 1;
                    }
                    
                } catch( Exception e ){
                    ToolDbg.logout( "Exception! setParameters" );
                }
             } else {
            	 try {
                     ToolDbg.logout( "setParameters (2)" );
                	 mCamera.setParameters(param);
                 } catch( Exception e ){
                	 ToolDbg.logout( "Exception! setParameters (2)" );
                 }
             }
             previewStartStop( true );
        }
        return ret;
    }
    
    /**
     * Returns the camera's current picture size as a new Size, or null when there is no camera, no
     * params or no size.
     */
    public CamCtrlParams.Size getPictureSize(){
        CamCtrlParams.Size ret = null;
        if ( mCamera!=null && mCamCtrlParams!=null ){
            Camera.Parameters param = mCamera.getParameters();
            if ( param!=null ){
	    		Camera.Size camSize = param.getPictureSize();
	    		if ( camSize!=null ){
	    			ret = mCamCtrlParams.createSize( camSize.width, camSize.height );
	    		}
            }
        }
        return ret;
    }
    
    

    
    /**
     * Holds the supported preview and picture size lists parsed from the camera's parameter
     * strings, the size searches over them, and the current sizes saved to the settings file; as
     * an inner class it reads and writes CamView's mContext and mFixPicture fields directly.
     */
    public class CamCtrlParams {
    	/**
    	 * Plain width and height pair; two Sizes are equal when both numbers match.
    	 */
    	public class Size {
    	    public int width = 0;
    	    public int height = 0;
    	    public Size( int w, int h ){
    	        width = w;
    	        height = h;
    	    }
    	    @Override
    	    public boolean equals( Object obj ){
    	    	if ( obj instanceof Size ){
    		    	Size obj_s = (Size)obj;
        	    	return width==obj_s.width && height==obj_s.height;
    	    	}
    	    	return false;
    	    }
    	    @Override
    	    public int hashCode(){
    	    	// Equal sizes always give equal hashes, as equals requires; unequal sizes may
    	    	// collide.
    	    	return (int)(width*32713 + height);
    	    }
    	}

    	/**
    	 * Settings file name; serialize opens it through ToolFileInOut with absolute paths turned
    	 * off.
    	 */
    	public static final String mFName = "camsetting.dat";
    	/**
    	 * Written first in the file; a file with any other version is rejected on read.
    	 */
    	public static final int mFileVersion = 103;
    	public static final int VOIDVALUE_INT = -9999;

    	/**
    	 * Set by surfaceChanged once the picture size has been applied, and cleared by releaseCam.
    	 */
    	public boolean mLoadParamFlag = false;

    	public float mOSVer = 0.0f;
        public List<Size> mListPreviewSize = null;
        public List<Size> mListPictureSize = null;
        public int mCurrentPreviewSize_Width	= VOIDVALUE_INT;
        public int mCurrentPreviewSize_Height	= VOIDVALUE_INT;
        public int mCurrentPictureSize_Width	= VOIDVALUE_INT;
        public int mCurrentPictureSize_Height	= VOIDVALUE_INT;
        
        
        
        
        /**
         * Starts with every current size unset and no size lists; updateInfo must run before any
         * size search can find anything.
         */
        public CamCtrlParams(){
        	setVoidValue();
        	releaseInfo();
        }

        
        
        public Size createSize( int w, int h ){
        	return new Size( w, h );
        }
        
        public void setVoidValue(){
        	mCurrentPreviewSize_Width	= VOIDVALUE_INT;
            mCurrentPreviewSize_Height	= VOIDVALUE_INT;
            mCurrentPictureSize_Width	= VOIDVALUE_INT;
            mCurrentPictureSize_Height	= VOIDVALUE_INT;
        }

        public boolean read( Context context ){
        	boolean ret;
        	ret = serialize( true, mFName, context );
        	return ret;
        }
        public boolean write( Context context ){
        	boolean ret;
        	ret = serialize( false, mFName, context );
        	return ret;
        }
        /**
         * Reads or writes the same fixed layout, depending on read: version, preview width and
         * height, then picture width and height; the read and write branches must keep this order
         * in step.
         */
        private boolean serialize( boolean read, String filepath, Context context ){
        	ToolDbg.logout( "sirialize " + read );
        	boolean ret = false;
        	ToolFileInOut fileio = new ToolFileInOut();
            if ( filepath!=null ){
	            // Before a read, the current sizes go back to VOIDVALUE_INT, so a failed or
	            // rejected read leaves them unset rather than stale.
	            if ( read )
	            	setVoidValue();
	            ToolDbg.logout( "--open" );
	            fileio.setAbsPath( false );
	            if ( fileio.openData( filepath, read, context ) ){
	            	ToolDbg.logout( "--read" );
	                if ( read ){
	                    // A version mismatch closes the file and returns false before any size is
	                    // read.
	                    int filever = fileio.readInt( 0 );
	                    if( mFileVersion != filever ){
	                    	ToolDbg.logout( "sirialize "+read+"  ret->"+ret );
	                    	fileio.closeData();
	                    	return ret;
	                    }
	                } else {
	                	fileio.writeInt( mFileVersion );
	                }
	                if ( read ){
	                	mCurrentPreviewSize_Width	= fileio.readInt( mCurrentPreviewSize_Width );
	                	mCurrentPreviewSize_Height	= fileio.readInt( mCurrentPreviewSize_Height );
	                } else {
	                	fileio.writeInt( mCurrentPreviewSize_Width );
	                	fileio.writeInt( mCurrentPreviewSize_Height );
	                }
	                if ( read ){
	                	mCurrentPictureSize_Width	= fileio.readInt( mCurrentPictureSize_Width );
	            	    mCurrentPictureSize_Height	= fileio.readInt( mCurrentPictureSize_Height );
	                } else {
	                	fileio.writeInt( mCurrentPictureSize_Width );
	                	fileio.writeInt( mCurrentPictureSize_Height );
	                }
	                fileio.closeData();
	                // True only when the file opened and every field was read or written in turn.
	                ret = true;
	            }
	        }
            ToolDbg.logout( "sirialize "+read+"  ret->"+ret );
        	return ret;
        }

        /**
         * Drops both size lists; each search method returns null until updateInfo fills them
         * again.
         */
        public void releaseInfo(){
            mOSVer = 0.0f;
            if ( mListPreviewSize!=null ){
                mListPreviewSize.clear();
                mListPreviewSize = null;
            }
            if ( mListPictureSize!=null ){
                mListPictureSize.clear();
                mListPictureSize = null;
            }
        }

        /**
         * Rebuilds both lists from the camera's parameter strings and filters the preview list;
         * for example, "640x480,320x240" yields two Sizes.
         */
        public void updateInfo( Camera cam ){

        	if ( cam == null ) return;
            Camera.Parameters cam_param = cam.getParameters();
            if ( cam_param==null )return;
            
            releaseInfo();
            
            
            Point scSize;
            // The screen size is only used for the fullscreen comparison below.
            scSize = Tools.getScreenSize( mContext );

                mListPreviewSize = getSupportedPreviewSizes( cam_param );
                mListPictureSize = getSupportedPictureSizes( cam_param );
            if ( mListPictureSize!=null ){
              ToolDbg.logout( "------------------------" );
              int ii,nn=mListPictureSize.size();
              for ( ii=0; ii<nn; ii++ ){
                  Size s = mListPictureSize.get( ii );
                  ToolDbg.logout( "picturesize " + ii + "  " + s.width + "  " + s.height );
              }
              ToolDbg.logout( "------------------------" );
            }
            if ( mListPreviewSize!=null ){
              ToolDbg.logout( "------------------------" );
              int ii,nn=mListPreviewSize.size();
              Size s;
              for ( ii=0; ii<nn; ii++ ){
                  s = mListPreviewSize.get( ii );
                  ToolDbg.logout( "previewSize " + ii + "  " + s.width + "  " + s.height );
              }
              ToolDbg.logout( "------------------------" );
              if ( nn > 0 ){
            	  boolean remove_flag;
            	  // Walks the list backwards so that removing an entry does not shift the entries
            	  // still to be visited.
            	  for ( ii=nn-1; ii>=0; ii-- ){
            		  remove_flag = false;
                      s = mListPreviewSize.get( ii );
                      // Null entries are always removed; for non-null entries, one listed device
                      // model also loses its 320x240 preview size.
                      if ( s==null ){
                    	  remove_flag = true;
                      } else {
                    	  if ( !remove_flag ){
                    		  if ( Build.MODEL!=null ){
                    			  
                    			  if (Build.MODEL.equals("IS01")
                    					  || Build.MODEL.equals("SO-01B")
                    					  || Build.MODEL.equals("Dell Streak")
                    					  ) {
                    			  } else if (Build.MODEL.equals("SC-01C")) {

                    				  if ( s.width==320 && s.height==240 ){
                    					  remove_flag = true;
                    				  }
                    			  }
                    		  }
                    	  }
                    	  if ( !remove_flag ){
	                          boolean default_size = s.width==mCam_width_init && s.height==mCam_height_init;
	                          boolean fullscreen_size = s.width==scSize.x && s.height==scSize.y;
	                          
                              if ( !default_size 
                            		  && !fullscreen_size ){
                            	  getNearPictureSize( s.width, s.height, true );
				 		      }
                    	  }
                          if ( remove_flag ){
                    		  if ( Build.MODEL!=null ){
                    			  
                    			  if (Build.MODEL.equals("IS01")
                    					  || Build.MODEL.equals("SO-01B")
                    					  ) {
                    			  } else if (Build.MODEL.equals("Dell Streak")) {

                    				  if ( s.width==1200 && s.height==480 ){
                    					  remove_flag = false;
                    				  }
                    			  } else if (Build.MODEL.equals("SC-01C")) {

                    			  }
                    		  }
                    	  }
                      }
            		  // An entry is removed only when remove_flag is still set after the model
            		  // checks.
            		  if ( remove_flag ){
            			  mListPreviewSize.remove( ii );
            		  }
            	  }
              }
            }
        }        

        /**
         * Chooses the picture size for the screen and stores it in mFixPictureWidth and
         * mFixPictureHeight, unless they already hold a positive size. The screen is taken in
         * landscape, so a 480x800 portrait screen counts as 800x480. Returns true once a size is
         * stored.
         */
        public boolean searchAdjustPictureSize(){
        	boolean ret = false;
        	if ( mListPictureSize ==null
        		 )return ret;
        	Point scSize;
            scSize = Tools.getScreenSize( mContext );
            if ( scSize == null ) return ret;
        	
            int widthScreen = scSize.x;
            int heightScreen = scSize.y;
            
            if ( widthScreen < heightScreen ){
              int wk = widthScreen;
              widthScreen = heightScreen;
              heightScreen = wk;
            }
            if ( widthScreen<=0 || heightScreen<=0 ) return ret;

            int _width = 0;
            int _height = 0;

            int i, dt, d, nn = mListPictureSize.size();
            Size ps;

            
            // First pass: an exact match with the screen size.
            if ( mFixPictureWidth<=0 || mFixPictureHeight<=0 )
            for ( i=0; i<nn; i++ ){
          	    ps = mListPictureSize.get( i );
                if ( ps != null
              		  ){
           		  if ( ps.width==widthScreen && ps.height==heightScreen ){
         			  _width = ps.width;
         			  _height = ps.height;
        			  mFixPictureWidth = _width;
        			  mFixPictureHeight = _height;
           			  break;
           		  }
                }
            }

            // Second pass: same width as the screen and the smallest height not below it; with an
            // 800x480 screen and sizes 1024x768, 800x600 and 640x480, it picks 800x600 (dt = 120).
            if ( mFixPictureWidth<=0 || mFixPictureHeight<=0 ){
	            d = 9999999;
	            for ( i=0; i<nn; i++ ){
	          	    ps = mListPictureSize.get( i );
	                if ( ps != null
	              		 ){
	           		  dt = ps.height-heightScreen;
	           		  if ( ps.width==widthScreen && dt>=0 && dt<d ){
	           			  d=dt;
	          			  _width = ps.width;
	          			  _height = ps.height;
	          			  mFixPictureWidth = _width;
	          			  mFixPictureHeight = _height;
	           		  }
	                }
	            }
	            
            }
            // Third pass: same height as the screen and the smallest width not below it.
            if ( mFixPictureWidth<=0 || mFixPictureHeight<=0 ){
	            d = 9999999;
	            for ( i=0; i<nn; i++ ){
	          	    ps = mListPictureSize.get( i );
	                if ( ps != null
	              		  ){
	           		  dt = ps.width-widthScreen;
	           		  if ( ps.height==heightScreen && dt>=0 && dt<d ){
	           			  d=dt;
	          			  _width = ps.width;
	          			  _height = ps.height;
	          			  mFixPictureWidth = _width;
	          			  mFixPictureHeight = _height;
	           		  }
	                }
	            }
            }
                    
            // Last pass: the size that covers the screen in both directions with the smallest dx +
            // dy; for 800x480, 1024x600 gives 224+120 = 344 and beats 1280x720 at 720.
            if ( mFixPictureWidth<=0 || mFixPictureHeight<=0 ){
	            d = 9999999;
	            for ( i=0; i<nn; i++ ){
	          	    ps = mListPictureSize.get( i );
	                if ( ps != null
	              		  ){
	           		  int dx = ps.width-widthScreen;
	           		  int dy = ps.height-heightScreen;
	           		  dt = dx + dy;
	           		  if ( dx>=0 && dy>=0 && dt<d ){
	           			  d=dt;
	          			  _width = ps.width;
	          			  _height = ps.height;
	          			  mFixPictureWidth = _width;
	          			  mFixPictureHeight = _height;
	           		  }
	                }
	            }
            }
            
            
            if ( mFixPictureWidth>0 && mFixPictureHeight>0 ){
            	ret = true;
                ToolDbg.logout( "searchAdjustPictureSize  -  ok " );
                ToolDbg.logout("mFixPictureWidth=" + mFixPictureWidth );
                ToolDbg.logout("mFixPictureHeight=" + mFixPictureHeight );
            } else {
                ToolDbg.logout( "searchAdjustPictureSize  -  error " );
            }
            return ret;
        }
        
        /**
         * Returns a copy of the picture size nearest to width x height; with flag_aspect, only
         * sizes whose aspect matches to two decimals are considered. Null when the list is
         * missing, a dimension is not positive or nothing qualifies.
         */
        public Size getNearPictureSize( int width, int height, boolean flag_aspect ){
        	Size ret = null;
        	if ( mListPictureSize ==null || width<=0 || height<=0
        		 )return ret;
        	
        	Size sp;
        	int n = mListPictureSize.size();
        	int i;
        	int dx=77777,dy=77777;
        	int index = -1;
        	int _dx,_dy;
        	for ( i=0; i<n; i++ ){
        		sp = mListPictureSize.get( i );
        		if ( sp!=null){
        			// Aspect is compared as truncated 100*w/h: 1280x720 and 1920x1080 both give
        			// 177, while 640x480 gives 133 and does not match.
        			if ( (int)((100.0f * width ) / height ) == (int)((100.0f * sp.width ) / sp.height ) || !flag_aspect ){
		        		_dx = Math.abs(sp.width - (width));
		        		_dy = Math.abs(sp.height - (height));
		        		// A candidate replaces the best one only when it is no farther in both
		        		// width and height, and on a tie the later entry wins. Example for
		        		// 1280x720: 1920x1080 (640, 360) is taken, then 1280x720 (0, 0) replaces
		        		// it.
		        		if ( _dx <= dx && _dy<=dy ){
		        			dx = _dx;
		        			dy = _dy;
		        			index = i;
		        		}
        			}
            	}
        	}
        	if ( index>=0 ){
        		sp = mListPictureSize.get( index );
	        	ret = new Size( sp.width, sp.height );
        	}
        	return ret;
        }
        
        /**
         * Same search as getNearPictureSize, run over the preview list.
         */
        public Size getNearPreviewSize( int width, int height, boolean flag_aspect ){
        	Size ret = null;
        	if ( mListPreviewSize ==null || width<=0 || height<=0
        		 )return ret;
        	
        	Size sp;
        	int n = mListPreviewSize.size();
        	int i;
        	int dx=77777,dy=77777;
        	int index = -1;
        	int _dx,_dy;
        	for ( i=0; i<n; i++ ){
        		sp = mListPreviewSize.get( i );
        		if ( sp!=null){
        			if ( (int)((100.0f * width ) / height ) == (int)((100.0f * sp.width ) / sp.height ) || !flag_aspect ){
		        		_dx = Math.abs(sp.width - (width));
		        		_dy = Math.abs(sp.height - (height));
		        		if ( _dx <= dx && _dy<=dy ){
		        			dx = _dx;
		        			dy = _dy;
		        			index = i;
		        		}
        			}
            	}
        	}
        	if ( index>=0 ){
        		sp = mListPreviewSize.get( index );
	        	ret = new Size( sp.width, sp.height );
        	}
        	return ret;
        }
        
        /**
         * Returns the smallest preview size with the same truncated 100*w/h aspect as width x
         * height. Example for 1920x1080 with 1280x720, 640x360 and 960x540 in that order: 1280x720
         * is taken, then 640x360, and 960x540 is larger in both sides, so the result is 640x360.
         */
        public Size getMostSmallPreviewSize( int width, int height ){
        	Size ret = null;
        	if ( mListPreviewSize ==null || width<=0 || height<=0
        		 )return ret;
        	
        	Size sp;
        	int n = mListPreviewSize.size();
        	int i;
        	int width_dst=777777,height_dst=777777;
        	int index = -1;
        	for ( i=0; i<n; i++ ){
        		sp = mListPreviewSize.get( i );
        		if ( sp!=null){
        			if ( (int)((100.0f * width ) / height ) == (int)((100.0f * sp.width ) / sp.height ) 
        					&& (width_dst>sp.width || height_dst>sp.height) ){
        				width_dst = sp.width;
        				height_dst = sp.height;
		        		index = i;
        			}
            	}
        	}
        	if ( index>=0 ){
        		ret = new Size( width_dst, height_dst );
        	}
        	return ret;
        }
        
        /**
         * Parses the "preview-size-values" parameter; a missing string, no parseable entries or a
         * number that fails to parse all give null.
         */
        public List<Size> getSupportedPreviewSizes( Camera.Parameters param ){
        	List<Size> ret = null;
        	if ( param == null ) return ret;
        	try {
        		String str = param.get( "preview-size-values" );
        		if ( str!=null ){
        			ret = splitSize( str );
        		}
        		
        		} catch( Exception e ){
        		}
            return ret;
        }

        /**
         * Parses the "preview-size" parameter, such as "640x480"; it gives null when the string is
         * missing or does not parse.
         */
        public Size getPreviewSize( Camera.Parameters param ){
        	Size ret = null;
        	if ( param == null ) return ret;
        	try {
        		String str = param.get( "preview-size" );
        		if ( str!=null ){
        			ret = strToSize( str );
        		}
        		
        		} catch( Exception e ){
        		}
            return ret;
        }
        
        /**
         * Writes the size as "WxH", such as "640x480", into the parameter object only; it reaches
         * the camera only when that object is passed to setParameters.
         */
        public boolean setPreviewSize( Camera.Parameters param, int width, int height ){
        	boolean ret = false;
        	if ( param == null ) return ret;
        	try {
                String str =  width + "x" + height;
                param.set( "preview-size", str );
                ret = true;
                
        		} catch( Exception e ){
        		}
            return ret;
        }

        /**
         * Parses "picture-size-values" the same way the preview list is parsed.
         */
        public List<Size> getSupportedPictureSizes( Camera.Parameters param ){
        	List<Size> ret = null;
        	if ( param == null ) return ret;
        	try {
        		String str = param.get( "picture-size-values" );
        		if ( str!=null ){
        			ret = splitSize( str );
        		}
        		
        		} catch( Exception e ){
        		}
            return ret;
        }

        /**
         * Splits "focus-mode-values" into mode names; null when the parameter is missing.
         */
        public List<String> getSupportedFocus( Camera.Parameters param ){
        	List<String> ret = null;
        	if ( param == null ) return ret;
        	try {
        		String str = param.get( "focus-mode-values" );
        		if ( str!=null ){
        			ret = split( str );
        		}
                
        		} catch( Exception e ){
        		}
            return ret;
        }

        
        /**
         * Splits on commas; StringTokenizer skips empty tokens, so "auto,,macro" gives two
         * entries.
         */
        private ArrayList<String> split(String str) {
            if (str == null) return null;
            StringTokenizer tokenizer = new StringTokenizer(str, ",");
            ArrayList<String> substrings = new ArrayList<String>();
            while (tokenizer.hasMoreElements()) {
                substrings.add(tokenizer.nextToken());
            }
            return substrings;
        }

        /**
         * Entries without an 'x' are skipped, and a list that ends up empty becomes null, so
         * callers check for null rather than for emptiness.
         */
        private List<Size> splitSize( String str ) {
            if (str == null) return null;
            StringTokenizer tokenizer = new StringTokenizer(str, ",");
            List<Size> sizeList = new ArrayList<Size>();
            Size size;
            while (tokenizer.hasMoreElements()) {
                size = strToSize( tokenizer.nextToken() );
                if ( size!=null )
                	sizeList.add( size );
            }
            if ( sizeList.size()==0 )
            	 sizeList = null;
            return sizeList;
        }
        /**
         * Splits at the first 'x': "640x480" gives 640 by 480; a non-numeric part throws
         * NumberFormatException, which the public getters catch.
         */
        private Size strToSize( String str ) {
        	Size size = null;
            if ( str!=null ) {
            	int pos = str.indexOf( 'x' );
            	if (pos != -1) {
            		String width = str.substring(0, pos);
            		String height = str.substring(pos + 1);
            		size = new Size( Integer.parseInt(width), Integer.parseInt(height) );
            	}
            }
            return size;
        }
    }    

}
