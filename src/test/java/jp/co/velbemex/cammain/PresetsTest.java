/*
 * Walks presets through their whole life: adding, editing name, naming rule and picture size,
 * picking, saving to profile.dat, reloading, editing and deleting. ProfileMgr holds the list and
 * the current preset. The settings rows clicked through AppHost change it, and a second
 * AppHost.start reads it back as a fresh start would. Private fields are reached with
 * AppHost.read. Other tests check the licence limit of two presets, safe folder names,
 * round-tripping frames, effects and cloud settings, and the thumbnail taken from the next preview
 * frame.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velbemex.android.presetcamera.R;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    /** Add, rename, naming rule and picture size, select, kept in profile.dat, edit, delete. */
    @Test
    public void presetJob() throws Exception {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        ProfileMgr presets = host.appData.mProfileMgr;

        // The title view's invalidation flag is cleared first, so wasInvalidated afterwards proves
        // that adding the preset redrew the title.
        android.view.View title = (android.view.View) AppHost.read(host.settings(), "mSettingTitleView");
        org.robolectric.Shadows.shadowOf(title).clearWasInvalidated();
        host.clickRow(21);
        // Row 21 both adds the preset and opens its settings at type 30.
        assertEquals(1, presets.size());
        assertEquals(30, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        assertTrue(org.robolectric.Shadows.shadowOf(title).wasInvalidated());

        host.clickRow(30);
        host.typeText(0, "Trip");
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Trip", presets.getCurrentProfile().mProfileName);

        // Row 32 opens a dialog with a prefix field and a list. List position 1 gives naming type
        // 2.
        host.clickRow(32);
        host.typeText(0, "img");
        ListView choices = (ListView) AppHost.read(host.appData.mDlgFactory, "mListView");
        choices.performItemClick(null, 1, 0);
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, presets.getCurrentProfile().mNamingType);
        assertEquals("img", presets.getCurrentProfile().mPrifix);

        // The first size offered is 1280x960, and the row's value text follows it.
        host.clickRow(31);
        host.clickDialogItem(0);
        assertEquals(1280, presets.getCurrentProfile().mPictureWidth);
        assertEquals("1280x960", host.rowItem(31).mTextValue);

        // back to the list, a second preset, then the first again
        host.saveAndBack();
        host.clickRow(21);
        assertEquals(2, presets.size());
        host.saveAndBack();
        // The uid is kept rather than the index, because the reloaded list is looked up by uid.
        int trip = presets.searchUidExistProfileName("Trip");
        host.clickRow(20);
        // Row 20 is the first preset in the list, and picking it makes its uid current.
        assertEquals(presets.get(0).mUID, presets.getCurrentProfileUid());

        // pause and start again: everything is read back from profile.dat
        host.controller.pause().stop();
        AppHost again = AppHost.start(AppHost.launcherIntent(), true);
        ProfileMgr read = again.appData.mProfileMgr;
        assertEquals(2, read.size());
        ProfileMgr.CamProfile kept = read.get(read.searchProfileIndex(trip));
        assertEquals("Trip", kept.mProfileName);
        assertEquals(2, kept.mNamingType);
        assertEquals("img", kept.mPrifix);
        assertEquals(1280, kept.mPictureWidth);

        // edit from the long-press menu, then delete the other preset
        again.longClickRow(20);
        again.clickDialogItem(0);
        assertEquals(30, again.appData.mCamMain.mSettingView.getCurrentSettingType());
        again.saveAndBack();
        int other = read.get(1).mUID;
        ListView list = (ListView) AppHost.read(again.settings(), "mListView");
        // The listener is called directly for position 1 and the looper is idled. Item 1 of the
        // resulting menu deletes that preset.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        again.idle();
        again.clickDialogItem(1);
        assertEquals(1, read.size());
        // searchProfileIndex gives -1 for a uid that is no longer in the list.
        assertEquals(-1, read.searchProfileIndex(other));
    }

    /** A camera that lists no focus modes still takes the preset's picture size. */
    @Test
    public void pictureSizeOnACameraWithoutFocusModes() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        android.hardware.Camera.Parameters params = host.camera().getParameters();
        // Removing the focus-mode list leaves a camera that reports no focus modes at all.
        params.remove("focus-mode-values");
        host.camera().setParameters(params);
        host.clickRow(21);
        host.clickRow(31);
        host.clickDialogItem(0);
        assertEquals(1280, host.camera().getParameters().getPictureSize().width);
        assertEquals(960, host.camera().getParameters().getPictureSize().height);
    }

    /** Two presets are free; a third needs the licence key and shows its message instead. */
    @Test
    public void thirdPresetNeedsTheLicenceKey() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        // Each pass adds a preset and returns to the list, leaving two.
        for (int i = 0; i < 2; i++) {
            host.clickRow(21);
            host.saveAndBack();
        }
        // The third add leaves the count at two and shows the licence-key message instead.
        host.clickRow(21);
        assertEquals(2, host.appData.mProfileMgr.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.dialogText().contains(host.appData.getString(R.string.text_licensemsg_key_preset)));
    }

    /** A name with characters a folder can't hold becomes a safe one that no folder uses yet. */
    @Test
    public void unsafeNamesBecomeFreeFolderNames() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        String root = host.appData.mAppSettings.getDataPath_Root(false);
        // "a/b*" loses the characters a folder can't hold and becomes "ab". Because folder "ab"
        // already exists, a 1 is appended.
        new File(root, "ab").mkdirs();
        assertEquals("ab1", host.appData.mProfileMgr.createSafeProfileName("a/b*"));
    }

    /** Frames, effect and cloud settings of a preset come back from profile.dat. */
    @Test
    public void profileRoundTrip() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        ProfileMgr.CamProfile preset = host.appData.mProfileMgr.getCurrentProfile();
        // Adds a frame made from the small text template, then sets its text and colour on the
        // stored object.
        preset.mCamFrameMgr.add(preset.mCamFrameMgr.create(host.appData.mProfileMgr.get_CamFrameTemplate(FramesTest.template(host, ProfileMgr.FRAMETYPE_SMALL, true))));
        preset.mCamFrameMgr.get(0).mText = "Hello";
        preset.mCamFrameMgr.get(0).mTextColor = 0xff112233;
        // HSV parameters 5, -20 and 40. After reloading they are read back by index, so
        // getParam(1) is -20 and getParam(2) is 40.
        host.appData.addCurrentEffect(EffectData.createParam_HSV(5, -20, 40));
        preset.mEnableDropbox = true;
        // Credentials for cloud service 1 are kept in ProfileMgr, outside the preset, and must
        // also survive the reload.
        host.appData.mProfileMgr.searchCloudService(1).mUsername = "me@example.com";
        host.appData.mProfileMgr.searchCloudService(1).mPassword = "secret1";
        // saveProfile reports success, and the next start reads the file it wrote.
        assertTrue(host.appData.saveProfile());

        AppHost again = AppHost.start(AppHost.launcherIntent(), true);
        ProfileMgr.CamProfile read = again.appData.mProfileMgr.get(0);
        assertEquals(1, read.mCamFrameMgr.size());
        assertEquals(ProfileMgr.FRAMETYPE_SMALL, read.mCamFrameMgr.get(0).mType);
        assertEquals("Hello", read.mCamFrameMgr.get(0).mText);
        assertEquals(0xff112233, read.mCamFrameMgr.get(0).mTextColor);
        EffectData.EffectParam effect = read.mEffectParamMgr.get(0);
        assertEquals(EffectData.EFFECTTYPE_HSV, effect.mType);
        assertEquals(-20, effect.getParam(1));
        assertEquals(40, effect.getParam(2));
        assertTrue(read.mEnableDropbox);
        assertEquals("me@example.com", again.appData.mProfileMgr.searchCloudService(1).mUsername);
        assertEquals("secret1", again.appData.mProfileMgr.searchCloudService(1).mPassword);
    }

    /** "Update thumbnail" saves the next preview frame as the preset's thumbnail. */
    @Test
    public void updateThumbnail() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        // The first preview frame writes the thumbnail, which is why delete succeeds. A new file
        // can therefore only come from the update.
        File thumb = new File(host.appData.mAppSettings.getThumbPath(host.appData.mProfileMgr.getCurrentProfile()));
        host.feedPreview(AppHost.testCard(640, 480));
        assertTrue(thumb.delete());
        // Row 39 arms the update. The thumbnail is written from the next frame fed in, and a toast
        // then confirms it.
        host.clickRow(39);
        host.feedPreview(AppHost.testCard(640, 480));
        assertEquals(host.appData.getString(R.string.text_msg_updatethumb), host.waitForToast());
        android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeFile(thumb.getPath());
        // The thumbnail is 160 wide, and the test card's red top-left corner survives into it.
        assertEquals(160, bmp.getWidth());
        assertTrue(android.graphics.Color.red(bmp.getPixel(20, 20)) > 200);
    }
}
