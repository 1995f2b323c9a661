/*
 * Covers the first launch. Accepting the EULA through AppHost.start reaches the preset list with
 * no licence types granted and records the acceptance; declining it finishes the activity.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartReachesPresetListUnlicensed() throws Exception {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        CamMain camMain = host.appData.mCamMain;
        assertNotNull(camMain);
        assertEquals(2, camMain.mInitApp);
        assertTrue(camMain.isShowSetting());
        assertEquals(20, camMain.mSettingView.getCurrentSettingType());
        assertNotNull(camMain.mShutterButton);
        assertNotNull(camMain.mSettingButton);
        // None of the four licence types is granted on a fresh start.
        for (int type : new int[] {100, 200, 300, 500}) {
            assertFalse(host.appData.mAppLicenseMgr.isLicensed(type));
        }
        // Starting with true accepts the EULA, which ProfileMgr records as 1.
        assertEquals(1, host.appData.mProfileMgr.mAcceptEula);
    }

    @Test
    public void decliningTheEulaFinishes() {
        // With false the EULA dialog stays up, and its negative button finishes the activity.
        AppHost host = AppHost.start(AppHost.launcherIntent(), false);
        assertTrue(host.appData.mCamMain.mLicenseDlgMgr.isDlg());
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(host.activity.isFinishing());
    }
}
