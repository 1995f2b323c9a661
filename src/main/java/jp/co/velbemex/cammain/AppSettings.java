/*
 * Builds the folder and file paths for this app's data on external storage, and creates folders on
 * demand. getDataPath_Root joins the SD card path with the static mDataPath_Root and
 * mDataPath_Data names. The instance methods extend that base with a thumbnail folder, per-profile
 * folders and picture file names. Profiles come from mAppData.mProfileMgr, where null or a
 * non-positive uid means the current profile. Each path method returns null when no SD card path
 * is available, and getPictureSavePath may advance the profile's mShutterCount as a side effect.
 */
package jp.co.velbemex.cammain;

import java.io.File;
import java.util.Date;

import jp.co.ixmetor.tools.ToolFilePath;

//******************************************************************************************************************
//
//	AppSettings
//
//******************************************************************************************************************
public class AppSettings {
	/**
	 * Read at call time by getDataPath_Root, so changing this or mDataPath_Data moves every path
	 * built here. For sd path "/sdcard" the data path is "/sdcard/VELBEMEX/presetcam/".
	 */
	public  static String mDataPath_Root = "VELBEMEX";			// dataフォルダ取得しやすいように別出し
	public  static String mDataPath_Data = "presetcam";			// dataフォルダ取得しやすいように別出し
	/**
	 * getThumbDir and getProfileDir return null when this or its mProfileMgr is null.
	 */
	public  AppData       mAppData = null;						// アプリデータ参照用

	//----------------------------------------
	//	コンストラクタ
	//----------------------------------------
	public AppSettings(AppData app_data) {
		mAppData = app_data;

		//----------------------------------------
		//	dataフォルダ作成
		//----------------------------------------
		String path_data = getDataPath_Root(false);
		// With no SD card path the folder is not created here; the path getters then return null
		// rather than failing.
		if (path_data != null) {
			if (!ToolFilePath.isExist(path_data)) {
				ToolFilePath.makeDir(path_data);
			}
		}
	}

	/**
	 ******************************************************************************************************************
	 *	データフォルダ取得
	 *	@param	approot		trueの場合はmDataPath_Rootまでのパスを返す
	 *	@return				フォルダのパス(SDカードが参照できない場合は null)
	 ******************************************************************************************************************
	 */
	public static String getDataPath_Root(boolean approot) {
		String  ret = null;
		String splt = "/";
		String sdpath = ToolFilePath.getSdcardPath();
		if (sdpath != null) {
			// Bringing the SD path to a trailing "/" makes a path given with or without one give
			// the same result. Both results also end in "/", which renameProfileDirName relies on
			// when it appends folder names directly.
			sdpath = ToolFilePath.addStrIfNot(sdpath, splt);
			if (approot) {
				ret = new String(sdpath + mDataPath_Root + splt );
			} else {
				ret = new String(sdpath + mDataPath_Root + splt + mDataPath_Data + splt);
			}
		}
		return ret;
	}


	/**
	 ******************************************************************************************************************
	 *	プロファイル用サムネイルパス取得
	 *	@param	prf			取得したいプロファイル(null の場合はCurrent)
	 *	@return				取得したいプロファイル用サムネイルパス
	 ******************************************************************************************************************
	 */
	public String getThumbPath(ProfileMgr.CamProfile prf) {
		return getThumbPath(prf, false);
	}
	public String getThumbPath(ProfileMgr.CamProfile prf, boolean backup) {
		String ret = null;
		ProfileMgr.CamProfile prf_tmp = prf;
		// A null profile falls back to the current one; if there is no current profile either, the
		// result is null.
		if (prf_tmp == null) {
			prf_tmp = mAppData.mProfileMgr.getCurrentProfile();
		}

		if (prf_tmp != null) {
			if (mAppData.mAppSettings != null) {
				String path = getThumbDir();
				if (path != null) {
					// The file name is the profile uid; e.g. uid 12 gives ".../.thumb/12.jpg", or
					// ".../.thumb/12_back.jpg" for a backup.
					path +=  prf_tmp.mUID;
					if (backup) {
						path += "_back.jpg";
					} else {
						path += ".jpg";
					}
					ret = path;
				}
			}
		}
		return ret;
	}

