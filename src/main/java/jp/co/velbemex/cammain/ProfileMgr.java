/*
 * Holds the app's camera profiles, their frames and effect settings, the cloud service entries and
 * a built-in frame catalog, and writes or reads all of it as one binary stream. ProfileMgr owns a
 * list of CamProfile objects and tracks the active one by UID; each CamProfile owns a CamFrameMgr
 * of CamFrame objects and an EffectParamMgr. save and load call serialize, which walks the manager
 * fields, the cloud services and the profiles in a fixed order, and each nested object reads or
 * writes its own fields in turn. Frames, effects and extra profiles are filtered through
 * mAppData.mAppLicenseMgr on load, and frames are filtered again on lookup. CamFrame also decodes
 * its bitmap and maps its normalized rectangles into screen coordinates.
 */
package jp.co.velbemex.cammain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFileInOut;
import jp.co.ixmetor.tools.ToolFilePath;
import jp.co.ixmetor.tools.Tools;

/**
 * カメラ プロファイルを管理するクラス
 * 
 */
public class ProfileMgr {

	/**
	 * serialize writes this value first, and load rejects any file whose leading int differs from
	 * it. Any change to the field order or field set in a serialize method therefore leaves older
	 * files readable only if this number still matches them.
	 */
	final public int mPrfVer = 137;

	/**
	 * Shared context that every inner class reads: the activity for resources and files, the
	 * settings for paths, and the license manager. Many methods check it for null and do nothing
	 * without it.
	 */
	public AppData	mAppData			= null;

	//--- プロファイルフレーム タイプ
	public final static int FRAMETYPE_UNKNOWN   = 0;
	/**
	 * Frame kinds stored in CamFrame.mType. calcDrawInfo sends BIG to the full-area layout and
	 * sends every other value, UNKNOWN included, to the small-frame layout.
	 */
	public final static int FRAMETYPE_BIG     = 1;
	public final static int FRAMETYPE_SMALL    = 2;
	public final static int FRAMETYPE_STAMP   = 3;
	/**
	 * Placeholder kinds used by catalog entries that carry no image and have an empty name. Each
	 * value is the matching real type times 100.
	 */
	public final static int FRAMETYPE_DUMMY_BIG     = 100;
	public final static int FRAMETYPE_DUMMY_SMALL    = 200;
	public final static int FRAMETYPE_DUMMY_STAMP   = 300;


	//--- Naming Profile Type
	public final static int NAMINGRULE_UNKNOWN   = 0;
	/**
	 * Values for CamProfile.mNamingType. A profile that has just been reset starts with
	 * NAMINGRULE_COUNT.
	 */
	public final static int NAMINGRULE_COUNT   = 1;
	public final static int NAMINGRULE_TIME    = 2;

	//--- CloudService Type
	public final static int CLOUDSERVICE_UNKNOWN   = 0;
	/**
	 * Values for CloudService.mType. initParam seeds the cloud list with one entry of each of
	 * these two types, in this order.
	 */
	public final static int CLOUDSERVICE_EVERNOTE  = 1;
	public final static int CLOUDSERVICE_DROPBOX   = 2;

	//--- Frame Category Type
	public final static int FRAMECATEGORY_UNKNOWN   = 0;
	/**
	 * Values for CamFrame.mHeaderCategory. The template catalog sets one only on the frame that
	 * opens a category run; the frames after it keep 0, and the small frames set none.
	 */
	public final static int FRAMECATEGORY_NON    = 5;
	public final static int FRAMECATEGORY_BUSINESS = 10;
	public final static int FRAMECATEGORY_CUTE      = 20;
	public final static int FRAMECATEGORY_COOL   = 30;

	//--- Frame TextSize Text
	public final static int TEXTSIZE_UNKNOWN = 0;
	/**
	 * Values for CamFrame.mTextSizeType. getmTextSize turns them into a fraction: SMALL 0.05, MID
	 * 0.07 and BIG 0.1.
	 */
	public final static int TEXTSIZE_SMALL   = 1;
	public final static int TEXTSIZE_MID     = 2;
	public final static int TEXTSIZE_BIG     = 3;



	public int mAcceptEula = 0;	// 図利の使用許諾事項を読んで承認したか

	/**
	 * Manager-wide counter, saved with the profile data and reset to 0 by releaseParam. It is
	 * separate from each CamProfile's own mShutterCount.
	 */
	public int	mShutterCount	= 0;

	/**
	 * Last UID handed out. createNewProfile increments it before use, so the first profile gets
	 * UID 1 and 0 never names a created profile. The seed is saved, so UIDs keep growing across
	 * loads.
	 */
	public int mUidSeed			= 0;

	/**
	 * Null between releaseParam and the next initParam. add, get, size and the search methods all
	 * treat null as an empty list.
	 */
	public List<CamProfile> mCamProfileList	= null;

	/**
	 * UID of the active profile, not its index, so it survives reordering and removals. It is 0
	 * after a reset, and getCurrentProfile resolves it with a linear search on every call.
	 */
	public int mCurrentProfileUid 		= 0;

	public List<CloudService> mCloudServiceList	= null;

	/**
	 * Built-in frame catalog filled by initCamFrameTemplateList. It stays null until then and is
	 * separate from the frames each profile owns.
	 */
	public List<CamFrameMgr.CamFrame> mCamFrameTemplateList	= null;

	/**
	 * コンストラクタ
	 * @param appData - AppData
	 */
	public ProfileMgr(AppData appData) {
		// Must be assigned before initParam, because CamProfile and the other inner classes read
		// mAppData.
		mAppData	= appData;
		initParam();
	}

	/**
	 * 初期化
	 */
	public void initParam() {
		// releaseParam nulls both lists, so the null checks below always pass. Every call
		// therefore builds a fresh state and drops any profiles held before.
		releaseParam();
		
		if (mCamProfileList == null) {
			mCamProfileList = new ArrayList<CamProfile>();
		}

		if (mCloudServiceList == null) {
			mCloudServiceList = new ArrayList<CloudService>();

			CloudService cs;

			// The two default services, with no credentials and disabled, remain until serialize
			// replaces the list with the stored one.
			cs = new CloudService();
			cs.mType = CLOUDSERVICE_EVERNOTE;
			mCloudServiceList.add(cs);

			cs = new CloudService();
			cs.mType = CLOUDSERVICE_DROPBOX;
			mCloudServiceList.add(cs);

		}
	}

	/**
	 * 解放
	 */
	public void releaseParam() {
		//------ カメラプロファイルリスト
		if (mCamProfileList != null) {
			// Each profile is released first so that its frames recycle their bitmaps and its
			// effect list is cleared, rather than only being dropped from this list.
			int num = mCamProfileList.size();

			for (int i = 0; i < num; i ++) {
				CamProfile camProfile = mCamProfileList.get(i);
				if (camProfile != null) {
					camProfile.releaseParam();
				}
			}

			mCamProfileList.clear();
			mCamProfileList = null;
		}

		//------ クラウドサービス リスト
		if (mCloudServiceList != null) {
			mCloudServiceList.clear();
			mCloudServiceList = null;
		}

		// Counters and the current UID also return to 0. The template catalog is left untouched.
		mAcceptEula		= 0;
		mShutterCount	= 0;
		mUidSeed		= 0;
		mCurrentProfileUid 		= 0;
	}

	/**
	 * カメラ プロファイルをリストに追加する
	 * @param camProfile - 追加するカメラ プロファイル
	 * @return - 成功/失敗
	 */
	public boolean add(CamProfile camProfile) {
		boolean ret	= false;

		// Returns false and stores nothing when the profile is null or the list has been released.
		// No duplicate check or UID check is made.
		if ((camProfile != null) && (mCamProfileList != null)) {

			mCamProfileList.add(camProfile);		
			ret	= true;
		}

		return ret;
	}


	/**
	 * 指定のカメラ プロファイルをリストから削除する
	 * @param index - 削除するカメラ プロファイルのindex
	 * @return - 処理 成功/失敗
	 */
	synchronized public boolean remove(int index) {

		ToolDbg.logout("remove " + index);

		// remove is the only synchronized method of ProfileMgr, so the lock only keeps two remove
		// calls apart.
		boolean ret	= false;

		if (mCamProfileList != null) {
			int size = mCamProfileList.size();
			// Any index outside 0..size-1, negative values included, leaves the list unchanged and
			// returns false.
			if ((index <= size-1) && (index >= 0)) {
				boolean changeCurrent = false;
				CamProfile camProfile = get(index);
				if (camProfile != null) {
					// Whether the removed profile was current must be checked before it is
					// released, because releaseParam resets its mUID to 0.
					if (mCurrentProfileUid == camProfile.mUID) {
						changeCurrent = true;
					}
					camProfile.releaseParam();
				}
				mCamProfileList.remove(index);

				// 削除したのがカレントの場合、先頭をカレントにする
				if (changeCurrent) {
					// After a removal, the first remaining profile becomes current. With none
					// left, get(0) is null, mCurrentProfileUid keeps the removed UID, and
					// getCurrentProfile then returns null.
					CamProfile camProfileNewCurrent = get(0);
					if (camProfileNewCurrent != null) {
						mCurrentProfileUid	= camProfileNewCurrent.mUID;
					}
				}

				ret	= true;
			}
		}

		return ret;
	}

	/**
	 * 指定のカメラ プロファイルを取得する
	 * @param index - カメラ プロファイルのindex
	 * @return - カメラ プロファイル
	 */
	public CamProfile get(int index) {
		CamProfile ret	= null;

		if (mCamProfileList != null) {
			int num = mCamProfileList.size();
			// Returns null instead of throwing for any index outside 0..size-1. This includes the
			// -1 that searchProfileIndex returns for an unknown UID, which is why callers can
			// chain the two.
			if ((index >= 0) && (num-1 >= index)) {
				ret = mCamProfileList.get(index);
			}
		}

		return ret;
	}

	/**
	 * カメラ プロファイル数を取得する
	 * @return - カメラ プロファイル数
	 */
	public int size() {
		int ret	= 0;
		if (mCamProfileList != null) {
			ret = mCamProfileList.size();
		}

		return ret;
	}

	/**
	 * 現在のカメラ プロファイルを取得する
	 * @return - カメラ プロファイル
	 */
	public CamProfile getCurrentProfile() {
		// Returns null when no profile has the current UID, for example 0 after a reset or a UID
		// that was removed earlier.
		return get(searchProfileIndex(getCurrentProfileUid()));
	}

	/**
	 * 現在のカメラUIDを取得する
	 * @return - 現在のカメラUID
	 */
	public int getCurrentProfileUid() {
		return mCurrentProfileUid;
	}

