/*
 * Turns each log event into a one-record payload and writes it to the file store straight away, so
 * nothing is buffered. Top-level and per-event fields are read again on every save.
 */
package com.onesignal.logger.internal

import com.onesignal.logger.attributes.PerEventFields
import com.onesignal.logger.attributes.TopLevelFields
import logging.LogEvent
import logging.LogFileStore
import logging.LogSink
import logfile.LogEventRecord
import logfile.LogFileCodec

/**
 * Persists log events to a [LogFileStore].
 * [flush] is a no-op; [save] writes after [TopLevelFields] and [PerEventFields] have been resolved.
 */
internal class FileLogEventStore(
    private val fileStore: LogFileStore,
    private val topLevelFields: TopLevelFields,
    private val perEventFields: PerEventFields,
) : LogSink {

    override suspend fun flush() {}

    override suspend fun save(event: LogEvent) {
        val top = topLevelFields.getFields()
        // On a key clash the event's own value wins, e.g. per-event {a=1} plus event {a=2} gives
        // a=2.
        val mergedFields = perEventFields.getFields() + event.fields
        // Events without a timestamp get the current time.
        val record =
            LogEventRecord(
                level = event.level,
                message = event.message,
                fields = mergedFields,
                timestampMillis = event.timestamp ?: TimeProvider.currentTimeMillis(),
                tag = event.tag,
            )
        val payload = LogFileCodec.encode(top, listOf(record))
        // A false write result throws IllegalStateException to the caller.
        check(fileStore.write(payload)) { "ILogFileStore.save returned false" }
    }
}
