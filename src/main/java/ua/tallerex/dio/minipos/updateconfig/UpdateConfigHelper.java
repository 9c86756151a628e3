/*
 * Keeps a database row for each of six pinpad configuration items, holding the version read from
 * the device, the remote version and URL from a server list, and a DownloadManager id and status.
 * setUpdatesVersion fills these rows. downloadUpdates then picks one pending row, hands it to
 * DownloadManager through RxDownloadManagerHelper, and posts itself again on the main looper every
 * 200 ms while rows remain. Progress comes back through ItemDownloadPercentObserver into
 * updateDownloadableItem, which saves the status and pushes percentages through a PublishSubject
 * to the listener. When downloads are finished and their files are present and fresh, the listener
 * gets a success call.
 */
package ua.tallerex.dio.minipos.updateconfig;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ua.tallerex.dio.minipos.R;
import ua.tallerex.dio.minipos.db.MiniPosDatabase;
import ua.tallerex.dio.minipos.db.UpdateVersion;
import ua.tallerex.dio.minipos.models.Version;
import ua.tallerex.dio.minipos.pinpad.PinpadInfo;
import ua.tallerex.dio.minipos.updateconfig.downloads.DownloadableItem;
import ua.tallerex.dio.minipos.updateconfig.downloads.ItemDownloadPercentObserver;
import ua.tallerex.dio.minipos.updateconfig.downloads.ItemPercentListener;
import ua.tallerex.dio.minipos.updateconfig.downloads.RxDownloadManagerHelper;

public class UpdateConfigHelper implements ItemPercentListener{

    public final static String TAG = UpdateConfigHelper.class.getSimpleName();

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private Context context;

    private MiniPosDatabase db;

    private DownloadManager downloadManager;

    private ItemDownloadPercentObserver itemDownloadPercentObserver;

    /**
     * Lifetime of a downloaded file in minutes; zero selects the one-hour default in
     * getFileExpiredMillis.
     */
    private long expiredDownloadTimeMinutes;

    /**
     * When non-empty, replaces the fixed host literal inside every download URL before the
     * download is queued.
     */
    private String localDownloadUrl;

    /**
     * Carries progress percentages from updateDownloadableItem to the listener. PublishSubject
     * emits synchronously, so the listener runs on whichever thread calls onNext.
     */
    private final PublishSubject<Integer> downloadPercentPublisher = PublishSubject.create();

    private UpdateConfigListener updateConfigListener;

