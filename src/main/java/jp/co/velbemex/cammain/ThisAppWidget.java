/*
 * Binds one home-screen widget instance, identified by mID, to a camera profile and keeps the
 * widget's stored entry in step with it. getWidgetParam takes the widget id from the launching
 * intent's extras or from saved instance state, rejects an intent whose type matches the last
 * recorded one, and then loads the stored widget table. relateCurentProfile and relateProfile copy
 * a profile's uid, thumbnail path and name into the entry whose id equals mID. They then save the
 * table through mAppData.mCamActivity and call sendUpdateMsg, which broadcasts an update to the
 * provider class chosen by that entry's layout. All of these share the ThisAppWidgetProfileMgr
 * built in the constructor, and the relate and update methods only find an entry once mID has been
 * set.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.ToolDbg;

///////////////////////////////////////////////////////////////////////////////
//
//	ThisAppWidget
//
///////////////////////////////////////////////////////////////////////////////
public class ThisAppWidget
{
	//--------------------------------------------------------------------
	//	member
	//--------------------------------------------------------------------
	// AppData
	public AppData mAppData = null;

	/**
	 * -1 means no widget id has been read yet; sendUpdateMsg does nothing while mID is negative.
	 */
	public int	mID 						= -1;
	/**
	 * Holds the widget table and the last intent type; load and save read and write it as a whole.
	 */
	public ThisAppWidgetProfileMgr	mThisAppWidgetProfileMgr 	= null;

	//--------------------------------------------------------------------
	//	constractor
	//--------------------------------------------------------------------
	public ThisAppWidget( AppData appData )
	{
		mAppData = appData;
		mThisAppWidgetProfileMgr = new ThisAppWidgetProfileMgr();
	}

	//--------------------------------------------------------------------
	//	public access methods
	//--------------------------------------------------------------------
	public int getWidgetParam(Activity act, Bundle savedInstanceState)
	{
		// Stays -1 unless an id is read from the intent or from the saved state.
		int ret = -1;

		if( act != null ){
			Intent intent = act.getIntent();
			if(intent != null){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					// reject an intent whose type was already handled
					String itype = intent.getType();
					ToolDbg.logout("(1) type = " + itype);
					// A repeat is only checked when both the new type and the stored type are
					// non-null, so an intent without a type is never rejected here; a rejected
					// intent returns before mID is touched and before load.
					if( itype != null && mThisAppWidgetProfileMgr != null && mThisAppWidgetProfileMgr.mLastIntentType != null ){
						if( mThisAppWidgetProfileMgr.mLastIntentType.equals( itype ) ){
							// error widget
							ToolDbg.logout("****** error widget");
							return -1;
						}
					}

					// getInt yields 0 when the extras have no "widgetid" key.
					int widgetid = bundle.getInt("widgetid");
					ToolDbg.logout("(1) widgetid = " + widgetid);
					// Only a positive id records the intent type, but any value read, even 0, is
					// still stored in mID below.
					if( widgetid > 0 ){

						// remember the intent type
						if( mThisAppWidgetProfileMgr != null ){
							// Cleared first so that a null type leaves no older type in memory;
							// the file is only written when the type is non-null.
							mThisAppWidgetProfileMgr.mLastIntentType = null;
							if( itype != null ){
								// save writes the whole in-memory table together with this type,
								// before the load further down.
								mThisAppWidgetProfileMgr.mLastIntentType = new String(itype);
								// quick save
								mThisAppWidgetProfileMgr.save(act);
							}
						}
					}

					mID = widgetid;
					ret = mID;
				}
			}
		}
		// Fallback when the intent gave no positive id. Example: intent widgetid 0 and saved state
		// widgetid 7 give mID 7 and a return of 7; a missing key gives 0.
		if( ret <= 0 ){
			if( savedInstanceState != null ){
        		int widgetid = savedInstanceState.getInt("widgetid");
        		ToolDbg.logout("(2) widgetid = " + widgetid);
        		mID = widgetid;
        		ret = mID;
    		}
		}

		// Runs on every path except a rejected repeat and replaces the list and mLastIntentType
		// with the file's contents when the file opens.
		load(act);

		return ret;
	}

	//--------------------------------------------------------------------
	//	load
	//--------------------------------------------------------------------
	public boolean load(Context context)
	{
		// False when the file cannot be opened or its version does not match.
		return mThisAppWidgetProfileMgr.load(context);
	}

	//--------------------------------------------------------------------
	//	save
	//--------------------------------------------------------------------
	public boolean save(Context context)
	{
		return mThisAppWidgetProfileMgr.save(context);
	}

	//--------------------------------------------------------------------
	//	getCurrentIdRelatedProfileUid
	//--------------------------------------------------------------------
	public int getCurrentIdRelatedProfileUid()
	{
		// Returned as 0 when no entry has id mID.
		int uid = 0;

		if( mThisAppWidgetProfileMgr != null ){
			int index = mThisAppWidgetProfileMgr.searchById(mID);
			if( index >= 0 ){
				ThisAppWidgetProfileMgr.WidgetInfo winfo = mThisAppWidgetProfileMgr.get(index);
				if( winfo != null ){
					uid = winfo.mUID;
				}
			}
		}

		return uid;
	}

	//--------------------------------------------------------------------
	//	relateCurentProfile
	//--------------------------------------------------------------------
	public boolean relateCurentProfile()
	{
		boolean ret = false;;

		// All four objects are needed below for the current profile and its thumbnail path, so any
		// null aborts without changing the entry.
		if( mThisAppWidgetProfileMgr == null ){
			return ret;
		}
		if( mAppData == null ){
			return ret;
		}
		if( mAppData.mAppSettings == null ){
			return ret;
		}
		if( mAppData.mProfileMgr == null ){
			return ret;
		}

		// search
		int index = mThisAppWidgetProfileMgr.searchById( mID );
		if( index >= 0 ){
			ThisAppWidgetProfileMgr.WidgetInfo   winfo = mThisAppWidgetProfileMgr.get( index );
			if( winfo != null ){

				ProfileMgr.CamProfile curProf = mAppData.mProfileMgr.getCurrentProfile();
				if( curProf == null ){
					return ret;
				}
				int uid = curProf.mUID;

				// The thumbnail path is looked up by the profile's uid; a null path or name is
				// stored as null.
				String path = mAppData.mAppSettings.getThumbPath(uid);
				String ptext = curProf.mProfileName;

				// set
				winfo.mUID            = uid;
				winfo.mThumbImagePath = ((path!=null)? new String(path) : null);
				winfo.mText           = ((ptext!=null)? new String(ptext) : null);

				ToolDbg.logout("relateProfile uid = " + uid);
				ToolDbg.logout("relateProfile path = " + winfo.mThumbImagePath);

				// save
				if( mAppData != null ){
					if( mAppData.mCamActivity != null ){
						save( mAppData.mCamActivity );

						sendUpdateMsg();
					}
				}

			}
		}


		return ret;
	}

	//--------------------------------------------------------------------
	//	relateProfile
	//--------------------------------------------------------------------
	public boolean relateProfile(int uid)
	{
		boolean ret = false;;

		if( mThisAppWidgetProfileMgr == null ){
			return ret;
		}

		// search
		int index = mThisAppWidgetProfileMgr.searchById( mID );
		if( index >= 0 ){
			ThisAppWidgetProfileMgr.WidgetInfo   winfo = mThisAppWidgetProfileMgr.get( index );
			if( winfo != null ){

				// Unlike relateCurentProfile, a missing settings or profile manager does not
				// abort; the path or name is just left null.
				String path = null;
				if( mAppData != null ){
					if( mAppData.mAppSettings != null ){
						path = mAppData.mAppSettings.getThumbPath(uid);
					}
				}
				String ptext = null;
				if( mAppData != null ){
					if( mAppData.mProfileMgr != null ){
						// The name comes from the profile whose uid is given, not from the current
						// profile.
						ptext = mAppData.mProfileMgr.searchProfileNameByUid(uid);
					}
				}

				// set
				winfo.mUID            = uid;
				winfo.mThumbImagePath = ((path!=null)? new String(path) : null);
				winfo.mText           = ((ptext!=null)? new String(ptext) : null);

				ToolDbg.logout("relateProfile uid = " + uid);
				ToolDbg.logout("relateProfile path = " + winfo.mThumbImagePath);
				ToolDbg.logout("relateProfile text = " + winfo.mText);

				// save
				if( mAppData != null ){
					if( mAppData.mCamActivity != null ){
						save( mAppData.mCamActivity );

						sendUpdateMsg();
					}
				}

			}
		}


		return ret;
	}

	//--------------------------------------------------------------------
	//	sendUpdateMsg
	//--------------------------------------------------------------------
	public boolean sendUpdateMsg()
	{
		ToolDbg.logout("sendUpdateMsg");
		boolean ret = false;

		// check
		if( mID < 0 ){
			return ret;
		}
		if( mAppData == null ){
			return ret;
		}
		if( mAppData.mCamActivity == null ){
			return ret;
		}

		// search
		int index = mThisAppWidgetProfileMgr.searchById(mID);
		if( index >= 0 ){
			ThisAppWidgetProfileMgr.WidgetInfo winfo = mThisAppWidgetProfileMgr.get(index);
			if( winfo != null ){
    			ToolDbg.logout("mId="+winfo.mId);
    			ToolDbg.logout("mLayoutId="+winfo.mLayoutId);

    			// A layout id of 0, the WidgetInfo default, means no layout is known and nothing
    			// is sent.
    			if( winfo.mLayoutId > 0 ){
    				try{
    					Intent intent = new Intent();
    					// provider class matching the widget layout
    					String classname = null;
    					// Each of the four widget layouts has its own provider class; any other
    					// layout id leaves classname null and no broadcast is sent.
    					switch( winfo.mLayoutId ){
    						case R.layout.widgetlayout11:
    							classname = "jp.co.velbemex.cammain.ThisAppWidgetProviderSize11";
    							break;
    						case R.layout.widgetlayout21:
    							classname = "jp.co.velbemex.cammain.ThisAppWidgetProviderSize21";
    							break;
    						case R.layout.widgetlayout22:
    							classname = "jp.co.velbemex.cammain.ThisAppWidgetProviderSize22";
    							break;
    						case R.layout.widgetlayout12:
    							classname = "jp.co.velbemex.cammain.ThisAppWidgetProviderSize12";
    							break;
    					}
    					if( classname != null ){
    						// The explicit package and class make the broadcast reach only that
    						// provider, with the standard widget update action.
    						intent.setClassName("jp.co.velbemex.android.presetcamera", classname);
    						intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
    						// The widget id travels in the "thappparam_id" extra.
    						intent.putExtra("thappparam_id", mID);
    						mAppData.mCamActivity.sendBroadcast(intent);

    						ToolDbg.logout("sendUpdateMsg - sendBroadcast");
    					}
    				}catch(Exception e){
    					// Any exception while building or sending the intent is logged and not
    					// passed on.
    					ToolDbg.logout("Exception! sendUpdateMsg");
    				}
    			}
			}
		}

		return ret;
	}


}
