/*
 * Loads bitmaps from files or resources at a size close to a target box, fits them into the box,
 * and saves bitmaps as JPEG or PNG. Each load decodes twice: first only the bounds, which
 * getSampleSize turns into a power-of-two downsampling factor, then the pixels. fitBmp then
 * rescales the result to the exact size that getBmpDrawDstRect computes. The same rectangle maths
 * is public, so views can draw a bitmap letterboxed into an area.
 */
package jp.co.ixmetor.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileOutputStream;

// 画像の読み込み・保存・配置
public class ToolImage {

    /**
     * Decodes the file within w x h, keeping its aspect; filter smooths the scaling. The file's
     * EXIF orientation is not applied. Null on failure.
     */
    public static Bitmap loadBmp(String path, int w, int h, boolean filter)
    {
        Bitmap r = null;
        if(path != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // This pass reads only outWidth and outHeight and allocates no pixels, so the sample
            // size can be chosen before the full decode.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            opt.inSampleSize = getSampleSize(opt, w, h);
            // The flag must be cleared again, or the second decode would also return no bitmap.
            opt.inJustDecodeBounds = false;
            // A failed decode gives null, and fitBmp returns that null unchanged.
            r = fitBmp(BitmapFactory.decodeFile(path, opt), w, h, filter);
        }
        return r;
    }

    public static Bitmap loadBmp(Resources res, int resId, int w, int h, boolean filter)
    {
        Bitmap r = null;
        if(res != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, opt);
            opt.inSampleSize = getSampleSize(opt, w, h);
            opt.inJustDecodeBounds = false;
            r = fitBmp(BitmapFactory.decodeResource(res, resId, opt), w, h, filter);
        }
        return r;
    }

    /**
     * Same two-pass decode as the file version, reading the picture from the resource id instead.
     */
    private static int getSampleSize(BitmapFactory.Options opt, int w, int h)
    {
        int r = 1;
        // The factor doubles while halving once more still covers the whole box, so the decode
        // never comes out smaller than w x h. For example, 4000x3000 into 1000x750 goes 1 to 2 to
        // 4, then stops because 4000/8 is less than 1000, and decodes at 1000x750. A zero or
        // negative w or h keeps the factor at 1.
        while(w > 0 && h > 0 && opt.outWidth / (r * 2) >= w && opt.outHeight / (r * 2) >= h) {
            r *= 2;
        }
        return r;
    }

    private static Bitmap fitBmp(Bitmap bmp, int w, int h, boolean filter)
    {
        Bitmap r = bmp;
        Rect rectSrc = new Rect();
        RectF rectDst = new RectF();
        // A null or empty bitmap fails this test and is returned as it is.
        if(getBmpDrawDstRect(bmp, new Rect(0, 0, w, h), rectSrc, rectDst)
                && (int)rectDst.width() > 0 && (int)rectDst.height() > 0
                && (int)rectDst.width() != bmp.getWidth()) {
            try {
                r = Bitmap.createScaledBitmap(bmp, (int)rectDst.width(), (int)rectDst.height(), filter);
                // The scaled copy replaces the source, so the source is freed here. If scaling
                // throws, the original bitmap is returned instead.
                bmp.recycle();
            } catch(Exception e) {
                ToolDbg.logout("fitBmp " + e);
            }
        }
        return r;
    }

    /**
     * src is the whole bitmap, dst the largest rectangle of its aspect centred in area.
     */
    public static boolean getBmpDrawDstRect(Bitmap bmp, Rect area, Rect src, RectF dst)
    {
        boolean r = false;
        if(bmp != null && area != null && src != null && dst != null
                && bmp.getWidth() > 0 && bmp.getHeight() > 0 && area.width() > 0 && area.height() > 0) {
            src.set(0, 0, bmp.getWidth(), bmp.getHeight());
            // The smaller of the two ratios keeps the whole picture inside the area. For example,
            // 640x480 into 1080x1920 gives min(1.6875, 4) = 1.6875, so the picture becomes
            // 1080x810.
            float scale = Math.min((float)area.width() / bmp.getWidth(), (float)area.height() / bmp.getHeight());
            float w = bmp.getWidth() * scale;
            float h = bmp.getHeight() * scale;
            // The rectangle is centred on the area's exact centre. In the example above it runs
            // from y=555 to y=1365, leaving bands above and below.
            dst.set(area.exactCenterX() - w / 2, area.exactCenterY() - h / 2, area.exactCenterX() + w / 2, area.exactCenterY() + h / 2);
            r = true;
        }
        return r;
    }

    public static boolean isInRect(Rect rect, int x, int y)
    {
        return rect != null && rect.contains(x, y);
    }

    public static boolean saveImage_Jpg(Context context, String path, Bitmap bmp, int quality)
    {
        return saveImage(path, bmp, Bitmap.CompressFormat.JPEG, quality);
    }

    public static boolean saveImage_Png(Context context, String path, Bitmap bmp)
    {
        return saveImage(path, bmp, Bitmap.CompressFormat.PNG, 100);
    }

    private static boolean saveImage(String path, Bitmap bmp, Bitmap.CompressFormat format, int quality)
    {
        boolean r = false;
        if(path != null && bmp != null) {
            try {
                FileOutputStream out = new FileOutputStream(path);
                // compress reports whether encoding succeeded. The stream is closed only when no
                // exception is thrown before the close.
                r = bmp.compress(format, quality, out);
                out.close();
            } catch(Exception e) {
                ToolDbg.logout("saveImage " + e);
            }
        }
        return r;
    }
}
