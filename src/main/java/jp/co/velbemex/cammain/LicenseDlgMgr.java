/*
 * Shows one modal AlertDialog whose body is a WebView loading the given URL, and reports the
 * user's choice through an OnResulrListener: true for the OK button, false for the cancel button
 * or a cancel. At most one dialog is held in mDialog. showLicenceDlg dismisses any earlier one
 * before it builds a new one, and every button and cancel handler clears mDialog before calling
 * the listener, so isDlg tells whether a dialog is still open.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.Tools;

public class LicenseDlgMgr {
	private OnResulrListener mOnResulrListener = null;
	private AlertDialog mDialog = null;
	
	public LicenseDlgMgr() {
	}
	/**
	 * Dismiss failures are swallowed, and mDialog is cleared in all cases, so the call can be
	 * repeated and can be made when no dialog exists.
	 */
	public void releaseDlg() {
		try {
			if (mDialog!=null)
				mDialog.dismiss();
		} catch (Exception e) {
		}
		mDialog = null;
	}
	public boolean isDlg() {
		return (mDialog!=null);
	}

	/**
	 * Receives true when OK is chosen and false for cancel; the listener is replaced on each
	 * showLicenceDlg call.
	 */
	public static abstract class OnResulrListener {
		abstract public void onResule( boolean ret );
	}

	/**
	 * Returns true only when the dialog was created and shown. A title id of zero or less omits
	 * the title, and a cancel id of zero or less omits the cancel button; the OK id is always
	 * used.
	 */
	public boolean showLicenceDlg( Context c, int strId_title, int strId_ok, int strId_cancel,
		String url,
		OnResulrListener listener
	)
	{
		boolean ret = false;
		releaseDlg();
		mOnResulrListener = listener;
		AlertDialog.Builder ab = new AlertDialog.Builder(c);
		// タイトル設定
		if (strId_title>0)
			ab.setTitle(Tools.getResString(strId_title,c));
		int w = 0;
		int h = 0;
		// Needs c to be an Activity for the screen size; for any other Context the cast throws,
		// and w and h both stay 0, which gives a body of zero height.
		try {
			w = Tools.getScreenSize((Activity)c).x;
			h = Tools.getScreenSize((Activity)c).y;
		} catch (Exception e) {
			w = 0;
		}
		// Makes the body height at least the screen width: a 1080x1920 screen keeps 1920, and a
		// 1920x1080 screen also gets 1920.
		if (h<w)
			h = w;
		FrameLayout frame = new FrameLayout(c);
		LinearLayout.LayoutParams lplp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, h);
		lplp.setMargins( 0, 0, 0, 0);
		frame.setLayoutParams(lplp);
		ab.setView(frame);
		// This transparent view of height h gives the frame its height, and layoutMain is laid
		// over it to fill the same area.
		View textView = new View(c);
		textView.setBackgroundColor(0x00000000 );
		lplp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, h);
		lplp.setMargins( 0, 0, 0, 0);
		textView.setLayoutParams(lplp);
		frame.addView(textView);
		LinearLayout layoutMain = new LinearLayout(c);
		layoutMain.setOrientation( LinearLayout.VERTICAL );
		layoutMain.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		lplp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lplp.setMargins( 0, 0, 0, 0);
		layoutMain.setLayoutParams(lplp);
		frame.addView(layoutMain);

		WebView webView = new WebView(c);
		webView.loadUrl(url);
		webView.getContentHeight();
		lplp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lplp.setMargins( 0, 0, 0, 0);
		webView.setLayoutParams(lplp);
		layoutMain.addView(webView);
		webView.requestLayout();
		layoutMain.requestLayout();
		ab.setPositiveButton( Tools.getResString(strId_ok,c), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int whichButton ) {
				// mDialog is cleared before the callback, so a listener that calls showLicenceDlg
				// or isDlg sees no open dialog.
				mDialog = null;
				if (mOnResulrListener!=null) {
					mOnResulrListener.onResule(true);
				}
			}
		});
		if (strId_cancel>0) {
			ab.setNegativeButton( Tools.getResString(strId_cancel,c), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {
					mDialog = null;
					if (mOnResulrListener!=null) {
						mOnResulrListener.onResule(false);
					}
				}
			});
		}
		ab.setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel( DialogInterface dialog ) {
					mDialog = null;
					if (mOnResulrListener!=null) {
						mOnResulrListener.onResule(false);
					}
				}
			});
		// Consumes the search key so that it has no effect while the dialog is open; all other
		// keys pass on.
		ab.setOnKeyListener( new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					ToolDbg.logout("keyCode="+keyCode);
					boolean ret = false;
					switch(keyCode) {
						case KeyEvent.KEYCODE_SEARCH:
							ret = true;
							break;
					}
					return ret;
				}
				
			});
		// With cancelable set to false the back key does not dismiss the dialog, so the onCancel
		// handler above fires only when the dialog is cancelled from code.
		ab.setCancelable(false);
		ab.setInverseBackgroundForced(true);
		try {
			mDialog = ab.create();
			mDialog.show();
			ret = true;
		} catch (java.lang.Exception e) {
			mDialog = null;
		}
		return ret;
	}
	
	/**
	 * When it gets a non-zero size while a dialog is held, it calls show again on that dialog.
	 */
	public class LinearLayoutCustom extends LinearLayout {
		public LinearLayoutCustom( Context c )
		{
			super(c);
		}
		protected void onSizeChanged( int w, int h, int oldw, int oldh )
		{
			super.onSizeChanged( w, h, oldw, oldh );
	 		ToolDbg.logout("*************** onSizeChanged  w/h="+w+"/"+h+"  oldwh="+oldw+"/"+oldh );
			if (w>0 && h>0 && mDialog!=null) {
				mDialog.show();
			}
		}
	}
	
	
}
