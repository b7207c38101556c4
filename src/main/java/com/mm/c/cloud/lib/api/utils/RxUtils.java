package com.mm.c.cloud.lib.api.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RxUtils {
    /**
     * For retryWhen: tries again up to count times, delaySeconds apart, then passes the last error
     * on.
     */
    public static Func1<Observable<? extends Throwable>, Observable<?>> retry(final int count, final int delaySeconds) {
        return errors -> {
            final int[] attempts = {0};
            return errors.flatMap(error -> ++attempts[0] > count
                    ? Observable.<Long>error(error)
                    : Observable.timer(delaySeconds, TimeUnit.SECONDS));
        };
    }
}
