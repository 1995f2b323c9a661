/*
 * Runs a Dropbox login or account check off the main thread and reports the outcome to an
 * OnTaskExecuted listener. doInBackground authenticates with user and password when the API is not
 * yet authenticated, then requests account info. It returns STATUS_SUCCESS, the failed authStatus,
 * 0 for an account error or 2 for any exception. onPostExecute maps that value to a RESULTCODE
 * and, on success, stores the token pair and marks the listener logged in.
 */
package jp.co.velbemex.dropbox;

import android.os.AsyncTask;

import com.dropbox.client.DropboxAPI;

import jp.co.ixmetor.tools.ToolDbg;

public class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {
	//
	public static final int RESULTCODE_UNKNOWN                 = 00;
	/**
	 * Values passed to the listener's setResultCode; this class never sends RESULTCODE_UNKNOWN.
	 */
	public static final int RESULTCODE_LOGGED_INTO_DROPBOX     = 10;
	public static final int RESULTCODE_NETWORK_ERROR           = 30;
	public static final int RESULTCODE_UNSUCCESSFUL_LOGIN      = 50;
    //
    private String mUser = null;// email or username
    private String mPassword = null;
    private DropboxAPI.Config mConfig = null;
    private DropboxAPI.Account mAccount = null;
    private DropboxAPI mApi = null;
    private OnTaskExecuted mTaskExecutedListener = null;
    //
    // ログイン処理後に呼ばれるコールバック
    public abstract static class OnTaskExecuted {
	    abstract public void setConfig(DropboxAPI.Config conf);
	    //
	    abstract public void storeKeys(String key, String secret);
	    // ドロップボックスログイン状態設定
	    abstract public void setLoggedIn(boolean loggedIn);
	    //
	    abstract public void displayAccountInfo( DropboxAPI.Account account );
	    //
	    abstract public void setResultCode(int resultcode);	    
    }
    // コンストラクタ
    public LoginAsyncTask(DropboxAPI api, OnTaskExecuted listener, String user, String password, DropboxAPI.Config config ) {
    	mApi = api;
        mTaskExecutedListener = listener;
        // User and password may be null when the API is already authenticated, because
        // doInBackground then skips authenticate and does not use them.
        mUser = user;	// if null account setting
        mPassword = password; //
        mConfig = config;
    	if( mTaskExecutedListener == null ) {
			ToolDbg.logout( "error mTaskExecutedListener" );
    	}
    }
	// この中で実際のアクセスが発生、返答があるまで待たされる
	// 戻り値 1:成功 0:失敗 2:通信エラー、認証失敗時はauthStatus
    @Override
    protected Integer doInBackground(Void... params) {
        int success = 0;
        //
        try {
			ToolDbg.logout("doInBackground");
        	DropboxAPI api = mApi;
			ToolDbg.logout("--");
        	if (!api.isAuthenticated()) {
				ToolDbg.logout("--api.isAuthenticated()==false");
	            // Config 作成、認証を行う
	            mConfig = api.authenticate(mConfig, mUser, mPassword);
				ToolDbg.logout("--");
	            
	            if( mTaskExecutedListener != null ) {
					ToolDbg.logout("--setConfig");
	            	// Sent before the status is checked, so the listener gets the new Config even
	            	// when authentication failed.
	            	mTaskExecutedListener.setConfig(mConfig);
	            }
	            //
	            success = mConfig.authStatus;
				ToolDbg.logout("--success="+success);
	            if( success != DropboxAPI.STATUS_SUCCESS ) {
		            //
					ToolDbg.logout("--return "+success);
		            return success;
	            }
        	}
            //
			ToolDbg.logout("--accountInfo");
        	mAccount = api.accountInfo();
            if (!mAccount.isError()) {
				ToolDbg.logout("--return DropboxAPI.STATUS_SUCCESS");
                success = DropboxAPI.STATUS_SUCCESS;
            } else {
				ToolDbg.logout("Account info error: " + mAccount.httpCode + " " + mAccount.httpReason);
                // Returned for an account error and handled like any other non-success value.
                success = 0;
            }
        } catch (Exception e) {
			ToolDbg.logout("Error in logging in.  " + e);
            // 2 marks an exception, which onPostExecute reports as RESULTCODE_NETWORK_ERROR.
            success = 2;
        }
        //
        return success;
    }
    //
    @Override
    protected void onPostExecute(Integer result) {
		ToolDbg.logout("onPostExecute "+result);
        if (mTaskExecutedListener != null) {
            if (result == DropboxAPI.STATUS_SUCCESS) {
				ToolDbg.logout("onPostExecute DropboxAPI.STATUS_SUCCESS");
                // When the API was already authenticated, mConfig is the one passed in, and its
                // authStatus decides whether keys are stored again and a result code is sent;
                // otherwise only the account info is delivered.
                if( (mConfig!=null) && (mConfig.authStatus==DropboxAPI.STATUS_SUCCESS)) {
                	mTaskExecutedListener.storeKeys(mConfig.accessTokenKey, mConfig.accessTokenSecret);
                	mTaskExecutedListener.setLoggedIn(true);
                	mTaskExecutedListener.setResultCode(LoginAsyncTask.RESULTCODE_LOGGED_INTO_DROPBOX);
                }
                if( mAccount!=null )
                	mTaskExecutedListener.displayAccountInfo(mAccount);
            } else {
				ToolDbg.logout("onPostExecute not DropboxAPI.STATUS_SUCCESS");
                if (result == 2) {
        	    	mTaskExecutedListener.setResultCode(RESULTCODE_NETWORK_ERROR);
                } else {
        	    	mTaskExecutedListener.setResultCode(RESULTCODE_UNSUCCESSFUL_LOGIN);
                }
            }
        }
    }	

}
