/*
 * Builds and holds the selectable item lists for a picker: either frame templates split into big,
 * small and stamp lists, or a single list of effects. It also manages their thumbnail and
 * lock-icon bitmaps. The constructor fixes the kind and creates empty lists. init() fills them
 * from the profile manager's frame list or from AppData's effect table, marking an item locked
 * when the license manager does not accept its license type. getItemList() routes an item type to
 * its list, and size() and get() read through it. loadThumb(true) decodes bitmaps for every item
 * and the shared lock icons; loadThumb(false) recycles both, while release() frees only the item
 * thumbnails.
 */
package jp.co.velbemex.cammain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.ToolImage;

public class FrameTemplateData {
	public AppData mAppData = null;
	private int mNumItemList = 0;
	/**
	 * One list per category: three for frames (index 0 big, 1 small, 2 stamp) and one for filters.
	 * It stays null for any other type, which makes init() and getItemList() return nothing.
	 */
	private List<OneItem>[] mItemListList = null;
	private int mType = 0;
	/**
	 * Lock icons are shared by all items, decoded in loadThumb(true) and chosen by license type in
	 * getBmpLockIcon().
	 */
	private Bitmap mBmpLockIcon_licnsekey = null;
	private Bitmap mBmpLockIcon_filter = null;
	private Bitmap mBmpLockIcon_frame_cool = null;
	private Bitmap mBmpLockIcon_frame_cute = null;
	private boolean mInitialized = false;

