/*
 * Tests a preset's frame list through the UI. template scans the profile manager's frame templates
 * for one of a given type and licence state. Frames are then added from the picker, edited through
 * their rows and dialogs, and deleted. The results are read from the current profile's
 * CamFrameMgr, whose index order follows the order of adding.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.velbemex.cammain.ProfileMgr.CamFrameMgr.CamFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /** The first template of the type whose licence the app holds (or lacks). */
    static int template(AppHost host, int type, boolean licensed) {
        ProfileMgr presets = host.appData.mProfileMgr;
        // Templates are read by index until get_CamFrameTemplate returns null; the first match
        // wins, so the result follows template order.
        for (int i = 0; presets.get_CamFrameTemplate(i) != null; i++) {
            CamFrame t = presets.get_CamFrameTemplate(i);
            if (t.mType == type && host.appData.mAppLicenseMgr.isLicensed(t.mLicenseState) == licensed) {
                return i;
            }
        }
        // Fails the test by name when no template fits, rather than adding a wrong frame.
        throw new AssertionError("no template of type " + type);
    }

    static AppHost startOnFrameList() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        host.clickRow(33);
        return host;
    }

    static void addFrame(AppHost host, int template) {
        host.clickRow(51);
        host.tapTemplate(template);
    }

    /** Add a big frame and a small one from the picker, set its text, size and colours, delete. */
    @Test
    public void frameJob() {
        AppHost host = startOnFrameList();
        ProfileMgr.CamFrameMgr frames = host.appData.mProfileMgr.getCurrentProfile().mCamFrameMgr;
        addFrame(host, template(host, ProfileMgr.FRAMETYPE_BIG, true));
        addFrame(host, template(host, ProfileMgr.FRAMETYPE_SMALL, true));
        // New frames are appended, so the big one added first sits at index 0.
        assertEquals(2, frames.size());
        assertEquals(ProfileMgr.FRAMETYPE_BIG, frames.get(0).mType);
        assertEquals(ProfileMgr.FRAMETYPE_SMALL, frames.get(1).mType);

        // the small frame's text and its size: its row is the second frame row
        ListView list = (ListView) AppHost.read(host.settings(), "mListView");
        // host.row gives a list position, which is what performItemClick takes.
        list.performItemClick(null, host.row(50) + 1, 0);
        host.idle();
        assertEquals(70, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        host.clickRow(73);
        host.typeText(0, "Hello");
        ListView sizes = (ListView) AppHost.read(host.appData.mDlgFactory, "mListView");
        // Position 2 in the size list stores size type 3.
        sizes.performItemClick(null, 2, 0);
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Hello", frames.get(1).mText);
        assertEquals(3, frames.get(1).mTextSizeType);

        // text colour from the palette, shadow colour from the sliders
        host.clickRow(74);
        host.latestDialog().findViewById(R.id.view1).performClick();
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The palette's view1 gives 200,30,30, and the colour shows both on the frame and in row
        // 74's value.
        assertEquals(Color.rgb(200, 30, 30), frames.get(1).mTextColor);
        assertEquals(Color.rgb(200, 30, 30), host.rowItem(74).mValue);
        host.clickRow(75);
        ((android.widget.SeekBar) host.latestDialog().findViewById(R.id.seekBarR)).setProgress(0);
        ((android.widget.SeekBar) host.latestDialog().findViewById(R.id.seekBarG)).setProgress(0);
        ((android.widget.SeekBar) host.latestDialog().findViewById(R.id.seekBarB)).setProgress(255);
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // R 0, G 0, B 255 gives Color.BLUE, 0xff0000ff.
        assertEquals(Color.BLUE, frames.get(1).mTextShadowColor);

        // delete the big frame from its submenu
        host.appData.mCamMain.backSetting();
        host.idle();
        // Back on the frame list, row 50 is the big frame at index 0; deleting it moves the small
        // frame down to index 0.
        host.longClickRow(50);
        host.clickDialogItem(0);
        assertEquals(1, frames.size());
        assertEquals(ProfileMgr.FRAMETYPE_SMALL, frames.get(0).mType);
    }

    /** A frame of a pack the app holds no licence for is not added; its message leads to the market. */
    @Test
    public void lockedFramePackShowsItsMessage() {
        AppHost host = startOnFrameList();
        // Passing false picks a stamp template whose licence the app lacks.
        addFrame(host, template(host, ProfileMgr.FRAMETYPE_STAMP, false));
        assertEquals(0, host.appData.mProfileMgr.getCurrentProfile().mCamFrameMgr.size());
        assertTrue(host.dialogText().contains(host.appData.getString(R.string.text_licensemsg_frame)));
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        android.content.Intent market = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        // The positive button starts a market search for the app's package.
        assertEquals("market://search?q=jp.co.velbemex.android.presetcamera", market.getDataString());
    }
}
