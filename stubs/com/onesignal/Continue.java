// Stand-in for the push-notification SDK's Continue: wraps a Java consumer as a Kotlin continuation.
package com.onesignal;

import java.util.function.Consumer;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class Continue {
    private Continue() {}

    public static <R> Continuation<R> with(Consumer<R> onFinished) {
        return new Continuation<R>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void resumeWith(Object result) {
                // Passes the raw result on, failures too, while the SDK wraps it in a
                // ContinueResult first.
                onFinished.accept((R) result);
            }
        };
    }
}
