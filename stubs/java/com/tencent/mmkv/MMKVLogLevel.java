/*
 * Stand-in for MMKV's log level (com.tencent:mmkv), whose native store can't run on the JVM.
 */
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
