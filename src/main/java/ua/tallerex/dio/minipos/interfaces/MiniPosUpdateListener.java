/*
 * Callbacks for an update run: low charge, downloading with a percent, loading with progress text,
 * then success or error.
 */
package ua.tallerex.dio.minipos.interfaces;

public interface MiniPosUpdateListener {
    void onLowCharge(String message);

    void onStartDownloadUpdates();

    void onDownloadUpdateProgress(int percent);

    void onStartLoadUpdates();

    void onLoadUpdatesProgress(String message);

    void onSuccessLoadUpdates();

    void onErrorLoadUpdates();
}
