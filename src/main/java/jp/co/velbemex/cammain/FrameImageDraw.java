/*
 * Draws the overlay frames of the current profile onto a canvas: either at photo quality over a
 * whole bitmap, or at preview quality inside a given photo area. The main draw loops over frame
 * indices from getCurrentCamFrameNum and fetches each CamFrame. For each frame it has the frame
 * compute its image and text rectangles, fetches the frame bitmap and draws it, then wraps the
 * frame's text inside the text rectangle. The shared mPath is reused for clipping by every step,
 * and which profile supplies the frames depends on the app mode.
 */
package jp.co.velbemex.cammain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import jp.co.velbemex.cammain.ProfileMgr.CamFrameMgr.CamFrame;
import jp.co.velbemex.cammain.ProfileMgr.CamProfile;
import jp.co.ixmetor.tools.ToolDbg;

public class FrameImageDraw {
	/**
	 * Shared application state; mode, profiles and settings are all read through it, and draw
	 * returns false when it is null.
	 */
	public AppData	mAppData	= null;
	/**
	 * Reused clip path; draw resets it before each frame and again around the text clip, so its
	 * contents are only meaningful inside one drawing step.
	 */
	public Path	mPath		= new Path();	/*! 描画用 */

	/**
	 * コンストラクタ
	 * @param appData
	 */
	public FrameImageDraw(AppData appData) {
		mAppData = appData;
	}

	/**
	 * ビットマップ全体にフレームを描画する (写真用の画質)
	 * @param bmp 描画対象のビットマップ
	 * @return true 正しく描画できた
	 */
	public boolean draw(Bitmap bmp) {
		boolean ret = false;
		if (bmp != null) {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			Canvas canvas;
			try {
				// Creating a Canvas on an immutable bitmap throws; the exception is logged and
				// false is returned without drawing.
				canvas = new Canvas(bmp);
			} catch (Exception e) {
				ToolDbg.logout("Exception " + e);
				return ret;
			}
			ToolDbg.logout("draw  ");
			// The whole bitmap is both the canvas size and the photo area, at photo quality, with
			// -1 as the dragged index so no dimming happens.
			ret = draw(canvas, w, h, new RectF(0, 0, w, h), false, -1, 0);
		}
		return ret;
	}