	/**
	 ******************************************************************************************************************
	 *	プロファイル用サムネイルパス取得
	 *	@param	prfuid		取得したいプロファイルのuid
	 *	@return				取得したいプロファイル用サムネイルパス
	 ******************************************************************************************************************
	 */
	public String getThumbPath(int prfuid) {
		return getThumbPath(prfuid, false);
	}
	public String getThumbPath(int prfuid, boolean backup) {
		String ret = null;
		// Unlike the profile overload, this takes the uid as given, so it builds a path even when
		// no profile has that uid.
		String path = getThumbDir();
		if (path != null) {
			path +=  prfuid;
			if (backup) {
				path += "_back.jpg";
			} else {
				path += ".jpg";
			}
			ret = path;
		}
		return ret;
	}

	//--------------------------------------------------------------------------------------------------------
	/**
	 * サムネイル保存フォルダを取得する。(無い場合は作成する)
	 * @return フォルダパス(取得できない場合は null)
	 */
	//--------------------------------------------------------------------------------------------------------
	public String getThumbDir() {
		String ret = null;
		if (mAppData != null) {
		    if (mAppData.mProfileMgr != null) {
				String rootpath = getDataPath_Root(false);
				if (rootpath != null) {
					rootpath  		= ToolFilePath.addStrIfNot(rootpath,"/");
					// The thumbnail folder sits inside the data folder, and its leading dot hides
					// it on Unix-like file systems. It is created on any call that finds it
					// missing, but makeDir's result is not checked.
					rootpath 		+= ".thumb";
					rootpath  		= ToolFilePath.addStrIfNot(rootpath,"/");
					if (!ToolFilePath.isExist(rootpath)) {
						ToolFilePath.makeDir(rootpath);
					}
					ret = rootpath;
				}
		    }
		}
		return ret;
	}

	/**
	 ******************************************************************************************************************
	 *	プロファイル用フォルダ取得
	 *	@param	org			原寸フォルダの場合は true を設定する
	 *	@param	prf		    プロファイル(null の場合はCurrent)
	 *	@return				フォルダパス
	 ******************************************************************************************************************
	 */
	public String getProfileDir(boolean org, ProfileMgr.CamProfile prf) {
		String ret = null;

		if (mAppData != null) {
		    if (mAppData.mProfileMgr != null) {
				ProfileMgr.CamProfile prf_tmp = prf;
				if (prf_tmp == null) {
					prf_tmp = mAppData.mProfileMgr.getCurrentProfile();
				}
		    	if (prf_tmp != null) {
					String rootpath = getDataPath_Root(false);
					if (rootpath != null) {
						rootpath  = ToolFilePath.addStrIfNot(rootpath,"/");
						String name_prf = prf_tmp.mProfileName;
						// A null or empty profile name falls back to the folder name "data", so
						// profiles without a name share one folder.
						if (name_prf == null) {
							name_prf = new String("data");
						}
						if (name_prf.length() <= 0) {
							name_prf = new String("data");
						}
						rootpath += name_prf;
						rootpath  = ToolFilePath.addStrIfNot(rootpath,"/");
						// Originals go one level deeper; e.g. profile "Trip" gives
						// ".../presetcam/Trip/", or ".../presetcam/Trip/org/" for originals.
						if (org) {
							rootpath += "org";
						}
						rootpath  = ToolFilePath.addStrIfNot(rootpath,"/");
						if (!ToolFilePath.isExist(rootpath)) {
							ToolFilePath.makeDir(rootpath);
						}
						ret = rootpath;
				    }
		    	}
		    }
		}
		return ret;
	}

