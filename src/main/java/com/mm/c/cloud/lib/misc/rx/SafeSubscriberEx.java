package com.mm.c.cloud.lib.misc.rx;

import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.plugins.RxJavaHooks;

/**
 * Wraps a subscriber so that nothing reaches it after its first onCompleted or onError, and an
 * exception thrown by its onNext ends the stream through onError instead of escaping.
 */
public class SafeSubscriberEx<T> extends Subscriber<T> {
    private final Subscriber<? super T> actual;
    private boolean done;

    public SafeSubscriberEx(Subscriber<? super T> actual) {
        super(actual);
        this.actual = actual;
    }

    @Override
    public void onCompleted() {
        if (done) {
            return;
        }
        done = true;
        try {
            actual.onCompleted();
        } finally {
            unsubscribe();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (done) {
            RxJavaHooks.onError(e);
            return;
        }
        done = true;
        try {
            actual.onError(e);
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            RxJavaHooks.onError(t);
        } finally {
            unsubscribe();
        }
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        try {
            actual.onNext(t);
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            onError(e);
        }
    }
}
