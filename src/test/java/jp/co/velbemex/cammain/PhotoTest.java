/*
 * Takes photos through AppHost's fed preview frames and its shutter, then checks what was written.
 * Pictures go in a folder named after the current preset under the data root. The camera's JPEG
 * goes in org/ and the processed picture sits beside it. The tests also cover the read sample size
 * for a large shot, the shutter's drawn state, the free-space refusal, and the IMAGE_CAPTURE
 * result sent back to another app. captureFor is the shared path for the capture tests: start from
 * the given intent, add and pick a preset, then shoot.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;

import java.io.File;
import java.util.Arrays;

import jp.co.velbemex.android.presetcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * The folder follows the preset's current name, so a rename between shots moves where pictures
     * land.
     */
    static File presetDir(AppHost host) {
        return new File(AppSettings.getDataPath_Root(false), host.appData.mProfileMgr.getCurrentProfile().mProfileName);
    }

    /**
     * Lists only .jpg names, sorted, so the org/ subfolder is never counted. File.list gives null
     * for a missing folder, so callers that may have no folder check exists first, as
     * tooLittleFreeSpaceRefuses does.
     */
    static String[] pictures(File dir) {
        String[] names = dir.list((d, name) -> name.endsWith(".jpg"));
        Arrays.sort(names);
        return names;
    }

    /** Shutter: the camera's JPEG under org/, the processed one beside it, named by the rule. */
    @Test
    public void photoJob() {
        AppHost host = PreviewTest.startOnCamera(ProfileMgr.FRAMETYPE_BIG);
        host.feedPreview(AppHost.testCard(640, 480));
        host.takePhoto();
        assertEquals(host.appData.getString(R.string.text_takephoto_result_ok), ShadowToast.getTextOfLatestToast());

        File dir = presetDir(host);
        String[] names = pictures(dir);
        assertEquals(1, names.length);
        // Drops the four characters of ".jpg". For example "A.jpg" gives "A", whose camera copy is
        // org/A_org.jpg.
        String base = names[0].substring(0, names[0].length() - 4);
        File org = new File(dir, "org/" + base + "_org.jpg");
        assertTrue(org.exists());
        Bitmap original = BitmapFactory.decodeFile(org.getPath());
        // The camera copy keeps the test card's colours, so the quarter point reads strongly red.
        int red = original.getPixel(original.getWidth() / 4, original.getHeight() / 4);
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60);

        Bitmap processed = BitmapFactory.decodeFile(new File(dir, names[0]).getPath());
        int inside = processed.getPixel(processed.getWidth() / 4, processed.getHeight() / 4);
        // The mono effect makes red and blue equal. The tolerance of 8 allows for JPEG rounding.
        assertEquals(Color.red(inside), Color.blue(inside), 8);
        assertTrue(Color.red(inside) > 40);
        // Two pixels from the top edge lies on the big frame's border, which reads bluish rather
        // than grey.
        int border = processed.getPixel(processed.getWidth() / 2, 2);
        assertTrue(Color.blue(border) > Color.red(border) + 40);

        // dated naming: the next file is named by the time it was taken
        host.appData.mProfileMgr.getCurrentProfile().mNamingType = 2;
        host.feedPreview(AppHost.testCard(640, 480));
        host.takePhoto();
        String[] more = pictures(dir);
        assertEquals(2, more.length);
        // Whichever name differs from the first shot is the new, dated one.
        String dated = more[0].equals(names[0]) ? more[1] : more[0];
        // The dated name ends in fourteen digits beginning with 20, just before .jpg.
        assertTrue(dated, dated.matches(".*20\\d{12}\\.jpg"));
    }

    /** A 12-megapixel shot is read at the sample size that fits the memory budget: 4, not 3. */
    @Test
    public void aLargePhotoIsReadSmallEnough() {
        AppHost host = PreviewTest.startOnCamera();
        Camera.Parameters params = host.camera().getParameters();
        // The shadow camera hands back a 4000x3000 picture from now on.
        params.setPictureSize(4000, 3000);
        host.camera().setParameters(params);
        host.feedPreview(AppHost.testCard(640, 480));
        host.takePhoto();
        assertEquals(host.appData.getString(R.string.text_takephoto_result_ok), ShadowToast.getTextOfLatestToast());
        Bitmap processed = BitmapFactory.decodeFile(new File(presetDir(host), pictures(presetDir(host))[0]).getPath());
        // 4000x3000 read at 1/4 is 1000x750 (at 1/3, 1333x1000); the screen's aspect then trims
        // its width only
        assertTrue(processed.getHeight() + "", processed.getHeight() <= 750);
    }

    /** A press taken away, as by a parent that takes over the gesture, leaves the shutter drawn up. */
    @Test
    public void cancelledPressLeavesTheShutterUp() {
        AppHost host = PreviewTest.startOnCamera();
        jp.co.ixmetor.tools.DrawBtn shutter = host.appData.mCamMain.mShutterButton;
        int x = shutter.getWidth() / 2;
        int y = shutter.getHeight() / 2;
        // The colour at the button's centre in its up state is the reference for both later
        // checks.
        int up = PreviewTest.shown(shutter).getPixel(x, y);
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotEquals(up, PreviewTest.shown(shutter).getPixel(x, y));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(up, PreviewTest.shown(shutter).getPixel(x, y));
    }

    /** Under 3 MB free the shutter refuses with the free-space message and writes nothing. */
    @Test
    public void tooLittleFreeSpaceRefuses() {
        AppHost host = PreviewTest.startOnCamera();
        // 1,000,000 bytes is under the 3 MB the shutter requires.
        AppHost.setFreeSpace(1000000);
        host.takePhoto();
        assertEquals(host.appData.getString(R.string.text_msg_error_freearea), ShadowToast.getTextOfLatestToast());
        File dir = presetDir(host);
        // Either the folder was never made or it holds no .jpg, so both count as nothing written.
        assertTrue(!dir.exists() || pictures(dir).length == 0);
    }

    /** Another app starts the camera for a picture; a preset is made and picked, and a photo taken. */
    static AppHost captureFor(Intent intent, int result) {
        // Row 21 adds a preset, saveAndBack returns to the list, and row 20 picks it for the
        // camera.
        AppHost host = AppHost.start(intent, true);
        host.clickRow(21);
        host.saveAndBack();
        host.clickRow(20);
        host.feedPreview(AppHost.testCard(640, 480));
        host.takePhoto();
        assertTrue(host.activity.isFinishing());
        assertEquals(result, org.robolectric.Shadows.shadowOf(host.activity).getResultCode());
        return host;
    }

    /** Another app's IMAGE_CAPTURE gets the picture back inline, at most 320 x 320. */
    @Test
    public void captureForAnotherAppReturnsTheBitmap() {
        AppHost host = captureFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK);
        // The picture comes back inline as the "data" extra, scaled to fit within 320 x 320.
        Bitmap data = org.robolectric.Shadows.shadowOf(host.activity).getResultIntent().getParcelableExtra("data");
        assertNotNull(data);
        assertTrue(data.getWidth() <= 320 && data.getHeight() <= 320);
    }

    /** With an output extra, the picture is copied to that file; one that can't be written gets no OK. */
    @Test
    public void captureWithOutputWritesTheFile() {
        // The file is one level above the data root, outside any preset folder.
        File out = new File(AppSettings.getDataPath_Root(false), "../capture.jpg");
        captureFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)), Activity.RESULT_OK);
        assertNotEquals(0, out.length());

        // The parent folder is never created, so the copy fails and the caller gets
        // RESULT_CANCELED with no file left behind.
        File missing = new File(AppSettings.getDataPath_Root(false), "../no-such-folder/capture.jpg");
        captureFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(missing)), Activity.RESULT_CANCELED);
        assertFalse(missing.exists());
    }
}
