/*
 * Drives CamActivity under Robolectric as a device and a user would. Shadow classes stand in for
 * the device's native heap, explicit broadcasts and a camera that delivers frames and JPEG photos.
 * start builds the activity with free space and the installed apps in place, then plays the
 * surface callbacks so the camera and effect views come up. Instance methods perform user actions
 * such as taps, dialog buttons, settings rows, shutter presses and template picks, and each one
 * runs the main looper afterwards. step and waitForToast pair up so that only toasts raised after
 * an action count. Private fields are reached by name through reflection with read and call.
 */
package jp.co.velbemex.cammain;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the host's part (what Android and a device would do) for a run or a test, from the
 * launcher start of CamActivity: activities that no installed app has can't be started (the
 * licence key packages are not installed), a browser and the market app, explicit broadcasts, the
 * surface callbacks, a camera with real size lists and preview frames, free space and native heap,
 * and time.
 */
public class AppHost {

    /** android.os.Debug's native-heap figures, which Robolectric leaves at 0: the JVM's memory. */
    @Implements(Debug.class)
    public static class ShadowNativeHeap {
        @Implementation
        protected static long getNativeHeapFreeSize() {
            // Free memory in the JVM heap stands in for the native heap's free size.
            return Runtime.getRuntime().freeMemory();
        }

        @Implementation
        protected static long getNativeHeapSize() {
            // The JVM's total heap stands in for the native heap's size.
            return Runtime.getRuntime().totalMemory();
        }
    }

    /**
     * An explicit broadcast reaches only the receiver that it names, a new instance of its class,
     * as Android makes for a manifest receiver; Robolectric hands it to every matching receiver.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowExplicitBroadcast extends ShadowContextImpl {
        @org.robolectric.annotation.RealObject
        private android.content.Context realContext;

        @Implementation
        @Override
        protected void sendBroadcast(final Intent intent) {
            // A broadcast that names no component takes the usual shadow path to the registered
            // receivers.
            if (intent.getComponent() == null) {
                super.sendBroadcast(intent);
                return;
            }
            // Delivery is posted to the main looper, so the receiver runs on a later idle and not
            // inside sendBroadcast, the same way as on a device.
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The named class needs a no-argument constructor. Any reflection failure
                        // is rethrown and fails the run at the idle that delivers it.
                        android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance();
                        receiver.onReceive(realContext.getApplicationContext(), intent);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }

    /** The picture the camera sees when it takes a photo. */
    public static Bitmap sPhotoScene = testCard(640, 480);

    /**
     * Robolectric's camera hands takePicture an empty JPEG; a real one hands a JPEG of what it
     * sees, at the picture size, after the shutter.
     */
    @Implements(Camera.class)
    public static class ShadowPhotoCamera extends ShadowCamera {
        @org.robolectric.annotation.RealObject
        private Camera realCamera;
        /**
         * Holds the one pending one-shot callback, or null when none is waiting.
         */
        private Camera.PreviewCallback oneShot;

        /** A one-shot request gets the next frame only, as on a device. */
        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            // A newer request replaces one that has not yet been served.
            oneShot = callback;
        }