    /**
     * The listener may be null; both the subscription and updateDownloadableItem check for that
     * before calling it.
     */
    public UpdateConfigHelper(Context context, String localDownloadUrl, long expiredDownloadTimeMinutes, final UpdateConfigListener updateConfigListener) {
        this.context = context;
        this.localDownloadUrl = localDownloadUrl;
        this.expiredDownloadTimeMinutes = expiredDownloadTimeMinutes;
        this.db = MiniPosDatabase.getDatabase(context);
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The observer receives this object as its ItemPercentListener, so each progress report it
        // gets ends up in updateDownloadableItem.
        this.itemDownloadPercentObserver = new ItemDownloadPercentObserver(this);
        this.updateConfigListener = updateConfigListener;
        // The subscription is kept in compositeDisposable so it can be disposed together with any
        // others later.
        compositeDisposable.add(
                downloadPercentPublisher.subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer percent) throws Exception {
                        // update download percent on UI
                        if (updateConfigListener != null)
                            updateConfigListener.onDownloadProgressUpdate(percent);
                    }
                })
        );
    }

    /**
     * Runs the same sync for each of six config ids in turn. If no row exists, one is inserted
     * with download id 0 and status 0. Otherwise the local version is overwritten, and the remote
     * version and URL are overwritten only when the server list has that key. Missing or empty
     * remote strings become "".
     */
    public void setUpdatesVersion(PinpadInfo pinpadInfo, List<Version> versions){
        UpdateVersion applicationVersion = db.updateVersionDao()
                .getUpdateVersion("applicationVersion");
        String applicationVersionValue = pinpadInfo.getApplicationVersion();
        // Example: on first run with versions lacking "applicationVersion", the new row gets
        // remote version "" and URL "".
        if (applicationVersion == null){
            Version remoteVersion = getVersionById("applicationVersion", versions);
            createUpdateVersion("applicationVersion",
                    applicationVersionValue,
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion(),
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref(), 0, 0);
        } else {
            applicationVersion.setVersion(applicationVersionValue);
            // set remote version
            Version remoteVersion = getVersionById("applicationVersion", versions);
            // With no remote entry, the previously stored remote version and URL stay in place.
            // Only clearUpdatesVersion blanks them.
            if (remoteVersion != null){
                applicationVersion.setRemoteVersion(
                        TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion());
                applicationVersion.setDownloadUrl(
                        TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref());
            }
            db.updateVersionDao().update(applicationVersion);
        }

        UpdateVersion firmwareVersion = db.updateVersionDao()
                .getUpdateVersion("firmwareVersion");
        String firmwareVersionValue = pinpadInfo.getFirmwareVersion();
        if (firmwareVersion == null){
            Version remoteVersion = getVersionById("firmwareVersion", versions);
            createUpdateVersion("firmwareVersion",
                    firmwareVersionValue,
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion(),
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref(), 0, 0);
        } else {
            firmwareVersion.setVersion(firmwareVersionValue);
            // set remote version
            Version remoteVersion = getVersionById("firmwareVersion", versions);
            if (remoteVersion != null){
                firmwareVersion.setRemoteVersion(TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion());
                firmwareVersion.setDownloadUrl(TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref());
            }
            db.updateVersionDao().update(firmwareVersion);
        }

        UpdateVersion contactConfigurationVersion = db.updateVersionDao()
                .getUpdateVersion("contactConfigurationVersion");
        // The pinpad value is stored as its String.valueOf text, so rows are compared and saved as
        // strings whatever type the getter returns.
        String contactConfigurationVersionValue = String.valueOf(pinpadInfo.getContactConfigurationVersion());
        if (contactConfigurationVersion == null){
            Version remoteVersion = getVersionById("contactConfigurationVersion", versions);
            createUpdateVersion("contactConfigurationVersion",
                    contactConfigurationVersionValue,
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion(),
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref(), 0, 0);
        } else {
            contactConfigurationVersion.setVersion(contactConfigurationVersionValue);
            // set remote version
            Version remoteVersion = getVersionById("contactConfigurationVersion", versions);
            if (remoteVersion != null){
                contactConfigurationVersion.setRemoteVersion(TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion());
                contactConfigurationVersion.setDownloadUrl(TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref());
            }
            db.updateVersionDao().update(contactConfigurationVersion);
        }

        UpdateVersion contactCAPKVersion = db.updateVersionDao()
                .getUpdateVersion("contactCAPKVersion");
        String contactCAPKVersionValue = String.valueOf(pinpadInfo.getContactCAPKVersion());
        if (contactCAPKVersion == null){
            Version remoteVersion = getVersionById("contactCAPKVersion", versions);
            createUpdateVersion("contactCAPKVersion",
                    contactCAPKVersionValue,
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion(),
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref(), 0, 0);
        } else {
            contactCAPKVersion.setVersion(contactCAPKVersionValue);
            // set remote version
            Version remoteVersion = getVersionById("contactCAPKVersion", versions);
            if (remoteVersion != null){
                contactCAPKVersion.setRemoteVersion(TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion());
                contactCAPKVersion.setDownloadUrl(TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref());
            }
            db.updateVersionDao().update(contactCAPKVersion);
        }

        UpdateVersion contactlessConfigurationVersion = db.updateVersionDao()
                .getUpdateVersion("contactlessConfigurationVersion");
        String contactlessConfigurationVersionValue = String.valueOf(pinpadInfo.getContactlessConfigurationVersion());
        if (contactlessConfigurationVersion == null){
            Version remoteVersion = getVersionById("contactlessConfigurationVersion", versions);
            createUpdateVersion("contactlessConfigurationVersion",
                    contactlessConfigurationVersionValue,
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion(),
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref(), 0, 0);
        } else {
            contactlessConfigurationVersion.setVersion(contactlessConfigurationVersionValue);
            // set remote version
            Version remoteVersion = getVersionById("contactlessConfigurationVersion", versions);
            if (remoteVersion != null){
                contactlessConfigurationVersion.setRemoteVersion(TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion());
                contactlessConfigurationVersion.setDownloadUrl(TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref());
            }
            db.updateVersionDao().update(contactlessConfigurationVersion);
        }

        UpdateVersion contactlessCAPKVersion = db.updateVersionDao()
                .getUpdateVersion("contactlessCAPKVersion");
        String contactlessCAPKVersionValue = String.valueOf(pinpadInfo.getContactlessCAPKVersion());
        if (contactlessCAPKVersion == null){
            Version remoteVersion = getVersionById("contactlessCAPKVersion", versions);
            createUpdateVersion("contactlessCAPKVersion",
                    contactlessCAPKVersionValue,
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion(),
                    remoteVersion == null || TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref(), 0, 0);
        } else {
            contactlessCAPKVersion.setVersion(contactlessCAPKVersionValue);
            // set remote version
            Version remoteVersion = getVersionById("contactlessCAPKVersion", versions);
            if (remoteVersion != null){
                contactlessCAPKVersion.setRemoteVersion(TextUtils.isEmpty(remoteVersion.getVersion()) ? "" : remoteVersion.getVersion());
                contactlessCAPKVersion.setDownloadUrl(TextUtils.isEmpty(remoteVersion.getHref()) ? "" : remoteVersion.getHref());
            }
            db.updateVersionDao().update(contactlessCAPKVersion);
        }
    }

    /**
     * Blanks the remote version, URL and download id on every row. The local version and
     * downloading status are left as they were, so the next setUpdatesVersion call supplies fresh
     * remote data.
     */
    public void clearUpdatesVersion() {
        List<UpdateVersion> versions = db.updateVersionDao().getAll();
        for (UpdateVersion version : versions) {
            version.setRemoteVersion("");
            version.setDownloadId(0);
            version.setDownloadUrl("");
            db.updateVersionDao().update(version);
        }
    }

    /**
     * Inserts the row and returns the same object. Callers in this class ignore the return value.
     */
    private UpdateVersion createUpdateVersion(String id, String version, String remote_version, String downloadUrl,
                                              long downloadId, int downloadingStatus){
        UpdateVersion updateVersion = new UpdateVersion();
        updateVersion.setConfigId(id);
        updateVersion.setVersion(version);
        updateVersion.setRemoteVersion(remote_version);
        updateVersion.setDownloadUrl(downloadUrl);
        updateVersion.setDownloadId(downloadId);
        updateVersion.setDownloadingStatus(downloadingStatus);
        db.updateVersionDao().insert(updateVersion);
        return updateVersion;
    }

    /**
     * A null list yields null. With duplicate keys the last match wins because the loop does not
     * stop early. The id must be non-null because id.equals is called on it.
     */
    private Version getVersionById(String id, List<Version> versions){
        if (versions == null)
            return null;
        Version resultVersion = null;
        for (Version version : versions) {
            if (id.equals(version.getKey()))
                resultVersion = version;
        }
        return resultVersion;
    }

    public UpdateVersion getUpdateVersionForConfigId(String id){
        return db.updateVersionDao().getUpdateVersionForConfigId(id);
    }

    /**
     * True only when getDiffVersion returns a non-empty list. The ternary adds nothing beyond the
     * boolean expression.
     */
    public Boolean isExitsUpdates(){
        List<UpdateVersion> updateVersions = db.updateVersionDao().getDiffVersion();
        return updateVersions != null && updateVersions.size() > 0 ? true : false;
    }

    /**
     * Returns true when getFullDownloadsCompleted, queried with STATUS_SUCCESSFUL, returns null or
     * an empty list, and false as soon as it returns any row.
     */
    public Boolean isFullDownloadsCompleted(){
        List<UpdateVersion> downloads = db.updateVersionDao().getFullDownloadsCompleted(DownloadManager.STATUS_SUCCESSFUL);
        return downloads != null && downloads.size() > 0 ? false : true;
    }

    /**
     * Checks every row recorded as successfully downloaded, and continues the loop after a failure
     * so that every stale row gets reset. Any reset makes the result false. A null list or an
     * empty list gives true.
     */
    public boolean isDownloadsFileExists() {
        boolean res = true;
        List<UpdateVersion> downloads = db.updateVersionDao().getDownloadedForStatus(DownloadManager.STATUS_SUCCESSFUL);
        if (downloads != null) {
            // check if file exist in file system
            for (UpdateVersion download : downloads) {
                // The local file URI comes from DownloadManager's record for the stored download
                // id, not from the row itself.
                String fileName = RxDownloadManagerHelper.getDownloadResult(downloadManager, download.getDownloadId()).getUri();
                // isFileExpired deletes an outdated file as a side effect, so a false result here
                // can leave the disk changed.
                if (TextUtils.isEmpty(fileName) || !isFileExists(fileName)
                        || isFileExpired(fileName)) {
                    // if file is missing or expired we need to clear downloadId
                    download.setDownloadId(0);
                    download.setDownloadingStatus(0);
                    db.updateVersionDao().update(download);
                    res = false;
                }
            }
        }
        return res;
    }

    public int getTotalCountUpdates(){
        return db.updateVersionDao().getTotalCountUpdates(DownloadManager.STATUS_SUCCESSFUL);
    }

    /**
     * fileName must be an absolute file URI. URI.create throws IllegalArgumentException on
     * malformed text, and File(URI) throws for non-file or relative URIs.
     */
    private boolean isFileExists(String fileName) {
        final File file = new File(URI.create(fileName));
        return file.exists();
    }

    /**
     * Example: with 30 minutes configured the limit is 1,800,000 ms, so a file last modified 40
     * minutes ago is deleted and reported as expired. A missing file is never expired.
     */
    private boolean isFileExpired(String fileName) {
        final File file = new File(URI.create(fileName));
        if (file.exists()) {
            if (System.currentTimeMillis() - file.lastModified() > getFileExpiredMillis()) {
                file.delete(); //delete file if it outdated
                return true;
            }
        }
        return false;
    }

    private long getFileExpiredMillis() {
        // A value of 0 falls through to 3,600,000 ms.
        if (expiredDownloadTimeMinutes != 0) {
            return TimeUnit.MINUTES.toMillis(expiredDownloadTimeMinutes);
        }
        return TimeUnit.HOURS.toMillis(1); // 1 hour
    }

    /**
     * Returns null when the file is missing or cannot be opened; otherwise the caller owns the
     * stream and must close it.
     */
    public InputStream getInputStream(UpdateVersion updateVersion){
        String fileName = RxDownloadManagerHelper.getDownloadResult(downloadManager,
                updateVersion.getDownloadId()).getUri();
        if (!isFileExists(fileName))
            return null;
        File file =new File(URI.create(fileName));
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fis;
    }

    /**
     * Handles one row per call. The row is the one returned by getVersionForDownload, and it goes
     * ahead only if both its remote version and its URL are non-empty; otherwise the chain of
     * delayed calls stops.
     */
    public void downloadUpdates(){
        UpdateVersion updateVersion = db.updateVersionDao()
                .getVersionForDownload(DownloadManager.STATUS_SUCCESSFUL);
        if (updateVersion != null && !TextUtils.isEmpty(updateVersion.getRemoteVersion())
                && !TextUtils.isEmpty(updateVersion.getDownloadUrl())) {
            // The rewritten URL is saved before queuing because setUpdateDownloadStatus later
            // finds the row by download id and URL. Without the save, that lookup would not match
            // the row and its status would never be stored.
            if (!TextUtils.isEmpty(localDownloadUrl)) {
                // change download url
                updateVersion.setDownloadUrl(updateVersion.getDownloadUrl().replace("203.0.113.10", localDownloadUrl));
                db.updateVersionDao().update(updateVersion);
            }

            DownloadableItem downloadableItem = new DownloadableItem();
            downloadableItem.setDownloadId(updateVersion.getDownloadId());
            downloadableItem.setDownloadingStatus(updateVersion.getDownloadingStatus());
            downloadableItem.setItemTitle(context.getString(R.string.download_notification_title));
            downloadableItem.setItemDescription(context.getString(R.string.download_notification_description));
            // The destination path is built per config id, so each item downloads to its own
            // location.
            downloadableItem.setItemDestinationUri(UpdateVersion.getUriById(context, updateVersion.getConfigId()));
            downloadableItem.setItemDownloadUrl(updateVersion.getDownloadUrl());
            startDownload(downloadableItem);
            // This query runs after startDownload has written the new id and status, so it sees
            // the updated row.
            List<UpdateVersion> updateVersions = db.updateVersionDao().getVersionsForDownload(DownloadManager.STATUS_SUCCESSFUL);
            if (updateVersions != null && updateVersions.size() > 0){
                // if we have more updates in list, process the others
                // after a short delay
                Handler handler = new Handler(Looper.getMainLooper());
                // Re-runs on the main looper after 200 ms. The chain ends when
                // getVersionsForDownload returns an empty list or getVersionForDownload yields no
                // usable row.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadUpdates();
                    }
                }, 200);
            }
        }
    }

    private void startDownload(final DownloadableItem item) {
        // A new download is queued when the item is neither in progress nor marked successful, or
        // when DownloadManager reports its previous download as FAILED. Otherwise the existing id
        // is reused and only progress polling is attached.
        if ((!RxDownloadManagerHelper.isDownloadProgress(item)
                && item.getDownloadingStatus() != DownloadManager.STATUS_SUCCESSFUL)
                || RxDownloadManagerHelper.getDownloadResult(downloadManager, item.getDownloadId()).getDownloadStatus()
                        == DownloadManager.STATUS_FAILED) {
            long downloadId = RxDownloadManagerHelper.enqueueDownload(context, downloadManager, item);
            // Per the helper's contract, -1 means queuing failed. Returning here skips both saving
            // the status and polling.
            if (downloadId == -1) {
                return;
            }
            item.setDownloadId(downloadId);
            // RUNNING is stored right away so later queries see this row as in progress before any
            // progress event arrives.
            item.setDownloadingStatus(DownloadManager.STATUS_RUNNING);

            setUpdateDownloadStatus(item);
            Log.d(TAG, "startDownload downloadId =" + downloadId);
        }
        // Saves the status and publishes it once immediately, then attaches the percent poller,
        // whose emitter feeds updateDownloadableItem.
        updateDownloadableItem(item);
        RxDownloadManagerHelper.queryDownloadPercents(downloadManager, item, itemDownloadPercentObserver.getPercentageObservableEmitter());
    }

    /**
     * Does nothing if no row matches both the download id and the URL.
     */
    private void setUpdateDownloadStatus(DownloadableItem item){
        UpdateVersion updateVersion = db.updateVersionDao()
                .getDownloadStatus(item.getDownloadId(), item.getItemDownloadUrl());
        if (updateVersion != null) {
            updateVersion.setDownloadId(item.getDownloadId());
            updateVersion.setDownloadingStatus(item.getDownloadingStatus());
            db.updateVersionDao().update(updateVersion);
        }
    }

    /**
     * A null argument is ignored.
     */
    public void setUpdateVersion(UpdateVersion updateVersion){
        if (updateVersion != null)
            db.updateVersionDao().update(updateVersion);
    }

    /**
     * Called directly by startDownload and by ItemDownloadPercentObserver on each progress report.
     * A null item is ignored.
     */
    @Override
    public void updateDownloadableItem(DownloadableItem item) {

        if (item == null) {
            return;
        }

        setUpdateDownloadStatus(item);

        // On success it publishes 100 first, then checks whether every download is done.
        if (item.getDownloadingStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            downloadPercentPublisher.onNext(100);
            // The order matters. isDownloadsFileExists can reset rows and delete expired files,
            // and short-circuiting means it runs only after isFullDownloadsCompleted returns true.
            if (isFullDownloadsCompleted() && isDownloadsFileExists() && updateConfigListener != null){
                updateConfigListener.onDownloadUpdatesSuccess();
            }
        } else if (item.getDownloadingStatus() == DownloadManager.STATUS_RUNNING
                && item.getItemDownloadPercent() == 100) {
            // File is downloading, have just downloaded all file
        } else if (item.getDownloadingStatus() == DownloadManager.STATUS_RUNNING) {
            // File is downloading, checking for current progress
            downloadPercentPublisher.onNext(item.getItemDownloadPercent());
        }
    }

    /**
     * onDownloadProgressUpdate receives percentages 0 to 100. onDownloadUpdatesSuccess can fire on
     * each successful item whose checks pass.
     */
    public interface UpdateConfigListener {
        void onDownloadProgressUpdate(Integer percent);
        void onDownloadUpdatesSuccess();
    }

}
