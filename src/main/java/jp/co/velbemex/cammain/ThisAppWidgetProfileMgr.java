/*
 * Keeps a table of widget entries, each holding an id, a profile uid, a layout id, a thumbnail
 * path and a text, together with an image path and the last intent type, and stores them in
 * "wig.dat" through ToolFileInOut. The same serialize methods both read and write, with bRead
 * choosing the direction, so the order of fields in each branch is the file format: version, image
 * path, entry count, each entry, then the last intent type. List helpers report misses as null or
 * -1, and add removes entries with the new entry's id before appending it.
 */
package jp.co.velbemex.cammain;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFileInOut;

///////////////////////////////////////////////////////////////////////////////
//
//	ThisAppWidgetProfileMgr
//
///////////////////////////////////////////////////////////////////////////////
public class ThisAppWidgetProfileMgr
{
	//--------------------------------------------------------------------
	//		WidgetInfo
	//--------------------------------------------------------------------
	public class WidgetInfo
	{
		public int     mId				 = 0;
		public int		mUID			 = 0;
		public int     mLayoutId        = 0;
		public String  mThumbImagePath  = null;
		public String  mText            = null;

		public WidgetInfo( ){
			initParam();
		}
		public void initParam()
		{
			mId				= 0;
			mUID            = 0;
			mLayoutId       = 0;
			mThumbImagePath = null;
			mText           = null;
		}
		/**
		 * Reads or writes the five fields in a fixed order that must match in both directions;
		 * false only when fio is null.
		 */
		public boolean serialize( boolean bRead, ToolFileInOut fio )
		{
			boolean  ret = false;

			if( fio != null ){

				if( bRead ){
					// Resets the fields first, so each readInt below receives the just-reset value
					// as its argument.
					initParam();
				}

				if( bRead ){	mId               = fio.readInt(mId);               }
				else{			fio.writeInt(mId);                               }

				if( bRead ){	mUID              = fio.readInt(mUID);               }
				else{			fio.writeInt(mUID);                               }

				if( bRead ){	mLayoutId         = fio.readInt(mLayoutId);         }
				else{			fio.writeInt(mLayoutId);                            }

				if( bRead ){	mThumbImagePath = fio.readString();                 }
				else{			fio.writeString(mThumbImagePath);                   }

				if( bRead ){	mText           = fio.readString();                 }
				else{			fio.writeString(mText);                             }

				ret = true;
			}

			return ret;
		}
	}

	//--------------------------------------------------------------------
	//	member
	//--------------------------------------------------------------------
	public int mPrfVer = 113;

	/**
	 * Written and read as a whole-table field between the version and the entry count.
	 */
	public String			   mWigImagePath     = null;
	public List <WidgetInfo>  mWidgetInfoList   = null;
	public String             mLastIntentType   = null;

	public ThisAppWidgetProfileMgr( )
	{
		// init valiable
		initParam();
	}

	//--------------------------------------------------------------------
	//	init
	//--------------------------------------------------------------------
	public void initParam()
	{
		// init valiable
		if( mWidgetInfoList != null ){
			// Reuses the existing list; mWigImagePath is not reset here.
			mWidgetInfoList.clear();
		}else{
			mWidgetInfoList = new ArrayList<WidgetInfo>();
		}

		// Cleared on every read, then refilled from the last field of the file.
		mLastIntentType = null;
	}

	//--------------------------------------------------------------------
	//	load
	//--------------------------------------------------------------------
	public boolean load(Context context)
	{
		return serialize( true, "wig.dat", context );
	}

	//--------------------------------------------------------------------
	//	save
	//--------------------------------------------------------------------
	public boolean save(Context context)
	{
		return serialize( false, "wig.dat", context );
	}

	//--------------------------------------------------------------------
	public boolean serialize( boolean bRead, String strFilePath, Context context )
	{
		ToolDbg.logout("sirialize " + bRead );
		boolean ret = false;

		ToolFileInOut fio = new ToolFileInOut();

		if( context != null ){
			if( strFilePath != null ){

				ToolDbg.logout("--open");
				// The name "wig.dat" is opened as a relative path, not an absolute one.
				fio.setAbsPath( false );

				// open
				if( fio.openData( strFilePath, bRead, context ) ){

					// serial
					ret = serialize( bRead, fio );

					// Closed only after a successful open; with a null context or path nothing is
					// opened and false is returned.
					fio.closeData( );
				}else{
					ToolDbg.logout("error openData");
				}
			}
		}

		return ret;
	}

