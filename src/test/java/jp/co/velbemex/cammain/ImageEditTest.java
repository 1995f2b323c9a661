/*
 * Tests converting saved pictures from one preset to another. twoPresetsAndPhotos builds presets A
 * and B and takes two photos with A. openFiles and tickAll walk the convert screens from the menu
 * to the file list and tick every picture. Each OK then saves the current picture and toasts its
 * path, and Next moves to the next ticked picture. Results are checked on disk, in each preset's
 * folder and its org subfolder of originals.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import jp.co.velbemex.android.presetcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {

    /** Preset A (no effect, named "A") with two photos, and preset B with mono and a big frame. */
    static AppHost twoPresetsAndPhotos() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        host.clickRow(30);
        host.typeText(0, "A");
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        host.saveAndBack();
        PreviewTest.addMonoPreset(host, "B", ProfileMgr.FRAMETYPE_BIG);
        // The row with text A picks preset A for the camera, so both photos land in folder A.
        host.clickRow(20, "A");
        for (int i = 0; i < 2; i++) {
            // A fresh frame is fed before each photo.
            host.feedPreview(AppHost.testCard(640, 480));
            host.takePhoto();
        }
        return host;
    }

    static File folder(String preset) {
        // Each preset's pictures live in a folder named after it, under the root from
        // getDataPath_Root(false).
        return new File(AppSettings.getDataPath_Root(false), preset);
    }

    /** Menu "convert" -> folder -> files -> preset, then convert each ticked file. */
    static void openFiles(AppHost host, String folder) {
        Shadows.shadowOf(host.activity).clickMenuItem(20);
        host.idle();
        assertEquals(300, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        host.clickRow(302, folder);
        // Gives the folder's files a second to list before checking for setting type 310.
        host.idleFor(1000);
        assertEquals(310, host.appData.mCamMain.mSettingView.getCurrentSettingType());
    }

    /** Ticks every picture of the folder and goes on to the preset list; returns their names. */
    static String[] tickAll(AppHost host, String folder) {
        // The names are read from disk before the list opens, so each picture is ticked by its
        // file name.
        String[] photos = PhotoTest.pictures(folder(folder));
        openFiles(host, folder);
        for (String photo : photos) {
            host.clickRow(304, photo);
        }
        host.clickButton(R.string.text_btntext_ok);
        return photos;
    }

    @Test
    public void convertJob() {
        AppHost host = twoPresetsAndPhotos();
        tickAll(host, "A");
        assertEquals(320, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        // Picking B sends the converted pictures to B's folder.
        host.clickRow(330, "B");
        host.idleFor(1500);

        // Each OK saves one picture, and each Next needs time to convert again before the next OK.
        host.clickButton(R.string.text_btntext_ok);
        String toast = host.waitForToast();
        assertTrue(toast, toast.startsWith(host.appData.getString(R.string.text_msg_saved) + "\nB/"));
        host.clickButton(R.string.text_btntext_next);
        host.idleFor(1500);
        host.clickButton(R.string.text_btntext_ok);
        host.waitForToast();

        String[] converted = PhotoTest.pictures(folder("B"));
        assertEquals(2, converted.length);
        for (String name : converted) {
            // Drops the four-character extension, so a.jpg gives a, whose original is expected at
            // org/a_org.jpg.
            String base = name.substring(0, name.length() - 4);
            assertTrue(new File(folder("B"), "org/" + base + "_org.jpg").exists());
            Bitmap bmp = BitmapFactory.decodeFile(new File(folder("B"), name).getPath());
            int inside = bmp.getPixel(bmp.getWidth() / 4, bmp.getHeight() / 4);
            // A quarter of the way in, mono has made red and blue equal within 8.
            assertEquals(Color.red(inside), Color.blue(inside), 8);
            int border = bmp.getPixel(bmp.getWidth() / 2, 2);
            // A pixel two rows from the top must stay clearly blue; mono output never is, so the
            // frame is drawn after the effect.
            assertTrue(Color.blue(border) > Color.red(border) + 40);
        }
        // The source folder keeps both of its pictures.
        assertEquals(2, PhotoTest.pictures(folder("A")).length);
    }

    /**
     * Within the folder's own preset a picture is converted in place; a missing original gives
     * its message and no file; a folder named after no preset takes the camera's current preset; a picture and a
     * folder are deleted from their long-press menus.
     */
    @Test
    public void convertInPlaceMissingOriginalAndFolderOfNoPreset() {
        AppHost host = twoPresetsAndPhotos();
        String[] photos = tickAll(host, "A");
        // No preset row is picked here: the folder's name matches preset A, so A is already
        // chosen.
        assertEquals(host.appData.mProfileMgr.searchUidExistProfileName("A"), host.appData.mImageEditMgr.mCurrentProfileUid);
        host.idleFor(1500);
        host.clickButton(R.string.text_btntext_ok);
        // Within its own preset the picture is saved back under A/ with the same name, so A still
        // holds two and no B folder appears.
        assertEquals(host.appData.getString(R.string.text_msg_saved) + "\nA/" + photos[0], host.waitForToast());
        assertEquals(2, PhotoTest.pictures(folder("A")).length);
        assertFalse(folder("B").exists());

        String base = photos[1].substring(0, photos[1].length() - 4);
        assertTrue(new File(folder("A"), "org/" + base + "_org.jpg").delete());
        host.clickButton(R.string.text_btntext_next);
        // Without its original, the picture gives the error toast; the OK after it toasts again
        // but adds no file.
        assertEquals(host.appData.getString(R.string.text_msg_error_orgfile), host.waitForToast());
        host.clickButton(R.string.text_btntext_ok);
        host.waitForToast();
        assertEquals(2, PhotoTest.pictures(folder("A")).length);
        assertFalse(folder("B").exists());

        host.appData.mCamMain.showEditMode(false, 0);
        host.idle();
        // The rename comes after leaving the convert screens and before openFiles lists the
        // folders, so the list shows Other.
        assertTrue(folder("A").renameTo(folder("Other")));
        openFiles(host, "Other");
        // No preset is named Other, so the camera's current preset is taken.
        assertEquals(host.appData.mProfileMgr.getCurrentProfileUid(), host.appData.mImageEditMgr.mCurrentProfileUid);

        // delete a picture, then its folder, from the long-press menus
        host.longClickRow(304);
        // Item 0 of a picture's long-press menu deletes that file.
        host.clickDialogItem(0);
        assertEquals(host.appData.getString(R.string.text_msg_delete_file), host.waitForToast());
        assertEquals(1, PhotoTest.pictures(folder("Other")).length);
        host.appData.mCamMain.backSetting();
        host.idle();
        // The folder row now reads Other; item 0 of its long-press menu deletes the whole folder.
        assertEquals("Other", host.rowItem(302).mText);
        host.longClickRow(302);
        host.clickDialogItem(0);
        assertEquals(host.appData.getString(R.string.text_msg_delete_dir), host.waitForToast());
        assertFalse(folder("Other").exists());
    }
}
