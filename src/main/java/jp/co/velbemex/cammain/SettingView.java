/*
 * Builds the settings screen as a vertical layout filling its parent. Inside is a FrameLayout with
 * two stacked full-size layers: the list filled by SettingListViewMgr, and above it a layer
 * holding the fade overlay. setCurrentSettingType starts the fade and then has the manager rebuild
 * the list. invalidate passes on to the overlay, so each redraw of the screen also advances the
 * fade.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.ixmetor.tools.ToolDbg;

public class SettingView extends LinearLayout{

	public AppData 				mAppData = null;
	public SettingListViewMgr 	mSettingListViewMgr = null;
	
	private PageChangeAnimationView mPageChangeAnimationView = null;
	
	public SettingView( Context context,AppData appData ){
		
		super(context);
		
		mAppData = appData;
		mSettingListViewMgr = new SettingListViewMgr(mAppData);
		
    	initLayout();
	}
    
	/***
	 * InitView
	 ***/
	public boolean initLayout(){

		// Returns false and builds nothing when the list manager is null.
		boolean ret = false;
		
		ToolDbg.logout("SettingView::initLayout");
		
    	if(mSettingListViewMgr!=null){

			Context context = getContext();

			setBackgroundColor(AppStatics.SETTINGVIEW_BACKCOLOR);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT );
			lp.setMargins(0,0,0,0);
			setLayoutParams(lp);


			//Flame
			FrameLayout flame = new FrameLayout(context);
			flame.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams lp_fl = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT );
			flame.setLayoutParams(lp_fl);
			addView(flame);
			
					//VIEW1(Setting view)
					LinearLayout linner = new LinearLayout(context);
					linner.setBackgroundColor(Color.TRANSPARENT);
					linner.setOrientation( LinearLayout.VERTICAL );
					linner.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT );
					linner.setLayoutParams(lp3);
					flame.addView(linner);

					//VIEW2(Slide view)
					LinearLayout sled = new LinearLayout(context);
					sled.setBackgroundColor(Color.TRANSPARENT);
					sled.setOrientation( LinearLayout.VERTICAL );
					sled.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT );
					sled.setLayoutParams(lp4);
					// Added after the list layer, so it draws above it and the fade covers the
					// list.
					flame.addView(sled);


				
				// The manager fills the list layer; the screen itself only supplies the container.
				mSettingListViewMgr.initLayout(linner);



				mPageChangeAnimationView = new PageChangeAnimationView(context,mAppData);
				mPageChangeAnimationView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT ) );
				sled.addView(mPageChangeAnimationView);

    	ret = true;
		}
    	
    	return ret;
    }

    /**
     * The fade starts before the list is rebuilt, so the new page appears from under an opaque
     * overlay. Returns whatever updateList returns, or 0 without a manager.
     */
    public int setCurrentSettingType( int settingtype , boolean rewrite){
    	
    	ToolDbg.logout("SettingView::setCurrentSettingType "+settingtype);
    	
    	int ret = 0;
    	
    	if( mSettingListViewMgr != null ){ 
    		
    		if(mPageChangeAnimationView!=null){
    			mPageChangeAnimationView.startAnimation();
    		}
    		
    		ret = mSettingListViewMgr.updateList( this, settingtype , rewrite); 
    	}
    	
    	ToolDbg.logout("SettingView::setCurrentSettingType end -> "+ret);
    	
    	return ret;
    }

    /**
     * Rebuilds the list for the current type without starting the fade.
     */
    public int updateCurrentSettingType(){ 

    	int ret = 0;
    	if( mSettingListViewMgr != null ){
    		ret = mSettingListViewMgr.updateList( this, mSettingListViewMgr.mCurrentSettingType );
		}
    	return ret;
	}
    
	/**
	 * Both getters fall back to 0 when there is no list manager.
	 */
	public int getCurrentSettingType(){ return mSettingListViewMgr!=null ? mSettingListViewMgr.getCurrentSettingType() : 0; }
	public int getBackedSettingType(){ return mSettingListViewMgr!=null ? mSettingListViewMgr.getBackedSettingType() : 0; }

	public void setTopSettingType(int type) {
		if (mSettingListViewMgr!=null){
			mSettingListViewMgr.mTopSettingType = type;
		}
	}
	
	/**
	 * Forwards to the overlay, because the overlay does not invalidate itself and would otherwise
	 * stop partway through the fade.
	 */
	public void invalidate(){
		
		super.invalidate();
		if(mPageChangeAnimationView!=null){
    		mPageChangeAnimationView.invalidate();
    	}
	}
	
	/**
	 * False when the overlay was never created.
	 */
	public boolean isExecuteingAnimation(){
		
		return ( (mPageChangeAnimationView!=null)? mPageChangeAnimationView.isExecuteing():false );
	}

	// consume every touch so it does not reach the views underneath
	public boolean onTouchEvent( MotionEvent e ){

		return true;
	}
}
