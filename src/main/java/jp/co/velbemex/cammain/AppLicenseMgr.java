/*
 * Checks which add-on packages have licensed the app by launching each package's MainActivity in
 * turn for a result and recording the code each one returns. startCheckKey fills the package list
 * and makes the first launch. Every result, or failed launch, reaches onActivityResult, which
 * records any known code and launches the next package until all four have been tried, then calls
 * the listener once and clears it. The flags are reset at each start, so they hold only results
 * gathered since then.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.ixmetor.tools.ToolDbg;

public class AppLicenseMgr {
	/**
	 * The extra names and the request value sent to each package and read back from its result.
	 */
	private static final String KEYNAME = "keyname001";
	private static final String KEYNAME_RESULT = "keyname_result";
	private static final int KEYVALUE_GET_REQLICENCE = 10;
	private static final int KEYVALUE_RET_ERROR = -1;
	
	public AppData mAppData = null;
	public String[] mPackageList = null;
	public int mCurrentCheckIndex = -1;
	/**
	 * Sizes the package list and marks the end of the chain; it must be at least four, because
	 * startCheckKey writes four names.
	 */
	public int mNumPackages = 4;
	
	public OnResultListener mOnResultListener = null;
	public int mUserParam = 0;
	
	//結果
	public boolean mResult_LicenseKey = false;
	public boolean mResult_FramePack_Cute = false;
	public boolean mResult_FramePack_Cool = false;
	public boolean mResult_FilterPack = false;
	public int mCheckCounter = 0;

	public AppLicenseMgr(AppData appData) {
		mAppData = appData;
		
		resetResult();
	}
	
	public void resetResult(){
		mResult_LicenseKey = false;
		mResult_FramePack_Cute = false;
		mResult_FramePack_Cool = false;
		mResult_FilterPack = false;
	}
	
	/**
	 * True from startCheckKey until the final result has been passed to the listener.
	 */
	public boolean isExecuting(){
		return mOnResultListener != null;
	}
	
	public void dbgOut(){
		ToolDbg.logout("mResult_LicenseKey\t\t: "+mResult_LicenseKey);
		ToolDbg.logout("mResult_FramePack_Cute\t: "+mResult_FramePack_Cute);
		ToolDbg.logout("mResult_FramePack_Cool\t: "+mResult_FramePack_Cool);
		ToolDbg.logout("mResult_FilterPack\t\t: "+mResult_FilterPack);
	}
	
	public static abstract class OnResultListener{
		public abstract void onResult(int param);
	}
	
	/**
	 * A null listener does nothing and returns false. Otherwise only the first launch's outcome is
	 * returned, so the result is false when that launch throws, even though the chain still
	 * continues through onActivityResult.
	 */
	public boolean startCheckKey(OnResultListener onResultListener,int param){
		boolean ret = false;
		if(onResultListener != null){
			if(mPackageList == null){
				mPackageList = new String[mNumPackages];
			}
			if(mPackageList != null){
				int ctr=0;
				resetResult();
				mPackageList[ctr++] = "jp.co.velbemex.android.presetcamera.licensekey";
				mPackageList[ctr++] = "jp.co.velbemex.android.presetcamera.framepackcute";
				mPackageList[ctr++] = "jp.co.velbemex.android.presetcamera.framepackcool";
				mPackageList[ctr++] = "jp.co.velbemex.android.presetcamera.filterpack";
				mCurrentCheckIndex = -1;
				mUserParam = param;
				mOnResultListener = onResultListener;
				mCheckCounter++;
				
				//ライセンスキーパッケージチェック
				mCurrentCheckIndex++;
				ret =checkKeyPackages(mPackageList[mCurrentCheckIndex]);
			}
		}
		return ret;
	}
	
	public boolean checkKeyPackages(String strPackageName){
		boolean ret = false;
		
		if(strPackageName != null){
		
			if(mAppData != null && mAppData.mCamActivity != null){
				try {
					Intent intent = new Intent();
					// Each package must expose MainActivity under its own package name; the fixed
					// request code 321 lets onActivityResult tell these results apart from others.
					intent.setClassName(strPackageName,strPackageName+".MainActivity");
					intent.putExtra(KEYNAME, KEYVALUE_GET_REQLICENCE);
					mAppData.mCamActivity.startActivityForResult(intent, 321);
					
					ret = true;
				} catch (Exception e) {
					// A package that is not installed gives no key: go on as for RESULT_CANCELED.
					onActivityResult(321, Activity.RESULT_CANCELED, null);
				}
			}
		}
		
		return ret;
	}
	
	public boolean onActivityResult(
		int requestCode, 
		int resultCode, 
		Intent intent)
	{
		ToolDbg.logout("++ onActivityResult ("+requestCode+" "+resultCode+")");
		boolean ret = false;
		if(requestCode == 321){		
			// A missing intent or missing extras leave the code at -1, which sets no flag but
			// still moves the chain on.
			int licenceCode = KEYVALUE_RET_ERROR;
			String strDbg = "requestCode="+requestCode+"\n  resultCode="+resultCode;
			
			if(intent!=null){
				Bundle bundle = intent.getExtras();
				if(bundle!=null){
					strDbg += "\n\n";
					licenceCode = bundle.getInt(KEYNAME_RESULT, KEYVALUE_RET_ERROR);
					strDbg += "licenceCode="+licenceCode;
					
					switch(licenceCode){
					case 100:
						mResult_LicenseKey = true;
						break;
					case 200:
						mResult_FramePack_Cute = true;
						break;
					case 300:
						mResult_FramePack_Cool = true;
						break;
					case 500:
						mResult_FilterPack = true;
						break;
					}
					
				}
			}
			

			ToolDbg.logout("mCurrentCheckIndex = "+mCurrentCheckIndex);
			
			// Index 3 is the last of the four packages; after it the listener fires once and is
			// cleared, so later results cannot call it again.
			if(mCurrentCheckIndex < mNumPackages - 1){
				//次をチェック
				mCurrentCheckIndex++;
				boolean flag = checkKeyPackages(mPackageList[mCurrentCheckIndex]);
				ToolDbg.logout("flag = "+flag);
			}else{
				//完了
				if(mOnResultListener != null){
					mOnResultListener.onResult(mUserParam);
					mOnResultListener = null;
				}
				
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Asking with the request value itself always gives true; other unknown codes give false.
	 */
	public boolean isLicensed(int type){
		boolean ret = false;
		switch(type){
		case KEYVALUE_GET_REQLICENCE:	ret = true; break;
		case 100:						ret = mResult_LicenseKey; 	break;
		case 200:						ret = mResult_FramePack_Cute; 	break;
		case 300:						ret = mResult_FramePack_Cool; 	break;
		case 500:						ret = mResult_FilterPack; 	break;
		}
		return ret;
	}
	
	/**
	 * With fewer than two profiles a new one is always allowed; from two onward, code 100 must
	 * have been returned during the check.
	 */
	public boolean canCreateNewProfile(){
		boolean ret = false;
		if(mAppData != null && mAppData.mProfileMgr != null){
			if(mAppData.mProfileMgr.size() >= 2){
				ret = isLicensed(100);
			}else{
				ret = true;
			}
		}
		return ret;
	}
}
