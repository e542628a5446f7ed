package com.lanmerex.tlog.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** "2026-12-16 11:45:00.123 D/tag: message" lines, one per entry. */
public class DateFileFormatter implements Formatter {

    private static final String LEVELS = "??VDIWEA";
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public synchronized String format(int logLevel, String tag, String msg) {
        char level = logLevel >= 0 && logLevel < LEVELS.length() ? LEVELS.charAt(logLevel) : '?';
        return dateFormat.format(new Date()) + ' ' + level + '/' + tag + ": " + msg + '\n';
    }
}
