/*
 * Loads a given image and its original to build an effect-applied edit thumbnail, and saves camera
 * or edited images with effects, a frame and optional cloud uploads. setFile_prseted, usually run
 * on an ImageSetTask thread, derives the original's path from the given file and reads its EXIF
 * orientation. It then builds a small rotated, aspect-cropped, effect-applied thumbnail and stores
 * paths and thumbnail in the shared mFilePathInfo. execute decodes either raw camera JPEG bytes or
 * that original file at a memory-limited sample size, rotates and centres the pixels into an
 * aspect-corrected buffer, applies the profile's effects and frame, and writes a JPEG. Outcomes
 * are reported through the mExecuteErrorCode fields and CamMain commands.
 */
package jp.co.velbemex.cammain;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.velbemex.evernote.EvernoteMgr;
import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFilePath;
import jp.co.ixmetor.tools.ToolImage;
import jp.co.ixmetor.tools.Tools;

public class ImageEditMgr
{
	/**
	 * Selects the branch in execute. PICTURESAVE takes camera bytes and the profile manager's
	 * current profile; IMAGEEDIT_SAVE uses the profile with mCurrentProfileUid and the file set up
	 * by setFile_prseted. Any other value, PREVIEW and UNKNOWN included, leaves the profile null,
	 * so execute stops before doing any work.
	 */
	public final static int EXECUTETYPE_UNKNOWN			= 0;
	public final static int EXECUTETYPE_PICTURESAVE		= 10;
	public final static int EXECUTETYPE_IMAGEEDIT_SAVE	= 20;
	public final static int EXECUTETYPE_IMAGEEDIT_PREVIEW	= 30;
	

	/**
	 * Result codes shared by setFile_prseted, execute and the two per-service fields;
	 * getErrorStringId turns most of them into message strings.
	 */
	public final static int ERRORCODE_NOERROR 					= 0;
	public final static int ERRORCODE_UNKNOWN 					= 1;
	public final static int ERRORCODE_NOTEXIST_PRISETTEDFILE 	= 10;
	public final static int ERRORCODE_NOTEXIST_ORGFILE 			= 11;
	public final static int ERRORCODE_FAIL_LOADBMP 				= 20;		// 画像ロード失敗
	public final static int ERRORCODE_MEMORY 					= 30;		// メモリが取れない
	public final static int ERRORCODE_NOEXECCUTE 				= 40;		// ライセンスが使用期間ではない等の要因で実行しなかったとき
	public final static int ERRORCODE_ACCOUNT 					= 50;		// アカウント関連エラー
	public final static int ERRORCODE_NETWORK 					= 70;		// ネットワークエラー
	
	//////////////////////////////////////////////////////////////////
	public AppData mAppData = null;
	/**
	 * Copied from AppData in the constructor; when null, no effect is applied in either the
	 * thumbnail path or the save path.
	 */
	public ImageEffectLib mImageEffectLib = null;
	
	/**
	 * True for the whole body of setFile_prseted; ImageSetTask polls it to wait for a running set
	 * before starting its own call.
	 */
	private boolean mExecute_setFile_prseted = false;
	
	/**
	 * Overall result of the last execute; it stays UNKNOWN unless the final JPEG write succeeds.
	 */
	public int mExecuteErrorCode = ERRORCODE_UNKNOWN;
	public int mExecuteErrorCode_evernote = ERRORCODE_UNKNOWN;		// evernote保存のリモート保存のエラー
	public int mExecuteErrorCode_dropbox = ERRORCODE_UNKNOWN;		// dropbox保存のリモート保存のエラー
	
	/**
	 * Copy of the output path of the last successful camera save (PICTURESAVE only).
	 */
	public String mRecentSavedImagePath = null;
	
	/**
	 * Profile uid read by setFile_prseted, updateCurrentProjectSavePath and IMAGEEDIT_SAVE; camera
	 * saves use the profile manager's current profile instead.
	 */
	public int mCurrentProfileUid = 0;
	
	/**
	 * State shared between setFile_prseted and the IMAGEEDIT_SAVE branch of execute; it is cleared
	 * in place by release rather than replaced, so every reader sees the same object.
	 */
	public FilePathInfo mFilePathInfo = new FilePathInfo();
	
	//////////////////////////////////////////////////////////////////
	public class FilePathInfo
	{
		/**
		 * Holds the code of the last failed setFile_prseted; after a successful call it is
		 * UNKNOWN, left so by the release at the start of that call.
		 */
		public int mErrorCode = ERRORCODE_UNKNOWN;
		/**
		 * mFile_priseted is the full given path, mPath_priseted its directory, mPath_org that
		 * directory with an "org" subfolder appended, and mFile_org the original image inside it.
		 */
		public String mPath_priseted = 			null;
		public String mFile_priseted = 			null;
		public String mPath_org = 				null;
		public String mFile_org = 				null;
		
		public Bitmap mBmpOrgThumb = 			null;	// 撮影画像のサムネイル（エフェクト適用）
		
		public String mProjectName_Base = 		null;
		/**
		 * Targets for IMAGEEDIT_SAVE filled by updateCurrentProjectSavePath; a null mFile_org_new
		 * means execute makes no copy of the original.
		 */
		public String mFile_priseted_new = 		null;
		public String mFile_org_new = 			null;
		
		/**
		 * Orientation code 0 to 3 read from the original's EXIF, using the same numbering as the
		 * rotation switch in execute and saveJpegData; 1 means no rotation.
		 */
		public int mOrientation_File_org = 		1;		// 撮影画像の画像回転情報
		
		/**
		 * Returns every field to its starting value and recycles the thumbnail; recycle exceptions
		 * are ignored so the reset always completes. A bitmap handed out earlier by
		 * getThumbEffectedBmp can no longer be drawn after this.
		 */
		public void release()
		{
			mErrorCode = ERRORCODE_UNKNOWN;
			mPath_priseted = 			null;
			mFile_priseted = 			null;
			mPath_org = 				null;
			mFile_org  = 				null;
			
			
			mProjectName_Base = 		null;
			mFile_priseted_new = 		null;
			mFile_org_new = 			null;
			
			mOrientation_File_org = 1;
			
			if( mBmpOrgThumb != null )
			{
				try {
					mBmpOrgThumb.recycle();
				} catch (Exception e) {
				}
			}
			mBmpOrgThumb = null;
		}
	}

	//////////////////////////////////////////////////////////////////
	
	public ImageEditMgr(AppData appData)
	{
		mAppData = appData;
		// A null appData is accepted; setFile_prseted, updateCurrentProjectSavePath and execute
		// then stop early.
		if( mAppData != null )
		{
			mImageEffectLib = mAppData.mImageEffectLib;
		}
	}
	
	// 加工済み画像のパスを指定し、設定処理をスレッドで開始します
	public boolean startFile_prseted( String path_preseted )
	{
		boolean iret = false;
		// True only means the thread started. The real result arrives later as a
		// COMMANDTYPE_IMAGEEDIT_SETFILE_END command to CamMain carrying setFile_prseted's code.
		try {
			ImageSetTask task = new ImageSetTask( path_preseted );
			task.start();
			iret = true;
		} catch (Exception e) {
		}
		return iret;
	}
	
