package jp.co.velbemex.cammain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFileList;
import jp.co.ixmetor.tools.ToolFilePath;
import jp.co.ixmetor.tools.ToolImage;
import jp.co.ixmetor.tools.Tools;

public class SettingListViewMgr {
	/**
	 * Source of profiles, dialogs, strings, license checks and the CamMain command target;
	 * initLayout and updateList return early while it is null.
	 */
	private AppData			mAppData = null;
	private ListView		mListView = null;
	/**
	 * Setting type of the rows now shown. buildList writes it only after the rows and listeners
	 * are installed, and getBackedSettingType and updateEditImageList read it.
	 */
	public int				mCurrentSettingType = 0;
	/**
	 * Rows of the current list. The same instance is kept across builds (releaseItemList empties
	 * it) and handed to each new ListAdapter, so adapter positions and indices in this list match.
	 */
	private List<ItemBean>	mItemList = null;
	
	/**
	 * Copies of the checked file rows, filled by updateEditImageList and walked by
	 * moveEditImageList; mCurrentPos_EditImage indexes it and is reset to 0 whenever it is
	 * released.
	 */
	public List<ItemBean>	mItemList_EditImage = null;
	public int				mCurrentPos_EditImage = 0;
	
	/**
	 * Setting type treated as the root: getBackedSettingType returns 0 while it is current.
	 */
	public int				mTopSettingType = AppStatics.SETTINGTYPE_TOP;
	
	/**
	 * Type of the last tapped or long-pressed row; showSubMenu picks its entries from it.
	 */
	private int				mCurrentItemType = 0;
	/**
	 * mItemData1 of that row; showSubMenu sends it with the remove command.
	 */
	private int				mCurrentUid = 0;
	/**
	 * Slot in the current profile's frame manager of the frame whose text is edited; set on a tap
	 * on a text-capable frame and read by the frame-edit list and its dialogs.
	 */
	private int				mCurrentFrameIndex = 0;
	/**
	 * Folder whose files the file list shows: reset to the data root when the folder list is built
	 * and set to a tapped folder's path before the file list is requested.
	 */
	private String			mCurrentDir = null;
	/**
	 * Shared checkbox and radio callback, created by initLayout and attached by getView to every
	 * row view.
	 */
	private ListViewItem.OnUpdateItemListener	mOnUpdateItemListener = null;
	/**
	 * Set around programmatic setChecked calls so the callback returns at once instead of treating
	 * the change as a user action.
	 */
	private boolean			mCancelOnUpdateItemListener = false;

	/**
	 * Normalized (0..1) top-left of the next small or stamp frame added; each insert moves it by
	 * the step below and wraps it back to the margin when the frame would cross the edge.
	 */
	private float			mFrameInsertPosX = 0.3f;
	private float			mFrameInsertPosY = 0.3f;

	/**
	 * Step added to the insert position after each small or stamp frame, 0.1 of the view per axis.
	 */
	private float			mFrameInsertAddX = 0.1f;
	private float			mFrameInsertAddY = 0.1f;

	private TextView		mTextView_title = null;
	
	/**
	 * Public handle for a resource-built title; the code-built path sets it to null.
	 */
	public View				mTitleView = null;
	/**
	 * Title bar that draws the list title itself; setListTitle uses it ahead of mTextView_title.
	 */
	private SettingTitleView	mSettingTitleView = null;
	/**
	 * Created in the constructor, so it posts to the Looper of the constructing thread; thumbnail
	 * threads use it to schedule list refreshes there.
	 */
	private Handler			mHandler = null;
	/**
	 * Count of running thumbnail loaders, read and changed only through the synchronized helpers;
	 * reset to 0 when the row list is released.
	 */
	private int				mThumbLoadThreadCount = 0;
	
    /**
     * Bitmap loader shared by the thumbnail threads of every row.
     */
    private ToolImage mToolImage = new ToolImage();

    /**
     * When true, the preset, frame, filter and image-edit lists end with a blank ITEMTYPE_TITLE
     * row, which ListAdapter.isEnabled makes untappable.
     */
    private boolean			mNeedDummyFlag = true;
    /**
     * Needs a thread with a Looper, since new Handler() binds to the calling thread's Looper and
     * throws without one.
     */
    public SettingListViewMgr(AppData appData){
    	this.mAppData = appData;
    	this.mHandler = new Handler();
    }

	/**
	 * Creates the list container, the title bar and the ListView inside parentLayout, plus the row
	 * callback; returns false when mAppData, parentLayout or its context is null, true once
	 * everything is built.
	 */
	public boolean initLayout(LinearLayout parentLayout) {
		boolean ret = false;
		
		if(this.mAppData == null || parentLayout == null) {
			return ret;
		}
		
		Context c = parentLayout.getContext();
		if(c == null) {
			return ret;
		}

		{
			boolean flag_res = false;
			LinearLayout v = null;
			
			if(flag_res) {
				LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(inflater == null) {
					return ret;
				}
				
				v = (LinearLayout)inflater.inflate(R.layout.settingview, null);
				if(v == null) {
					return ret;
				}
				
				{
					v.setBackgroundColor(Color.TRANSPARENT);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					
			        layoutParams.setMargins(0, 0, 0, 0);
			        v.setLayoutParams(layoutParams);
				}
				
				{
					LinearLayout layout = (LinearLayout)v.findViewById(R.id.linearLayout1);
					layout.setBackgroundColor(AppStatics.SETTINGVIEW_BACKCOLOR);
				}

				{
					LinearLayout layout = (LinearLayout)v.findViewById(R.id.linearLayout2);
					layout.setBackgroundColor(AppStatics.SETTINGVIEW_TITLE_BACKCOLOR);

					this.mTitleView = v.findViewById(R.id.linearLayout2);
				}
			}

			{
				LinearLayout linearLayout = null;
				if(flag_res) {
					linearLayout = v;
					linearLayout.setBackgroundColor(Color.TRANSPARENT);
				}
				else {
					// Vertical container, full width and as tall as its content, holding the title
					// bar above the list.
					linearLayout = new LinearLayout(c);
					linearLayout.setBackgroundColor(Color.TRANSPARENT);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					
					linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					layoutParams.setMargins(0, 0, 0, 0);
					linearLayout.setLayoutParams(layoutParams);
				}
				
				// Each call adds a fresh container to parentLayout and points the fields at its
				// children.
				parentLayout.addView(linearLayout);

		        if(flag_res) {
			        this.mTextView_title = (TextView)v.findViewById(R.id.textView1);
			        this.mTextView_title.setTextColor(AppStatics.SETTINGVIEW_TITLE_TEXTCOLOR);
		        }
		        else {
		            // Title height is the 15sp text size plus 6 scaled pixels of padding, both
		            // truncated to int: with a scaled density of 2 that is 30 + 12 = 42 pixels,
		            // with 1.5 it is 22 + 9 = 31.
		            float sd = this.mAppData.getScaledDensity();
		            float textSizeSp = 15;
		            int titleTextSize = (int)(textSizeSp * sd);
		            int titleHeight = (int)(6 * sd) + titleTextSize;
		        	this.mSettingTitleView = new SettingTitleView(c);
		        	{
		        		mSettingTitleView.setBackgroundColor(AppStatics.SETTINGVIEW_TITLE_BACKCOLOR);
			        	
						mSettingTitleView.setOrientation(LinearLayout.VERTICAL);
						mSettingTitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								titleHeight);
	
						layoutParams.setMargins(0, 0, 0, 0);
	
			        	mSettingTitleView.setLayoutParams(layoutParams);
		        	}
		        	linearLayout.addView(mSettingTitleView);
		        	
		        	this.mTitleView = null;
		        	
		        	{
		        		// The height is published on AppData for code that lays out around the
		        		// title.
		        		this.mAppData.mTitleHeight = titleHeight;
		        	}
		        }

		        ListView listView = null;
		        if(flag_res) {
			        listView = (ListView)v.findViewById(R.id.listView1);
			        listView.setBackgroundColor(Color.TRANSPARENT);
			        listView.setScrollingCacheEnabled(false);
		        }
		        else {
		        	// List built in code, transparent, with the scroll bar kept visible and the
		        	// scrolling cache off.
		        	listView = new ListView(c);
		        	{
				        listView.setBackgroundColor(Color.TRANSPARENT);
				        listView.setScrollingCacheEnabled(false);
				        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
		        		listView.setLayoutParams(layoutParams);
		        		listView.setScrollbarFadingEnabled(false);
		        	}
		        	linearLayout.addView(listView);
		        }
		        // From here on updateList can rebuild the list.
		        this.mListView = listView;
			}

	        // Handles checkbox and radio changes reported by rows; param is the item type. getView
	        // hands this listener to every row, and every case is skipped while
	        // mCancelOnUpdateItemListener is set.
	        this.mOnUpdateItemListener = new ListViewItem.OnUpdateItemListener() {

				@Override
				public void update(int ctrlType, int type, int param, int id,
						boolean checked) {
					
					if(mCancelOnUpdateItemListener){
						return;
					}
					
	    			switch(param) {
	    			// preset list radio
					case AppStatics.ITEMTYPE_ONE_PRISET:
						{
							// Only a check acts; an uncheck is ignored. Every row whose mItemData1
							// equals the checked profile UID is marked and all others cleared, so
							// one radio stays on when UIDs are unique.
							if(checked && mItemList != null){
								int numList = mItemList.size();
								for(int i=0;i<numList;i++){
									ItemBean _item = mItemList.get(i);
									if(_item != null) {
										boolean sel = false;
										if(_item.mItemData1 == id) {
											sel = true;
										}

										_item.mSelected = sel;

										if(_item.mListViewItem != null){
											if(_item.mListViewItem.mRadioButton != null) {
												_item.mListViewItem.mRadioButton.setChecked(sel);
											}
										}
									}
								}
								
								// The profile switch follows the row update, then the back command
								// is sent to leave the list.
								mAppData.mCamMain.changeProfileByUid(id);
								mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_BACKCURRENTSETTINGTYPE, 0, 0, 0);
							}
						}
						break;
					// cloud service checkboxes (37: Evernote, 38: Dropbox)
					case AppStatics.ITEMTYPE_PRISET_PARAM_EVERNOTE:
					case AppStatics.ITEMTYPE_PRISET_PARAM_DROPBOX:
					{
						boolean fDisableCheckbox = false;
				    	// When this license check fails, a request to turn the service on becomes
				    	// an off: the profile flag is cleared, the row's checkbox is set back, and
				    	// a CamMain command is sent at the end.
				    	boolean licensed = mAppData.mAppLicenseMgr.isLicensed(100);
				    	
						// cloudType defaults to the DROPBOX constant and becomes EVERNOTE only for
						// the EVERNOTE row type.
						int cloudType = ProfileMgr.CLOUDSERVICE_DROPBOX;
			    		if(param == AppStatics.ITEMTYPE_PRISET_PARAM_EVERNOTE) {
			    			cloudType = ProfileMgr.CLOUDSERVICE_EVERNOTE;
			    		}
			    		
				    	if(!licensed) {
				    		if(checked) {
				    			fDisableCheckbox = true;
				    			checked = false;
				    		}
				    	}
						enableCloudService(cloudType, checked);
						
	    				// Only the first row of this type is synced to the final state, then the
	    				// loop stops.
	    				if(mItemList != null){
	    				
	    					int numList = mItemList.size();
							for(int i=0;i<numList;i++){
								ItemBean _item = mItemList.get(i);
								if(_item != null && _item.mType == param) {
									boolean _sel = checked;
									_item.mSelected = _sel;
									if(_item.mListViewItem != null){
										if(_item.mListViewItem.mCheckBox != null) {
											_item.mListViewItem.mCheckBox.setChecked(_sel);
										}
									}
									break;
								}
							}
						}
	    				
				    	if(fDisableCheckbox) {
				    		mAppData.mCamMain.sendCommand(200, 50, 0, 100);
				    	}
						break;
					}
					// image edit file checkbox
					case AppStatics.ITEMTYPE_FILE:
					{
						// id is the row's mItemData1, which the file list sets to its running file
						// count; file rows are the first entries of mItemList, so id is also the
						// row's index.
						int currentIndex = id;
						if(mItemList != null) {
							int numList = mItemList.size();
							if(currentIndex >= 0 && currentIndex < numList) {
								ItemBean item = mItemList.get(currentIndex);
								if(item != null) {
									// Only the model flag changes here; updateEditImageList later
									// collects the rows with mSelected set.
									item.mSelected = checked;
									CheckBox _checkbox = item.mListViewItem.mCheckBox;
								}
							}
	    				}
						
						break;
					}
					// image edit profile radio
					case AppStatics.ITEMTYPE_ONE_PRISET_EDIT:
		    			{
		    				// Unlike the preset list case this acts on unchecks as well,
		    				// re-marking the row whose UID equals id and storing that UID as the
		    				// image-edit profile.
		    				if(mItemList != null){
		    				
		    					int numList = mItemList.size();
								for(int i=0;i<numList;i++){
									ItemBean _item = mItemList.get(i);
									if(_item != null) {
										boolean sel = false;
										if(_item.mItemData1 == id) {
											sel = true;
										}

										_item.mSelected = sel;

										if(sel) {
											int uid = _item.mItemData1;
											mAppData.mImageEditMgr.mCurrentProfileUid = uid;
										}

										if(_item.mListViewItem != null){
											if(_item.mListViewItem.mRadioButton != null) {
												_item.mListViewItem.mRadioButton.setChecked(sel);
											}
										}
									}
								}
							}
		    			}
		    			break;
					default:
						break;
					}
				}
	        };
			
	        ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Rebuilds the list for settingType while keeping the scroll place; returns the resulting
	 * setting type, or 0 when mListView or mAppData is missing.
	 */
	public int updateList(LinearLayout parentLayout, int settingType) {
		int ret = 0;
		
		if(this.mListView == null) {
			return ret;
		}

		if(this.mAppData == null) {
			return ret;
		}

		{
        	// The place is the first visible position plus the pixel offset of its view: a list
        	// showing row 4 with 20 pixels hidden above gives pos 4 and posy -20, restored by
        	// setSelectionFromTop(4, -20) after the rebuild.
        	int pos = this.mListView.getFirstVisiblePosition();
        	View firstChild = this.mListView.getChildAt(0);
        	int posy = (firstChild == null ? 0 : firstChild.getTop());
			ret = this.updateList(parentLayout, settingType, true);
        	this.mListView.setSelectionFromTop(pos, posy);
		}
		return ret;
	}

