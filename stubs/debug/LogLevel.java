// Stand-in for the push-notification SDK's log levels.
package debug;

public enum LogLevel {
    VERBOSE
}
