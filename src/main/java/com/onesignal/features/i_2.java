/*
 * Interface whose method a takes a feature name and Continuation.
 */
package com.onesignal.features;

import kotlin.coroutines.Continuation;

public interface i_2 {
    Object a(String featureName, Continuation outerContinuation);
}
