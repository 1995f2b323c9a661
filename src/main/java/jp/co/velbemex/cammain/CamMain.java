/*
 * Builds and drives a camera screen on Android: `createCamView` stacks three full-screen layers
 * (an effect layer, a black layer centering the camera preview, and a top layer of controls,
 * settings and ads), and the other methods toggle their visibility as the app moves between
 * shooting, settings, preview and image-edit screens. Work reaches the UI through `sendCommand`,
 * which posts `Message`s to `CommandHandler`, while `TickHandler` repeatedly calls
 * `invalidateStrls` to redraw settings, feed the preview and measure controls. State is shared
 * through `mAppData` (mode, orientation, client size, profiles) and the flags `mInitApp` and
 * `mExecuteTaking`. The order matters: `resume` must create the command handler before any command
 * is delivered, `COMMANDTYPE_INITAPP` builds the views, and the first size change of the base
 * frame sends `COMMANDTYPE_INITAPP2`, which sets `mInitApp` to 2 and schedules the preview start.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.DrawBtn;
import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolFilePath;
import jp.co.ixmetor.tools.Tools;

public class CamMain
{
	 /**
	  * Command codes carried in `Message.what` and dispatched by `CommandHandler.commandExecute`;
	  * `COMMANDTYPE_EXECUTE_MENU` and `COMMANDTYPE_INVALIDATE` are accepted there but do nothing,
	  * and codes outside these cases fall through the switch silently.
	  */
	 public static final int		COMMANDTYPE_UNKNOWN								= 0;
	 public static final int		COMMANDTYPE_BACKCURRENTSETTINGTYPE				= 12;
	 public static final int		COMMANDTYPE_SETCURRENTSETTINGTYPE				= 11;
	 public static final int		COMMANDTYPE_EXECUTE_MENU						= 8;
	 public static final int		COMMANDTYPE_INVALIDATE							= 10;
	 public static final int		COMMANDTYPE_REMOVE_PRISET						= 13;
	 public static final int		COMMANDTYPE_UPDATE_CURRENTSETTING				= 14;
	 public static final int		COMMANDTYPE_STARTTAKEING						= 20;
	 public static final int		COMMANDTYPE_STARTSAVEING						= 25;
	 public static final int		COMMANDTYPE_ENDSAVEING							= 27;
	 public static final int		COMMANDTYPE_INITAPP2							= 102;
	 public static final int		COMMANDTYPE_INITAPP								= 100;
	 public static final int		COMMANDTYPE_EXITAPP							= 105;
	 public static final int		COMMANDTYPE_UPDATE_PROFILETHUMB			= 110;
	 public static final int		COMMANDTYPE_ON_TOUCH_CAMVIEW				= 70;
	 public static final int		COMMANDTYPE_IMAGEEDIT_REQ_START	=	30;
	 public static final int		COMMANDTYPE_IMAGEEDIT_SETFILE_END	=	31;
	 public static final int		COMMANDTYPE_IMAGEEDIT_SAVE_END	=	32;
	 public static final int		COMMANDTYPE_UPDATE_ORIENTATION	=	50;
	 public static final int		COMMANDTYPE_UPDATE_LAYOUT			=	55;
	 public static final int		COMMANDTYPE_SHOW_LICENSEMSG		=	200;
	 public static final int		COMMANDTYPE_UPDATELAYOUT			=	210;
	 
	/**
	 * Shared command slot read and written only by `__nack__sendCommand`; the regular
	 * `sendCommand` path carries the command and its parameters inside the `Message` instead.
	 */
	private int				mCommandType						= COMMANDTYPE_UNKNOWN;
	private int				mCommandParam1						= 0;
	private int				mCommandParam2						= 0;
	
	public AppData			mAppData							= null;
	
	/**
	 * Stays 0 until the first `COMMANDTYPE_INITAPP2` run sets it to 2; preview updates in
	 * `invalidateStrls`, `updateCtrlsSize` and `COMMANDTYPE_UPDATE_LAYOUT` all wait for a value of
	 * at least 2.
	 */
	public int					mInitApp											= 0;
	

	public ViewFirstShow			mViewFirstShow									= null;
	
	public CamView					mCamView										= null;

	public EffectView				mEffectView										= null;
	public FrameImageView			mFrameImageView									= null;
	
	/**
	 * Chooses the refresh loop started by `resume`: 0 runs `TickHandler` on the handler's looper,
	 * 1 runs a background `InvalidateThread`. Only this initializer assigns it here, so the tick
	 * path is the one taken.
	 */
	private int						mInvalidateType									= 0;
	private TickHandler				mTickHandler									= null;
	private InvalidateThread		mInvalidateThread								= null;
	private CommandHandler			mCommandHandler									= null;
	
	/**
	 * Created eagerly because `createCamView` reads `getAdHeight` for the setting button margin
	 * before it decides `mShowAd` from the license; `getAdHeight` does not consult `mShowAd`.
	 */
	public AdMgr					mAdMgr											= new AdMgr();
	
	public SettingView 				mSettingView = null;
	public LinearLayout				mCtrlLayout1 = null;
	public LinearLayout				mCtrlLayout2 = null;
	public LinearLayout				mCtrlLayout3 = null;
	public LinearLayout				mCtrlLayout4 = null;
	public LinearLayout				mCtrlLayout5 = null;
	public DrawBtn					mShutterButton = null;
	public DrawBtn					mSettingButton = null;
	private LinearLayout				mFrameLayout0 = null;
	private FrameLayout				mFrameLayout1 = null;
	private FrameLayout				mFrameLayout2 = null;

	public List<DrawBtn>			mBtnList = null;
	
	/**
	 * True from the moment `shutter` commits to a capture until `COMMANDTYPE_ENDSAVEING` or a
	 * failed `takePhoto` clears it; `shutter` refuses to start a second capture while it is set.
	 */
	public boolean					mExecuteTaking									= false;
	
	public FrameLayoutCustom 		mFrame1 = null;
	public LinearLayout				mLayout3 = null;
	
	public LinearLayout				mLayoutSetting=null;
	
	/**
	 * Tick count taken in `resume`; `invalidateStrls` skips all drawing during the first 1000
	 * ticks after it.
	 */
	public long		mStartTime = 0;
	
	/**
	 * Bound to the looper of the thread that constructs `CamMain`; `DelayPreviewStart` posts the
	 * preview start through it so the camera calls leave the background thread.
	 */
	private Handler						mHandler			= null;
	/**
	 * Frame index remembered when the text dialog opens, because the dialog's close listener runs
	 * later and must edit that same frame.
	 */
	private int							mCurrentFrameIndex	= -1;
	/**
	 * Back target saved by `backSetting` for its confirm-dialog listener, which runs after
	 * `backSetting` has returned.
	 */
	private int							mBackSetting_nextType = 0;
	
	/**
	 * Invisible controls whose laid-out heights `updateCtrlsSize` copies into `mAppData` as the
	 * standard button and checkbox heights.
	 */
	private ButtonDummy					mButtonDummy		= null;
	private CheckBox					mCheckBoxDummy		= null;
	
	private Dialog						mDlgLicence			= null;
	
	/**
	 * Reentrancy guard so a `COMMANDTYPE_INITAPP2` delivered while another is still executing does
	 * nothing.
	 */
	private boolean						mExecuteing_InitApp2	= false;
	
	public LicenseDlgMgr		mLicenseDlgMgr							= new LicenseDlgMgr();
	
	/**
	 * Tick when the settings view last went from hidden to shown; 0 means no pending layout
	 * refresh. `invalidateStrls` sends one `COMMANDTYPE_UPDATE_LAYOUT` about 1000 ticks later and
	 * clears it.
	 */
	private long						mShowSettingTime		= 0;
	
	/**
	 * `mHandler` is created here, so construction must happen on a thread with a looper, normally
	 * the UI thread.
	 */
	public CamMain()
	{
		mBtnList = new ArrayList<DrawBtn>();
		mHandler =new Handler();
	}

	/**
	 * Shows a single `ViewFirstShow` as the whole content view; `createCamView` later replaces it
	 * via `setContentView`.
	 */
	public void createFirstView(Activity activity)
	{
		mViewFirstShow=new ViewFirstShow(activity,mAppData);
		activity.setContentView(mViewFirstShow);
	}
	
	public void releaseViews()
	{
		
	}
	/**
	 * Nothing is built when `activity` or `mAppData` is null. Otherwise the client size comes from
	 * `mAppData` or, if unknown, the screen. Controls scale from the shorter side, and `f1`, `f0`
	 * and `f2` become the content in that order, so the controls in `f2` are drawn above the
	 * camera in `f0`, which is above the effect view in `f1`.
	 */
	public void createCamView(Activity activity)
	{
		ToolDbg.logout("createCamView");
		if(mAppData!=null&&
			mAppData.mAppLicenseMgr!=null)
		{
			mAppData.mAppLicenseMgr.dbgOut();
		}
		if(activity!=null&&mAppData!=null)
		{
			int		width=mAppData.getClientWidth();
			int		height=mAppData.getClientHeight();
			
			// Before the first measurement the client size can be 0; the screen size stands in,
			// and a null screen size leaves both at 0.
			if(width<=0||height<=0)
			{
				Point pt=Tools.getScreenSize(activity);
				width=pt==null?0:pt.x;
				height=pt==null?0:pt.y;
			}
			// Takes the shorter side so button sizes stay the same in either orientation, e.g.
			// 1080x1920 gives 1080.
			int		height_land = height;
			if(height>width)
			{
				height_land=width;
			}
						
			int		adHeight=mAdMgr==null?0:mAdMgr.getAdHeight();
			int		s2,s3;
			// Buttons are square at 128/720 of the shorter side: 1080 gives 128*1080/720 = 192
			// pixels, and 720 gives 128.
			s2 = (int)(128.0f*height_land/720.0f);
			s3 = (int)(128.0f*height_land/720.0f);

			ToolDbg.logout("width = "+width);
			ToolDbg.logout("height = "+height);
			ToolDbg.logout("adHeight = "+adHeight);
			
			// True for portrait, decided here from the measured size, whereas `updateOrientation`
			// decides it from `mDevOrientation`.
			boolean vert = height>width;
			
			
			
			ToolDbg.logout("frame0");
			LinearLayout f0;
			{
				f0=new LinearLayout(activity);
				f0.setBackgroundColor(Color.rgb(0, 0, 0));
				f0.setGravity(Gravity.CENTER);
			}
			
			// Base layer and content view; its `onSizeChanged` starts `COMMANDTYPE_INITAPP2` once
			// real dimensions are known.
			FrameLayoutCustom f1;
			{
				FrameLayoutCustom f=new FrameLayoutCustom(activity);
				f1=f;
				mFrame1=f;
				f.setBackgroundColor(0x00000000);
				
				LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				f.setLayoutParams(l);
			}

			FrameLayout f2;
			{
				FrameLayout f=new FrameLayout(activity);
				f2=f;
				f.setBackgroundColor(0x00000000);
				
				LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				f.setLayoutParams(l);
			}
			

			LinearLayout	layout1;
			{
				layout1=new LinearLayout(activity);
				layout1.setBackgroundColor(0x00000000);
				layout1.setOrientation(LinearLayout.VERTICAL);
				layout1.setGravity(Gravity.CENTER);
				LinearLayout	layout=layout1;
				LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(l);
				
				f1.addView(layout);
			}

			LinearLayout	layout2;
			{
				layout2=new LinearLayout(activity);
				layout2.setBackgroundColor(0x00000000);
				layout2.setOrientation(LinearLayout.VERTICAL);
				layout2.setGravity(Gravity.CENTER);
				LinearLayout	layout=layout2;
				LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(l);
				
				f2.addView(layout);
			}
			
			// Holds the shutter and setting buttons at bottom-right in portrait and top-right in
			// landscape; `updateOrientation` reapplies that gravity. It starts invisible and is
			// shown when `showSetting(false, ...)` runs.
			LinearLayout	layout3;
			{
				LinearLayout f = new LinearLayout(activity);
				layout3 = f;
				mLayout3 = f;
				f.setBackgroundColor(0x00000000);
				f.setOrientation(LinearLayout.VERTICAL);
				f.setGravity((vert?Gravity.BOTTOM:Gravity.TOP) | Gravity.RIGHT);

				LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				f.setLayoutParams(l);

				f2.addView(f);
				mCtrlLayout1 = f;
				mCtrlLayout1.setVisibility( View.INVISIBLE);
			}
			
			{
				// Empty layer whose visibility alone marks the preview screen;
				// `isShowPreviewScreen` and `getCurrentViewType` read it.
				LinearLayout f = new LinearLayout(activity);
				f.setBackgroundColor(0x00000000);
				f.setOrientation(LinearLayout.HORIZONTAL);
				f.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);

				LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				f.setLayoutParams(l);

				f2.addView(f);
				mCtrlLayout3=f;
				mCtrlLayout3.setVisibility(View.INVISIBLE);
			}
			
			{
				// The effect view fills `f1`, underneath the centered camera layer `f0`.
				mEffectView=new EffectView(activity,mAppData);
				mEffectView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				layout1.addView(mEffectView);
			}
			
			{
				{
					DrawBtn	 b=new DrawBtn(activity);
					b.setBackImage(activity, R.drawable.btn_shutter_normal, R.drawable.btn_shutter_push, R.drawable.btn_shutter_disable);
					b.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Both buttons are disabled before capture so no second tap can start
							// another; `shutter` re-enables them on failure and
							// `COMMANDTYPE_ENDSAVEING` on completion.
							enableShutterButton(false);
							enableSettingButton(false);
							shutter();
						}
					}		);

			 		// focusing starts as soon as the shutter is pressed down
			 		b.setButtonTouchListener( new DrawBtn.OnTouchListener()
					{
	 	        // Only `ACTION_DOWN` is acted on, and the listener returns false for every action.
	 	        public boolean onTouchEvent(MotionEvent event)
	 	        {
	 				switch (event.getAction())
	 				{
				 				case MotionEvent.ACTION_DOWN:
				 					focus();
				 				break;
	 	         }
	 	         return false;           
	 	        }
					});
					
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams
							(s2, s3);
						
					// Top and right margins are half a button, e.g. 96 pixels for a 192-pixel
					// button.
					layoutParam.setMargins(0, s3/2, s2/2, 0);
							b.setLayoutParams( layoutParam );
				layout3.addView(b);
				mShutterButton=b;
				}
			}

			{
				{
					DrawBtn	 b=new DrawBtn(activity);
					b.setBackImage(activity, R.drawable.btn_setting_normal, R.drawable.btn_setting_push,R.drawable.btn_setting_disable );
					b.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
					// Backs up the project with flag 1 before toggling settings, so a later "no"
					// in `backSetting` can roll back through `restoreProject()`. Type 30 is used
					// only when this call shows the settings.
					mAppData.mCamMain.backupProject();
					mAppData.mCamMain.showSetting( !mAppData.mCamMain.isShowSetting(),30);
						}
					}		);

					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams
											(s2, s3);
					// The bottom margin adds the ad height, e.g. 96 + 120 = 216 with a 192-pixel
					// button and a banner at density 2.0.
					layoutParam.setMargins(0, s3/2, s2/2, s2/2+adHeight);
					b.setLayoutParams( layoutParam );
										
					
				 	layout3.addView(b);
					mSettingButton=b;
				}
			}
			
			{
				{
					LinearLayout f = new LinearLayout(activity);
					mLayoutSetting=f;
					f.setBackgroundColor(0x00000000);
					f.setOrientation(LinearLayout.VERTICAL);
					f.setGravity(Gravity.TOP | Gravity.LEFT);
					
					// Portrait gives full width and `height*0.5`; landscape gives `width*0.65` and
					// full height, e.g. 1920x1080 landscape makes the panel 1248 wide.
					LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
							vert?LinearLayout.LayoutParams.MATCH_PARENT:(int)(width*getViewRate_Setting()),
							vert?(int)(height*getViewRate_Setting()):LinearLayout.LayoutParams.MATCH_PARENT);
					
					f.setLayoutParams(l);
					 

					f2.addView(f);
				}
				
				mSettingView = new SettingView(activity, mAppData);
				LinearLayout.LayoutParams l1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				mSettingView.setLayoutParams(l1);
				
				// Starts hidden; `isShowSetting` treats this view's visibility as the settings
				// state, so it must stay in step with `showSetting`.
				mSettingView.setVisibility( View.INVISIBLE );
				mLayoutSetting.addView(mSettingView);
				
				
			}
						
			
			if(mAdMgr!=null)
			{
				// The license manager result for key 100 decides whether the ad layer is created
				// at all.
				if(mAppData.mAppLicenseMgr.isLicensed( 100 ))
				{
					ToolDbg.logout("license -> ok");
					mAdMgr.mShowAd=false;
				}
				else
				{
					ToolDbg.logout("license -> no license");
					mAdMgr.mShowAd=true;
				}
				if(mAdMgr.mShowAd)
				{
					LinearLayout f = new LinearLayout(activity);
					f.setBackgroundColor(0x00000000);
					f.setOrientation(LinearLayout.VERTICAL);
					f.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
					
					LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					f.setLayoutParams(l);
					
					f2.addView(f);
					// The ad layer is created only when ads are shown, so `mCtrlLayout2` stays
					// null otherwise and every visibility toggle checks for null.
					mAdMgr.addViewInLayout(activity, f);
					mCtrlLayout2=f;
				}
			}
			
			{
				{
					LinearLayout f = new LinearLayout(activity);
					mCtrlLayout4=f;
					f.setBackgroundColor(0x00000000);
					f.setOrientation(LinearLayout.HORIZONTAL);
					f.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);

					LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					f.setLayoutParams(l);

					f2.addView(f);
				}
				
				// Filled with image-edit buttons and hidden at start; `updateOrientation` later
				// shows it only when `getBottomAreaHeight` is positive.
				addButtonInLayout( mCtrlLayout4, 1);
				
				mCtrlLayout4.setVisibility( View.INVISIBLE );
			}
			
			// invisible dummy controls, used to measure the standard button and checkbox heights
			{
				LinearLayout f;
				{
					f = new LinearLayoutCustomDummy(activity);
					mCtrlLayout5=f;
					f.setBackgroundColor(0x00000000);
					f.setOrientation(LinearLayout.HORIZONTAL);
					f.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);

					LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					f.setLayoutParams(l);

					f2.addView(f);
				}
				
				if( mCtrlLayout5 != null )
				{
					mButtonDummy = new ButtonDummy(activity);
					mCtrlLayout5.addView(mButtonDummy);
					
					mCheckBoxDummy=new CheckBox(activity);
					mCtrlLayout5.addView(mCheckBoxDummy);
					
					mButtonDummy.setVisibility( View.INVISIBLE);
					mCheckBoxDummy.setVisibility(View.INVISIBLE);
				}
			}
			
			
			{
				// `CamView` is given the frame, image and effect views it draws with; its camera
				// size sets the preview's aspect ratio.
				mCamView=new CamView(activity,mAppData);
				
				int w=mCamView.getCam_width();
				int h=mCamView.getCam_height();
				
				mCamView.mFrameView = f0;
				mCamView.mFrameImageView = mFrameImageView;
				mCamView.mEffectView = mEffectView;
				
				ToolDbg.logout("w/h="+w+"/"+h);
				
				int		viewwidth=width;
				int		viewheight=height;
			
				if(w>0&&h>0)
				{
					// Width follows the camera aspect at full height, e.g. height 1080 and a
					// 640x480 camera give 1080*640/480 = 1440. A zero camera size keeps the client
					// width.
					viewwidth=(viewheight*w)/h;
				}
				ToolDbg.logout("viewwidth = "+viewwidth);
				ToolDbg.logout("viewheight = "+viewheight);
				
				mCamView.setLayoutParams(new LinearLayout.LayoutParams(viewwidth,viewheight));
				f0.addView(mCamView);
			}
			
			// Content order sets drawing order: `f1` at the bottom, then `f0`, then `f2` on top,
			// so controls receive touches first.
			activity.setContentView(f1);
			activity.addContentView(f0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			activity.addContentView(f2,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
					
			
			// Forces a layout pass of the base frame so `onSizeChanged` fires and the delayed
			// initialization can start.
			mFrame1.requestLayout();
			
			mCamView.mFrameView = f0;
			mFrameLayout0=f0;
			mFrameLayout1=f1;
			mFrameLayout2=f2;

			// `update` loads an ad only when `mShowAd` is true and `addViewInLayout` produced a
			// view.
			if(mAdMgr!=null)
			{
				mAdMgr.update();
			}
		}
		ToolDbg.logout("createCamView - end");
	}

	/**
	 * Clears `lay` and rebuilds it for `type`: the image-edit file list gets one OK button and the
	 * preset step gets OK, cancel and next. Any other type, or a missing activity, leaves the
	 * layout empty.
	 */
	public void addButtonInLayout(LinearLayout	 lay, int type)
	{
		if( lay != null )
		{
			lay.removeAllViews();
			
			if( mAppData != null && mAppData.mCamActivity != null )
			{
				Activity activity = mAppData.mCamActivity;
								
				switch( type )
				{
				case AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST:
					{
						Button btn_ok;
						{
							btn_ok = new Button(activity);
							
							btn_ok.setOnClickListener( new View.OnClickListener(){
				                public void onClick(View v) {
				                	if(	mSettingView != null &&
				        				mSettingView.mSettingListViewMgr != null )
				                	{
				                		// A positive count from `updateEditImageList` means files
				                		// were chosen, so editing moves to the preset step;
				                		// otherwise a dialog asks the user to select a file.
				                		if(mSettingView.mSettingListViewMgr.updateEditImageList() > 0)
				                		{
				                			showEditMode(true, AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET);
				                		}
				                		else
				                		{
				        					mAppData.mDlgFactory.showDlg(
				        						mAppData.getString(R.string.text_confirm),
				        						mAppData.getString(R.string.text_msg_select_file));	        			
				                		}
				                	}
				                }
				             });
							
							LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutparams.setMargins(10,0,10,0);
							btn_ok.setLayoutParams( layoutparams );							
							btn_ok.setText( mAppData.getString( R.string.text_btntext_ok ) );
							
							lay.addView( btn_ok );
						}
					}
					break;
					
				case AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET:
					{
						{
							Button btn_ok;
							{
								btn_ok = new Button(activity);
								
								btn_ok.setOnClickListener( new View.OnClickListener(){
					                public void onClick(View v) {
					                	sendCommand(CamMain.COMMANDTYPE_IMAGEEDIT_REQ_START);
					                }
					             });
								
								// Weight 1.0 on each of the three buttons splits the row into
								// equal thirds despite `MATCH_PARENT` widths.
								LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
								layoutparams.setMargins(10,0,10,0);
								btn_ok.setLayoutParams( layoutparams );							
								btn_ok.setText( mAppData.getString( R.string.text_btntext_ok ) );
								
								lay.addView( btn_ok );
							}
						}
						
						{
							Button btn_cancel;
							{
								btn_cancel = new Button(activity);
								
								btn_cancel.setOnClickListener( new View.OnClickListener(){
					                public void onClick(View v) {
					                	backSetting();
					                }
					             });
								
								LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
								layoutparams.setMargins(10,0,10,0);
								btn_cancel.setLayoutParams( layoutparams );							
								btn_cancel.setText( mAppData.getString( R.string.text_btntext_cancel ) );
								
								lay.addView( btn_cancel );
							}
						}
						
						{
							Button btn_next;
							{
								btn_next = new Button(activity);
								
								btn_next.setOnClickListener( new View.OnClickListener(){
					                public void onClick(View v) {
					                	// Advances the edit image list by one entry.
					                	mSettingView.mSettingListViewMgr.moveEditImageList(true);	
					                }
					             });
								
								LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
								layoutparams.setMargins(10,0,10,0);
								btn_next.setLayoutParams( layoutparams );							
								btn_next.setText( mAppData.getString( R.string.text_btntext_next ) );
								
								lay.addView( btn_next );
							}
						}
					}
					break;					
				}
				
				lay.requestLayout();
			}
		}
	}
	
	/**
	 * Returns 0.5 of the height for a portrait rotation (0 or 180) and 0.65 of the width
	 * otherwise, including unknown rotations and a null `mAppData`.
	 */
	float	getViewRate_Setting()
	{
		float ret=0.65f;
		if(mAppData!=null)
		{
			boolean	vert=false;
			switch(mAppData.mDevOrientation)
			{
			case Surface.ROTATION_0:
				vert=true;
				break;
			case Surface.ROTATION_90:
				vert=false;
				break;
			case Surface.ROTATION_180:
				vert=true;
				break;
			case Surface.ROTATION_270:
				vert=false;
				break;
			}
			if(vert)
			{
				ret=0.5f;
			}
		}
		return ret;
	}
	
	/**
	 * The bottom bar needs room only in image-edit mode on the file-list or preset step: one
	 * button height plus 1 pixel, e.g. 72 gives 73. Every other case returns 0.
	 */
	float	getBottomAreaHeight()
	{
		float	ret=0; 
		
		if(	mAppData != null &&
			mSettingView != null )
		{
			int type = mSettingView.getCurrentSettingType();
			
			if(mAppData.mAppMode == AppStatics.APPMODE_EDITIMAGE )
			{
				switch( type )
				{
				case AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST:
				case AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET:
					{
						ret = mAppData.mButtonHeight+1;
					}
					break;
				}
			}
		}
		
		return ret; 
	}
	
	/**
	 * Compares screen width and height; a square screen or an unavailable size counts as portrait.
	 */
	public boolean	isLandscape()
	{
		boolean ret = false;
		if( mAppData != null && mAppData.mCamActivity != null)
		{
			Point	pt = Tools.getScreenSize(mAppData.mCamActivity);
			
			if( pt != null )
			{
				if( pt.x > pt.y )
				{
					ret = true;
				}
				else
				{
					ret = false;
				}
			}
		}
		
		return ret;
	}
	
	public void	updateLayout()
	{
		updateOrientation();
	}
	
	/**
	 * Refreshes the client size from the measured base frame, then resizes the settings panel,
	 * moves the button column and shows the edit bar when needed. Portrait here comes from
	 * `mDevOrientation`, not from the measured size.
	 */
	public void updateOrientation()
	{	
		if( mAppData != null )
		{
			if( mFrame1 != null )
			{
				ToolDbg.logout( "*width = " + mFrame1.getWidth() );
				ToolDbg.logout( "*height = " + mFrame1.getHeight() );

				// Stores the measured size of `mFrame1`; before layout this can be 0x0, which
				// `FrameLayoutCustom.onSizeChanged` later corrects.
				mAppData.setClientSize( mFrame1.getWidth(), mFrame1.getHeight() );
			}
			
			int		width=mAppData.getClientWidth();
			int		height=mAppData.getClientHeight();
			
			ToolDbg.logout( "width = " + width);
			ToolDbg.logout( "height = " + height);
			
			boolean	vert=false;
			switch(mAppData.mDevOrientation)
			{
			case Surface.ROTATION_0:
				vert=true;
				break;
			case Surface.ROTATION_90:
				vert=false;
				break;
			case Surface.ROTATION_180:
				vert=true;
				break;
			case Surface.ROTATION_270:
				vert=false;
				break;
			}
			
			int bottomHeight = (int)getBottomAreaHeight();
			
			if( mLayoutSetting != null )
			{
				ViewGroup.LayoutParams l = mLayoutSetting.getLayoutParams();
				// Same sizing as `createCamView`, recomputed so a rotation changes the panel, e.g.
				// 1080x1920 portrait gives a panel height of 960.
				l.width = vert?ViewGroup.LayoutParams.MATCH_PARENT:(int)(width*getViewRate_Setting());
				l.height = vert?(int)(height*getViewRate_Setting()):ViewGroup.LayoutParams.MATCH_PARENT;
					
				// In landscape the panel stops above the edit bar, e.g. height 1080 with a
				// 73-pixel bar gives 1007.
				if( vert == false )
				{
					if( bottomHeight > 0 )
					{
						l.height = height-bottomHeight;
					}
				}
				 
				mLayoutSetting.setLayoutParams(l);
				mLayoutSetting.requestLayout();
			}
			
			if(mLayout3 != null)
			{
				mLayout3.setGravity((vert?Gravity.BOTTOM:Gravity.TOP) | Gravity.RIGHT);
				mLayout3.requestLayout();
			}
			
			if(	mCtrlLayout4 != null )
			{
				// This runs after `showEditMode` set the edit bar visibility, so the bar ends up
				// visible exactly when bottom space was reserved.
				mCtrlLayout4.setVisibility( bottomHeight > 0 ? View.VISIBLE : View.INVISIBLE );
			}
			
			if(mCamView != null)
			{
				mCamView.updateViewSize();
			}
		}
	}
		
	

	public void	resume(Activity activity)
	{
		resume(activity,0);
	}
	
	/**
	 * Creates a new command handler first, because `sendCommand` drops commands while it is null,
	 * then resets the tick start and starts the refresh loop. Flag 0 also resizes the camera view.
	 */
	public void	resume(Activity activity,int flag)
	{
		ToolDbg.logout("resume");
		mCommandHandler = new CommandHandler();
		
		mStartTime = Tools.getTickCount();
		
		// `sleep(0)` posts the first tick immediately; each tick then schedules the next one.
		switch(mInvalidateType)
		{
		case 0:
			mTickHandler = new TickHandler();
			mTickHandler.sleep(0);
			break;
		case 1:
			mInvalidateThread = new InvalidateThread();
			mInvalidateThread.start();
			break;
		}
		
		if( flag == 0 )
		{
			if(mCamView != null)
			{
				mCamView.updateViewSize();
			}
		}
	}
	
	/**
	 * Stops the preview and both refresh loops, saves the camera parameters and closes the license
	 * dialogs. The command handler is kept, so commands already queued still run.
	 */
	public void	pause(Activity activity)
	{
		ToolDbg.logout("pause");
		setCamPreviewStart( false );
		
		if(mInvalidateThread != null )
		{
			try { mInvalidateThread.stop(); } catch(Exception e){};
			mInvalidateThread = null;
			
		}
		// Clearing the field ends the tick chain: the next `handleMessage` finds it null and does
		// not reschedule.
		mTickHandler = null;
		
		if( mCamView != null ){
			mCamView.saveParam(activity);
		}
		
		if(mDlgLicence != null) {
			try { mDlgLicence.dismiss(); } catch(Exception e) {};
			mDlgLicence = null;
		}
		mLicenseDlgMgr.releaseDlg();
		
		releaseViews();
	}
	
	/**
	 * Runs only when a camera view and an image edit manager exist and no capture is in progress.
	 * It checks free space, marks the capture, queues the start toast and asks `CamView` to take
	 * the photo. Any false result resets the state and shows an error toast.
	 */
	public boolean	shutter()
	{
		boolean ret=false;
		int			failedType = 0;
		
		if(mCamView != null && mAppData.mImageEditMgr != null)
		{
			if( mExecuteTaking )
				ToolDbg.logout( "error! -> already taking" );
			else
			{
				float free = Tools.getDiskFreeAreaSDF();
				ToolDbg.logout( "freeArea = " + free );
				
				// Below 3E06 as reported by `getDiskFreeAreaSDF` the capture is refused with the
				// free-area message instead of the generic error.
				if( free < 3E06F )
				{
					failedType = 1;
				}
				else
				{
					// The flag is set before `takePhoto`, and the queued
					// `COMMANDTYPE_STARTTAKEING` only runs after this method returns, when the
					// flag already reflects the outcome.
					mExecuteTaking = true;
					mAppData.mImageEditMgr.resetErrorCode();
					sendCommand(CamMain.COMMANDTYPE_STARTTAKEING);
		
					ret = mCamView.takePhoto();
				}
			}
		}
		
		// Covers every refusal, including a missing view, so the buttons disabled by the shutter
		// click are always re-enabled.
		if( ret == false )
		{
			mExecuteTaking = false;
			enableShutterButton(true);
			enableSettingButton(true);
			
			if( mAppData != null && mAppData.mCamActivity != null )
			{
				String msg;
				
				switch( failedType )
				{			
				case 1:
					msg = mAppData.getString(R.string.text_msg_error_freearea);						
					break;
				default:
					msg = mAppData.getString(R.string.text_takephoto_result_error);
					break;
				}
				
				Tools.showToast(msg, mAppData.mCamActivity );
			}
		}
		
		return ret;
	}
	
	public void focus()
	{
		if( mCamView != null )
		{
			mCamView.focus();
		}
	}
	
	/**
	 * True only in main mode with settings hidden.
	 */
	public boolean	isFrameMoval()
	{
		boolean ret = false;
		
		if( mAppData.mAppMode == AppStatics.APPMODE_MAIN )
		{
			if( isShowSetting() == false )
			{
				ret = true;	
			}
		}
		
		return ret; 
	}
	
	public void	enableShutterButton( boolean enable )
	{
		if( mShutterButton != null )
		{
			mShutterButton.setEnabled( enable );
		}
	}
	public void	enableSettingButton( boolean enable )
	{
		if( mSettingButton != null )
		{
			mSettingButton.setEnabled( enable );
		}
	}

	public boolean showSetting(boolean show,int type)
	{
		 return showSetting( show, type, false, false );
	}
	/**
	 * Shows or hides the settings panel and sets the other layers to match. `force` is passed on
	 * to `setCurrentSettingType`; `previewMode` is not read here. The result is false only when no
	 * settings view exists.
	 */
	public boolean showSetting(boolean show,int type,boolean force,boolean previewMode)
	{
		boolean	ret=false;
		if( mSettingView != null ){
			
			boolean showOld = isShowSetting();
			
			mSettingView.setVisibility( show ? View.VISIBLE : View.INVISIBLE );
			if(show)
			{
				// A type of 0 keeps the current setting type, and if that is also 0 it becomes 20,
				// e.g. `showSetting(true, 0)` on a fresh view opens type 20.
				if( type == 0 )
				{
					type = mSettingView.getCurrentSettingType();
				}
				
				if( type == 0 )
				{
					type = 20;
				}
				
				// The top type is reset only when the panel was hidden, so moving between types
				// while it is open keeps the same top.
				if( showOld == false )
				{
					mSettingView.setTopSettingType(type);
				}
				
				mSettingView.setCurrentSettingType( type, force );
				
			}
			
			if( mCtrlLayout1 != null ){
				mCtrlLayout1.setVisibility( show ? View.INVISIBLE : View.VISIBLE );
			}
			
			if( mCtrlLayout2 != null ){
				// With ads on, the ad layer stays visible even over the settings.
				if( mAdMgr != null && mAdMgr.mShowAd )
				{
					mCtrlLayout2.setVisibility( View.VISIBLE );
				}
				else
				{
					mCtrlLayout2.setVisibility( show ? View.INVISIBLE : View.VISIBLE );
				}
			}
			
			if( mCtrlLayout3 != null ){
				mCtrlLayout3.setVisibility( View.INVISIBLE );
			}
			if(mCtrlLayout4 != null ){
				mCtrlLayout4.setVisibility( View.INVISIBLE );
			}
		
			// Stamps only the hidden-to-shown change so `invalidateStrls` refreshes the layout
			// once, about a second after opening.
			if( showOld == false )
			{
				if( show )
				{
					mShowSettingTime = Tools.getTickCount();
				}
			}
			
			ret=true;
		}
		return ret;
	}
	
	public boolean isShowSetting()
	{
		 return (mSettingView != null && mSettingView.getVisibility( ) == View.VISIBLE ) ? true : false;
	}
	
	/**
	 * `true` hides the settings and the controls and ads and shows the preview marker layer;
	 * `false` hides the marker and returns to the same setting type. The result is false only when
	 * no settings view exists.
	 */
	public boolean	showPreviewScreen( boolean show )
	{
		ToolDbg.logout("showPreviewScreen " + show);

		boolean ret = false;
		
		if( mSettingView != null )
		{
			int type = mSettingView.getCurrentSettingType();
			
			if( show )
			{
				showSetting( false, type, false, true);
				
				if( mCtrlLayout1 != null )
				{
					mCtrlLayout1.setVisibility( View.INVISIBLE );
				}
				if( mCtrlLayout2 != null ){
					mCtrlLayout2.setVisibility( View.INVISIBLE );
				}
				if( mCtrlLayout3 != null ){
					mCtrlLayout3.setVisibility( View.VISIBLE );
				}
				
				ret = true;
			}
			else
			{
				if( mCtrlLayout3 != null )
				{
					mCtrlLayout3.setVisibility( View.INVISIBLE );
				}
				// Making the view visible first makes `isShowSetting` true inside `showSetting`,
				// so `setTopSettingType` is skipped and the top type survives the preview round
				// trip.
				mSettingView.setVisibility( View.VISIBLE );
				ret = showSetting( true, type , false, true );
			}	
		}
		
		return ret;
	}
	
	public boolean isShowPreviewScreen()
	{
		return mCtrlLayout3 != null && mCtrlLayout3.getVisibility() == View.VISIBLE ? true : false;
	}
	
	/**
	 * Enters or leaves image-edit mode: it sets `mAppMode` to 20 or 10, stops the camera preview
	 * while editing, shows the settings at `type`, builds the edit buttons and relays out.
	 */
	public boolean showEditMode(boolean show,int type)
	{
		boolean	ret=false;
		if( mSettingView != null ){
			
			mAppData.mAppMode = (show)?20:10;
			
			// The preview runs only outside edit mode, so the camera does not compete with the
			// image being edited.
			setCamPreviewStart( !show );
			
			boolean force = false;
			boolean showOld = isShowSetting();
			
			mSettingView.setVisibility( show ? View.VISIBLE : View.INVISIBLE );
			if(show)
			{
				if( showOld == false )
				{
					mSettingView.setTopSettingType(type);
					
				}
				
				mSettingView.setCurrentSettingType( type, force );
			}
			
		
			if(mCtrlLayout1 != null )
			{
				mCtrlLayout1.setVisibility( show ? View.INVISIBLE : View.VISIBLE );
			}
			if(mCtrlLayout2 != null ){
				mCtrlLayout2.setVisibility( show ? View.INVISIBLE : View.VISIBLE );
			}
			if(mCtrlLayout3 != null ){
				mCtrlLayout3.setVisibility( View.INVISIBLE );
			}
			if( mCtrlLayout4 != null ){
				mCtrlLayout4.setVisibility( show ? View.VISIBLE : View.INVISIBLE );

				if( show ){
					addButtonInLayout( mCtrlLayout4, type );
				}
			}
			
			// Runs last because `updateOrientation` recomputes the panel height and edit-bar
			// visibility from the mode just set.
			updateLayout();
		}
		return ret;
	}
	
	/**
	 * Sets the stop-request flag before starting or stopping; `invalidateStrls` reads that flag to
	 * pause effect drawing. Returns false only when there is no camera view.
	 */
	public boolean setCamPreviewStart( boolean start )
	{
		boolean	ret=false;
		if(mCamView!=null)
		{
			mCamView.setReqStopreview( !start );
			mCamView.previewStartStop(start);
			ret=true;
		}
		return ret;
	}
	
	public boolean isCamPreviewStarted()
	{
		boolean ret=false;
		if(mCamView!=null)
		{
			ret=mCamView.isPreviewStarted();
		}
		return ret;
	}
	
	
	/**
	 * Main mode returns 20 when the settings are shown, 30 on the preview screen and 10 otherwise;
	 * image-edit mode returns 100 and any other mode 0.
	 */
	public int getCurrentViewType()
	{
		int ret = 0;
		
		if( mAppData.mAppMode == AppStatics.APPMODE_MAIN )
		{
			if( isShowSetting() == true )
			{
				ret = 20;
			}
			else if( isShowPreviewScreen() == true )
			{
				ret = 30;
			}
			else
			{
				ret = 10;
			}
		}
		else if(mAppData.mAppMode == AppStatics.APPMODE_EDITIMAGE )
		{
			ret = 100;
		}
		
		return ret;
	}
	
	/**
	 * Handles the back action for the current screen. It returns true when it stays on a screen or
	 * opens a confirm dialog, and false when it closes the settings or edit mode or has no
	 * settings view.
	 */
	public boolean backSetting()
	{
		boolean ret=false;
		if(mSettingView!=null)
		{
			int currentViewType = getCurrentViewType();
			
			ToolDbg.logout("currentViewType = " + currentViewType);
			
			switch( currentViewType )
			{
			// On the preview screen a three-state dialog asks whether to keep the edits: yes
			// returns to the settings as they are, no first restores the flag 2 backup, and any
			// other result leaves the preview open.
			case 30:
				{
					DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener(){
						public int onClose(int dlgType,DlgFactory.DlgParams dlgparam,boolean ret)
						{
							if ( dlgparam != null )
							{
								switch ( dlgparam.mResultMultiState )
								{
								case DlgFactory.RESULT_YES:
									showPreviewScreen( false );
									break;
								case DlgFactory.RESULT_NO:
									// Flag 2 pairs with `backupProject(2)`, which the touch
									// handler runs just before opening the preview screen.
									restoreProject(2);
									showPreviewScreen( false );
									break;
								}	
							}
							return 0;
						}
					};
					
					mAppData.mDlgFactory.showDlg_threestate(
							mAppData.getString(R.string.text_confirm),
							mAppData.getString(R.string.text_updateedited)
							,listener);
					ret = true;
				}
				break;
			default:
				{
					// A back type of 0 means there is no earlier screen, so the settings or edit
					// mode close.
					int type = mSettingView.getBackedSettingType();
					mBackSetting_nextType = type;
					
					if(mSettingView.getCurrentSettingType()==AppStatics.SETTINGTYPE_EDIT_PRISET)
					{
						DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener(){
							public int onClose(int dlgType,DlgFactory.DlgParams dlgparam,boolean ret)
							{
								if ( dlgparam != null )
								{
									switch ( dlgparam.mResultMultiState )
									{
									case DlgFactory.RESULT_YES:
										boolean vis = mBackSetting_nextType==0?false:true;
										showSetting(vis,mBackSetting_nextType);
										break;
									case DlgFactory.RESULT_NO:
										// `restoreProject()` uses flag 1, the backup the setting
										// button makes before opening the settings.
										mAppData.mCamMain.restoreProject();
										
										vis = mBackSetting_nextType==0?false:true;
										showSetting(vis,mBackSetting_nextType);
										
										break;
									}	
								}
								return 0;
							}
						};
						mAppData.mDlgFactory.showDlg_threestate(
								mAppData.getString(R.string.text_confirm),
								mAppData.getString(R.string.text_updateedited)
								,listener);
						ret=true;
					}
					else if ( mAppData.mAppMode == AppStatics.APPMODE_EDITIMAGE )
					{
						// In edit mode going back past the first step leaves edit mode, which also
						// restarts the camera preview.
						if( type == 0 )
						{			
							showEditMode(false,0);
						}
						else
						{
							showEditMode(true,type);
							ret = true;
						}
					}
					else
					{
						if( type == 0 )
						{
							showSetting(false,0);
						}
						else
						{
							showSetting(true,type);
							ret = true;
						}
					}
				}
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Opens a store search through `ACTION_VIEW`; any exception, such as no activity handling the
	 * URI, is swallowed.
	 */
	public boolean	showMarkewt()
	{
		boolean 	ret=false;
		
		if(mAppData != null && mAppData.mCamActivity != null)
		{
			try{
		
				Uri ur = Uri.parse("market://search?q=jp.co.velbemex.android.presetcamera");
				Intent it = new Intent(Intent.ACTION_VIEW, ur);
				mAppData.mCamActivity.startActivity(it);
			}catch(Exception e)
			{
				
			}
		}
		return ret;
	}
	
	
	
	
	/**
	 * Resolves the uid to an index and removes by index; the index comes from
	 * `searchProfileIndex`, however it reports a missing uid.
	 */
	public boolean		removeProfileByUid(int uid)
	{
		boolean ret=false;
		
		if(mAppData!=null)
		{
			int	index;
			
			index = mAppData.mProfileMgr.searchProfileIndex(uid);
			ret = removeProfileByIndex(index);			
		}
		
		return ret;
	}
	
	/**
	 * Remembers the current profile's uid and picture size, removes the entry, and retunes the
	 * camera only if a different profile became current with a different size. For example,
	 * removing current uid 5 at 1600x1200 so that uid 3 at 640x480 becomes current calls
	 * `setPictureSize(640, 480)`.
	 */
	public boolean		removeProfileByIndex(int index)
	{
		ToolDbg.logout("removeProfileByIndex " + index);
		boolean ret=false;
		
		if(mAppData!=null)
		{
			int	w,h;
			
			w = h = 0;
			
			int uidCurrent = 0;
			
			ProfileMgr.CamProfile	camProfile = mAppData.mProfileMgr.getCurrentProfile();
			if(camProfile != null )
			{
				w = camProfile.mPictureWidth;					h = camProfile.mPictureHeight;
				
				uidCurrent = camProfile.mUID;
			}
			
			ret = mAppData.mProfileMgr.remove(index);
			
			ProfileMgr.CamProfile camProfileNew = mAppData.mProfileMgr.getCurrentProfile();
			if( camProfileNew != null )
			{
				if( uidCurrent != camProfileNew.mUID )
				{
					int cw,ch;
					cw=camProfileNew.mPictureWidth;
					ch=camProfileNew.mPictureHeight;
					
					if(cw!=w||ch!=h)
					{
						mAppData.mCamMain.mCamView.setPictureSize(camProfileNew.mPictureWidth,camProfileNew.mPictureHeight);
						mAppData.mCamMain.mCamView.updateViewSize();
					}
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * A null profile at `index` returns false; otherwise it switches by that profile's uid.
	 */
	public boolean		changeProfileByIndex(int index)
	{
		boolean ret = false;
		if(mAppData!=null)
		{
			ProfileMgr.CamProfile	camProfile = mAppData.mProfileMgr.get( index );
			if( camProfile != null )
			{
				ret = changeProfileByUid( camProfile.mUID );				
			}
		}
		return ret;
	}
	
	/**
	 * Returns false without changes when `uid` is already current. After a successful switch the
	 * camera is resized only when the picture size differs; with no previous profile the old size
	 * is 0x0, so any real size triggers it.
	 */
	public boolean		changeProfileByUid(int uid)
	{
		boolean ret=false;
		
		if(mAppData!=null)
		{
			int	w,h;
			
			w = h = 0;

			ProfileMgr.CamProfile	camProfile = mAppData.mProfileMgr.getCurrentProfile();
			if(camProfile != null )
			{
				w = camProfile.mPictureWidth;					h = camProfile.mPictureHeight;
				
				if( camProfile.mUID == uid )
					return ret;
			}
			
			ret = mAppData.mProfileMgr.setCurrentProfile(uid);
			if(ret) {
				ProfileMgr.CamProfile camProfileNew = mAppData.mProfileMgr.getCurrentProfile();
				if( camProfileNew != null )
				{
					int cw,ch;

					cw=camProfileNew.mPictureWidth;
					ch=camProfileNew.mPictureHeight;
					
					if(cw!=w||ch!=h)
					{
						mAppData.mCamMain.mCamView.setPictureSize(cw,ch);
						mAppData.mCamMain.mCamView.updateViewSize();
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Flag 1 is the settings backup and flag 2 the preview-screen backup; each is restored by the
	 * `restoreProject` call with the same flag.
	 */
	public boolean		backupProject( )
	{
		if(mAppData!=null)
		{
			mAppData.backupProject( 1 );				
		}
		
		return false;
	}
	
	public boolean		backupProject( int flag )
	{
		if(mAppData!=null)
		{
			mAppData.backupProject( flag );				
		}
		
		return false;
	}
	
	
	public boolean		restoreProject( )
	{
		boolean	ret=false;
		if(mAppData!=null)
		{
			ret = mAppData.restoreProject( 1 );				
		}
		
		return ret;
	}
	
	public boolean		restoreProject( int flag )
	{
		boolean	ret=false;
		if(mAppData!=null)
		{
			ret = mAppData.restoreProject( flag );				
		}
		
		return ret;
	}
	
	public boolean		backupThumb(boolean restore)
	{
		boolean	ret=false;
		if(mAppData!=null)
		{
			ret = mAppData.backupThumb(restore);				
		}
		
		return ret;
	}

	/**
	 * Accepting stores `mAcceptEula` = 1, saves the profile and queues `COMMANDTYPE_INITAPP2`,
	 * while declining queues `COMMANDTYPE_EXITAPP`. Returns false without a dialog when the EULA
	 * path string is null.
	 */
	public boolean		showLicenceDlg(Activity activity)
	{
		LicenseDlgMgr.OnResulrListener listener = new LicenseDlgMgr.OnResulrListener(){
				public void onResule(boolean ok)
				{
					if(ok)
					{
						if( mAppData != null)
						{
							mAppData.mProfileMgr.mAcceptEula = 1;
							mAppData.saveProfile();
							
							sendCommand(COMMANDTYPE_INITAPP2);
						}
					}
					else
					{
						sendCommand(COMMANDTYPE_EXITAPP);
					}
				}
			};
		
		String				euladata = null;
		if( mAppData != null ){
			euladata = mAppData.getString(R.string.path_eula);
		}
		
		return euladata!=null?mLicenseDlgMgr.showLicenceDlg(activity,
				R.string.app_name,R.string.text_accept,R.string.text_not_accept,
				euladata,listener):false;
	}
	
	
	/**
	 * Polls `mCommandType` for at most ten 3 ms sleeps, then overwrites the shared slot and posts
	 * an empty message whose `what` is the wait value to the tick handler. It does nothing while
	 * the tick handler is null.
	 */
	public void	__nack__sendCommand(int commandType, int param1, int param2, int wait )
	{
		ToolDbg.logout("sendCommand " + commandType + " current " + mCommandType );
		if( mTickHandler != null )
		{
			// wait a little for the previous command to be consumed
			int	limit = 10;
			
			while( mCommandType != COMMANDTYPE_UNKNOWN )
			{
				try{ Thread.sleep(3);}catch(Exception e){};
				if( -- limit <= 0 ) break;
			}
			
			mCommandType = commandType;
			mCommandParam1 = param1;
			mCommandParam2 = param2;
			
			mTickHandler.sendEmptyMessage( wait );
		}
	}
	
	public void	sendCommand(int commandType )
	{
		sendCommand(commandType,0,0,0);
	}

	public void	sendCommand(int commandType, int param1, int param2 )
	{
		sendCommand(commandType,param1,param2,0);
	}
	
	/**
	 * Posts the command with its two parameters after `wait` milliseconds, so it always runs later
	 * on the handler's looper and never inside the caller. Before the first `resume` the command
	 * is dropped.
	 */
	public void	sendCommand(int commandType, int param1, int param2, int wait )
	{
		ToolDbg.logout("sendCommand " + commandType + " current " + mCommandType );
		if( mCommandHandler != null )
		{
			try {
				Message msg = new Message();
				msg.what = commandType;
				msg.arg1 = param1;
				msg.arg2 = param2;
				
				mCommandHandler.sendMessageDelayed(msg, wait );
			}
			catch( Exception e )
			{}
		}
	}
	
	/**
	 * Does one refresh step and returns the delay until the next: 300 by default, 77 while the
	 * settings animate, and 500 when idle or when the preview is held. For example, settings shown
	 * without animation in main mode with a running preview give 500.
	 */
	private long	invalidateStrls()
	{
		long	sleeptime=300;
		boolean	animation=false;
		
		// During the first second after `resume` nothing is drawn and the tick repeats every 300.
		if(mStartTime + 1000 > Tools.getTickCount())
		{
			if(mAppData != null && mAppData.mCamMain != null	)
			{
				if( mAppData.mCamMain.mEffectView != null )
				{
				}
			}
		}
		else
		{
			if(mSettingView!=null&&
				isShowSetting() )
			{
				animation=mSettingView.isExecuteingAnimation();
				{
					{
						mSettingView.invalidate();
					}
					if(animation)
					{
						sleeptime=77;
					}
					else
					{
						sleeptime=500;
					}
						
					// Sends the deferred layout refresh once the settings have been open for more
					// than 1000 ticks.
					if(mShowSettingTime > 0 && mShowSettingTime + 1000 < Tools.getTickCount() )
					{
						mShowSettingTime = 0;
						sendCommand(CamMain.COMMANDTYPE_UPDATE_LAYOUT);
					}
				}
			}
			
			if(mCamView!=null && mAppData != null)
			{
				if( mAppData.mAppMode == AppStatics.APPMODE_EDITIMAGE)
				{
					
					// Edit mode always unpauses the effect view; the picture is redrawn only when
					// no animation is running: blank on the folder and file lists, the effected
					// thumbnail on the preset step.
					mAppData.mCamMain.mEffectView.setDrawPauseFlag(false);
							
					if( animation == false )
					{
						int type = mSettingView.getCurrentSettingType();
						
						switch( type )
						{
						case AppStatics.SETTINGTYPE_IMAGEEDIT_FOLDERLIST:
							mAppData.mCamMain.mEffectView.drawBuf(null,0);
							break;
							
						case AppStatics.SETTINGTYPE_IMAGEEDIT_FILELIST:
							mAppData.mCamMain.mEffectView.drawBuf(null,0);
							break;
							
						case AppStatics.SETTINGTYPE_IMAGEEDIT_PRISET:
							mAppData.mCamMain.mEffectView.drawBuf(mAppData.mImageEditMgr.getThumbEffectedBmp(),mAppData.mDevOrientation,false);
							break;
							
						default:
							break;
						}
				
						sleeptime=500;
					}
				}
				else
				{
					// While the preview is asked to stop or a license dialog is open, the effect
					// view is paused and blanked unless the user is dragging.
					if(
						mCamView.isReqStopreview()||
						mLicenseDlgMgr.isDlg()
					)
					{
						if(!mAppData.mCamMain.mEffectView.isDragging())
						{
								mAppData.mCamMain.mEffectView.setDrawPauseFlag(true);
								mAppData.mCamMain.mEffectView.drawBuf(null,mAppData.mDevOrientation);
						}
					sleeptime=500;
					}
					else
					{
						// The preview is fed only when nothing animates, `mAppFlag` is set, the
						// fixed picture size is known and initialization has finished.
						if(!animation
							&&mAppData.mAppFlag
							&&mCamView.mFixPictureWidth>0
							&&mCamView.mFixPictureHeight>0
							&&mInitApp>=2
						)
						{
							mAppData.mCamMain.mEffectView.setDrawPauseFlag(false);
							mCamView.updatePreview();
						}
					}
				}
				
				updateCtrlsSize();
			}
		}
		return sleeptime;
	}
	
	/**
	 * `getHeight` is 0 until a view is laid out, so each height is retried on every tick until it
	 * reads positive and is kept from then on.
	 */
	private void	updateCtrlsSize()
	{
		if(mInitApp>=2)
		{
			if( mAppData.mButtonHeight <= 0)
			{
				if(
					mButtonDummy != null )
				{
					mAppData.mButtonHeight = mButtonDummy.getHeight();

					ToolDbg.logout( "mButtonHeight = " + mAppData.mButtonHeight );	
				}
			}
			
			if( mAppData.mCheckboxHeight <= 0 )
			{
				if( mCheckBoxDummy != null )
				{
					mAppData.mCheckboxHeight = mCheckBoxDummy.getHeight();
					ToolDbg.logout( "mCheckboxHeight = " + mAppData.mCheckboxHeight );
				}
			}
			
			if( mAppData.mTitleHeight <= 0 )
			{
				if(mSettingView != null &&
					mSettingView.mSettingListViewMgr != null &&
					mSettingView.mSettingListViewMgr.mTitleView != null )
				{
					mAppData.mTitleHeight = mSettingView.mSettingListViewMgr.mTitleView.getHeight();
					
					ToolDbg.logout( "mTitleHeight = " + mAppData.mTitleHeight );
				}
			}
		}
	}
	
	/**
	 * Periodic refresh on the looper of the thread that created it; each message runs
	 * `invalidateStrls` and schedules the next tick with the returned delay.
	 */
	public class TickHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			
			long	sleeptime=invalidateStrls();	
			// This reads the field, not `this`, so after `resume` replaces the handler a stale
			// tick hands over to the new one, and `removeMessages` there keeps a single chain.
			if(mTickHandler != null )
			{
				mTickHandler.sleep(sleeptime);
			}
		}
		
		public void sleep(long delayMs)
		{
			// Dropping any pending tick before posting keeps one scheduled tick per handler, even
			// when `sleep` is called again.
			removeMessages( 0 );
			sendMessageDelayed( obtainMessage(0) , delayMs );
		}
	};

	public class CommandHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			if( msg != null )
			{
				commandExecute(msg.what, msg.arg1, msg.arg2);
			}			
		}
		
		/**
		 * Runs one command on the handler's looper; `param1` and `param2` mean different things
		 * per command.
		 */
		public void	commandExecute(int command, int param1, int param2 )
		{
			if( command != 0 )
			{
				ToolDbg.logout("command " + command );
				ToolDbg.logout("param1 " + param1 );
				ToolDbg.logout("param2 " + param2 );
			}
			
			switch(command)
			{
			case COMMANDTYPE_UNKNOWN:
				break;
				
			case COMMANDTYPE_SETCURRENTSETTINGTYPE:
				{
					// `param1` is the setting type to open; edit mode routes through
					// `showEditMode` so the edit buttons are rebuilt as well.
					if( mAppData.mAppMode == AppStatics.APPMODE_EDITIMAGE )
					{
						showEditMode(true,param1);
					}
					else
					{
						showSetting(true,param1);
					}
					
				}
				break;
				
			case COMMANDTYPE_BACKCURRENTSETTINGTYPE:
				{
					backSetting();
				}
				break;
			
			// Unlike `COMMANDTYPE_UPDATELAYOUT`, this one falls back to running
			// `COMMANDTYPE_INITAPP2` when initialization has not finished.
			case COMMANDTYPE_UPDATE_LAYOUT:
				{
					if( mAppData != null )
					{
						if(mInitApp>=2)
						{
							mAppData.mCamMain.updateLayout();
						}
						else
						{
							sendCommand(CamMain.COMMANDTYPE_INITAPP2 ,0,0,0);
						}
					}
				}
				break;
				
			case COMMANDTYPE_UPDATELAYOUT:
				{
					if( mAppData != null )
					{
						updateLayout();
					}
				}
				break;
				
			case COMMANDTYPE_UPDATE_PROFILETHUMB:
				{
					if( mSettingView != null )
					{
						mSettingView.updateCurrentSettingType();
						Tools.showToast(
							R.string.text_msg_updatethumb,
							mAppData.mCamActivity);
					}
				}
				break;
				
			case COMMANDTYPE_UPDATE_CURRENTSETTING:
				{
					if( mSettingView != null )
					{
						mSettingView.updateCurrentSettingType();
					}
				}
				break;
				
			case COMMANDTYPE_UPDATE_ORIENTATION:
				{
					if( mAppData != null )
					{
						mAppData.mCamMain.updateOrientation();
						ProfileMgr.CamProfile	camProfile = mAppData.mProfileMgr.getCurrentProfile();
						if(camProfile != null )
						{
							// Marks the current effect parameters for update after the rotation.
							camProfile.mEffectParamMgr.setUpdateFlag(true);
						}
					}
				}
				break;

			case COMMANDTYPE_REMOVE_PRISET:
				{
					// `param1` is the profile uid; an open settings list is refreshed so the
					// removed entry disappears.
					removeProfileByUid( param1 );
					
					if(isShowSetting())
					{
						mSettingView.updateCurrentSettingType();
					}
				}
				break;
				
			case COMMANDTYPE_STARTTAKEING:
				{
					// shutter() clears the flag when takePhoto refuses, before this queued
					// command runs; then there is no capture to announce.
					if( mAppData != null && mExecuteTaking )
					{
						mExecuteTaking					= true;
						Tools.showToast(R.string.text_takephoto,mAppData.mCamActivity);
					}
				}
				break;
			case COMMANDTYPE_STARTSAVEING:
				{
					if( mAppData != null )
					{
						Tools.showToast(R.string.text_saveing,mAppData.mCamActivity);
					}
				}
				break;
			case COMMANDTYPE_ENDSAVEING:
				if( mAppData != null )
				{
					
					// Completion of a save ends the capture and re-enables the buttons whatever
					// the result.
					mExecuteTaking=false;
					enableShutterButton(true);
					enableSettingButton(true);
					
					if( mAppData.mImageEditMgr != null )
					{
						String msg1, msg2, msg3;
						// The first line reports the capture result; only `ERRORCODE_NOERROR`
						// counts as success.
						switch( mAppData.mImageEditMgr.mExecuteErrorCode )
						{			
						case ImageEditMgr.ERRORCODE_NOERROR:
							msg1 = mAppData.getString(R.string.text_takephoto_result_ok);						
							break;
						default:
							msg1 = mAppData.getString(R.string.text_takephoto_result_error);
							break;
						}
					
						// For the two upload results, NOEXECCUTE adds no line, while ACCOUNT and
						// NETWORK report an account or network error. Newlines are removed so each
						// result stays on one line.
						switch( mAppData.mImageEditMgr.mExecuteErrorCode_evernote )
						{
						case ImageEditMgr.ERRORCODE_NOERROR:
							msg2 = mAppData.getString(R.string.text_evernote_result_ok);
							break;
	
						case ImageEditMgr.ERRORCODE_NOEXECCUTE:
							msg2 = null;
							break;	
						
						case ImageEditMgr.ERRORCODE_ACCOUNT:
							msg2 = mAppData.getString(R.string.text_setting_evernote);
							msg2 += mAppData.getString( R.string.text_msg_error_account );
							try{ msg2 = msg2.replace( "\n", "" ); }catch(Exception e) {};
							break;
						
						case ImageEditMgr.ERRORCODE_NETWORK:
							msg2 = mAppData.getString(R.string.text_setting_evernote);
							msg2 += mAppData.getString( R.string.text_msg_error_network );
							try{ msg2 = msg2.replace( "\n", "" ); }catch(Exception e) {};
							break;
						
						default:
							msg2 = mAppData.getString(R.string.text_evernote_result_error);
							break;
						}
						
						switch( mAppData.mImageEditMgr.mExecuteErrorCode_dropbox )
						{
						case ImageEditMgr.ERRORCODE_NOERROR:
							msg3 = mAppData.getString(R.string.text_dropbox_result_ok);
							break;
							
						case ImageEditMgr.ERRORCODE_NOEXECCUTE:
							msg3 = null;
							break;	
							
						case ImageEditMgr.ERRORCODE_ACCOUNT:
							msg3 = mAppData.getString(R.string.text_setting_dropbox);
							msg3 += mAppData.getString( R.string.text_msg_error_account );
							try{ msg3 = msg3.replace( "\n", "" ); }catch(Exception e) {};
							break;
							
						case ImageEditMgr.ERRORCODE_NETWORK:
							msg3 = mAppData.getString(R.string.text_setting_dropbox);
							msg3 += mAppData.getString( R.string.text_msg_error_network );
							try{ msg3 = msg3.replace( "\n", "" ); }catch(Exception e) {};
							break;
							
						default:
							msg3 = mAppData.getString(R.string.text_dropbox_result_error);
							break;
						}
						
						// Result lines are joined with newlines, e.g. a successful capture and a
						// network error on the first upload give two lines and the second upload
						// adds none when it was not executed.
						String msg = msg1;
						
						if( msg2 != null )
							msg += "\n" + msg2;
						
						if( msg3 != null )
							msg += "\n" + msg3;
						
						Tools.showToast(msg,mAppData.mCamActivity);
					}
					
					// When the intent manager accepts the saved path as the result, the data is
					// saved and the activity finishes.
					if( mAppData.mIntentExecuteMgr.setResult( mAppData.mCamActivity, mAppData.mImageEditMgr.mRecentSavedImagePath ) )
					{
						mAppData.save();
						mAppData.mCamActivity.finish();
					}

				}
				break;
				
			case COMMANDTYPE_EXECUTE_MENU:break;
			case COMMANDTYPE_INVALIDATE:break;
			
			case COMMANDTYPE_INITAPP:
				{
					ToolDbg.logout("COMMANDTYPE_INITAPP");
					
					if( mAppData != null )
					{
						// Counts initializations, builds the camera views, then loads the saved
						// data.
						mAppData.mInitCount++;
						
						createCamView(mAppData.mCamActivity);
						mAppData.load();
					}
				}
				break;
			
			case COMMANDTYPE_SHOW_LICENSEMSG:
				{
					DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener(){
						public int onClose(int dlgType,DlgFactory.DlgParams dlgparam,boolean ret)
						{
							
							if( ret == true && dlgparam != null )
							{
								showMarkewt();
							}
							return 0;
						}};
					
					String title = mAppData.getString(R.string.text_confirm);
					
					String text;
					
					switch( param1 )
					{
					case 20:
						text = mAppData.getString(R.string.text_licensemsg_frame);
						break;
					case 30:
						text = mAppData.getString(R.string.text_licensemsg_filter);
						break;
					case 50:
						text = mAppData.getString(R.string.text_licensemsg_key_function);
						break;
					case 53:
						text = mAppData.getString(R.string.text_licensemsg_key_preset);
						break;
					default:
						text = mAppData.getString(R.string.text_licensemsg_key);
						break;
					}
					
					mAppData.mDlgFactory.mDlgParamsInit.init();
					mAppData.mDlgFactory.mDlgParamsInit.mDlgSubType = param1;
					mAppData.mDlgFactory.showDlg(5,title, text,mAppData.mDlgFactory.mDlgParamsInit,listener);
				}
				break;
			
			case COMMANDTYPE_INITAPP2:
				{
					ToolDbg.logout("COMMANDTYPE_INITAPP2");
					
					// The guard is cleared at the end, so only overlapping runs are ignored and a
					// later one can run again.
					if(mExecuteing_InitApp2 == false )
					{
						mExecuteing_InitApp2 = true ;
						ToolDbg.logout("COMMANDTYPE_INITAPP2 --> ");
					
						if( mAppData != null )
						{
							// The body runs once; after `mInitApp` becomes 2 a further
							// `COMMANDTYPE_INITAPP2` only logs.
							if( mInitApp < 2 )
							{
								mAppData.mCamMain.updateLayout();
								
								ProfileMgr.CamProfile	camProfile = mAppData.mProfileMgr.getCurrentProfile();
								if(camProfile != null )
								{
									camProfile.mEffectParamMgr.setUpdateFlag(true);
								}
								
								// When `mInitCount` exceeds 999999999 the launch type is ignored
								// and the preset selection is shown.
								if( mAppData.mInitCount <= 999999999 ) {
									
									switch( mAppData.mExecutedType )
									{
									case AppStatics.EXECUTEDTYPE_NORMAL:
										{
											showSetting(true,AppStatics.SETTINGTYPE_SELECT_PRISET);
										}
										break;
									case AppStatics.EXECUTEDTYPE_WIDGET:
										{
											boolean cancelExecuted = false;
											
											// A widget linked to an existing profile makes that
											// profile current and hides the settings, so the
											// camera opens ready to shoot; any failure along the
											// way shows the preset selection.
											if( mAppData.mThisAppWidget.mID > 0 ){
											
												int profileUid = mAppData.mThisAppWidget.getCurrentIdRelatedProfileUid();
												if( profileUid > 0 )
												{
													int index = mAppData.mProfileMgr.searchProfileIndex(profileUid);
													if( mAppData.mProfileMgr.get(index) != null ){
														cancelExecuted = mAppData.mProfileMgr.setCurrentProfile(profileUid);	
														
														if(cancelExecuted)
														{
															showSetting(false,0);
														}
													}
												}							
											}
											
											if( !cancelExecuted )
											{
												showSetting(true,AppStatics.SETTINGTYPE_SELECT_PRISET);
											}
										}
										break;
									case AppStatics.EXECUTEDTYPE_INTENT:
										{
											showSetting(true,AppStatics.SETTINGTYPE_SELECT_PRISET);	
										}
										break;
									}
								}
								else
								{
									showSetting(true,AppStatics.SETTINGTYPE_SELECT_PRISET);	
								}
								
								// Set before the delayed preview start and the license dialog, so
								// the tick loop begins feeding the preview and measuring controls.
								mInitApp=2;
								
								
								// Starts the preview about 1000 ms later, off the UI thread, by
								// posting back through `mHandler`.
								new	DelayPreviewStart(1000).start();
							
								ToolDbg.logout("accepted? " + mAppData.mProfileMgr.mAcceptEula );
								// The EULA dialog appears until it is accepted once, which stores
								// 1 in `mAcceptEula`.
								if( mAppData.mProfileMgr.mAcceptEula == 0 )
								{
									showLicenceDlg( mAppData.mCamActivity );
								}
							}	
						}
						
						mExecuteing_InitApp2 = false;
					}
				}
				break;
			
			case COMMANDTYPE_EXITAPP:
				{
					if( mAppData != null && mAppData.mCamActivity != null )
					{
						try{ mAppData.mCamActivity.finish(); }
						catch(Exception e){};
					}
				}
				break;

			case COMMANDTYPE_ON_TOUCH_CAMVIEW:
				{
					ToolDbg.logout("COMMANDTYPE_ON_TOUCH_CAMVIEW");
				
					if( mAppData != null )
					{
						ToolDbg.logout("mAppData.mAppMode = " + mAppData.mAppMode);
						
						if(mAppData.mAppMode!=AppStatics.APPMODE_EDITIMAGE)
						{
							switch( getCurrentViewType() )
							{
							case 10:
							case 30:
								{
									ToolDbg.logout( "--- " + param1 + "  " + param2 );
									
									int flag = param1;
									int index = param2;
									
									// `param1` is a touch flag and `param2` a frame index; only
									// flag 1 with a non-negative index on a frame that accepts
									// text opens the text dialog.
									if( flag == 1 && index >= 0 )
									{
										ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
										
										ToolDbg.logout( "--- camProfile=" + camProfile);
										
										if( camProfile != null )
										{
											ProfileMgr.CamFrameMgr.CamFrame frame = camProfile.mCamFrameMgr.get( index );
											ToolDbg.logout( "--- frame=" + frame);
											if( frame != null )
											{
												ToolDbg.logout( "--- frame.mType=" + frame.mType);
												if( frame.canTextInput() )
												{
													DlgFactory.OnCloseListener listener = new DlgFactory.OnCloseListener(){
														public int onClose(int dlgType,DlgFactory.DlgParams dlgparam,boolean ret)
														{
															if( ret )
															{
																ProfileMgr.CamProfile camProfile = mAppData.mProfileMgr.getCurrentProfile();
																
																if( camProfile != null )
																{
																	ProfileMgr.CamFrameMgr.CamFrame frame = camProfile.mCamFrameMgr.get( mCurrentFrameIndex );
																	
																	if( frame != null )
																	{
																		int textSizeType = 0;
																		
																		// Dialog indices 0, 1 and 2 map to small, mid and
																		// big; any other index stores 0.
																		switch( dlgparam.mCurrentIndex )
																		{
																		case 0:
																			textSizeType = ProfileMgr.TEXTSIZE_SMALL;
																			break;
																		case 1:
																			textSizeType = ProfileMgr.TEXTSIZE_MID;
																			break;
																		case 2:
																			textSizeType = ProfileMgr.TEXTSIZE_BIG;
																			break;
																		}
																		
																		frame.mTextSizeType = textSizeType;
																		
																		// A null text is stored as an empty string, so the
																		// frame never holds null after editing.
																		String text = dlgparam.mText==null ? "" : new String(dlgparam.mText);
																		
																		frame.mText = text;
																	}
																}
															}
															
															return 0;
														}
													};
													
													// Stored before the dialog opens because the
													// listener re-fetches the current profile and frame
													// by this index when it closes.
													mCurrentFrameIndex = index;
													
													mAppData.mDlgFactory.mDlgParamsInit.init(); 
													mAppData.mDlgFactory.mDlgParamsInit.mStrList = new String[3];
													mAppData.mDlgFactory.mDlgParamsInit.mStrList[0] = mAppData.getString(R.string.text_size_small);
													mAppData.mDlgFactory.mDlgParamsInit.mStrList[1] = mAppData.getString(R.string.text_size_mid);
													mAppData.mDlgFactory.mDlgParamsInit.mStrList[2] = mAppData.getString(R.string.text_size_big);
													
													// Preselects the frame's current size; an unlisted
													// size leaves the index as `init()` set it.
													switch( frame.mTextSizeType )
													{
													case ProfileMgr.TEXTSIZE_SMALL:
														mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = 0;
														break;
														
													case ProfileMgr.TEXTSIZE_MID:
														mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = 1;
														break;
														
													case ProfileMgr.TEXTSIZE_BIG:
														mAppData.mDlgFactory.mDlgParamsInit.mCurrentIndex = 2;
														break;
													}
													
													mAppData.mDlgFactory.mDlgParamsInit.mText = frame.mText;
													
													String msg = null;
													mAppData.mDlgFactory.showDlg(
															DlgFactory.DLGTYPE_INPUTTEXT_LIST,
															mAppData.getString(R.string.text_text), 
															msg,mAppData.mDlgFactory.mDlgParamsInit,
															listener);
												}
											}
										}
									}
								}
								break;
							case 20:
								{
									// In the settings, flag 1 on an edit-preset type or higher
									// backs up with flag 2 and opens the preview, so `backSetting`
									// can roll back with `restoreProject(2)`.
									if( param1 == 1 && mSettingView.getCurrentSettingType() >= AppStatics.SETTINGTYPE_EDIT_PRISET )
									{
										backupProject( 2 );
										showPreviewScreen( true );
									}
								}
								break;
							}
						}					
					}
				} break;

				case COMMANDTYPE_IMAGEEDIT_REQ_START:
					if( mAppData != null )
					{
						mAppData.mImageEditMgr.start_execute();
					}
					break;
				// `param1` is an error code; 0 shows nothing, and codes without a string id show
				// the literal "error".
				case COMMANDTYPE_IMAGEEDIT_SETFILE_END:
					if( mAppData != null )
					{
						if( param1 != 0 )
						{
							String msg;
							int		id = ImageEditMgr.getErrorStringId( param1 );
							if(id>0)
							{
								msg=mAppData.getString(id);
							}
							else
							{
								msg = "error";
							}
					
							Tools.showToast( msg, mAppData.mCamActivity );
						}
					}
					break;
				case COMMANDTYPE_IMAGEEDIT_SAVE_END:
					if( mAppData != null )
					{
						// Success shows the saved folder and file name joined with "/". On failure
						// the main error code is tried first, then the file path error code, then
						// the literal "error".
						if( mAppData.mImageEditMgr.mExecuteErrorCode == 0 )
						{
							String msg =  mAppData.getString(R.string.text_msg_saved);
							
							String folder = ToolFilePath.splitPath_lastdir(ToolFilePath.splitPath_path(mAppData.mImageEditMgr.mFilePathInfo.mFile_priseted_new));
							String fname = ToolFilePath.splitPath_lastdir(mAppData.mImageEditMgr.mFilePathInfo.mFile_priseted_new);
							
							Tools.showToast(msg+"\n"+folder+"/"+fname,mAppData.mCamActivity);
						}
						else
						{
							String msg =  null;
							
							int id = ImageEditMgr.getErrorStringId( mAppData.mImageEditMgr.mExecuteErrorCode );
							
							if( id > 0 )
							{
								msg = mAppData.getString( id );
							}
							else
							{
								id = ImageEditMgr.getErrorStringId( mAppData.mImageEditMgr.mFilePathInfo.mErrorCode );
								if( id > 0 )
								{
									msg = mAppData.getString( id );
								}
							}
							
							if( msg == null )
							{
								msg = "error";
							}
							
							Tools.showToast(msg,mAppData.mCamActivity);
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Loops while the outer field is non-null, sleeping the delay returned by each refresh step;
	 * `pause` clears the field to end it.
	 */
	public class InvalidateThread extends Thread
	{
		public void run()
		{
			while( mInvalidateThread != null )
			{
				long	sleeptime = invalidateStrls();
				{
					if(mInvalidateThread != null)
					{
						try{ Thread.sleep(sleeptime);}catch(Exception e){};
					}
				}
			}
		}
	};

	/**
	 * Plain subclass; its only role here is to host the measuring dummies.
	 */
	public class LinearLayoutCustomDummy extends LinearLayout
	{
		public LinearLayoutCustomDummy(Context context)
		{
			super(context);
		}
	}
	
	public class ButtonDummy extends Button
	{
		public ButtonDummy(Context context)
		{
			super(context);
		}
	}
	
	/**
	 * Base frame whose first size change (while `mInitState` is below 2) moves it to 2 and queues
	 * `COMMANDTYPE_INITAPP2`. Later changes store the size and queue an orientation update only
	 * while the client size is still unknown.
	 */
	public class FrameLayoutCustom extends FrameLayout
	{
		public FrameLayoutCustom(Context context)
		{
			super(context);
		}
		
		@Override
		protected void onSizeChanged(int w,int h,int ow,int oh)
		{
			super.onSizeChanged(w,h,ow,oh);
			ToolDbg.logout( "onSizeChanged  w/h=" + w + "/" + h + "  oldwh=" + ow + "/" + oh );

			if( mAppData != null )
			{
				if( mAppData.mInitState < 2 )
				{
					mAppData.mInitState = 2;
					
					if(mAppData.mCamMain != null )
					{
						mAppData.mCamMain.sendCommand(CamMain.COMMANDTYPE_INITAPP2);
					}
				}
				else
				{
					if( mAppData.getClientWidth() <= 0 || mAppData.getClientHeight() <= 0 )
					{
						mAppData.setClientSize( w, h  );
		
						mAppData.mCamMain.sendCommand( COMMANDTYPE_UPDATE_ORIENTATION );
					}
				}
			}
		}
	}
	

	/**
	 * Holds the banner settings and view; `createCamView` sets `mShowAd` from the license before
	 * calling `addViewInLayout` and `update`.
	 */
	public class AdMgr
	{
		public boolean		mShowAd							= true;
		public String		mPubCode						= "YOUR_ADMOB_PUBLISHER_ID";
		public boolean		mTesting						= false;
		public AdSize		mAdSize							= AdSize.BANNER;
		public AdView		mAdView							= null;
		
		public AdMgr()
		{
		}
		
		public boolean	addViewInLayout(Activity activity,LinearLayout layout)
		{
			boolean ret=false;
			if(mShowAd)
			{
				if(activity!=null&&	layout!=null)
				{
					try{
						// Any exception while creating or adding the view is logged and reported
						// as false, leaving `mAdView` null so `update` does nothing.
						AdView ad=new AdView(activity,mAdSize,mPubCode);
						
						layout.addView(ad);
						
						ad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						layout.requestLayout();
						
						mAdView=ad;
						
						ret=true;
					}catch(Exception e)
					{
						ToolDbg.logout("Exception! Ad");
					}
				}
			}
			ToolDbg.logout("addViewInLayout -> " + ret);
			return ret;
		}
	
		public boolean update()
		{
			boolean	ret=false;
			if(
				mShowAd && 
				mAdView!=null)
			{
				try{
					AdRequest req=new AdRequest();

					// The emulator is registered as a test device only when `mTesting` is true.
					if ( mTesting )
					{
						req.addTestDevice( AdRequest.TEST_EMULATOR );
						req.setTesting( mTesting );
					}
					mAdView.loadAd(req );
					
					ret=true;
				}catch(Exception e)
				{
					
				}
			}
			return ret;
		}

		/**
		 * A banner is 60 units scaled by the scaled density, e.g. 60 at 2.0 gives 120; any other
		 * ad size gives 0.
		 */
		public int getAdHeight()
		{
			int	ret=0;
			
			if(mAdSize==AdSize.BANNER)
			{
				ret=60;
			}
			
			if( mAppData != null )
			{
				ret = (int) (ret * mAppData.getScaledDensity());
			}
			
			return ret;
		}
	};
	
	/**
	 * Background thread that starts the camera preview after `mDelayTime` milliseconds, counted
	 * from when `run` begins.
	 */
	public class DelayPreviewStart extends Thread
	{
		private long		mDelayTime	=1000;
				
		public DelayPreviewStart()
		{		
		}
		public DelayPreviewStart(long t)
		{
			mDelayTime	= t; 
		}

		public void run()
		{
			long	t0=Tools.getTickCount();
		
			// Polls every 10 ms and gives up without starting if `mAppData` or `mCamView` becomes
			// null or `mAppFlag` is false before the delay passes; with a delay of 1000 that is
			// about 100 polls.
			while( mAppData != null )
			{
				if( mCamView != null ){
					
					try{	Thread.sleep(10);}catch(Exception e){};
				}
				else
					break;
				
				if(mAppData.mAppFlag)
				{
					if(mDelayTime+t0<Tools.getTickCount())
					{
						 if(mCamView != null )
						 {
							if( mHandler != null )
							{
								 // The camera calls are posted to `mHandler` so they run on its
								 // looper rather than on this thread.
								 mHandler.post(new Runnable() {
				                    public void run() {
										mCamView.setReqStopreview(false);
										mCamView.previewStartStop(true);
				                    }
								 });
							}
						 }
						 break;
					}
				}
				else
					break;
			}
		}
	}
}
