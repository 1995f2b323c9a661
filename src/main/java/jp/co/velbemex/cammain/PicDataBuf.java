/*
 * Converts camera preview frames for display and starts photo saves. updatePreview copies a frame
 * into a shared byte buffer and starts a thread running _updatePreview. That method shrinks the
 * frame, runs it through ImageEffectLib into a reused int buffer, copies the result into a cached
 * bitmap, draws it on the effect view and, when mReqFlag_Thumb is set, writes a profile thumbnail.
 * add pauses the preview and starts a SaveTask that hands its own copy of the frame to
 * ImageEditMgr on another thread. The synchronized counters decide whether a new frame or a new
 * save is accepted.
 */
package jp.co.velbemex.cammain;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolImage;

public class PicDataBuf {

	public static final int 	ERRORCODE_NOERROR = 0;
	public static final int 	ERRORCODE_ERROR_FILEWRITE = 10;
	public static final int 	ERRORCODE_ERROR_DISKSPACE = 20;

	public AppData				mAppData = null;

	private int					mTaskIdCount = 0;
	private int					mThreadCount = 0;
	/**
	 * add refuses a new save while mThreadCount has reached this limit of one.
	 */
	private int					mMaxThreadCount = 1;

	/**
	 * Number of preview conversions in flight; updatePreview starts a new one only while this is
	 * zero or below.
	 */
	private int					mUpdatePreviewCount = 0;
	
	/**
	 * Any value other than ERRORCODE_NOERROR makes SaveTask.execute skip the image edit; reset
	 * sets it back.
	 */
	public int					mErrorCode = 0;

	public ImageEffectLib 		mImageEffectLib = null;
	private int[]				mRgbBuffer = null;
	private Bitmap				mBmpBuffer = null;

	/**
	 * Set from outside to ask the next finished preview conversion to also write a thumbnail file;
	 * _updatePreview clears it after the attempt.
	 */
	public boolean				mReqFlag_Thumb = false;

	/**
	 * Frame copy shared between updatePreview and the conversion thread, kept between frames so
	 * same-size frames reuse it.
	 */
	private byte[]				mDataBuffer = null;

	public PicDataBuf(AppData appData){
		
		mAppData = appData;
		
		if(mAppData != null){
			mImageEffectLib = mAppData.mImageEffectLib;
		}
	}
	
	public int getThreadCount(){ return mThreadCount; }

	/**
	 * Never goes below zero here; decThreadCount clamps it there.
	 */
	public synchronized void intThreadCount(){ mThreadCount++; }

	public synchronized void decThreadCount(){

		mThreadCount--;
		if(mThreadCount < 0){ mThreadCount = 0; }
	}
	
	public synchronized int getUpdatePreviewCount(){ return mUpdatePreviewCount; }

	public synchronized void incUpdatePreviewCount(){ mUpdatePreviewCount++; }

	public synchronized void decUpdatePreviewCount(){ mUpdatePreviewCount--; }

	public int getTaskIdCount(){ return mTaskIdCount; }

	public Bitmap getPreviewBitmap(){

		return mBmpBuffer;
	}
	
