/*
 * Uploads local files to, and downloads files from, one folder of a Firebase Storage bucket. Each
 * transfer starts a Handler timer. If the timer fires first, the error listener gets TIMEOUT and
 * the task is cancelled, and the timedOut flag stops the failure that cancel causes from being
 * reported a second time. A transfer that finishes first removes the timer. Results reach only
 * whichever of the four listeners are set. setFolder must be called before any transfer, because
 * folder is joined into each path as is and a null folder becomes the text null.
 */
package ace.jun.cloud;

import ace.jun.tool.AppLog;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class FirebaseStorageHelper {
    private final String tag = "FirebaseStorageHelper";
    private String folder;
    private final String bucketUrl = "gs://YOUR_PROJECT_ID.appspot.com";

    /**
     * 200000 ms, so a transfer has 200 seconds before it is reported as timed out.
     */
    private final int timeoutMs = 200000;
    private Context context;
    private StorageReference rootRef;
    private FirebaseStorage storage;
    private UploadSuccessListener uploadSuccessListener;
    private UploadErrorListener uploadErrorListener;
    private DownloadSuccessListener downloadSuccessListener;
    private DownloadErrorListener downloadErrorListener;


    public FirebaseStorageHelper(Context context){
        this.context = context;
        init();
    }

    public void init(){
        storage = FirebaseStorage.getInstance();
        // Every path below is a child of this bucket root.
        rootRef = storage.getReferenceFromUrl(bucketUrl);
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
        // The object name is folder, a slash, then the uri's last path segment. For example,
        // folder backup and a uri ending in data.db give backup/data.db.
        final UploadTask uploadTask = rootRef.child(folder + "/" + uri.getLastPathSegment()).putFile(uri);

        // Bound to the calling thread's Looper, so upload and download must run on a thread that
        // has one, such as the main thread.
        final Handler handler = new Handler();
        // A one-element array lets the anonymous callbacks write the flag, because captured locals
        // must be final.
        final boolean[] timedOut = {false};
        final Runnable timeout = new Runnable() {
            public void run() {
                timedOut[0] = true;
                if (uploadErrorListener != null)
                    uploadErrorListener.onUploadError(uri.getPath(), "TIMEOUT");
                uploadTask.cancel();
            }
        };
        handler.postDelayed(timeout, timeoutMs);

// Listen for state changes, errors, and completion of the upload.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AppLog.logDebug(tag, "Fail upload : " + uri.getPath());
                // Stops the pending timer so it cannot report TIMEOUT after this failure.
                handler.removeCallbacks(timeout);
                // A timed-out upload was reported by the timeout; its cancel fails it here too.
                if (uploadErrorListener != null && !timedOut[0])
                    uploadErrorListener.onUploadError(uri.getPath(), exception.getMessage());
                // Handle unsuccessful uploads
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is only logged; the success listener gets the local path
                // instead.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                AppLog.logDebug(tag, "Success upload : " + uri.getLastPathSegment());
                AppLog.logDebug(tag, "URI : " + downloadUrl);
                handler.removeCallbacks(timeout);

                if (uploadSuccessListener != null)
                    uploadSuccessListener.onUploadSuccess(uri.getPath());
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent. For example, 512 of 2048 bytes logs 25.0.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                AppLog.logDebug(tag, "Upload is " + progress + "% done");
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                AppLog.logDebug(tag, "Upload is paused");
            }
        });
    }

    /**
     * sourceFile is not read here; it is passed back unchanged to the success listener along with
     * targetFile and remotePath.
     */
    public void download(final File sourceFile, final File targetFile, final String remotePath){
        try {
            final StorageReference reference = rootRef.child(folder + "/" + remotePath);
            // The downloaded content is written to targetFile.
            final FileDownloadTask downloadTask = reference.getFile(targetFile);
            final Handler handler = new Handler();
            final boolean[] timedOut = {false};
            final Runnable timeout = new Runnable() {
                public void run() {
                    timedOut[0] = true;
                    if (downloadErrorListener != null)
                        downloadErrorListener.onDownloadError(remotePath, "TIMEOUT");
                    downloadTask.cancel();
                }
            };
            handler.postDelayed(timeout, timeoutMs);
            downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    handler.removeCallbacks(timeout);
                    if(downloadSuccessListener != null) {
                        downloadSuccessListener.onDownloadSuccess(sourceFile, targetFile, remotePath);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    AppLog.logDebug(tag, "exception : " + exception.getMessage());
                    handler.removeCallbacks(timeout);
                    // As in upload, a timed-out download was already reported, so the failure
                    // caused by cancel is not passed on.
                    if(downloadErrorListener != null && !timedOut[0]) {
                        downloadErrorListener.onDownloadError(remotePath, exception.getMessage());
                    }
                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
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
        /**
         * path is the uri's local path, not the remote object name.
         */
        public void onUploadSuccess(String path);
    }

    public interface UploadErrorListener{
        /**
         * errorMessage is TIMEOUT for a timeout, otherwise the exception's message.
         */
        public void onUploadError(String path, String errorMessage);
    }

    public interface DownloadSuccessListener{
        public void onDownloadSuccess(File sourceFile, File targetFile, String remotePath);
    }

    public interface DownloadErrorListener{
        public void onDownloadError(String remotePath, String errorMessage);
    }
}