	/**
	 * Sets the list heading on whichever title view exists; the TextView gets a single space in
	 * place of null.
	 */
	private void setListTitle(String title){
		if(this.mSettingTitleView != null) {
			this.mSettingTitleView.setText(title);
		}
		else if(this.mTextView_title != null){
			if(title == null){
				this.mTextView_title.setText(" ");
			}
			else{
				this.mTextView_title.setText(title);
			}
		}
	}
	
	/**
	 * The list is rebuilt whenever mAppData, mListView and parentLayout are set and the layout has
	 * a context, whatever fForce is. fForce only matters when no rebuild happens: an unforced call
	 * for the current type then still returns that type, otherwise 0.
	 */
	public int updateList(LinearLayout parentLayout, int settingType, boolean fForce) {
		ToolDbg.logout("updateList" + settingType);
		int ret = 0;
		
		if(this.mCurrentSettingType == settingType){
			if(!fForce) {
				ret = this.mCurrentSettingType;
			}
		}
		
		// The context comes from parentLayout and is used to create the new adapter.
		if(this.mAppData != null && this.mListView != null && parentLayout != null){
			Context c = parentLayout.getContext();
			if(c != null) {
				this.buildList(c, settingType);
				ret = this.mCurrentSettingType;
			}
		}
		
		ToolDbg.logout("updateList end -> " + ret);
		return ret;
	}
	