	/**
	 * Returns an ERRORCODE value. The body is one do/while(false), so every break jumps to the
	 * shared cleanup, which releases mFilePathInfo and records the code whenever iret is not
	 * NOERROR. Being synchronized, two calls cannot interleave their writes to mFilePathInfo.
	 */
	public synchronized int setFile_prseted( String path_preseted )
	{
		int iret = ERRORCODE_UNKNOWN;
		
		
		mExecute_setFile_prseted = true;
		
		
		// 前回と違うかどうかの判定
		if( mFilePathInfo.mFile_priseted != null &&
			path_preseted != null )
		{
			if( mFilePathInfo.mFile_priseted.equals(path_preseted) )
			{
			}
		}
		
		do
		{
			if( mAppData == null ) break;
			if( path_preseted == null ) break;
			
			// A missing file gives NOTEXIST_PRISETTEDFILE, while a null path, a null AppData or a
			// directory falls through with UNKNOWN.
			if( ToolFilePath.isExist(path_preseted) == false )
			{
				// プレビューファイルなし
				iret = ERRORCODE_NOTEXIST_PRISETTEDFILE;
				break;
			}
			if( ToolFilePath.isDir(path_preseted) != false )
			{
				// 内容が異常
				break;
			}
			
			// From here on the previous paths and thumbnail are gone. Every failure also ends in
			// release, so a failed call never leaves the old state behind either.
			mFilePathInfo.release();

			String fname_prseted = ToolFilePath.splitPath_fname( path_preseted );
			
			mFilePathInfo.mFile_priseted = new String( path_preseted );
			mFilePathInfo.mPath_priseted = ToolFilePath.splitPath_path( mFilePathInfo.mFile_priseted );
			// The original must sit in an "org" subfolder of the given file's directory, named
			// after the name part from splitPath_fname with "_org.jpg" appended.
			mFilePathInfo.mPath_org = ToolFilePath.addStrIfNot( mFilePathInfo.mPath_priseted, "/" );
			
			mFilePathInfo.mPath_org += "org";
			mFilePathInfo.mFile_org = mFilePathInfo.mPath_org + "/" + fname_prseted + "_org.jpg";
			mFilePathInfo.mProjectName_Base = ToolFilePath.splitPath_lastdir( mFilePathInfo.mPath_priseted );
			
			ToolDbg.logout("----------------------------------------");
			ToolDbg.logout("mFilePathInfo.mFile_prseted = " + mFilePathInfo.mFile_priseted);
			ToolDbg.logout("mFilePathInfo.mPath_prseted = " + mFilePathInfo.mPath_priseted);
			ToolDbg.logout("mFilePathInfo.mPath_org = " + mFilePathInfo.mPath_org);
			ToolDbg.logout("mFilePathInfo.mFile_org = " + mFilePathInfo.mFile_org);
			ToolDbg.logout("mFilePathInfo.mProjectName_Base = " + mFilePathInfo.mProjectName_Base);
			ToolDbg.logout("----------------------------------------");
			
			if( ToolFilePath.isExist(mFilePathInfo.mFile_org) == false )
			{
				// 元画像ファイルなし
				iret = ERRORCODE_NOTEXIST_ORGFILE;
				break;
			}
			
			// Must run after mProjectName_Base is set, because updateCurrentProjectSavePath fails
			// when it is null; a false result aborts with UNKNOWN.
			if( updateCurrentProjectSavePath() == false ) break;
			
			// 元画像のexif確認
			int devOrientation = 1;
			// Maps the EXIF tag to the local code: ROTATE_90 to 0, NORMAL to 1, ROTATE_270 to 2,
			// ROTATE_180 to 3, the reverse of what saveJpegData writes. A missing tag, an
			// unreadable file or any other value keeps 1, so the image is treated as unrotated.
			ExifInterface exif = null;
			try
			{
				exif = new ExifInterface( mFilePathInfo.mFile_org );
				String exifOrientation = exif.getAttribute( ExifInterface.TAG_ORIENTATION );
				if( exifOrientation != null )
				{
					if( exifOrientation.equals( ExifInterface.ORIENTATION_ROTATE_90 + "" ) )
					{
						devOrientation = 0;
					}
					else if( exifOrientation.equals( ExifInterface.ORIENTATION_NORMAL + "" ) )
					{
						devOrientation = 1;
					}
					else if( exifOrientation.equals( ExifInterface.ORIENTATION_ROTATE_270 + "" ) )
					{
						devOrientation = 2;
					}
					else if( exifOrientation.equals( ExifInterface.ORIENTATION_ROTATE_180 + "" ) )
					{
						devOrientation = 3;
					}
				}
			}
			catch( Exception e )
			{
				ToolDbg.logout("Exception! exif : " );
			}
			
			mFilePathInfo.mOrientation_File_org = devOrientation;
			
			ToolImage toolImage = new ToolImage();
			Bitmap bmp = null;
			// Loads the original at reduced size through ToolImage.loadBmp, passing 160 and 120 as
			// its size arguments; a null result ends with FAIL_LOADBMP.
			Bitmap bmp_tmp = toolImage.loadBmp( mFilePathInfo.mFile_org, 160, 120, true );
			bmp = bmp_tmp;

			if( bmp == null )
			{
				// 画像のロードに失敗
				iret = ERRORCODE_FAIL_LOADBMP;
				break;
			}
			
			// 画像回転が必要な場合のみ回転処理をする
			int widthBmp = bmp.getWidth();
			int heightBmp = bmp.getHeight();
			float rotation = 0;
			// Code 0 rotates 90 degrees clockwise, 2 rotates -90 and 3 rotates 180. Code 1 and any
			// unlisted code keep rotation 0, which skips the rotated copy entirely.
			switch( devOrientation )
			{
			case 1:
				rotation = 0;
				break;
			case 0:
				rotation = 90;				// 時計回り
				break;
			case 3:
				rotation = 180;				
				break;
			case 2:
				rotation = -90;				// 反時計回り
				break;
			}
			if( rotation != 0 )
			{
				Matrix matrix = new Matrix();
				matrix.setRotate( rotation );
				Bitmap bmp_dst = null;
				try {
					// A rotating matrix makes createBitmap return a new bitmap. The source is
					// recycled right after whether or not that worked, so on failure no bitmap is
					// left and the method aborts with FAIL_LOADBMP.
					bmp_dst = Bitmap.createBitmap( bmp_tmp, 0, 0, widthBmp, heightBmp, matrix, false);
				} catch (Exception e) {
				}
				bmp_tmp.recycle();
				if( bmp_dst != null )
				{
					// 回転成功
					bmp = bmp_dst;
				}
				else
				{
					// 画像のロードに失敗
					iret = ERRORCODE_FAIL_LOADBMP;
					break;
				}
			}

			
			Bitmap bmp_effect = null;
			if( bmp != null )
			{
				// アスペクト比を指定のものにあわせる
				Rect rectBmp = new Rect(0, 0, bmp.getWidth(), bmp.getHeight() );
				
				// fixAspectRatioToScreen edits rectBmp in place. A non-zero left or top afterwards
				// means a crop window was chosen, and only that window is copied into a new
				// ARGB_8888 bitmap. A false result, or a failed crop allocation, leaves bmp_effect
				// null; no thumbnail is then made and iret stays UNKNOWN.
				boolean retfix = mAppData.fixAspectRatioToScreen( rectBmp, devOrientation );
				if( retfix != false )
				{
					if( rectBmp.left != 0 || rectBmp.top != 0 )
					{
						// アスペクト補正のため画像サイズを切り抜く
						Bitmap.Config config = Bitmap.Config.ARGB_8888;
						Bitmap bmp_aspect = null;
						try {
							bmp_aspect = Bitmap.createBitmap( rectBmp.width(), rectBmp.height(), config );
						} catch (Exception e) {
						}
						if( bmp_aspect != null )
						{
							RectF rectDst = new RectF( 0, 0, rectBmp.width(), rectBmp.height() );
							
							Canvas canvas = null;
							try {
								canvas = new Canvas( bmp_aspect );
							} catch (Exception e) {
							}
							if( canvas != null )
							{
								Paint paint = new Paint();

								try {
									// Source window and destination rectangle have the same size,
									// so this is a straight crop with no scaling. The uncropped
									// bitmap is recycled only if drawing succeeds.
									canvas.drawBitmap(bmp, rectBmp, rectDst, paint );
									bmp.recycle();
								} catch (Exception e) {
								}
								
								bmp_effect = bmp_aspect;
							}
						}
					}
					else
					{
						// 画像はサイズはスクリーンサイズにアスペクト比を合わせると
						// ちょうどの大きさとなる
						// 切り抜き等発生しないのでそのまま
						bmp_effect = bmp;
					}
				}
			}
			
			
			// エフェクト適用
			if( bmp_effect != null )
			{
				ProfileMgr.CamProfile camProfile = null;
				
				int w_bmp_effect = bmp_effect.getWidth();
				int h_bmp_effect = bmp_effect.getHeight();
				
				// エフェクト適用用バッファ
				int [] effectParamData 	= null;
				int [] imageBuf_src 	= null;
				int [] imageBuf_dst 	= null;
				
				// プロファイルの設定を取得
				camProfile = mAppData.mProfileMgr.searchProfileByUid( mCurrentProfileUid );
				if( camProfile != null )
				{
					List<EffectData.EffectParam> effectList = null;
					effectList = camProfile.mEffectParamMgr.mEffectParamList;
					
					if( effectList != null )
					{
						effectParamData 	= camProfile.mEffectParamMgr.createEffectParam();
						if( effectParamData != null )
						{
							// エフェクトのバッファを作成
							int iBufSize = w_bmp_effect * h_bmp_effect;
							
							if( iBufSize > 0 )
							{
								try {
									imageBuf_src = new int[iBufSize];
								} catch (OutOfMemoryError e) {
								} catch (Exception e) {
								}
								if( imageBuf_src != null )
								{
									try {
										imageBuf_dst = new int[iBufSize];
									} catch (OutOfMemoryError e) {
									} catch (Exception e) {
									}
								}
								if( imageBuf_dst == null || imageBuf_src == null )
								{
									imageBuf_src = null;
									imageBuf_dst = null;
									effectParamData = null;
								}
								else
								{
									try	{
										// The bitmap is recycled once its pixels are copied, so
										// afterwards only the int buffers hold the image.
										bmp_effect.getPixels( imageBuf_src, 0, w_bmp_effect, 0, 0, w_bmp_effect, h_bmp_effect);
										bmp_effect.recycle();
									} catch (Exception e) {
									}
								}
							}
							
						}
					}
				}
					
					
				// エフェクト適用
				if( effectParamData != null &&
					mImageEffectLib != null &&
					imageBuf_src != null && 
					imageBuf_dst != null )
				{
					ToolDbg.logout("executeEffectForfile");
					
					// Arguments are destination, source, the same width and height as both size
					// pairs, then the parameter array. The returned code is only logged, so the
					// thumbnail is built from imageBuf_dst whatever it reports.
					int iret_lib = mImageEffectLib.executeEffectForfile(
							imageBuf_dst, 
							imageBuf_src, 
							w_bmp_effect, 
							h_bmp_effect, 
							w_bmp_effect, 
							h_bmp_effect, 
							effectParamData, 
							1);
					ToolDbg.logout("-- executeEffectForfile -- end" + iret_lib );
					
					
					// エフェクト済みのイメージを取得
					try {
						// If creating or filling the result bitmap throws, iret stays UNKNOWN and
						// the cleanup releases everything.
						Bitmap bmp_effected = Bitmap.createBitmap( w_bmp_effect, h_bmp_effect, Bitmap.Config.ARGB_8888);
						bmp_effected.setPixels( imageBuf_dst, 0, w_bmp_effect, 0, 0, w_bmp_effect, h_bmp_effect);
						mFilePathInfo.mBmpOrgThumb = bmp_effected;
						iret = ERRORCODE_NOERROR;
					} catch (Exception e) {
					}
					

				}
				else
				{
					// エフェクトが適用できなかった場合
					mFilePathInfo.mBmpOrgThumb = bmp_effect;
					iret = ERRORCODE_NOERROR;
				}
			}
		} while(false);
		
		if( iret != ERRORCODE_NOERROR )
		{
			// 処理中に失敗したため破棄処理
			mFilePathInfo.release();
			mFilePathInfo.mErrorCode = iret;
		}

		mExecute_setFile_prseted = false;
		
		return iret;
	}
	
