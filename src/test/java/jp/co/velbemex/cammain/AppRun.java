package jp.co.velbemex.cammain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: CamActivity from the launcher intent, with the host's part played
 * by AppHost. It saves a PNG of each screen it reaches and prints their paths. Not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start(AppHost.launcherIntent(), false);
        System.out.println("screen: " + host.screenshot("1-eula").getAbsolutePath());
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        System.out.println("screen: " + host.screenshot("2-preset-list").getAbsolutePath());
        host.appData.mCamMain.showSetting(false, 0);
        host.idle();
        host.feedPreview(AppHost.testCard(640, 480));
        System.out.println("screen: " + host.screenshot("3-camera").getAbsolutePath());
    }
}
