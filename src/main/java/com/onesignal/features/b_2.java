/*
 * Enum b_2 with two constants, IMMEDIATE and APP_STARTUP.
 */
package com.onesignal.features;

public enum b_2 {
    IMMEDIATE,
    APP_STARTUP
}
