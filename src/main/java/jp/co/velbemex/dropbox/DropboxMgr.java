/*
 * Keeps the app's Dropbox session: it restores a saved access token pair from SharedPreferences,
 * logs in with email and password, logs out and uploads files. The constructor sets the login flag
 * from whether keys are stored, then authenticates with them and, if that works, starts a
 * LoginAsyncTask to fetch account info. Login results come back asynchronously through
 * mOnTaskExecuted, which stores new keys, sets mLoggedIn and records a result code, so callers
 * read isLoggedIn and getResultCode afterwards. mConfig is built once by getConfig and may later
 * be replaced by authentication.
 */
package jp.co.velbemex.dropbox;

import android.content.SharedPreferences;

import com.dropbox.client.DropboxAPI;

import java.io.File;

import jp.co.velbemex.cammain.AppData;
import jp.co.ixmetor.tools.ToolDbg;

/**
 * Dropboxクラス<br>
 */
public class DropboxMgr {
	// preference
	public static final String ACCOUNT_PREFS_NAME = "prefs";
	/**
	 * The token pair is kept under these two keys in the "prefs" preference file.
	 */
	public static final String ACCESS_KEY_NAME    = "ACCESS_KEY";
	public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	//
	private boolean    mLoggedIn       = false;
	/**
	 * Set to this in the constructor so the listener below can reach the private setters.
	 */
	private DropboxMgr mDropboxMgr     = null;
	private DropboxAPI.Config mConfig     = null;
	private AppData	   mAppData        = null;
	//
	private DropboxAPI mApi            = new DropboxAPI();
	/**
	 * Stays -1 until a LoginAsyncTask reports; afterwards holds a LoginAsyncTask.RESULTCODE value.
	 */
	private int        mResultCode     = -1;
	//
	// ログイン処理の結果受け取り用
	private LoginAsyncTask.OnTaskExecuted mOnTaskExecuted = new LoginAsyncTask.OnTaskExecuted() {
        //
        @Override
        public void setConfig(DropboxAPI.Config conf) {
        	// setConfig is called from doInBackground on the worker thread, while the other
        	// callbacks come from onPostExecute on the main thread.
        	mDropboxMgr.setConfig(conf);
        }
        //
        @Override
        public void storeKeys(String key, String secret) {
        	mDropboxMgr.storeKeys(key, secret);
        }
        //
        @Override
        public void setLoggedIn(boolean loggedIn) {
        	ToolDbg.logout("*** setLoggedIn "+loggedIn);
        	mDropboxMgr.setLoggedIn(loggedIn);
        }
        //
        @Override
        public void displayAccountInfo(DropboxAPI.Account account) {
        	mDropboxMgr.displayAccountInfo(account);
        }
        //
        @Override
        public void setResultCode(int resultcode) {
        	mDropboxMgr.setResultCode(resultcode);
        }
    };
    //
	public DropboxMgr( AppData appdata ) {
		mAppData = appdata;		// リファレンス提供
		mDropboxMgr = this;
		//
        // 保存済みのキーがあれば認証し、アカウント情報を取得する
		ToolDbg.logout("DropboxMgr");
		//
        String[] keys = getKeys();
        if (keys != null) {
        	// Stored keys count as logged in only until authenticate checks them; if that check
        	// fails, the keys are cleared and the flag is reset.
        	setLoggedIn(true);
        	ToolDbg.logout("Logged in already");
        } else {
        	setLoggedIn(false);
        	ToolDbg.logout("Not logged in");
        }
        //
        if (authenticate()) {
        	// No credentials are passed, because the API now holds the saved token and the task
        	// only fetches account info.
        	getAccountInfo( null, null );
        }
	}
	//
	// ログイン
    // <br><B>説明</B><br>
    // 会員IDとパスワードでDropboxへログインする
    //
    //@param user   ID
    //@param pass   パスワード
    //@return true:ok, false:ng
	//
	public boolean login( String user, String pass ) {
    	ToolDbg.logout("login");
		// The old session and stored keys are dropped first, so a failed new login leaves the app
		// logged out; a true result only means a login task was started, not that it succeeded.
		logout();
    	boolean ret = getAccountInfo( user, pass );
    	ToolDbg.logout("login  - end "+ret);
    	//
    	return ret;
	}
	//
	// ログアウト
    // <br><B>説明</B><br>
    // 保存済みのアクセスキーも消去する<br>
    // <br>
	//
	public boolean logout() {
		boolean ret = false;
		ToolDbg.logout("logout  " + mLoggedIn);
		//
		if( mLoggedIn ) {
			try {
				// Errors here are logged and ignored, so the stored keys are still cleared.
				mApi.deauthenticate();
			} catch( Exception e ) {
				ToolDbg.logout("Exception! eauthenticate " + e);
			}
			// 保存済みのキーを消す
			clearKeys();
			// 
			setLoggedIn(false);
		}
		//
		ToolDbg.logout("logout -end " + mLoggedIn);
		//
		ret = mLoggedIn ? false : true;
		// True whenever the manager ends up logged out, including when it was never logged in.
		return ret;
	}	
	//
	// ログイン状態ゲッター
    //
    //@return true:ok, false:ng
	//
	public boolean isLoggedIn() {
		return mLoggedIn;
	}
	//
	// リザルトゲッター
    // <br><B>説明</B><br>
    // ログイン処理の結果を返す
    //
    //@return LoginAsyncTask.RESULTCODE_xxx
	//
	public int getResultCode() {
		return mResultCode;
	}
	//
	// アップロード
    // <br><B>説明</B><br>
    // ローカルファイルのパスとアップロード先のパスを渡す
    //
 	//@param localpath ローカルファイルのパス
 	//@param destinationpath アップロード先のパス
 	//@return uplod result true:OK false:NG
	//
	public boolean uploadFile(String localpath, String destinationpath) {
		boolean ret = false;
		//
		if( (mApi != null) && isLoggedIn() ) {
			// 
			if( (localpath != null) && (destinationpath != null) ) {
				//
				File uploadupload = new File(localpath);
	    			//
	    			try {
	    				// Runs only while mLoggedIn is true, which the task sets after a
	    				// successful login; any exception from putFile makes the method return
	    				// false.
	    				mApi.putFile("dropbox", destinationpath , uploadupload);
	    				ret = true;
		            } catch (Exception e) {
		            	// 失敗時はfalseを返す
					}
			}
			
		}
		//
		return ret;
	}	
	
