/*
 * Holds the camera app's shared state and builds its managers, passing this object to each so they
 * can reach one another through its public fields. The constructor builds the managers in a fixed
 * order, loads the frame templates, reads the display metrics and loads the widget. mCamMain is
 * set from outside, and several methods do nothing while it is null. Profiles are saved and
 * restored through ProfileMgr under file names chosen by a numeric id, and id 1 also sets
 * thumbnails aside. It also maps effect types to names, thumbnails and default parameters, and
 * fits rectangles to the screen's aspect ratio.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.velbemex.dropbox.DropboxMgr;
import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFilePath;
import jp.co.ixmetor.tools.Tools;

public class AppData{
	public CamActivity mCamActivity = null;
	public CamMain mCamMain = null;
	/**
	 * Holds -1 only until the constructor's first call to updateDevOrientation, which runs before
	 * any manager is built.
	 */
	public int mDevOrientation = -1;	//デバイスの向き
	public AppSettings mAppSettings = null;
	public ProfileMgr mProfileMgr = null;
	public ImageEffectLib mImageEffectLib = new ImageEffectLib();	//画像処理用オブジェクト
	public ThisAppWidget mThisAppWidget = null;
	public FrameImageDraw mFrameImageDraw = null;
	public DisplayMetrics mMetrics = null;
	public DlgFactory mDlgFactory = null;
	public AppLicenseMgr mAppLicenseMgr = null;
	public ImageEditMgr mImageEditMgr = null;
	public DropboxMgr mDropboxMgr = null;
	public IntentExecuteMgr mIntentExecuteMgr = null;
	public FrameTemplateData mFrameTemplateData_frame = null;
	public FrameTemplateData mFrameTemplateData_effect = null;
	public int mInitState = 0; //初期化状態
	/**
	 * Stays zero until setClientSize is called; while either side is zero, fixAspectRatioToScreen
	 * leaves rectangles unchanged and returns false.
	 */
	private int mClientWidth = 0;
	private int mClientHeight = 0;
	public int mInitCount = 0;
	public boolean mAppFlag = false;
	public boolean mShowFirstLicenseMsg = false;
	public int mExecutedType = 0;
	
	//アプリケーションモード
	public int mAppMode = 0;
	
	
	public int mButtonHeight = 0;
	public int mCheckboxWidth = 0;
	public int mCheckboxHeight = 0;
	public int mTitleHeight = 0;
	
	public int mLicenseCheckState = 0;
	
	public AppData(CamActivity activity ){
		mCamActivity = activity;
		// Runs first, so mCamActivity and mDevOrientation are already set when each manager
		// constructor below receives this object.
		updateDevOrientation(activity);
		mAppSettings = new AppSettings(this);
		mFrameImageDraw = new FrameImageDraw(this);
		mProfileMgr = new ProfileMgr(this);
		mDlgFactory = new DlgFactory(this);
		mAppLicenseMgr = new AppLicenseMgr(this);
		mThisAppWidget = new ThisAppWidget(this);
		mImageEditMgr = new ImageEditMgr(this);
		
		mDropboxMgr = new DropboxMgr(this);
		mIntentExecuteMgr = new IntentExecuteMgr();
		
		// One template set for frames and one for filters, and restart() reinitialises both.
		mFrameTemplateData_frame = new FrameTemplateData(this, AppStatics.APPPARTS_FRAME);
		mFrameTemplateData_effect = new FrameTemplateData(this, AppStatics.APPPARTS_FILTER);
		
		// FrameDrawのリソースを読み込み
		mProfileMgr.initCamFrameTemplateList();
		
		mAppMode = AppStatics.APPMODE_MAIN;
		
		mIntentExecuteMgr.create(activity);
		
		// Any failure is ignored. mMetrics is assigned before the call that may throw, so it can
		// be non-null yet not filled from the display, and getScaledDensity falls back to 1.0 only
		// when it is null.
		try {
			mMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		} catch (Exception e) {
		}
		
		ToolDbg.logout("Scaled density : "+getScaledDensity());
		
		if(mThisAppWidget != null){
			mThisAppWidget.load(mCamActivity);
		}
	}
	
	/**
	 * Only returns to main mode and reinitialises both template sets; managers are not rebuilt and
	 * profiles are not reloaded.
	 */
	public void restart(){
		mAppMode = AppStatics.APPMODE_MAIN;
		mFrameTemplateData_frame.init();
		mFrameTemplateData_effect.init();
	}
	
	public void setClientSize(int width,int height){
		mClientWidth = width;
		mClientHeight = height;
	}
	
	public int getClientWidth(){
		return mClientWidth;
	}
	
	public int getClientHeight(){
		return mClientHeight;
	}
	
	/**
	 * Returns the shorter side, the width the client area has in portrait; for example, 1280x720
	 * gives 720.
	 */
	public int getClientWidth_as_portrate(){
		return Math.min(mClientWidth, mClientHeight);
	}
	
	/**
	 * Closes any open dialog before pausing the camera main, and skips each step whose object is
	 * null.
	 */
	public void pause(Activity activity){
		if(mDlgFactory != null){
			mDlgFactory.closeDlg();
		}
		if(mCamMain != null){
			mCamMain.pause(activity);
		}
	}
	
	/**
	 * The widget takes up the current profile after a garbage-collection request and a 100 ms
	 * sleep whose interruption is ignored; the main profile file is then always written.
	 */
	public void save(){
		if(mThisAppWidget != null){
			try{
				System.gc();
				Thread.sleep(100);
			}catch(Exception e){}
			mThisAppWidget.relateCurentProfile();
		}
		saveProfile();
	}
	
	/**
	 * Loads the main profile file, then tries a Dropbox login from the credentials it stores; the
	 * widget reloads even when ProfileMgr is null.
	 */
	public void load(){
		if(mProfileMgr != null){
			mProfileMgr.load("profile.dat");
			loginDropbox();
		}
		if(mThisAppWidget != null){
			mThisAppWidget.load(mCamActivity);
		}
	}
	
	/**
	 * Id 0 or a negative id gives the main file profile.dat; a positive id is appended, so 1 gives
	 * profiletmp.dat1.
	 */
	private String getFNameProfileSave(int fileid){
		String ret= fileid > 0 ? ("profiletmp.dat"+fileid) : "profile.dat";
		return ret;
	}
	
	public boolean saveProfile(){
		return saveProfile(0);
	}
	
	/**
	 * Returns false without writing when ProfileMgr is null; otherwise returns the result of
	 * ProfileMgr.save.
	 */
	public boolean saveProfile(int fileid){
		boolean ret = false;
		if(mProfileMgr != null){
			ret = mProfileMgr.save(getFNameProfileSave(fileid));
		}
		return ret;
	}
	
	public boolean loadProfile(){
		return loadProfile(0);
	}
	
	public boolean loadProfile(int fileid){
		boolean ret = false;
		// Needs both ProfileMgr and CamMain, and returns false without loading if either is
		// missing. The preview is paused before the load, and the Dropbox login is retried
		// whatever the load returned.
		if(mProfileMgr != null && mCamMain != null){
			if(mCamMain.mCamView != null){
				mCamMain.mCamView.setPausePreview();
			}
			ret = mProfileMgr.load(getFNameProfileSave(fileid));
			loginDropbox();
		}
		return ret;
	}
	
	/**
	 * Only id 1 first copies every profile's thumbnail to its backup path; the return value
	 * reflects only the profile save.
	 */
	public boolean backupProject(int id){
		if(id == 1){
			backupThumb(false);
		}
		return saveProfile(id);
	}
	
	public boolean restoreProject(int id){
		boolean ret = false;
		if(mProfileMgr == null){
		}else{
			String nameOld = null;
			
			// For id 1 the current profile name is copied before loading, so that if the loaded
			// profile has a different name, its directory can be renamed from the old name to the
			// new one.
			if(id == 1){
				ProfileMgr.CamProfile camProfile = mProfileMgr.getCurrentProfile();
				if(camProfile != null){
					if(camProfile.mProfileName != null){
						nameOld = new String(camProfile.mProfileName);
					}
				}
			}
			
			ret = loadProfile(id);
			
			if(id == 1){
				
				// Runs whether or not the load succeeded.
				backupThumb(true );
				
				if(mAppSettings != null && nameOld != null){
					ProfileMgr.CamProfile camProfile = mProfileMgr.getCurrentProfile();
					if(camProfile != null){
						if(camProfile.mProfileName != null){
							if(!nameOld.equals(camProfile.mProfileName))
							{
								mAppSettings.renameProfileDirName(nameOld, camProfile.mProfileName);
								
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * A backup deletes the old backup copy and copies the normal thumbnail over it. A restore
	 * deletes the normal thumbnail, copies the backup back and then deletes the backup, so each
	 * backup can be restored once. Returns true whenever both managers exist, whatever the file
	 * operations did.
	 */
	public boolean backupThumb(boolean restore){
		boolean ret = false;
		if(mAppSettings == null || mProfileMgr == null){
		}else{
			int num = mProfileMgr.size();
			for(int i=0; i<num; i++){
				ProfileMgr.CamProfile camProfile = mProfileMgr.get(i);
				if(camProfile != null){
					String path_normal = mAppSettings.getThumbPath(camProfile, false);
					String path_back = mAppSettings.getThumbPath(camProfile, true);
					
					ToolDbg.logout("------------------------ "+restore);
					ToolDbg.logout("path_normal "+path_normal);
					ToolDbg.logout("path_back "+path_back);
					ToolDbg.logout("------------------------ ");
					
					if(restore){
						ToolFilePath.deleteOneFile(path_normal);
						ToolFilePath.copyFile(path_back, path_normal);
						ToolFilePath.deleteOneFile(path_back);
					}else{
						ToolFilePath.deleteOneFile(path_back);
						ToolFilePath.copyFile(path_normal, path_back);
					}
				}
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Uses the entry that searchCloudService returns for 2, and tries a login only when both the
	 * username and the password are non-empty; otherwise returns false.
	 */
	public boolean loginDropbox(){
		boolean ret = false;
		if(mDropboxMgr != null && mProfileMgr != null){
			ProfileMgr.CloudService svc = mProfileMgr.searchCloudService(2);
			if(svc != null && svc.mUsername != null && svc.mUsername.length() > 0
					&& svc.mPassword != null && svc.mPassword.length() > 0)
			{
				ret = mDropboxMgr.login(svc.mUsername, svc.mPassword);
			}
		}
		
		return ret;
	}
	
	/**
	 * A profile named A gives /Photos/Preset camera/A/, an unnamed profile gives only the base
	 * folder, and a null profile gives null.
	 */
	public String getDropBoxServerSavePath(ProfileMgr.CamProfile camProfile){
		String ret = null;
		if(camProfile != null){
			ret = new String("/Photos/Preset camera/");
			if(camProfile.mProfileName != null){
				ret += camProfile.mProfileName+"/";
			}
		}
		
		return ret;
	}
	
	/**
	 * Also replaces mCamActivity. On API level 11 and above the value from Tools is shifted by one
	 * and wrapped, so 0 becomes 1 and 3 becomes 0; below level 11 it is kept as returned.
	 */
	public int updateDevOrientation(CamActivity activity){
		mCamActivity = activity;
		mDevOrientation = Tools.getDisplayOrientation(activity);
		if(Tools.getAPILevel() >= 11){
			mDevOrientation++;
			if(mDevOrientation > 3){
				mDevOrientation = 0;
			}
		}
		return mDevOrientation;
	}
	
	public float getScaledDensity(){
		return mMetrics != null ? mMetrics.scaledDensity : 1.0f;
	}
	
	/**
	 * Returns null while no activity is set.
	 */
	public String getString(int id){
		String ret = null;
		if(mCamActivity != null){
			ret = Tools.getResString(id, mCamActivity);
		}
		return ret;
	}
	
	/**
	 * Unknown types give null. Keep this table in step with getEffectThumbResId and
	 * createEffectParamDefault when effect types are added.
	 */
	public String getEffectStr(int type){
		String ret = null;

		switch(type){
		case EffectData.EFFECTTYPE_NONE:		ret = getString(R.string.text_effectname_none);		break;
		case EffectData.EFFECTTYPE_MOSAIC:	ret = getString(R.string.text_effectname_mosaic);	break;
		case EffectData.EFFECTTYPE_HSV:	ret = getString(R.string.text_effectname_hsv);		break;
		case EffectData.EFFECTTYPE_SEPIA:	ret = getString(R.string.text_effectname_sepia);	break;
		case EffectData.EFFECTTYPE_MONO:	ret = getString(R.string.text_effectname_mono);		break;
		case EffectData.EFFECTTYPE_EMBOS:	ret = getString(R.string.text_effectname_embos);	break;
		case EffectData.EFFECTTYPE_SHARP:	ret = getString(R.string.text_effectname_sharp);	break;
		case EffectData.EFFECTTYPE_MINITUA:	ret = getString(R.string.text_effectname_minitualize);break;
		case EffectData.EFFECTTYPE_2COLOR:	ret = getString(R.string.text_effectname_2color);	break;
		case EffectData.EFFECTTYPE_WAVE_CIRCLE:	ret = getString(R.string.text_effectname_wavecircle);break;
		case EffectData.EFFECTTYPE_BOKE:	ret = getString(R.string.text_effectname_boke);		break;
		}
		return ret;
	}
	
	/**
	 * Unknown types give 0, which is not a valid Android resource id.
	 */
	public int getEffectThumbResId(int type){
		int ret = 0;
	
		switch(type){
		case EffectData.EFFECTTYPE_NONE:		ret = R.drawable.effect_non; 	break;
		case EffectData.EFFECTTYPE_MOSAIC:	ret = R.drawable.effect_mozaic;	break;
		case EffectData.EFFECTTYPE_HSV:	ret = R.drawable.effect_hsv; 	break;
		case EffectData.EFFECTTYPE_SEPIA:	ret = R.drawable.effect_sepia; 	break;
		case EffectData.EFFECTTYPE_MONO:	ret = R.drawable.effect_mono; 	break;
		case EffectData.EFFECTTYPE_EMBOS:	ret = R.drawable.effect_embos; 	break;
		case EffectData.EFFECTTYPE_SHARP:	ret = R.drawable.effect_sharp; 	break;
		case EffectData.EFFECTTYPE_MINITUA:	ret = R.drawable.effect_tshift; break;
		case EffectData.EFFECTTYPE_2COLOR:	ret = R.drawable.effect_2color; break;
		case EffectData.EFFECTTYPE_WAVE_CIRCLE:	ret = R.drawable.effect_wave; 	break;
		case EffectData.EFFECTTYPE_BOKE:	ret = R.drawable.effect_boke; 	break;
		}
		return ret;
	}
	
	/**
	 * Must equal the number of positions getEffectType handles, 0 to 10.
	 */
	public static int getEffectNum(){
		return 11;
	}
	
	/**
	 * Maps a list position to an effect type in a fixed display order; for example, 1 gives mono
	 * and 9 gives mosaic. Positions outside 0..10 give 0.
	 */
	public static int getEffectType(int index){
		int ret = 0;
		switch(index){
		case 0:
			ret = EffectData.EFFECTTYPE_NONE;
			break;
		case 1:
			ret = EffectData.EFFECTTYPE_MONO;
			break;
		case 2:
			ret = EffectData.EFFECTTYPE_SEPIA;
			break;
		case 3:
			ret = EffectData.EFFECTTYPE_BOKE;
			break;
		case 4:
			ret = EffectData.EFFECTTYPE_SHARP;
			break;
		case 5:
			ret = EffectData.EFFECTTYPE_HSV;
			break;
		case 6:
			ret = EffectData.EFFECTTYPE_2COLOR;
			break;
		case 7:
			ret = EffectData.EFFECTTYPE_WAVE_CIRCLE;
			break;
		case 8:
			ret = EffectData.EFFECTTYPE_MINITUA;
			break;
		case 9:
			ret = EffectData.EFFECTTYPE_MOSAIC;
			break;
		case 10:
			ret = EffectData.EFFECTTYPE_EMBOS;
			break;
		}
		return ret;
	}
	
	/**
	 * Replaces rather than appends: the current profile's effect list is cleared first and param
	 * is then added if non-null, so null simply clears the list. Returns false when there is no
	 * manager or no current profile.
	 */
	public boolean addCurrentEffect(EffectData.EffectParam param){
		boolean ret = false;
		if(mProfileMgr != null && mProfileMgr.getCurrentProfile() != null){
			//現状１つのみ
			mProfileMgr.getCurrentProfile().mEffectParamMgr.releaseEffectParamList();
			if(param != null){
				mProfileMgr.getCurrentProfile().mEffectParamMgr.addEffectParam(param);
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * EFFECTTYPE_NONE and unknown types give null, which addCurrentEffect treats as clearing the
	 * effect.
	 */
	public EffectData.EffectParam createEffectParamDefault(int type){
		EffectData.EffectParam ret = null;
		switch(type){
		case EffectData.EFFECTTYPE_MOSAIC:	ret = EffectData.createParam_Mosaic(100);								break;
		case EffectData.EFFECTTYPE_HSV:	ret = EffectData.createParam_HSV(0, 30, 50);							break;
		case EffectData.EFFECTTYPE_SEPIA:	ret = EffectData.createParam_Sepia();									break;
		case EffectData.EFFECTTYPE_MONO:	ret = EffectData.createParam_Mono();									break;
		case EffectData.EFFECTTYPE_EMBOS:	ret = EffectData.createParam_Embos();									break;
		case EffectData.EFFECTTYPE_SHARP:	ret = EffectData.createParam_Sharp();									break;
		case EffectData.EFFECTTYPE_MINITUA:	ret = EffectData.createParam_Minitua(0, 2500);							break;
		case EffectData.EFFECTTYPE_2COLOR:	ret = EffectData.createParam_2Color(127);					break;
		case EffectData.EFFECTTYPE_WAVE_CIRCLE:	ret = EffectData.createParam_WaveCircle(5000, 5000, 1000);			break;
		case EffectData.EFFECTTYPE_BOKE:	ret = EffectData.createParam_Boke(5);									break;
		}
		
		return ret;
	}
	
	/**
	 * For example, 640 and 480 give 640x480.
	 */
	public static String getPictureSizeStr(int width,int height){
		return ""+width+"x"+height;
	}
	
	/**
	 * Unknown rules give an empty string, not null as in getEffectStr.
	 */
	public String getNamingRuleStr(int rule){
		String ret = "";
		//命名ルール
		switch(rule){
		case ProfileMgr.NAMINGRULE_COUNT: 	ret = getString(R.string.text_naming_type1);	break;
		case ProfileMgr.NAMINGRULE_TIME:		ret = getString(R.string.text_naming_type2);	break;
		}
		return ret;
	}
	
	/**
	 * Returns 0 while CamMain is not set.
	 */
	public int getCurrentViewType(){
		int ret = 0;
		if(mCamMain != null){
			ret = mCamMain.getCurrentViewType();
		}
		return ret;
	}
	
	//画面の縦横比に合わせるように、矩形を調整
	public boolean fixAspectRatioToScreen(Rect rect){
		return fixAspectRatioToScreen(rect,-1);
	}
	/**
	 * Shrinks the rect about its centre until it matches the client area's width-to-height ratio,
	 * and never enlarges it. A normalize value of -1 uses the client size as is, 0 or 2 forces the
	 * portrait shape, and any other non-negative value forces the landscape shape.
	 */
	public boolean fixAspectRatioToScreen(Rect rect,int normalize){
		boolean ret = false;
		
		if(rect != null && rect.width() > 0 && rect.height() > 0){
			int w = getClientWidth();
			int h = getClientHeight();
			if(w > 0 && h > 0){
				
				if(normalize >= 0){
					switch(normalize){
					case 0:
					case 2:
						if(w > h){
							h=getClientWidth();w=getClientHeight();
						}
						break;
					default:
						if(w < h){
							h=getClientWidth();w=getClientHeight();
						}
						break;
					}
				}
				
				// Example: a 1080x1920 client and a rect of 0,0,1000,1000 give ratios 0.5625 and
				// 1.0. The height is kept and newWidth is 562, centred at left 219 and right 781.
				final float rate_sc = ((float)w)/h;
				final float rate_rect = ((float)rect.width())/rect.height();
	
				if(rate_sc >= rate_rect){
					int newHeight = (int)((float)rect.width()*h/w);
					rect.top = (rect.top+rect.bottom-newHeight)/2;
					rect.bottom = rect.top+newHeight;
					ret = true;
				}else{
					int newWidth = (int)((float)rect.height()*w/h);
					rect.left = (rect.left+rect.right-newWidth)/2;
					rect.right = rect.left+newWidth;
					ret = true;
				}
			}
		}
		return ret;
	}
}
