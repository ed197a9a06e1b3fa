/*
 * Wraps a map of per-event log fields and hands the same map back.
 */
package com.onesignal.logger.attributes

/** Fields added to every log event. */
class PerEventFields(private val fields: Map<String, Any?>) {
    fun getFields(): Map<String, Any?> = fields
}
