/*
 * Severity levels for log calls, declared from DEBUG to ERROR and then NONE.
 */
package app.log;

public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    NONE
}
