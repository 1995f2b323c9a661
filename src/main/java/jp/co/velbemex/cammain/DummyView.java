/*
 * Gives CamActivity a black, full-size placeholder view to show while the license check runs. It
 * holds an invisible Button and CheckBox whose sizes initapp copies into AppData once, together
 * with its own size as the client size. initapp also starts the license check from state 0, using
 * the same state values as CamActivity.onResume. The window callbacks only log.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.ixmetor.tools.ToolDbg;

public class DummyView extends LinearLayout
{
    private AppData mAppData = null;
    private CheckBox mCheckBox = null;
    private Button mButton = null;

    /******************************************************************************
     * （コンストラクタ）
     ******************************************************************************/
    public DummyView(Context context, AppData appData)
    {
        super(context);

        mAppData = appData;
        
        setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
        setBackgroundColor(0xff000000);

        mButton = new Button(context);
        // INVISIBLE rather than GONE keeps both controls in the layout, so they are measured and
        // report real sizes without being seen.
        mButton.setVisibility(View.INVISIBLE);
        addView(mButton);
        
        mCheckBox = new CheckBox(context);
        mCheckBox.setVisibility(View.INVISIBLE);
        addView(mCheckBox);
        setFocusable(true);
    }

    /************************************************************
     * アプリ初期化
     ************************************************************/
    public void initapp()
    {
        
        if( mAppData != null )
        {
            // Sizes are read only while mButtonHeight is 0 or less. getHeight and getWidth return
            // 0 before layout, so a call made too early leaves it at 0 and a later call tries
            // again.
            if(mAppData.mButtonHeight <= 0)
            {
                // コントロールサイズ取得
                mAppData.mButtonHeight = mButton.getHeight();
                mAppData.mCheckboxWidth = mCheckBox.getWidth();
                mAppData.mCheckboxHeight = mCheckBox.getHeight();
        
                // クライアントサイズを設定
                mAppData.setClientSize(getWidth(), getHeight());
                
            }

            // Starts the check only from state 0, setting 1 first. Unlike onResume, it does not
            // build the camera UI when the check reports back.
            switch (mAppData.mLicenseCheckState) {
                case 0:
                {
                    // ライセンスチェック
                    ToolDbg.logout( "+ start check");
                    mAppData.mLicenseCheckState = 1;
                    AppLicenseMgr.OnResultListener l = new AppLicenseMgr.OnResultListener() {

                        @Override
                        public void onResult(int userParam)
                        {

                            ToolDbg.logout( "########### onResult");
                            mAppData.mLicenseCheckState = 999;

                        }
                    };

                    mAppData.mAppLicenseMgr.startCheckKey(l, 1);

                }
                break;
            }
    
        }
        
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        ToolDbg.logout( "DummyView onWindowFocusChanged");
        
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {

        super.onWindowVisibilityChanged(visibility);
        
        ToolDbg.logout( "DummyView onWindowVisibilityChanged");

    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        ToolDbg.logout( "DummyView onAttachedToWindow");

    }

}