	/**
	 * フレームを描画する
	 * @param canvas　描画対象のキャンバス
	 * @param widthCanvas	キャンバスの幅 canvasのサイズとは異なる事に注意
	 * @param heightCanvas	キャンバスの高さ canvasのサイズとは異なる事に注意
	 * @param rectDst　描画領域 (位置・サイズのみが参照される） 写真貼り付け領域
	 * @param dragingFrameIndex 0<= ドラッグ中フレーム
	 * @param dragFrameParam 1:フレーム変形  2:フレームの文字の変形
	 * @return true 正しく描画できた
	 */
	public boolean draw(Canvas canvas, int widthCanvas, int heightCanvas, RectF rectDst, int dragingFrameIndex, int dragFrameParam) {
		// Always draws at preview quality, so frame bitmaps get no anti-aliasing or dithering.
		return draw(canvas, widthCanvas, heightCanvas, rectDst, true, dragingFrameIndex, dragFrameParam);
	}
	/**
	 * フレームを描画する
	 * @param canvas　描画対象のキャンバス
	 * @param widthCanvas	キャンバスの幅 canvasのサイズとは異なる事に注意
	 * @param heightCanvas	キャンバスの高さ canvasのサイズとは異なる事に注意
	 * @param rectDst　描画領域 (位置・サイズのみが参照される） 写真貼り付け領域
	 * @param preview trueは、フルHDにこだわらないレベルの画質
	 * @param dragingFrameIndex 0<= ドラッグ中フレーム
	 * @param dragFrameParam 1:フレーム変形  2:フレームの文字の変形
	 * @return true 正しく描画できた
	 */
	public boolean draw(Canvas canvas, int widthCanvas, int heightCanvas, RectF rectDst, boolean preview, int dragingFrameIndex, int dragFrameParam) {
		boolean ret = false;
		// 事前チェック エラーなら戻る
		if (canvas == null) {
			return ret;
		}
		if (mAppData == null) {
			return ret;
		}
		if (rectDst == null) {
			return ret;
		}
		if (mAppData.mCamMain == null) {
			return ret;
		}

		// While the settings screen is shown, frame images and text are clipped to rectDst.
		boolean showSetting = mAppData.mCamMain.isShowSetting();

		// 回転が必要な場合があるので、縦向きと横向きの幅・高さを計算する
		float widthDst = rectDst.width();
		float heightDst = rectDst.height();
		float widthDst_land = widthDst;
		float heightDst_land = heightDst;
		boolean vert;
		// Example: a 1080x1920 area is vertical, so the landscape size becomes 1920x1080; that
		// landscape size is what getFrameBmp receives.
		if (heightDst > widthDst) {
			vert = true;
		} else {
			vert = false;
		}
		if (vert) {
			widthDst_land = heightDst;
			heightDst_land = widthDst;
		}
		int widthCanvas_land = widthCanvas;
		int heightCanvas_land = heightCanvas;
		// The canvas size is swapped the opposite way, putting the smaller side in the width:
		// 1920x1080 becomes 1080x1920.
		if (widthCanvas > heightCanvas) {
			widthCanvas_land = heightCanvas;
			heightCanvas_land = widthCanvas;
		}

		Paint paint = new Paint();

		// ドラッグ中は画面を暗くする
		boolean dragMode;
		if (dragingFrameIndex >= 0) {
			dragMode = true;
		} else {
			dragMode = false;
		}
		// With a dragged frame, the photo area is first covered with black at this alpha; paint
		// alpha is then set back to full before frames are drawn.
		int Paramx = 217;
		
		/*ゴーストモード処理*/
		int dragModeAlpha = 77;
		int dragModeAlpha_param1 = 137;

		/*ゴーストモード処理*/
		if (dragMode) {
			paint.setColor(Color.argb(Paramx, 0, 0, 0));
			canvas.drawRect(rectDst, paint);
		}
		paint.setAlpha(255);

		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

		// 複数フレームを描画する
		Rect rectBmpSrc = new Rect();			/*! ToDo 外に移動できる */
		RectF rectFrameDst = new RectF();		/*! ToDo 外に移動できる */
		RectF rectTextDst = new RectF();		/*! ToDo 外に移動できる */

		final int numFrame = getCurrentCamFrameNum();
		for (int i = 0; i < numFrame; ++i) {
			CamFrame frame = getCurrentCamFrame(i);
			if (frame != null) {
				
				boolean flag_dragging;
				if (dragingFrameIndex == i) {
					flag_dragging = true;
				} else {
					flag_dragging = false;
				}
				boolean flag_rotation = false;
				boolean flag_aspect = false;	// フレームのアスペクト比のまま描画する
				// Big frames are rotated only on a vertical area; small and stamp frames pass
				// fixAspect to getFrameData; any other type gets neither flag.
				switch (frame.mType) {
				case ProfileMgr.FRAMETYPE_BIG:
					if (vert) {
						flag_rotation = true;
					}
					break;
				case ProfileMgr.FRAMETYPE_SMALL:
					flag_aspect = true;
					break;
				case ProfileMgr.FRAMETYPE_STAMP:
					flag_aspect = true;
					break;
				}

				// Reset so rectangles added for the previous frame are not part of this frame's
				// clip.
				mPath.reset();

				/*! フレームブラシの描画データを取得する
					縦向き時
					*	縦画像
					*	フレーム位置の変換を行う（枠の位置は横向きで扱う）
					*	文字も回転する
					*/
				if (getFrameData(frame, widthCanvas_land, heightCanvas_land, rectDst, vert, flag_rotation, rectFrameDst, rectTextDst, flag_aspect)) {
					// プレビュー時はアンチエイリアス・ディザを使わない
					paint.setAntiAlias(!preview);
					paint.setDither(!preview);

					// The bitmap is requested at the landscape area size, and rectBmpSrc is set to
					// its full bounds, so the whole image is scaled into rectFrameDst.
					Bitmap bmp = getFrameBmp(frame, (int)widthDst_land, (int)heightDst_land, rectBmpSrc, preview);
					if (bmp != null) {
						// フレームの描画
						if (dragMode) {
							if (!flag_dragging) {
								paint.setAlpha(dragModeAlpha);
							} else if (dragFrameParam == 1) {
								paint.setAlpha(dragModeAlpha_param1);
							}
						}
						if (flag_rotation) {
							// After rotating 90 degrees about the origin, rectFrameDst is read in
							// rotated coordinates; the rotation is undone right away so later
							// frames and text use normal coordinates.
							canvas.rotate(90, 0, 0);
							try {
								canvas.drawBitmap(bmp, rectBmpSrc, rectFrameDst, paint);
								// ret becomes true if any frame bitmap is drawn, even if other
								// frames fail.
								ret = true;
							} catch (Exception e) {
								ToolDbg.logout("Exception drawBitmap " + e);
							}
							canvas.rotate(-90, 0, 0);
						} else {
							
							// 枠外に描画しない様に clipPathで除外する(設定画面の時)
							if(showSetting){
								// save/restore keeps the clip from outliving this bitmap draw.
								canvas.save();
								mPath.addRect(rectDst, Path.Direction.CW);
								canvas.clipPath(mPath);
							}
							
							try {
								canvas.drawBitmap(bmp, rectBmpSrc, rectFrameDst, paint);
								ret = true;
							} catch (Exception e) {
								ToolDbg.logout("Exception drawBitmap " + e);
							}
						
							if(showSetting){
								canvas.restore();
							}							
						}
						// Alpha goes back to 255 in exactly the cases where it was lowered above.
						if (dragMode) {
							if (!flag_dragging) {
								paint.setAlpha(255);
							} else if (dragFrameParam == 1) {
								paint.setAlpha(255);
							}
						}
					}
					// Photo-quality bitmaps are released after each frame; preview bitmaps are not
					// released here, so the frame keeps them for the next redraw.
					if (!preview) {
						releaseFrameBmp(frame, preview);
					}
					

					//======================================
					// フレームの文字の描画
					//		フレームの角度があれば回転する
					//		複数行のテキストに対応する（文字領域の幅で折り返し）
					//======================================
					String text = getFrameText(frame);
					if (text != null) {
						if (text.length() > 0) {
							// The matching restore undoes the clips and the rotation below.
							canvas.save();
							mPath.reset();	

							if(showSetting){
								// 枠の範囲内のみ書き込み許可
								mPath.addRect(rectDst, Path.Direction.CW);
								canvas.clipPath(mPath);
								// Reset after clipping so the text rectangle is not added to the
								// same path, which would clip to the union of both rectangles
								// instead of the text area.
								mPath.reset();
							}
							
							float centerTextX = 0;
							float centerTextY = 0;
							if (frame.mAngle != 0) {
								// 文字の回転は、文字領域の中央位置で行う
								centerTextX = (rectTextDst.left + rectTextDst.right) / 2;
								centerTextY = (rectTextDst.top + rectTextDst.bottom) / 2;
								canvas.rotate(frame.mAngle, centerTextX , centerTextY);
							}
							
							// フレーム枠各々でも領域外に描画しない様にする
							mPath.addRect(rectTextDst, Path.Direction.CW);
							// Clipping after the rotation makes the clip rectangle turn with the
							// text.
							canvas.clipPath(mPath);
							
							// Size is the frame's relative text size times the shorter side of the
							// area: 0.05 on a 1920x1080 area gives 54 px.
							float size = frame.getmTextSize()*(rectDst.height()<rectDst.width()?rectDst.height():rectDst.width());	// 縮尺	
							paint.setAntiAlias(true);
							paint.setColor(frame.mTextColor);
							paint.setTextSize(size);
							// Shadow offset is a tenth of the size, e.g. 5.4 px for 54 px text.
							paint.setShadowLayer(2, size/10, size/10, frame.mTextShadowColor);
							if (dragMode) {
								if (!flag_dragging) {

									paint.setAlpha(dragModeAlpha);
								} else if (dragFrameParam == 1) {
									paint.setAlpha(dragModeAlpha_param1);
								}
							}

							// The int size is also used as the line height when the text wraps.
							drawFrameText(canvas, paint, text, (int)size, rectTextDst);

							if (dragMode) {
								if (!flag_dragging) {
									paint.setAlpha(255);
								} else if (dragFrameParam == 1) {
									paint.setAlpha(255);
								}
							}
							// Shadow and anti-aliasing are cleared so they do not carry into the
							// next frame's bitmap draw.
							paint.clearShadowLayer();
							paint.setAntiAlias(false);
							if (frame.mAngle != 0) {
								canvas.rotate(-frame.mAngle, centerTextX , centerTextY);
							}
							canvas.restore();
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * フレーム毎のテキストの表示を行う
	 * @param canvas
	 * @param paint
	 * @param message
	 * @param textSize
	 * @param rect
	 */
	private void drawFrameText(Canvas canvas, Paint paint, String message, int textSize, RectF rect) {
		// Each pass uses breakText to count how many characters fit in the rectangle width, draws
		// that many at rect.left and moves the baseline down one textSize. The first baseline is
		// rect.top plus textSize. The loop ends when breakText returns 0, as it does once the rest
		// of the message is empty. Lines below the rectangle are still drawn but cut off by the
		// caller's clip.
		int maxWidth = (int)rect.width();
		int lineBreakPoint = Integer.MAX_VALUE;
		int currentIndex = 0;
		int linePointY = (int) rect.top + textSize;
		
		while (lineBreakPoint != 0) {
			String mesureString = message.substring(currentIndex);
			lineBreakPoint = paint.breakText(mesureString, true, maxWidth, null);
			
			if (lineBreakPoint != 0) {
				String line = message.substring(currentIndex, currentIndex + lineBreakPoint);
				canvas.drawText(line, rect.left, linePointY, paint);
				linePointY += textSize;
				currentIndex += lineBreakPoint;
			}
		}
	}

	/**
	 * 現在のプロファイルのフレームを取得する
	 * 撮影・編集モードに対応している
	 * @param index
	 * @return
	 */
	public CamFrame getCurrentCamFrame(int index) {
		CamFrame ret = null;

		if (mAppData != null) {
			if (mAppData.mProfileMgr != null) {
				// Main mode reads the current profile; edit mode finds the profile by the uid held
				// by the image edit manager; any other mode yields null.
				switch (mAppData.mAppMode) {
				case AppStatics.APPMODE_MAIN:
					ret = mAppData.mProfileMgr.getCurrentProfileCamFrame(index);
					break;
				case AppStatics.APPMODE_EDITIMAGE:
					{
						int n = mAppData.mProfileMgr.searchProfileIndex(mAppData.mImageEditMgr.mCurrentProfileUid);
						CamProfile camProfile = mAppData.mProfileMgr.get(n); 
						if (camProfile != null ) {
							ret = camProfile.mCamFrameMgr.get(index);
						}
					}
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 現在のプロファイルのフレーム数を返す
	 * @return
	 */
	public int getCurrentCamFrameNum() {
		int ret = 0;

		if (mAppData != null) {
			if (mAppData.mProfileMgr != null) {
				// Must select the same profile as getCurrentCamFrame, since draw uses this count
				// as the index range for that method.
				switch (mAppData.mAppMode) {
				case AppStatics.APPMODE_MAIN:
					ret = mAppData.mProfileMgr.getCurrentProfileCamFrameNum();
					break;
				case AppStatics.APPMODE_EDITIMAGE:
					{
						int n = mAppData.mProfileMgr.searchProfileIndex(mAppData.mImageEditMgr.mCurrentProfileUid);
						CamProfile camProfile = mAppData.mProfileMgr.get(n); 
						if (camProfile != null ) {
							ret = camProfile.mCamFrameMgr.size();
						}
					}
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 描画情報を計算する
	 * @param frame フレーム
	 * @param widthCanvas キャンバス幅
	 * @param heightCanvas キャンバス高さ
	 * @param rectArea 描画領域の基準
	 * @param vert 縦向き
	 * @param rectDst　結果　描画領域
	 * @param rotation　回転する
	 * @param rectTextDst　結果　文字描画領域
	 * @return
	 */
	public boolean getFrameData(CamFrame frame, int widthCanvas, int heightCanvas, RectF rectArea, boolean vert, boolean rotation, RectF rectDst, RectF rectTextDst, boolean fixAspect) {
		boolean ret = false;
		if(frame != null){
			
			// The rectangles come entirely from frame.calcDrawInfo; a false result makes draw skip
			// the frame.
			ret = frame.calcDrawInfo(rectArea, vert, rotation, rectDst, rectTextDst);
		}
		
		
		return ret;
	}
	/**
	 * Maps the frame's relative 0..1 rectangles onto rectArea, scaling by the area's width and
	 * height.
	 */
	public boolean _back_getFrameData(CamFrame frame, int widthCanvas, int heightCanvas, RectF rectArea, boolean vert, boolean rotation, RectF rectDst, RectF rectTextDst, boolean fixAspect) {
		boolean ret = false;

		if (rectArea == null) {
			return ret;
		}
		if (rectDst == null) {
			return ret;
		}

		if(frame != null){
			// アスペクト比を保つ為の補正
			float baseSizeWidth = rectArea.width();
			float baseSizeHeight = rectArea.height();
			if (fixAspect) {
				// With fixAspect on a portrait area, the scaling basis is swapped to landscape so
				// the frame keeps its shape.
				if (rectArea.width() < rectArea.height()) {
					baseSizeWidth = rectArea.height();
					baseSizeHeight = rectArea.width();
				}
			}
			if (vert) {
				// Turns landscape coordinates into portrait. Example: area (0,0,1080,1920) and
				// frame (0.1,0.2,0.5,0.6) give left 0.4*1080=432, right 864, top 0.1*1920=192,
				// bottom 960.
				rectDst.left = rectArea.left + (1.0f - frame.mRectDst.bottom) * baseSizeWidth;
				rectDst.right = rectArea.left + (1.0f - frame.mRectDst.top) * baseSizeWidth;
				rectDst.top = rectArea.top + frame.mRectDst.left * baseSizeHeight;
				rectDst.bottom = rectArea.top + frame.mRectDst.right * baseSizeHeight;
				
				if(rectTextDst != null){
					// Text offsets are relative to the frame's top-left corner but scaled by the
					// whole basis size, not the frame size.
					rectTextDst.left = rectDst.left + frame.mRectText.left * baseSizeWidth;
					rectTextDst.right = rectDst.left + frame.mRectText.right * baseSizeWidth;
					rectTextDst.top = rectDst.top + frame.mRectText.top * baseSizeHeight;
					rectTextDst.bottom = rectDst.top + frame.mRectText.bottom * baseSizeHeight;
				}

				if (rotation) {
					float tmpX1 = rectDst.left;
					float tmpX2 = rectDst.right;
					float tmpY1 = rectDst.top;
					float tmpY2 = rectDst.bottom;
					// Maps (x,y) to (y,-x) to suit a canvas rotated 90 degrees about the origin;
					// the example above becomes left 192, right 960, top -864, bottom -432.
					rectDst.left = tmpY1;
					rectDst.right = tmpY2;
					rectDst.top = -tmpX2;
					rectDst.bottom = -tmpX1;
				}
				ret = true;
			} else {
				rectDst.left = rectArea.left + frame.mRectDst.left * baseSizeWidth;
				rectDst.right = rectArea.left + frame.mRectDst.right * baseSizeWidth;
				rectDst.top = rectArea.top + frame.mRectDst.top * baseSizeHeight;
				rectDst.bottom = rectArea.top + frame.mRectDst.bottom * baseSizeHeight;
				ret = true;
						if (rectTextDst != null ) {
							rectTextDst.left = rectDst.left + frame.mRectText.left * baseSizeWidth;
							rectTextDst.right = rectDst.left + frame.mRectText.right * baseSizeWidth;
							rectTextDst.top = rectDst.top + frame.mRectText.top * baseSizeHeight;
							rectTextDst.bottom = rectDst.top + frame.mRectText.bottom * baseSizeHeight;
							ret = true;
						}
			}
		}
		return ret;
	}

	/**
	 * フレームの画像を取得する
	 * @param frame 対象フレーム
	 * @param rectSrc 結果 画像の位置・サイズ情報（サイズのみ参照される）
	 * @return 結果の画像
	 */
	public Bitmap getFrameBmp(CamFrame frame, int width, int height, Rect rectSrc, boolean preview) {
		Bitmap ret = null;

		if (frame != null) {
			if (preview) {
				// The frame refreshes its bitmap for the requested size, and that cached bitmap
				// field is returned.
				frame.updateFrameBmp_Preview(width, height);
				ret = frame.mBmpPreview;
			} else {
				frame.updateFrameBmp_Photo(width, height);
				ret = frame.mBmpPhoto;
				if (ret == null) {
					ToolDbg.logout("error! updateFrameBmp_Photo "+width+"  "+height);
				}
			}
			if (ret == null) {
				ToolDbg.logout("mBmpPreview==null");
			} else if (rectSrc != null) {
				// rectSrc is set to the full bitmap bounds, or left untouched when the bitmap is
				// null.
				rectSrc.left = 0;
				rectSrc.top = 0;
				rectSrc.right = ret.getWidth();
				rectSrc.bottom = ret.getHeight();
			}
		}
		return ret;
	}

	/**
	 * フレームのテキストを取得する
	 * @param frame
	 * @return
	 */
	public String getFrameText(CamFrame frame) {
		String ret = null;
		if (frame != null) {
			// May be null; draw skips null and empty text.
			ret = frame.mText;
		}
		return ret;
	}

	/**
	 * フレームの画像を破棄する
	 * プレビュー用または写真用の画像を破棄する
	 * @param frame
	 * @param preview
	 */
	public void releaseFrameBmp(CamFrame frame, boolean preview) {
		if (frame != null) {
			if (preview) {
				// Only the bitmap for the given quality is released.
				frame.releaseFrameBmp_Preview();
			} else {
				frame.releaseFrameBmp_Photo();
			}
		}
	}
}
