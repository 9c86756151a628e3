/*
 * Called with the item each time its download progress is pushed.
 */
package ua.tallerex.dio.minipos.updateconfig.downloads;

public interface ItemPercentListener {
    void updateDownloadableItem(DownloadableItem item);
}
