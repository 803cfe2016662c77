package ace.jun.cloud;

import ace.jun.tool.AppLog;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.b.b;
import com.google.firebase.b.d;
import com.google.firebase.b.e;
import com.google.firebase.b.f;
import com.google.firebase.b.i;
import com.google.firebase.b.k;

import java.io.File;

/**
 * Moves files to and from one storage bucket under folder, with a 200 s timeout per transfer and
 * optional listeners.
 */
public class FirebaseStorageHelper {
    private final String tag = "FirebaseStorageHelper";
    /**
     * Set through setFolder() before any transfer. A null folder makes the remote path start with
     * "null/".
     */
    private String folder;
    private final String bucketUrl = "gs://YOUR_PROJECT_ID.appspot.com";

    /**
     * 200000 ms is 200 s, the time before a transfer's timeout runnable fires.
     */
    private final int timeoutMs = 200000;
    private Context context;
    private i rootRef;
    private d storage;
    private UploadSuccessListener uploadSuccessListener;
    private UploadErrorListener uploadErrorListener;
    private DownloadSuccessListener downloadSuccessListener;
    private DownloadErrorListener downloadErrorListener;


    public FirebaseStorageHelper(Context context){
        this.context = context;
        init();
    }

    public void init(){
        storage = d.a();
        rootRef = storage.a(bucketUrl);
    }

    public void setDownloadSuccessListener(DownloadSuccessListener listener){
        this.downloadSuccessListener = listener;
    }

    public void setDownloadErrorListener(DownloadErrorListener listener){
        this.downloadErrorListener = listener;
    }

    public void setUploadSuccessListener(UploadSuccessListener listener){
        this.uploadSuccessListener = listener;
    }

    public void setUploadErrorListener(UploadErrorListener listener){
        this.uploadErrorListener = listener;
    }

    public void upload(final Uri uri){
        // The remote name is folder plus the Uri's last path segment. For example, folder "backup"
        // and .../files/a.db give "backup/a.db".
        final k uploadTask = rootRef.a(folder + "/" + uri.getLastPathSegment()).a(uri);

        // The no-argument Handler binds to the calling thread's Looper, so upload() must run on a
        // Looper thread such as the main thread.
        final Handler handler = new Handler();
        // Both the failure and the success callbacks remove this runnable, so it runs only if
        // neither has arrived within timeoutMs.
        final boolean[] timedOut = {false};
        final Runnable timeout = new Runnable() {
            public void run() {
                timedOut[0] = true;
                if (uploadErrorListener != null)
                    uploadErrorListener.onUploadError(uri.getPath(), "TIMEOUT");
                uploadTask.n();
            }
        };
        handler.postDelayed(timeout, timeoutMs);

// Listen for state changes, errors, and completion of the upload.
        uploadTask.b(new b() {
            @Override
            public void a(Exception exception) {
                AppLog.logDebug(tag, "Fail upload : " + uri.getPath());
                // Cancel the timeout before reporting, so one upload does not get both an error
                // and a TIMEOUT report.
                handler.removeCallbacks(timeout);
                // A timed-out upload was reported by the timeout; its cancel fails it here too.
                if (uploadErrorListener != null && !timedOut[0])
                    uploadErrorListener.onUploadError(uri.getPath(), exception.getMessage());
                // Handle unsuccessful uploads
            }
        }).a(new com.google.android.gms.b.c<k.a>() {
            @Override
            public void a(k.a taskSnapshot) {
                Uri downloadUrl = taskSnapshot.e();
                AppLog.logDebug(tag, "Success upload : " + uri.getLastPathSegment());
                AppLog.logDebug(tag, "URI : " + downloadUrl);
                handler.removeCallbacks(timeout);

                if (uploadSuccessListener != null)
                    uploadSuccessListener.onUploadSuccess(uri.getPath());
            }
        }).a(new f<k.a>() {
            @Override
            public void a(k.a taskSnapshot) {
                // A percentage. For example, 512 and 2048 give 25.0. A zero divisor gives NaN or
                // Infinity, which is only logged.
                double progress = (100.0 * taskSnapshot.a()) / taskSnapshot.b();
                AppLog.logDebug(tag, "Upload is " + progress + "% done");
            }
        }).a(new e<k.a>() {
            @Override
            public void a(k.a taskSnapshot) {
                AppLog.logDebug(tag, "Upload is paused");
            }
        });
    }

    /**
     * sourceFile is not read here; it is only handed on to the success listener with targetFile
     * and remotePath.
     */
    public void download(final File sourceFile, final File targetFile, final String remotePath){
        // A failure while setting up the task is reported through the error listener, the same way
        // as a failed download.
        try {
            final i reference = rootRef.a(folder + "/" + remotePath);
            final com.google.firebase.b.c downloadTask = reference.a(targetFile);
            final Handler handler = new Handler();
            final boolean[] timedOut = {false};
            final Runnable timeout = new Runnable() {
                public void run() {
                    timedOut[0] = true;
                    if (downloadErrorListener != null)
                        downloadErrorListener.onDownloadError(remotePath, "TIMEOUT");
                    downloadTask.n();
                }
            };
            // Same 200 s limit as upload. The success and failure callbacks both remove it.
            handler.postDelayed(timeout, timeoutMs);
            downloadTask.a(new com.google.android.gms.b.c<com.google.firebase.b.c.a>() {
                @Override
                public void a(com.google.firebase.b.c.a taskSnapshot) {
                    handler.removeCallbacks(timeout);
                    if(downloadSuccessListener != null) {
                        downloadSuccessListener.onDownloadSuccess(sourceFile, targetFile, remotePath);
                    }
                }
            }).b(new b() {
                @Override
                public void a(Exception exception) {
                    AppLog.logDebug(tag, "exception : " + exception.getMessage());
                    handler.removeCallbacks(timeout);
                    if(downloadErrorListener != null && !timedOut[0]) {
                        downloadErrorListener.onDownloadError(remotePath, exception.getMessage());
                    }
                }
            }).a(new f<com.google.firebase.b.c.a>() {
                @Override
                public void a(com.google.firebase.b.c.a taskSnapshot) {
                    double progress = (100.0 * taskSnapshot.a()) / taskSnapshot.b();
                    AppLog.logDebug(tag, "Download is " + progress + "% done");
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            if(downloadErrorListener != null)
                downloadErrorListener.onDownloadError(remotePath, e.getMessage());
        }
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public interface UploadSuccessListener{
        public void onUploadSuccess(String path);
    }

    public interface UploadErrorListener{
        public void onUploadError(String path, String errorMessage);
    }

    public interface DownloadSuccessListener{
        public void onDownloadSuccess(File sourceFile, File targetFile, String remotePath);
    }

    public interface DownloadErrorListener{
        public void onDownloadError(String remotePath, String errorMessage);
    }
}