	/**
	 * カメラ プロファイルインデックス検索
	 * @param uid - UID
	 * @return - カメラ プロファイルインデックス
	 */
	public int searchProfileIndex(int uid) {
		int ret	= -1;

		if (mCamProfileList != null) {
			int num	= mCamProfileList.size();

			// Linear scan that returns the first match. Null entries are skipped, and -1 means not
			// found.
			for (int i = 0; i < num; i ++) {
				CamProfile camProfile = mCamProfileList.get(i);
				if (camProfile != null) {
					if (camProfile.mUID == uid) {

						ret	= i;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * カメラ プロファイル検索
	 * @param uid - UID
	 * @return - カメラ プロファイル
	 */
	public CamProfile searchProfileByUid(int uid) {
		return get(searchProfileIndex(uid));
	}

	/**
	 * カレント プロファイルをセットする
	 * @param uid - UID
	 * @return - 成功/失敗
	 */
	public boolean setCurrentProfile(int uid) {
		// An unknown UID gives index -1, so get returns null. The current UID is then left
		// unchanged and false is returned.
		return setCurrentProfileIndex(searchProfileIndex(uid));
	}

	/**
	 * カレント プロファイルをセットする
	 * @param index - 指定カメラプロファイルのインデックス
	 * @return - 成功/失敗
	 */
	public boolean setCurrentProfileIndex(int index) {
		boolean ret	= false;

		CamProfile camProfile = get(index);
		if (camProfile != null) {
			mCurrentProfileUid	= camProfile.mUID;
			ret					= true;
		}

		return ret;
	}

	/**
	 * DBを保存する
	 * @return - 成功/失敗
	 */
	public boolean save(String filepath) {
		return serialize(false, filepath);
	}

	/**
	 * DBを読み込む
	 * @return - 成功/失敗
	 */
	public boolean load(String filepath) {
		// The result of the read is returned even when it is false, and the update flag is still
		// raised on whatever profile is current afterwards.
		boolean ret = serialize(true, filepath);

		//　カレントプロファイルの、ParamMgrをアップデートするようにする
		CamProfile camProfile = getCurrentProfile();
		// Raising the flag makes the next getEffectParam rebuild the int array from the loaded
		// effect list instead of returning an array built before the load.
		if (camProfile != null) {
			if (camProfile.mEffectParamMgr != null) {
				camProfile.mEffectParamMgr.setUpdateFlag(true);
			}
		}
		return ret;
	}

	/**
	 * シリアライズ
	 * @param read - 保存 or 読み込み
	 * @param filepath - ファイルパス
	 * @return 成功/失敗
	 */
	private boolean serialize(boolean read, String filepath) {

		ToolDbg.logout("sirialize  read=" + read + "  path=" + filepath);

		boolean ret				= false;
		ToolFileInOut fileio	= new ToolFileInOut();

		// When the activity or the path is missing, nothing is opened and false is returned;
		// openData needs the activity.
		if ((mAppData != null) && (mAppData.mCamActivity != null)) {

			if (filepath != null) {
								
				ToolDbg.logout("--open");
				fileio.setAbsPath(false);
				// The read flag chooses the open direction. closeData runs only when the open
				// succeeded.
				if (fileio.openData(filepath, read, mAppData.mCamActivity) == false) {
					ToolDbg.logout("error openData");

				} else {
					ret = serialize(read, fileio);

					fileio.closeData();
				}
			}
		}

		ToolDbg.logout("sirialize -> " + ret);
		return ret;
	}

	/**
	 * The stream layout is the same in both directions: version, EULA flag, manager shutter count,
	 * UID seed, current UID, cloud service count and entries, then profile count and entries. Each
	 * field is read in exactly the position it was written, so any change to one branch must be
	 * mirrored in the other.
	 */
	private boolean serialize(boolean read, ToolFileInOut fileio) {
		boolean ret = false;

		if (fileio != null) {

			// 初期化
			if (read) {
				// Reading starts from the reset state, so everything held before is dropped even
				// if the file is then rejected.
				initParam();
			}

			// version
			if (read) {
				int ver = fileio.readInt(0);
				// On a version mismatch the method returns false at once. The manager is left
				// reset, with no profiles and the two default cloud services.
				if (ver != mPrfVer) {
					return ret;
				}
			} else {
				fileio.writeInt(mPrfVer);
			}

			if (read) {
				mAcceptEula = fileio.readInt(mAcceptEula);
			} else {
				fileio.writeInt(mAcceptEula);
			}

			if (read) {
				mShutterCount = fileio.readInt(mShutterCount);
			} else {
				fileio.writeInt(mShutterCount);
			}

			if (read) {
				mUidSeed = fileio.readInt(mUidSeed);
			} else {
				fileio.writeInt(mUidSeed);
			}

			if (read) {
				mCurrentProfileUid = fileio.readInt(mCurrentProfileUid);
			} else {
				fileio.writeInt(mCurrentProfileUid);
			}

			// クラウドサービス リスト
			int num;
			CloudService cloudService;
			if (read) {
				// Drops the two defaults created by initParam, so the list holds only what the
				// file stored, in stored order.
				mCloudServiceList.clear();
				
				// サービス数を読み込む
				num = fileio.readInt(0);
				// A stored count of 0 leaves the cloud list empty, and searchCloudService then
				// returns null for every type.
				for (int i = 0; i < num; i ++) {
					cloudService = new CloudService();
					
					// サービスを読み込む
					cloudService.serialize(read, fileio);

					// リストに登録
					mCloudServiceList.add(cloudService);
				}
			} else {
				num = mCloudServiceList.size();
				fileio.writeInt(num);
				for (int i = 0; i < num; i ++) {
					cloudService = mCloudServiceList.get(i);
					if (cloudService != null) {
						cloudService.serialize(read, fileio);
					}
				}
			}

			// カメラプロファイル リスト
			if (read) {

				// カメラプロファイル数読み込み
				num = fileio.readInt(0);

				for (int i = 0; i < num; i ++) {
					// Created with UID 0 because CamProfile.serialize reads the real UID over it.
					CamProfile camProfile = new CamProfile(0);

					// カメラプロファイル読み込み
					camProfile.serialize(read, fileio);

					// 3件目以降はライセンスが必要
					boolean isLicensed;

					// Entries at positions 0 and 1 are always kept. From the third entry on, a
					// profile is kept only if the license manager accepts the value 100. For
					// example, a file with 4 profiles and no such license keeps only the first 2.
					if (i >= 2) {
						isLicensed = mAppData.mAppLicenseMgr.isLicensed(100);
					} else {
						isLicensed = true;
					}

					if (isLicensed) {

						// カメラプロファイルを登録
						mCamProfileList.add(camProfile);
					} else {
						// A dropped profile is never added, and its thumbnail file is deleted from
						// disk. The next save writes only the profiles that were kept.
						String thumbpath = mAppData.mAppSettings.getThumbPath(camProfile);
						ToolFilePath.deleteOneFile(thumbpath);
					}
				}

			} else {
				// The list size is written as the count, and profiles follow in list order, so
				// positions are preserved through a save and load except where the license filter
				// drops entries.
				num = mCamProfileList.size();
				fileio.writeInt(num);
				for (int i = 0; i < num; i ++) {
					CamProfile camProfile = mCamProfileList.get(i);
					if (camProfile != null) {
						camProfile.serialize(read, fileio);
					}
				}
			}

			ret = true;
		}

		return ret;
	}

	/**
	 * プロファイルを新規作成する
	 * @return - 作成したプロファイルのUID
	 */
	public int createNewProfile() {
		// Returns 0 and adds nothing when there is no activity, because the default name comes
		// from the activity's string resources.
		int ret	= 0;

		if ((mAppData != null) && (mAppData.mCamActivity != null)) {
			//------ UID取得
			mUidSeed	= mUidSeed+1;

			// The seed is incremented before use: a seed of 3 gives the new profile UID 4, and the
			// incremented seed is what the next save stores.
			CamProfile camProfile = new CamProfile(mUidSeed);
			// Removes any thumbnail file already present at the path getThumbPath gives for the
			// new profile, so the profile starts without one.
			camProfile.deleteThumbFile();

			//------ プロファイル名 設定
			String profname;
			profname = Tools.getResString(R.string.text_default_prof_name, mAppData.mCamActivity);
			// The default name from resources is made unique against existing profile names and
			// against paths under the data root. The result is null if the settings or the root
			// path are missing.
			camProfile.mProfileName = createSafeProfileName(profname);

			//------ UID戻り値設定
			ret	= camProfile.mUID;

			// The new profile is appended to the end of the list. It does not become current here.
			add(camProfile);
		}

		return ret;
	}

	/**
	 * ユニークなプロファイル名称を作成する
	 * @param nameSeed - プロファイル名称 のベース
	 * @return - 安全な(ユニークな)プロファイル名称を作成する
	 */
	public String createSafeProfileName(String nameSeed) {
		String ret = null;

		if ((mAppData != null) && (mAppData.mAppSettings != null)) {
			// Candidate names are checked against this root path as well as against profile names,
			// so a name whose file or folder already exists on disk is also skipped. Without a
			// root path the method returns null.
			String profilepath = mAppData.mAppSettings.getDataPath_Root(false);

			if (profilepath != null) {
				String nameBase;
				String nameNew;
				int count;
	
	 			nameBase = nameSeed;

				// A null seed falls back to the fixed default "priset". The seed is then cleaned
				// by fixPathString, so "a/b*c" becomes "abc".
				if (nameBase == null) {
					nameBase = "priset";
				}

				//  フォルダ/ファイル名に使用できない文字を削除
				nameNew = fixPathString(nameBase);

				
				if (nameNew != null) {
				
					//  nameNewが空の場合
					if (nameNew.length() > 0) {

						//  半角スペース　チェック
						String hoge = new String("");
						// A name that is empty after cleaning, or made only of half-width spaces,
						// falls back to "priset". A name that mixes spaces with other characters
						// is kept as it is.
						for (int i = 0; i < nameNew.length(); i++) {
							hoge += " ";
						}
						if (hoge.equals(nameNew)) {
							nameNew = "priset";
						}
	
					} else {
						nameNew = "priset";
					}


					// 既存のプロファイル名・ファイルと重複しない名前になるまで番号を付ける
					count = 1;
					// Appends 1, 2, 3 and so on to the cleaned base until a name is free in both
					// places. With "cam" and "cam1" taken, the loop tries "cam", then "cam1", and
					// returns "cam2". The loop ends only when such a name is found.
					nameBase = nameNew;
					while (true) {

						if (isExistProfileName(nameNew) == false) {

							// セーフネームの場合
							String path = new String(profilepath + nameNew);
							// The root path and the name are joined with no separator inserted
							// here.
							if (ToolFilePath.isExist(path) == false) {

								//------ 安全ファイル名設定
								ret = new String(nameNew);
								break;
							}
						}

	
						nameNew = nameBase + count;
						count++;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Strips every '/', '\\' and '*' and returns null for null input. All other characters pass
	 * through, so the result can be empty.
	 */
	static public String fixPathString(String fname) {
		String dst = null;

		if (fname != null) {
			dst = fname.replace("/", "");
			dst = dst.replace("\\", "");
			dst = dst.replace("*", "");
		}
		return dst;
	}

	/**
	 * 指定のプロファイル名称が存在するかチェックする
	 * @param name- プロファイル名称
	 * @return - 名称重複の場合→true /してない場合→false
	 */
	public boolean isExistProfileName(String name) {
		// Exact, case-sensitive match through searchExistProfileName. A null name returns false.
		return (searchExistProfileName(name) >= 0);
	}

	/**
	 * 指定のプロファイル名称の存在インデックスを検索
	 * @param - プロファイル名称
	 * @return - インデックス(name の 値が一致しない場合 -1 )
	 */
	public int searchExistProfileName(String name) {
		// Scans by index through get, skipping null profiles and null names. Returns the first
		// matching index, or -1 if there is none.
		int ret	= -1;

		if (name != null) {
			CamProfile camProfile;
			int size	= size();
			for (int i = 0; i < size; i ++) {
				camProfile = get(i);
				if ((camProfile != null) && (camProfile.mProfileName != null)) {
					if (camProfile.mProfileName.equals(name)) {

						ret	= i;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * 指定のプロファイル名称のUID取得
	 * @param - プロファイル名称
	 * @return - UID(名称不一致の場合 0)
	 */
	public int searchUidExistProfileName(String name) {
		// 0 means not found; createNewProfile never issues 0 as a UID.
		int ret	= 0;

		int index = searchExistProfileName(name);
		if (index >= 0) {
			CamProfile camProfile = get(index);
			if (camProfile != null) {
				ret = camProfile.mUID;
			}
		}

		return ret;
	}

	/**
	 * プロファイル名称取得
	 * @param - プロファイルUID
	 * @return - プロファイル名称
	 */
	public String searchProfileNameByUid(int uid) {
		String ret	= null;

		// The -1 from searchProfileIndex flows into get, which returns null, so an unknown UID
		// gives null.
		int index = searchProfileIndex(uid);

		CamProfile camProfile = get(index);
		if (camProfile != null) {
			ret = camProfile.mProfileName;
		}

		return ret;
	}

	/**
	 * 現在のプロファイルから指定の番号のカメラフレーム情報を取得
	 * @param - フレーム番号
	 * @return - カメラフレーム情報
	 */
	public CamFrameMgr.CamFrame getCurrentProfileCamFrame(int index) {
		CamFrameMgr.CamFrame ret	= null;

		// A negative index returns null early, and the upper bound is checked against the frame
		// count. The frame manager's get then also returns null for unlicensed frames.
		if (index >= 0) {
			CamProfile camProfile	= getCurrentProfile();

			if (camProfile != null) {
				// Reads mCamFrameMgr without a null check; CamProfile.initParam always creates
				// one.
				int num	= camProfile.mCamFrameMgr.size();
				if (num-1 >= index) {
					ret = camProfile.mCamFrameMgr.get(index);
				}
			}
		}

		return ret;
	}

	/**
	 * 現在のプロファイルから、フレーム数を取得
	 * @return - フレーム数
	 */
	public int  getCurrentProfileCamFrameNum() {
		int ret = 0;
		CamProfile camProfile	= getCurrentProfile();
		if (camProfile != null) {
			// Counts every frame the profile holds, including unlicensed ones that
			// getCurrentProfileCamFrame returns as null.
			ret = camProfile.mCamFrameMgr.size();
		}
		return ret;
	}

	/**
	 * カメラフレームテンプレートリスト 初期化
	 * @return - 成功/失敗
	 */
	public boolean initCamFrameTemplateList() {
		// With mAppData null, the method returns false and leaves the catalog as it was. Otherwise
		// the old catalog is dropped and rebuilt from scratch.
		boolean ret	= false;

		if (mAppData != null) {

			// releaseCamFrameTemplateList nulls the list, so a new list is always created just
			// below.
			releaseCamFrameTemplateList();

			if (mCamFrameTemplateList == null) {
				mCamFrameTemplateList	= new ArrayList<CamFrameMgr.CamFrame>();
			}

			// CamFrame is an inner class of CamFrameMgr, so this manager serves as the enclosing
			// instance that create() builds frames from. The frames go only into the catalog list,
			// not into this manager.
			CamFrameMgr camFrameMgr	= new CamFrameMgr();

			String text;
			CamFrameMgr.CamFrame camFrame;


			text = mAppData.getString(R.string.text_frame_big);

			// Catalog order is the index order that get_CamFrameTemplate serves, so inserting an
			// entry shifts every later index. Big frames come first, then small frames, then
			// stamps, then the "not selected" entry and a final placeholder.
			camFrame = camFrameMgr.create();
			// Only the frame that opens each category run sets mHeaderCategory; the frames after
			// it in the same run keep 0.
			camFrame.mHeaderCategory= FRAMECATEGORY_BUSINESS;
			camFrame.mType			= FRAMETYPE_BIG;
			// mResData true means the image is decoded from the drawable in mResId, not from a
			// file under the frame data path.
			camFrame.mResData		= true;
			// This value is passed unchanged to isLicensed whenever a frame is read into a profile
			// or looked up. The values used in this catalog are 10, 200 and 300.
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_pola);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_business_1;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);	// big frameは常にこの値
			// A full text rectangle (0,0,1,1) makes canTextInput return true for these business
			// big frames.
			camFrame.mRectText	.set(0, 0, 1, 1);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_paper);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_business_2;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 1, 1);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_digital);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_business_3;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 1, 1);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_cbord);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_business_4;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 1, 1);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_soft);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_business_5;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 1, 1);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			// Placeholder entry with no resource and an empty name, closing the business run of
			// big frames.
			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_DUMMY_BIG;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= "";
			camFrame.mVisibleName= camFrame.mName;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mHeaderCategory= FRAMECATEGORY_CUTE;
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_pas);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_2;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			// A zero text rectangle makes canTextInput return false, so these big frames take no
			// text.
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_gos);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_5;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_ju);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_1;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_check);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_4;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_gjs);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_3;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_flower);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_6;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_orient);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_7;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_asia);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cute_8;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mHeaderCategory= FRAMECATEGORY_COOL;
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_downtown);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cool_1;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_comic);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cool_2;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_framename_pank);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cool_3;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_framename_dds);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cool_5;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_framename_west);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cool_6;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_BIG;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_framename_jg);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_cool_7;
			camFrame.mResThumbId= camFrame.mResId;
			camFrame.mRectDst	.set(0, 0, 1, 1);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			text = mAppData.getString(R.string.text_frame_small);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_SMALL;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_showpaper);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_small_biz3;
			camFrame.mResThumbId= R.drawable.frame_small_biz3;
			// Small frames start with a zero mRectDst. updateFrameSizeInfo_Photo and
			// move_smallframe later fill in its size and position.
			camFrame.mRectDst	.set(0, 0, 0, 0);
			// The text area is given as fractions of the frame's own drawn rectangle. For a frame
			// drawn 400 pixels wide, 0.10 to 0.90 places the text between 40 and 360 pixels from
			// its left edge.
			camFrame.mRectText	.set(0.10f, 0.13f, 0.90f, 0.90f);
			// mAngle is saved and copied with the frame but is not applied by calcDrawInfo.
			camFrame.mAngle		= -5;
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_SMALL;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_framename_memo);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_small_biz10;
			camFrame.mResThumbId= R.drawable.frame_small_biz10;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0.10f, 0.10f, 0.90f, 0.90f);
			camFrame.mAngle		= 0;
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_SMALL;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_blowoff);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_small_biz8;
			camFrame.mResThumbId= R.drawable.frame_small_biz8;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0.1758f, 0.2460f, 0.8100f, 0.8030f);
			camFrame.mAngle		= 0;
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);


			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_SMALL;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_framename_postit);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_small_biz2;
			camFrame.mResThumbId= R.drawable.frame_small_biz2;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0.1f, 0.15f, 0.9f, 0.77f);
			camFrame.mAngle		= -8;
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);


			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_SMALL;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_framename_tag);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_small_biz1;
			camFrame.mResThumbId= R.drawable.frame_small_biz1;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0.10f, 0.18f, 0.85f, 0.75f);
			camFrame.mAngle		= -15;
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_SMALL;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_framename_plate);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_small_biz9;
			camFrame.mResThumbId= R.drawable.frame_small_biz9;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0.180f, 0.230f, 0.8180f, 0.7520f);
			camFrame.mAngle		= 0;
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			text = mAppData.getString(R.string.text_frame_stamp);

			camFrame = camFrameMgr.create();
			camFrame.mHeaderCategory= FRAMECATEGORY_BUSINESS;
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_mark_kai);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_biz4;
			camFrame.mResThumbId= R.drawable.frame_stamp_biz4;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			// Stamps have a zero text rectangle, so canTextInput returns false for every stamp.
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_mark_end);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_biz5;
			camFrame.mResThumbId= R.drawable.frame_stamp_biz5;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_mark_secret);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_biz6;
			camFrame.mResThumbId= R.drawable.frame_stamp_biz6;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_mark_success);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_biz7;
			camFrame.mResThumbId= R.drawable.frame_stamp_biz7;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mHeaderCategory= FRAMECATEGORY_CUTE;
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_dog);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute4;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute4;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_buble);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute8;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute8;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_ribon);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute1;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute1;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_jewelry);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute2;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute2;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_heart);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute3;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute3;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_strawberry);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute5;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute5;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_candy);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute6;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute6;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_sweet);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute9;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute9;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 200;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_rose);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cute10;
			camFrame.mResThumbId= R.drawable.frame_stamp_cute10;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			// Stamp placeholder with no resource and an empty name, placed between the cute stamps
			// and the cool stamps.
			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_DUMMY_STAMP;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= "";
			camFrame.mVisibleName= camFrame.mName;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mHeaderCategory= FRAMECATEGORY_COOL;
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_chain_top);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cool1;
			camFrame.mResThumbId= R.drawable.frame_stamp_cool1;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_chain_bottom);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cool2;
			camFrame.mResThumbId= R.drawable.frame_stamp_cool2;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_attention);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cool3;
			camFrame.mResThumbId= R.drawable.frame_stamp_cool3;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_crash);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cool4;
			camFrame.mResThumbId= R.drawable.frame_stamp_cool4;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_keepout);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cool5;
			camFrame.mResThumbId= R.drawable.frame_stamp_cool5;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_STAMP;
			camFrame.mResData		= true;
			camFrame.mLicenseState	= 300;
			camFrame.mName		= mAppData.getString(R.string.text_stampname_bullet);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_stamp_cool6;
			camFrame.mResThumbId= R.drawable.frame_stamp_cool6;
			camFrame.mRectDst	.set(0, 0, 0, 0);
			camFrame.mRectText	.set(0, 0, 0, 0);
			camFrame.mTextSizeType	= TEXTSIZE_MID;
			mCamFrameTemplateList.add(camFrame);

			// Entry for "not selected": type UNKNOWN, category FRAMECATEGORY_NON, and the void
			// thumbnail for both ids. mResData stays false, so getFrameBmp treats it as
			// file-based, and its text rectangle keeps the (0,0,1,1) set by initParam.
			camFrame = camFrameMgr.create();
			camFrame.mHeaderCategory= FRAMECATEGORY_NON;
			camFrame.mType			= FRAMETYPE_UNKNOWN;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= mAppData.getString(R.string.text_not_selected);
			camFrame.mVisibleName= camFrame.mName;
			camFrame.mResId		= R.drawable.frame_big_void_thumb;
			camFrame.mResThumbId= camFrame.mResId;
			mCamFrameTemplateList.add(camFrame);

			// A final big-size placeholder closes the catalog.
			camFrame = camFrameMgr.create();
			camFrame.mType			= FRAMETYPE_DUMMY_BIG;
			camFrame.mLicenseState	= 10;
			camFrame.mName		= "";
			camFrame.mVisibleName= camFrame.mName;
			mCamFrameTemplateList.add(camFrame);
 

			ret	= true;
		}

		return ret;
	}

	/**
	 * カメラフレームテンプレートリスト 解放
	 * @return - 成功/失敗
	 */
	public boolean releaseCamFrameTemplateList() {
		boolean ret = false;

		// After clearing, the list is nulled, so get_CamFrameTemplate returns null for every index
		// until the catalog is rebuilt.
		if (mCamFrameTemplateList != null) {
			mCamFrameTemplateList.clear();
			mCamFrameTemplateList = null;
		}

		return ret;
	}

	/**
	 * カメラフレームテンプレートリスト指定インデックス取得
	 * @return - カメラフレーム
	 */
	public CamFrameMgr.CamFrame get_CamFrameTemplate(int index) {
		CamFrameMgr.CamFrame ret	= null;

		if (mCamFrameTemplateList != null) {
			int num = mCamFrameTemplateList.size();
			// Plain bounds check that returns null when out of range. Unlike CamFrameMgr.get, no
			// license filter is applied, so locked templates are returned too.
			if ((index <= num-1) && (index >= 0)) {
				ret = mCamFrameTemplateList.get(index);
			}
		}

		return ret;
	}

	/**
	 * CloudService数を居取得する
	 * @return - CloudService数
	 */
	public int getCloudServiceNum() {
		// Returns 0 while the list is released.
		return (mCloudServiceList != null) ? mCloudServiceList.size() : 0;
	}

	/**
	 * 指定のCloudServiceを取得する
	 * @param index - CloudServiceのindex
	 * @return - CloudService
	 */
	public CloudService getCloudService(int index) {
		CloudService ret	= null;

		if (mCloudServiceList != null) {
			// The index must be within 0..size-1; otherwise null is returned.
			if (mCloudServiceList.size() > index) {

				if (index >= 0) {
					try {
						ret	= mCloudServiceList.get(index);
					} catch(Exception e) {
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * クラウドサービスリストから指定のタイプのサービスを検索する
	 * @param type - サービスタイプ
	 * @return - サービス(無い場合 Null)
	 */
	public CloudService searchCloudService(int type) {
		CloudService ret	= null;

		int num		= getCloudServiceNum();
		// The first service of the given type wins. The default list holds each type once, but a
		// loaded list keeps whatever the file held.
		for (int i = 0; i < num; i ++) {
			CloudService cs = getCloudService(i);
			if (cs != null) {
				if (cs.mType == type) {
					ret	= cs;
					break;
				}
			}
		}

		return ret;
	}

/**
 * クラウドサービス管理
 */
	public class CloudService {

		/**
		 * One service slot, persisted field by field by serialize. releaseParam resets it to an
		 * unknown type with no credentials and disabled.
		 */
		public int mType		= CLOUDSERVICE_UNKNOWN;
		public String mUsername	= null;
		public String mPassword	= null;
		public boolean mEnable = false;

		/**
		 * コンストラクタ
		 */
		public CloudService() {
			initParam();
		}

		/**
		 * 初期化
		 */
		public void initParam() {
			releaseParam();
		}

		/**
		 * 解放
		 */
		public void releaseParam() {
			mType		= CLOUDSERVICE_UNKNOWN;
			mUsername	= null;
			mPassword	= null;
			mEnable = false;
		}

		/**
		 * シリアライズ
		 * @param read - ロード or セーブ
		 * @param fileio - ToolFileInOut
		 * @return - 処理 成功/失敗
		 */
		public boolean serialize(boolean read, ToolFileInOut fileio) {
			// Field order is type, username, password, enable flag. Both branches follow this
			// order, so a stream written by one branch is read back by the other. Reading first
			// resets all fields.
			boolean ret	= false;

			if (fileio != null) {

				if (read) {
					initParam();
				}

				if (read) {
					mType = fileio.readInt(mType);
				} else {
					fileio.writeInt(mType);
				}

				if (read) {
					mUsername = fileio.readString();
				} else {
					fileio.writeString(mUsername);
				}

				if (read) {
					mPassword = fileio.readString();
				} else {
					fileio.writeString(mPassword);
				}

				if (read) {
					mEnable = fileio.readBoolean(mEnable);
				} else {
					fileio.writeBoolean(mEnable);
				}

				ret	= true;
			}

			return ret;
		}
	}

/**
 * フレーム管理
 */
	public class CamFrameMgr {

		/**
		 * Frames owned by one profile, in order. The list is null after releaseParam, and size()
		 * then reports 0.
		 */
		public List<CamFrame> mCamFrameList = null;

		public CamFrameMgr() {
			initParam();
		}

		/**
		 * Clears and reuses an existing list instead of creating a new one.
		 */
		public void initParam() {
			if (mCamFrameList != null) {
				mCamFrameList.clear();
			} else {
				mCamFrameList = new ArrayList<CamFrameMgr.CamFrame>();
			}
		}

		/**
		 * Each frame is released first, which recycles its preview and photo bitmaps, and then the
		 * list is dropped. add and get do nothing until initParam runs again.
		 */
		public void releaseParam() {
			if (mCamFrameList != null) {

				// フレーム領域解放
				int num = mCamFrameList.size();
				for (int i = 0; i < num; i ++) {
					CamFrame camFrame = mCamFrameList.get(i);
					if (camFrame != null) {
						camFrame.releaseParam();
					}
				}
				mCamFrameList.clear();
				mCamFrameList = null;
			}
		}

		public boolean add(CamFrame camFrame) {
			boolean ret	= false;

			// Returns false for a null frame or a released list.
			if ((camFrame != null) && (mCamFrameList != null)) {
				try {
					mCamFrameList.add(camFrame);
					ret	= true;
				} catch (Exception e) {
				}
			}

			return ret;
		}

		public boolean add(int pos, CamFrame camFrame) {
			boolean ret	= false;

			// A negative position is refused up front. A position past the end makes ArrayList
			// throw, which is caught and reported as false.
			if (pos >= 0) {
				if ((camFrame != null) && (mCamFrameList != null)) {
					try {
						mCamFrameList.add(pos, camFrame);
						ret	= true;
					} catch (Exception e) {
					}
				}
			}

			return ret;
		}

		public boolean remove(int index) {
			boolean ret	= false;

			// Goes through get, so a frame is released and removed only when its index is valid
			// and the license manager currently accepts it; otherwise false is returned.
			CamFrame camFrame = get(index);
			if (camFrame != null) {
				camFrame.releaseParam();

				mCamFrameList.remove(index);
				ret = true;
			}

			return ret;
		}

		public int size() {
			return (mCamFrameList != null) ? mCamFrameList.size() : 0;
		}

		/**
		 * 指定のフレームを取得する(ライセンスのあるフレームのみ)
		 * @param index - フレームのindex
		 * @return - フレーム(無い場合 null)
		 */
		public CamFrame get(int index) {

			CamFrame ret	= null;

			// Returns null for bad indexes and also for frames whose mLicenseState the license
			// manager rejects, so size() can exceed the number of frames get returns.
			if ((mAppData != null) && (mCamFrameList != null)) {

				int num = mCamFrameList.size();
				if ((index >= 0) && (num-1 >= index)) {

					CamFrame camFrame = mCamFrameList.get(index);
					if (camFrame != null) {

						if (mAppData.mAppLicenseMgr.isLicensed(camFrame.mLicenseState)) {
							ret	= camFrame;
						}
					}
				}
			}

			return ret;
		}

		public CamFrame create() {
			return new CamFrame();
		}

		/**
		 * Builds a separate frame whose strings and rectangles are new objects. Bitmaps and
		 * mHeaderCategory are not carried over.
		 */
		public CamFrame create(CamFrame camFrameSrc) {
			CamFrame ret	= new CamFrame();
			ret.copy(camFrameSrc);

			return ret;
		}

		/**
		 * Writes the frame count first, then each frame. Reading starts from an emptied list.
		 */
		public boolean serialize(boolean read, ToolFileInOut fileio) {
			boolean ret	= false;

			if (fileio != null) {

				if (read) {
					initParam();
				}

				if (read) {
					int num = fileio.readInt(0);

					for (int i = 0; i < num; i ++) {
						CamFrame camFrame = new CamFrame();

						// Each stored frame is read in full before the license check, which keeps
						// the stream aligned. Frames whose license is rejected are then left out
						// of the list.
						camFrame.serialize(read, fileio);

						if (mAppData.mAppLicenseMgr.isLicensed(camFrame.mLicenseState)) {
							mCamFrameList.add(camFrame);
						}
					}
				} else {
					// A null list is written as count 0.
					int num = (mCamFrameList != null) ? mCamFrameList.size() : 0;
					fileio.writeInt(num);

					for (int i = 0; i < num; i ++) {
						CamFrame camFrame = mCamFrameList.get(i);
						if (camFrame != null) {
							camFrame.serialize(read, fileio);
						} else {
							ToolDbg.logout("ERROR serialize CamFrameMgr " + i);
						}
					}
				}

				ret	= true;
			}

			return ret;
		}

		public class CamFrame {

			public int mType					= FRAMETYPE_UNKNOWN;
			public String mName					= null;

			/**
			 * mResId is the drawable that is decoded when mResData is true. mBmpWidth and
			 * mBmpHeight hold the full image size recorded by a photo decode, and small-frame
			 * sizing depends on them.
			 */
			public int mResId					= 0;
			public int mResThumbId				= 0;
			public int mBmpWidth				= 0;
			public int mBmpHeight				= 0;

			/**
			 * Saved, restored and copied, but not used in the sizing code here.
			 */
			public float mSizeRate				= 0.0f;

			public String mVisibleName			= null;

			public boolean mResData				= false;	// Main Apkのリソースを利用
			public String mText					= null;

			/**
			 * Normalized placement. For big frames all four edges are fractions of the draw area.
			 * For small frames, calcDrawInfo uses only left and top, as fractions of the area.
			 */
			public RectF mRectDst				= new RectF();
			/**
			 * Fractions of the area for big frames and of the frame's own drawn rectangle for
			 * small frames. A zero width or height means the frame has no text.
			 */
			public RectF mRectText				= new RectF();
			/**
			 * ARGB ints: opaque black for the text and opaque grey for its shadow.
			 */
			public int mTextColor				= 0xFF000000;
			public int mTextShadowColor			= 0xFF888888;
			public int mTextSizeType			= TEXTSIZE_UNKNOWN;
			public int mAngle					= 0;
			public float mRotateX				= 0.5f;	// 角度の中心
			public float mRotateY				= 0.5f;	// 角度の中心

			public int mLicenseState			= 0;

			/**
			 * Decoded bitmaps are cached here until released. releaseParam and the release methods
			 * recycle them.
			 */
			public Bitmap mBmpPreview			= null;
			public Bitmap mBmpPhoto				= null;

			public int	mHeaderCategory				= 0;


			/**
			 * initParam immediately overrides the field initializers: the rectangles become
			 * (0,0,1,1) and the text size becomes TEXTSIZE_MID instead of TEXTSIZE_UNKNOWN.
			 */
			public CamFrame() {
				initParam();
			}

			public void initParam() {
				releaseParam();
			}

			public void releaseParam() {

				mType	= FRAMETYPE_UNKNOWN;
				mName	= null;

				mResId				= 0;
				mResThumbId			= 0;
				mBmpWidth			= 0;
				mBmpHeight			= 0;

				mSizeRate			= 0.0f;

				mVisibleName		= null;

				mResData			= false;

				mText				= null;
				
				mRectDst.set(0, 0, 1, 1);
				mRectText.set(0, 0, 1, 1);

				mTextColor			= 0xFF000000;
				mTextShadowColor	= 0xFF888888;
				mTextSizeType		= TEXTSIZE_MID;

				mAngle				= 0;
				mRotateX			= 0.5f;
				mRotateY			= 0.5f;

				mLicenseState	= 0;

				// Bitmaps are recycled before their references are cleared, so releasing a frame
				// also frees the pixel memory it holds. mHeaderCategory is not reset here.
				if (mBmpPreview != null) {
					mBmpPreview.recycle();
				}
				if (mBmpPhoto != null) {
					mBmpPhoto.recycle();
				}

				mBmpPreview	= null;
				mBmpPhoto	= null;
			}

			public boolean copy(CamFrame camFrameSrc) {
				boolean ret = false;

				// The target is reset first, which recycles its own bitmaps, so after copy it
				// holds no cached bitmaps even when the source has them. A null source leaves the
				// target reset and returns false.
				releaseParam();

				if (camFrameSrc != null) {

					mType							= camFrameSrc.mType;
					mName							= camFrameSrc.mName		== null ? null : new String(camFrameSrc.mName);

					mResId							= camFrameSrc.mResId;
					mResThumbId						= camFrameSrc.mResThumbId;
					mBmpWidth						= camFrameSrc.mBmpWidth;
					mBmpHeight						= camFrameSrc.mBmpHeight;

					mSizeRate						= camFrameSrc.mSizeRate;

					mVisibleName					= camFrameSrc.mVisibleName		== null ? null : new String(camFrameSrc.mVisibleName);

					mResData						= camFrameSrc.mResData;

					mText							= camFrameSrc.mText != null	? new String(camFrameSrc.mText) : null;

					// RectF.set copies the values, so later edits to either frame's rectangles do
					// not affect the other.
					mRectDst.set(camFrameSrc.mRectDst);
					mRectText.set(camFrameSrc.mRectText);

					mTextColor						= camFrameSrc.mTextColor;
					mTextShadowColor				= camFrameSrc.mTextShadowColor;
					mTextSizeType	= camFrameSrc.mTextSizeType;

					mAngle							= camFrameSrc.mAngle;
					mRotateX						= camFrameSrc.mRotateX;
					mRotateY						= camFrameSrc.mRotateY;

					mLicenseState	= camFrameSrc.mLicenseState;

					ret	= true;
				}

				return ret;
			}

			/**
			 * シリアライズ
			 * @param read - ロード or セーブ
			 * @param fileio - ToolFileInOut
			 * @return - 処理 成功/失敗
			 */
			public boolean serialize(boolean read, ToolFileInOut fileio) {
				// Fields go out in a fixed order ending with the license value, and reading first
				// resets the frame. Bitmaps and mHeaderCategory are not stored.
				boolean ret	= false;

				if (fileio != null) {

					if (read) {
						initParam();
					}

					if (read) {
						mType = fileio.readInt(mType);
					} else {
						fileio.writeInt(mType);
					}

					if (read) {
						mName = fileio.readString();
					} else {
						fileio.writeString(mName);
					}

					if (read) {
						mResId = fileio.readInt(mResId);
					} else {
						fileio.writeInt(mResId);
					}

					if (read) {
						mResThumbId = fileio.readInt(mResThumbId);
					} else {
						fileio.writeInt(mResThumbId);
					}

					if (read) {
						mBmpWidth = fileio.readInt(mBmpWidth);
					} else {
						fileio.writeInt(mBmpWidth);
					}

					if (read) {
						mBmpHeight = fileio.readInt(mBmpHeight);
					} else {
						fileio.writeInt(mBmpHeight);
					}

					if (read) {
						mSizeRate = fileio.readFloat(mSizeRate);
					} else {
						fileio.writeFloat(mSizeRate);
					}

					if (read) {
						mVisibleName = fileio.readString();
					} else {
						fileio.writeString(mVisibleName);
					}

					if (read) {
						mResData = fileio.readBoolean(mResData);
					} else {
						fileio.writeBoolean(mResData);
					}

					if (read) {
						mText = fileio.readString();
					} else {
						fileio.writeString(mText);
					}


					// Rectangles are stored as left, right, top, bottom, not in RectF's usual
					// left, top, right, bottom order, and are read back in the same order.
					if (read) {
						mRectDst.left	= fileio.readFloat(mRectDst.left);
						mRectDst.right	= fileio.readFloat(mRectDst.right);
						mRectDst.top	= fileio.readFloat(mRectDst.top);
						mRectDst.bottom	= fileio.readFloat(mRectDst.bottom);
					} else {
						fileio.writeFloat(mRectDst.left);
						fileio.writeFloat(mRectDst.right);
						fileio.writeFloat(mRectDst.top);
						fileio.writeFloat(mRectDst.bottom);
					}

					if (read) {
						mRectText.left		= fileio.readFloat(mRectText.left);
						mRectText.right		= fileio.readFloat(mRectText.right);
						mRectText.top		= fileio.readFloat(mRectText.top);
						mRectText.bottom	= fileio.readFloat(mRectText.bottom);
					} else {
						fileio.writeFloat(mRectText.left);
						fileio.writeFloat(mRectText.right);
						fileio.writeFloat(mRectText.top);
						fileio.writeFloat(mRectText.bottom);
					}

					if (read) {
						mTextColor = fileio.readInt(mTextColor);
					} else {
						fileio.writeInt(mTextColor);
					}

					if (read) {
						mTextShadowColor = fileio.readInt(mTextShadowColor);
					} else {
						fileio.writeInt(mTextShadowColor);
					}


					if (read) {
						mTextSizeType = fileio.readInt(mTextSizeType);
					} else {
						fileio.writeInt(mTextSizeType);
					}

					if (read) {
						mAngle = fileio.readInt(mAngle);
					} else {
						fileio.writeInt(mAngle);
					}

					if (read) {
						mRotateX = fileio.readFloat(mRotateX);
					} else {
						fileio.writeFloat(mRotateX);
					}

					if (read) {
						mRotateY = fileio.readFloat(mRotateY);
					} else {
						fileio.writeFloat(mRotateY);
					}

					if (read) {
						mLicenseState = fileio.readInt(mLicenseState);
					} else {
						fileio.writeInt(mLicenseState);
					}

					ret	= true;
				}

				return ret;
			}

			/**
			 * フレーム画像 可変
			 * @param screenWidth - 表示先の幅
			 * @param screenHeight - 表示先の高さ
			 * @return
			 */
			public boolean updateFrameBmp_Preview(int screenWidth, int screenHeight) {
				boolean ret	= false;

				// Decodes only when no preview is cached, so a later call with a different screen
				// size returns the old bitmap until releaseFrameBmp_Preview clears it.
				if (mBmpPreview == null) {
					mBmpPreview	= getFrameBmp(screenWidth, screenHeight, false);
				}

				if (mBmpPreview != null) {
					ret	= true;
				}

				return ret;
			}

			public boolean releaseFrameBmp_Preview() {

				if (mBmpPreview != null) {
					mBmpPreview.recycle();
					mBmpPreview	= null;
				}
				
				// Returns true after a release, including when nothing was cached.
				return (mBmpPreview == null);
			}

			/**
			 * フレーム画像 可変
			 * @param screenWidth - 表示先の幅
			 * @param screenHeight - 表示先の高さ
			 * @return
			 */
			public boolean updateFrameBmp_Photo(int screenWidth, int screenHeight) {
				boolean ret	= true;

				// Same caching as the preview: returns true whenever a photo bitmap is held after
				// the call.
				if (mBmpPhoto == null) {
					mBmpPhoto	= getFrameBmp(screenWidth, screenHeight, true);
				}

				if (mBmpPhoto == null) {
					ret	= false;
				}

				return ret;
			}

			public boolean releaseFrameBmp_Photo() {

				if (mBmpPhoto != null) {
					mBmpPhoto.recycle();
					mBmpPhoto	= null;
				}
				
				return (mBmpPhoto == null);
			}

			public boolean updateFrameSizeInfo_Photo(int widthClient, int heightClient) {
				boolean ret	= true;

				// Only non-big, non-unknown frames are sized here; small frames, stamps and
				// placeholders are included. Big and unknown frames keep their rectangle.
				if ((mType != FRAMETYPE_BIG) && (mType != FRAMETYPE_UNKNOWN)) {

					// The 77x77 bounds only serve the decode. What matters is that a photo decode
					// stores the full image size in mBmpWidth and mBmpHeight. If a photo bitmap is
					// already cached, no decode runs and the earlier sizes are used.
					updateFrameBmp_Photo(77, 77);	// ダミー
				
					// The size is stored as a fraction of a 720-pixel base, with left and top
					// reset to 0: a 144x72 image gives mRectDst (0, 0, 0.2, 0.1). The bitmap is
					// released right after, because only its size was needed.
					float heighthBase = 720;
					float rate = 1.0f / heighthBase;
					float dstHeight = mBmpHeight * rate;
					float dstWidth = mBmpWidth * dstHeight / mBmpHeight;

					mRectDst.left = 0;
					mRectDst.top = 0;
					mRectDst.right = mRectDst.left + dstWidth;
					mRectDst.bottom = mRectDst.top + dstHeight;

					releaseFrameBmp_Photo();
				}

				// Returns false when no size is known, for example when the image could not be
				// read or when a big frame was never decoded for a photo.
				if ((mBmpWidth <= 0) || (mBmpHeight <= 0)) {
					ret	= false;
				}

				return ret;
			}


			/**
			 * Only file-based frames have a path, built as the frame data folder plus mName plus
			 * ".png". Resource frames and unnamed frames return null.
			 */
			public String getFramdataPath() {
				String ret	= null;

				if (mAppData != null) {
					if (mResData == false) {
						if (mName != null) {

							ret = mAppData.mAppSettings.getFrameDataPath();
							ret = ret + mName + ".png";
						}
					}
				}

				return ret;
			}

			/**
			 * フレーム画像取得
			 * @return
			 */
			public Bitmap getFrameBmp(int screenWidth, int screenHeight, boolean forPhoto) {

				// A first pass decodes only the bounds, so the sample size is chosen before any
				// pixels are allocated. Exceptions in either decode are swallowed and give null.
				Bitmap ret	= null;

				if ((mAppData != null) && (mAppData.mCamActivity != null)) {

					int id			= 0;
					String path 	= null;
					int widthBmp	= 0;
					int heightBmp	= 0;

					BitmapFactory.Options options;

					if (mResData) {
						ToolDbg.logout("res");

						id = mResId;

						// A resource id of 0 or below skips decoding, which leaves the size at 0
						// and the result null.
						if (id > 0) {
							BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
							boundsOptions.inJustDecodeBounds = true;

							try {
								BitmapFactory.decodeResource(mAppData.mCamActivity.getResources(), id, boundsOptions);	// drawable


								widthBmp	= boundsOptions.outWidth;
								heightBmp	= boundsOptions.outHeight;

							} catch(Exception e) {
							}
						}

					} else {
						ToolDbg.logout("file");

						path	= getFramdataPath();
						if (path != null) {

							options	= new BitmapFactory.Options();
							options.inJustDecodeBounds = true;

							try {
								BitmapFactory.decodeFile(path, options);

								widthBmp	= options.outWidth;
								heightBmp	= options.outHeight;

							} catch(Exception e) {
							}
						}
					}

					// 画像が読み込めているかどうか
					if ((widthBmp > 0) && (heightBmp > 0)) {

						// Both dimensions must be positive; a missing file or an unreadable image
						// ends here with null.
						ToolDbg.logout("widthBmp=" + widthBmp);
						ToolDbg.logout("heightBmp=" + heightBmp);

						if (forPhoto) {
							// For photo decodes the full-resolution size is stored before any
							// sampling. calcDrawInfo_smallframe and updateFrameSizeInfo_Photo read
							// it.
							mBmpWidth	= widthBmp;
							mBmpHeight	= heightBmp;
						}

						options	= new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inSampleSize = 1;

						// With non-positive screen bounds, inSampleSize stays 1 and the image
						// decodes at full size.
						if (screenWidth > 0 && screenHeight > 0) {
							int w	= widthBmp;
							int h	= heightBmp;
							if (forPhoto) {
								// For a photo, the sample size grows until the image fits and then
								// steps back by one, or stays 1 if the image already fits. For
								// example, 1600x1200 into 700x500 stops at 3 (533x400) and then
								// uses 2 (800x600).
								while(screenWidth < w || screenHeight < h) {

									options.inSampleSize++;
					
									w	= widthBmp / options.inSampleSize;
									h	= heightBmp / options.inSampleSize;
								}
								if (options.inSampleSize > 1) {
									options.inSampleSize--;
								}
							} else {
								// For a preview, the first sample size that fits is kept:
								// 1600x1200 into 800x600 gives 2 (800x600), while the photo path
								// gives 1 for the same case.
								while(screenWidth < w || screenHeight < h) {

									options.inSampleSize++;
					
									w	= widthBmp / options.inSampleSize;
									h	= heightBmp / options.inSampleSize;
								}
							}
						}

						ToolDbg.logout("options.inSampleSize=" + options.inSampleSize);

						// The second decode uses the same source as the bounds pass, chosen by
						// mResData.
						if (mResData) {
							try{
								ret	= BitmapFactory.decodeResource(mAppData.mCamActivity.getResources(), id, options);	// drawable
							} catch(Exception e) {
							}
						} else {
							try {
								ret	= BitmapFactory.decodeFile(path, options);
							} catch(Exception e) {
							}
						}
					}
				}
				ToolDbg.logout("getFrameBmp end -> " + ret);

				return ret;
			}

			public float getmTextSize() {
				// The default of 0.07 also covers TEXTSIZE_UNKNOWN and any stored value outside
				// the three known types.
				float ret = 0.07f;
				
				switch (mTextSizeType) {
				case TEXTSIZE_SMALL:
					ret	= 0.05f;
					break;

				case TEXTSIZE_MID:
					ret	= 0.07f;
					break;

				case TEXTSIZE_BIG:
					ret	= 0.1f;
					break;

				default:
				}

				return ret;

			}

			/**
			 * 座長の基準サイズからオリジナル座標情報を利用して
			 * 描画先の座標を計算する
			 * @param rectArea - 描画エリア
			 * @param vert - 縦向きリクエスト
			 * @param rotation - 角度リクエスト
			 * @param rectDst - フレームリクトDST
			 * @param rectTextDst - テキストリクトDST
			 * @return 処理 成功/失敗
			 */
			public boolean calcDrawInfo(RectF rectArea, boolean vert, boolean rotation, RectF rectDst, RectF rectTextDst) {

				boolean ret	= false;

				// Only FRAMETYPE_BIG uses the full-area mapping. Small, stamp, unknown and
				// placeholder types all use the small-frame mapping, which needs mBmpWidth and
				// mBmpHeight.
				switch (mType) {
				case FRAMETYPE_BIG:
					ret	= calcDrawInfo_bigframe(rectArea, vert, rotation, rectDst, rectTextDst);
					break;

				case FRAMETYPE_SMALL:
					ret	= calcDrawInfo_smallframe(rectArea, vert, rotation, rectDst, rectTextDst);
					break;

				case FRAMETYPE_STAMP:
					ret	= calcDrawInfo_smallframe(rectArea, vert, rotation, rectDst, rectTextDst);
					break;

				default:
					ret	= calcDrawInfo_smallframe(rectArea, vert, rotation, rectDst, rectTextDst);
				}

				return ret;
			}

			public boolean calcDrawInfo_bigframe(RectF rectArea, boolean vert, boolean rotation, RectF rectDst, RectF rectTextDst) {

				boolean ret	= false;

				// rectArea and rectDst are required; rectTextDst may be null and is then skipped.
				// The results are written into the caller's rectangles.
				if ((rectArea != null) && (rectDst != null)) {

					float baseSizeWidth		= rectArea.width();
					float baseSizeHeight	= rectArea.height();

					if (vert) {

						// Portrait mapping of the landscape-normalized rectangle: the stored top
						// and bottom are measured from the right edge along the width, and the
						// stored left and right run down the height. With (0,0,1,1) the frame
						// fills the whole area in both orientations.
						rectDst.left		= rectArea.left + (1.0f - mRectDst.bottom) * baseSizeWidth;
						rectDst.right		= rectArea.left + (1.0f - mRectDst.top) * baseSizeWidth;
						rectDst.top			= rectArea.top + mRectDst.left * baseSizeHeight;
						rectDst.bottom		= rectArea.top + mRectDst.right * baseSizeHeight;

						if (rectTextDst != null) {
							// Here the text offsets are scaled by the area size, not the frame
							// size, and are measured from the frame's top-left corner.
							rectTextDst.left	= rectDst.left + mRectText.left * baseSizeWidth;
							rectTextDst.right	= rectDst.left + mRectText.right * baseSizeWidth;
							rectTextDst.top		= rectDst.top + mRectText.top * baseSizeHeight;
							rectTextDst.bottom	= rectDst.top + mRectText.bottom * baseSizeHeight;
						}

						// 90度回転した座標系に変換
						if (rotation) {
							// Swaps the axes so that x becomes y and y becomes negative x: (left
							// 10, right 50, top 20, bottom 80) turns into (20, 80, -50, -10). The
							// text rectangle is not rotated.
							float tmpL	= rectDst.left;
							float tmpR	= rectDst.right;
							float tmpT	= rectDst.top;
							float tmpB	= rectDst.bottom;

							rectDst.left	= tmpT;
							rectDst.right	= tmpB;
							rectDst.top		= -tmpR;
							rectDst.bottom	= -tmpL;
						}

						ret	= true;

					} else {

						// Landscape: the stored fractions scale straight into the area. With area
						// (0,0,1280,720) and (0,0,1,1), the frame covers 0..1280 by 0..720.
						rectDst.left		= rectArea.left + mRectDst.left * baseSizeWidth;
						rectDst.right		= rectArea.left + mRectDst.right * baseSizeWidth;
						rectDst.top			= rectArea.top + mRectDst.top * baseSizeHeight;
						rectDst.bottom		= rectArea.top + mRectDst.bottom * baseSizeHeight;

						ret	= true;

						if (rectTextDst != null) {
							rectTextDst.left	= rectDst.left + mRectText.left * baseSizeWidth;
							rectTextDst.right	= rectDst.left + mRectText.right * baseSizeWidth;
							rectTextDst.top		= rectDst.top + mRectText.top * baseSizeHeight;
							rectTextDst.bottom	= rectDst.top + mRectText.bottom * baseSizeHeight;
						}

						ret	= true;
					}
				}

				return ret;
			}

			public boolean calcDrawInfo_smallframe(RectF rectArea, boolean vert, boolean rotation, RectF rectDst, RectF rectTextDst) {

				boolean ret	= false;

				if ((rectArea != null) && (rectDst != null)) {

					float baseSizeWidth		= rectArea.width();
					float baseSizeHeight	= rectArea.height();

					// Scales from a 720-pixel base to the area's shorter side. A 1280x720 or
					// 720x1280 area gives rate 1, and a 640x360 area gives 0.5.
					float rate				= 1.0f;
					float heighthBase		= 720;

					if (baseSizeWidth < baseSizeHeight) {
						rate	= baseSizeWidth / heighthBase;
					} else {
						rate	= baseSizeHeight / heighthBase;
					}

					// A 200x100 image at rate 0.5 is drawn as 100x50. The width is derived through
					// the height, which keeps the aspect ratio. Both values come from mBmpWidth
					// and mBmpHeight, so a photo decode must have filled them first.
					float dstHeight	= mBmpHeight * rate;
					float dstWidth	= mBmpWidth * dstHeight / mBmpHeight;



					// Portrait: the stored top sets the right edge's distance from the area's
					// right side, and the stored left sets the top offset. Area (0,0,720,1280),
					// stored left 0.1 and top 0.2, and a 200x100 image at rate 1 give right 576,
					// left 376, top 128 and bottom 228.
					if (vert) {

						// 寄せ位置
						rectDst.right		= rectArea.left + (1.0f - mRectDst.top) * baseSizeWidth;
						rectDst.left		= rectDst.right - dstWidth;
						rectDst.top			= rectArea.top + mRectDst.left * baseSizeHeight;
						rectDst.bottom		= rectDst.top + dstHeight;

						// テキストエリア取得
						if (rectTextDst != null) {
							// Here the text offsets are fractions of the drawn frame itself,
							// unlike in the big-frame case.
							rectTextDst.left	= rectDst.left + rectDst.width() * mRectText.left;
							rectTextDst.right	= rectDst.left + rectDst.width() * mRectText.right;
							rectTextDst.top		= rectDst.top + rectDst.height() * mRectText.top;
							rectTextDst.bottom	= rectDst.top + rectDst.height() * mRectText.bottom;
						}

						// 90度回転した座標系に変換
						if (rotation) {
							// Same axis swap as for big frames; the text rectangle keeps its
							// portrait coordinates.
							float tmpL	= rectDst.left;
							float tmpR	= rectDst.right;
							float tmpT	= rectDst.top;
							float tmpB	= rectDst.bottom;

							rectDst.left	= tmpT;
							rectDst.right	= tmpB;
							rectDst.top		= -tmpR;
							rectDst.bottom	= -tmpL;
						}

						ret	= true;

					} else {
						// Landscape: only the top-left corner comes from mRectDst, and the size
						// comes from the bitmap. Area (0,0,1280,720), stored left 0.25 and top
						// 0.5, and a 200x100 image give (320, 360, 520, 460).
						rectDst.left		= rectArea.left + mRectDst.left * baseSizeWidth;
						rectDst.right		= rectDst.left + dstWidth;
						rectDst.top			= rectArea.top + mRectDst.top * baseSizeHeight;
						rectDst.bottom		= rectDst.top + dstHeight;

						ret	= true;

						if (rectTextDst != null) {
							rectTextDst.left	= rectDst.left + rectDst.width() * mRectText.left;
							rectTextDst.right	= rectDst.left + rectDst.width() * mRectText.right;
							rectTextDst.top		= rectDst.top + rectDst.height() * mRectText.top;
							rectTextDst.bottom	= rectDst.top + rectDst.height() * mRectText.bottom;
						}

						ret	= true;
					}
				}

				return ret;
			}

			/**
			 * 与えられた座標、座標系から、オリジナル座標情報を変更する
			 * @param vert - 縦向きリクエスト
			 * @param rectArea - 描画エリアリクトDST
			 * @return 処理 成功/失敗
			 */
			public boolean move_smallframe(float posX, float posY, boolean vert, RectF rectArea) {

				// Inverse of calcDrawInfo_smallframe: takes the new top-left corner in area
				// coordinates and stores it back as fractions. The area, and therefore the rate,
				// must match the one used for drawing for the frame to land on the same spot.
				boolean ret	= false;

				if (rectArea != null) {

					float baseSizeWidth		= rectArea.width();
					float baseSizeHeight	= rectArea.height();

					float rate				= 1.0f;
					float heighthBase		= 720;

					if (baseSizeWidth < baseSizeHeight) {
						rate	= baseSizeWidth / heighthBase;
					} else {
						rate	= baseSizeHeight / heighthBase;
					}

					float dstHeight	= mBmpHeight * rate;
					float dstWidth	= mBmpWidth * dstHeight / mBmpHeight;

					RectF rectDst	= new RectF();
					
					if (vert) {

						rectDst.left		= posX;
						rectDst.right		= posX + dstWidth;
						rectDst.top			= posY;
						rectDst.bottom		= rectDst.top + dstHeight;

						// Portrait: the right edge, posX + dstWidth, is turned back into the
						// stored top. With the 720x1280 area and a 200-wide frame at posX 376, top
						// becomes 1 - 576/720 = 0.2.
						mRectDst.top		= 1.0f - (rectDst.right - rectArea.left) / baseSizeWidth;
						mRectDst.bottom		= 1.0f;

						mRectDst.left		= (rectDst.top - rectArea.top) / baseSizeHeight;
						mRectDst.right		= 1.0f;

						ret	= true;

					} else {
						rectDst.left		= posX;
						rectDst.right		= posX + dstWidth;
						rectDst.top			= posY;
						rectDst.bottom		= posY + dstHeight;

						// Landscape: posX 320 in a 1280-wide area starting at 0 stores left 0.25,
						// and posY 360 in a 720-high area stores top 0.5.
						mRectDst.left		= (rectDst.left - rectArea.left) / baseSizeWidth;
						mRectDst.right		= 1.0f;

						mRectDst.top		= (rectDst.top - rectArea.top) / baseSizeHeight;
						mRectDst.bottom		= 1.0f;

						ret	= true;
					}
				}

				return ret;
			}

			// テキスト入力が可能かどうかを調べる
			// mRectText の幅と高さが共に正の時、フレームにテキストが存在する = テキスト入力可
			public boolean canTextInput() {
				// Uses the text rectangle's own width and height, so a rectangle with reversed
				// edges also counts as having no text.
				boolean ret = false;
				if (mRectText != null) {
					if (mRectText.width() > 0) {
						if (mRectText.height() > 0) {
							ret = true;
						}
					}
				}
				return ret;
			}
		}
	}

/**
 * カメラ プロファイル情報
 */
	public class CamProfile {

		/**
		 * Stable id that ProfileMgr uses for current-profile tracking and lookups. It is set by
		 * the constructor or read back by serialize.
		 */
		public int mUID							= 0;
		public String mProfileName				= null;

		// プレビューフレーム情報 リスト
		public CamFrameMgr mCamFrameMgr			= null;
		// エフェクトパラメータのリスト
		public EffectParamMgr mEffectParamMgr	= null;
		/**
		 * A NAMINGRULE_* value; releaseParam resets it to NAMINGRULE_COUNT.
		 */
		public int mNamingType			= 0;
		public String mPrifix			= null;

		// サムネイルファイルパス
		public String mThumbPath				= null;

		// クラウドサービス情報
		boolean mEnableEvernote = false;
		/**
		 * Per-profile switches for the two services, saved and restored with the profile. The
		 * usernames and passwords live in ProfileMgr's CloudService list.
		 */
		boolean mEnableDropbox = false;
		/**
		 * 640x480 by default; releaseParam restores these values and serialize overwrites them.
		 */
		public int mPictureWidth				= 640;
		public int mPictureHeight				= 480;
		/**
		 * The profile's own counter, separate from ProfileMgr.mShutterCount.
		 */
		public int	mShutterCount				= 0;

		/**
		 * コンストラクタ
		 */
		public CamProfile(int uid) {
			// initParam calls releaseParam, which zeroes mUID, so the UID has to be assigned after
			// it.
			initParam();
			mUID	= uid;
		}

		/**
		 * 初期化
		 */
		public void initParam() {
			// Frees any frames and effects, then builds fresh managers. The name becomes "data"
			// only when mAppData is set, while the prefix always becomes "data".
			releaseParam();

			if (mAppData != null) {

				mProfileName	= "data";
			}

			if (mCamFrameMgr == null) {
				mCamFrameMgr	= new CamFrameMgr();
			}

			if (mEffectParamMgr == null) {
				mEffectParamMgr	= new EffectParamMgr();
			}

			mPrifix = "data";
		}

		/**
		 * 解放
		 */
		public void releaseParam() {

			//------ プロファイル名称
			mProfileName		= null;

			//------ フレームコレクション
			if (mCamFrameMgr != null) {
				// Frames are released so that their bitmaps are recycled, and the effect list is
				// cleared. Both managers stay null until initParam runs.
				mCamFrameMgr.releaseParam();
				mCamFrameMgr	= null;
			}

			//------ エフェクトパラメータ
			if (mEffectParamMgr != null) {
				mEffectParamMgr.releaseParam();
				mEffectParamMgr	= null;
			}

			//------ UID
			mUID				= 0;

			//------ プロファイル名称
			mProfileName		= null;

			//------ 現在のNaming Rule
			mNamingType	= NAMINGRULE_COUNT;
			mPrifix = null;

			//------ サムネイルパス
			mThumbPath				= null;

			mPictureWidth				= 640;
			mPictureHeight				= 480;

			mEnableEvernote = false;
			mEnableDropbox = false;

			mShutterCount = 0;
		}

		/**
		 * 関連 サムネイルファイル 削除
		 */
		public void deleteThumbFile() {
			// Does nothing without settings. Otherwise the thumbnail path is deleted only when it
			// exists.
			if ((mAppData != null) && (mAppData.mAppSettings != null)) {

				// サムネイル パス取得
				String path = mAppData.mAppSettings.getThumbPath(this);

				// サムネイル存在チェック
				if (ToolFilePath.isExist(path)) {
					ToolFilePath.deleteDirOrFile(path);
				}
			}
		}


		/**
		 * シリアライズ
		 * @param read - ロード or セーブ
		 * @param fileio - ToolFileInOut
		 * @return - 処理 成功/失敗
		 */
		public boolean serialize(boolean read, ToolFileInOut fileio) {
			// Order: UID, name, frames, effects, naming type, prefix, thumbnail path, the two
			// service flags, width and height, then shutter count. Reading first resets the
			// profile, which also recreates the two managers that serialize fills.
			boolean ret	= false;

			if (fileio != null) {

				if (read) {
					initParam();
				}

				if (read) {
					mUID = fileio.readInt(mUID);
				} else {
					fileio.writeInt(mUID);
				}

				if (read) {
					mProfileName = fileio.readString();
				} else {
					fileio.writeString(mProfileName);
				}

				// Frames and effects are nested inline, each with its own count, so the profile's
				// later fields follow directly after them in the stream.
				mCamFrameMgr.serialize(read, fileio);

				mEffectParamMgr.serialize(read, fileio);

				if (read) {
					mNamingType = fileio.readInt(mNamingType);
				} else {
					fileio.writeInt(mNamingType);
				}

				if (read) {
					mPrifix = fileio.readString();
				} else {
					fileio.writeString(mPrifix);
				}

				if (read) {
					mThumbPath = fileio.readString();
				} else {
					fileio.writeString(mThumbPath);
				}

				if (read) {
					mEnableEvernote = fileio.readBoolean(mEnableEvernote);
				} else {
					fileio.writeBoolean(mEnableEvernote);
				}

				if (read) {
					mEnableDropbox = fileio.readBoolean(mEnableDropbox);
				} else {
					fileio.writeBoolean(mEnableDropbox);
				}

				if (read) {
					mPictureWidth = fileio.readInt(mPictureWidth);
					mPictureHeight = fileio.readInt(mPictureHeight);
				} else {
					fileio.writeInt(mPictureWidth);
					fileio.writeInt(mPictureHeight);
				}

				if (read) {
					mShutterCount = fileio.readInt(mShutterCount);
				} else {
					fileio.writeInt(mShutterCount);
				}

				ret	= true;
			}

			return ret;
		}
	}

/**
 * エフェクトパラメータ リスト管理
 */
	public class EffectParamMgr {
		public boolean mParamUpdateFlag	= true;		// デフォルトはtrue( 必ず最初に1回作る )
		public int[] mEffectParam				= null;		// 上記の管理はこのフラグでやる
		/**
		 * Ordered effects of the profile. addEffectParam raises mParamUpdateFlag, but direct edits
		 * to this public list do not.
		 */
		public List<EffectData.EffectParam> mEffectParamList	= null;

		public EffectParamMgr() {
			initParam();
		}

		/**
		 * Clears an existing list in place instead of replacing it, so code holding this list
		 * object sees it emptied.
		 */
		public void initParam() {
			if (mEffectParamList != null) {
				mEffectParamList.clear();
			} else {
				mEffectParamList = new ArrayList<EffectData.EffectParam>();
			}
		}

		public void releaseParam() {

			if (mEffectParamList != null) {
				mEffectParamList.clear();
				mEffectParamList = null;
			}
		}
	
		/**
		 * エフェクトパラメータリスト シリアライズ
		 * @param read - 保存 or 読み込み
		 * @param fileio - ToolFileInOut
		 * @return
		 */
		public boolean serialize(boolean read, ToolFileInOut fileio) {

			boolean ret	= false;

			if (fileio != null) {

				if (read) {
					initParam();
				}

				if (read) {
					// Each entry is a type int followed by that type's own data.
					// EffectData.createParam builds the matching object, which then reads its
					// data.
					int num = fileio.readInt(0);
					for (int index = 0; index < num; index ++) {

						// タイプ読み込み
						int type = fileio.readInt(0);

						// パラメータ生成
						EffectData.EffectParam effectParam	= EffectData.createParam(type);
						if (effectParam != null) {
							effectParam.serialize(read, fileio);

							// Effects whose mLicenseType the license manager rejects are read and
							// then dropped, so the next save no longer writes them.
							if (mAppData.mAppLicenseMgr.isLicensed(effectParam.mLicenseType)) {
								mEffectParamList.add(effectParam);
							}
						}
					}
				} else {
					// A null list is written as count 0.
					int num = (mEffectParamList == null) ? 0 : mEffectParamList.size();
					fileio.writeInt(num);

					for (int index = 0; index < num; index ++) {
						EffectData.EffectParam effectParam	= mEffectParamList.get(index);
						if (effectParam != null) {
							// The type is written ahead of the data so that reading can create the
							// right class before calling its serialize.
							fileio.writeInt(effectParam.getType());
							effectParam.serialize(read, fileio);
						}
					}
				}

				ret	= true;
			}

			return ret;
		}

		public int size() {
			return (mEffectParamList != null) ? mEffectParamList.size() : 0;
		}

		public EffectData.EffectParam get(int index) {

			// Returns null for a null list or an out-of-range index.
			return ((mEffectParamList != null) && (index >= 0) && (index < size())) ? mEffectParamList.get(index) : null;
		}

		/**
		 * エフェクトパラメータリスト から エフェクトパラメータ配列領域を作る
		 */
		public int[] createEffectParam() {
			// Builds the array from this manager's own list.
			return createEffectParam(mEffectParamList);
		}

		/**
		 * エフェクトパラメータリスト から エフェクトパラメータ配列領域を作る
		 */
		public int[] createEffectParam(List<EffectData.EffectParam> effectParamList) {
			
			// Effectの配列。 そのEffectのパラメータを作成する。
			ToolDbg.logout("createEffectParam");
			// Returns null when mAppData, its license manager or the list is missing, or when the
			// list holds no non-null effect.
			int[] param = null;
			
			if (mAppData != null) {
				if (mAppData.mAppLicenseMgr != null) {
					if (effectParamList != null) {
						
						int i;
						int num	= effectParamList.size();
						if (num > 0) {

							//  作成すパラメータ配列の要素システムサイズを算出
							int allsize				= 0;
							// Two passes over the list: the first sizes the array and the second
							// fills it. Null entries are skipped in both passes, so they are
							// neither counted nor written.
							int numEffect			= 0;
		
							// Effect数
							allsize ++;
		
							int numParam;
							for (i = 0; i < num; i ++) {
								EffectData.EffectParam effect	= effectParamList.get(i);
		
								if (effect != null) {
		
									//  ひとつのエフェクトに必要なサイズ
									// エフェクトタイプ 分
									allsize ++;
		
									// エフェクトの持つパラメータ数 分
									allsize ++;
		
									// エフェクトの持つパラメータ 分
									numParam = effect.getParamNum();
									allsize += numParam;
		
									//  登録に成功したエフェクト数をカウント
									numEffect ++;
								}
							}
		
							// Example: one effect of type A with params 5 and 9 and one of type B
							// with none give size 1 + (2 + 2) + (2 + 0) = 7, filled as [2, A, 2,
							// 5, 9, B, 0].
							if (numEffect > 0) {
								if (allsize >= 1) {

									try {
										param = new int[allsize]; 
									} catch(Exception ex) {
										param	= null;
									}
				
									if (param != null) {
				
										/*
										 * param[0]		Effectの数
										 * param[1]		エフェクトタイプ
										 * param[2]		エフェクトのパラメータの数
										 * param[3]		エフェクトのパラメータ1
										 * ...			以降、エフェクトごとに同様
										 */
										//--- Effectの数
										int paramIndex	= 0;
										param[paramIndex ++]	= numEffect;
				
										int paramType;
										int paramNum;
										for (i = 0; i < num; i ++) {
		
											EffectData.EffectParam effect	= effectParamList.get(i);
											if (effect != null) {
		
												// getParamNum is called again in the fill pass, and
												// its value must match the first pass so the writes
												// fill the sized array exactly.
												paramNum = effect.getParamNum();
		
												//--- エフェクトタイプ
												paramType	= effect.getType();
												param[paramIndex ++]	= paramType;
												
												//--- エフェクトのパラメータ数
												param[paramIndex ++]	= paramNum;
												
												//--- エフェクトのパラメータ
												for (int j = 0; j < paramNum; j ++) {
													param[paramIndex ++] = effect.getParam(j);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			ToolDbg.logout("createEffectParam -> end " + param);
			return param;
		}


		/**
		 * 更新フラグが立っていればエフェクトパラメータ配列を作り直す
		 * @return 作り直した場合 true
		 */
		public synchronized boolean updateEffectParam() {
			boolean ret = false;
			// Rebuilds only when the flag is set; otherwise the cached array is kept. It is
			// synchronized with addEffectParam and releaseEffectParamList, so a rebuild does not
			// overlap their changes to the list or the flag.
			if (mParamUpdateFlag == true) {
				mEffectParam = createEffectParam(mEffectParamList);
				mParamUpdateFlag = false;
				ret = true;
			}
			return ret;
		}
		
		/**
		 * エフェクトパラメータ リストとパラメータ配列を解放する
		 */
		public synchronized void releaseEffectParamList() {
			// The flag is raised only when a list existed, but the cached array is always dropped.
			// getEffectParam then returns null in either case.
			if (mEffectParamList != null) {
				mEffectParamList.clear();
				mEffectParamList = null;
				mParamUpdateFlag = true;
			}

			mEffectParam = null;
		}

		/**
		 * パラメータリストにエフェクトパラメータを追加する。
		 * @param param エフェクトパラメータ
		 */
		public synchronized void addEffectParam(EffectData.EffectParam param) {
			if (param != null) {
				// Creates the list lazily, so adding still works after releaseEffectParamList.
				// Each add raises the flag so the next getEffectParam rebuilds.
				if (mEffectParamList == null) {
					mEffectParamList = new ArrayList<EffectData.EffectParam>();
				}
				if (mEffectParamList != null) {
					mEffectParamList.add(param);
					mParamUpdateFlag = true;
				}
			}
		}
		
		/**
		 * エフェクトパラメタ リストのコピーリスト(シャローコピー)を返す
		 * @return 内部エフェクト リストのコピーリスト
		 */
		public synchronized List<EffectData.EffectParam> getCopiedEffectParamList() {
			// 現在のパラメータを新規リストに登録
			List<EffectData.EffectParam> list = new ArrayList<EffectData.EffectParam>();

			// The new list holds the same effect objects, with nulls skipped. Edits to an effect
			// show in both lists, but adding or removing entries does not.
			if ((mEffectParamList != null) && (list != null)) {
				int num = mEffectParamList.size();
				for (int i = 0; i < num; i++) {
					EffectData.EffectParam effectParam = mEffectParamList.get(i);
					if (effectParam != null) {
						list.add(effectParam);
					}
				}
			}

			return list;
		}

		/**
		 * エフェクトパラメタ リストの更新フラグをセットする
		 * @param updateF
		 */
		public void setUpdateFlag(boolean updateF) {
			// Not synchronized. true forces the next getEffectParam to rebuild; false keeps the
			// cached array even if the list has changed.
			mParamUpdateFlag = updateF;
		}

		
		/**
		 * エフェクトパラメータを取得する
		 * @return - エフェクトパラメータ
		 */
		public int[] getEffectParam() {
			// Rebuilds on demand. The array can be null when the list is empty or missing.
			updateEffectParam();
			return mEffectParam;
		}
	}
}