	/**
	 * Drops the shared frame copy, asks for garbage collection and waits 100 ms so that memory can
	 * be reclaimed before a large allocation. It does nothing when no copy is held.
	 */
	private synchronized void releasePreviewBitmap(){

		if(mDataBuffer != null){

			mDataBuffer = null;
			try{
			    System.gc();
			    Thread.sleep(100);
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Returns true only when a conversion thread was started. A frame that arrives while a
	 * conversion is counted is dropped and returns false. The thread runs at minimum priority
	 * while the settings screen is shown, and at normal priority otherwise.
	 */
	public synchronized boolean updatePreview(byte[] buf,int width,int height){

		boolean ret = false;

		int update_count = getUpdatePreviewCount();
		if( update_count <= 0 ){

			try{
				
				int upd_priority = Thread.MIN_PRIORITY;
				if(mAppData.mCamMain.isShowSetting()==false){ upd_priority = Thread.NORM_PRIORITY; }
				
				UpdatePreviewThread th = new UpdatePreviewThread(buf,width,height);
				th.setPriority(upd_priority);
				th.start();
				// Counted here, under this lock, so the next frame is dropped until the thread's
				// _updatePreview has finished.
				incUpdatePreviewCount();
				
				ret = true;
				
			} catch (Exception e){
			}
		}

		return ret;
	}
	
	public class UpdatePreviewThread extends Thread{

		private int mWidth = 0;
		private int mHeight = 0;

	    /**
	     * Runs on the caller's thread inside synchronized updatePreview, and only while no
	     * conversion is counted, so copying into the shared mDataBuffer cannot overlap a running
	     * _updatePreview. The buffer is reused when the length matches and reallocated when it
	     * differs.
	     */
	    public UpdatePreviewThread(byte[] buf,int width,int height){

	    	if((buf!=null)&&(buf.length>0) && mAppData!=null && mAppData.mCamMain!=null && mAppData.mCamMain.mCamView!=null){
				mWidth = width;
				mHeight = height;
				
				if((mDataBuffer==null) || (mDataBuffer.length!=buf.length) ){
					if(mDataBuffer!=null){
				      releasePreviewBitmap();
				    }
				    try {
				    	mDataBuffer = new byte[buf.length];
				    }catch (Exception e) {
				    }
				}
				if(mDataBuffer!=null){
					System.arraycopy(buf,0,mDataBuffer,0,buf.length);
					
				}
			}
		} 

		/**
		 * Converts whatever mDataBuffer holds when the thread runs. If the constructor skipped the
		 * copy, that is the previous frame or null.
		 */
		public void run(){ _updatePreview(mDataBuffer,mWidth,mHeight); }
	}

	/**
	 * Returns true once the frame has been drawn. When a thumbnail was requested, it returns true
	 * once the thumbnail write was attempted. It returns false when the effect fails or the bitmap
	 * cannot be made.
	 */
	public boolean _updatePreview(byte[] buf,int width,int height){

		// Not synchronized, so updatePreview can drop frames while this runs. updatePreview
		// counted this conversion when it started the thread; the count is dropped at the end.
		boolean ret = false;

		if(buf!=null && buf.length>0){

			int width_dst = width;
			int height_dst = height;

			// Halves both sides until the width is under 640. For example, 1920x1080 becomes
			// 960x540 and then 480x270, while 640x480 becomes 320x240.
			while(width_dst>=640){

				width_dst /= 2;
				height_dst /= 2;
			}

			if( (mRgbBuffer==null) || (mRgbBuffer.length!=width_dst*height_dst) ){
				mRgbBuffer = null; // dispose old
				try {
					mRgbBuffer = new int[width_dst * height_dst];
				}catch (Exception e) {
				}
			}

			if(mRgbBuffer!=null){
				// create bitmap
				boolean req_flag_thumb = mReqFlag_Thumb;

				int[] eff_param = null;
				ProfileMgr.CamProfile prof = mAppData.mProfileMgr.getCurrentProfile();
				// Effect parameters are applied only for a thumbnail or while the settings screen
				// is hidden; otherwise null is passed to executeEffect.
				if( req_flag_thumb || (mAppData.mCamMain.isShowSetting()==false) ){
					if(prof!=null){
						eff_param = prof.mEffectParamMgr.getEffectParam();
					}
				}
				int eff_result = -1;
				try {
					eff_result = mImageEffectLib.executeEffect(mRgbBuffer,buf,width,height,width_dst,height_dst,eff_param,mAppData.mDevOrientation);
				}
				catch (Exception e) {
				}
				if(eff_result>=0){
					Bitmap bmpBuffer = mBmpBuffer;
					// The bitmap is replaced only when the output size changes, so same-size
					// frames draw into the same bitmap.
					if(bmpBuffer==null||(bmpBuffer.getWidth()!=width_dst)||(bmpBuffer.getHeight()!=height_dst)){
						if(mBmpBuffer!=null){
							mBmpBuffer.recycle();
						}
						mBmpBuffer = null;
						try {
							mBmpBuffer = Bitmap.createBitmap( width_dst,height_dst,Bitmap.Config.ARGB_8888 );
						}catch (Exception e) {
							ToolDbg.logout("Exception! createBitmap " + e);
						}
					}
					if( (mBmpBuffer!=null) ){
						if( (mAppData!=null) && (mAppData.mCamMain!=null) && (mAppData.mCamMain.mEffectView!=null) && (mAppData.mAppFlag!=false) ){
							boolean pixels_set = false;
							try {

								mBmpBuffer.setPixels(mRgbBuffer,0,width_dst,0,0,width_dst,height_dst);
								pixels_set = true;

							}catch (Exception e){
								ToolDbg.logout("Exception! setPixels");
							}
							if( pixels_set && mAppData != null && mAppData.mAppFlag ){

								mAppData.mCamMain.mEffectView.drawBuf(mBmpBuffer,mAppData.mDevOrientation);

								if( req_flag_thumb ){

									mReqFlag_Thumb = false;

									if( mAppData != null && mAppData.mAppFlag ){
										boolean exec = createThumbFile(mBmpBuffer);
										if(exec){
											mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_UPDATE_PROFILETHUMB,0,0,0);
										}
										ret = true;
									}
								} else {
									ret = true;
								}
							}
						}
					}
				}
			}
		}

		// Reached on every path, so the next frame can be accepted after a failed conversion too.
		decUpdatePreviewCount();

		return ret;
	}
	
	/**
	 * Returns true only when a SaveTask started. If the limit is reached or mAppFlag is false,
	 * ENDSAVEING is sent without STARTSAVEING. Otherwise the preview is paused and the shared
	 * frame copy is released before the task copies the frame again.
	 */
	public boolean add(byte[] buf,int width,int height){
		
		ToolDbg.logout("add ( "+width+" "+height+"  mThreadCount="+mThreadCount);

		boolean flag = false;
		boolean err_msgend = true;
		if( mThreadCount < mMaxThreadCount ){
			if( (mAppData!=null) && (mAppData.mAppFlag!=false) ){
				if(mAppData.mCamMain!=null){
		  			
					mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_STARTSAVEING,0,0,0);
					mAppData.mCamMain.mCamView.setPausePreview();
					releasePreviewBitmap();
				}
				err_msgend = false;
				if( mAppData!=null && mAppData.mAppFlag){
					// Task ids start at 1 after reset and increase with each accepted save.
					mTaskIdCount++;
					SaveTask save_task = null;
					save_task = new SaveTask( buf, width, height, mTaskIdCount );
					flag = save_task.isStart();
				}
			}
		}
		if( err_msgend && (mAppData!=null) && (mAppData.mCamMain!=null) ){
			mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_ENDSAVEING,0,0,0);
		}

		return flag;
	}
	
