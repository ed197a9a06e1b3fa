/*
 * Builds one JSON string: the top-level fields go under fields, and each record goes under records
 * in list order. An empty list gives an empty array.
 */
package logfile

import org.json.JSONArray
import org.json.JSONObject

/** Encodes the top-level fields and the records as one JSON payload. */
object LogFileCodec {
    fun encode(topFields: Map<String, Any?>, records: List<LogEventRecord>): String {
        val events = JSONArray()
        for (record in records) {
            // A null tag leaves out the tag key, because JSONObject.put with a null value removes
            // the name.
            events.put(
                JSONObject()
                    .put("level", record.level)
                    .put("message", record.message)
                    .put("fields", JSONObject(record.fields))
                    .put("timestampMillis", record.timestampMillis)
                    .put("tag", record.tag),
            )
        }
        return JSONObject().put("fields", JSONObject(topFields)).put("records", events).toString()
    }
}
