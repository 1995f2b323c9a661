/*
 * Holds a list of bitmaps that it owns, each a scaled copy tagged with an int id. add stores a
 * copy, and get and getNum read entries by index in insertion order. del and del_old remove
 * entries and recycle their bitmaps, and release empties everything while leaving the queue
 * usable. Every public method locks the queue instance, so calls from different threads run one at
 * a time.
 */
package jp.co.velbemex.cammain;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixmetor.tools.ToolImage;

public class BmpQueue {
	//--------------------------------------------------------------------------------------------------------------------
	//	インナークラス定義
	//--------------------------------------------------------------------------------------------------------------------
	public class BmpData {
		public Bitmap  mBmp = null;
		public int     mId  = 0;

		public BmpData( Bitmap bmp, int id) {
			mBmp = bmp;
			mId  = id;
		}

		/**
		 * Recycle failures are ignored so the queue-wide release keeps going, and the fields are
		 * reset either way.
		 */
		public void release() {
			if (mBmp != null) {
				try {
					mBmp.recycle();
				} catch (Exception e) {
				}
			}
			mBmp = null;
			mId  = 0;
		}
	}


	private List<BmpData> mList_BmpData = null;

	public BmpQueue() {
		mList_BmpData = new ArrayList<BmpData>();
	}

	public synchronized void release() {
		if (mList_BmpData != null) {
			int num = mList_BmpData.size();
			for (int i = 0; i < num; i++) {
				BmpData bmpdata = mList_BmpData.get(i);
				if  (bmpdata != null) {
					bmpdata.release();
				}
			}
			mList_BmpData.clear();
		}
	}

	public synchronized int getNum() {
		int ret = 0;
		if (mList_BmpData != null) {
			ret = mList_BmpData.size();
		}
		return ret;
	}

	public synchronized boolean add(Bitmap bmp, int id) {
		boolean ret = false;
		if  (mList_BmpData != null) {
			if (bmp != null) {
				// The stored copy is sized to fit 960 x 480. createScaledBitmap can return the
				// source itself when the size does not change, so then the source is copied: the
				// queue recycles only bitmaps of its own.
				int w_max=960;
				int h_max=480;
				Rect rectArea = new Rect(0,0,w_max,h_max);
				Rect rectSrc = new Rect();
				RectF rectDst = new RectF();

				// If no draw rectangle can be computed, nothing is stored and add returns false.
				if (ToolImage.getBmpDrawDstRect(bmp, rectArea, rectSrc, rectDst)) {
					Bitmap bmp_dst = Bitmap.createScaledBitmap( bmp, (int)rectDst.width(), (int)rectDst.height(), false );
					if ( bmp_dst==bmp ){
						bmp_dst = bmp.copy( Bitmap.Config.ARGB_8888, false );
					}
					mList_BmpData.add( new BmpData(bmp_dst, id) );
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the queue's own bitmap, not a copy. Once del, del_old or release drops that entry
	 * the bitmap is recycled, so callers must not keep it or recycle it themselves. An
	 * out-of-range index gives null.
	 */
	public synchronized Bitmap get(int index) {
		Bitmap ret = null;
		if (mList_BmpData != null) {
			if (index >= 0) {
				if (mList_BmpData.size() > index) {
					BmpData bmpData = mList_BmpData.get(index);
					if (bmpData != null) {
						ret = bmpData.mBmp;
					}
				}
			}
		}
		return ret;
	}


	public synchronized boolean del(int index) {
		boolean ret = false;
		if (mList_BmpData != null) {
			if (index >= 0) {
				if (mList_BmpData.size() > index) {
					BmpData bmpData = mList_BmpData.remove(index);
					if (bmpData != null) {
						bmpData.release();
					}
					ret = true;
				}
			}
		}
		return ret;
	}



	/**
	 * Removes entries from the front until one remains, keeping the most recently added; e.g.
	 * three entries leave only the third. Calling del while holding the lock works because Java
	 * monitors are reentrant. Returns true even for an empty queue.
	 */
	public synchronized boolean del_old() {
		boolean ret = false;
		if (mList_BmpData != null) {
			while (mList_BmpData.size()>1) {
				del(0);
			}
			ret = true;
		}
		return ret;
	}





}
