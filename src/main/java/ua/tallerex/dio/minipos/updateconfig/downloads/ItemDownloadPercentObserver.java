package ua.tallerex.dio.minipos.updateconfig.downloads;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** Hands the download progress pushed into its emitter to the listener on the main thread. */
public class ItemDownloadPercentObserver {
    private ObservableEmitter<DownloadableItem> emitter;

    public ItemDownloadPercentObserver(ItemPercentListener listener) {
        Observable.<DownloadableItem>create(e -> emitter = e.serialize())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::updateDownloadableItem, Throwable::printStackTrace);
    }

    public ObservableEmitter<DownloadableItem> getPercentageObservableEmitter() {
        return emitter;
    }
}