	public FrameTemplateData(AppData appdata, int type) {
		mInitialized = false;
		mAppData = appdata;
		mType = type;

		// Only the two known kinds get lists; any other type keeps mNumItemList at 0 and
		// mItemListList null.
		switch (type) {
		case AppStatics.APPPARTS_FRAME:
			mNumItemList = 3;
			break;
		case AppStatics.APPPARTS_FILTER:
			mNumItemList = 1;
			break;
		default:
			break;
		}
		if (mNumItemList > 0) {
			mItemListList = new List[mNumItemList];
			for (int i = 0; i < mNumItemList; i++) {
				mItemListList[i] = new ArrayList<OneItem>();
			}
		}
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * Rebuilds the lists from scratch and returns true when at least one item was added. It
	 * returns false, building nothing, when AppData, its profile manager or the lists are missing.
	 */
	public boolean init() {
		boolean ret = false;

		if (mAppData == null
				|| mAppData.mProfileMgr == null || mItemListList == null) {
			return ret;
		}
		// release() unloads and empties any previous items and clears mInitialized, so repeated
		// init() calls do not duplicate entries.
		release();
		if (isInitialized() == false) {
			switch (mType) {
			case AppStatics.APPPARTS_FRAME: {
				if (mAppData.mProfileMgr.mCamFrameTemplateList != null) {
					int num = mAppData.mProfileMgr.mCamFrameTemplateList
							.size();
					for (int i = 0; i < num; i++) {
						ProfileMgr.CamFrameMgr.CamFrame camframe = mAppData.mProfileMgr.mCamFrameTemplateList
								.get(i);
						if (camframe != null) {
							// The frame's type picks the big, small or stamp list; a type outside
							// those gives null and the frame is skipped, though i still advances.
							List<OneItem> itemlist = getItemList(camframe.mType);
							if (itemlist != null) {
								OneItem item = new OneItem();
								item.mThumbResId = camframe.mResId;
								item.mText = camframe.mVisibleName;
								item.mLicenseType = camframe.mLicenseState;
								item.mLocked = !mAppData.mAppLicenseMgr
										.isLicensed(camframe.mLicenseState);
								item.mType = camframe.mType;
								item.mHeaderText = getHeaderCategoryText(camframe.mHeaderCategory);
								// mId is the position in the whole profile template list, not
								// within the sublist; e.g. with templates [big, small, big] the
								// second big item gets id 2.
								item.mId = i;
								itemlist.add(item);
								ret = true;
							}
						}
					}
				}
			}
				break;
			case AppStatics.APPPARTS_FILTER: {
				// Filters all go into the single list; for this kind getItemList ignores its
				// argument.
				List<OneItem> itemlist = getItemList(0);
				if (itemlist != null) {
					int num = AppData.getEffectNum();
					for (int i = 0; i < num; i++) {
						int effectType = AppData.getEffectType(i);
						EffectData.EffectParam param = mAppData
								.createEffectParamDefault(effectType);
						boolean isLicensed = false;
						// An effect without default parameters counts as licensed and gets license
						// type 0.
						if (param == null) {
							isLicensed = true;
						} else {
							isLicensed = mAppData.mAppLicenseMgr
									.isLicensed(param.mLicenseType);
						}
						OneItem item = new OneItem();
						item.mThumbResId = mAppData
								.getEffectThumbResId(effectType);
						item.mText = mAppData.getEffectStr(effectType);
						item.mLicenseType = (param == null) ? 0
								: param.mLicenseType;
						item.mLocked = !isLicensed;
						item.mType = 0;
						item.mId = i;
						itemlist.add(item);
						ret = true;
					}
				}
				break;
			}
			default:
				break;
			}
			// mInitialized becomes true only when something was added, so an empty source leaves
			// isInitialized() false.
			mInitialized = ret;
		}
		return ret;
	}

	/**
	 * Recycles every item thumbnail and empties the lists but keeps the list objects and the lock
	 * icons; loadThumb(false) frees those icons.
	 */
	public void release() {
		if (mItemListList != null) {
			for (int i = 0; i < mNumItemList; i++) {
				List<OneItem> itemlist = mItemListList[i];
				if (itemlist != null) {
					for (int j = 0; j < itemlist.size(); j++) {
						itemlist.get(j).loadThumbBmp(false);
					}
					itemlist.clear();
				}
			}
		}
		mInitialized = false;
	}

	/**
	 * For frames, the big, small and stamp types (with their dummy variants, and unknown joining
	 * big) select lists 0, 1 and 2, and any other value gives null. For filters, list 0 is
	 * returned whatever the type.
	 */
	public List<OneItem> getItemList(int type) {
		List<OneItem> ret = null;
		if (mItemListList != null) {
			switch (mType) {
			case AppStatics.APPPARTS_FRAME:
				switch (type) {
				case ProfileMgr.FRAMETYPE_UNKNOWN:
				case ProfileMgr.FRAMETYPE_BIG:
				case ProfileMgr.FRAMETYPE_DUMMY_BIG:
					ret = mItemListList[0];
					break;
				case ProfileMgr.FRAMETYPE_SMALL:
				case ProfileMgr.FRAMETYPE_DUMMY_SMALL:
					ret = mItemListList[1];
					break;
				case ProfileMgr.FRAMETYPE_STAMP:
				case ProfileMgr.FRAMETYPE_DUMMY_STAMP:
					ret = mItemListList[2];
					break;
				}
				break;
			case AppStatics.APPPARTS_FILTER:
				ret = mItemListList[0];
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Only the three dummy frame types count, and filters never have dummy items;
	 * FrameTemplateView uses this to ignore touches on such items.
	 */
	public boolean isItemTypeDummy(int type) {
		boolean ret = false;
		switch (mType) {
		case AppStatics.APPPARTS_FRAME:
			switch (type) {
			case ProfileMgr.FRAMETYPE_DUMMY_BIG:
			case ProfileMgr.FRAMETYPE_DUMMY_SMALL:
			case ProfileMgr.FRAMETYPE_DUMMY_STAMP:
				ret = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Inverse of getItemList for list positions, used by loadThumb to visit each list. For frames,
	 * 0, 1 and 2 give the big, small and stamp types; for filters any index gives 0; otherwise the
	 * result is -1.
	 */
	private int indexToType(int index) {
		int ret = -1;
		switch (mType) {
		case AppStatics.APPPARTS_FRAME:
			switch (index) {
			case 0:
				ret = ProfileMgr.FRAMETYPE_BIG;
				break;
			case 1:
				ret = ProfileMgr.FRAMETYPE_SMALL;
				break;
			case 2:
				ret = ProfileMgr.FRAMETYPE_STAMP;
				break;
			default:
				break;
			}
			break;
		case AppStatics.APPPARTS_FILTER:
			ret = 0;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Returns null for an unknown category, and an item with null header text draws no header band
	 * in the view.
	 */
	private String getHeaderCategoryText(int headerCategory) {
		String ret = null;
		if (mAppData == null) {
			return ret;
		}
		switch (headerCategory) {
		case ProfileMgr.FRAMECATEGORY_BUSINESS:
			ret = mAppData.getString(R.string.text_category_business);
			break;
		case ProfileMgr.FRAMECATEGORY_CUTE:
			ret = mAppData.getString(R.string.text_category_cute);
			break;
		case ProfileMgr.FRAMECATEGORY_COOL:
			ret = mAppData.getString(R.string.text_category_cool);
			break;
		case ProfileMgr.FRAMECATEGORY_NON:
			ret = mAppData.getString(R.string.text_not_selected);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * With load true, decodes each lock icon not yet present; with false, recycles and clears
	 * them. Either way it then passes the flag to every item of every list and returns true if any
	 * item reported true.
	 */
	public boolean loadThumb(boolean load) {
		boolean ret = false;
		if (mAppData == null) {
			return ret;
		}
		if (load) {
			if (mBmpLockIcon_licnsekey == null) {
				mBmpLockIcon_licnsekey = BitmapFactory.decodeResource(
						mAppData.mCamActivity.getResources(),
						R.drawable.icon_licensekey);
			}
			if (mBmpLockIcon_filter == null) {
				mBmpLockIcon_filter = BitmapFactory.decodeResource(
						mAppData.mCamActivity.getResources(),
						R.drawable.icon_filter);
			}
			if (mBmpLockIcon_frame_cool == null) {
				mBmpLockIcon_frame_cool = BitmapFactory.decodeResource(
						mAppData.mCamActivity.getResources(),
						R.drawable.icon_framecool);
			}
			if (mBmpLockIcon_frame_cute == null) {
				mBmpLockIcon_frame_cute = BitmapFactory.decodeResource(
						mAppData.mCamActivity.getResources(),
						R.drawable.icon_framecute);
			}
		} else {
			try {
				if (mBmpLockIcon_licnsekey != null) {
					mBmpLockIcon_licnsekey.recycle();
					mBmpLockIcon_licnsekey = null;
				}
				if (mBmpLockIcon_filter != null) {
					mBmpLockIcon_filter.recycle();
					mBmpLockIcon_filter = null;
				}
				if (mBmpLockIcon_frame_cool != null) {
					mBmpLockIcon_frame_cool.recycle();
					mBmpLockIcon_frame_cool = null;
				}
				if (mBmpLockIcon_frame_cute != null) {
					mBmpLockIcon_frame_cute.recycle();
					mBmpLockIcon_frame_cute = null;
				}
			} catch (Exception e) {
			}
		}
		// load or release the item thumbnails
		for (int i = 0; i < mNumItemList; i++) {
			int type = indexToType(i);
			int num = size(type);
			for (int j = 0; j < num; j++) {
				OneItem item = get(j, type);
				if (item != null) {
					// On load, true means a new thumbnail was decoded; on release every item
					// reports true, so the result is true whenever any item exists.
					ret |= item.loadThumbBmp(load);
				}
			}
		}
		return ret;
	}

	/**
	 * Counts the items carrying header text, which are the ones that start a category section.
	 */
	public int getHeaderCount(int type) {
		int ret = 0;

		List<OneItem> itemlist = getItemList(type);
		if (itemlist != null) {
			int num = itemlist.size();
			for (int i = 0; i < num; i++) {
				OneItem item = itemlist.get(i);
				if (item != null && item.mHeaderText != null) {
					ret++;
				}
			}
		}
		return ret;
	}

	public int size(int type) {
		List<OneItem> itemlist = getItemList(type);
		return (itemlist != null) ? itemlist.size() : 0;
	}

	/**
	 * Returns null instead of throwing for an index outside 0..size-1 or a type without a list.
	 */
	public OneItem get(int index, int type) {
		OneItem ret = null;

		List<OneItem> itemlist = getItemList(type);
		if (itemlist != null && index <= (itemlist.size() - 1) && (index >= 0)) {
			try {
				ret = itemlist.get(index);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Returns null for any other license type and before loadThumb(true) has run; the view then
	 * skips the lock icon.
	 */
	public Bitmap getBmpLockIcon(int licensetype) {
		Bitmap ret = null;

		switch (licensetype) {
		case 100:
			ret = mBmpLockIcon_licnsekey;
			break;
		case 200:
			ret = mBmpLockIcon_frame_cute;
			break;
		case 300:
			ret = mBmpLockIcon_frame_cool;
			break;
		case 500:
			ret = mBmpLockIcon_filter;
			break;
		}
		return ret;
	}

	/**
	 * As an inner class it reads the enclosing object's mAppData in loadThumbBmp. mLocked starts
	 * true until init() sets it.
	 */
	public class OneItem {
		public int mThumbResId = 0;
		public Bitmap mThumbBmp = null;
		public String mText = null;
		public int mId = 0;
		public boolean mLocked = true;
		public int mType = 0;
		public int mCatType = 0;
		public String mHeaderText = null;
		public int mLicenseType = 0;
		public OneItem() {
		}
		
		/**
		 * Loads only when there is an activity, a positive resource id and no bitmap yet, so a
		 * repeated load returns false and keeps the existing bitmap. The 160 by 120 size and the
		 * true flag go to ToolImage.loadBmp. Releasing recycles any bitmap and always returns
		 * true.
		 */
		public boolean loadThumbBmp(boolean load) {
			boolean ret = false;
			
			if (load) {
				if (mAppData != null
						&& mAppData.mCamActivity != null
						&& mThumbResId > 0
						&& mThumbBmp == null) {
			        mThumbBmp = ToolImage.loadBmp(
			        		mAppData.mCamActivity.getResources(),
			        		mThumbResId,
			        		160,
			        		120,
			        		true);
			        if (mThumbBmp != null) {
			        	ret = true;
			        }
				}
			}
			else {
				if (mThumbBmp != null) {
			        try {
					    mThumbBmp.recycle();
					} catch (Exception e) {
					}
					mThumbBmp = null;
				}
				ret = true;
			}
			return ret;
		}
	}
}
