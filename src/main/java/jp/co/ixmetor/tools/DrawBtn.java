/*
 * Draws a custom button view whose look follows its state: disabled, pushed (held from touch down
 * until up or cancel) or, for the four-image type, selected. onTouchEvent updates the pushed flag
 * and forwards each event to an optional listener. onDraw then picks a background by mType, either
 * a bitmap from mBackImageList stretched to the view or a flat face with light and shadow edges,
 * and centers the label over it. The bitmap setters append to the list, so the state indexes used
 * when drawing (0 normal, 1 pushed, 2 disabled, 3 selected) only reach the first call's bitmaps.
 */
package jp.co.ixmetor.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawBtn extends View {
    /**
     * Values for mType, which onDraw switches on; NORMAL and IMAGE_TEXT take the same path, and
     * any other value draws nothing.
     */
    public static final int DRAWBTN_TYPE_NORMAL = 0;
    public static final int DRAWBTN_TYPE_IMAGE_TEXT = 1;
    public static final int DRAWBTN_TYPE_DRAW_COLOR = 3;
    public static final int DRAWBTN_TYPE_IMAGE2_TEXT = 5;

    public int mType = DRAWBTN_TYPE_NORMAL;
    
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, each change followed by
     * invalidate so the pressed look is redrawn.
     */
    private boolean mPushed = false;
    private boolean mSelected = false;
    /**
     * Alpha from 0 to 255, applied only to background bitmaps; drawBtnText sets its own alpha
     * afterwards on the shared Paint, so this value never reaches the text.
     */
    public int mBackImageAlpha = 255;
    /**
     * Stays null until a setBackImage call, and while null the image draw paths draw no
     * background; null entries fall back to entry 0 when drawing.
     */
    private List<Bitmap> mBackImageList = null;
    public String mText = null;
    public int mTextColor_normal = Color.WHITE;
    public int mTextColor_pushed = Color.WHITE;
    public int mTextColor_disable = Color.WHITE;
    /**
     * Face colors default to 0, which is fully transparent, so the color type shows only its edges
     * until these are set.
     */
    public int mButtonColor_face_normal = 0;
    public int mButtonColor_face_push = 0;
    public int mButtonColor_face_disable = 0;
    public int mButtonColor_light_normal = Color.argb(170, 200, 200, 200);
    /**
     * Pushed light and shadow are the normal shadow and light swapped (130 and 200 grey), so the
     * bevel looks pressed in.
     */
    public int mButtonColor_light_push = Color.argb(170, 130, 130, 130);
    public int mButtonColor_light_disable = Color.argb(170, 100, 100, 100);
    public int mButtonColor_shadow_normal = Color.argb(170, 130, 130, 130);
    public int mButtonColor_shadow_push = Color.argb(170, 200, 200, 200);
    public int mButtonColor_shadow_disable = Color.argb(170, 100, 100, 100);

    
    private OnTouchListener mOnTouchListener = null;

    /**
     * touch listener for the button
     */
    public abstract static class OnTouchListener {
        public abstract boolean onTouchEvent(MotionEvent event);
    }
    
    /**
     * setClickable makes the base onTouchEvent return true, so the view keeps getting the rest of
     * a gesture after ACTION_DOWN and can clear mPushed on UP or CANCEL.
     */
    public DrawBtn(Context context) {
        super(context);
        setFocusable(true);
        setClickable(true);
    }
    public void setButtonTouchListener(OnTouchListener  onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    /**
     * Decodes three drawable resource IDs, treating 0 as "no image" and storing null for it. It
     * appends normal, pushed and disabled in that order and leaves mType unchanged, so it feeds
     * the NORMAL and IMAGE_TEXT paths.
     */
    public void setBackImage(Context context,int normal,int pushed,int disable)
    {
        Bitmap bmp1,bmp2,bmp3;
        bmp1 = bmp2 = bmp3 = null;
        
        if(mBackImageList == null) {
            mBackImageList = new ArrayList<Bitmap>();
        }
        if(mBackImageList != null) {
            Resources resources = context.getResources();
            bmp1 = (normal == 0 ? null : BitmapFactory.decodeResource(resources , normal));
            bmp2 = (pushed == 0 ? null : BitmapFactory.decodeResource(resources , pushed));
            bmp3 = (disable == 0 ? null : BitmapFactory.decodeResource(resources , disable));
            mBackImageList.add(bmp1);
            mBackImageList.add(bmp2);
            mBackImageList.add(bmp3);
            
        }
    }
    /**
     * Appends four bitmaps as given, in index order normal, pushed, disabled, selected, and
     * switches to the IMAGE2_TEXT path, which is the only path that reads index 3.
     */
    public void setBackImage(Bitmap normal,Bitmap pushed,Bitmap disable,Bitmap select)
    {
        if(mBackImageList == null) {
            mBackImageList = new ArrayList<Bitmap>();
        }
        if(mBackImageList != null) {
            mBackImageList.add(normal);
            mBackImageList.add(pushed);
            mBackImageList.add(disable);
            mBackImageList.add(select);
            mType = DRAWBTN_TYPE_IMAGE2_TEXT;
        }
    }
    public void setBackImageAlpha(int alpha) {
        mBackImageAlpha = alpha;
    }
    /**
     * Does not call invalidate, so a change shows only on the next redraw.
     */
    public void setSelect(boolean sel) {
        mSelected = sel;
    }
    /**
     * Has the signature of View.isSelected, so it overrides it and reports only the flag set by
     * setSelect.
     */
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Stores a copy of the text; null removes the label, and drawBtnText then draws nothing.
     */
    public void setBtnText(String text) {
        if(text == null) {
            mText = null;
        } else {
            mText = new String(text);
        }
    }
    public void setBtnTextColor(int c_normal,int c_pushed,int c_disable)
    {
        mTextColor_normal = c_normal;
        mTextColor_pushed = c_pushed;
        mTextColor_disable = c_disable;
    }

    

    /**
     * Only DOWN, UP and CANCEL change mPushed. The listener's return value is ignored, and the
     * base class still handles clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            mPushed = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPushed = false;
            invalidate();
            break;
        default:
            break;
        }
        if(mOnTouchListener != null) {
            mOnTouchListener.onTouchEvent(event); 
        }
        return super.onTouchEvent(event);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // One Paint is shared by background and text; drawBtnText resets color and alpha, so the
        // background alpha set just before does not carry over.
        Paint paint = new Paint();

        switch(mType) {
        case DRAWBTN_TYPE_NORMAL :
            drawbackImage(canvas,paint);
            drawBtnText(canvas,paint);
            
            break;
        case DRAWBTN_TYPE_IMAGE_TEXT :
            drawbackImage(canvas,paint);
            drawBtnText(canvas,paint);
            break;
        case DRAWBTN_TYPE_IMAGE2_TEXT :
            drawbackImage2(canvas,paint);
            drawBtnText(canvas,paint);
            break;
        case DRAWBTN_TYPE_DRAW_COLOR :
            drawbackColor(canvas,paint);
            drawBtnText(canvas,paint);
            break;
        }
    }
    /**
     * Picks the bitmap by state, with disabled ranking above pushed. It scales the whole bitmap to
     * the view bounds without keeping the aspect ratio: a 100x40 bitmap in a 300x60 view is
     * stretched 3x wide and 1.5x tall.
     */
    private void drawbackImage(Canvas canvas,Paint paint)
    {
        if(mBackImageList != null) {
            int n = 0;
            if(!isEnabled()) {
                n = 2;// DISABLE;
            } else if(mPushed){
                n = 1; // PUSH;
            } else {
                n = 0; // NORMAL
            }
            Bitmap bmp = mBackImageList.get(n);
            // A missing state image falls back to the normal one; if that is null too, no
            // background is drawn.
            if(bmp == null) {
                bmp = mBackImageList.get(0);
            }
            if(bmp != null) {
                int w = getWidth();
                int h = getHeight();
                int bmpW = bmp.getWidth();
                int bmpH = bmp.getHeight();
                paint.setAlpha(mBackImageAlpha);
                Rect rectSrc = new Rect(0, 0,bmpW, bmpH);
                RectF rectDst = new RectF(0, 0, w,h);
                canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
            }
        }
    }
    /**
     * Same as drawbackImage, but selected (index 3) ranks below pushed. A selected button that is
     * held down therefore shows the pushed image.
     */
    private void drawbackImage2(Canvas canvas,Paint paint)
    {
        if(mBackImageList != null) {
            int n = 0;
            if(!isEnabled()) {
                n = 2;// DISABLE;
            } else if(mPushed){
                n = 1; // PUSH;
            } else if(isSelected()) {
                n = 3; // select
            } else {
                n = 0; // NORMAL
            }
            Bitmap bmp = mBackImageList.get(n);
            if(bmp == null) {
                bmp = mBackImageList.get(0);
            }
            if(bmp != null) {
                int w = getWidth();
                int h = getHeight();
                int bmpW = bmp.getWidth();
                int bmpH = bmp.getHeight();
                paint.setAlpha(mBackImageAlpha);
                Rect rectSrc = new Rect(0, 0,bmpW, bmpH);
                RectF rectDst = new RectF(0, 0, w,h);
                canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
            }
        }
    }
    /**
     * Picks the face, light and shadow colors with disabled ranking above pushed; there is no
     * selected look on this path.
     */
    private void drawbackColor(Canvas canvas,Paint paint)
    {
        int w = getWidth();
        int h = getHeight();
        int color_face,color_light,color_shadow;
        color_face = mButtonColor_face_normal;
        color_light = mButtonColor_light_normal;
        color_shadow = mButtonColor_shadow_normal;
        if(!isEnabled()) {
            color_face = mButtonColor_face_disable;
            color_light = mButtonColor_light_disable;
            color_shadow = mButtonColor_shadow_disable;
        } else if(mPushed){
            color_face = mButtonColor_face_push;
            color_light = mButtonColor_light_push;
            color_shadow = mButtonColor_shadow_push;
        }
        RectF rect = new RectF(0, 0, w,h);
        
        // Integer division happens before widening to float: h=45 gives an edge of 4. Views under
        // 10 px tall get 0, and drawEdge then draws only the face.
        float edgeWidth = h/10;
        drawEdge(canvas,rect,edgeWidth,color_face,color_light,color_shadow);
    }
    
    /**
     * Font size is 40% of the view height. When disabled, the text uses alpha 127 and the disabled
     * color. When pushed, it is shifted right and down by w/30 (10 px for w=300) to follow the
     * pressed background.
     */
    private void drawBtnText(Canvas canvas,Paint paint)
    {
        // btntext
        if(mText != null) {
            int color = mTextColor_normal;
            int w = getWidth();
            int h = getHeight();
            int alpha = 255;
            int dx,dy;
            dx = dy = 0;
            float textSize = 0.4f * h;
            if(!isEnabled()) {
                alpha /= 2;
                color = mTextColor_disable;
            } else if(mPushed) {
                dx = w / 30;
                dy = dx;
                color = mTextColor_pushed;
            }
            paint.setAntiAlias(true);
            paint.setColor(color);
            // setAlpha after setColor replaces the text color's own alpha with 255 or 127.
            paint.setAlpha(alpha);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float ascent = paint.ascent();
            float descent = paint.descent();
            // The baseline is placed so the text is roughly centered vertically: for h=100 the
            // size is 40, so y = 70 minus the font descent. The horizontal center comes from
            // Align.CENTER at w/2.
            canvas.drawText(mText, (w/2)+dx, ((h+textSize)/2) - descent +dy, paint);
        }
    }
    
    public boolean isPushed() {
        return mPushed;
    }

    /**
     * Fills the rect with the face color, then draws light strips on the left and top and shadow
     * strips on the bottom and right. Because the shadow strips are drawn last, they cover the
     * light ones at the bottom-left and top-right corners.
     */
    private void drawEdge(Canvas canvas,RectF rect,float edgeWidth,int colorFace,int colorLight,int colorShadow)
    {
        if(canvas == null || rect == null) return;
        
        Paint paint = new Paint();
        paint.setColor(colorFace);
        canvas.drawRect(rect, paint); 
        
        if(edgeWidth>0) {
            RectF rf = new RectF();
            paint.setColor(colorLight);
            rf.left = rect.left;
            rf.top = rect.top;
            rf.right = rect.left + edgeWidth;
            rf.bottom = rect.bottom;
            canvas.drawRect(rf, paint);
            rf.left = rect.left;
            rf.top = rect.top;
            rf.right = rect.right;
            rf.bottom = rect.top + edgeWidth;
            canvas.drawRect(rf, paint);
            paint.setColor(colorShadow);
            rf.left = rect.left;
            rf.top = rect.bottom-edgeWidth;
            rf.right = rect.right ;
            rf.bottom = rect.bottom;
            canvas.drawRect(rf, paint);
            rf.left = rect.right-edgeWidth;
            rf.top = rect.top;
            rf.right = rect.right ;
            rf.bottom = rect.bottom;
            canvas.drawRect(rf, paint);
        }
    }
    
}
