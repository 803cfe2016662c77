/*
 * Exercises backup and restore from the option page. Tabs are added through the UI, and sign-in is
 * answered with a chosen result intent. The archive is uploaded into a temporary bucket directory
 * and then restored, which ends the run and restarts MainActivity. Helpers answer dialogs, and
 * work done on other threads is awaited by polling through OptionsPageTest's waitUntil. A third
 * test checks that FirebaseStorageHelper reports a timed-out upload and download once each.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ace.jun.shortcuts.OptionsPageTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ace.jun.cloud.FirebaseStorageHelper;
import ace.jun.model.ConfigManager;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;
import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceRestore;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Folder inside the temporary storage where uploaded user folders appear. backUp takes the
     * datafile from the first one it lists.
     */
    private static File bucket;

    @BeforeClass
    public static void useATemporaryStorage() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        // storage.dir points at the new temp directory, and bucket is the folder under it that the
        // tests inspect.
        System.setProperty("storage.dir", storage.getPath());
        bucket = new File(storage, "YOUR_PROJECT_ID.appspot.com");
    }

    @Before
    public void setUp() throws Exception {
        // A new process: nobody signed in to the auth stand-in yet.
        java.lang.reflect.Field auth = FirebaseAuth.class.getDeclaredField("instance");
        // The static instance is cleared by reflection, so the next lookup starts with no
        // signed-in user.
        auth.setAccessible(true);
        auth.set(null, null);
        AppHost.reset();
        AppHost.installApps(12);
    }

    @Test
    public void failedSignInThenBackupUploadsTheSettingsAndEveryTab() throws Exception {
        MainActivity activity = AppHost.start();
        String work = addTab(activity, "Work");
        View page = optionPage(activity);

        // ll_backup expands the backup section. bt_backup then opens a confirmation dialog, which
        // pressOk accepts.
        page.findViewById(R.id.ll_backup).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_containerbackup).getVisibility());
        page.findViewById(R.id.bt_backup).performClick();
        pressOk();
        // An empty result intent carries no account or token, so sign-in fails. The toast, the
        // missing progress dialog and the empty sqlfilesfolder show that nothing was prepared.
        signIn(activity, new Intent());
        assertEquals("Backup Google Sign In failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
        assertEquals(0, new File(activity.getFilesDir(), "sqlfilesfolder").list().length);

        // With an account and token the backup goes through. The archive holds the four config
        // entries, the three default tab ids and the new tab's id.
        File archive = backUp(activity, page);
        List<String> entries = new ArrayList<>();
        for (ZipEntry entry : Collections.list(new ZipFile(archive).entries())) entries.add(entry.getName());
        assertEquals(new TreeSet<>(java.util.Arrays.asList("TABS", "AREA", "ACT", "TABOPTION", "drawer", "googleapps", "tools", work)),
                new TreeSet<>(entries));
        assertEquals(activity.getString(R.string.backup_backupdone), ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
    }

    @Test
    public void restoreBringsBackTheBackedUpTabsAndSettings() throws Exception {
        MainActivity activity = AppHost.start();
        String work = addTab(activity, "Work");
        View page = optionPage(activity);
        page.findViewById(R.id.ll_backup).performClick();
        backUp(activity, page);
        // The activator size stored just after the backup is the value the restore must bring
        // back.
        ConfigManager before = new ConfigManager(activity);
        before.loadActivator();
        int size = before.getActivatorConfig().size;

        // The data changed since: a new tab, another button size, labels off.
        String later = addTab(activity, "Later");
        // The size slider is moved near its end and the label switch turned off. The wait then
        // polls storage until both are saved: name 0 for labels off, and a size above the
        // backed-up one.
        page.findViewById(R.id.ll_ac).performClick();
        touch((SeekBar) page.findViewById(R.id.sb_sizefa), 0.9f);
        page.findViewById(R.id.sw_label).performClick();
        final ConfigManager saved = new ConfigManager(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadAll();
                return saved.getTabOptionConfig().name == 0 && saved.getActivatorConfig().size > size;
            }
        });

        // The temporary SecurityManager turns System.exit into a SecurityException, so the test
        // JVM keeps running, and it permits everything else. The finally block puts the previous
        // manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            page.findViewById(R.id.bt_load).performClick();
            pressOk();
            // Waits until ServiceRestore is running or a start of MainActivity is queued.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return AppHost.services.containsKey(ServiceRestore.class.getName()) || restarted() != null;
                }
            });
        } finally {
            System.setSecurityManager(previous);
        }
        // After the restore the activity is finishing, the drawer service no longer runs, and
        // MainActivity is queued to start again.
        assertTrue(activity.isFinishing());
        assertFalse(AppHost.services.containsKey(ServiceDrawer.class.getName()));
        assertEquals(MainActivity.class.getName(), restarted().getComponent().getClassName());

        // The process ended; the app comes up again from the restored files.
        AppHost.reset();
        // After reset, the tabs and options read here can only come from the restored files. So
        // the tab added after the backup must be missing.
        activity = AppHost.start();
        List<String> tabs = new ArrayList<>();
        for (TabItem tab : new TabTable(activity).getAllTabs()) tabs.add(tab.tabId);
        assertEquals(java.util.Arrays.asList("drawer", "googleapps", "tools", work), tabs);
        assertFalse(tabs.contains(later));
        page = optionPage(activity);
        // The slider shows the backed-up size again and the label switch is back on.
        assertEquals(size, ((SeekBar) page.findViewById(R.id.sb_sizefa)).getProgress());
        assertTrue(((SwitchCompat) page.findViewById(R.id.sw_label)).isChecked());
    }

    @Test
    public void aTimedOutTransferIsReportedOnce() throws Exception {
        // An empty file is enough as the transfer payload.
        File file = File.createTempFile("datafile", "");
        new FileOutputStream(file).close();
        final List<String> reports = new ArrayList<>();
        // Transfers start on their own HandlerThread looper, so its clock can run far ahead while
        // the main looper holds the transfers.
        HandlerThread thread = new HandlerThread("transfers");
        thread.start();
        final FirebaseStorageHelper helper = new FirebaseStorageHelper(RuntimeEnvironment.getApplication());
        helper.setFolder("user");
        helper.setUploadErrorListener(new FirebaseStorageHelper.UploadErrorListener() {
            public void onUploadError(String path, String message) {
                reports.add("upload " + message);
            }
        });
        helper.setDownloadErrorListener(new FirebaseStorageHelper.DownloadErrorListener() {
            public void onDownloadError(String path, String message) {
                reports.add("download " + message);
            }
        });
        final Uri uri = Uri.fromFile(file);
        new Handler(thread.getLooper()).post(new Runnable() {
            public void run() {
                helper.upload(uri);
                helper.download(null, new File(file.getParent(), "restored"), "datafile");
            }
        });
        // The first idle runs the posted Runnable. After the 201 s jump, idling the main looper
        // delivers the reports, which must hold exactly one TIMEOUT per transfer, upload first.
        shadowOf(thread.getLooper()).idle();
        // The transfers are held on the main looper while the 200 s run out on the helper's.
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(201));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("upload TIMEOUT", "download TIMEOUT"), reports);
    }

    /**
     * True only when the latest dialog is a ProgressDialog that is showing. Any other latest
     * dialog counts as no progress.
     */
    private static boolean progressShowing() {
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof android.app.ProgressDialog && latest.isShowing();
    }

    /** Adds a tab through the tab list's add dialog; returns its id. */
    private static String addTab(MainActivity activity, String name) throws Exception {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(0);
        // Page 0 holds the fragment whose section_number is 1, which has the add-tab button.
        AppHost.idle();
        // The wait expects exactly one more row than before. The new tab's id is then taken from
        // the last row, so a new tab must list last.
        int before = new TabTable(activity).getAllTabs().size();
        section(activity, 1).findViewById(R.id.ib_addtab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TabTable tabs = new TabTable(activity);
        final int count = before + 1;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getAllTabs().size() == count;
            }
        });
        List<TabItem> all = tabs.getAllTabs();
        return all.get(all.size() - 1).tabId;
    }

    /** Backs up as a signed-in user would (signing in first when needed); returns the stored archive. */
    private static File backUp(MainActivity activity, View page) throws Exception {
        // Signs in with account user1 and token token1. It then polls until the first user folder
        // holds a datafile and some toast has shown, meaning the upload finished and was reported.
        page.findViewById(R.id.bt_backup).performClick();
        pressOk();
        signIn(activity, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, "user1")
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token1"));
        final File[] archive = new File[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                File[] users = bucket.listFiles();
                // listFiles gives null when the bucket folder does not exist yet, which is treated
                // like an empty one.
                archive[0] = users == null || users.length == 0 ? null : new File(users[0], "datafile");
                return archive[0] != null && archive[0].isFile() && ShadowToast.shownToastCount() > 0;
            }
        });
        return archive[0];
    }

    /** Answers the sign-in screen the app opened with the given result. */
    private static void signIn(MainActivity activity, Intent result) throws Exception {
        AppHost.idle();
        // The app must have started the sign-in screen for a result. RESULT_OK is always sent, so
        // success or failure depends only on the extras in the result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        AppHost.idle();
    }

    /**
     * The latest dialog must be an AlertDialog, or the cast fails. Its positive button is pressed
     * and the queued work is run.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static Intent restarted() {
        // Drops queued activity starts, including those with no component, until one targets
        // MainActivity. That one is only peeked, so it stays queued, and null means none.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        while (intent != null && !MainActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        }
        return intent;
    }

    private static View section(MainActivity activity, int number) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is expected to carry arguments. Null is returned when no fragment has
            // the wanted section_number.
            if (fragment.getArguments().getInt("section_number") == number) return fragment.getView();
        }
        return null;
    }
}
