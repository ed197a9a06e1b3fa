/*
 * Tests FileLogEventStore and LogExportBatcher. save appends one JSON line per event: the
 * top-level fields under "fields", and one record in "records". In that record the event's fields
 * override the per-event defaults, and the timestamp comes from the clock unless the event
 * supplies one. A store pointed at a directory throws IllegalStateException. The batcher exports
 * once enough events queue, caps a batch, exports on flush and on its timer, and keeps running
 * after an export throws.
 */
package com.onesignal.logger.internal

import com.onesignal.logger.attributes.PerEventFields
import com.onesignal.logger.attributes.TopLevelFields
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import logging.LogEvent
import logging.LogFileStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogStoreTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Parses one stored line and returns the first entry of its records array.
     */
    private fun record(line: String) = JSONObject(line).getJSONArray("records").getJSONObject(0)

    @Test
    fun saveWritesMergedRecord(): Unit = runBlocking {
        val file = tmp.newFile()
        val store = FileLogEventStore(LogFileStore(file), TopLevelFields(mapOf("app" to "x")),
            PerEventFields(mapOf("a" to 0, "b" to 2)))
        val before = System.currentTimeMillis()
        store.save(LogEvent("WARN", "hi", mapOf("a" to 1), tag = "t"))
        store.save(LogEvent("INFO", "later", timestamp = 5))
        val lines = file.readLines()
        assertEquals(2, lines.size)
        assertEquals("x", JSONObject(lines[0]).getJSONObject("fields").get("app"))
        val r = record(lines[0])
        assertEquals("WARN hi t 1 2", "${r["level"]} ${r["message"]} ${r["tag"]} "
            + "${r.getJSONObject("fields")["a"]} ${r.getJSONObject("fields")["b"]}")
        assertTrue(r.getLong("timestampMillis") in before..System.currentTimeMillis())
        assertEquals(5L, record(lines[1]).getLong("timestampMillis"))
        // tmp.root is a directory, so the store cannot write a file there.
        val broken = FileLogEventStore(LogFileStore(tmp.root), TopLevelFields(emptyMap()), PerEventFields(emptyMap()))
        assertThrows(IllegalStateException::class.java) { runBlocking { broken.save(LogEvent("E", "m")) } }
    }

    @Test
    fun batcherExportsOnThresholdTimerAndFlush(): Unit = runBlocking {
        val out = Channel<List<Any>>(Channel.UNLIMITED)
        val job = Job()
        // Adding job makes the batcher's coroutines its children, so cancelAndJoin at the end
        // stops the timers and runBlocking can return.
        val batcher = LogExportBatcher(this + job, 3, 2, 600_000) { out.send(it) }
        batcher.enqueue("e1")
        // yield lets the batcher run. A single event is too few to export, so the channel is still
        // empty.
        yield()
        assertTrue(out.tryReceive().isFailure)
        batcher.enqueue("e2")
        assertEquals(listOf("e1", "e2"), withTimeout(5000) { out.receive() })
        for (e in listOf("e3", "e4", "e5", "e6")) batcher.enqueue(e)
        assertEquals(listOf("e3", "e4", "e5"), withTimeout(5000) { out.receive() })
        batcher.enqueue("e7")
        // flush exports before it returns, since tryReceive right after it already finds ["e7"].
        batcher.flush()
        assertEquals(listOf("e7"), out.tryReceive().getOrNull())
        // The timer exports on its own, and an export that throws does not stop it.
        val timed = LogExportBatcher(this + job, 3, 2, 50) { out.send(it); check(it != listOf("boom")) }
        timed.enqueue("boom")
        assertEquals(listOf("boom"), withTimeout(5000) { out.receive() })
        timed.enqueue("e8")
        assertEquals(listOf("e8"), withTimeout(5000) { out.receive() })
        job.cancelAndJoin()
    }
}