	// サムネイルのビットマップを返す
	public Bitmap getThumbEffectedBmp()
	{
		return mFilePathInfo.mBmpOrgThumb;
	}
	
	/**
	 * Decides where IMAGEEDIT_SAVE writes. If the current profile's name equals the folder name
	 * taken from the given file, the edited image overwrites that file and no copy of the original
	 * is made. Otherwise AppSettings supplies fresh paths. Returns false only when AppData,
	 * mFilePathInfo, the base name or the profile name is missing.
	 */
	public boolean updateCurrentProjectSavePath()
	{
		boolean bret = false;
		do
		{
			if( mAppData == null ) break;
			if( mFilePathInfo == null ) break;
			if( mFilePathInfo.mProjectName_Base == null ) break;
			
			String currentProfileName = mAppData.mProfileMgr.searchProfileNameByUid( mCurrentProfileUid );
			if( currentProfileName != null )
			{
				if( currentProfileName.equals(mFilePathInfo.mProjectName_Base) )
				{
					// プロジェクト名が同じの場合
					// 新しいファイルを作る必要はない。処理は成功とする
					mFilePathInfo.mFile_priseted_new = mFilePathInfo.mFile_priseted;
					mFilePathInfo.mFile_org_new = null;
					
					bret = true;
					break;
				}
				{
					ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.searchProfileByUid( mCurrentProfileUid );
					if( camProfile != null )
					{
						long ltime = Tools.getTickCount();
						
						if( camProfile.mNamingType == ProfileMgr.NAMINGRULE_COUNT )
						{
						}
						
						// 既存ファイルと重ならない保存先になるまで時刻をずらす
						do
						{
							// The first call, with flags true and true, gives the path for the
							// original's copy; the second, with false and false, gives the edited
							// image's path. Each retry adds 1000 to the time value. Example: if
							// either path built for time t exists, the next try uses t+1000, then
							// t+2000, and so on.
							mFilePathInfo.mFile_org_new = 
							mAppData.mAppSettings.getPictureSavePath( ltime, true, true, mCurrentProfileUid );
							mFilePathInfo.mFile_priseted_new = 
							mAppData.mAppSettings.getPictureSavePath( ltime, false, false, mCurrentProfileUid );
							ltime += 1000;
						}
						while( ToolFilePath.isExist( mFilePathInfo.mFile_org_new ) != false ||
							   ToolFilePath.isExist( mFilePathInfo.mFile_priseted_new ) != false );
					}
					
					bret = true;
				}	
			}
		} while( false );
		
		return bret;
	}
	
	public void resetErrorCode()
	{
		// Called at the start of execute. The overall code is UNKNOWN until the JPEG is written,
		// while both service codes start as NOEXECCUTE, so a save that never reaches the uploads
		// reports them as not run.
		mExecuteErrorCode = ERRORCODE_UNKNOWN;
		mExecuteErrorCode_evernote = ERRORCODE_NOEXECCUTE;
		mExecuteErrorCode_dropbox = ERRORCODE_NOEXECCUTE;
	}
	
	// 撮影画像の保存実行
	public boolean start_execute()
	{
		boolean bret = false;
		// Calls the task's run() directly, so the save happens on the calling thread. This returns
		// only after execute and the SAVE_END command have finished; true just means no exception
		// escaped.
		try {
			ImageSaveTask task = new ImageSaveTask();
			task.run();
			
			bret = true;
		} catch (Exception e) {
		}
		return bret;
	}

