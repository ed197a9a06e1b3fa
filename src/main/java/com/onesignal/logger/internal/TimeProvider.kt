/*
 * Returns System.currentTimeMillis through one object, so every log timestamp comes from one
 * place.
 */
package com.onesignal.logger.internal

/** The clock that log events are stamped with. */
internal object TimeProvider {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
