/*
 * Suspending contract for storing log events and later flushing them.
 */
package logging

/** Where log events go. */
interface LogSink {
    suspend fun flush()

    suspend fun save(event: LogEvent)
}