        /** Hands the frame to a pending one-shot request; false when none is waiting. */
        public boolean deliverFrame(byte[] frame) {
            Camera.PreviewCallback callback = oneShot;
            // The request is cleared before the callback runs, so a callback that asks again waits
            // for the next frame.
            oneShot = null;
            if (callback != null) {
                callback.onPreviewFrame(frame, realCamera);
            }
            return callback != null;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            // The picture size is read from the camera's current parameters; showSurfaces sets it
            // to 640x480.
            Camera.Size size = getParameters().getPictureSize();
            final byte[] data = AppHost.jpeg(Bitmap.createScaledBitmap(sPhotoScene, size.width, size.height, true));
            // Posting the JPEG callback makes it run after takePicture has returned, on the next
            // idle of the main looper.
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    jpeg.onPictureTaken(data, realCamera);
                }
            });
        }
    }

    public final ActivityController<CamActivity> controller;
    public final CamActivity activity;
    public final AppData appData;

    private AppHost(ActivityController<CamActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        // The AppData object is taken from the activity's private field.
        this.appData = (AppData) read(activity, "mAppData");
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static void setFreeSpace(long bytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Starts CamActivity as the launcher or another app would, up to its first screen. */
    public static AppHost start(Intent intent, boolean acceptEula) {
        // 1L<<32 bytes is 4 GiB, which becomes 1048576 blocks of 4096 bytes for each of the three
        // counts.
        setFreeSpace(1L << 32);
        installDeviceApps();
        // setup() takes the activity through create, start and resume and makes it visible before
        // the surfaces are played.
        AppHost host = new AppHost(Robolectric.buildActivity(CamActivity.class, intent).setup());
        host.showSurfaces();
        // The licence dialog is accepted only when the app is showing it.
        if (acceptEula && host.appData.mCamMain.mLicenseDlgMgr.isDlg()) {
            host.clickDialog(host.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        }
        return host;
    }

    /**
     * As on a device, only installed apps' activities start: the app's own, a browser for file
     * pages and the market app. The licence key packages are not installed.
     */
    public static void installDeviceApps() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // With this check on, starting an activity that no installed app can handle throws, as it
        // would on a device.
        shadowOf(app).checkActivities(true);
        android.content.ComponentName browser = new android.content.ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        // One ACTION_VIEW filter on the browser accepts both the file and market schemes.
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Lets the app build its views, as the window and camera surfaces would. */
    public void showSurfaces() {
        // The first idle runs the work the app has posted, so CamMain and its views exist before
        // they are read.
        idle();
        CamView camView = appData.mCamMain == null ? null : appData.mCamMain.mCamView;
        if (camView != null) {
            // surfaceCreated runs before camera() reads CamView's camera field.
            camView.surfaceCreated(camView.getHolder());
            Camera.Parameters params = camera().getParameters();
            // The supported lists are set as the comma-separated strings that Camera.Parameters
            // parses for its size and focus getters.
            params.set("preview-size-values", "640x480,320x240");
            params.set("picture-size-values", "1280x960,640x480");
            params.set("focus-mode-values", "auto");
            params.setPreviewSize(640, 480);
            params.setPictureSize(640, 480);
            camera().setParameters(params);
            // surfaceChanged comes after the parameters are set, so the app reads the new sizes
            // and lists.
            camView.surfaceChanged(camView.getHolder(), PixelFormat.OPAQUE, camView.getWidth(), camView.getHeight());
            EffectView effectView = appData.mCamMain.mEffectView;
            effectView.surfaceCreated(effectView.getHolder());
            effectView.surfaceChanged(effectView.getHolder(), PixelFormat.OPAQUE, effectView.getWidth(), effectView.getHeight());
        }
        idle();
    }

    public Camera camera() {
        return (Camera) read(appData.mCamMain.mCamView, "mCamera");
    }

    public ShadowCamera shadowCamera() {
        return shadowOf(camera());
    }

    /** Runs what the main looper has due, then waits out the code's wall-clock waits. */
    public void idle() {
        // Runs only the tasks that are due now; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each round sleeps 20 ms of real time and moves the looper clock 20 ms, so waits on either
     * clock go forward together. idleFor(50) makes at least three rounds.
     */
    public void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Streams NV21 frames of the picture at the preview size, as a camera does, until the app has
     * taken one past its pause window, and lets the app finish with it.
     */
    public void feedPreview(Bitmap picture) {
        CamView camView = appData.mCamMain.mCamView;
        Camera.Size size = camera().getParameters().getPreviewSize();
        // The frame is built once at the preview size and handed out again in every round.
        byte[] frame = nv21(Bitmap.createScaledBitmap(picture, size.width, size.height, false));
        ShadowPhotoCamera shadow = (ShadowPhotoCamera) org.robolectric.shadow.api.Shadow.extract(camera());
        // Gives up after ten seconds of wall time even if no frame was taken.
        long end = System.currentTimeMillis() + 10000;
        boolean taken = false;
        while (!taken && System.currentTimeMillis() < end) {
            idleFor(50);
            // The ready state is read before the frame is handed over, so a frame delivered while
            // a stop request is executing does not end the loop.
            boolean ready = !camView.isReqStopreviewExecuting();
            // A frame is offered in every round, so the app keeps receiving frames until one lands
            // while it is ready.
            taken = shadow.deliverFrame(frame) && ready;
        }
        // The preview workers are allowed to finish before the screen is drawn, so the drawing
        // shows the processed frame.
        awaitPreviewThreads();
        drawScreen();
    }

    /** Lets the app's preview workers finish with their frames. */
    public void awaitPreviewThreads() {
        // Every live thread of the preview worker class is joined, waiting at most ten seconds for
        // each.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PicDataBuf.UpdatePreviewThread) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        idle();
    }

    /** Presses the shutter and waits until the photo is saved and the buttons are back. */
    public void takePhoto() {
        // The step is marked before the press, so a toast raised by taking the photo counts as
        // this step's answer.
        step();
        appData.mCamMain.mShutterButton.performClick();
        long end = System.currentTimeMillis() + 20000;
        do {
            idleFor(100);
        } while (appData.mCamMain.mExecuteTaking && System.currentTimeMillis() < end);
        idle();
    }

    /** Draws the window once, as the screen would after the app invalidated it. */
    public Bitmap drawScreen() {
        View decor = activity.getWindow().getDecorView();
        // Width and height are raised to at least 1, because a bitmap cannot be created with a
        // zero size before layout.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        return bmp;
    }

    public static byte[] nv21(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // One luma byte per pixel plus one chroma pair for every 2x2 block: 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bmp.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // The luma plane is stored row by row at the front of the array.
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Only even rows and even columns write chroma, so each 2x2 block takes the colour
                // of its top-left pixel.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // The chroma rows begin after the luma plane, one row of w bytes for every two
                    // pixel rows, with V before U as NV21 orders them. Pixel (2,4) writes V at
                    // w*h+2*w+2 and U just after it.
                    out[w * h + (y >> 1) * w + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[w * h + (y >> 1) * w + x + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    public static byte[] jpeg(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** A picture of four coloured quarters, as a camera would see a test card. */
    public static Bitmap testCard(int w, int h) {
        // The card has red at the top-left, green at the top-right, blue at the bottom-left and
        // white at the bottom-right, so orientation and colour errors both show.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.RED);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.GREEN);
        canvas.drawRect(w / 2, 0, w, h / 2, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, h / 2, w / 2, h, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(w / 2, h / 2, w, h, paint);
        return bmp;
    }

    public SettingListViewMgr settings() {
        return appData.mCamMain.mSettingView.mSettingListViewMgr;
    }

    /** The index of the settings row of the type, -1 for none. */
    public int row(int type) {
        // Reads the settings manager's private list of rows; the index it returns is the ListView
        // position.
        java.util.List<?> items = (java.util.List<?>) read(settings(), "mItemList");
        for (int i = 0; i < items.size(); i++) {
            if (((SettingListViewMgr.ItemBean) items.get(i)).mType == type) {
                return i;
            }
        }
        return -1;
    }

    public SettingListViewMgr.ItemBean rowItem(int type) {
        // A type with no row gives index -1, and get(-1) then throws.
        return (SettingListViewMgr.ItemBean) ((java.util.List<?>) read(settings(), "mItemList")).get(row(type));
    }

    /** Taps the settings row of the type that shows the text. */
    public void clickRow(int type, String text) {
        java.util.List<?> items = (java.util.List<?>) read(settings(), "mItemList");
        android.widget.ListView list = (android.widget.ListView) read(settings(), "mListView");
        for (int i = 0; i < items.size(); i++) {
            SettingListViewMgr.ItemBean item = (SettingListViewMgr.ItemBean) items.get(i);
            if (item.mType == type && text.equals(item.mText)) {
                // The click goes through the ListView's item listener with no row view, only the
                // position.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // No row of that type showing that text fails the test.
        throw new AssertionError("no row " + type + " " + text);
    }

    /** Presses the button with the text among the app's control rows. */
    public void clickButton(int textId) {
        // The step is marked first, so only toasts that follow this press count.
        step();
        java.util.List<android.widget.Button> buttons = new java.util.ArrayList<>();
        findAll(activity.getWindow().getDecorView(), android.widget.Button.class, buttons);
        for (android.widget.Button button : buttons) {
            // isShown skips buttons in hidden rows or screens. The label is compared with the
            // string resource, so the text must match it exactly.
            if (button.isShown() && button.getText().toString().equals(appData.getString(textId))) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + appData.getString(textId));
    }

    private int toastsRead = 0;

    /** Toasts from before a step are not its answer. */
    private void step() {
        // Stores how many toasts have been shown so far; waitForToast waits for the count to rise
        // above it.
        toastsRead = org.robolectric.shadows.ShadowToast.shownToastCount();
    }

    /** Waits for the next toast since the last step, as a person would for the app's answer. */
    public String waitForToast() {
        long end = System.currentTimeMillis() + 20000;
        // Waits at most twenty seconds of wall time.
        while (org.robolectric.shadows.ShadowToast.shownToastCount() <= toastsRead && System.currentTimeMillis() < end) {
            idleFor(100);
        }
        // When no new toast came, this still returns the text of the latest one, or null if there
        // has never been a toast.
        toastsRead = org.robolectric.shadows.ShadowToast.shownToastCount();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Taps the settings row of the type, as a finger would. */
    public void clickRow(int type) {
        android.widget.ListView list = (android.widget.ListView) read(settings(), "mListView");
        // A type with no row clicks position -1.
        list.performItemClick(null, row(type), 0);
        idle();
    }

    public void longClickRow(int type) {
        step();
        android.widget.ListView list = (android.widget.ListView) read(settings(), "mListView");
        // The long-click listener is called directly, with no row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(type), 0);
        idle();
    }

    /** Leaves the preset edit screen, keeping the edits in the save/discard dialog. */
    public void saveAndBack() {
        // Leaving the preset edit screen opens the save dialog, and its positive button keeps the
        // edits.
        appData.mCamMain.backSetting();
        idle();
        clickDialog(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Types into the open DlgFactory dialog's text box. */
    public void typeText(int index, String text) {
        ((android.widget.EditText[]) read(appData.mDlgFactory, "mEditTextList"))[index].setText(text);
    }

    /** All the text that the latest dialog shows. */
    public String dialogText() {
        StringBuilder sb = new StringBuilder();
        // Reads whichever dialog was shown last, so it must be called while that dialog is still
        // the one of interest.
        collectText(latestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        // Buttons and edit boxes are TextViews too, so their text is collected as well, in
        // depth-first order with one line each.
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectText(((android.view.ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    public void clickDialogItem(int index) {
        // The shadow clicks the list item at that position of the latest AlertDialog.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(index);
        idle();
    }

    public Dialog latestDialog() {
        // This is the dialog shown most recently; it may already have been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    public void clickDialog(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Runs the work that the click posted.
        idle();
    }

    /**
     * Saves the screen as a PNG under target/screens/. The camera layer is a surface: where it
     * sits, the screen shows the effect view's media-overlay surface beneath it.
     */
    public File screenshot(String name) throws Exception {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int i = 0; i < content.getChildCount(); i++) {
            View layer = content.getChildAt(i);
            CamView camView = appData.mCamMain == null ? null : appData.mCamMain.mCamView;
            // Only a layer that is CamView's direct parent is skipped; every other layer is drawn
            // in child order.
            if (camView == null || camView.getParent() != layer) {
                layer.draw(canvas);
            }
        }
        // Only the latest dialog is drawn, and only while it is still showing.
        for (Dialog dialog : new Dialog[] {latestDialog()}) {
            if (dialog != null && dialog.isShowing()) {
                View decor = dialog.getWindow().getDecorView();
                // The dialog is drawn centred on the screen, as a dialog window would sit.
                canvas.translate((bmp.getWidth() - decor.getWidth()) / 2f, (bmp.getHeight() - decor.getHeight()) / 2f);
                decor.draw(canvas);
            }
        }
        // The path is relative to the working directory of the run.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the picker's block of the frame or effect template with the id, in whichever tab. */
    public void tapTemplate(int id) {
        java.util.List<FrameTemplateView> pickers = new java.util.ArrayList<>();
        findAll(latestDialog().getWindow().getDecorView(), FrameTemplateView.class, pickers);
        for (FrameTemplateView picker : pickers) {
            // The picker's private methods are reached by name because they are not public.
            int num = (Integer) call(picker, "getItemNum", new Class<?>[0]);
            int numx = (Integer) call(picker, "getNumX", new Class<?>[0]);
            for (int i = 0; i < num; i++) {
                FrameTemplateData.OneItem item = (FrameTemplateData.OneItem) call(picker, "getItem", new Class<?>[] {int.class}, i);
                // Dummy items carry ids too, so they are skipped so that the tap lands on a real
                // block.
                if (item.mId == id && !picker.mFrameTemplateData.isItemTypeDummy(item.mType)) {
                    android.graphics.Rect block = new android.graphics.Rect();
                    // Items fill the grid row by row: with numx 4, item 6 is at column 2, row 1.
                    call(picker, "getBlockRect", new Class<?>[] {int.class, int.class, android.graphics.Rect.class, android.graphics.Rect.class}, i % numx, i / numx, block, null);
                    // A down and an up at the block centre with no move in between form a tap.
                    picker.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, block.centerX(), block.centerY(), 0));
                    picker.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, block.centerX(), block.centerY(), 0));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no template " + id);
    }

    public static <T> T find(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        findAll(view, type, found);
        // Returns the first match in a depth-first walk, in which a parent comes before its
        // children.
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T> void findAll(View view, Class<T> type, java.util.List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                findAll(((android.view.ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    public static Object call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared by the object's own class, not
            // inherited ones. setAccessible lets private ones be called.
            java.lang.reflect.Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object read(Object target, String name) {
        try {
            // As with call, the field must be declared on the object's own class; private fields
            // are allowed.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
