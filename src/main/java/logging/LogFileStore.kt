/*
 * Appends each payload plus a newline and creates the file if it is absent; any I/O failure
 * becomes false instead of an exception.
 */
package logging

import java.io.File
import java.io.IOException

/** Appends payloads to a log file, one a line. */
class LogFileStore(private val file: File) {
    /** Whether the payload was written. */
    fun write(payload: String): Boolean =
        try {
            file.appendText(payload + "\n")
            true
        } catch (e: IOException) {
            false
        }
}
