/*
 * Runs one session step by step and takes a screenshot after each step. Each printed path is the
 * absolute path of the PNG that AppHost.screenshot returns, so the order of the calls is the order
 * of the screens.
 */
package jp.co.velbemex.cammain;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: CamActivity from the launcher intent, with the host's part played
 * by AppHost. On the first run it accepts the EULA, adds a preset, picks it for the camera and
 * feeds preview frames; it saves a PNG of each screen it reaches and prints their paths. Not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // The tests pass true here, but this start passes false, and the first dialog it shows is
        // the one accepted below.
        AppHost host = AppHost.start(AppHost.launcherIntent(), false);
        System.out.println("screen: " + host.screenshot("1-eula").getAbsolutePath());
        host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        System.out.println("screen: " + host.screenshot("2-preset-list").getAbsolutePath());
        host.clickRow(21);
        // Gives the edit screen half a second to settle before its screenshot.
        host.idleFor(500);
        System.out.println("screen: " + host.screenshot("3-preset-edit").getAbsolutePath());
        host.saveAndBack();
        host.clickRow(20);
        // A frame has to be fed before the camera screen is captured.
        host.feedPreview(AppHost.testCard(640, 480));
        System.out.println("screen: " + host.screenshot("4-camera").getAbsolutePath());
    }
}
