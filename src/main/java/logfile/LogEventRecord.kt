package logfile

/** A log event as it is written to the log file. */
data class LogEventRecord(
    val level: String,
    val message: String,
    val fields: Map<String, Any?>,
    val timestampMillis: Long,
    val tag: String?,
)
