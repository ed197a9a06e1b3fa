package logging

/** One log event; a null [timestamp] is filled in when the event is saved. */
data class LogEvent(
    val level: String,
    val message: String,
    val fields: Map<String, Any?> = emptyMap(),
    val timestamp: Long? = null,
    val tag: String? = null,
)
