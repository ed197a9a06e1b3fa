/*
 * Holds the map of top-level log fields and returns it unchanged.
 */
package com.onesignal.logger.attributes

/** Fields written once at the top of each log payload. */
class TopLevelFields(private val fields: Map<String, Any?>) {
    fun getFields(): Map<String, Any?> = fields
}
