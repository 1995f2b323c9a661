/*
 * Turns this activity into a handler for camera capture requests from other apps and returns the
 * taken picture to the caller. create reads the launching intent, and only for the actions
 * IMAGE_CAPTURE and STILL_IMAGE_CAMERA it sets mFlag and keeps the "output" Uri and "crop" extras.
 * setResult later delivers the picture in one of two ways: with no output Uri it loads a bitmap
 * through ToolImage and returns it inline, and otherwise it copies the file to the Uri's path.
 * create must run before setResult; until it sees a capture action, setResult does nothing and
 * returns false.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolImage;

public class IntentExecuteMgr {
	/**
	 * Target Uri taken from the caller's "output" extra; when it stays null the picture goes back
	 * inline as a bitmap instead of as a file.
	 */
	private Uri mSaveUri = null;
	private String mCropValue = null;
	/**
	 * True only when the launching intent had a capture action; it gates all work in setResult.
	 */
	private boolean mFlag = false;
	
	public void reset() {
		mSaveUri = null;
		mCropValue = null;
		mFlag = false;
	}

	/**
	 * Calls reset first, so the state from an earlier intent never carries over, and a null
	 * activity or a non-capture action leaves everything cleared.
	 */
	public void create( Activity activity ) {
		reset();
		if (activity!=null) {
			String action = activity.getIntent().getAction();
			Bundle bundle = activity.getIntent().getExtras();
			ToolDbg.logout("action = "+action );
			ToolDbg.logout("extras = "+bundle );

			if (action != null && (action.equals("android.media.action.IMAGE_CAPTURE") ||
					action.equals("android.media.action.STILL_IMAGE_CAMERA"))) {
				mFlag = true;
				// A caller may send the action with no extras at all; the Uri then stays null and
				// setResult takes the inline bitmap path.
				if (bundle != null) {
					mSaveUri = bundle.getParcelable("output");
					mCropValue = bundle.getString("crop");
				}
			}
		}
	}

	// return:処理済の場合は true が、それ以外は falseが返る
	public boolean setResult( Activity activity, String path ) {
		ToolDbg.logout("setResult "+path );
		boolean ret = false;
		// A true result means activity.setResult was called, even when the code passed is
		// RESULT_CANCELED; the caller learns the outcome only through that code.
		if (activity!=null && path!=null && mFlag) {
			if(mSaveUri == null) {
				ToolDbg.logout("mSaveUri==null" );
				// Passes a fixed 320 by 320 and absolute=true to ToolImage; a null bitmap skips
				// setResult and leaves ret false.
				Bitmap bmp = loadResizeBmp(path);
				if (bmp!=null) {
					try {
						// The "inline-data" action with a "data" extra is the usual form for
						// returning a capture thumbnail.
						activity.setResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", bmp));
						ret = true;
					} catch (java.lang.Exception ex) {
						ToolDbg.logout("Exception! setResult "+ex );
					}
				}
			} else {
				ToolDbg.logout("mSaveUri!=null  "+mSaveUri);
				String sUri = new String(mSaveUri.toString()).replace("file://", "");
				// The caller hears OK only when the picture was written to its target.
				int result = Activity.RESULT_CANCELED;
				if (isInAppDataDir(activity, new File(sUri))) {
					ToolDbg.logout("error target in app data dir" );
				} else if (!copyFileBinaly(path,sUri)) {
					ToolDbg.logout("error copy file" );
				} else {
					result = Activity.RESULT_OK;
				}
				try {
					activity.setResult(result);
					ret = true;
				} catch (java.lang.Exception ex) {
					ToolDbg.logout("Exception! setResult "+ex );
				}
			}
		}
		ToolDbg.logout("setResult -end-> "+ret );
		return ret;
	}
	
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved before the prefix test. Adding
	 * the separator stops "/data/data/app" from matching "/data/data/app2/x". If a path cannot be
	 * resolved the method reports true, and the copy is then refused.
	 */
	private boolean isInAppDataDir( Activity activity, File file )
	{
		try {
			String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (java.lang.Exception e) {
			ToolDbg.logout("Exception! getCanonicalPath "+e );
			return true;
		}
	}

	private Bitmap loadResizeBmp( String path )
	{
		ToolImage toolImage = new ToolImage();
		int width = 320;
		int height = 320;
		boolean absolute = true;
		return toolImage.loadBmp(path, width, height, absolute);
	}
	
	/**
	 * Returns false for a null path before any file is touched.
	 */
	private boolean copyFileBinaly( String sFrom , String sTo)
	{
		// 並列処理は考慮していません。
		if (sFrom==null || sTo==null)
			return false;
		File fileFrom = new File(sFrom);
		File fileTo   = new File(sTo);
		return copyFileBinaly(fileFrom,fileTo);
	}
	/**
	 * Returns true only when every byte was copied; a missing source, or a target that still
	 * exists after the delete, gives false without writing anything.
	 */
	private boolean copyFileBinaly( File fileFrom, File fileTo )
	{
		if (fileFrom==null || fileTo==null)
			return false;
		boolean ret = false;
		ToolDbg.logout("copyFileBinaly");
		ToolDbg.logout("src="+fileFrom.toString());
		ToolDbg.logout("dst="+fileTo.toString());
		if (!fileFrom.exists()) {
			ToolDbg.logout("error src not exist!");
		} else {
			if (fileTo.exists())
				fileTo.delete();
			if (fileTo.exists()) {
				ToolDbg.logout("error target exist!");
			} else {
				try {
					// A failure here is only logged, because FileOutputStream below creates the
					// file itself when it is absent.
					fileTo.createNewFile();
				} catch (Exception e) {
					ToolDbg.logout("Exception! createNewFile "+e);
				}
				try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(fileFrom));
					BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileTo))) {
					// Reads in chunks of 1024 bytes and writes only the iSize bytes actually read,
					// so a short last chunk is not padded; read returns -1 at end of file.
					byte buffer[] = new byte[1024];
					int iSize;
					while (true) {
						iSize = inputStream.read(buffer, 0, buffer.length);
						if (iSize == -1)
							break;
						outputStream.write(buffer, 0, iSize);
					}
					outputStream.close();
					inputStream.close();
					ret = true;
				} catch (java.lang.Exception e) {
					ToolDbg.logout("Exception! "+e);
				}
			}
		}
		return ret;
	}

}