	/**
	 ******************************************************************************************************************
	 *	撮影画像保存フォルダ＆ファイル名取得
	 *	@param	takedtime	撮影日時
	 *	@param	org			原寸フォルダの場合は true を設定する
	 *	@param	incCounter	カウンターインクリメントする場合はtrue
	 *	@return				保存パス名
	 ******************************************************************************************************************
	 */
	public String getPictureSavePath(long takedtime, boolean org, boolean incCounter) {
	    return getPictureSavePath(takedtime, org, incCounter, 0);
	}
	public String getPictureSavePath(long takedtime, boolean org, boolean incCounter, int prf_uid) {
	    String ret = null;

	    ProfileMgr.CamProfile prf;
	    // A uid of 0 or below selects the current profile, and the three-argument overload always
	    // passes 0.
	    if (prf_uid <= 0) {
	    	prf = mAppData.mProfileMgr.getCurrentProfile();
	    } else {
	    	prf = mAppData.mProfileMgr.searchProfileByUid(prf_uid);
	    }

	    // No profile folder (no readable SD card) gives null, not a name.
	    String rootpath = (prf == null) ? null : getProfileDir(org, prf);
	    if (rootpath != null) {
			// The prefix is joined to the file name with no separator, because the folder path
			// already ends in "/".
			if (prf.mPrifix != null) {
				rootpath += prf.mPrifix;
	        }

	    	String name = rootpath;
		    String pathTmp01_org;
		    String pathTmp01_jpg;
	    	switch (prf.mNamingType) {
	    	case ProfileMgr.NAMINGRULE_COUNT:		// 連番
	    		if (incCounter) {
	    			// Skips numbers already used in this folder under either name form and leaves
	    			// mShutterCount at the first free one. E.g. with count 7 and "7.jpg" present,
	    			// the count becomes 8. The increment changes the profile object, but nothing
	    			// here saves it. Without incCounter the current count is used as is, even if
	    			// that file exists.
	    			while (true) {
						pathTmp01_org = rootpath + prf.mShutterCount + "_org" + ".jpg";
						pathTmp01_jpg = rootpath + prf.mShutterCount + ".jpg";
						if (ToolFilePath.isExist( pathTmp01_org ) || ToolFilePath.isExist(pathTmp01_jpg)) {
							prf.mShutterCount++;
						} else {
							break;
						}
					}
	    		}
				name = rootpath + prf.mShutterCount;
	    		break;
	    	case ProfileMgr.NAMINGRULE_TIME:		// 撮影日時
				name = rootpath + getTimeString(takedtime);
	    		break;
	    	// Other naming types keep only the folder plus prefix, so the file is named from the
	    	// prefix alone.
	    	default:
	    		break;
	    	}

			// "_org" is added for originals in every naming mode, after the counter or time part.
			if (org) {
				name += "_org";
			}
			name += ".jpg";
			ret = name;
	    }
	    return ret;
	}

	public static String getTimeString(long takedtime) {
    	// The deprecated Date getters use the device's default time zone. The result is 14 digits:
    	// four for the year, then two each for month, day, hour, minute and second.
    	Date date = new Date(takedtime);
		String ret = String.format("%04d%02d%02d%02d%02d%02d",
				date.getYear()+1900, date.getMonth()+1, date.getDate(),
				date.getHours(), date.getMinutes(), date.getSeconds() );
	    return ret;
	}

	/**
	 ******************************************************************************************************************
	 *	フレームデータ保存フォルダ取得
	 *	@return				保存パス名
	 ******************************************************************************************************************
	 */
	public String getFrameDataPath() {
	    String ret = null;
		// Unlike the other folder getters, this one does not create its folder.
		String rootpath = getDataPath_Root(false);
		if (rootpath != null) {
			rootpath  = ToolFilePath.addStrIfNot(rootpath,"/");
			rootpath += "frame/";
			ret = rootpath;
		}
	    return ret;
	}

	//--------------------------------------------------------------------------------------------------------
	/**
	 * プロファイル名ディレクトリ更新
	 * @param nameOld		旧プロファイル名
	 * @param nameNew		新プロファイル名
	 * @return	true:名称変更成功
	 */
	//--------------------------------------------------------------------------------------------------------
	public boolean renameProfileDirName(String nameOld, String nameNew) {
		boolean ret = false;
		if (nameOld != null) {
			if (nameNew != null) {
				if (mAppData != null) {
					if (mAppData.mAppSettings != null) {
						AppSettings aps = mAppData.mAppSettings;
						// The names are appended straight to the data path, so both must be plain
						// folder names inside it.
						String profilepath = aps.getDataPath_Root(false);	// プロファイル(データ)保存フォルダパス取得
						String pathOld = null;
						String pathNew = null;
						if (profilepath != null) {
							pathOld = profilepath + nameOld;
							pathNew = profilepath + nameNew;

							//----------------------------------------
							//	フォルダ名変更
							//----------------------------------------
							try {
								File fOld = new File(pathOld);		// 旧ディレクトリのFileオブジェクトを作成
								File fNew = new File(pathNew);		// 新ディレクトリのFileオブジェクトを作成
								// The rename happens only when the old path is an existing
								// directory and nothing exists at the new path, so a clash returns
								// false instead of overwriting. Any exception also leaves false.
								if (fOld.isDirectory() == true) {	// 旧ファイ位置は有効？
									if (fOld.exists() == true) {	// ディレクトリ存在チェック
										if (fNew.exists() == false) {		// 新ファイル位置のディレクトリ存在チック(重複チェック)
											ret = fOld.renameTo(fNew);	// ディレクトリ名称変更
										}
									}
								}
							}
							catch(Exception e) {
							}
						}
					}
				}
			}
		}
		return ret;
	}
}
