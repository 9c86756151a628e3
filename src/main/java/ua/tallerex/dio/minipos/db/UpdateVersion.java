/*
 * Room entity stored as one row per pinpad component, keyed by configId. It keeps the installed
 * and remote versions plus the download's URL, id and status, and can point to the component's
 * local file.
 */
package ua.tallerex.dio.minipos.db;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.File;

/** A pinpad component (firmware, application, EMV configurations and CA keys): its version and its update. */
@Entity(tableName = "updateVersion")
public class UpdateVersion {
    @PrimaryKey
    @NonNull
    private String configId = "";
    private String version;
    private String remoteVersion;
    private String downloadUrl;
    /**
     * Stored as a NOT NULL integer; 0 until a download id is set.
     */
    private long downloadId;
    private int downloadingStatus;

    /** Where the update file of the component is downloaded to. */
    public static Uri getUriById(Context context, String configId) {
        // The file is named after configId inside the app's external Downloads folder, e.g.
        // <downloads>/firmware for configId "firmware".
        return Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), configId));
    }

    @NonNull
    public String getConfigId() { return configId; }
    public void setConfigId(@NonNull String configId) { this.configId = configId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getRemoteVersion() { return remoteVersion; }
    public void setRemoteVersion(String remoteVersion) { this.remoteVersion = remoteVersion; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public long getDownloadId() { return downloadId; }
    public void setDownloadId(long downloadId) { this.downloadId = downloadId; }
    public int getDownloadingStatus() { return downloadingStatus; }
    public void setDownloadingStatus(int downloadingStatus) { this.downloadingStatus = downloadingStatus; }
}