	//--------------------------------------------------------------------
	public boolean serialize( boolean bRead, ToolFileInOut fio )
	{
		boolean ret = false;

		if( fio != null ){

			// read or write
			if( bRead ){
				// init valiable
				initParam();
			}

			// Version.
			if( bRead ){
				// A version other than mPrfVer returns false after initParam has already cleared
				// the list, so such a file leaves an empty table.
				int version = fio.readInt( 0 );	// if Error, get version error.
				if( version != mPrfVer ){
					return ret;
				}
			}else{
				fio.writeInt( mPrfVer );
			}


			if( bRead ){ mWigImagePath = fio.readString(); }
			else{        fio.writeString(mWigImagePath);   }


			if( bRead ){
				// get count
				int c = fio.readInt(0);
				// get for WidgetInfo
				for(int i = 0; i < c; i++ ){
					// Each entry read goes through add, so when an id repeats in the file the
					// later entry replaces the earlier one.
					WidgetInfo  pinfo = new WidgetInfo();
					pinfo.serialize( bRead, fio );
					// add
					add( pinfo );
				}
			}else{
				// count
				int c = mWidgetInfoList.size( );
				// The count is written before the entries so that a read knows how many to expect.
				fio.writeInt( c );
				// for WidgetInfo
				for(int i = 0; i < c; i++ ){
					WidgetInfo  pinfo = get( i );
					if( pinfo != null ){
						pinfo.serialize( bRead, fio );
					}
				}
			}

			if( bRead ){ mLastIntentType = fio.readString(); }
			else{
				fio.writeString(mLastIntentType);
			}

			ret = true;
		}

		return ret;
	}


	//--------------------------------------------------------------------
	//	list access
	//--------------------------------------------------------------------
	public	WidgetInfo get( int index )
	{
		WidgetInfo ret = null;	// ==null:can't found
		if( mWidgetInfoList != null ){
			int l = mWidgetInfoList.size();
			// Any index outside 0..size-1 gives null instead of an exception.
			if( ( index <= (l-1) ) && ( index >= 0 ) ){
				ret = mWidgetInfoList.get( index );
			}
		}
		return ret;
	}
	public	boolean  add( WidgetInfo widgetInfo )
	{
		boolean ret = false;
		if( mWidgetInfoList != null ){
			if( widgetInfo != null ){
				// drop entries with the same id before adding
				int index = 0;
				// Each match is removed and the search resumes after its index; the new entry is
				// then appended at the end of the list.
				while( true ){
					int d = searchById( widgetInfo.mId, index );
					if( d >= 0 ){
						// remove
						remove( d );
						index = d + 1;
					}else{
						break;
					}
				}
				ret = mWidgetInfoList.add( widgetInfo );
			}
		}
		return ret;
	}
	public	boolean  remove( int index )
	{
		boolean ret = false;
		if( mWidgetInfoList != null ){
			int l = mWidgetInfoList.size();
			if( ( index <= (l-1) ) && ( index >= 0 ) ){
				mWidgetInfoList.remove( index );
				ret = true;
			}
		}
		return ret;
	}

	public int searchById(int sId)
	{
		return searchById( sId, 0 );
	}
	public int searchById(int sId, int startIndex)
	{
		// Only the first match from startIndex onward is reported; null entries are skipped.
		int ret = -1;	// ==-1:can't found
		int i;
		if( mWidgetInfoList != null ){
			int c = mWidgetInfoList.size();
			for (i = startIndex; i < c; i++) {
				WidgetInfo widgetInfo = mWidgetInfoList.get(i);
				if( widgetInfo != null ){
					if (widgetInfo.mId == sId) {
						ret = i;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Only builds the entry with its id set; it is not put into the list until add is called.
	 */
	public WidgetInfo create( int id )
	{
		WidgetInfo winfo = new WidgetInfo();
		winfo.mId = id;

		return winfo;
	}

}
