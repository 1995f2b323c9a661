/*
 * Checks the app's Dropbox and Evernote uploads end to end against local services. setUp writes
 * one account into each service's folder and points the app at them through system properties.
 * tearDown stops the Evernote service and clears every property it set. The helpers drive the UI
 * in a fixed order: open an account dialog from a menu item, type user and password, confirm, then
 * wait for the Dropbox login. Each test then reads its result from toasts, the managers' fields
 * and the files the services wrote.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evernote.stub.EvernoteService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import jp.co.velbemex.android.presetcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * The one account written to both services; a refused login uses other values.
     */
    static final String USER = "me@example.com";
    static final String PASSWORD = "secret1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These folders are made fresh for each test under the TemporaryFolder rule, which deletes
     * them afterwards, so one test's uploads never show in another.
     */
    File dropbox;
    File evernote;
    EvernoteService service;

    /** Both stand-ins know one account; the app's checks of the web reach a loopback server. */
    @Before
    public void setUp() throws Exception {
        dropbox = folder.newFolder("dropbox");
        evernote = folder.newFolder("evernote");
        for (File dir : new File[] {dropbox, evernote}) {
            try (FileWriter out = new FileWriter(new File(dir, "accounts.properties"))) {
                // Properties.load drops a backslash before an ordinary character, so the key reads
                // back as USER.
                out.write(USER.replace("@", "\\@") + "=" + PASSWORD + "\n");
            }
        }
        System.setProperty("dropbox.stub.dir", dropbox.getPath());
        System.setProperty("evernote.stub.dir", evernote.getPath());
        service = EvernoteService.start();
        System.setProperty("evernote.stub.url", service.url());
        // Plain HTTP from the JVM goes through the Evernote service's port as a proxy;
        // refusedAccountAndNoNetwork later moves this to a closed port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
    }

    @After
    public void tearDown() {
        service.stop();
        // Clears the same five keys that setUp sets, so none of them outlives the test.
        for (String key : new String[] {"dropbox.stub.dir", "evernote.stub.dir", "evernote.stub.url", "http.proxyHost", "http.proxyPort"}) {
            System.clearProperty(key);
        }
    }

    /**
     * The menu id picks which account dialog opens; text field 0 takes the user, field 1 the
     * password, and the positive button confirms.
     */
    static void enterAccount(AppHost host, int menuId, String user, String password) {
        Shadows.shadowOf(host.activity).clickMenuItem(menuId);
        host.idle();
        host.typeText(0, user);
        host.typeText(1, password);
        host.clickDialog(host.latestDialog(), android.app.AlertDialog.BUTTON_POSITIVE);
    }

    static void waitForLogin(AppHost host) {
        // Polls for up to 5 s, idling 50 ms at a time so queued work can run; on timeout it
        // returns without failing and leaves the report to the caller's asserts.
        long end = System.currentTimeMillis() + 5000;
        while (!host.appData.mDropboxMgr.isLoggedIn() && System.currentTimeMillis() < end) {
            host.idleFor(50);
        }
    }

    /** Login from the account dialog keeps the keys; a new start logs in with them; a short password is refused. */
    @Test
    public void dropboxLogin() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        enterAccount(host, 24, USER, PASSWORD);
        waitForLogin(host);
        assertTrue(host.appData.mDropboxMgr.isLoggedIn());
        assertNotNull(host.appData.mDropboxMgr.getKeys());
        // The first activity is taken down before the second start, so the login below can only
        // come from what the first run stored.
        host.controller.pause().stop().destroy();

        AppHost again = AppHost.start(AppHost.launcherIntent(), true);
        waitForLogin(again);
        assertTrue(again.appData.mDropboxMgr.isLoggedIn());

        // A five-character password is refused, and the refusal also drops the keys saved earlier,
        // so both checks after it read as logged out.
        assertFalse(again.appData.mDropboxMgr.login(USER, "12345"));
        assertFalse(again.appData.mDropboxMgr.isLoggedIn());
        assertEquals(null, again.appData.mDropboxMgr.getKeys());
    }

    /** A preset with both switches on and both accounts set, on the camera screen. */
    static AppHost uploadingPreset(String evernotePassword) {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        enterAccount(host, 23, USER, evernotePassword);
        enterAccount(host, 24, USER, PASSWORD);
        waitForLogin(host);
        // Behind the licence check: this test's own call gives the licence key that the uploads
        // need, after the app's last resume. No run answers the check with a key.
        host.appData.mAppLicenseMgr.mResult_LicenseKey = true;
        // The switches are clicked only after the licence field is set; switchesNeedTheLicenceKey
        // shows they stay off without it.
        host.clickRow(37);
        host.clickRow(38);
        assertTrue(host.appData.mProfileMgr.getCurrentProfile().mEnableEvernote);
        assertTrue(host.appData.mProfileMgr.getCurrentProfile().mEnableDropbox);
        host.saveAndBack();
        host.clickRow(20);
        // Ends on the camera screen with a frame fed, the state each caller's takePhoto starts
        // from.
        host.feedPreview(AppHost.testCard(640, 480));
        return host;
    }

    @Test
    public void uploadAfterAPhoto() throws Exception {
        AppHost host = uploadingPreset(PASSWORD);
        host.takePhoto();
        // One toast of three lines in a fixed order: photo, Evernote, Dropbox.
        assertEquals(host.appData.getString(R.string.text_takephoto_result_ok)
                + "\n" + host.appData.getString(R.string.text_evernote_result_ok)
                + "\n" + host.appData.getString(R.string.text_dropbox_result_ok), host.waitForToast());

        String preset = host.appData.mProfileMgr.getCurrentProfile().mProfileName;
        String name = PhotoTest.pictures(PhotoTest.presetDir(host))[0];
        byte[] jpeg = Files.readAllBytes(new File(PhotoTest.presetDir(host), name).toPath());
        File uploaded = new File(dropbox, "files/" + USER + "/Photos/Preset camera/" + preset + "/" + name);
        assertArrayEquals(jpeg, Files.readAllBytes(uploaded.toPath()));

        File[] notes = new File(evernote, "notes").listFiles();
        assertEquals(1, notes.length);
        // The note's ENML must name its attachment by the hex of this hash, and the attachment is
        // stored beside the note as <hash>.bin.
        String md5 = com.evernote.android.edam.EDAMUtil.bytesToHex(com.evernote.android.edam.EDAMUtil.hash(new FileInputStream(uploaded)));
        String enml = new String(Files.readAllBytes(new File(notes[0], "content.enml").toPath()), "UTF-8");
        assertTrue(enml, enml.contains("hash=\"" + md5 + "\""));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(notes[0], md5 + ".bin").toPath()));
    }

    /** A refused Evernote account gives the account error; no network gives the network error. */
    @Test
    public void refusedAccountAndNoNetwork() throws Exception {
        AppHost host = uploadingPreset("wrong-password");
        host.takePhoto();
        String toast = host.waitForToast();
        // The toast carries the Evernote label followed directly by the account error, and no
        // notes folder is made.
        assertTrue(toast, toast.contains(host.appData.getString(R.string.text_setting_evernote) + host.appData.getString(R.string.text_msg_error_account)));
        assertFalse(new File(evernote, "notes").exists());

        int closed;
        // Binds a free port and closes it at once, which leaves a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // With the proxy on a closed port, both uploads fail to connect and each adds its network
        // error to the toast.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        host.feedPreview(AppHost.testCard(640, 480));
        host.takePhoto();
        toast = host.waitForToast();
        assertTrue(toast, toast.contains(host.appData.getString(R.string.text_setting_dropbox) + host.appData.getString(R.string.text_msg_error_network)));
        assertTrue(toast, toast.contains(host.appData.getString(R.string.text_setting_evernote) + host.appData.getString(R.string.text_msg_error_network)));
    }

    /** Without the licence key the upload switches stay off and the key's message shows. */
    @Test
    public void switchesNeedTheLicenceKey() {
        AppHost host = AppHost.start(AppHost.launcherIntent(), true);
        host.clickRow(21);
        host.clickRow(37);
        host.clickRow(38);
        // Gives the licence dialog time to show before dialogText reads it.
        host.idleFor(200);
        assertFalse(host.appData.mProfileMgr.getCurrentProfile().mEnableEvernote);
        assertFalse(host.appData.mProfileMgr.getCurrentProfile().mEnableDropbox);
        assertTrue(host.dialogText().contains(host.appData.getString(R.string.text_licensemsg_key_function)));
    }
}
