/*
 * Wraps the system DownloadManager for DownloadableItem. enqueueDownload starts a download and
 * returns its id, and getDownloadResult reads one snapshot of its file URI and status.
 * queryDownloadPercents polls the same row on an io thread, writes status and percent into the
 * item and pushes it to an emitter until the download succeeds or fails.
 */
package ua.tallerex.dio.minipos.updateconfig.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

/** Starts downloads with the system DownloadManager and follows their progress. */
public final class RxDownloadManagerHelper {
    /**
     * Observable.interval first fires after one full period, so the first progress report comes
     * about 500 ms after polling starts.
     */
    private static final long POLL_MS = 500;

    private RxDownloadManagerHelper() {
    }

    public static class DownloadResult {
        private final String uri;
        private final int downloadStatus;

        DownloadResult(String uri, int downloadStatus) {
            this.uri = uri;
            this.downloadStatus = downloadStatus;
        }

        /** The local file URI, or null. */
        public String getUri() { return uri; }
        public int getDownloadStatus() { return downloadStatus; }
    }

    public static DownloadResult getDownloadResult(DownloadManager dm, long downloadId) {
        try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                return new DownloadResult(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)));
            }
        }
        // An unknown id or a null cursor gives a null URI and status 0, which matches no STATUS_
        // value.
        return new DownloadResult(null, 0);
    }

    public static boolean isDownloadProgress(DownloadableItem item) {
        int status = item.getDownloadingStatus();
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED;
    }

    /** The download id, or -1 when the request is refused. */
    public static long enqueueDownload(Context context, DownloadManager dm, DownloadableItem item) {
        try {
            // Building the request throws for a URL that DownloadManager will not fetch, such as a
            // non-HTTP one; that failure, and any failure of enqueue, ends as -1.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getItemDownloadUrl()))
                    .setTitle(item.getItemTitle())
                    .setDescription(item.getItemDescription())
                    .setDestinationUri(item.getItemDestinationUri());
            return dm.enqueue(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Polls the download until it ends, pushing the item with its status and percent each time. */
    public static void queryDownloadPercents(DownloadManager dm, DownloadableItem item, ObservableEmitter<DownloadableItem> emitter) {
        // The subscription is not returned, so polling ends only when takeUntil sees a final
        // status; errors are printed and not passed to the emitter.
        Observable.interval(POLL_MS, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(tick -> {
                    try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(item.getDownloadId()))) {
                        if (cursor != null && cursor.moveToFirst()) {
                            long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            item.setDownloadingStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)));
                            // For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                            // 12,000,000 = 25; the product is computed as a long, and a total of 0
                            // or less gives 0.
                            item.setItemDownloadPercent(total > 0 ? (int) (done * 100 / total) : 0);
                        } else {
                            // A row that no longer exists, such as a removed download, counts as
                            // failed and stops the polling.
                            item.setDownloadingStatus(DownloadManager.STATUS_FAILED);
                        }
                    }
                    // The same item object is emitted on each tick, and takeUntil still passes on
                    // the final one before completing.
                    return item;
                })
                .takeUntil(i -> i.getDownloadingStatus() == DownloadManager.STATUS_SUCCESSFUL
                        || i.getDownloadingStatus() == DownloadManager.STATUS_FAILED)
                .subscribe(emitter::onNext, Throwable::printStackTrace);
    }
}
