/*
 * Runs the backup and restore section of the settings screen: a header that expands the section
 * and two buttons, each confirmed in a dialog. After confirmation the chosen action runs at once
 * if the user is signed in; otherwise pendingAction records it and the sign-in callback resumes
 * it. Backup copies selected app databases into a folder on a worker thread, zips that folder and
 * uploads the zip from the UI thread. Restore downloads a zip, unpacks it into the databases
 * directory, then closes the activity, swaps services and ends the process. init must be called
 * once before the views are used.
 */
package app.options.view;

import ace.jun.ads.AppController;
import ace.jun.cloud.FirebaseSignHelper;
import ace.jun.cloud.FirebaseStorageHelper;
import ace.jun.model.ConfigManager;
import ace.jun.model.TabItem;
import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceRestore;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;
import ace.jun.tool.ZipUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class DataBackupView {

    private final String TAG = "DataBackupView";

    /**
     * Codes kept in pendingAction; the field starts at 0, which matches neither, so a sign-in
     * result with no request pending does nothing.
     */
    private final int ACTION_BACKUP = 1;
    private final int ACTION_RESTORE = 2;

    private View rootView;
    private Context context;
    private ConfigManager settings;

    private Resources resources;
    private Toast toast;

    private FirebaseSignHelper backupHelper;
    private FirebaseStorageHelper backupManager;

    private ArrayList<String> backupPaths;
    /**
     * Reset to 0 when each backup or restore starts, raised by an upload success and lowered by
     * any upload or download failure.
     */
    private int completedCount;
    // Pending action after login
    private int pendingAction;

    //Views
    private LinearLayout backupLayout, backupContainer;
    private ImageView expandIcon;
    private Button backupButton, loadButton;

    public DataBackupView(View rootView) {
        this.context = rootView.getContext();
        this.rootView = rootView;
        this.settings = AppController.configHolder;
    }


    /**
     * One Toast is reused, so a new message replaces the text shown rather than stacking toasts.
     * The callback fields passed below are field initializers, which run before the constructor
     * body, so they are already non-null here.
     */
    private void initHelpers() {
        resources = context.getResources();
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        backupPaths = new ArrayList<>();
        // helpers init
        backupHelper = new FirebaseSignHelper(context);
        backupManager = new FirebaseStorageHelper(context);
        // setting listener
        backupHelper.setAuthListener(helperCallback);
        backupManager.setUploadErrorListener(backupFailCallback);
        backupManager.setUploadSuccessListener(backupDoneCallback);
        backupManager.setDownloadErrorListener(restoreFailCallback);
        backupManager.setDownloadSuccessListener(zipCompleteCallback);
    }


    /**
     * rootView must contain all five ids; the casts fail if a view of another type carries one of
     * them.
     */
    private void findViews() {
        backupLayout = (LinearLayout) rootView.findViewById(R.id.ll_backup);
        backupContainer = (LinearLayout) rootView.findViewById(R.id.ll_containerbackup);
        expandIcon = (ImageView) rootView.findViewById(R.id.iv_expendbackup);
        backupButton = (Button) rootView.findViewById(R.id.bt_backup);
        loadButton = (Button) rootView.findViewById(R.id.bt_load);
    }


    /**
     * Needs findViews to have run, since it dereferences the views it found.
     */
    private void bindListeners() {
        backupLayout.setOnClickListener(expandListener);
        backupButton.setOnClickListener(backupClickListener);
        loadButton.setOnClickListener(restoreClickListener);
    }


    /**
     * Only GONE counts as collapsed; a container that is VISIBLE or INVISIBLE goes to GONE and the
     * icon flips to the expand arrow.
     */
    private View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backupContainer.getVisibility() == View.GONE) {
                backupContainer.setVisibility(View.VISIBLE);
                expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
            } else {
                backupContainer.setVisibility(View.GONE);
                expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
            }
        }
    };


    private View.OnClickListener backupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBackupDialog();
        }
    };


    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRestoreDialog();
        }
    };


    /**
     * On success the storage folder is set to the signed-in user id before the pending action
     * runs, so the upload or download goes to that user's folder. On failure only the progress
     * shown before sign-in is hidden; pendingAction keeps its value.
     */
    private FirebaseSignHelper.AuthListener helperCallback = new FirebaseSignHelper.AuthListener() {
        @Override
        public void onSignInResult(boolean result) {
            if (result) {
                backupManager.setFolder(backupHelper.getUserId());
                switch (pendingAction) {
                    case ACTION_BACKUP:
                        startBackup();
                        break;
                    case ACTION_RESTORE:
                        startRestore();
                        break;
                    default:
                        break;
                }
            } else {
                AppController.hideProgressDialog();
            }
        }
    };

    /**
     * Only an exact "TIMEOUT" message gets the timeout text; every other message gets the generic
     * failure. message.equals throws if the helper passes null.
     */
    private FirebaseStorageHelper.UploadErrorListener backupFailCallback = new FirebaseStorageHelper.UploadErrorListener() {
        @Override
        public void onUploadError(String fileName, String message) {
            --completedCount;
            if (message.equals("TIMEOUT")) {
                toast.setText(context.getString(R.string.backup_backupfailtimeout));
                toast.show();
            } else {
                toast.setText(context.getString(R.string.backup_fail));
                toast.show();
            }
            AppController.hideProgressDialog();
        }
    };


    /**
     * A backup uploads one zip, so this single success ends the run and closes the progress
     * dialog.
     */
    private FirebaseStorageHelper.UploadSuccessListener backupDoneCallback = new FirebaseStorageHelper.UploadSuccessListener() {
        @Override
        public void onUploadSuccess(String fileName) {
            ++completedCount;
            toast.setText(context.getString(R.string.backup_backupdone));
            toast.show();
            AppController.hideProgressDialog();
        }
    };


    /**
     * The "not exist" substring is checked before "TIMEOUT", so a missing remote file is reported
     * as no backup found. Like the upload path, this needs a non-null message.
     */
    private FirebaseStorageHelper.DownloadErrorListener restoreFailCallback = new FirebaseStorageHelper.DownloadErrorListener() {
        @Override
        public void onDownloadError(String fileName, String message) {
            AppLog.logDebug(TAG, "Fail fileName : " + fileName);
            AppLog.logDebug(TAG, "Fail message : " + message);
            if (message.contains("not exist")) {
                toast.setText(context.getString(R.string.backup_nofile));
                toast.show();
            } else if (message.equals("TIMEOUT")) {
                toast.setText(context.getString(R.string.backup_restorefailtimeout));
                toast.show();
            } else {
                toast.setText(context.getString(R.string.backup_restorefail));
                toast.show();
            }
            --completedCount;
            AppController.hideProgressDialog();
        }
    };


    /**
     * Unzipping and deleting run on a new thread to keep file work off the UI thread. The archive
     * is extracted into targetFile's parent, which startRestore sets to the databases directory,
     * and the downloaded zip is removed afterwards.
     */
    private FirebaseStorageHelper.DownloadSuccessListener zipCompleteCallback = new FirebaseStorageHelper.DownloadSuccessListener() {
        @Override
        public void onDownloadSuccess(final File targetFile, final File zipFile, String fileName) {
            AppLog.logDebug(TAG, "Complete fileName : " + fileName);
            AppLog.logDebug(TAG, "Complete zipfile : " + zipFile.getPath());
            AppLog.logDebug(TAG, "Complete fileName : " + targetFile.getPath());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipUtil.unzip(zipFile.getPath(), targetFile.getParent(), false);
                        Utils.deleteFile(zipFile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed restore is told, and the app is not closed and restarted.
                        AppController.hideProgressDialog();
                        AppController.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.setText(context.getString(R.string.backup_restorefail));
                                toast.show();
                            }
                        });
                        return;
                    }
                    // After a good unzip the activity is finished and the drawer service stopped.
                    // The 500 ms pause separates that stop from starting the restore service, and
                    // System.exit(0) then ends the process. If sleep throws, the catch swallows
                    // it, so neither the restore service nor the exit runs.
                    AppController.hideProgressDialog();
                    AppController.mainActivity.finish();
                    AppController.mainActivity.stopService(new Intent(context, ServiceDrawer.class));
                    try {
                        Thread.sleep(500);
                        AppController.mainActivity.startService(new Intent(context, ServiceRestore.class));
                        System.exit(0);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    };


    /**
     * Resets the counter and shows progress on the calling thread, then does all file copying on a
     * worker thread, so it must be called from the UI thread.
     */
    private void startBackup() {
        AppLog.logDebug(TAG, "startBackup");
        completedCount = 0;
        AppController.showProgress(context.getResources().getString(R.string.backup_backingup));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Walks every database the app has. The four fixed names are always copied, and
                // the inner loop adds any non-default tab whose tabId equals the name. The
                // destination is sqlFolderPath with the name appended, so sqlFolderPath must end
                // in a separator; for "TABS" the copy lands at sqlFolderPath + "TABS".
                for (String dbName : AppController.mainActivity.databaseList()) {
                    String dbPath = AppController.mainActivity.getDatabasePath(dbName).toString();
                    if (dbName.equals("TABS")) {
                        backupPaths.add(dbPath);
                        Utils.copyFile(new File(dbPath), AppController.sqlFolderPath + dbName);
                    }
                    if (dbName.equals("AREA")) {
                        backupPaths.add(dbPath);
                        Utils.copyFile(new File(dbPath), AppController.sqlFolderPath + dbName);
                    }
                    if (dbName.equals("ACT")) {
                        backupPaths.add(dbPath);
                        Utils.copyFile(new File(dbPath), AppController.sqlFolderPath + dbName);
                    }
                    if (dbName.equals("TABOPTION")) {
                        backupPaths.add(dbPath);
                        Utils.copyFile(new File(dbPath), AppController.sqlFolderPath + dbName);
                    }
                    // A name that matches both a fixed name and a tab id is copied twice to the
                    // same destination, and the second copy overwrites the first. Tabs marked
                    // default are skipped.
                    for (TabItem tabItem : AppController.tabList) {
                        if (!tabItem.isDefault()) {
                            if (tabItem.tabId.equals(dbName)) {
                                backupPaths.add(AppController.mainActivity.getDatabasePath(dbName).toString());
                                Utils.copyFile(new File(AppController.mainActivity.getDatabasePath(dbName).toString()), AppController.sqlFolderPath + dbName);
                                AppLog.logDebug("DataBackupView", "DB_name : " + dbName);
                                AppLog.logDebug("DataBackupView", "DB_path : " + AppController.mainActivity.getDatabasePath(dbName).toString());
                            }
                        }
                    }
                }
                // The whole sqlFolderPath folder is zipped, so any file already in it goes into
                // the archive too. The upload is posted to the UI thread to start there.
                final Uri uri = Uri.fromFile(Utils.zipFolder(context, new File(AppController.sqlFolderPath)));
                AppController.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backupManager.upload(uri);
                    }
                });
            }
        }).start();
    }


    /**
     * The remote name and the local download file are both "datafile", the latter in the app's
     * files directory. The TABS database path is passed only so the success callback can take its
     * parent, the databases directory; java.io.File drops the trailing "/", so getParent is
     * unaffected.
     */
    private void startRestore() {
        AppLog.logDebug(TAG, "startRestore");
        completedCount = 0;
        AppController.showProgress(context.getResources().getString(R.string.backup_restoring));
        File file = new File(AppController.mainActivity.getDatabasePath("TABS") + "/");
        String localPath = context.getFilesDir().toString() + "/datafile";
        backupManager.download(file, new File(localPath), "datafile");
    }


    /**
     * pendingAction is set before sign-in starts, so the auth callback knows to resume the backup.
     * When already signed in, the folder is set here and the backup runs directly. Cancel only
     * closes the dialog.
     */
    private void showBackupDialog() {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.setting_backup))
                .setMessage(context.getString(R.string.setting_backupinfo))
                .setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingAction = ACTION_BACKUP;
                        if (!backupHelper.isSignedIn()) {
                            AppController.showProgress(context.getResources().getString(R.string.dia_loading));
                            backupHelper.startSignIn();
                        } else {
                            backupManager.setFolder(backupHelper.getUserId());
                            startBackup();
                        }

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    /**
     * Same flow as the backup dialog, with ACTION_RESTORE recorded so a later sign-in resumes the
     * restore.
     */
    private void showRestoreDialog() {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.setting_restore))
                .setMessage(context.getString(R.string.setting_restoreinfo))
                .setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pendingAction = ACTION_RESTORE;
                        if (!backupHelper.isSignedIn()) {
                            AppController.showProgress(context.getResources().getString(R.string.dia_loading));
                            backupHelper.startSignIn();
                        } else {
                            backupManager.setFolder(backupHelper.getUserId());
                            startRestore();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

    }


    /**
     * The order matters: the helpers and resources must exist before listeners use them, and
     * bindListeners dereferences the views found by findViews.
     */
    public void init() {
        initHelpers();
        findViews();
        bindListeners();
    }
}
