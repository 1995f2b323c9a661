/*
 * Runs the camera app's activity. onCreate builds an AppData object and works out from the launch
 * intent whether the app was opened normally, by a capture intent or from a widget. It also starts
 * an orientation listener that keeps AppData.mDevOrientation current. onResume gates the UI on a
 * license check: it shows a DummyView until the check reports, then creates a fresh CamMain.
 * onPause saves, pauses AppData and swaps the content back to a static layout. The options menu
 * and key handlers read CamMain's view type, setting type and mExecuteTaking flag, so most menu
 * and key actions are blocked while a capture is running.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.Tools;

public class CamActivity extends Activity
{
    // CamActivity定義のメニューID
    private static final int ID_MENU_SETTING                            = 19;   // 設定
    private static final int ID_MENU_GALLERY                            = 20;   // 変換
    private static final int ID_MENU_EXITAPP                            = 21;   // アプリ終了
    private static final int ID_MENU_HELP                               = 22;   // ヘルプ
    private static final int ID_MENU_SETTING_EVERNOTE                   = 23;   // Evernote
    private static final int ID_MENU_SETTING_DROPBOX                    = 24;   // Dropbox
    private static final int ID_MENU_EDITPREVIEW                        = 25;   // プレビュー表示
    private static final int ID_MENU_SAVE_AND_EXITAPP                   = 26;   // 終了（アプリ）
    private static final int ID_MENU_SAVE_AND_EXITEDIT                  = 27;   // 終了（編集）
    private static final int ID_MENU_SAVE_AND_EXITPREVIEW               = 28;   // 終了（プレビュー）
    private static final int ID_MENU_EXECUTE_IMAGEEDIT_CVT              = 29;   // 変換
    private static final int ID_MENU_VERSIONINFO                        = 51;   // バージョン情報

    /**
     * Shared state for the app, handed to DummyView and to each CamMain. It stays null only until
     * onCreate assigns it, which is what the null checks in the handlers guard against.
     */
    private AppData mAppData = null;                            // アプリでのデータ
    /**
     * Created and enabled in onCreate and disabled in onDestroy, so it keeps reporting orientation
     * changes for the whole life of the activity, including while the activity is paused.
     */
    private OrientationEventListener mOrientationListener = null;   // デバイス回転状態検出用

    /**
     * Tick count of the last back key press that got past the repeat filter in onKeyDown. It
     * starts at 0, so the first press passes once Tools.getTickCount exceeds 777.
     */
    private long mOnKeyTime = 0;
    
    /************************************************************
     * アクティビティ開始
     ************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolDbg.logout( "onCreate");

        // メモリ状況格納
        long memory = android.os.Debug.getNativeHeapAllocatedSize();
        long memory_free = android.os.Debug.getNativeHeapFreeSize();
        long memory_heap = android.os.Debug.getNativeHeapSize();
        // The three native heap figures are only written to the debug log; nothing else reads
        // them.
        ToolDbg.logout( "memory=" + memory);
        ToolDbg.logout( "memory_free=" + memory_free);
        ToolDbg.logout( "memory_heap=" + memory_heap);

        // インスタンス状態・パラメータチェック
        ToolDbg.logout( "savedInstanceState = " + savedInstanceState);
        ToolDbg.logout( "flag=" + getIntent().getFlags());
        String action  = getIntent().getAction();
        Bundle extras = getIntent().getExtras();
        ToolDbg.logout( "action = " + action);
        ToolDbg.logout( "extras = " + extras);

        // アプリでのデータ管理
        mAppData = new AppData(this);

        // Derives the launch type. No action means the widget path; a capture or
        // still-image-camera action means the intent path; the launcher action or any other action
        // means normal. For example, ACTION_IMAGE_CAPTURE gives EXECUTEDTYPE_INTENT here, though
        // the widget check below can still change it.
        if(action != null)
        {
             if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                 // 静止画撮影
                 mAppData.mExecutedType = AppStatics.EXECUTEDTYPE_INTENT;
              }
             else if (action.equals(Intent.ACTION_MAIN)) {
                 // アプリランチャーから起動
                 mAppData.mExecutedType = AppStatics.EXECUTEDTYPE_NORMAL;
              }
             else if( action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA) )
             {
                 // 静止画撮影
                 mAppData.mExecutedType = AppStatics.EXECUTEDTYPE_INTENT;
             }
             else {
                 mAppData.mExecutedType = AppStatics.EXECUTEDTYPE_NORMAL;
             }
        }
        else
        {
            mAppData.mExecutedType = AppStatics.EXECUTEDTYPE_WIDGET;
        }

        ToolDbg.logout("mAppData.mExecutedType=" + mAppData.mExecutedType);

        // Overrides whatever was chosen above. When getWidgetParam returns 0 or less, every launch
        // type, a capture intent included, ends up as EXECUTEDTYPE_NORMAL. EXECUTEDTYPE_WIDGET and
        // EXECUTEDTYPE_INTENT therefore survive only when it returns a positive value.
        if(mAppData.mThisAppWidget.getWidgetParam(this, savedInstanceState) <= 0)
        {
            // ウィジェットのパラメータが取得できない場合は、アプリランチャーから起動した扱いにする
            mAppData.mExecutedType = AppStatics.EXECUTEDTYPE_NORMAL;
        }
        
        // （ウィンドウの）タイトルを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ステータスを非表示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 画面を常時点灯
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // デバイスのオリエンテーションを検出するためのリスナー
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            // Called on each orientation sensor report. It re-derives the display orientation
            // through AppData, using the activity stored in mCamActivity, and logs only when the
            // stored value actually changes.
            @Override
            public void onOrientationChanged(int orientation) {
                
                if( mAppData != null )
                {
                    // The previous value is kept only so the log line below fires on a real
                    // change.
                    int old = mAppData.mDevOrientation;

                    // デバイスの表示方向を更新
                    mAppData.updateDevOrientation(mAppData.mCamActivity);
                    
                    if( old != mAppData.mDevOrientation )
                    {
                        ToolDbg.logout( "updateDevOrientation -> " + mAppData.mDevOrientation);
                    }
                    
                }
            }
        };

        // リスナーの起動
        mOrientationListener.enable();

    }

    /************************************************************
     * アクティビティ開始
     ************************************************************/
    @Override
    public void onStart() {
        // onStart and onStop only log; all setup and teardown of the camera state happens in
        // onResume and onPause.
        super.onStart();

        ToolDbg.logout( "onStart");
    }

    /************************************************************
     * アクティビティ停止
     ************************************************************/
    @Override
    public void onStop() {
        super.onStop();

        ToolDbg.logout( "onStop");
    }

    /************************************************************
     * Destroiy
     ************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ToolDbg.logout( "onDestroy");
        
        // リスナーの停止
        if(mOrientationListener != null)
        {
            // Disabling stops the sensor callbacks. Clearing the field afterwards drops the
            // anonymous listener, which as an inner class holds a reference to this activity.
            mOrientationListener.disable();
        }
        mOrientationListener = null   ;

    }

    /************************************************************
     * onResume
     ************************************************************/
    @Override
    protected void onResume() {
        super.onResume();

        ToolDbg.logout( "onResume");
        
        if( mAppData != null )
        {
            
            // mAppFlag is true from here until onPause clears it. mCamActivity is refreshed on
            // every resume, before the license branch, so the orientation listener and the code
            // below get this instance through AppData.
            mAppData.mAppFlag = true;
            mAppData.mCamActivity = this;

            ToolDbg.logout( "mLicenseCheckState=" + mAppData.mLicenseCheckState);
            // License state: 0 means not checked, 1 means a check is running, 999 means the check
            // has reported back. State 1 does nothing here, so a pending check is never started
            // twice. Setting 999 in the listener does not build the UI itself; that happens in the
            // 999 branch on a later onResume, or at once when the check finished during its start.
            switch (mAppData.mLicenseCheckState) {
                // First resume, or the first one after a pause that followed a finished check. A
                // black DummyView is shown as content while the check runs.
                case 0:
                {
                    // ダミービューを設定
                    setContentView(new DummyView(this, mAppData));

                    // ライセンスチェック
                    ToolDbg.logout( "+ start check");
                    // Set to 1 before startCheckKey is called. If the listener fires during that
                    // call, its 999 is the last write and is not overwritten.
                    mAppData.mLicenseCheckState = 1;
                    AppLicenseMgr.OnResultListener l = new AppLicenseMgr.OnResultListener() {
                    
                        @Override
                        public void onResult(int userParam)
                        {
        
                            ToolDbg.logout( "########### onResult");
                            
                            mAppData.mLicenseCheckState = 999;
        
                        }
                    };
        
                    // The check's result is not inspected: onResult sets 999 whatever userParam it
                    // receives, so only the fact that the manager called back moves the state on.
                    mAppData.mAppLicenseMgr.startCheckKey(l, 1);

                    // If the listener already ran inside startCheckKey, control falls through into
                    // case 999 and builds the camera UI in this same onResume. Otherwise the
                    // DummyView stays in place until a later resume finds state 999.
                    if (mAppData.mLicenseCheckState != 999) {
                        break;
                    }
                }
                    
                case 999:
                {
                    // Must be read before the new CamMain is assigned below, because that
                    // assignment replaces any instance left from an earlier resume. True means no
                    // CamMain existed yet.
                    boolean f = (mAppData.mCamMain == null);

                    // アプリの初期状態
                    mAppData.mInitState = 0;

                    // 再開
                    mAppData.restart();
                    
                    // カメラ処理メイン
                    mAppData.mCamMain = new CamMain();
                    // The AppData link is set before resume(this), so it is already in place when
                    // CamMain resumes.
                    mAppData.mCamMain.mAppData = mAppData;
                    mAppData.mCamMain.resume(this);

                    // 初画面初期化
                    if( f )
                    {
                        // Only the first CamMain of this AppData receives COMMANDTYPE_INITAPP. The
                        // ones created on later resumes that reach this branch call
                        // createFirstView directly instead.
                        mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_INITAPP, 0, 0, 0);
                    }
                    else
                    {
                        mAppData.mCamMain.createFirstView(this);
                    }
                }                    
                break;

            }


        }
        
    }

    /************************************************************
     * onPause
     ************************************************************/
    @Override
    protected void onPause() {

        ToolDbg.logout( "onPause");
        
        if( mAppData != null )
        {

            // 終了以外でデータ保存
            if( !isFinishing() )
            {
                // Nothing is saved while finishing, because finishApp has already called save
                // before finish. Nothing is saved either until mInitApp has reached 2, so a
                // CamMain still below that value writes no data through this path.
                if( mAppData.mCamMain != null )
                {
                    if( mAppData.mCamMain.mInitApp >= 2 )
                    {
                        ToolDbg.logout( "save data!");

                        // データーを保存
                        mAppData.save();

                    }                
                }
            }

            // 停止
            mAppData.mAppFlag = false;


            // AppData is paused after mAppFlag is cleared, and the license state is looked at only
            // after the pause.
            mAppData.pause(this)  ;

            // Dropping a reported check back to 0 makes the next onResume show the DummyView and
            // run the license check again. A check still pending (state 1) is left as it is, so it
            // is not started twice.
            if (mAppData.mLicenseCheckState == 999) {
                mAppData.mLicenseCheckState = 0;
            }

            // Sleeps 100 ms on the calling thread before the content swap; any interruption is
            // ignored.
            try{Thread.sleep( 100 );}catch(Exception e){}

            try
            {
                // Replacing the content with the static main layout detaches whatever view is
                // current before super.onPause runs, then asks the VM for a garbage collection.
                // Any exception from either step is swallowed.
                setContentView(R.layout.main);
                System.gc();
                
            }catch(Exception e){}

        }

        super.onPause();
        
    }

    /************************************************************
     * 表示切り替え
     ************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ToolDbg.logout( "onConfigurationChanged");

        // デバイスの表示方向を更新
        if(mAppData != null)
        {
            // The old value is kept only for the log lines below; updateDevOrientation stores the
            // new one in AppData.
            int oldOrientation = mAppData.mDevOrientation;
            
            mAppData.updateDevOrientation(mAppData.mCamActivity);

            ToolDbg.logout( "oldOrientation=" + oldOrientation );
            ToolDbg.logout( "mAppData.mDevOrientation=" + mAppData.mDevOrientation );

            // Every configuration change passes 0 by 0 to setClientSize. DummyView.initapp is the
            // code here that passes a measured size.
            mAppData.setClientSize(0, 0);

        }
    }

    /************************************************************
     * メニュー構築 ここから
     ************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds nothing here, because all items are built in onPrepareOptionsMenu, which runs each
        // time the menu is about to show.
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }
    

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on every preparation, so its items follow the current
        // view. It stays empty while AppData or CamMain is missing, while mInitApp is below 2,
        // while there is no camera view, or while a capture is running.
        menu.clear();
        
        if (mAppData == null)
        {
            return super.onPrepareOptionsMenu(menu);
        }

        if (mAppData.mCamMain == null || (mAppData.mCamMain.mInitApp < 2))
        {
            return super.onPrepareOptionsMenu(menu);
        }

        if (mAppData.mCamMain.mCamView == null || mAppData.mCamMain.mExecuteTaking)
        {
            return super.onPrepareOptionsMenu(menu);
        }
        
        int MenuGroupId = Menu.NONE;
        
        // View type 10 gets setting, convert, exit, help and version items, and view type 30 gets
        // exit, help and version. Types 20 and 100 choose by the setting view's current type. Any
        // other view type value leaves the menu empty.
        int currentViewType = mAppData.mCamMain.getCurrentViewType();
        switch(currentViewType)
        {
        case 10:             // カメラ ウィジェット
            // 設定
            menu.add(MenuGroupId, ID_MENU_SETTING, Menu.NONE, Tools.getResString(R.string.text_setting, this)).setIcon(android.R.drawable.ic_menu_preferences);
            // gallery
            menu.add(MenuGroupId, ID_MENU_GALLERY, Menu.NONE, Tools.getResString(R.string.text_convert, this)).setIcon(android.R.drawable.ic_menu_gallery);
            // 終了
            menu.add(MenuGroupId, ID_MENU_EXITAPP, Menu.NONE, Tools.getResString(R.string.text_exitapp, this)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(MenuGroupId, ID_MENU_HELP, Menu.NONE, Tools.getResString(R.string.text_help, this)).setIcon(android.R.drawable.ic_menu_help);
            menu.add(MenuGroupId, ID_MENU_VERSIONINFO, Menu.NONE, Tools.getResString(R.string.text_versioninfo, this)).setIcon(android.R.drawable.ic_menu_info_details);
            break;
            
        case 20:         // カメラ アプリ
            
            // With no setting view, or with a setting type other than the three listed below, view
            // type 20 gets no items at all.
            if (mAppData.mCamMain.mSettingView != null)
            {
                switch(mAppData.mCamMain.mSettingView.getCurrentSettingType())
                {
                case AppStatics.SETTINGTYPE_EDIT_PRISET:
                    // Only the preset editing screen offers the Evernote and Dropbox account
                    // items. onOptionsItemSelected routes both to the setting view's list manager.
                    menu.add(MenuGroupId, ID_MENU_EDITPREVIEW, Menu.NONE, Tools.getResString(R.string.text_preview, this)).setIcon(android.R.drawable.ic_menu_mapmode);
                    // Evernote
                    menu.add(MenuGroupId, ID_MENU_SETTING_EVERNOTE, Menu.NONE, Tools.getResString(R.string.text_setting_evernote, this));
                    // Dropbox
                    menu.add(MenuGroupId, ID_MENU_SETTING_DROPBOX, Menu.NONE, Tools.getResString(R.string.text_setting_dropbox, this));
                    // 保存・終了
                    menu.add(MenuGroupId, ID_MENU_SAVE_AND_EXITEDIT, Menu.NONE, Tools.getResString(R.string.text_exitapp, this)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                    menu.add(MenuGroupId, ID_MENU_HELP, Menu.NONE, Tools.getResString(R.string.text_help, this)).setIcon(android.R.drawable.ic_menu_help);
                    menu.add(MenuGroupId, ID_MENU_VERSIONINFO, Menu.NONE, Tools.getResString(R.string.text_versioninfo, this)).setIcon(android.R.drawable.ic_menu_info_details);
                    break;

                case AppStatics.SETTINGTYPE_ENUM_FRAME:
                case AppStatics.SETTINGTYPE_ENUM_FILTER:
                    menu.add(MenuGroupId, ID_MENU_EDITPREVIEW, Menu.NONE, Tools.getResString(R.string.text_preview, this)).setIcon(android.R.drawable.ic_menu_mapmode);
                    // 保存・終了
                    menu.add(MenuGroupId, ID_MENU_SAVE_AND_EXITEDIT, Menu.NONE, Tools.getResString(R.string.text_exitapp, this)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                    menu.add(MenuGroupId, ID_MENU_HELP, Menu.NONE, Tools.getResString(R.string.text_help, this)).setIcon(android.R.drawable.ic_menu_help);
                    menu.add(MenuGroupId, ID_MENU_VERSIONINFO, Menu.NONE, Tools.getResString(R.string.text_versioninfo, this)).setIcon(android.R.drawable.ic_menu_info_details);
                    break;
                }
            }

            
            break;
            
        case 30:    // カメラ プレビュー
            // 保存・終了
            MenuItem item = menu.add(MenuGroupId, ID_MENU_SAVE_AND_EXITPREVIEW, Menu.NONE, Tools.getResString(R.string.text_exitapp, this));
            item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(MenuGroupId, ID_MENU_HELP, Menu.NONE, Tools.getResString(R.string.text_help, this)).setIcon(android.R.drawable.ic_menu_help);
            menu.add(MenuGroupId, ID_MENU_VERSIONINFO, Menu.NONE, Tools.getResString(R.string.text_versioninfo, this)).setIcon(android.R.drawable.ic_menu_info_details);
            break;
            
        case 100:    // イメージ編集
            
            switch(mAppData.mCamMain.mSettingView.getCurrentSettingType())
            {
            // The convert item appears only for SETTINGTYPE_IMAGEEDIT_PRISET, the same condition
            // onOptionsItemSelected checks before it starts the conversion.
            case AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET:
                // 変換
                menu.add(MenuGroupId, ID_MENU_EXECUTE_IMAGEEDIT_CVT, Menu.NONE, Tools.getResString(R.string.text_convert, this)).setIcon(android.R.drawable.ic_menu_set_as);
                // 終了
                menu.add(MenuGroupId, ID_MENU_EXITAPP, Menu.NONE, Tools.getResString(R.string.text_exitapp, this)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                menu.add(MenuGroupId, ID_MENU_HELP, Menu.NONE, Tools.getResString(R.string.text_help, this)).setIcon(android.R.drawable.ic_menu_help);
                menu.add(MenuGroupId, ID_MENU_VERSIONINFO, Menu.NONE, Tools.getResString(R.string.text_versioninfo, this)).setIcon(android.R.drawable.ic_menu_info_details);
                break;
                
            case AppStatics.SETTINGTYPE_IMAGEEDIT_FOLDERLIST:
                // 終了
                item = menu.add(MenuGroupId, ID_MENU_EXITAPP, Menu.NONE, Tools.getResString(R.string.text_exitapp, this));
                item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                menu.add(MenuGroupId, ID_MENU_HELP, Menu.NONE, Tools.getResString(R.string.text_help, this)).setIcon(android.R.drawable.ic_menu_help);
                menu.add(MenuGroupId, ID_MENU_VERSIONINFO, Menu.NONE, Tools.getResString(R.string.text_versioninfo, this)).setIcon(android.R.drawable.ic_menu_info_details);
               break;
                
            case AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST:
                // 終了
                item = menu.add(MenuGroupId, ID_MENU_EXITAPP, Menu.NONE, Tools.getResString(R.string.text_exitapp, this));
                item.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                menu.add(MenuGroupId, ID_MENU_HELP, Menu.NONE, Tools.getResString(R.string.text_help, this)).setIcon(android.R.drawable.ic_menu_help);
               menu.add(MenuGroupId, ID_MENU_VERSIONINFO, Menu.NONE, Tools.getResString(R.string.text_versioninfo, this)).setIcon(android.R.drawable.ic_menu_info_details);
               break;
                
            }
            
            break;
            
        }
        
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No branch returns early, so the result is always whatever super.onOptionsItemSelected
        // returns, even for items handled here.
        int id = item.getItemId();
        switch (id) {
        
        case ID_MENU_SETTING:        // 設定ボタンの処理
            // The project is backed up before the settings open, so the No answer in the exit-edit
            // dialog can restore it. The first argument toggles the current visibility of the
            // settings.
            if (mAppData != null && !mAppData.mCamMain.mExecuteTaking)
            {
                // 設定を一旦バックアップ
                mAppData.mCamMain.backupProject(); 
                mAppData.mCamMain.showSetting(!mAppData.mCamMain.isShowSetting(), AppStatics.SETTINGTYPE_EDIT_PRISET); 
            }
            break;
            
        case ID_MENU_GALLERY:    // 変換ボタンの処理
            if (mAppData != null && !mAppData.mCamMain.mExecuteTaking)
            {
                // 画像ファイル選択
                mAppData.mCamMain.showEditMode(true, AppStatics.SETTINGTYPE_IMAGEEDIT_FOLDERLIST);
            }
            break;
            
        case ID_MENU_HELP:    // ヘルプ表示の処理
            if (mAppData != null && !mAppData.mCamMain.mExecuteTaking)
            {
                // The help URL is opened only when the dialog is confirmed; cancel does nothing,
                // and any exception from opening it is swallowed.
                DlgFactory.OnCloseListener cb = new DlgFactory.OnCloseListener() {
                    @Override
                    public int onClose(int dlgType, DlgFactory.DlgParams dlgParams, boolean fOk)
                    {
                        
                        if(fOk)
                        {
                            // OK
                            try {
                                Tools.openURL(mAppData.mCamActivity, mAppData.getString(R.string.url_help));
                            }
                            catch(Exception e){}
                        }
                        return 0;
                    }

                    };
                String title = mAppData.getString(R.string.text_confirm);
                String msg = mAppData.getString(R.string.text_open_web);
                // The shared init parameter object is reset before each showDlg call that passes
                // it, so values from an earlier dialog do not carry over.
                mAppData.mDlgFactory.mDlgParamsInit.init();
                mAppData.mDlgFactory.showDlg(DlgFactory.DLGTYPE_SHOWMSG_OKCANCEL, title, msg, mAppData.mDlgFactory.mDlgParamsInit, cb);
            }
            break;
            
        case ID_MENU_SETTING_EVERNOTE:        // evernote設定
            if (mAppData != null)
            {
                // Both account setups reuse the list manager of the current setting view.
                mAppData.mCamMain.mSettingView.mSettingListViewMgr.settingAccount(ProfileMgr.CLOUDSERVICE_EVERNOTE); 
            }
            break;
            
        case ID_MENU_SETTING_DROPBOX:        // dropbox設定
            if (mAppData != null)
            {
                mAppData.mCamMain.mSettingView.mSettingListViewMgr.settingAccount(ProfileMgr.CLOUDSERVICE_DROPBOX); 
            }
            break;
            
        case ID_MENU_EDITPREVIEW:        // プレビュー表示
            if (mAppData != null && !mAppData.mCamMain.mExecuteTaking)
            {
                mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_ON_TOUCH_CAMVIEW, 1, -1, 0);
            }
            break;
        
        case ID_MENU_EXITAPP:    // 終了
            if (mAppData != null && !mAppData.mCamMain.mExecuteTaking)
            {
                finishApp();
            }
            break;
        
        case ID_MENU_SAVE_AND_EXITAPP:    // 終了
            if (mAppData != null)
            {
                
                if (!mAppData.mCamMain.mExecuteTaking)
                {
                    // 処理なし
                }
            }
            break;
        
        case ID_MENU_SAVE_AND_EXITEDIT:    // 保存・終了（レイアウトの変更を保存）
            // Acts only in view type 20, the only view type whose menu offers this item.
            if (mAppData != null && mAppData.mCamMain.getCurrentViewType() == 20)
            {

                DlgFactory.OnCloseListener cb = new DlgFactory.OnCloseListener() {
                    @Override
                    public int onClose(int dlgType, DlgFactory.DlgParams dlgParams, boolean fOk)
                    {
                        
                        if( dlgParams != null )
                        {
                            
                            // Yes closes the settings and keeps the edits. No restores the backup
                            // taken when the settings opened, then closes. Any other answer leaves
                            // the settings open.
                            switch( dlgParams.mResultMultiState )
                            {
                            case DlgFactory.RESULT_YES:
                                mAppData.mCamMain.showSetting(false, 0);
    
                                break;
                            case DlgFactory.RESULT_NO:
                                // 設定をバックアップ位置まで戻す
                                mAppData.mCamMain.restoreProject();
                                mAppData.mCamMain.showSetting(false, 0);
                                break;
                            
                            }
                            
                        }
                        return 0;
                    }
    
                };
                
                // The listener reads dlgParams.mResultMultiState, so if dlgParams is null the
                // settings simply stay open.
                mAppData.mDlgFactory.showDlg_threestate(mAppData.getString(R.string.text_confirm), mAppData.getString(R.string.text_updateedited), cb);

            }
            break;
            
        case ID_MENU_SAVE_AND_EXITPREVIEW:    // 終了
            if (mAppData != null)
            {
                int currentViewType = mAppData.mCamMain.getCurrentViewType();
                switch(currentViewType)
                {
                
                // backSetting runs only in view type 30, where this item is offered; in any other
                // view selecting it does nothing.
                case 30:
                    // 終了
                    mAppData.mCamMain.backSetting();
                    break;
                
                }
            }
            break;
            
        case ID_MENU_EXECUTE_IMAGEEDIT_CVT:    // イメージ変換
            if (mAppData != null && mAppData.mCamMain.getCurrentViewType() == 100)
            {
                // Both checks mirror the condition under which the menu adds this item, so a
                // selection that no longer matches the screen is ignored.
                if (mAppData.mCamMain.mSettingView.getCurrentSettingType() == AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET)
                {
                
                    mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_IMAGEEDIT_REQ_START);
                }
            }
            break;
        
        case ID_MENU_VERSIONINFO:    // バージョン情報表示
            if (mAppData != null && !mAppData.mCamMain.mExecuteTaking)
            {
                // No close listener is given, so closing the version dialog triggers nothing here.
                DlgFactory.OnCloseListener cb = null;
                String title = mAppData.getString(R.string.text_versioninfo);
                String msg = mAppData.getString(R.string.text_open_web);
                mAppData.mDlgFactory.mDlgParamsInit.init();
                mAppData.mDlgFactory.showDlg_versionInfo(title, msg, mAppData.mDlgFactory.mDlgParamsInit, cb);
            }
            break;
            
        }
        
        return super.onOptionsItemSelected(item);
        
        
    }

    /************************************************************
     * メニュー構築 ここまで
     ************************************************************/


    /************************************************************
     * キー代替イベント
     ************************************************************/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        ToolDbg.logout( "dispatchKeyEvent " + event.getKeyCode() );
        
        boolean result = false;

        // Runs before onKeyDown, for both key-down and key-up events. Menu, search, home and back
        // are swallowed by returning true while a capture is running, and passed on otherwise.
        // Camera and focus are always swallowed, so they never reach onKeyDown. Every other key
        // goes to super.
        switch (event.getKeyCode()){
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_BACK:
            // With no AppData or CamMain yet, these four keys always pass through to super.
            if( mAppData != null && mAppData.mCamMain != null )
            {
                if( mAppData.mCamMain.mExecuteTaking )
                {
                    ToolDbg.logout( "taking.." );
                    result = true;
                }
                else
                {
                    
                    ToolDbg.logout( "not taking" );
                    result = super.dispatchKeyEvent(event);
                    
                }
            }
            else
            {
                ToolDbg.logout( "not taking" );
                result = super.dispatchKeyEvent(event);
            }
            break;
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_FOCUS:
            result = true;
            break;
        default:
            result = super.dispatchKeyEvent(event);
        }

        return result;
        
    }
    
    /**
     * キーイベント
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        ToolDbg.logout( "**************************** onKeyDown keyCode=" + keyCode );
        
        // A back press closer than 777 tick units to the last accepted one is dropped without
        // calling super. For example, last at 5000 and now at 5500 gives 5777 > 5500, so it is
        // ignored; now at 5800 passes and becomes the new mOnKeyTime. The time is stored even
        // before the app has finished initialising.
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // バックキー
            // 連続して受け取るのを除外
            if( mOnKeyTime + 777 > Tools.getTickCount() )
            {
                return false;
            }
                
            mOnKeyTime = Tools.getTickCount();
                
            // Before mInitApp reaches 2, back goes on to super.onKeyDown. After that, the branches
            // below return false without calling super, so the activity's default back handling
            // does not run for those presses; during a capture the press is simply dropped.
            if( mAppData != null && mAppData.mCamMain != null && mAppData.mCamMain.mInitApp >= 2 )
            {
                if( mAppData.mCamMain.mExecuteTaking )
                {
                    // 処理実行中のため破棄しない
                    return false;
                }
                        
                // In image-edit mode back first steps back through the setting screens. When
                // backSetting returns false, showEditMode(false, 0) is called instead, leaving
                // edit mode.
                if( mAppData.mAppMode == AppStatics.APPMODE_EDITIMAGE )
                {
                    // イメージ編集中
                    
                    // 設定画面から戻す処理
                    if( !mAppData.mCamMain.backSetting() )
                    {
                        // すべて終了したのでボタンを再表示
                        mAppData.mCamMain.showEditMode(false, 0);
                    }
                    return false;
                }

                switch( mAppData.mCamMain.getCurrentViewType() )
                {
                    
                // View type 10 saves and finishes only for a widget launch. Normal and intent
                // launches go to the preset selection settings instead.
                case 10:             // カメラ ウィジェット
                    
                    if( mAppData.mExecutedType == AppStatics.EXECUTEDTYPE_WIDGET )
                    {
                        // アプリ終了
                        finishApp();
                    }
                    else
                    {
                        // メイン画面に戻る
                        mAppData.mCamMain.showSetting(true, AppStatics.SETTINGTYPE_SELECT_PRISET);
                    }
                    return false;
                   
                default:
                    
                    // In other view types, back on the preset selection screen saves and finishes,
                    // while any other setting type steps back one screen. With no setting view the
                    // key breaks out and reaches super.onKeyDown.
                    if( mAppData.mCamMain.mSettingView != null )
                    {
                        
                        int settingType = mAppData.mCamMain.mSettingView.getCurrentSettingType();
                        
                        if( settingType == AppStatics.SETTINGTYPE_SELECT_PRISET )
                        {
                            // アプリ終了
                            finishApp();
                        }
                        else
                        {
                            // 設定画面から戻す処理
                            mAppData.mCamMain.backSetting();
                        }
                        return false;
                        
                    }
                    break;
                }
            }
        }
        else if( keyCode == KeyEvent.KEYCODE_HOME )
        {
            // Home is dropped only while a capture is running after start-up; in every other case
            // it goes to super.
            if( mAppData != null && mAppData.mCamMain != null && mAppData.mCamMain.mInitApp >= 2 )
            {
                if( mAppData.mCamMain.mExecuteTaking )
                {
                    // 処理実行中のため破棄しない
                    return false;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * アプリ状態：終了
     */
    private void finishApp()
    {
        // データ保存
        if( mAppData != null )
        {
            // Saving before finish means onPause, which then sees isFinishing() true, does not
            // save a second time.
            mAppData.save();
        }
        
        
        finish();
    }
    

    /************************************************************
     * 結果
     ************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ToolDbg.logout( "onActivityResult  " + requestCode + "  " + resultCode);

        // Every activity result goes to the license manager, whatever its request code; nothing
        // else here consumes results.
        if (mAppData != null) {
            if (mAppData.mAppLicenseMgr != null) {
                mAppData.mAppLicenseMgr.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }


}
