/*
 * Drives the camera activity's options menu, back key, ad banner, broadcast receiver and discard
 * path under Robolectric. AppHost starts the activity and pumps the main looper, and
 * PreviewTest.startOnCamera supplies a picked preset when a test needs the camera screen. After
 * each click or key press the tests call host.idle, so that posted dialogs and view switches have
 * run before the next assertion. menuItems rebuilds the menu from scratch on every call, so each
 * list shows only what the current screen puts in it.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.presetcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * Lets onPrepareOptionsMenu fill a new, empty RoboMenu and returns the item ids in menu order.
     * The menu is never reused, so the comparison in menuOfEachScreen sees exactly the items the
     * current screen adds.
     */
    static List<Integer> menuItems(AppHost host) {
        RoboMenu menu = new RoboMenu(host.activity);
        host.activity.onPrepareOptionsMenu(menu);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    /**
     * Lets 800 ms of looper time pass before pressing back. Without the wait, the press would be
     * the quick repeat that backKeySteps shows being ignored, and the screen would not change.
     */
    static void back(AppHost host) {
        host.idleFor(800);
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.idle();
    }

    /** The items of the camera, preset edit and preview screens; preview and exit. */
    @Test
    public void menuOfEachScreen() {
        AppHost host = PreviewTest.startOnCamera();
        assertEquals(List.of(19, 20, 21, 22, 51), menuItems(host));
        // Item 19 switches the settings view to type 30, and the menu then grows to six items, two
        // of which are kept from the camera screen.
        shadowOf(host.activity).clickMenuItem(19);
        host.idle();
        assertEquals(30, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        assertEquals(List.of(25, 23, 24, 27, 22, 51), menuItems(host));
        shadowOf(host.activity).clickMenuItem(25);
        host.idle();
        assertEquals(30, host.appData.mCamMain.getCurrentViewType());
        assertEquals(List.of(28, 22, 51), menuItems(host));
        shadowOf(host.activity).clickMenuItem(28);
        host.idle();
        // Item 28 only asks first. Confirming with the positive button is what brings the view
        // type back to 20.
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(20, host.appData.mCamMain.getCurrentViewType());
        // finish() marks the activity as finishing at once, so no idle is needed before the check.
        shadowOf(host.activity).clickMenuItem(21);
        assertTrue(host.activity.isFinishing());
    }

    /** Help asks first, then opens the help page; version info shows the version and its licence link. */
    @Test
    public void helpAndVersionInfo() {
        // Passing true starts past the EULA. StartTest shows that false leaves the EULA dialog
        // waiting.
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        shadowOf(host.activity).clickMenuItem(22);
        host.idle();
        // The help page is opened only after the confirmation dialog is accepted, which is why the
        // started intent is read after this click.
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        Intent help = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(host.appData.getString(R.string.url_help), help.getDataString());

        shadowOf(host.activity).clickMenuItem(51);
        host.idle();
        // The dialog text is passed as the failure message, so a failing run shows what the dialog
        // actually said.
        assertTrue(host.dialogText(), host.dialogText().contains("version 1.19"));
        List<TextView> texts = new ArrayList<>();
        // The licence link is found by matching its text among every TextView in the dialog's view
        // tree, and each match is clicked.
        AppHost.findAll(host.latestDialog().getWindow().getDecorView(), TextView.class, texts);
        for (TextView text : texts) {
            if (text.getText().toString().equals(host.appData.getString(R.string.text_licenseinfo))) {
                text.performClick();
            }
        }
        host.idle();
        assertTrue(host.appData.mCamMain.mLicenseDlgMgr.isDlg());
        // The licence dialog holds a WebView, and the shadow records the last URL it was asked to
        // load.
        WebView page = AppHost.find(host.latestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(host.appData.getString(R.string.url_licenseinfo), shadowOf(page).getLastLoadedUrl());
    }

    /** Back steps up one settings level at a time and finishes from the preset list; a quick second press is ignored. */
    @Test
    public void backKeySteps() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        // Row 21 adds a preset and opens it, and row 33 goes one level deeper to setting type 40.
        host.clickRow(21);
        host.clickRow(33);
        assertEquals(40, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        back(host);
        // This press follows the previous one with no wait, so it is ignored and the type stays at
        // 30.
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.idle();
        assertEquals(30, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        back(host);
        // Leaving the preset's settings asks for confirmation. Accepting it returns to the list at
        // type 20.
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals(20, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        assertFalse(host.activity.isFinishing());
        back(host);
        assertTrue(host.activity.isFinishing());
        // The camera key is still reported as handled after the activity has begun finishing.
        assertTrue(host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
    }

    /** While unlicensed the camera screen carries the ad banner. */
    @Test
    public void adBannerWhileUnlicensed() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        assertTrue(host.appData.mCamMain.mAdMgr.mShowAd);
        AdView ad = AppHost.find(host.activity.getWindow().getDecorView(), AdView.class);
        assertNotNull(ad);
        assertTrue(ad.getHeight() > 0);
    }

    /** A broadcast with extras to Receiver starts CamActivity in a new task. */
    @Test
    public void receiverStartsTheApp() {
        // An explicit broadcast to Receiver carrying the extra. Idling the main looper delivers it
        // before the started intent is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent()
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), Receiver.class))
                .putExtra("jp.co.velbemex.cammain.param", "x"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CamActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is tested as a bit, because the intent may carry other flags as
        // well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Leaving the preset edit screen by the menu: "discard" restores the backup taken on opening. */
    @Test
    public void discardRestoresTheBackup() {
        // The name is taken before the settings are opened, because opening them is when the
        // backup is made.
        AppHost host = PreviewTest.startOnCamera();
        String name = host.appData.mProfileMgr.getCurrentProfile().mProfileName;
        host.appData.mCamMain.mSettingButton.performClick();
        host.idle();
        host.clickRow(30);
        host.typeText(0, "Changed");
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("Changed", host.appData.mProfileMgr.getCurrentProfile().mProfileName);
        shadowOf(host.activity).clickMenuItem(27);
        host.idle();
        // In the dialog shown by item 27, the neutral button is the discard choice. It restores
        // the earlier name and leaves the settings.
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_NEUTRAL);
        assertEquals(name, host.appData.mProfileMgr.getCurrentProfile().mProfileName);
        assertFalse(host.appData.mCamMain.isShowSetting());
    }
}
