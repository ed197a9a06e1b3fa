// Stand-in for the push-notification SDK's log levels.
package com.onesignal.debug;

public enum LogLevel {
    /**
     * Only one level here, while the SDK's enum has several more.
     */
    VERBOSE
}
