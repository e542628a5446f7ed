/*
 * Log severity levels from debug up to error, plus LevelNone, which turns logging off.
 */
package logging;

/**
 * 日志级别
 */
public enum LogLevel2 {

    /**
     * 调试日志
     */
    LevelDebug,

    /**
     * 信息日志
     */
    LevelInfo,

    /**
     * 警告日志
     */
    LevelWarning,

    /**
     * 错误日志
     */
    LevelError,

    /**
     * 不打印日志
     */
    LevelNone;

    /**
     * @return 全部日志级别
     */
    public static LogLevel2[] all() {
        // A new array is built on each call, so a caller may change it without affecting other
        // callers.
        return new LogLevel2[] { LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone };
    }
}
