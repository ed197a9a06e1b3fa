package com.onesignal.logger.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Batches log events and flushes periodically or when pending reaches [flushThreshold].
 *
 * - Stops enqueuing at [batchSize].
 * - [enqueue] may return before export finishes; [flush] awaits any in-flight export before returning.
 */
internal class LogExportBatcher(
    private val scope: CoroutineScope,
    private val batchSize: Int,
    private val flushThreshold: Int,
    private val delayMillis: Long,
    private val onExport: suspend (List<Any>) -> Unit,
) {
    private val addMutex = Mutex()
    private val pending = mutableListOf<Any>()
    /** Prevents concurrent export so [flush] can wait for a timer-driven export to complete. */
    private val exportMutex = Mutex()
    /**
     * Conflated, so repeated threshold hits collapse into one pending wakeup and trySend never
     * suspends enqueue.
     */
    private val flushSignal = Channel<Unit>(Channel.CONFLATED)

    init {
        scope.launch {
            while (isActive) {
                // Wakes on a flush signal or after delayMillis; either way pending events are then
                // exported.
                withTimeoutOrNull(delayMillis) { flushSignal.receive() }
                // Swallowing errors keeps the timer loop running; the batch was already removed
                // from pending.
                try {
                    exportPending()
                } catch (_: Exception) {
                }
            }
        }
    }

    private suspend fun exportPending() {
        exportMutex.withLock {
            // Lock order is exportMutex then addMutex; enqueue takes only addMutex, so a running
            // export never blocks it.
            val batch = addMutex.withLock {
                if (pending.isEmpty()) {
                    emptyList()
                } else {
                    pending.toList().also { pending.clear() }
                }
            }
            if (batch.isNotEmpty()) {
                onExport(batch)
            }
        }
    }

    suspend fun enqueue(event: Any) {
        val size = addMutex.withLock {
            // Once pending holds batchSize events, new events are dropped without signalling.
            if (pending.size >= batchSize) return
            pending.add(event)
            pending.size
        }
        if (size >= flushThreshold) {
            flushSignal.trySend(Unit)
        }
    }

    /**
     * Exports pending events and waits for the prior export to finish if one is already running.
     * Uses [exportMutex] so a concurrent timer-driven export cannot overlap a caller-forced flush.
     */
    suspend fun flush() {
        exportPending()
    }
}
