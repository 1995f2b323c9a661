/*
 * Runs the app's home-screen widgets end to end under Robolectric. Widgets of four sizes are
 * created through the shadow AppWidgetManager, and their drawn frames are read back as files from
 * the app's widget folder. A tap's started intent is handed to AppHost to run the app, and the
 * saved widget list is reloaded from storage to check what the app recorded. The helpers reload
 * the files and the list on each call, so each assertion sees what the app last wrote.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import jp.co.velbemex.android.presetcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    static Bitmap widgetImage(int id) {
        // Each widget's picture is a file named with its id and an underscore, so id 3 matches
        // "3_..." but not "31_...". Exactly one such file must exist per widget.
        File[] files = new File(AppSettings.getDataPath_Root(false) + ".widget").listFiles((d, n) -> n.startsWith(id + "_"));
        assertEquals(1, files.length);
        return BitmapFactory.decodeFile(files[0].getPath());
    }

    static ThisAppWidgetProfileMgr.WidgetInfo entry(Context context, int id) {
        ThisAppWidgetProfileMgr widgets = new ThisAppWidgetProfileMgr();
        widgets.load(context);
        // searchById gives the entry's index in the reloaded list, and get turns that index into
        // the entry.
        return widgets.get(widgets.searchById(id));
    }

    /** The launcher taps the widget: the activity intent that its PendingIntent starts. */
    static Intent tap(ShadowAppWidgetManager manager, int id) {
        // Clicking the image view fires the PendingIntent the provider set on it.
        // getNextStartedActivity then takes that intent off Robolectric's queue, so each tap uses
        // up exactly one intent.
        manager.getViewFor(id).findViewById(R.id.imageView1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Add one of each size, tap 2x1 and link a preset, its picture and name, tap again, remove. */
    @Test
    public void widgetJob() {
        Context context = RuntimeEnvironment.getApplication();
        // 1L << 32 is 4294967296 bytes, that is 4 GiB, set before any widget is created.
        AppHost.setFreeSpace(1L << 32);
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));
        int w11 = manager.createWidget(ThisAppWidgetProviderSize11.class, R.layout.widgetlayout11);
        int w12 = manager.createWidget(ThisAppWidgetProviderSize12.class, R.layout.widgetlayout12);
        int w21 = manager.createWidget(ThisAppWidgetProviderSize21.class, R.layout.widgetlayout21);
        int w22 = manager.createWidget(ThisAppWidgetProviderSize22.class, R.layout.widgetlayout22);
        // The 1x1 widget is left out of the pixel checks and is checked only by its saved layout
        // id.
        for (int id : new int[] {w12, w21, w22}) {
            Bitmap frame = widgetImage(id);
            // Row 1 at the middle column must be clearly blue, with blue above red by more than
            // 80. The point a third of the way in must be fully transparent while no preset is
            // linked.
            int border = frame.getPixel(frame.getWidth() / 2, 1);
            assertTrue(Color.blue(border) > Color.red(border) + 80);
            assertEquals(0, Color.alpha(frame.getPixel(frame.getWidth() / 3, frame.getHeight() / 3)));
        }
        assertEquals(R.layout.widgetlayout11, entry(context, w11).mLayoutId);

        // first tap: no preset linked, the preset list opens; a new preset links to the widget
        AppHost host = AppHost.start(tap(manager, w21), true);
        assertEquals(2, host.appData.mExecutedType);
        assertEquals(20, host.appData.mCamMain.mSettingView.getCurrentSettingType());
        host.clickRow(21);
        host.clickRow(30);
        // Types the name "A" into the first text field and then confirms the dialog with its
        // positive button.
        host.typeText(0, "A");
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        // A 640 x 480 test card fed as the camera preview gives the new preset a picture.
        host.feedPreview(AppHost.testCard(640, 480));
        host.saveAndBack();
        host.clickRow(20, "A");
        int uid = host.appData.mProfileMgr.getCurrentProfileUid();
        // Choosing preset "A" must already have written its uid into the saved widget entry,
        // before the app is closed.
        assertEquals(uid, entry(context, w21).mUID);
        // back on the widget's camera screen finishes the app, which saves and redraws the widget
        host.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        // idle runs the work posted by the back key, so the finish has taken effect before
        // isFinishing is read.
        host.idle();
        assertTrue(host.activity.isFinishing());
        host.controller.pause().stop().destroy();
        host.idle();
        // The name is checked only after destroy, because the saved text and the redrawn picture
        // appear once the app has finished.
        assertEquals("A", entry(context, w21).mText);
        Bitmap linked = widgetImage(w21);
        assertEquals(214, linked.getWidth());
        assertEquals(104, linked.getHeight());
        // Any alpha at (60, 60) is taken as the preset's picture drawn inside the frame, where the
        // unlinked frame was transparent.
        int photo = linked.getPixel(60, 60);
        assertTrue(Color.alpha(photo) > 0);

        // second tap: the camera opens on the linked preset directly
        AppHost again = AppHost.start(tap(manager, w21), true);
        // With a preset linked, the setting view stays hidden and the linked preset is the current
        // one.
        assertFalse(again.appData.mCamMain.isShowSetting());
        assertEquals(uid, again.appData.mProfileMgr.getCurrentProfileUid());

        // remove the 1x2 widget: Android tells its provider
        new ThisAppWidgetProviderSize12().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w12));
        // The instance initializer loads the list; -1 means no entry holds that id any more.
        assertEquals(-1, new ThisAppWidgetProfileMgr() {{ load(context); }}.searchById(w12));
        // Deleting one id leaves the other widgets' entries in place.
        assertNotNull(entry(context, w22));
    }
}