	// APIに渡すConfigデータ設定用
	private void setConfig(DropboxAPI.Config conf) { mConfig = conf; }
	// APIに渡すConfigデータのアクセスキーを保存する処理
	private void storeKeys(String key, String secret) {
		if( (mAppData!=null) && (mAppData.mCamActivity!=null) ) {
			// Mode 0 is the private mode; commit writes synchronously before returning.
			SharedPreferences prefs = mAppData.mCamActivity.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(ACCESS_KEY_NAME, key);
			edit.putString(ACCESS_SECRET_NAME, secret);
			edit.commit();
		}
	}
	// APIに渡すConfigデータのアクセスキーをクリアする処理
	private void clearKeys() {
		if( (mAppData!=null) && (mAppData.mCamActivity!=null) ) {
			SharedPreferences prefs = mAppData.mCamActivity.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
			SharedPreferences.Editor edit = prefs.edit();
			// clear removes every entry in the "prefs" file, not only the token pair.
			edit.clear();
			edit.commit();
		}
	}
	// ログイン状態設定用
	private void setLoggedIn(boolean loggedIn) { mLoggedIn = loggedIn; }
	//
	// ログインしたアカウント情報受け取り用（処理なし）
	//
	// @param account
	private void displayAccountInfo(DropboxAPI.Account account) {
	}
	// 結果設定
	private void setResultCode(int resultcode) {
		mResultCode = resultcode;
		ToolDbg.logout("*** mResultCode = "+mResultCode);		
	}
	/**
	 * 保存済みのアクセスキーとシークレットを取得する（無ければnull）
	 *
	 */
	public String[] getKeys() {
		String[] ret = null;
		//
		if( (mAppData!=null) && (mAppData.mCamActivity!=null) ) {
			SharedPreferences prefs = mAppData.mCamActivity.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
			String key = prefs.getString(ACCESS_KEY_NAME, null);
			String secret = prefs.getString(ACCESS_SECRET_NAME, null);
			// Both halves must be present; a file with only one of them counts as having no keys.
			if (key != null && secret != null) {
				String[] avoid = new String[2];
				avoid[0] = key;
				avoid[1] = secret;
				ret = avoid;
			}
		}
		//
		return ret;
	}	
	
    // 保存済みのキーで認証し、Configを作成する
	protected boolean authenticate() {
		boolean ret = false;
		//
		if (mConfig == null) {
		    mConfig = getConfig();
		}
		String[] keys = getKeys();
		if (keys != null) {
		    // The returned Config replaces mConfig; a null result counts as failure.
		    mConfig = mApi.authenticateToken(keys[0], keys[1], mConfig);
		    ret = (mConfig != null);   
		}
		//
		if( !ret ) {
			// Also runs when no keys are stored, so a failed restore always leaves the preferences
			// empty and the state logged out.
			clearKeys();
			setLoggedIn(false);
		}
		//
		return ret;
	}
	
	// コンフィグ設定
	protected DropboxAPI.Config getConfig() {
		if( mConfig == null ) {
	    	// Built only on the first call; later calls return the same object unless authenticate
	    	// or the task's setConfig has replaced it.
	    	mConfig = mApi.getConfig(null, false);
	    	mConfig.consumerKey = "YOUR_CONSUMER_KEY";
	    	mConfig.consumerSecret = "YOUR_CONSUMER_SECRET";
	    	mConfig.server = "api.dropbox.com";
	    	mConfig.contentServer = "api-content.dropbox.com";
	    	mConfig.port = 443;
		}
		//
	    return mConfig;
	}
    /** アカウント情報ゲット */
	// ID, PASSあるなしでの、ログイン機能と
	// 問い合わせ機能の２つが含まれる
	private boolean getAccountInfo( String email, String password ) {
		ToolDbg.logout("getAccountInfo"+email+"  "+email);
		boolean ret = false;
        //
        if( mApi != null ) {
			try {
		        if (mApi.isAuthenticated()) {
					ToolDbg.logout("isAuthenticated -> true");
		            //
		            LoginAsyncTask util = new LoginAsyncTask(mApi, mOnTaskExecuted, null, null, getConfig());
		            util.execute();
					ret = true;
		        } else {
					ToolDbg.logout("isAuthenticated -> false");
		        	// ID、パスワードの形式を確認
		        	if( (email != null) && (email.length()>=5) && (email.indexOf("@")>=0) && (email.indexOf(".")>=0) ) {
		        		if( (password != null) && (password.length()>=6) ){
				            LoginAsyncTask util = new LoginAsyncTask(mApi, mOnTaskExecuted, email, password, getConfig());
				            util.execute();
							ret = true;
		        		} else {
							ToolDbg.logout("error pass");
		        		}
		        	} else {
						ToolDbg.logout("error email");
		        	}
		        }
			} catch (Exception e) {
				// An exception from isAuthenticated or from starting the task leaves ret false.
				ToolDbg.logout("Exception! getAccountInfo "+e);	
			}
        }
        //
		ToolDbg.logout("getAccountInfo -end "+ret);
		//
	    return ret;
    }
    
    

}