	// 撮影画像の保存実行
	public boolean execute( byte [] dataBuffer, int mWidth, int mHeight, int executeType )
	{
		// Everything below runs in one do/while(false), and each failure breaks to the shared
		// bitmap cleanup, leaving mExecuteErrorCode UNKNOWN. PICTURESAVE requires dataBuffer.
		// ImageSaveTask passes null for IMAGEEDIT_SAVE, so the pixels come from
		// mFilePathInfo.mFile_org and the sizes come from that file's bounds.
		ToolDbg.logout("execute----------------");
		ToolDbg.logout("executeType=" + executeType );
		ToolDbg.logout("mWidth=" + mWidth );
		ToolDbg.logout("mHeight=" + mHeight );
		ToolDbg.logout("-log0007");
		
		resetErrorCode();
		
	    
	    // エフェクトのバッファ
		int [] effectParamData = null;

	    Bitmap bmp = null, bmp_dst = null;
	    boolean needrelease_bmp = false;
	    boolean needrelease_bmp_dst = false;
	    
	    // Stays -1 for camera saves and is passed as the orientation argument of
	    // fixAspectRatioToScreen; IMAGEEDIT_SAVE replaces it with mOrientation_File_org.
	    int needAspectratioAdjust_normalize = -1;
	    do {
	    	
	    	if( mAppData == null ) break;
	    	
	    	// The product is used only to reject zero or negative sizes. It is recomputed if the
	    	// written camera JPEG turns out to have other dimensions.
	    	int bufSize = mWidth * mHeight;
		
	    	if( mAppData.mAppSettings == null ) break;
	    	if( bufSize <= 0 ) break;
	    	
		    boolean needAspectratioAdjust = true;
		    
			String picturepath = null;

			// プロファイルの決定
			ProfileMgr.CamProfile camProfile = null;
			switch( executeType )
			{
			case EXECUTETYPE_IMAGEEDIT_SAVE:
				{
					// 補正撮影プレビュー完了後の保存
					camProfile = mAppData.mProfileMgr.searchProfileByUid( mCurrentProfileUid );
				}
				break;
			case EXECUTETYPE_PICTURESAVE:
				camProfile = mAppData.mProfileMgr.getCurrentProfile();
				break;
			}

			if( camProfile == null ) break;
			
			// orientationの設定
			int devOrientation = mAppData.mDevOrientation;
			ToolDbg.logout("orientation=" + devOrientation );
			
			if( executeType == EXECUTETYPE_PICTURESAVE )
			{
				if( dataBuffer == null ) break;
				
				if( executeType == EXECUTETYPE_PICTURESAVE )
				{
					if( camProfile.mNamingType == ProfileMgr.NAMINGRULE_COUNT )
					{
						// 本撮影の場合はここで連番をインクリメントする
						camProfile.mShutterCount++;
					}
				}
		
		    	// ファイル名の設定
		    	long stime = Tools.getTickCount();
	
		        // Both paths are built from the same time value, and the boolean arguments pick
		        // the edited-image variant and the original variant from getPictureSavePath.
		        picturepath = 
		        		mAppData.mAppSettings.getPictureSavePath( stime, false, true );
		        String picturepath_org = 
		        		mAppData.mAppSettings.getPictureSavePath( stime, true, false );
		        
		        
				ToolDbg.logout("picturepath=" + picturepath );
				ToolDbg.logout("picturepath_org=" + picturepath_org );
				
			
				boolean flag_saveorg = true;
				if( flag_saveorg != false )
				{
					// 原本データを保存
					ToolDbg.logout("Save org 1" );
					// The untouched camera bytes are written first, with the rotation recorded
					// only as an EXIF tag rather than applied to the pixels.
					boolean fret = saveJpegData( dataBuffer, picturepath_org, devOrientation );
					ToolDbg.logout("Save org 1 -> end " + fret );

					if( fret != false )
					{
						// 保存した画像のサイズと比較
						ToolDbg.logout("get saved jpg size" );

						try
						{
							System.gc();
							Thread.sleep( 100 );
						} catch(Exception e){}

						// Reading only the bounds of the written file lets its real size replace
						// the caller's mWidth and mHeight. For example, a caller passing 1920x1080
						// for a file that is 2048x1536 continues with 2048x1536, which changes the
						// sample size chosen below.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						try
						{
							BitmapFactory.decodeFile( picturepath_org, options );

							int widthBmp = options.outWidth;
							int heightBmp = options.outHeight;

							
							ToolDbg.logout("widthBmp = " + widthBmp );
							ToolDbg.logout("heightBmp = " + heightBmp );
							
							if( widthBmp > 0 && heightBmp > 0 &&
								(mWidth != widthBmp || mHeight != heightBmp ) )
							{
								ToolDbg.logout("change!!!!" );
								mWidth = widthBmp;
								mHeight = heightBmp;

								bufSize = mWidth * mHeight;						
							}
						}
						catch(Exception e)
						{ 
							ToolDbg.logout("Exception! get saved jpg size " + e );
						}
					}
				}
				
			}
			
			else if( executeType == EXECUTETYPE_IMAGEEDIT_SAVE )
			{
				// 補正撮影プレビュー完了後の処理
				needAspectratioAdjust = true;
				
				// The original is copied to a new name only when updateCurrentProjectSavePath
				// chose one. The edited pixels are still decoded from mFile_org and written to
				// mFile_priseted_new, which is the given file itself when the profile name
				// matched.
				if( mFilePathInfo != null )
				{
					needAspectratioAdjust_normalize = mFilePathInfo.mOrientation_File_org;
					devOrientation = mFilePathInfo.mOrientation_File_org;
					
					if( mFilePathInfo.mFile_org_new != null )
					{
						// 原本をコピー
						ToolFilePath.copyFile(mFilePathInfo.mFile_org, mFilePathInfo.mFile_org_new );
					}
					
					picturepath = mFilePathInfo.mFile_priseted_new;
				}
			}

			
			// メモリ関連 
			ToolDbg.logout("gc 1 ***********" );
	    	// Gives the collector a chance to free earlier buffers before the heap figures are
	    	// read.
	    	try
			{
				System.gc();
				Thread.sleep( 200 );
			} catch(Exception e)
			{}

			
	    	long memory = 0;
	    	long memory_free = 0;
	    	long memory_native = 0;
	    	long memory_max = 0;
	    	{
	    		memory = Debug.getNativeHeapAllocatedSize();
	    		memory_free = Debug.getNativeHeapFreeSize();
	    		memory_native = Debug.getNativeHeapSize();
	    		memory_max = Runtime.getRuntime().maxMemory();
	    	}
			ToolDbg.logout("memory=" + memory );
			ToolDbg.logout("memory_free=" + memory_free );
			ToolDbg.logout("memory_native=" + memory_native );
			ToolDbg.logout("memory_max=" + memory_max );
			
			// Java heap limit minus the current native heap size, used as the budget for the int
			// pixel buffers.
			long limitmem = memory_max - memory_native;
			ToolDbg.logout("limitmem=" + limitmem );


			
			// 1280x960 only sets the cap on the budget below; it does not limit the output size.
			int lim_width = 1280;
			int lim_height = 960;
	    	
			// For camera saves, one specific device model gets an extra collection and pause; the
			// other model check only logs.
			if( executeType == EXECUTETYPE_PICTURESAVE )
			{
				ToolDbg.logout( Build.MODEL );
				if( Build.MODEL != null )
				{
					if( Build.MODEL.equals("SC-02C") != false )
					{
						ToolDbg.logout("--1");
						try
						{
							System.gc();
							Thread.sleep( 300 );
						} catch(Exception e){}
					}
					if( Build.MODEL.equals("IS03") != false )
					{
						ToolDbg.logout("--2");
					}
				}
			}
	    	
			ToolDbg.logout("lim_width=" + lim_width );
			ToolDbg.logout("lim_height=" + lim_height );
			
			// 使用メモリの上限を制限サイズ分のintバッファの2.3倍までとする
			if( limitmem > (long)((lim_width * lim_height * 4) * 2.3) ) 
				limitmem = (long)((lim_width * lim_height * 4) * 2.3);
		
			ToolDbg.logout("limitmem=" + limitmem );
			
			// A budget or free native heap under 1000 bytes aborts before anything is decoded.
			if( limitmem < 1000 || memory_free < 1000 ) 
			{
				break;
			}

			
			ToolDbg.logout("resize" );

			// 読み込みサイズ設定
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
	
				options.inJustDecodeBounds = false;

				// Starts at full size and is raised by the loop below. The decoder may round the
				// value down to a power of two, so the decoded size is read back from the bitmap
				// instead of trusting width_dst and height_dst.
				options.inSampleSize = 1;
				int width_dst = mWidth;
				int height_dst = mHeight;
				int width_src = width_dst;
				int height_src = height_dst;
				
				int sizeofint = 4;
				int bufSize_dst = width_dst * height_dst;
				// Each pass raises inSampleSize and divides the full size by it until 2.2
				// int-sized copies fit in limitmem. Example: 2560x1920 needs 2560*1920*4*2.2 =
				// 43,253,760 bytes, over the 11,304,960 cap, so the sample size becomes 2 and
				// 1280x960 needs 10,813,440, which fits.
				while( (long)((sizeofint * bufSize_dst) * 2.2 ) > limitmem )
				{
					options.inSampleSize++;
					width_dst = mWidth / options.inSampleSize;
					height_dst = mHeight / options.inSampleSize;
					bufSize_dst = width_dst * height_dst;
				}
				
				ToolDbg.logout("options.inSampleSize -> " + options.inSampleSize );
				ToolDbg.logout("mWidth = " + mWidth );
				ToolDbg.logout("mHeight = " + mHeight );
				ToolDbg.logout("width_dst = " + width_dst );
				ToolDbg.logout("height_dst = " + height_dst );
				
				// BitmapをoptionsのSample値にしたがって読み込む
				{
					// 撮影画像
					if( dataBuffer != null )
					{
						ToolDbg.logout("bitmap-1");
						needrelease_bmp = true;
						ToolDbg.logout("BitmapFactory.decodeByteArray (1) ->");
						try {
							bmp = BitmapFactory.decodeByteArray( 
								dataBuffer, 0, dataBuffer.length, 
								options );
						} catch (Exception e) {
							bmp = null;
							ToolDbg.logout("BitmapFactory.decodeByteArray (1) -> Exception " + e );
						}

						ToolDbg.logout("decodeByteArray -> " + bmp );
						if( bmp == null ) break;
						
						// dataBufferはもう不要
						{
							dataBuffer = null;
							try {
								System.gc();
								Thread.sleep( 100 );
							} catch (Exception e) {
							}
						}
					}
					else
					{
						// Without bytes, the IMAGEEDIT_SAVE path decodes the original from
						// mFile_org at the same sample size.
						ToolDbg.logout("bitmap-2");
						ToolDbg.logout("mFile_org_new = " + mFilePathInfo.mFile_org );
						needrelease_bmp = true;
						ToolDbg.logout("BitmapFactory.decodeByteArray (2) ->");
						try {
							bmp = BitmapFactory.decodeFile( 
									mFilePathInfo.mFile_org,
									options );		
						} catch (Exception e) {
							ToolDbg.logout("Exception! " + e );
						}

						ToolDbg.logout("decodeFile -> " + bmp );
						if( bmp == null ) break;
					}
				}

				
				if( bmp != null )
				{	
					ToolDbg.logout("+++++++++++++++++" );
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					
					ToolDbg.logout("bitmap- width/height = " + width + " " + height );
					
					// From here width and height describe the unrotated decoded source and its row
					// stride. The _src values give the rotated frame before the aspect fix, and
					// the _dst values give it after.
					width_src = width;
					height_src = height;
					width_dst = width;
					height_dst = height;
					
					ToolDbg.logout("loaded -> width " + width );
					ToolDbg.logout("loaded -> height " + height );
					
					if( needAspectratioAdjust != false )
					{
						// アスペクト設定
						Rect rectArea = new Rect( 0, 0, width, height );
						
						// Codes 0 and 2 are quarter turns, so the frame swaps width and height;
						// codes 1 and 3 keep them. Example: a 1600x1200 decode with code 0 gives a
						// 1200x1600 frame.
						switch( devOrientation )
						{
						case 0:
							rectArea.right = height;
							rectArea.bottom = width;
							break;
						case 1:
							rectArea.right = width;
							rectArea.bottom = height;
							break;
						case 2:
							rectArea.right = height;
							rectArea.bottom = width;
							
							break;
						case 3:
							rectArea.right = width;
							rectArea.bottom = height;
							
							break;
						}
						
						width_src = rectArea.width();
						height_src = rectArea.height();
						
						// The return value is ignored. Whatever size the call leaves in rectArea
						// becomes the output size, and its difference from the frame size becomes
						// the centring offset used by getSrcPosX and getSrcPosY.
						mAppData.fixAspectRatioToScreen( rectArea, needAspectratioAdjust_normalize );
						
						width_dst = rectArea.width();
						height_dst = rectArea.height();				
					}
					
					
					
					// rgbBuffer receives the rotated output at width_dst x height_dst.
					// rgbBufferDst first holds the decoded source at width x height and later
					// serves as the effect output.
					int [] rgbBuffer = null;
					{
						try
						{
							rgbBuffer 	= new int[width_dst * height_dst];
						}catch( OutOfMemoryError e )
						{
							ToolDbg.logout("buffer1 -> exception1 " + e );
							rgbBuffer 	= null;
						}catch( Exception e )
						{
							ToolDbg.logout("buffer1 -> exception2 " + e );
							rgbBuffer 	= null;
						}
						ToolDbg.logout("buffer1");
						if( rgbBuffer == null )
						{
							// メモリがない
							ToolDbg.logout("buffer1 -> error" );
							break;
						}
						
					}
					int [] rgbBufferDst = null;
					{
						try
						{
							rgbBufferDst 	= new int[width * height];
						}catch( OutOfMemoryError e )
						{
							ToolDbg.logout("buffer2 -> exception1 " + e );
							rgbBufferDst 	= null;
						}catch( Exception e )
						{
							ToolDbg.logout("buffer2 -> exception2 " + e );
							rgbBufferDst 	= null;
						}
						ToolDbg.logout("buffer2");
						if( rgbBufferDst == null )
						{
							// メモリがない
							ToolDbg.logout("buffer2 -> error" );
							break;
						}
					}
					
					ToolDbg.logout("effectList");
					
					ToolDbg.logout("effectParamData");
					if( camProfile != null )
					{
						// A null parameter array means the image is saved without effects.
						effectParamData = camProfile.mEffectParamMgr.createEffectParam();
					}
					
					
					ToolDbg.logout("getPixels");
					// Pixels are copied with stride width, and the bitmap is recycled at once so
					// that only the two int buffers hold image data from here on.
					bmp.getPixels( rgbBufferDst, 0, width, 0, 0, width, height);
					bmp.recycle();
					bmp = null;
					try
					{
						System.gc();
						Thread.sleep( 100 );
					} catch(Exception e)
					{}
					
					
					// 向きに合わせて回転しつつ、アスペクト補正後の領域へ中央寄せでコピー
					ToolDbg.logout("+++++-----------+++++++++++++" );
					ToolDbg.logout("rotation  " + devOrientation );
					// Each case walks every output pixel and maps it back through the rotation and
					// the centring offset to one source pixel. Output pixels with no source stay
					// 0, transparent black, because new int arrays start zeroed. A row beyond the
					// source ends the outer loop, and out-of-range columns are skipped.
					switch( devOrientation )
					{
					// Code 0, 90 degrees clockwise: output row y reads source column y minus the
					// offset, and output column x reads source row width_dst-1-x minus the offset.
					// Example: a 1600x1200 source in an uncropped 1200x1600 frame puts source row
					// 1199, column 0 (bottom left) at output (0, 0).
					case 0:
						for( int y = 0; y < height_dst; y++ )
						{
							int _x = y;
							_x = getSrcPosY( _x, height_dst, height_src );
							if( _x > ( width - 1) ) break;
							if( _x < 0 ) continue;

							for( int x = 0; x < width_dst; x++ )
							{
								int _y = width_dst - x - 1;
								_y = getSrcPosX( _y, width_dst, width_src );
								
								if( _y < 0 ) continue;
								if( _y >= height ) continue;
								
								rgbBuffer[ y * width_dst + x ] = rgbBufferDst[ _y * width + _x ];
							}
						}
						break;
					// Code 1 copies row for row and column for column, shifted only by the
					// centring offsets.
					case 1:
						for( int y = 0; y < height_dst; y++ )
						{
							int _y = y;
							_y = getSrcPosY( _y, height_dst, height_src );
							if( _y > ( height - 1) ) break;
							if( _y < 0 ) continue;

							for( int x = 0; x < width_dst; x++ )
							{	
								int _x = x;
								_x = getSrcPosX( _x, width_dst, width_src );

								if( _x < 0 ) continue;
								if( _x >= width ) continue;
								
								rgbBuffer[ y * width_dst + x ] = rgbBufferDst[ _y * width + _x ];
							}
						}
						break;
					// Code 2, -90 degrees: output row y reads source column height_dst-1-y minus
					// the offset, and column x reads source row x minus the offset, so the
					// output's top left comes from the source's top right.
					case 2:
						for( int y = 0; y < height_dst; y++ )
						{
							int _x = height_dst - y - 1;
							_x = getSrcPosX( _x, height_dst, height_src );
							if( _x > ( width - 1) ) break;
							if( _x < 0 ) continue;

							for( int x = 0; x < width_dst; x++ )
							{
								int _y = x;
								_y = getSrcPosX( _y, width_dst, width_src );

								if( _y < 0 ) continue;
								if( _y >= height ) continue;
								
								rgbBuffer[ y * width_dst + x ] = rgbBufferDst[ _y * width + _x ];
							}
						}
						break;
					
					// Code 3, 180 degrees: both axes are reversed before the offsets are applied,
					// so the output's top left comes from the source's bottom right.
					case 3:
						for( int y = 0; y < height_dst; y++ )
						{
							int _y = height_dst - y - 1;
							_y = getSrcPosY( _y, height_dst, height_src );
							if( _y > ( height - 1) ) break;
							if( _y < 0 ) continue;

							for( int x = 0; x < width_dst; x++ )
							{
								int _x = width_dst - x - 1;
								_x = getSrcPosX( _x, width_dst, width_src );

								if( _x < 0 ) continue;
								if( _x >= width ) continue;
								
								rgbBuffer[ y * width_dst + x ] = rgbBufferDst[ _y * width + _x ];
							}
						}
						
						break;
					}
					ToolDbg.logout("+++++-----------+++++++++++++2" );
					{
						// メモリクリア
						if( width_dst != width || height_dst != height )
						{
							rgbBufferDst 	= null;		// HEAPサイズ縮小
							
							try
							{
								System.gc();
								Thread.sleep( 100 );
							} catch(Exception e)
							{}
							
							// 出力サイズで確保し直す
							try
							{
								rgbBufferDst 	= new int[width_dst * height_dst];
							}catch( OutOfMemoryError e )
							{
								ToolDbg.logout("++++ exception1 " + e );
								rgbBufferDst 	= null;
							}catch( Exception e )
							{
								ToolDbg.logout("++++ exception2 " + e );
								rgbBufferDst 	= null;
							}
						}
					}
	
					// Reached only when that reallocation failed; the save aborts with UNKNOWN.
					if( rgbBufferDst == null )
					{
						ToolDbg.logout("rgbBufferDst==null -> error" );
						break;
					}
					
					// エフェクト適用
					if( effectParamData != null &&
						mImageEffectLib != null )
					{
						ToolDbg.logout("executeEffectForfile");
						
						int iret_effect = 
						mImageEffectLib.executeEffectForfile(
								rgbBufferDst, 
								rgbBuffer, 
								width_dst, 
								height_dst, 
								width_dst, 
								height_dst, 
								effectParamData, 
								1);

						ToolDbg.logout("-- executeEffectForfile -- end" + iret_effect );
					}
					else
					{
						ToolDbg.logout("not executeEffectForfile");
						// エフェクトなし

						rgbBufferDst = rgbBuffer;
					}
					
					ToolDbg.logout("*******************************" );
					if( rgbBuffer != null )
					{
						// rgbBufferの領域は今後使わないため解放しておく
						rgbBuffer = null;
						try {
							System.gc();
							Thread.sleep( 100 );
						} catch (Exception e) {
						}
					}
					
				 
					ToolDbg.logout("-- createBitmap " );
					// needrelease_bmp_dst is set even if creation failed; the cleanup after the
					// loop checks for null before recycling.
					if( bmp_dst == null )
					{
						try {
							bmp_dst = Bitmap.createBitmap(width_dst, height_dst, Bitmap.Config.ARGB_8888);
						} catch (Exception e) {
							ToolDbg.logout("Exception! createBitmap" );
						}
						needrelease_bmp_dst = true;						
					}
					
					if( bmp_dst != null )
					{
						ToolDbg.logout("-- setPixels ");
						int stride = width_dst;
						try
						{
							// A setPixels failure is only logged, and the bitmap is still framed
							// and saved.
							bmp_dst.setPixels(rgbBufferDst, 0, stride, 0, 0, stride, height_dst);
						}catch( Exception e )
						{
							ToolDbg.logout("Exception! setPixels" );
						}
						
						// フレームイメージの描画
						if( mAppData.mFrameImageDraw != null )
						{
							ToolDbg.logout("mFrameImageDraw - " + bmp_dst.getWidth() + "  " + bmp_dst.getHeight() );
							// The frame is drawn after the effects, so the effect does not alter
							// it.
							mAppData.mFrameImageDraw.draw( bmp_dst );
						}
						
						// Written at quality 100. Only a successful write sets mExecuteErrorCode
						// to NOERROR; a failure breaks out before the uploads and the media
						// scanner broadcast.
						boolean flag = ToolImage.saveImage_Jpg( mAppData.mCamActivity, picturepath, bmp_dst, 100 );
						if( flag == false )
						{
							ToolDbg.logout("saveImage_Jpg -> error" );
							break;
						}
						else
						{
							mExecuteErrorCode = ERRORCODE_NOERROR;
							ToolDbg.logout("-- mExecuteErrorCode=ERRORCODE_NOERROR");
						}
						
						if( bmp_dst != null )
						{
							try {
								bmp_dst.recycle();
							} catch (Exception e) {
							}
							bmp_dst = null;
						}
						
						
						// Uploads and mRecentSavedImagePath apply only to camera saves. Edited
						// images are saved locally and only announced to the media scanner.
						if( executeType == EXECUTETYPE_PICTURESAVE )
						{
							mRecentSavedImagePath = (picturepath==null)? null : new String(picturepath);
							
							// Becomes true when connectCheck reaches the host. It is reset to
							// false before the second service so that service checks its own host.
							boolean needNetworkCheck = false;
							
							if( flag != false )
							{
								// ライセンス適用
								if( mAppData.mAppLicenseMgr.isLicensed( 100 ) )
								{
									mExecuteErrorCode_dropbox = ERRORCODE_NOEXECCUTE;
									if( camProfile.mEnableDropbox != false )
									{
										// dropbox
										ToolDbg.logout("--------dropbox--------------");
									
										// Once the profile enables the upload, the code is
										// UNKNOWN. A missing manager or a missing cloud service
										// entry keeps it so. An unreachable host gives NETWORK, no
										// login or an empty credential gives ACCOUNT, and only a
										// successful upload gives NOERROR.
										mExecuteErrorCode_dropbox = ERRORCODE_UNKNOWN;
										if( mAppData.mDropboxMgr != null )
										{
											
											if( needNetworkCheck == false )
											{
												// ネットワークチェック
												String urlPath = "http://www.dropbox.com/";
												needNetworkCheck = connectCheck( urlPath );
											}

											if( needNetworkCheck == false )
											{
												// ネットワークエラー
												mExecuteErrorCode_dropbox = ERRORCODE_NETWORK;
											} 
											else if( mAppData.mDropboxMgr.isLoggedIn() == false )
											{
												mExecuteErrorCode_dropbox = ERRORCODE_ACCOUNT;
												ToolDbg.logout("dropbox login error");
											}
											else
											{

												ProfileMgr.CloudService cloudService = mAppData.mProfileMgr.searchCloudService( 2 );
												if( cloudService != null )
												{
													String strEmail = cloudService.mUsername;
													String strPass = cloudService.mPassword;
													String dropboxSavePath = mAppData.getDropBoxServerSavePath(camProfile);
													ToolDbg.logout("serverpath : " + dropboxSavePath);
													// Both stored credentials must be non-empty, even
													// though the upload call itself takes only the local
													// file and the server path.
													if( strEmail != null && strEmail.length() > 0 && strPass != null && strPass.length() > 0 )
													{
														boolean dropbox_ret = 
														mAppData.mDropboxMgr.uploadFile( picturepath, dropboxSavePath );
														if( dropbox_ret == false )
														{
															ToolDbg.logout("dropbox uploadFile -> error");
														}
														if( dropbox_ret != false )
														{
															mExecuteErrorCode_dropbox = ERRORCODE_NOERROR;
														}
													}
													else
													{
														// auth error
														mExecuteErrorCode_dropbox = ERRORCODE_ACCOUNT;
														ToolDbg.logout("dropbox password or username - error");
													}
												}
											}
											
											
										}
										
									}
									
									boolean flag_evernote_enable = true;
									needNetworkCheck = false;
									
									mExecuteErrorCode_evernote = ERRORCODE_NOEXECCUTE;
									if( camProfile.mEnableEvernote != false && 
										flag_evernote_enable != false )
									{
										// evernote										
										ToolDbg.logout("--------evernote--------------");
										// Outcomes in order: a missing cloud service entry keeps
										// UNKNOWN, an unreachable host gives NETWORK, and empty
										// credentials give ACCOUNT. Otherwise init is tried up to
										// 3 times with 500 ms pauses, then saveImage up to 3
										// times; only a stored note gives NOERROR.
										mExecuteErrorCode_evernote = ERRORCODE_UNKNOWN;
										
										ProfileMgr.CloudService cloudService = mAppData.mProfileMgr.searchCloudService( 1 );
										if( cloudService != null )
										{
											if( needNetworkCheck == false )
											{
												// ネットワークチェック
												String urlPath = "http://www.evernote.com/";
												needNetworkCheck = connectCheck( urlPath );
											}

											if( needNetworkCheck == false )
											{
												// ネットワークエラー
												mExecuteErrorCode_evernote = ERRORCODE_NETWORK;
											} 
											else
											{
												String strEmail = cloudService.mUsername;
												String strPass = cloudService.mPassword;
												// The note title is whatever splitPath_lastdir
												// returns for the saved file's path.
												String noteTitle = ToolFilePath.splitPath_lastdir( picturepath );
												if( strEmail != null && strEmail.length() > 0 && strPass != null && strPass.length() > 0 )
												{				
													EvernoteMgr evernoteMgr = new EvernoteMgr( mAppData );
													boolean ret_evernote = false;
													
													int loopCount = 3;
													while( loopCount > 0 )
													{
														ret_evernote = evernoteMgr.init( strEmail, strPass );
														if( ret_evernote != false ) break;
															
														try {
															Thread.sleep( 500 );
														} catch (Exception e) {
														}
														loopCount--;
													}
													if( ret_evernote != false )
													{
														loopCount =  3;
														ret_evernote = false;
														while( loopCount > 0 )
														{
															ret_evernote = evernoteMgr.saveImage( picturepath, "image/jpeg", noteTitle, "Preset camera" );
															
															if( ret_evernote != false ) break;
															try {
																Thread.sleep( 500 );
															} catch (Exception e) {
															}
															loopCount--;
														}
														
														if( ret_evernote != false )
														{
															mExecuteErrorCode_evernote = ERRORCODE_NOERROR;
															ToolDbg.logout("evernote.saveImage - success");
														}
														else
														{
															ToolDbg.logout("evernote.saveImage - error");
														}
													} 
													else
													{
														int errorcode = evernoteMgr.getLastError();
														ToolDbg.logout("evernote.init - error " + errorcode );
														// Only EvernoteMgr's ACCOUNT maps to an account error; other
														// codes leave UNKNOWN.
														switch( errorcode )
														{
														// Example: if init fails three times and
														// getLastError returns
														// EvernoteMgr.ERRORCODE_ACCOUNT, the service code
														// becomes ACCOUNT; any other value keeps UNKNOWN.
														case EvernoteMgr.ERRORCODE_ACCOUNT:
															mExecuteErrorCode_evernote = ERRORCODE_ACCOUNT;
															break;
														}
													}
												}
												else
												{
													// auth error
													mExecuteErrorCode_evernote = ERRORCODE_ACCOUNT;
													ToolDbg.logout("evernote password or username - error");
												}
											}
										}
									}
									
								}
							}
						}
						
						ToolDbg.logout("last--------------------------");
						// Announces the new file to the media scanner for both execute types; it
						// is reached only after a successful write.
						mAppData.mCamActivity.sendBroadcast( 
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picturepath) ));
					}
				}
			}
			
	    }while( false );

		ToolDbg.logout("while--------------------------");
	    // Recycles any bitmaps a break left behind. bmp is already null once its pixels were
	    // copied, and bmp_dst is null after a successful save, so nothing is recycled twice.
	    if( needrelease_bmp != false )
	    {
	    	if( bmp != null )
	    	{
	    		try {
	    			bmp.recycle();
				} catch (Exception e) {
				}
	    	}
	    }
	    if( needrelease_bmp_dst != false )
	    {
	    	if( bmp_dst != null )
	    	{
	    		try {
	    			bmp_dst.recycle();
				} catch (Exception e) {
				}
	    	}
	    }
	    
		dataBuffer = (byte [])null;
		int [] rgbBuffer 	= null;
		int [] rgbBufferDst 	= null;
		
		
		try 
		{
			System.gc();
			Thread.sleep( 100 );
		} catch (Exception e) 
		{}
	    
		if( mAppData != null )
		{
			CamMain camMain = mAppData.mCamMain;
		}
		
        return false;
	}
	
	/**
	 * Maps an output coordinate to the source by subtracting half the size difference. Example:
	 * width_dst 1000, width_src 800 gives an offset of 100, so output 150 reads source 50 and
	 * output 50 gives -50, which callers skip and leave as a border. From 1000 down to 800 the
	 * offset is -100, so output 0 reads source 100, a centred crop.
	 */
	private int getSrcPosX( int x_dst, int width_dst, int width_src )
	{
		return ( x_dst - (width_dst - width_src)/2 );
		
	}
	/**
	 * Same centring rule as getSrcPosX, applied to rows; integer division puts the odd pixel of an
	 * odd difference on the far side.
	 */
	private int getSrcPosY( int y_dst, int height_dst, int height_src )
	{
		return ( y_dst - (height_dst - height_src)/2 );			
	}
	

    /**
     * Writes the bytes unchanged, then stores the orientation as the EXIF tag: 0 to ROTATE_90, 1
     * to NORMAL, 2 to ROTATE_270, 3 to ROTATE_180, anything else to NORMAL. Null input or a failed
     * file write returns false; a failed EXIF update is only logged and the result is still true.
     */
    public boolean saveJpegData( byte [] data, String path, int devOrientation )
    {
    	boolean bret = false;
		
		do
		{
			if( data == null ) break;
			if( path == null ) break;

			String exifOrientation = null; 
			
			try
			{
				Tools.dataToFile( data, path );
				do
				{
					exifOrientation = null;
					switch( devOrientation )
					{
					case 0:
						exifOrientation = ExifInterface.ORIENTATION_ROTATE_90 + "";
						break;
					case 1:
						exifOrientation = ExifInterface.ORIENTATION_NORMAL + "";
						break;
					case 2:
						exifOrientation = ExifInterface.ORIENTATION_ROTATE_270 + "";
						break;
					case 3:
						exifOrientation = ExifInterface.ORIENTATION_ROTATE_180 + "";
						break;
					}
					if( exifOrientation == null )
					{
						exifOrientation = ExifInterface.ORIENTATION_NORMAL + "";
					}
					
				} while( false );
			}catch( Exception e)
			{
				ToolDbg.logout("Error! jpeg file save : " + path);
				break;
			}
			
			// exifに向きを書き込む
			do
			{
				if( exifOrientation == null ) break;
				try
				{
					ToolDbg.logout("setexif orientation " + exifOrientation );
					
					ExifInterface exif = new ExifInterface( path);
			
					exif.setAttribute( ExifInterface.TAG_ORIENTATION, exifOrientation );
					exif.saveAttributes();

				}
				catch( Exception e )
				{
					ToolDbg.logout("Exception! exif : " + path );
				}
			} while( false );

			
			bret = true;
		} while( false );

		return bret;
	}
	
	/**
	 * Returns the message string resource for a code, or 0 for codes not listed here, such as
	 * NOERROR, NOEXECCUTE and unknown values, so 0 means there is no message to show.
	 */
	public static int getErrorStringId( int errorcode )
	{
		int id = 0;
		
		switch( errorcode )
		{
		case ERRORCODE_UNKNOWN:
			id = R.string.text_msg_error;
			break;
		case ERRORCODE_NETWORK:
			id = R.string.text_msg_error_network;
			break;
		case ERRORCODE_ACCOUNT:
			id = R.string.text_msg_error_account;
			break;
		case ERRORCODE_MEMORY:
			id = R.string.text_msg_error_mem;
			break;
			
		case ERRORCODE_NOTEXIST_PRISETTEDFILE:
			id = R.string.text_msg_error_presetted;
			break;
		case ERRORCODE_NOTEXIST_ORGFILE:
			id = R.string.text_msg_error_orgfile;
			break;
		case ERRORCODE_FAIL_LOADBMP:
			id = R.string.text_msg_error_loadbmp;
			break;
		}
		return id;
	}
    
	/**
	 * Counts the host as reachable if a GET connection can be opened. The response code is never
	 * read, so any HTTP status counts as success, while a null URL or any exception gives false.
	 * No timeouts are set, so the call blocks its thread for as long as the library defaults
	 * allow.
	 */
	static public boolean connectCheck( String urlPath )		// "http://www.dropbox.com/"
	{
		ToolDbg.logout("connectCheck ( " + urlPath + " )" );
		boolean bret = false;
		
		HttpURLConnection httpconnect = null;
		do
		{
			if( urlPath == null ) break;
			
			try
			{
				URL url = new URL(urlPath);
				httpconnect = (HttpURLConnection)url.openConnection();
				httpconnect.setRequestMethod("GET");
				httpconnect.connect();
				httpconnect.disconnect();
				
				bret = true;
			}catch( Exception e )
			{
				ToolDbg.logout("connectCheck Exception! " + e );
				if( httpconnect != null )
				{
					try
					{
						httpconnect.disconnect();
					}catch(Exception ee){}
				}
			}
		} while( false );
		

		ToolDbg.logout("connectCheck -> " + bret );
		return bret;
	}
	
	/**
	 * Thread wrapper that copies the path, waits for a running set, calls setFile_prseted and
	 * posts its code to CamMain as SETFILE_END. mEnded becomes true when run finishes, even when
	 * AppData or CamMain is missing and nothing is sent.
	 */
	public class ImageSetTask extends Thread
	{
		public boolean mEnded = false;
		public boolean mReqcancel = false;
		
		public String	mPath_preseted = null;

		public ImageSetTask( String path_preseted )
		{
			mPath_preseted = (path_preseted!=null)? new String( path_preseted ) : null;
		
		}
		
		public void run()
		{
			ToolDbg.logout("ImageSetTask - start");
			do
			{
				if( mAppData == null ) break;
				if( mAppData.mCamMain == null ) break;
				
				// 実行中の設定処理の終了を待つ
				int iRetryCount = 10;
				// Waits at most 10 times 100 ms and then proceeds anyway; the synchronized
				// setFile_prseted then blocks until the earlier call releases the lock.
				while( mExecute_setFile_prseted != false && iRetryCount > 0 )
				{
					try {
						Thread.sleep( 100 );
					} catch (Exception e) {}
					iRetryCount--;
				}
				
				int ret = setFile_prseted( mPath_preseted );
				
				mAppData.mCamMain.sendCommand( CamMain.COMMANDTYPE_IMAGEEDIT_SETFILE_END, ret, 0);
			} while( false );
			
			ToolDbg.logout("ImageSetTask - end");
			mEnded = true;
			
		}

	
	}

	/**
	 * Reads only the bounds of mFile_org to get its size, runs execute in IMAGEEDIT_SAVE mode and
	 * reports SAVE_END to CamMain. If the sizes multiply to zero or less, execute stops at its
	 * size check.
	 */
	public class ImageSaveTask extends Thread
	{
		public void run()
		{
			do 
			{
				if( mFilePathInfo == null ) break;
				
				// 画像サイズの確認
				int widthBmp = 0;
				int heightBmp = 0;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try
				{
					BitmapFactory.decodeFile( mFilePathInfo.mFile_org, options );
					widthBmp = options.outWidth;
					heightBmp = options.outHeight;
				}
				catch(Exception e)
				{ 
				}
				
				ToolDbg.logout("execute...");
				boolean iResult = execute( null, widthBmp, heightBmp, EXECUTETYPE_IMAGEEDIT_SAVE );
				ToolDbg.logout("execute -> result=" + iResult);

				CamMain camMain = mAppData.mCamMain;
				// execute's boolean becomes 1 for true and 0 for false in the command sent to
				// CamMain.
				int iRet = (iResult==false)? 0 : 1;
				camMain.sendCommand( CamMain.COMMANDTYPE_IMAGEEDIT_SAVE_END, iRet, 0);
			}while(false);
		}

	}
	

}
