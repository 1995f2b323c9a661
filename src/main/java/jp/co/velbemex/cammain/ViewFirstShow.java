/*
 * Measures a standard button, a checkbox and the full client area once the first screen has been
 * laid out, stores these sizes in AppData and then tells CamMain to go on with app start-up. The
 * measuring runs from onWindowFocusChanged. If no focus event has come within 3000 ticks of
 * Tools.getTickCount after the window becomes visible, a FuncThread posts initapp through the
 * Handler instead. AppData.mInitState keeps the work from running twice.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.Tools;

/**
 * 初回表示用ビュー<br>
 * LinearLayoutをViewにextendsしたもので、オンウインドウフォーカスイベントを待つ<br>
 */
public class ViewFirstShow extends LinearLayout{
	//
	private AppData     mAppData = null;
	//
	private CheckBox    mCheckBox = null;
	/**
	 * The button and checkbox are INVISIBLE, not GONE, so they still take layout space and report
	 * their real height and width once layout is done.
	 */
	private Button      mButton = null;
	//
	private Handler     mHandler = null;
	private boolean     mFlag_onWindowFocusChanged = false;
	//
	/**
	 * コンストラクタ
	 * @param context：コンテキスト
	 * @param app_data：AppData クラスインスタンス
	 */
	public ViewFirstShow(Context context, AppData app_data) {
		super(context);
		//
		mAppData = app_data;		// リファレンス提供
		//
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.setBackgroundColor( 0xFF000000);
		//
		// ボタン並び、チェックボックスの画面高さを反映するためダミーtem作成、View貼り付け
		mButton = new Button(context);
		mButton.setVisibility( View.INVISIBLE );
		this.addView(mButton);
		//
		mCheckBox = new CheckBox(context);
		mCheckBox.setVisibility( View.INVISIBLE );
		this.addView(mCheckBox);
		//
		mFlag_onWindowFocusChanged = false;
		setFocusable(true);
		//
		mHandler = new Handler() ;
	}
	//
	/**
	 * 初回実行時に１度だけ呼ばれる（念のためAppData.mInitStateにより２重処理されない）
	 */
	public void initapp() {
		// 
		if( (mAppData != null) && (mAppData.mInitState<1) ) {
			// ボタン、チェックボタンサイズ取得・保存
			mAppData.mButtonHeight = mButton.getHeight();
			// Runs only while mInitState is below 1 and then sets it to 1, so every later focus
			// change or timer fallback returns without measuring again.
			mAppData.mCheckboxWidth = mCheckBox.getWidth();
			mAppData.mCheckboxHeight = mCheckBox.getHeight();
			// もろもろ適正なクライアントサイズに矯正されるので取得
			mAppData.setClientSize(this.getWidth(), this.getHeight());
			//
			mAppData.mInitState = 1;
			//
			if( mAppData.mCamMain != null ) {
				// メインウインドウ（メインクラス：CamMain）へメッセージ送信
				mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_INITAPP, 0, 0, 0);
			}
		}
	}
	//
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		ToolDbg.logout("onWindowFocusChanged (" + hasWindowFocus);
		// Set before initapp so that a running FuncThread sees it at its next poll and exits
		// without posting a second call; gaining or losing focus both count.
		mFlag_onWindowFocusChanged = true;
		//
		initapp();
	}
	//
	/** 画面表示の状態が変わったときに呼び出される */
	@Override
	protected void onWindowVisibilityChanged( int visibility) {
		super.onWindowVisibilityChanged( visibility );
		ToolDbg.logout("onWindowVisibilityChanged");
		//
		if( (visibility==ViewFirstShow.VISIBLE) && (!mFlag_onWindowFocusChanged) ){
			// onWindowFocusChangedが来ない場合に備えてタイマーを開始
			FuncThread delay = new FuncThread();
			// Only started while no focus event has been seen; each change to VISIBLE before focus
			// starts one more thread, each with its own 3000-tick window.
			delay.start();
		}
		return;
	}
	//
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		ToolDbg.logout("onAttachedToWindow");
	}
	//
	/**
	 * 一定時間待ってからの関数実行のための動作クラス
	 *
	 */
	public class FuncThread extends Thread {
		// 
		@Override
		public void run(){
			// c is the start tick and the loop polls every 10 ms; with c = 1000 the fallback fires
			// at the first check where getTickCount exceeds 4000, unless the focus flag became
			// true first.
			long c = Tools.getTickCount();
			while( true ) {
				if( mFlag_onWindowFocusChanged ) {
					break;
				}
				//
				try {
					sleep( 10 );
				} catch( Exception e ){
				}
				//
				if( (c+3000)<Tools.getTickCount() ){
					// Checked again because focus may have come during the last sleep; initapp
					// touches views and AppData, so it is posted to the Handler instead of being
					// called on this thread.
					if( !mFlag_onWindowFocusChanged  && (mHandler != null) ) {
		                // スレッドからのsetClientSize()のイベント送出
		                mHandler.post(new Runnable() {
		                    @Override public void run() {
		                    	initapp();
		                    }
		                });
		            }
					break;
				}
			}
			return;
		}
	}
	
	
}