	/**
	 * Replaces the rows for settingType, then installs a new adapter and the tap and long-press
	 * listeners. A type with no case gives an empty list but is still recorded as current.
	 */
	private void buildList(Context c, int settingType) {
		{
			// The adapter is detached before the rows are released, so the ListView never reads
			// items while they are being cleared.
			this.mListView.setAdapter(null);
			
			// The first build creates the list; later builds release each old row, which also
			// stops its thumbnail loader.
			if(this.mItemList == null) {
				this.mItemList = new ArrayList<ItemBean>();
			}
			else {
				this.releaseItemList();
			}
		}

		{
    		List<ItemBean> list = this.mItemList;
    		
    		// Each case sets the title and appends rows; every row carries settingType so its
    		// origin stays known.
    		switch(settingType){
    		// preset list
    		case AppStatics.SETTINGTYPE_SELECT_PRISET:
    			{
    	    		this.setListTitle(this.mAppData.getString(R.string.text_select_priset));

    				// Radio rows carry the profile UID in mItemData1; the row matching the current
    				// profile UID starts checked.
    				int currentUid = this.mAppData.mProfileMgr.getCurrentProfileUid();

    				int num = this.mAppData.mProfileMgr.size();
    				for(int i=0; i<num; i++){
    					ProfileMgr.CamProfile camProfile = this.mAppData.mProfileMgr.get(i);
    					if(camProfile != null){
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_ONE_PRISET;
    						item.mListItemType = AppStatics.LISTITEMTYPE_IMAGE_TEXT_RADIO;
    						item.mSettingType = settingType;
    						
    						item.mText = (camProfile.mProfileName == null ? "" : camProfile.mProfileName);
    						item.mItemData1 = camProfile.mUID;
    						
    						item.mSelected = (currentUid == camProfile.mUID);

    						// Path of the saved thumbnail; getView falls back to the default image
    						// when it can't be decoded.
    						item.mPath = mAppData.mAppSettings.getThumbPath(camProfile);
    						list.add(item);
    					}
    				}

    				{
    					// The add row always follows the profiles, before the blank tail row.
    					ItemBean item = new ItemBean();
						item.mType = AppStatics.ITEMTYPE_NEW_PRISET;
						item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
						item.mSettingType = settingType;
						
    					item.mText = this.mAppData.getString(R.string.text_add_new2);
						list.add(item);
					}
    				
    				if(this.mNeedDummyFlag) {
    					ItemBean item = new ItemBean();
    					item.mType = AppStatics.ITEMTYPE_TITLE;
    					item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
    					item.mSettingType = settingType;
    					
						item.mText = " ";
						list.add(item);
    				}
    			}
    			break;
    			
    		// preset edit
    		case AppStatics.SETTINGTYPE_EDIT_PRISET:
    			{
    	    		this.setListTitle(this.mAppData.getString(R.string.text_edit_priset));

    	    		// All parameter rows need a current profile; without one this list stays
    	    		// empty, blank tail row included.
    	    		ProfileMgr.CamProfile camProfile = this.mAppData.mProfileMgr.getCurrentProfile();
    				if(camProfile != null) {
    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_NAME;
    						item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_TEXT;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_priset_name);
    						item.mTextValue = camProfile.mProfileName;
    						list.add(item);
    					}
    					
    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_PICTURESIZE;
    						item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_TEXT;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_picture_size);
    						// The value column shows width and height formatted by
    						// AppData.getPictureSizeStr.
    						item.mTextValue = AppData.getPictureSizeStr(camProfile.mPictureWidth, camProfile.mPictureHeight);
    						list.add(item);
    					}
    					
    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_NAMEINGRULE;
    						item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_TEXT;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_naming_type);
    						// The value column shows the naming rule's display string for the
    						// profile's mNamingType.
    						item.mTextValue = this.mAppData.getNamingRuleStr(camProfile.mNamingType);
    						list.add(item);
    					}
    					
    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_FRAME;
    						item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_frame);
    						list.add(item);
    					}

    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_FILTER;
    						item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_TEXT;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_filter);
    						list.add(item);
    					}

    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_EVERNOTE;
    						item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_CHECK;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_upload_evernote);
    						// Cloud rows start checked from the profile's own flags; the callback
    						// and the tap handler keep rows and flags in step.
    						item.mSelected = camProfile.mEnableEvernote;
    						list.add(item);
    					}

    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_DROPBOX;
    						item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_CHECK;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_upload_dropbox);
    						item.mSelected = camProfile.mEnableDropbox;
    						list.add(item);
    					}

    					{
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_PRISET_PARAM_THUMB;
    						item.mListItemType = AppStatics.LISTITEMTYPE_IMAGE_TEXT;
    						item.mSettingType = settingType;
    						item.mText = this.mAppData.getString(R.string.text_update_thumb);
    						// The row's path is the profile's thumbnail file; when it is missing
    						// the picture buffer's mReqFlag_Thumb is raised, the same flag a tap
    						// on this row sets.
    						item.mPath = mAppData.mAppSettings.getThumbPath(camProfile);
    						list.add(item);
    						
    						// request a thumbnail if none exists yet
    						if(!ToolFilePath.isExist(item.mPath)) {
    			    			mAppData.mCamMain.mCamView.mPicDataBuf.mReqFlag_Thumb = true;
    			    		}
    					}
    					
    					{
    						if(this.mNeedDummyFlag) {
    							ItemBean item = new ItemBean();
    							item.mType = AppStatics.ITEMTYPE_TITLE;
    							item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
    							item.mSettingType = settingType;

    							item.mText = " ";
    							list.add(item);
    						}
    					}
    				}
    			}
    			break;
    		// frames of the current preset
    		case AppStatics.SETTINGTYPE_ENUM_FRAME:
    			{
    				this.setListTitle(this.mAppData.getString(R.string.text_selected_frame));

        			// Frame rows are indexed by their slot in the frame manager.
        			ProfileMgr.CamProfile camProfile = this.mAppData.mProfileMgr.getCurrentProfile();
					if(camProfile != null) {
						int num = camProfile.mCamFrameMgr.size();
						for(int i = 0; i < num; i++){
							ProfileMgr.CamFrameMgr.CamFrame camFrame = camProfile.mCamFrameMgr.get(i);
		    				if(camFrame != null){
		    					ItemBean item = new ItemBean();
		    					item.mType = AppStatics.ITEMTYPE_FRAME_CURRENT;
		    					item.mListItemType = AppStatics.LISTITEMTYPE_IMAGE_TEXT;
		    					item.mSettingType = settingType;
		    					item.mText = camFrame.mVisibleName;
		    					// mItemData1 is the loop index, not a running count, so a skipped
		    					// null slot doesn't shift later rows away from their own frame.
		    					item.mItemData1 = i;
		    					
		    					// Frame rows show a drawable resource as thumbnail rather than a
		    					// file.
		    					item.mResId = camFrame.mResThumbId;
	    						
		    					list.add(item);
		    				}
						}
	    			}

	    			{
	    				// The add row and the blank tail row are added even when there is no
	    				// current profile.
	    				ItemBean item = new ItemBean();
	    				item.mType = AppStatics.ITEMTYPE_FRAME_NEW;
	    				item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
						item.mSettingType = settingType;
						
	    				item.mText = this.mAppData.getString(R.string.text_add_new);
						list.add(item);
					}
	    			
	    			if(this.mNeedDummyFlag) {
	    				ItemBean item = new ItemBean();
	    				item.mType = AppStatics.ITEMTYPE_TITLE;
	    				item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
	    				item.mSettingType = settingType;
	    				
						item.mText = " ";
						list.add(item);
	    			}
    			}
    			break;
    		// frame selection tab
    		case AppStatics.SETTINGTYPE_ENUM_NEW_FRAME:
    			{
    				this.setListTitle(this.mAppData.getString(R.string.text_select_frame));
        			{
    					ItemBean item = new ItemBean();
    					// One row whose view is the frame selector itself; this list has no blank
    					// tail row.
    					item.mType = AppStatics.ITEMTYPE_FRAME_TEMPLATE;
    					item.mListItemType = AppStatics.LISTITEMTYPE_FRAMESELECTOR;
						item.mSettingType = settingType;
						
    					item.mText = "";
						list.add(item);
        			}
    			}
    			break;
    		// text parameters of the current frame
    		case AppStatics.SETTINGTYPE_EDIT_FRAME:
    			{
    				ProfileMgr.CamProfile camProfile = this.mAppData.mProfileMgr.getCurrentProfile();
					if(camProfile != null) {
						// Uses the slot saved by the frame tap; if that slot is empty the list
						// stays empty and the title keeps its previous text.
						ProfileMgr.CamFrameMgr.CamFrame camFrame = camProfile.mCamFrameMgr.get(this.mCurrentFrameIndex);
	    				if(camFrame != null){
	        				this.setListTitle(this.mAppData.getString(R.string.text_textparam));

		    				{
		    					ItemBean item = new ItemBean();
		    					item.mType = AppStatics.ITEMTYPE_FRAME_PARAM_TEXT;
		    					item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_TEXT;
								item.mSettingType = settingType;
		    					item.mText = this.mAppData.getString(R.string.text_text);
		    					item.mTextValue = camFrame.mText;
								list.add(item);
							}

		    				{
		    					ItemBean item = new ItemBean();
		    					item.mType = AppStatics.ITEMTYPE_FRAME_PARAM_TEXTCOLOR;
		    					item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_COLOR;
								item.mSettingType = settingType;
		    					item.mText = this.mAppData.getString(R.string.text_color);
		    					// The value column gets the color as a decimal int string, while
		    					// mValue carries it for the row's color palette view.
		    					item.mTextValue = "" + camFrame.mTextColor;
		    					item.mValue = camFrame.mTextColor;
								list.add(item);
							}
        			
		    				{
		    					ItemBean item = new ItemBean();
		    					item.mType = AppStatics.ITEMTYPE_FRAME_PARAM_SHADOWTEXTCOLOR;
		    					item.mListItemType = AppStatics.LISTITEMTYPE_TEXT_COLOR;
								item.mSettingType = settingType;
		    					item.mText = this.mAppData.getString(R.string.text_shadowcolor);
		    					item.mTextValue = "" + camFrame.mTextShadowColor;
		    					item.mValue = camFrame.mTextShadowColor;
								list.add(item);
							}
	        			
		    				if(this.mNeedDummyFlag) {
		    					ItemBean item = new ItemBean();
		    					item.mType = AppStatics.ITEMTYPE_TITLE;
		    					item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
		    					item.mSettingType = settingType;
		    					
								item.mText = " ";
								list.add(item);
		    				}
	    				}
					}
    			}
    			break;

    		// filters of the current preset
    		case AppStatics.SETTINGTYPE_ENUM_FILTER:
    			{
    				this.setListTitle(this.mAppData.getString(R.string.text_selected_filter));

        			ProfileMgr.CamProfile camProfile = this.mAppData.mProfileMgr.getCurrentProfile();
					if(camProfile != null) {
						// One row per effect in the current profile, followed by the change row
						// and the blank tail row.
						int num = camProfile.mEffectParamMgr.size();
						
						for(int i = 0; i < num; i++){
							EffectData.EffectParam effectParam = camProfile.mEffectParamMgr.get(i);
		    				if(effectParam != null){
		    					ItemBean item = new ItemBean();
		    					item.mType = AppStatics.ITEMTYPE_FILTER_CURRENT;
		    					item.mListItemType = AppStatics.LISTITEMTYPE_IMAGE_TEXT;
		    					item.mSettingType = settingType;
		    					item.mText = this.mAppData.getEffectStr(effectParam.mType);
		    					
		    					// mItemData1 is the effect's slot in the profile's effect list,
		    					// used on tap to fetch that EffectParam; mItemData2 keeps its
		    					// effect type.
		    					item.mItemData1 = i;
		    					item.mItemData2 = effectParam.mType;
		    					
		    					// Filter rows show the drawable that AppData maps to the effect
		    					// type.
		    					item.mResId = this.mAppData.getEffectThumbResId(effectParam.mType);
		    					list.add(item);
		    				}
						}
	    			}

	    			{
	    				ItemBean item = new ItemBean();
	    				item.mType = AppStatics.ITEMTYPE_FILTER_NEW;
	    				item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
						item.mSettingType = settingType;
						
	    				item.mText = this.mAppData.getString(R.string.text_change);
						list.add(item);
					}

					if(this.mNeedDummyFlag) {
						ItemBean item = new ItemBean();
						item.mType = AppStatics.ITEMTYPE_TITLE;
						item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
						item.mSettingType = settingType;

						item.mText = " ";
						list.add(item);
					}
    			}
    			break;
    			
    		// image edit: folder list
    		case AppStatics.SETTINGTYPE_IMAGEEDIT_FOLDERLIST:
    			{
        			// Going back to the folders drops the previous image selection and resets its
        			// position to 0.
        			this.releaseEditImageList();
    			
    				this.setListTitle(this.mAppData.getString(R.string.text_select_folder));
    				
    				// mCurrentDir is reset to the data root on each build, so the file list shows
    				// the root until a folder is tapped.
    				String path = AppSettings.getDataPath_Root(false);
    				this.mCurrentDir = path;
        			File[] fileList = ToolFileList.GetFileList(path, false);
        			
        			if(fileList != null){
        				int num = fileList.length;
        				ToolDbg.logout("------------------fililist num = " + num);
        				
        				for(int i=0; i<num; i++){
        					File file = fileList[i];
        					if(file != null){
        						// Only directories become rows; each is labelled by its last path
        						// segment and keeps the full path in mPath.
        						if(file.isDirectory()){
        							String dirpath = file.toString();
            			
        							if(dirpath != null){
        								ItemBean item = new ItemBean();
        								item.mType = AppStatics.ITEMTYPE_FOLDER;
        								item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
        								item.mSettingType = settingType;
        								item.mText = ToolFilePath.splitPath_lastdir(dirpath);
        								item.mPath = dirpath;
        								list.add(item);
        							}
        						}
        					}
        				}
    				}
        			
        			if(this.mNeedDummyFlag) {
        				ItemBean item = new ItemBean();
        				item.mType = AppStatics.ITEMTYPE_TITLE;
        				item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
        				item.mSettingType = settingType;
        				
        				item.mText = " ";
        				list.add(item);
        			}
    			}
    			break;
    			
    		// image edit: file list
    		case AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST:
    			{
    				this.setListTitle(this.mAppData.getString(R.string.text_select_file));

        			// Lists the folder chosen earlier; with no listing only the blank tail row is
        			// added.
        			File[] fileList = ToolFileList.GetFileList(this.mCurrentDir, false);
        			if(fileList != null){
        				int num = fileList.length;
        				int count = 0;
        				
        				for(int i=0; i<num; i++){
        					File file = fileList[i];
        					if(file != null){
        						// Only regular files are listed; subfolders are skipped without
        						// taking a count.
        						if(file.isFile()){
        							String dirpath = file.toString();
            			
        							if(dirpath != null){
        								ItemBean item = new ItemBean();
        								item.mType = AppStatics.ITEMTYPE_FILE;
        								item.mListItemType = AppStatics.LISTITEMTYPE_IMAGE_TEXT_CHECK;
        								// mItemData1 and mValue both take count, the row's
        								// position in this list; the tap, callback and delete
        								// handlers find the row by it.
        								item.mItemData1 = count;
        								item.mValue = count;
        								item.mSettingType = settingType;
        								item.mText = ToolFilePath.splitPath_lastdir(dirpath);
        								item.mPath = dirpath;
        								
        								// Checks are restored from the saved image selection by
        								// exact path, so files picked earlier stay checked when
        								// the list is rebuilt.
        								item.mSelected = this.isExistInEditImageList(dirpath);
        								
        								list.add(item);
        								
        								count++;
        							}
        						}
        					}
        				}
        			}
        			
        			if(this.mNeedDummyFlag) {
        				ItemBean item = new ItemBean();
        				item.mType = AppStatics.ITEMTYPE_TITLE;
        				item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
        				item.mSettingType = settingType;
        				
        				item.mText = " ";
        				list.add(item);
        			}
    			}
    			break;
    			
    		// image edit: preset selection
    		case AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET:
    			{
        			// Opens the image at the current edit position before the preset rows are
        			// listed.
        			this.updateImageEdit();

    				this.setListTitle(this.mAppData.getString(R.string.text_priset));

    				int currentUid = this.mAppData.mImageEditMgr.mCurrentProfileUid;
    				// A UID of 0 or less means no edit preset yet, so the camera's current profile
    				// is taken and stored for later builds.
    				if(currentUid <= 0){
        				currentUid = this.mAppData.mProfileMgr.getCurrentProfileUid();
        				this.mAppData.mImageEditMgr.mCurrentProfileUid = currentUid;
    				}

    				int num = this.mAppData.mProfileMgr.size();
    				for(int i=0; i<num; i++){
    					ProfileMgr.CamProfile camProfile = this.mAppData.mProfileMgr.get(i);
    					if(camProfile != null){
    						ItemBean item = new ItemBean();
    						item.mType = AppStatics.ITEMTYPE_ONE_PRISET_EDIT;
    						item.mListItemType = AppStatics.LISTITEMTYPE_IMAGE_TEXT_RADIO;
    						item.mSettingType = settingType;
    						
    						item.mText = (camProfile.mProfileName == null ? "" : camProfile.mProfileName);
    						item.mItemData1 = camProfile.mUID;
    						
    						// The row matching the edit preset UID starts checked, which may
    						// differ from the camera's current profile.
    						item.mSelected = (currentUid == camProfile.mUID);
    						
    						item.mPath = mAppData.mAppSettings.getThumbPath(camProfile);

    						list.add(item);
    					}
    				}

    				if(this.mNeedDummyFlag) {
    					ItemBean item = new ItemBean();
    					item.mType = AppStatics.ITEMTYPE_TITLE;
    					item.mListItemType = AppStatics.LISTITEMTYPE_SIMPLETEXT;
    					item.mSettingType = settingType;
    					
						item.mText = " ";
						list.add(item);
    				}
    			}
    			break;
    		default:
    			break;
    		}
    		
    		{
    			// Each build wraps the same mItemList in a new adapter; single choice mode lets
    			// the ListView keep at most one row checked.
    			ListAdapter adapter = new ListAdapter(c, list);
    			this.mListView.setAdapter(adapter);
    			this.mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    			
    			this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						ListView listView = (ListView) parent;
						// A null item ends the handler without recording anything.
						final ItemBean item = (ItemBean)listView.getItemAtPosition(position);
						if (item == null) {
							return;
						}

						ToolDbg.logout("item.mType=" + item.mType);
						
						// Recorded for every tap; mItemData1 holds a profile UID only on preset
						// rows and an index or 0 on others.
						mCurrentItemType = item.mType;
						mCurrentUid = item.mItemData1;
						
						switch(item.mType) {
						case AppStatics.ITEMTYPE_PRISET:
							mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_SETCURRENTSETTINGTYPE, AppStatics.SETTINGTYPE_SELECT_PRISET, 0, 0);
							break;
							
						case AppStatics.ITEMTYPE_MARKET:
							mAppData.mCamMain.showMarkewt();
							break;
							
						// select preset
						case AppStatics.ITEMTYPE_ONE_PRISET:
							{
								int profileUid = item.mItemData1;
								// backupProject runs before the profile changes.
								mAppData.mCamMain.backupProject();

								// When started from the widget, the widget is tied to the chosen
								// profile.
								if(mAppData.mExecutedType == AppStatics.EXECUTEDTYPE_WIDGET) {
									mAppData.mThisAppWidget.relateProfile(profileUid);
								}
								
								// The callback is muted while radios are set, so the setChecked
								// calls don't run its preset case and switch the profile a second
								// time.
								mCancelOnUpdateItemListener = true;

								int numList = mItemList.size();
								for(int i=0;i<numList;i++){
									ItemBean _item = mItemList.get(i);
									if(_item != null) {
										boolean sel = false;
										if(_item.mItemData1 == item.mItemData1) {
											sel = true;
										}

										_item.mSelected = sel;

										if(_item.mListViewItem != null){
											if(_item.mListViewItem.mRadioButton != null) {
												_item.mListViewItem.mRadioButton.setChecked(sel);
											}
										}
									}
								}
								
								// The switch and the back command run after the radios are
								// updated; the mute is lifted only afterwards.
								mAppData.mCamMain.changeProfileByUid(item.mItemData1);
								mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_BACKCURRENTSETTINGTYPE, 0, 0, 0);
								
								mCancelOnUpdateItemListener = false;
							}
							break;
							
						// add new preset
						case AppStatics.ITEMTYPE_NEW_PRISET:
							{
    							// Allowed only when canCreateNewProfile passes: the project is
    							// backed up, a new profile is created and made current, tied to
    							// the widget when needed, and its edit list opened; otherwise a
    							// CamMain command is sent.
    							if(mAppData.mAppLicenseMgr.canCreateNewProfile()) {
    								mAppData.mCamMain.backupProject();
    								int uid = mAppData.mProfileMgr.createNewProfile();
    								mAppData.mCamMain.changeProfileByUid(uid);
    								if(mAppData.mExecutedType == AppStatics.EXECUTEDTYPE_WIDGET) {
    									mAppData.mThisAppWidget.relateProfile(uid);
    								}
    								mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_SETCURRENTSETTINGTYPE, AppStatics.SETTINGTYPE_EDIT_PRISET, 0, 0);
    							}
    							else {
    								mAppData.mCamMain.sendCommand(200, 53, 0, 0);
    							}
							}
	    			    	break;
	    			    	
	    			    // preset name
						case AppStatics.ITEMTYPE_PRISET_PARAM_NAME:
							{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										
										// Acts only on OK, and only when the name changed or
										// either side is null.
										if(fOk) {
											ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
											if(camProfile != null) {
												if(	camProfile.mProfileName == null
														|| param.mText == null
														|| !camProfile.mProfileName.equals(param.mText)
														) {
													
    	    										// createSafeProfileName may return null, and then
    	    										// nothing changes.
    	    										String newName = mAppData.mProfileMgr.createSafeProfileName(param.mText);
    	    										
													if(newName != null) {
														// The profile folder is renamed while camProfile
														// still holds the old name, which is the first
														// argument; the field and the row text are updated
														// after.
														mAppData.mAppSettings.renameProfileDirName(camProfile.mProfileName, newName);
		    											camProfile.mProfileName = new String(newName);
		    											
														updateCurrentListTextValue(AppStatics.ITEMTYPE_PRISET_PARAM_NAME, camProfile.mProfileName);
													}
												}
											}
										}
					    	    	return(0);
									}
								};
								
								mAppData.mDlgFactory.mDlgParamsInit.init();
								{
									mAppData.mDlgFactory.mDlgParamsInit.mText = item.mTextValue;
									// The dialog starts with the current name and accepts at most
									// 20 characters.
									mAppData.mDlgFactory.mDlgParamsInit.mMaxTextLength = 20;
								}
								
								mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_INPUTTEXT
				    					, item.mText
				    					, null
				    					, mAppData.mDlgFactory.mDlgParamsInit
				    					, listener
				    					);
							}
							break;
							
						// picture size
						case AppStatics.ITEMTYPE_PRISET_PARAM_PICTURESIZE:
							{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										if(fOk) {
											ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
											if(camProfile != null) {
	    										// Preview is paused before the size changes; the new
	    										// size then goes to the profile, the row, the camera
	    										// view, and the view size is updated.
	    										mAppData.mCamMain.mCamView.setPausePreview();
	    										{
	    	    									// param.mCurrentIndex indexes mListPictureSize, the
	    	    									// same list the choice strings below are built from,
	    	    									// so both line up.
	    	    									CamView.CamCtrlParams.Size s = mAppData.mCamMain.mCamView.mCamCtrlParams.mListPictureSize.get(param.mCurrentIndex);
	    	    									camProfile.mPictureWidth = s.width;
	    	    									camProfile.mPictureHeight = s.height;
	    	    									
	    	    									updateCurrentListTextValue(AppStatics.ITEMTYPE_PRISET_PARAM_PICTURESIZE, AppData.getPictureSizeStr(s.width, s.height));
	    	    									
	    	    									mAppData.mCamMain.mCamView.setPictureSize(s.width, s.height);
	    	    									
	    	    									mAppData.mCamMain.mCamView.updateViewSize();
	    										}
											}
										}
					    	    	return(0);
									}
								};
			    					
			    				ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
			    				int num = mAppData.mCamMain.mCamView.mCamCtrlParams.mListPictureSize.size();
			    				// No dialog when there is no profile or the camera reported no
			    				// sizes.
			    				if(camProfile != null && num > 0) {
									mAppData.mDlgFactory.mDlgParamsInit.init();
									mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[num];
									for(int i=0; i<num; i++) {
										CamView.CamCtrlParams.Size s = mAppData.mCamMain.mCamView.mCamCtrlParams.mListPictureSize.get(i);
			    					
	    								mAppData.mDlgFactory.mDlgParamsInit.mStrList[i]
			    								   								= AppData.getPictureSizeStr(s.width, s.height);
										// Preselects the size equal to the profile's; with no
										// match mCurrentIndex keeps what init() set.
										if(camProfile.mPictureWidth == s.width
												&& camProfile.mPictureHeight == s.height){
											mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = i;
										}
			    					}
				
									mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_SELECTSINGLE
	    									, item.mText
	    									, null
	    									, mAppData.mDlgFactory.mDlgParamsInit
	    									, listener
	    									);
			    				}
							}
							break;
							
						// naming rule
						case AppStatics.ITEMTYPE_PRISET_PARAM_NAMEINGRULE:
							{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										
										if(fOk) {
											ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
											if(camProfile != null) {
												// The prefix goes through fixPathString; a null text
												// stays null.
												camProfile.mPrifix = ProfileMgr.fixPathString(param.mText == null ? null : new String(param.mText));
												// Choice 1 selects NAMINGRULE_TIME and any other
												// choice NAMINGRULE_COUNT, matching the preselection
												// below.
												camProfile.mNamingType = (param.mCurrentIndex == 1 ? ProfileMgr.NAMINGRULE_TIME : ProfileMgr.NAMINGRULE_COUNT);
												updateCurrentListTextValue(AppStatics.ITEMTYPE_PRISET_PARAM_NAMEINGRULE, mAppData.getNamingRuleStr(camProfile.mNamingType));
											}
										}
										
						    	    	return(0);
									}
								};
								
								ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
								if(camProfile != null) {
	    		    				mAppData.mDlgFactory.mDlgParamsInit.init();
	    		    				
	    		    				{
	    		    					int num = 2;
	    		    					
	    		    					mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[num];
	    		    					// Choice strings come from getNamingRuleStr in this fixed
	    		    					// order, so their indices match the mapping in the close
	    		    					// listener.
	    		    					mAppData.mDlgFactory.mDlgParamsInit.mStrList[0] = mAppData.getNamingRuleStr(1);
	    		    					mAppData.mDlgFactory.mDlgParamsInit.mStrList[1] = mAppData.getNamingRuleStr(2);
	    		    				}

    	    						int currentIndex = 0;
    	    						// Preselect choice 1 for TIME and 0 for any other rule.
    	    						if(camProfile.mNamingType == ProfileMgr.NAMINGRULE_TIME){
		    							currentIndex = 1;
		    						}
	    		    				
    	    						mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = currentIndex;
	    		    				mAppData.mDlgFactory.mDlgParamsInit.mText = camProfile.mPrifix;
	    		    				
	    		    				{
	    		    					String msg = mAppData.getString(R.string.text_string_any);
	    		    					
		            					mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_INPUTTEXT_LIST
		            									, item.mText
		            									, msg
		            									, mAppData.mDlgFactory.mDlgParamsInit
		            									, listener
		            									);
	    		    				}
								}
							}
							break;
							
						case AppStatics.ITEMTYPE_PRISET_PARAM_FRAME:
							mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_SETCURRENTSETTINGTYPE, AppStatics.SETTINGTYPE_ENUM_FRAME, 0, 0);
							break;
							
						case AppStatics.ITEMTYPE_PRISET_PARAM_FILTER:
							mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_SETCURRENTSETTINGTYPE, AppStatics.SETTINGTYPE_ENUM_FILTER, 0, 0);
							break;
							
						// cloud service checkboxes
						case AppStatics.ITEMTYPE_PRISET_PARAM_EVERNOTE:
						case AppStatics.ITEMTYPE_PRISET_PARAM_DROPBOX:
							{
		    					// The callback is muted so the setChecked below doesn't run its
		    					// cloud case as well.
		    					mCancelOnUpdateItemListener = true;
		    					
		    					boolean fDisableCheckbox = false;
		    			    	boolean licensed = mAppData.mAppLicenseMgr.isLicensed(100);
		    			    	
		    					int cloudType = ProfileMgr.CLOUDSERVICE_DROPBOX;
		    		    		if(item.mType == AppStatics.ITEMTYPE_PRISET_PARAM_EVERNOTE) {
		    		    			cloudType = ProfileMgr.CLOUDSERVICE_EVERNOTE;
		    		    		}
		    		    		
		    		    		// Toggles the first row of this type. A checked row becomes
		    		    		// unchecked and the service disabled; an unchecked row becomes
		    		    		// checked when licensed, otherwise it stays off, sel stays false
		    		    		// and a CamMain command is sent.
		    		    		boolean sel = false;
    							if(mItemList != null){
    								int numList = mItemList.size();
    								for(int i=0;i<numList;i++){
    									ItemBean _item = mItemList.get(i);
										if(_item != null && _item.mType == item.mType) {
											// enabling needs a license
											if(!licensed && !_item.mSelected) {
												fDisableCheckbox = true;
												break;
											}
											_item.mSelected = !_item.mSelected;
											sel = _item.mSelected;
											
											if(_item.mListViewItem != null){
												if(_item.mListViewItem.mCheckBox != null) {
													_item.mListViewItem.mCheckBox.setChecked(sel);
												}
											}
											break;
    									}
    								}
		    					}
    							// Called in every case, so an unlicensed attempt still writes
    							// false to the profile flag.
    							enableCloudService(cloudType, sel);

		    					mCancelOnUpdateItemListener = false;
		
		    					if(fDisableCheckbox) {
	    							mAppData.mCamMain.sendCommand(200, 50, 0, 100);
		    			    	}
		    				}
							break;
							
						// update thumbnail
						case AppStatics.ITEMTYPE_PRISET_PARAM_THUMB:
							// Only raises the picture buffer's flag; the list is not rebuilt here.
							mAppData.mCamMain.mCamView.mPicDataBuf.mReqFlag_Thumb = true;
							break;
							
						// frame text edit
						case AppStatics.ITEMTYPE_FRAME_CURRENT:
							{
								ProfileMgr.CamFrameMgr.CamFrame camFrame = mAppData.mProfileMgr.getCurrentProfileCamFrame(item.mItemData1);
								// Frames that reject text input don't open an edit list; the slot
								// is stored before the switch because the frame-edit build reads
								// it.
								if(camFrame != null && camFrame.canTextInput()) {
									mCurrentFrameIndex = item.mItemData1;
									mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_SETCURRENTSETTINGTYPE, AppStatics.SETTINGTYPE_EDIT_FRAME, 0, 0);
								}
							}
							break;
							
						// add frame
						case AppStatics.ITEMTYPE_FRAME_NEW:
							{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										ToolDbg.logout("onClose " + fOk);
										
										// Template thumbnails loaded before the dialog are
										// released on any close, OK or not.
										if(mAppData.mFrameTemplateData_frame != null) {
	    									mAppData.mFrameTemplateData_frame.loadThumb(false);
	    								}
										
										if(fOk) {
											ProfileMgr.CamFrameMgr.CamFrame camFrame = mAppData.mProfileMgr.get_CamFrameTemplate(param.mCurrentIndex);
	    									// Templates with a negative license state are ignored;
	    									// others must pass the license check, or a CamMain
	    									// command is sent instead of adding.
	    									if(camFrame != null && camFrame.mLicenseState >= 0){
	    									    boolean licensed = mAppData.mAppLicenseMgr.isLicensed(camFrame.mLicenseState);
	    									    if(!licensed) {
	    								    		mAppData.mCamMain.sendCommand(200, 20, 0, 0);
	    									    }
	    									    else {
	    			    							if(camFrame != null) {
		    			    							ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
		    			    							if(camProfile != null) {
		            			    						ToolDbg.logout("add camFrame  " + camFrame.mType);
		            			
		            			    						// only one frame of type 1 may exist
		            			    						if(camFrame.mType == ProfileMgr.FRAMETYPE_BIG || camFrame.mType == ProfileMgr.FRAMETYPE_UNKNOWN) {
		    				            			    		int num = camProfile.mCamFrameMgr.size();
		    				            			    		// Walks from the end so removing slot i never shifts
		    				            			    		// slots still to be visited.
		    				            			    		for(int i = num-1; i >= 0; i--){
		    				            			    			ProfileMgr.CamFrameMgr.CamFrame _camFrame = camProfile.mCamFrameMgr.get(i);
		    				            			    			if(_camFrame != null && _camFrame.mType == ProfileMgr.FRAMETYPE_BIG) {
		    				            			    				camProfile.mCamFrameMgr.remove(i);
		    				            			    			}
		    				            			    		}
		            			    						}

		    				            			    	switch(camFrame.mType) {
		    				            			    	case ProfileMgr.FRAMETYPE_BIG:
		    				            			    		{
		    				            			    			// A big frame is created from the template and
		    				            			    			// inserted at slot 0, ahead of small frames and
		    				            			    			// stamps.
		    				            			    			camProfile.mCamFrameMgr.add(0, camProfile.mCamFrameMgr.create(camFrame));
		    				            			    		}
		            			    							break;
		            			    						case ProfileMgr.FRAMETYPE_SMALL:
		            			    						case ProfileMgr.FRAMETYPE_STAMP:
		    				            			    		{
		    				            			    			// Small frames and stamps get their size info from
		    				            			    			// the client size, then are placed at the running
		    				            			    			// insert position.
		    				            			    			ProfileMgr.CamFrameMgr.CamFrame camFrameNew = camProfile.mCamFrameMgr.create(camFrame);
		    				                					if(camFrameNew != null) {
		    				                						{
		    				                							int clientWidth = mAppData.getClientWidth();
		    				                							int clientHeight = mAppData.getClientHeight();
		    				                							camFrameNew.updateFrameSizeInfo_Photo(clientWidth, clientHeight);
		    				                						}
		    				                						
		    				                						{
		    				                							float offset = 0.1f;

		    				                							// Two stamp resources use no margin; all others wrap
		    				                							// 0.1 before the edge and restart 0.1 in.
		    				                							switch(camFrame.mResId){
		    				                							case R.drawable.frame_stamp_cool1:
		    				                							case R.drawable.frame_stamp_cool2:
		    				                								offset = 0;
		    				                								break;
		    				                							default:
		    				                								break;
		    				                							}

		    				                							// Only the size is kept from mRectDst; its position
		    				                							// is replaced by the insert position.
		    				                							float w = camFrameNew.mRectDst.width();
		    				                							float h = camFrameNew.mRectDst.height();

		    				                							camFrameNew.mRectDst.left = mFrameInsertPosX;
		    				                							camFrameNew.mRectDst.top = mFrameInsertPosY;

		    				                							camFrameNew.mRectDst.right = camFrameNew.mRectDst.left + w;
		    				                							camFrameNew.mRectDst.bottom = camFrameNew.mRectDst.top + h;

		    				                							// wrap the insert position when it leaves the view
		    				                							if(camFrameNew.mRectDst.right >= 1.0f - offset) {
		    				                								mFrameInsertPosX = 0 + offset;
		    				                								camFrameNew.mRectDst.left = mFrameInsertPosX;
		    				                							}
		    				                							camFrameNew.mRectDst.right = camFrameNew.mRectDst.left + w;

		    				                							if(camFrameNew.mRectDst.bottom >= 1.0f - offset) {
		    				                								mFrameInsertPosY = 0 + offset;
		    				                								camFrameNew.mRectDst.top = mFrameInsertPosY;
		    				                							}
		    				                							camFrameNew.mRectDst.bottom = camFrameNew.mRectDst.top + h;

		    				                							// With width 0.3 and margin 0.1, starting at 0.3,
		    				                							// stamps go to left 0.3, 0.4, 0.5; at 0.6 the right
		    				                							// edge reaches about 0.9, so it moves to 0.1 and the
		    				                							// next starts at 0.2. X and Y wrap independently.
		    				                							mFrameInsertPosX += mFrameInsertAddX;
		    				                							mFrameInsertPosY += mFrameInsertAddY;
		    				                						}

		    				                						camProfile.mCamFrameMgr.add(camFrameNew);
		    				                					}
		            			    						}
		    				            			    		break;
		    				            			    	default:
		    				            			    		break;
		    				            			    	}
		    				            			    	
		    						            			// Sends COMMANDTYPE_UPDATE_CURRENTSETTING with the
		    						            			// frame list type after any add.
		    						            			mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_UPDATE_CURRENTSETTING, AppStatics.SETTINGTYPE_ENUM_FRAME, 0, 0);
		    			    							}
	    			    							}
	    									    }
	    									}
										}
										return(0);
									}
								};
								
								if(mAppData.mFrameTemplateData_frame != null) {
									ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
									if(camProfile != null) {
										// Template thumbnails are loaded only while the selection
										// dialog is open.
										mAppData.mFrameTemplateData_frame.loadThumb(true);
										
										mAppData.mDlgFactory.mDlgParamsInit.init();
										// mDlgSubType tells the tab dialog to show frames.
										mAppData.mDlgFactory.mDlgParamsInit.mDlgSubType = AppStatics.APPPARTS_FRAME;
										
										String title = mAppData.getString(R.string.text_select_frame);
										mAppData.mDlgFactory.showDlg_tabList(title
    											, mAppData.mDlgFactory.mDlgParamsInit
    											, listener);
									}
								}
							}
							break;
							
						// filter parameters
						case AppStatics.ITEMTYPE_FILTER_CURRENT:
							{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										if(fOk) {
											ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
											if(camProfile != null) {
												// The dialog is given the profile's own EffectParam;
												// on OK only the effect manager's update flag is
												// raised.
												camProfile.mEffectParamMgr.setUpdateFlag(true);
											}
										}
										return(0);
									}
								};
								
								int effect_index = item.mItemData1;
								ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
								if(camProfile != null) {
									EffectData.EffectParam effectParam = camProfile.mEffectParamMgr.get(effect_index);
									if(effectParam != null) {
										mAppData.mDlgFactory.showDlg_effectParam(effectParam, listener);
									}
								}
							}
							break;
							
						// change filter
						case AppStatics.ITEMTYPE_FILTER_NEW:
	    					{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										ToolDbg.logout("onClose " + fOk);
										
										if(mAppData.mFrameTemplateData_effect != null) {
	    									mAppData.mFrameTemplateData_effect.loadThumb(false);
	    								}
										
										if(fOk) {
											ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
											if(camProfile != null) {
												// The dialog index maps to an effect type through
												// AppData.getEffectType, and a default parameter set
												// is made for it.
												int type = AppData.getEffectType(param.mCurrentIndex);
					    						EffectData.EffectParam effectParam = mAppData.createEffectParamDefault(type);
					    						
					    						// A parameter set that fails the license check sends
					    						// a CamMain command; otherwise the preview is
					    						// paused, the effect added and the filter list
					    						// rebuilt.
					    						if(effectParam != null
					    								&& !mAppData.mAppLicenseMgr.isLicensed(effectParam.mLicenseType)) {
					    							mAppData.mCamMain.sendCommand(200, 30, 0);
					    						}
					    						else {
        				    						mAppData.mCamMain.mCamView.setPausePreview();
        				    						mAppData.addCurrentEffect(effectParam);
        				    						mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_UPDATE_CURRENTSETTING, AppStatics.SETTINGTYPE_ENUM_FILTER, 0, 0);
					    						}
											}
										}
										
						    		return(0);
									}
								};
								
								if(mAppData.mFrameTemplateData_effect != null) {
									ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
									if(camProfile != null) {
			    						mAppData.mFrameTemplateData_effect.loadThumb(true);
			    						
		    							mAppData.mDlgFactory.mDlgParamsInit.init();
		    							
		    							mAppData.mDlgFactory.mDlgParamsInit.mDlgSubType = AppStatics.APPPARTS_FILTER;
		    							
		    							{
				    						// Preselects the first index whose effect type equals
				    						// 0; with none, the index init() set stays.
				    						int currentType = 0;
				    						
				    						int num = AppData.getEffectNum();
				    						for(int i=0; i<num; i++) {
				    							int type = AppData.getEffectType(i);
				        						if(currentType == type) {
				        							mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = i;
				        							break;
				        						}
				    						}
		    							}
		    							
		    							{
		    								String title = mAppData.getString(R.string.text_select_effect);

		    								mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_FRAMESELECT
		    			    					, title
		    			    					, null
				    	    					, mAppData.mDlgFactory.mDlgParamsInit
				    	    					, listener
				    	    					);
		    							}
									}
								}
							}
							break;
							
						// frame text
						case AppStatics.ITEMTYPE_FRAME_PARAM_TEXT:
							{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {

									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										
										if(fOk) {
											ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
											if(camProfile != null) {
	    										ProfileMgr.CamFrameMgr.CamFrame camFrame = camProfile.mCamFrameMgr.get(mCurrentFrameIndex);
	    										if(camFrame != null){
	    											int textSizeType = 0;

	    											// Choices 0, 1 and 2 map to small, mid and big text;
	    											// any other index stores 0.
	    											switch(param.mCurrentIndex) {
	    											case 0:
	    												textSizeType = ProfileMgr.TEXTSIZE_SMALL;
	    												break;
	    											case 1:
	    												textSizeType = ProfileMgr.TEXTSIZE_MID;
	    												break;
	    											case 2:
	    												textSizeType = ProfileMgr.TEXTSIZE_BIG;
	    												break;
	    											default:
	    												break;
	    											}
	    											camFrame.mTextSizeType = textSizeType;

	    											// A null text is stored as an empty string.
	    											if(param.mText == null){
	    												camFrame.mText = "";
	    											}
	    											else{
	    												camFrame.mText = new String(param.mText);
	    											}

	    											updateCurrentListTextValue(AppStatics.ITEMTYPE_FRAME_PARAM_TEXT, camFrame.mText);
	    										}
											}
										}
										
						    		return(0);
									}
								};
								
	    						ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
	    						if(camProfile != null) {
	    		    				ProfileMgr.CamFrameMgr.CamFrame camFrame = camProfile.mCamFrameMgr.get(mCurrentFrameIndex);
			    					
			    					if(camFrame != null && camFrame.canTextInput()){
										mAppData.mDlgFactory.mDlgParamsInit.init();
										
										{
											// The size choices are listed small, mid, big to match
											// the index mapping in the close listener.
											mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[3];
											
											mAppData.mDlgFactory.mDlgParamsInit.mStrList[0] = mAppData.getString(R.string.text_size_small);
											mAppData.mDlgFactory.mDlgParamsInit.mStrList[1] = mAppData.getString(R.string.text_size_mid);
											mAppData.mDlgFactory.mDlgParamsInit.mStrList[2] = mAppData.getString(R.string.text_size_big);
			    						}
			    		    			
										// Preselect from the frame's size; an unknown size leaves
										// the index init() set.
										switch(camFrame.mTextSizeType){
			    		    			case ProfileMgr.TEXTSIZE_SMALL:
			    		    				mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = 0;
			    		    				break;
			    		    				
			    		    			case ProfileMgr.TEXTSIZE_MID:
			    		    				mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = 1;
			    		    				break;

			    		    			case ProfileMgr.TEXTSIZE_BIG:
			    		    				mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = 2;
			    		    				break;
			    		    			default:
			    		    				break;
			    		    			}
			    		    			
			    		    			mAppData.mDlgFactory.mDlgParamsInit.mText = camFrame.mText;
			    		    			
			    		    			{
			    		    				String msg = null;
			    		    				
			        		    			mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_INPUTTEXT_LIST
			            						, item.mText
			            						, msg
			            						, mAppData.mDlgFactory.mDlgParamsInit
			            						, listener
			            						);
			    		    			}
			    					}
			    				}
							}
		    				break;
		    				
		    			// frame text color / shadow color
						case AppStatics.ITEMTYPE_FRAME_PARAM_TEXTCOLOR:
						case AppStatics.ITEMTYPE_FRAME_PARAM_SHADOWTEXTCOLOR:
							{
								DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {

									@Override
									public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
										
										if(fOk) {
											ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
											if(camProfile != null) {
	    										ProfileMgr.CamFrameMgr.CamFrame camFrame = camProfile.mCamFrameMgr.get(mCurrentFrameIndex);
	    										if(camFrame != null){
	    											// The picker was opened with the row's item type,
	    											// which the listener reads back as mDlgSubType to
	    											// choose text or shadow color.
	    											switch(param.mDlgSubType) {
	    											case AppStatics.ITEMTYPE_FRAME_PARAM_TEXTCOLOR:
	    												camFrame.mTextColor = param.mColor;
	    												break;
	    											case AppStatics.ITEMTYPE_FRAME_PARAM_SHADOWTEXTCOLOR:
	    												camFrame.mTextShadowColor = param.mColor;
	    												break;
	    											default:
	    												break;
	    											}
	    											// Refreshes the matching row's palette with the
	    											// picked color.
	    											updateCurrentListValue(param.mDlgSubType, param.mColor);
	    										}
											}
										}
										
						    		return(0);
									}
								};
								
	    						ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
	    						if(camProfile != null) {
	    		    				ProfileMgr.CamFrameMgr.CamFrame camFrame = camProfile.mCamFrameMgr.get(mCurrentFrameIndex);
			    					
			    					if(camFrame != null){
			   			    			int color = 0;
										switch(item.mType) {
										case AppStatics.ITEMTYPE_FRAME_PARAM_TEXTCOLOR:
											color = camFrame.mTextColor;
											break;
										case AppStatics.ITEMTYPE_FRAME_PARAM_SHADOWTEXTCOLOR:
											color = camFrame.mTextShadowColor;
											break;
										default:
											break;
										}
		    							
		    							mAppData.mDlgFactory.showDlg_colorPicker(item.mType
		    	    							, color
		    	    							, mAppData.getString(R.string.text_color)
		    	    							, listener
		    	    							);
			    					}
			    				}
							}
		    				break;
		    				
						// image edit: folder
						case AppStatics.ITEMTYPE_FOLDER:
							{
								// mCurrentDir must be set before the file list (setting type 310)
								// is built, since buildList reads it there. The edit preset is
								// looked up by the folder's last path segment; a folder named after
								// no preset takes the camera's current preset.
								if(item.mPath != null) {
	    							mCurrentDir = new String(item.mPath);
	    							
	    							mAppData.mImageEditMgr.mCurrentProfileUid = mAppData.mProfileMgr.searchUidExistProfileName(ToolFilePath.splitPath_lastdir(mCurrentDir));
	    							if(mAppData.mImageEditMgr.mCurrentProfileUid <= 0) {
	    								mAppData.mImageEditMgr.mCurrentProfileUid = mAppData.mProfileMgr.getCurrentProfileUid();
	    							}
	    							
	    							ToolDbg.logout("mCurrentDir = " + mCurrentDir);
	    							ToolDbg.logout("name = " + ToolFilePath.splitPath_lastdir(mCurrentDir));
	    							ToolDbg.logout("mCurrentProfileUid = " + mAppData.mImageEditMgr.mCurrentProfileUid);
	    							
    								mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_SETCURRENTSETTINGTYPE, AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST, 0, 0);
								}
							}
							break;
							
						// image edit: file checkbox
						case AppStatics.ITEMTYPE_FILE:
		    				{
		    					// Toggles the row whose mValue matches the tapped one, with the
		    					// callback muted so its file case doesn't run too.
		    					mCancelOnUpdateItemListener = true;
    							if(mItemList != null){
    								int numList = mItemList.size();
    								for(int i=0;i<numList;i++){
    									ItemBean _item = mItemList.get(i);
										if(_item != null && _item.mType == item.mType
												&& _item.mValue == item.mValue) {
											boolean sel = !_item.mSelected;
											_item.mSelected = sel;
											
											if(_item.mListViewItem != null){
												if(_item.mListViewItem.mCheckBox != null) {
													_item.mListViewItem.mCheckBox.setChecked(sel);
												}
											}
											break;
    									}
    								}
		    					}
		    					
		        				mCancelOnUpdateItemListener = false;
		    				}
							break;
							
						// image edit: preset
						case AppStatics.ITEMTYPE_ONE_PRISET_EDIT:
		    				{
		    					ToolDbg.logout("-- sel ");
		    					// Same radio update as the callback's image-edit case;
		    					// updateImageEdit then reopens the current image after the UID is
		    					// stored.
		    					mCancelOnUpdateItemListener = true;
								if(mItemList != null){
									int numList = mItemList.size();
									ToolDbg.logout("-- numList= " + numList);
									for(int i=0;i<numList;i++){
										ItemBean _item = mItemList.get(i);
										ToolDbg.logout("-- _item " + i + "  uid=" + _item.mItemData1);
										if(_item != null && _item.mType == item.mType) {
											boolean sel = (_item.mItemData1 == item.mItemData1);
											_item.mSelected = sel;
											ToolDbg.logout("sel=" + sel);
											
											if(sel) {
												int uid = _item.mItemData1;
												mAppData.mImageEditMgr.mCurrentProfileUid = uid;
											}
				    						
				    						if(_item.mListViewItem != null){
					    						if(_item.mListViewItem.mRadioButton != null) {
					    							_item.mListViewItem.mRadioButton.setChecked(sel);
					    							ToolDbg.logout("radio " + sel);
					    						}
				    						}
										}
									}
								}
								mCancelOnUpdateItemListener = false;

								updateImageEdit();
		    				}
		    				break;
		    				
						default:
							break;
						}
					}
				});
				
		    	// Returning true for every long press consumes it, so the tap listener doesn't
		    	// also fire.
		    	this.mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		            @Override
		            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		            	ListView listView = (ListView) parent;
						final ItemBean item = (ItemBean)listView.getItemAtPosition(position);
						if(item != null){
							switch(item.mType){
							// preset: select and show submenu
							case AppStatics.ITEMTYPE_ONE_PRISET:
								{
									// Selects and switches to the pressed profile like a tap, but
									// without backupProject or the back command, and then opens
									// the action menu.
									mCancelOnUpdateItemListener = true;
									
    	        					int numList = mItemList.size();
    	        					for(int i=0;i<numList;i++){
    	        						ItemBean _item = mItemList.get(i);
    	        						if(_item != null) {
    	        							boolean sel = false;
    	        							if(_item.mItemData1 == item.mItemData1) {
    	        								sel = true;
    	        							}

    	        							_item.mSelected = sel;

    	        							if(_item.mListViewItem != null){
    	        								if(_item.mListViewItem.mRadioButton != null) {
    	        									_item.mListViewItem.mRadioButton.setChecked(sel);
    	        								}
    	        								if(_item.mListViewItem.mCheckBox != null) {
    	        									_item.mListViewItem.mCheckBox.setChecked(sel);
    	        								}
    	        							}
    	        						}
    	        					}
    	        				
    	        					// invalidateViews redraws the rows after their checks changed.
    	        					if(mListView != null){
    	        						mListView.invalidateViews();
    	        					}

									mAppData.mCamMain.changeProfileByUid(item.mItemData1);
									
									// Set before showSubMenu, which builds its entries from
									// mCurrentItemType and sends mCurrentUid for removal.
									mCurrentItemType = item.mType;
									mCurrentUid = item.mItemData1;
									
									showSubMenu(item.mText);

									mCancelOnUpdateItemListener = false;
								}
								break;
								
							case AppStatics.ITEMTYPE_PRISET_PARAM_FILTER:
								{
									ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
									if(camProfile != null) {
										EffectData.EffectParam effectParam = camProfile.mEffectParamMgr.get(0);
										if(effectParam != null) {
											int effectType = effectParam.mType;
										}
									}
								}
								break;
								
							// frame: delete menu
							case AppStatics.ITEMTYPE_FRAME_CURRENT:
								{
									DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
										@Override
										public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
											
											if(fOk) {
												// The frame slot travels to the close listener in
												// mDlgSubType; OK removes that slot and sends
												// COMMANDTYPE_UPDATE_CURRENTSETTING.
												int index = param.mDlgSubType;
												ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
												if(camProfile != null) {
													camProfile.mCamFrameMgr.remove(index);

													mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_UPDATE_CURRENTSETTING, 0, 0, 0);
												}
											}
											return(0);
										}
									};
								
									ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
									if(camProfile != null) {
										ProfileMgr.CamFrameMgr.CamFrame camFrame = camProfile.mCamFrameMgr.get(item.mItemData1);
										if(camFrame != null) {
											mAppData.mDlgFactory.mDlgParamsInit.init();
											
											mAppData.mDlgFactory.mDlgParamsInit.mDlgSubType = item.mItemData1;

											mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[1];
											
											mAppData.mDlgFactory.mDlgParamsInit.mStrList[0] = mAppData.getString(R.string.text_delete);
											
											String msg = null;
											
											mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_SUBMENU
			    								, item.mText
			    								, msg
			    								, mAppData.mDlgFactory.mDlgParamsInit
			    								, listener
			    								);
										}
									}
								}
								break;
								
							// image edit folder: delete menu
							case AppStatics.ITEMTYPE_FOLDER:
								{
									DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
										@Override
										public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
											// The folder path travels in mUserStrParam; OK deletes
											// it, shows a toast for success or failure and sends
											// the update command.
											if(fOk && param != null && param.mUserStrParam != null) {
												int msgId;
												if(ToolFilePath.deleteDirOrFile(param.mUserStrParam)) {
													msgId = R.string.text_msg_delete_dir;
												}
												else {
													msgId = R.string.text_takephoto_result_error;
												}
												Tools.showToast(msgId, mAppData.mCamActivity);
												mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_UPDATE_CURRENTSETTING);
											}
											return(0);
										}
									};
									
									mAppData.mDlgFactory.mDlgParamsInit.init();
									mAppData.mDlgFactory.mDlgParamsInit.mDlgSubType = item.mItemData1;
									mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[1];
									mAppData.mDlgFactory.mDlgParamsInit.mStrList[0] = mAppData.getString(R.string.text_delete);
									mAppData.mDlgFactory.mDlgParamsInit.mUserStrParam = item.mPath;
									
									String msg = null;
									mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_SUBMENU
											, item.mText
											, msg
											, mAppData.mDlgFactory.mDlgParamsInit
											, listener
											);
								}
								break;
								
							// image edit file: delete menu
							case AppStatics.ITEMTYPE_FILE:
								{
									DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {
										@Override
										public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
											if(fOk && param != null && param.mUserStrParam != null) {
												int msgId;
												if(ToolFilePath.deleteDirOrFile(param.mUserStrParam)) {
													msgId = R.string.text_msg_delete_file;
												}
												else {
													msgId = R.string.text_takephoto_result_error;
												}
												Tools.showToast(msgId, mAppData.mCamActivity);
												mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_UPDATE_CURRENTSETTING);
											}
											return(0);
										}
									};
									
									mAppData.mDlgFactory.mDlgParamsInit.init();
									mAppData.mDlgFactory.mDlgParamsInit.mDlgSubType = item.mItemData1;
									mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[1];
									mAppData.mDlgFactory.mDlgParamsInit.mStrList[0] = mAppData.getString(R.string.text_delete);
									// Same flow as the folder menu, for a single file path.
									mAppData.mDlgFactory.mDlgParamsInit.mUserStrParam = item.mPath;
									
									String msg = null;
									mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_SUBMENU
											, item.mText
											, msg
											, mAppData.mDlgFactory.mDlgParamsInit
											, listener
											);
								}
								break;
								
							default:
								break;
							}
						}

		    			return true;
		    		}
				});
    		}

    		// Recorded last, so code that reads it during the build still sees the previous type.
    		this.mCurrentSettingType = settingType;
		}
	}

	/**
	 * Sets mValue on the first row of the given type and, when that row has a view, its palette
	 * color; then redraws the rows.
	 */
	private void updateCurrentListValue(int type, int value){
		
		if(this.mItemList != null){
			
			int numList = this.mItemList.size();
			for(int i=0;i<numList;i++){
				ItemBean item = this.mItemList.get(i);
				if(item.mType == type) {
					item.mValue = value;
	    			
    				if(item.mListViewItem != null) {
    					switch(type) {
    					case AppStatics.ITEMTYPE_FRAME_PARAM_TEXTCOLOR:
    					case AppStatics.ITEMTYPE_FRAME_PARAM_SHADOWTEXTCOLOR:
    						if(item.mListViewItem.mColorPaletteView != null) {
    							item.mListViewItem.mColorPaletteView.setColor(value);
    						}
    						break;
    					default:
    						break;
    					}
    				}
	    			break;
				}
			}

			if(this.mListView != null){
				this.mListView.invalidateViews();
			}
		}
	}

	/**
	 * Writes newText, null as empty, into the first row of the type and into its value TextView,
	 * then redraws the list.
	 */
	private void updateCurrentListTextValue(int type, String newText){
		
		if(this.mItemList != null){
			String item_text = newText;
			if(item_text == null) {
				item_text = "";
			}
			
			int numList = this.mItemList.size();
			for(int i=0;i<numList;i++){
				ItemBean item = this.mItemList.get(i);
				if(item.mType == type) {
					item.mTextValue = item_text;
	    			
					if(item.mListViewItem != null) {
						// Index 1 is the value column, the one getView fills from mTextValue.
						TextView textview = item.mListViewItem.getTextView(1);
						textview.setText(item_text);
					}
	    			break;
				}
			}

			if(this.mListView != null){
				this.mListView.invalidateViews();
			}
		}
	}

	/**
	 * Opens the file of the current edit-image entry through mImageEditMgr.startFile_prseted and
	 * returns its result; false when there is no entry at the position.
	 */
	public boolean updateImageEdit() {
		boolean ret = false;
		
		if(this.mAppData == null || this.mAppData.mImageEditMgr == null){
			return ret;
		}
		
		ItemBean item = this.getCurrentEditImageItem();
		if(item != null) {
			ret = this.mAppData.mImageEditMgr.startFile_prseted(item.mPath);
		}
		
		return ret;
	}
	
	public ItemBean getCurrentEditImageItem() {
		ItemBean ret = null;
		
		if(this.mItemList_EditImage != null){
			int num = this.mItemList_EditImage.size();
			// The position must be within 0..size-1; with 3 entries, position 3 or -1 gives null.
			if(num - 1 >= this.mCurrentPos_EditImage && this.mCurrentPos_EditImage >= 0){
				ret = this.mItemList_EditImage.get(this.mCurrentPos_EditImage);
			}
		}
		
		return ret;
	}
	
	/**
	 * Steps the edit position forward or back with wrap-around, reopens the image and returns the
	 * new position; -1 when the selection is missing or empty.
	 */
	public int moveEditImageList(boolean next) {
		int ret = -1;
		
		if(this.mItemList_EditImage != null){
			int num = this.mItemList_EditImage.size();
			if(num > 0){
				if(next) {
					mCurrentPos_EditImage++;
					// With 3 entries, next from 2 goes to 0 and previous from 0 goes to 2.
					if(mCurrentPos_EditImage > num - 1){
						mCurrentPos_EditImage = 0;
					}
				}
				else {
					mCurrentPos_EditImage--;
					if(mCurrentPos_EditImage < 0){
						mCurrentPos_EditImage = num - 1;
					}
				}
				
				// Covers a position that was negative before a forward step: -5 moves to -4,
				// passes the wrap test, and is set to 0 here.
				if(mCurrentPos_EditImage < 0){
					mCurrentPos_EditImage = 0;
				}
				
				this.updateImageEdit();
				
				ret = this.mCurrentPos_EditImage;
			}
		}
		
		return ret;
	}

	/**
	 * Sets the edit position without opening the image; out-of-range positions return -1 and leave
	 * it unchanged.
	 */
	public int setEditImageList_currentPos(int pos) {
		int ret = -1;
		
		if(this.mItemList_EditImage != null){
			int num = this.mItemList_EditImage.size();
			if(num - 1 >= pos && pos >= 0){
				this.mCurrentPos_EditImage = pos;
				
				ret = this.mCurrentPos_EditImage;
			}
		}
		
		return ret;
	}

	/**
	 * Rebuilds the edit-image selection from the checked file rows and returns its size; returns 0
	 * without touching anything unless the file list is current.
	 */
	public int updateEditImageList() {
		int ret = 0;

		if(this.mCurrentSettingType != AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST) {
			return ret;
		}
		
		// Old copies are released first, so their bitmaps are recycled and the position restarts
		// at 0.
		this.releaseEditImageList();
		
		if(this.mItemList_EditImage == null){
			this.mItemList_EditImage = new ArrayList<ItemBean>();
		}
		
		{
			if(this.mItemList_EditImage != null && this.mItemList != null){
				this.mItemList_EditImage.clear();
				
				int num = this.mItemList.size();
				for(int i=0; i<num; i++) {
					ItemBean item = this.mItemList.get(i);
					// Keeps list order, and only files that still exist are taken.
					if(item != null && item.mSelected && item.mPath != null) {
	    		    	if(ToolFilePath.isExist(item.mPath)) {
	    		    		ItemBean _item = new ItemBean();
	    		    		// Each entry is a copy with a thumbnail bitmap of its own (see copy()).
	    		    		_item.copy(item);
	    		    		this.mItemList_EditImage.add(_item);
	    		    	}
					}
				}
			}
	    		
			if(this.mItemList_EditImage != null){
				ret = this.mItemList_EditImage.size();
			}
		}
		
		return ret;
	}

	/**
	 * Releases each entry, which recycles its bitmap and stops its loader, then empties the list
	 * and resets the position.
	 */
	public void releaseEditImageList() {
		if(this.mItemList_EditImage != null){
			int num = this.mItemList_EditImage.size();
			
			for(int i=0; i<num; i++) {
				ItemBean item = this.mItemList_EditImage.get(i);
				if(item != null) {
					item.release();
				}
			}
			
			this.mItemList_EditImage.clear();
			this.mCurrentPos_EditImage = 0;
		}
	}

	/**
	 * Exact string match of path against the selected entries; a null path gives false.
	 */
	public boolean isExistInEditImageList(String path) {
		boolean ret = false;
		
		if(this.mItemList_EditImage != null && path != null) {
			int num = this.mItemList_EditImage.size();
			for(int i=0; i<num; i++) {
				ItemBean item = this.mItemList_EditImage.get(i);
				if(item != null) {
					if(item.mPath != null) {
						if(item.mPath.equals(path)) {
							ret = true;
							break;
						}
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Releases and removes every row; the loader count is zeroed because released rows no longer
	 * post refreshes.
	 */
	private void releaseItemList(){
		if(this.mItemList != null){
			int num = this.mItemList.size();
			
			for(int i=0; i<num; i++) {
				ItemBean item = this.mItemList.get(i);
				if(item != null) {
					item.release();
				}
			}
			
			this.mItemList.clear();
		}
		// Loaders still running decrement after this, which decThumbLoadThreadCount keeps from
		// going below 0.
		this.mThumbLoadThreadCount = 0;
	}
	
	/**
	 * These helpers lock the SettingListViewMgr instance, which the loaders of every row share.
	 */
	private synchronized int getmThumbLoadThreadCount(){
		return this.mThumbLoadThreadCount;
	}
	
	private synchronized void incThumbLoadThreadCount(){
		this.mThumbLoadThreadCount++;
	}
	private synchronized void decThumbLoadThreadCount(){
		this.mThumbLoadThreadCount--;
		// Clamped so a loader that outlives releaseItemList's reset can't push the count negative.
		if(this.mThumbLoadThreadCount < 0){
			this.mThumbLoadThreadCount = 0;
		}
	}

	/**
	 * Tells the current adapter its data changed so visible rows are rebuilt; it runs through the
	 * Handler on that Handler's thread.
	 */
	private void updateListView() {
		if(this.mListView != null) {
			ListAdapter adapter = (ListAdapter)mListView.getAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Shows a list dialog of actions for the last pressed row; only preset rows have entries, so
	 * other types return false. Returns true once the dialog is shown.
	 */
	private boolean showSubMenu(String title) {
		boolean ret = false;
		
		if(this.mAppData == null || this.mListView == null) {
			return ret;
		}
		
		Context c = this.mListView.getContext();
		if(c == null) {
			return ret;
		}
		
		String[] str_items = null;
		switch(this.mCurrentItemType) {
		case AppStatics.ITEMTYPE_ONE_PRISET:
			str_items = new String[] {
					this.mAppData.getString(R.string.text_edit)
					, this.mAppData.getString(R.string.text_delete)
			};
			break;
		default:
			break;
		}
		
		if(str_items == null) {
			return ret;
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
    	
		if(title != null) {
			alertDialogBuilder.setTitle(title);
		}
		
        alertDialogBuilder.setItems(str_items,
        	new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(
                		DialogInterface dialog, int which) {
        			ToolDbg.logout("onClick -> " + which);
            		
        			switch(mCurrentItemType) {
            		case AppStatics.ITEMTYPE_ONE_PRISET:
            			// Entry 0 backs up the project and opens the preset edit list; entry 1
            			// sends the remove command with the pressed preset's UID.
            			switch(which) {
            			// edit
            			case 0:
            				mAppData.mCamMain.backupProject();
        					mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_SETCURRENTSETTINGTYPE, AppStatics.SETTINGTYPE_EDIT_PRISET, 0, 0);
            				break;
            				
            			// delete
            			case 1:
            				mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_REMOVE_PRISET, mCurrentUid, 0, 0);
            				break;
            				
            			default:
            				break;
        				}
            			break;
            		default:
            			break;
                	}
        		}
        	});

    	alertDialogBuilder.setNegativeButton(
    			"Cancel",
            	new DialogInterface.OnClickListener() {
            		@Override
            		public void onClick(
            				DialogInterface dialog, int which) {
            		}
            	});

    	alertDialogBuilder.show();
    	ret = true;
    	
    	return ret;
	}

	/**
	 * Writes enable into the current profile's flag for the service type and, when enabling, opens
	 * the account dialog if that service lacks a username or password. Returns false only when
	 * mAppData or the service list is null.
	 */
	public boolean enableCloudService(int type, boolean enable) {
		boolean ret = false;
		
		if(this.mAppData == null || this.mAppData.mProfileMgr.mCloudServiceList == null) {
			return ret;
		}
		
		{
			ProfileMgr.CamProfile camProfile = this.mAppData.mProfileMgr.getCurrentProfile();
			if(camProfile != null) {
				switch(type) {
				case ProfileMgr.CLOUDSERVICE_EVERNOTE:camProfile.mEnableEvernote = enable;break;
				case ProfileMgr.CLOUDSERVICE_DROPBOX:camProfile.mEnableDropbox = enable;break;
				default:break;
				}
			}
		}
		
		if(enable) {
			int num = this.mAppData.mProfileMgr.mCloudServiceList.size();
			boolean showSetting = false;
			
			// ask for the account when no credentials are stored
			for(int i=0; i<num; i++) {
    			ProfileMgr.CloudService svc = this.mAppData.mProfileMgr.mCloudServiceList.get(i);
    			if(svc != null) {
    				if(svc.mType == type) {
    					showSetting = true;

    					// Both username and password must be non-empty to skip the dialog; a
    					// stored password with an empty username still opens it. A type with no
    					// service entry opens nothing.
    					if(svc.mPassword != null && svc.mPassword.length() > 0) {
    						if(svc.mUsername != null && svc.mUsername.length() > 0) {
    							showSetting = false;
    						}
    					}
					
    					if(showSetting) {
    						break;
    					}
    				}
    			}
			}
			
			if(showSetting) {
				this.settingAccount(type);
			}
		}
		
		ret = true;

		return ret;
	}
	
	/**
	 * Opens the account dialog for the first service of this type, prefilled with its username and
	 * password; returns what showDlg returns, or false when no service has that type.
	 */
	public boolean settingAccount(int type) {
		
		ToolDbg.logout("settingAccount " + type);
		
		boolean ret = false;
		
		if(this.mAppData == null || this.mAppData.mProfileMgr.mCloudServiceList == null) {
			return ret;
		}
		
		int num = this.mAppData.mProfileMgr.mCloudServiceList.size();
		for(int i=0; i<num; i++) {
			ProfileMgr.CloudService svc = this.mAppData.mProfileMgr.mCloudServiceList.get(i);
			if(svc != null) {
				if(svc.mType == type) {
					ToolDbg.logout("svc.mType=" + svc.mType);
					
					DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener() {

    					@Override
    					public int onClose(int dlgType, DlgFactory.DlgParams param, boolean fOk) {
    						
    						if(fOk) {
    							int num = mAppData.mProfileMgr.mCloudServiceList.size();
    							for(int i=0; i<num; i++) {
                					ProfileMgr.CloudService svc = mAppData.mProfileMgr.mCloudServiceList.get(i);
                					if(svc != null) {
	                					// The service type travels in mUserParam; OK copies field
	                					// 0 into the username and field 1 into the password of
	                					// each service of that type, nulls staying null.
	                					if(param.mUserParam == svc.mType) {
	                						if(param.mStrList[0] != null) {
    	                						svc.mUsername = new String(param.mStrList[0]);
	                						}
	                						else {
	                							svc.mUsername = null;
	                						}
	                						
	                						if(param.mStrList[1] != null) {
    	                						svc.mPassword = new String(param.mStrList[1]);
	                						}
	                						else {
	                							svc.mPassword = null;
	                						}
	                					}
	                				}
            					}

    							// Called after every OK, once the credentials are stored.
    							mAppData.loginDropbox();
        					}
    					    	
	    					return 0;
	    				}
        			};
    				
					this.mAppData.mDlgFactory.mDlgParamsInit.init();
					{
						this.mAppData.mDlgFactory.mDlgParamsInit.mUserParam = svc.mType;
						
						this.mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[2];
						
						this.mAppData.mDlgFactory.mDlgParamsInit.mTitleList = new String[2];
						
						this.mAppData.mDlgFactory.mDlgParamsInit.mStrList[0] = svc.mUsername;
						this.mAppData.mDlgFactory.mDlgParamsInit.mStrList[1] = svc.mPassword;
						
						this.mAppData.mDlgFactory.mDlgParamsInit.mTitleList[0] = this.mAppData.getString(R.string.text_account);
						this.mAppData.mDlgFactory.mDlgParamsInit.mTitleList[1] = this.mAppData.getString(R.string.text_password);
					}

					{
						String title = null;
						
    					// The title depends on the service type and stays null for any other type.
    					switch(svc.mType) {
	    				case ProfileMgr.CLOUDSERVICE_EVERNOTE:
	    					title = this.mAppData.getString(R.string.text_setting_evernote);
	    					break;
	    				case ProfileMgr.CLOUDSERVICE_DROPBOX:
    	    				title = this.mAppData.getString(R.string.text_setting_dropbox);
    	    				break;
	    				default:
	    					break;
    					}
						
    					ToolDbg.logout("title=" + title);
    					
    					ret = this.mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_ACCOUNT
    	    					, title
    	    					, null
    	    					, this.mAppData.mDlgFactory.mDlgParamsInit
    	    					, listener
    	    					);
					}
					
					return ret;
				}
			}
		}
		
		return ret;
	}
    
	public int getCurrentSettingType() {
		return this.mCurrentSettingType;
	}

	/**
	 * Returns the list to go back to from the current one, or 0 at the root and for types with no
	 * parent listed. The frame-edit and new-frame lists both lead back to the frame list; the
	 * folder list gives 0.
	 */
	public int getBackedSettingType() {
		int ret = 0;
		
		int current = this.getCurrentSettingType();
		
		if(current != this.mTopSettingType) {
			switch(current) {
			case AppStatics.SETTINGTYPE_SELECT_PRISET:
				ret = AppStatics.SETTINGTYPE_TOP;
				break;
			case AppStatics.SETTINGTYPE_EDIT_PRISET:
				ret = AppStatics.SETTINGTYPE_SELECT_PRISET;
				break;
			case AppStatics.SETTINGTYPE_ENUM_FRAME:
				ret = AppStatics.SETTINGTYPE_EDIT_PRISET;
				break;
			case AppStatics.SETTINGTYPE_ENUM_NEW_FRAME:
				ret = AppStatics.SETTINGTYPE_ENUM_FRAME;
				break;
			case AppStatics.SETTINGTYPE_EDIT_FRAME:
				ret = AppStatics.SETTINGTYPE_ENUM_FRAME;
				break;
			case AppStatics.SETTINGTYPE_ENUM_FILTER:
				ret = AppStatics.SETTINGTYPE_EDIT_PRISET;
				break;
			case AppStatics.SETTINGTYPE_ENUM_NEW_FILTER:
				ret = AppStatics.SETTINGTYPE_EDIT_PRISET;
				break;
			case AppStatics.SETTINGTYPE_EDIT_FILTER:
				ret = AppStatics.SETTINGTYPE_ENUM_NEW_FILTER;
				break;
			case AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST:
				ret = AppStatics.SETTINGTYPE_IMAGEEDIT_FOLDERLIST;
				break;
			case AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET:
				ret = AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST;
				break;
			default:
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Model of one list row. mItemData1 holds a profile UID on preset rows, a slot index on frame
	 * and filter rows and a file position on file rows; mValue holds a color or a file position.
	 */
	public class ItemBean {
    	public int		mType = 0;
    	public int		mSettingType = 0;
    	public int		mListItemType = 0;
    	public String	mText = null;
    	public String	mTextSub = null;
    	public String	mTextValue = null;
    	public int		mValue = 0;
    	public boolean	mSelected = false;
    	public boolean	mProtected = false;
    	public int		mItemData1 = 0;
    	public int		mItemData2 = 0;
    	public String	mPath = null;
    	public int		mResId = 0;
    	/**
    	 * View created for this item by the newest getView call; other methods update checks and
    	 * values through it.
    	 */
    	public ListViewItem mListViewItem = null;
    	/**
    	 * Thumbnail loaded by ThumbLostThread for file rows; recycled on release.
    	 */
    	public Bitmap	mThumbBmp = null;
    	
    	/**
    	 * Cleared by release(); loaders and their posted refreshes stop when they see it false.
    	 */
    	private boolean	mEnableThis = true;
    	
    	/**
    	 * Replaces this item's contents with a copy of item; a null item just clears it.
    	 */
    	public void copy(ItemBean item) {
    		// release(true) recycles any old bitmap but keeps mEnableThis, so the copy stays
    		// active.
    		this.release(true);
    		
    		if(item != null) {
    			this.mType = item.mType;
    			this.mSettingType = item.mSettingType;
    			this.mListItemType = item.mListItemType;
    			this.mText = (item.mText == null ? null : new String(item.mText));
    			this.mTextSub = (item.mTextSub == null ? null : new String(item.mTextSub));
    			this.mTextValue = (item.mTextValue == null ? null : new String(item.mTextValue));
    			this.mValue = item.mValue;
    			this.mSelected = item.mSelected;
    			this.mProtected = item.mProtected;
    			this.mItemData1 = item.mItemData1;
    			this.mItemData2 = item.mItemData2;
    			this.mPath = (item.mPath == null ? null : new String(item.mPath));
    			this.mResId = item.mResId;
    			this.mListViewItem = item.mListViewItem;
    			// The copy shares the row view with the source but takes its own thumbnail
    			// bitmap, since release() recycles the bitmap of the item released.
    			this.mThumbBmp = (item.mThumbBmp == null ? null : item.mThumbBmp.copy(Bitmap.Config.ARGB_8888, false));
    			
    			this.mEnableThis = item.mEnableThis;
    		}
    	}
    	
    	public void release() {
    		this.release(false);
    	}
    	
    	/**
    	 * Clears every field and recycles the thumbnail; with inner false the item is also marked
    	 * dead.
    	 */
    	public void release(boolean inner) {
    		if(!inner) {
    			this.mEnableThis = false;
    		}
    		
    		this.mType = 0;
    		this.mSettingType = 0;
    		this.mListItemType = 0;
    		this.mText = null;
    		this.mTextSub = null;
    		this.mTextValue = null;
    		this.mValue = 0;
    		this.mSelected = false;
    		this.mProtected = false;
    		this.mItemData1 = 0;
    		this.mItemData2 = 0;
    		this.mPath = null;
    		this.mResId = 0;
    		this.mListViewItem = null;
    		
    		if(this.mThumbBmp != null) {
    			try{
    				// recycle is wrapped so a failure still lets the field be cleared.
    				this.mThumbBmp.recycle();
    			}
    			catch(Exception e) {}
    			this.mThumbBmp = null;
    		}
    	}
    	
    	/**
    	 * Starts a loader only when there is a path and no thumbnail yet; returns true when the
    	 * thread was started.
    	 */
    	public boolean startThumbLoad() {
    		boolean ret = false;
    		if(this.mThumbBmp == null) {
    			if(this.mPath != null) {
					try {
						ThumbLostThread t = new ThumbLostThread();
						// Minimum priority keeps decoding from competing with the UI thread.
						t.setPriority(Thread.MIN_PRIORITY);
						t.start();
						
						ret = true;
					} catch (Exception e) {
						ToolDbg.logout("start - Exception! thread");
                	}
    			}
    		}
    		return ret;
    	}
    	
    	/**
    	 * Loads a 50 by 40 thumbnail for the item's path and schedules a list refresh once loaded.
    	 */
    	public class ThumbLostThread extends Thread {
        	
        	@Override
    		public void run() {
        		// Counted for its whole run; the do/while(false) lets every break still reach the
        		// decrement.
        		incThumbLoadThreadCount();
        		do {
        			// release() clears mEnableThis, so a row released by buildList or
        			// releaseEditImageList stops its loader and any refresh it already posted.
        			if(!mEnableThis) {
        				break;
        			}
        			
            		if(mPath == null) {
    					break;
    				}
        			
					int width = 50;
					int height = 40;
		            if(mThumbBmp == null) {
		            	mThumbBmp = mToolImage.loadBmp(mPath
    							, width, height, false);
		            }
		            	
		            if(mEnableThis && mThumbBmp != null && mHandler != null) {
						// refresh the list once the last loader has finished
						mHandler.postDelayed(new Runnable(){
							@Override
				            public void run() {
								if(!mEnableThis) {
									return;
								}
								// The refresh fires 500 ms after the load and runs only if at most
								// one loader is still counted, so a burst of loads ends in few
								// refreshes rather than one per image.
								int count = getmThumbLoadThreadCount();
								if(count <= 1) {
									updateListView();
								}
					        }
    					}, 500);
	    			}
        		} while(false);
          		
        		decThumbLoadThreadCount();
    		}
    	}
    }

    /**
     * Adapter over the manager's row list; getView builds its own row views, so the layout
     * resource id passed on is 0.
     */
    class ListAdapter extends ArrayAdapter<ItemBean> {
    	
        public ListAdapter(Context context, List<ItemBean> objects) {
            super(context, 0, objects);
        }

        @Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Blank ITEMTYPE_TITLE rows are disabled; every other row is tappable.
			boolean ret = true;
			
			ItemBean item = (ItemBean) getItem(position);
            if (item != null) {
            	switch(item.mType) {
				case AppStatics.ITEMTYPE_TITLE:
					ret = false;
					break;
				default:
					break;
            	}
            }
            
            return ret;
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not reused: a fresh ListViewItem is built each time and becomes the
            // item's mListViewItem.
            ItemBean item = (ItemBean) getItem(position);
            if (item != null) {
            	// Initial checks are set with the callback muted so they don't count as user
            	// changes.
            	mCancelOnUpdateItemListener = true;
            	ListViewItem listViewItem = new ListViewItem(mAppData.mCamActivity
            			, mAppData
            			, item.mListItemType
            			, item.mType
            			, item.mItemData1
            			);
            	
            	listViewItem.mOnUpdateItemListener = mOnUpdateItemListener;

        		if(listViewItem.mCheckBox != null) {
        			listViewItem.mCheckBox.setChecked(item.mSelected);
        		}
            	
        		if(listViewItem.mRadioButton != null) {
        			listViewItem.mRadioButton.setChecked(item.mSelected);
        		}
            	mCancelOnUpdateItemListener = false;
            	
            	boolean fStartThumb = false;
            	
        		if(listViewItem.mColorPaletteView != null) {
        			listViewItem.mColorPaletteView.setColor(item.mValue);
        		}
            	
        		if(listViewItem.mImageView != null) {
        			switch(item.mType) {
        			// profile thumbnail, default image when missing
        			case AppStatics.ITEMTYPE_ONE_PRISET:
        			case AppStatics.ITEMTYPE_PRISET_PARAM_THUMB:
        			case AppStatics.ITEMTYPE_ONE_PRISET_EDIT:
        				{
        					boolean fLoad = false;
        					
        					// Preset thumbnails are decoded at full size from the saved file; when
        					// there is no path or decoding fails, the default profile image is
        					// shown.
        					if(item.mPath != null) {
        						try {
        							Bitmap b = BitmapFactory.decodeFile(item.mPath);
        							if(b != null) {
        								listViewItem.mImageView.setImageBitmap(b);
        								fLoad = true;
        							}
        						} catch (Exception e) {
        						}
        					}
        					
        					if(!fLoad) {
        						try {
        							listViewItem.mImageView.setImageBitmap(BitmapFactory.decodeResource(
        									mAppData.mCamActivity.getResources()
        									, R.drawable.def_profile_thumb));
        						} catch (Exception e) {
        						}
        					}
        				}
        				break;
        			
        			case AppStatics.ITEMTYPE_FRAME_CURRENT:
        			case AppStatics.ITEMTYPE_FILTER_CURRENT:
        				// Frame and filter rows load their drawable scaled to 160 by 120; a zero
        				// resource id shows nothing.
        				if(item.mResId > 0) {
        					try {
        						listViewItem.mImageView.setImageBitmap(ToolImage.loadBmp(
        								mAppData.mCamActivity.getResources()
        								, item.mResId
        								, 160, 120, true));
        					} catch (Exception e) {
        					}
        				}
        				break;
        			
        			// File rows show a thumbnail loaded earlier, or start a loader once the row is
        			// set up.
        			case AppStatics.ITEMTYPE_FILE:
        				if(item.mThumbBmp != null) {
        					try {
        						listViewItem.mImageView.setImageBitmap(item.mThumbBmp);
        					}
        					catch(Exception e) {}
        					break;
        				}
        				fStartThumb = true;
        				break;
        				
        			default:
        				break;
        			}
        		}
            
            	convertView = listViewItem;
            	item.mListViewItem = listViewItem;
            	
        		TextView textView0 = listViewItem.getTextView(0);
        		TextView textView1 = listViewItem.getTextView(1);
        		
        		if(textView0 != null) {
        			textView0.setText(item.mText);
        		}
        		if(textView1 != null) {
        			// The value text is shortened by getVisibleText.
        			textView1.setText(this.getVisibleText(item.mTextValue));
        		}
            	
            	if(fStartThumb) {
            		item.startThumbLoad();
            	}
            }
            
            return convertView;
        }
        
        /**
         * Texts longer than 10 characters keep their first 9 plus "..": "Birthday party" becomes
         * "Birthday ..". Ten or fewer are unchanged and null becomes empty.
         */
        private String getVisibleText(String text) {
			final int maxLen = 10;
			String result = text;
			
			if(result == null) {
				result = "";
			}
			else {
				if(result.length() > maxLen) {
					result = new String(result.subSequence(0, 9)
							+ "..");
				}
			}
			return result;
		}

        /**
         * Sets textView to empty text and returns true; false when textView is null.
         */
        public boolean updateValue(int type, TextView textView) {
			boolean ret = false;

			if(textView != null) {
				String text = "";
				
				textView.setText(text);
				ret = true;
			}
			return ret;
		}
    }
    
    /**
     * Title bar that paints its own background and text. onDraw runs because initLayout gives it a
     * background color; a LinearLayout without a background skips onDraw.
     */
    public class SettingTitleView extends LinearLayout{

    	private String mTitleText = null;
    	
	    public SettingTitleView(Context context) {
	        super(context);
	    }
	    
	    /**
	     * Keeps a copy of the text and requests a redraw.
	     */
	    public void setText(String text){
	    	if(text == null) {
	    		this.mTitleText = null;
	    	}
	    	else{
	    		this.mTitleText = new String(text);
	    	}
	    	invalidate();
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        
	        Paint paint = new Paint();
	        int width = this.getWidth();
	        int height = this.getHeight();
	        paint.setColor(AppStatics.SETTINGVIEW_TITLE_BACKCOLOR);
	        canvas.drawRect(0, 0, width, height, paint);
	        
	    	if(this.mTitleText != null){
	    		int color = AppStatics.SETTINGVIEW_TITLE_TEXTCOLOR;
	    		// Same 15sp size used by initLayout to size the bar.
	    		float textSize = 15 * mAppData.getScaledDensity();

    		    paint.setColor(color);
	        	paint.setAntiAlias(true);
	        	
            	paint.setTextSize(textSize);
            	
	    	    // left-aligned, vertically centered
	    	    float px = textSize / 2;
	    	    // Baseline for vertical centering: with height 42 and text size 30, py = 42 - 6 =
	    	    // 36, and subtracting the descent lifts the glyphs so the text box spans roughly 6
	    	    // to 36. The x offset is half the text size.
	    	    float py = height - ((height - textSize) / 2);
	            canvas.drawText(this.mTitleText, px, py - Math.abs(paint.descent()), paint);
	    	}
	    }
    }
}
