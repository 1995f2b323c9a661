/*
 * Exercises a preset's effect settings through the UI. startOnEffectList opens the effect list and
 * checks the setting type. Each test then picks from the template picker and reads the result back
 * from the current profile's effect list.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.util.List;

import jp.co.velbemex.android.presetcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectSettingTest {

    static AppHost startOnEffectList() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        host.clickRow(35);
        assertEquals(100, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        return host;
    }

    /** Pick HSV in the picker, set its brightness and saturation in the slider dialog. */
    @Test
    public void effectJob() {
        AppHost host = startOnEffectList();
        EffectData.EffectParam effect;
        host.clickRow(56);
        host.tapTemplate(2);
        // Template 2 sets sepia as the first effect.
        assertEquals(EffectData.EFFECTTYPE_SEPIA, host.appData.mProfileMgr.getCurrentProfile().mEffectParamMgr.get(0).mType);

        host.clickRow(56);
        host.tapTemplate(5);
        effect = host.appData.mProfileMgr.getCurrentProfile().mEffectParamMgr.get(0);
        assertEquals(EffectData.EFFECTTYPE_HSV, effect.mType);
        // A second pick replaces the effect at index 0 rather than adding one, so the count stays
        // 1.
        assertEquals(1, host.appData.mProfileMgr.getCurrentProfile().mEffectParamMgr.size());

        host.clickRow(55);
        // AppHost.read fetches the slider dialog's list by field name; entries 0 and 1 are its
        // first two sliders.
        List<?> sliders = (List<?>) AppHost.read(host.appData.mDlgFactory, "mEffectParamValueList");
        ((android.widget.SeekBar) AppHost.read(sliders.get(0), "mSeekBar")).setProgress(40);
        ((android.widget.SeekBar) AppHost.read(sliders.get(1), "mSeekBar")).setProgress(150);
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Each slider stores its progress minus 100: slider 0 at 40 gives param 2 = -60, and
        // slider 1 at 150 gives param 1 = 50.
        assertEquals(-60, effect.getParam(2));
        assertEquals(50, effect.getParam(1));
    }

    /** An effect of the filter pack is not set without its licence; its message shows. */
    @Test
    public void lockedEffectShowsItsMessage() {
        AppHost host = startOnEffectList();
        host.clickRow(56);
        host.tapTemplate(9);
        // Template 9 is locked: the effect list stays empty and only the licence message appears.
        assertEquals(0, host.appData.mProfileMgr.getCurrentProfile().mEffectParamMgr.size());
        assertTrue(host.dialogText().contains(host.appData.getString(R.string.text_licensemsg_filter)));
    }
}
