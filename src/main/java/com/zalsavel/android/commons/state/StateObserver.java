package com.zalsavel.android.commons.state;

/** Receives the values of a {@link State}. */
public interface StateObserver<T> {
    void onNext(T state);
}
