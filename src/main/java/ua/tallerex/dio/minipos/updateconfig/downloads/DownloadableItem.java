/*
 * Describes one file to fetch with the system DownloadManager and carries its progress.
 * RxDownloadManagerHelper reads the request fields when enqueuing, then writes status and percent
 * while polling.
 */
package ua.tallerex.dio.minipos.updateconfig.downloads;

import android.net.Uri;

/** One file for the system DownloadManager and its progress. */
public class DownloadableItem {
    /**
     * enqueueDownload returns -1 when the request is refused, and polling filters the query by
     * this id.
     */
    private long downloadId;
    /**
     * Holds DownloadManager STATUS_ values; the initial 0 matches none of them, so
     * isDownloadProgress is false until the first poll.
     */
    private int downloadingStatus;
    private String itemTitle;
    private String itemDescription;
    private Uri itemDestinationUri;
    private String itemDownloadUrl;
    /**
     * Whole percent of bytes done over the total size, or 0 while the total is unknown.
     */
    private int itemDownloadPercent;

    public long getDownloadId() { return downloadId; }
    public void setDownloadId(long downloadId) { this.downloadId = downloadId; }
    public int getDownloadingStatus() { return downloadingStatus; }
    public void setDownloadingStatus(int downloadingStatus) { this.downloadingStatus = downloadingStatus; }
    public String getItemTitle() { return itemTitle; }
    public void setItemTitle(String itemTitle) { this.itemTitle = itemTitle; }
    public String getItemDescription() { return itemDescription; }
    public void setItemDescription(String itemDescription) { this.itemDescription = itemDescription; }
    public Uri getItemDestinationUri() { return itemDestinationUri; }
    public void setItemDestinationUri(Uri itemDestinationUri) { this.itemDestinationUri = itemDestinationUri; }
    public String getItemDownloadUrl() { return itemDownloadUrl; }
    public void setItemDownloadUrl(String itemDownloadUrl) { this.itemDownloadUrl = itemDownloadUrl; }
    public int getItemDownloadPercent() { return itemDownloadPercent; }
    public void setItemDownloadPercent(int itemDownloadPercent) { this.itemDownloadPercent = itemDownloadPercent; }
}
