/*
 * Enum of five error kinds, from invalid app id to invalid JSON.
 */
package com.onesignal.features;

public enum n_2 {
    INVALID_APP_ID,
    INVALID_SDK_VERSION,
    NON_SUCCESS_HTTP,
    EMPTY_BODY,
    INVALID_JSON
}
