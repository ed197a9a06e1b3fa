package com.onesignal.features;

import y6.c_2;

/**
 * It has one abstract method, so a lambda can implement it.
 */
public interface i_2 {
    Object a(String featureName, c_2 outerContinuation);
}
