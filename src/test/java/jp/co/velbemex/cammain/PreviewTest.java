/*
 * Checks the camera preview: frames fed through AppHost come out of EffectView with the preset's
 * effect and frames drawn. It also covers dragging stamps, tapping text frames, dropping frames
 * while a conversion is busy, and tapping beside the settings. addMonoPreset and startOnCamera
 * build the state that other test classes reuse: a preset named, given the mono effect and the
 * requested frames, then picked so the camera screen shows. shown renders a view to a bitmap for
 * pixel checks. frameRect repeats the view's own frame layout, so touches can be aimed at a frame.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.velbemex.cammain.ProfileMgr.CamFrameMgr.CamFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** Adds a preset with the name, the mono effect and the frames, and goes back to the list. */
    static void addMonoPreset(AppHost host, String name, int... frameTypes) {
        // Row 21 adds the preset and row 30 renames it. Rows 35 and 56 with template 1 pick the
        // mono effect, and backSetting returns one level before row 33 opens the frames list.
        host.clickRow(21);
        host.clickRow(30);
        host.typeText(0, name);
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        host.clickRow(35);
        host.clickRow(56);
        host.tapTemplate(1);
        host.appData.mCamMain.backSetting();
        host.idle();
        host.clickRow(33);
        // Each requested type adds one frame through row 51 and the matching template, in the
        // order given, so frame index 0 is the first type.
        for (int type : frameTypes) {
            host.clickRow(51);
            host.tapTemplate(FramesTest.template(host, type, true));
        }
        host.appData.mCamMain.backSetting();
        host.idle();
        host.saveAndBack();
    }

    /** A preset with the mono effect and the frames, picked from the list for the camera. */
    static AppHost startOnCamera(int... frameTypes) {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        addMonoPreset(host, "Mono", frameTypes);
        host.clickRow(20);
        assertFalse(host.appData.mCamMain.isShowSetting());
        return host;
    }

    static Bitmap shown(android.view.View view) {
        // The bitmap takes the view's current size, so the view must already be laid out with
        // non-zero width and height.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    static RectF frameRect(AppHost host, EffectView view, int index) {
        // The picture rectangle is read from the view's private field and handed to getFrameData.
        // The portrait flag is true when the picture is taller than it is wide, so the frame is
        // placed exactly as the view places it.
        RectF picture = (RectF) AppHost.read(view, "mRectPicture");
        RectF rect = new RectF();
        CamFrame frame = host.appData.mFrameImageDraw.getCurrentCamFrame(index);
        host.appData.mFrameImageDraw.getFrameData(frame, view.getWidth(), view.getHeight(), picture,
                picture.height() > picture.width(), false, rect, new RectF(), true);
        return rect;
    }

    static void touch(EffectView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A preview frame comes out of EffectView through the preset's effect, with its frame. */
    @Test
    public void previewShowsTheEffectAndTheFrame() {
        AppHost host = startOnCamera(ProfileMgr.FRAMETYPE_BIG);
        host.feedPreview(AppHost.testCard(640, 480));
        EffectView view = host.appData.mCamMain.mEffectView;
        Bitmap screen = shown(view);
        RectF picture = (RectF) AppHost.read(view, "mRectPicture");
        // A quarter of the way into the picture lies inside any frame border. With the mono
        // effect, its red, green and blue are equal.
        int inner = screen.getPixel((int) (picture.left + picture.width() / 4), (int) (picture.top + picture.height() / 4));
        assertEquals(Color.red(inner), Color.green(inner));
        assertEquals(Color.red(inner), Color.blue(inner));
        assertTrue(Color.red(inner) > 40);
        // One pixel below the picture's top lies on the big frame's border, which is not grey.
        int border = screen.getPixel((int) picture.centerX(), (int) picture.top + 1);
        assertNotEquals(Color.red(border), Color.blue(border));
    }

    /** Dragging a stamp moves it in the preset; tapping a text frame opens the text dialog. */
    @Test
    public void dragAStampAndTapATextFrame() {
        AppHost host = startOnCamera(ProfileMgr.FRAMETYPE_STAMP, ProfileMgr.FRAMETYPE_SMALL);
        host.feedPreview(AppHost.testCard(640, 480));
        EffectView view = host.appData.mCamMain.mEffectView;
        CamFrame stamp = host.appData.mProfileMgr.getCurrentProfile().mCamFrameMgr.get(0);
        // The rectangle is copied, so the comparison after the drag still holds if the drag
        // changes the same RectF in place.
        RectF before = new RectF(stamp.mRectDst);
        RectF rect = frameRect(host, view, 0);
        // Pressing 2 px inside the stamp and moving to 22, 32 shifts it by 20 across and 30 down.
        // The new rectangle should match that shift within a pixel.
        touch(view, MotionEvent.ACTION_DOWN, rect.left + 2, rect.top + 2);
        touch(view, MotionEvent.ACTION_MOVE, rect.left + 22, rect.top + 32);
        assertTrue(view.isDragging());
        touch(view, MotionEvent.ACTION_UP, rect.left + 22, rect.top + 32);
        host.idle();
        assertNotEquals(before, stamp.mRectDst);
        RectF moved = frameRect(host, view, 0);
        assertEquals(rect.left + 20, moved.left, 1);
        assertEquals(rect.top + 30, moved.top, 1);

        RectF text = frameRect(host, view, 1);
        // A down and up at the same point counts as a tap, not a drag, and on a text frame it
        // opens the text dialog.
        touch(view, MotionEvent.ACTION_DOWN, text.centerX(), text.centerY());
        touch(view, MotionEvent.ACTION_UP, text.centerX(), text.centerY());
        host.idle();
        assertTrue(host.latestDialog().isShowing());
        assertTrue(host.dialogText().contains(host.appData.getString(R.string.text_text)));
    }

    /** While a frame is being converted, the next one is dropped at once, not queued behind it. */
    @Test
    public void aFrameDuringAConversionIsDropped() throws Exception {
        AppHost host = startOnCamera();
        PicDataBuf buf = (PicDataBuf) AppHost.read(host.appData.mCamMain.mCamView, "mPicDataBuf");
        byte[] frame = AppHost.nv21(AppHost.testCard(640, 480));
        FutureTask<Boolean> next = new FutureTask<>(() -> buf.updatePreview(frame, 640, 480));
        // the conversion waits to draw while the test holds the effect view
        synchronized (host.appData.mCamMain.mEffectView) {
            // The first update is accepted, and its conversion then blocks on the view lock held
            // here. The second call, made from another thread, must return false within five
            // seconds rather than wait behind it.
            assertTrue(buf.updatePreview(frame, 640, 480));
            new Thread(next).start();
            assertFalse(next.get(5, TimeUnit.SECONDS));
        }
        // Once the lock is released, the blocked conversion runs on. The test waits for it so that
        // no preview thread outlives the test.
        host.awaitPreviewThreads();
    }

    /** On a preset's settings, a tap on the picture beside them opens the preview screen. */
    @Test
    public void tapBesideThePresetSettingsOpensThePreview() {
        AppHost host = startOnCamera();
        shadowOf(host.activity).clickMenuItem(19);
        host.idle();
        EffectView view = host.appData.mCamMain.mEffectView;
        // 20 px in from the right edge, at mid height, is picture area beside the settings panel.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() - 20, view.getHeight() / 2);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() - 20, view.getHeight() / 2);
        host.idle();
        assertEquals(30, host.appData.mCamMain.getCurrentViewType());
    }
}