	public class SaveTask implements Runnable{

		public static final int TASKRESULT_UNKNOWN = 0;
		public static final int TASKRESULT_EXECUTING = 1;
		public static final int TASKRESULT_OK = 2;
		public static final int TASKRESULT_ERROR = 3;

		private int mResult = TASKRESULT_UNKNOWN;
		private Thread  mThread = null;
		private byte[] mDataBuffer = null;
		private int mWidth = 0;
		private int mHeight = 0;
		private int mId = 0;
		
		/**
		 * Always true here, so the constructor copies the frame and runs execute on its own
		 * thread; the else branch would run it inline on the caller's buffer.
		 */
		private boolean mExecuteThread = true;

		public SaveTask(byte[] buf,int width,int height,int id){

			ToolDbg.logout("constructor SaveTask "+" w="+width+" h="+height+" id="+id);

			if((buf!=null)&&(buf.length>0)){

				mId = id;
				mWidth = width;
				mHeight = height;
				
				if(mExecuteThread){

					mDataBuffer = new byte[buf.length];
					mResult = TASKRESULT_EXECUTING;
					System.arraycopy(buf,0,mDataBuffer,0,buf.length);

					// If the thread cannot be started, the task is marked as an error and
					// ENDSAVEING is sent right away, so add returns false.
					if(start()==false){
						mDataBuffer=null;
						mResult = TASKRESULT_ERROR;
						if( (mAppData!=null) && (mAppData.mCamMain!=null) ){
							mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_ENDSAVEING,0,0,0);
						}
					}
				}else{

					mDataBuffer = buf;
					execute();
				}
			}else if( (mAppData!=null) && (mAppData.mCamMain!=null) ){
				// Nothing to save: the capture still ends, so the paused preview goes on.
				mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_ENDSAVEING,0,0,0);
			}
		}
		
		/**
		 * True only after the constructor marked the task as executing and its thread started.
		 */
		public boolean isStart(){ return (mResult!=TASKRESULT_ERROR && mResult!=TASKRESULT_UNKNOWN); }
		public int getResult(){ return mResult; }
		private boolean start(){

			boolean flag = false;
			// A task starts at most one thread; a second call returns false.
			if(mThread == null){
				try{
					mThread = new Thread(this);
					mThread.start();
					flag = true;
				}catch (Exception e){

				}
			}
			return flag;
		}



		public void run(){

			execute();
		}
		
		/**
		 * Sends ENDSAVEING whether or not the edit ran. The edit is skipped when an error code is
		 * set, settings or data are missing, or the area is not positive.
		 */
		public void execute(){
			
			if( (mErrorCode==ERRORCODE_NOERROR) && (mAppData!=null) && (mAppData.mAppSettings!=null) && (mDataBuffer!=null) ){

				int area = mWidth * mHeight;
				if(area>0 && mAppData.mImageEditMgr!=null){
					mAppData.mImageEditMgr.execute( mDataBuffer, mWidth, mHeight, 10 );
				}
			}
			if( (mAppData!=null) && (mAppData.mCamMain!=null) ){
				mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_ENDSAVEING,0,0,0);
			}
		}
	}

	/**
	 * Writes a JPEG at quality 80 to the thumbnail path. First the preview bitmap is scaled to fit
	 * a 160x120 area, then rotated by device orientation, then the frame image is drawn on it.
	 * Returns true only when saveImage_Jpg reports success.
	 */
	private boolean createThumbFile(Bitmap bmp){

		boolean flag = false;

		if( (mAppData != null) && (mAppData.mCamActivity != null )){

			if( (bmp!=null) ){
				String path = mAppData.mAppSettings.getThumbPath( null );
				if( path!=null ){

					int w_max = 160;
					int h_max = 120;

					Rect rectArea = new Rect(0, 0, w_max, h_max);
					Rect rectSrc = new Rect();
					RectF rectDst = new RectF();
					
					if( ToolImage.getBmpDrawDstRect( mBmpBuffer, rectArea, rectSrc, rectDst ) ){
						
						Bitmap bmp_ex = null;

						try {
							bmp_ex = Bitmap.createScaledBitmap( mBmpBuffer,
										(int)rectDst.width(), (int)rectDst.height(), false );
							
						}catch (Exception e){}

						if(bmp_ex != null){
							
							int widthBmp = bmp_ex.getWidth();
							int heightBmp = bmp_ex.getHeight();
					    	float bmp_rotate = 0;
							// Orientation 0 turns by 90 degrees, 1 by none, 2 by -90 and 3 by 180;
							// any other value leaves the image unrotated.
							switch(mAppData.mDevOrientation){
						    	case 0:
						    		bmp_rotate = 90;
						    		break;
						    	case 1:
						    		bmp_rotate = 0;
						    		break;
						    	case 2:
						    		bmp_rotate = -90;
						    		break;
						    	case 3:
						    		bmp_rotate = 180;
						    	break;
		    			}
							Matrix matrix = new Matrix();
							matrix.setRotate( bmp_rotate );
						
		    		      
		    		        Bitmap bmp_rotateBmp = null;
							try {
								bmp_rotateBmp = Bitmap.createBitmap( bmp_ex, 0, 0, widthBmp, heightBmp, matrix, false );
							} catch (Exception e){}
							
							if( bmp_rotateBmp != null ){

								if( mAppData.mFrameImageDraw != null ){
									mAppData.mFrameImageDraw.draw( bmp_rotateBmp );
								}
			    		      
								flag = ToolImage.saveImage_Jpg( mAppData.mCamActivity, path, bmp_rotateBmp, 80 ); 
							}
		    		        bmp_rotateBmp.recycle();
		    		        bmp_ex.recycle();
						}
		    		}
	    		}
	   	 	}
		}

		return flag;
	}

	/**
	 * Runs only when no save thread is counted and then returns true. It clears the error code and
	 * all counters, so task ids start from 1 again.
	 */
	public boolean reset(){

		boolean ret = false;
		if(mThreadCount<=0){

			if(mBmpBuffer!=null){
				mBmpBuffer = null;
			}
			if(mBmpBuffer!=null){
				mBmpBuffer.recycle();
			    mBmpBuffer = null;
			}
			try {
				System.gc();
			} catch (Exception e){
				ToolDbg.logout("Exception! gc");
			}

			mErrorCode = ERRORCODE_NOERROR;
			mThreadCount = 0;
			mTaskIdCount = 0;
			mUpdatePreviewCount = 0;

			ret = true;
		}
		return ret;
	}
}
