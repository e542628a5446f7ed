/*
 * Stand-in for the native widget sandbox (a script engine and renderer in native code that runs a
 * widget's HTML and builds its display lists), which can't run on the JVM. It runs no script: an
 * instance answers each tick with one empty frame of HEIGHT_DP at its width, reports it loaded and
 * rendered at that height (signal 4) and ends the tick (signal 6). A width change or a repaint asks
 * for a new tick (signal 2); everything else is kept or dropped.
 */
package org.telegram.utils.twidget;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class WidgetSandboxNative {

    static final float HEIGHT_DP = 120;

    private static final AtomicLong handles = new AtomicLong();
    private static final ConcurrentHashMap<Long, Instance> instances = new ConcurrentHashMap<>();

    private static final class Instance {
        final WidgetSandboxBackend backend;
        final float density;
        volatile float widthDp;

        Instance(WidgetSandboxBackend backend, float widthDp, float density) {
            this.backend = backend;
            this.widthDp = widthDp;
            this.density = density;
        }
    }

    private WidgetSandboxNative() {}

    static long create(byte[] directory, byte[] html, byte[] theme, float widthDp, float density, int cpuMultiplier,
                       byte[] locale, byte[] storage, byte[] sdk, byte[] stoppedText, boolean visible, WidgetSandboxBackend backend) {
        long handle = handles.incrementAndGet();
        instances.put(handle, new Instance(backend, widthDp, density));
        backend.signal(2, "");
        return handle;
    }

    static void destroy(long session) {
        instances.remove(session);
    }

    static void tick(long session, float timeMs, boolean frame, boolean animate, boolean dirty) {
        Instance instance = instances.get(session);
        if (instance == null) return;
        int width = Math.round(instance.widthDp * instance.density);
        int height = Math.round(HEIGHT_DP * instance.density);
        instance.backend.frame(new WidgetFrameNode(), new WidgetSandboxSession.Layer[0], 0, width, height, 0, 0, 1, 1, 0, null);
        instance.backend.signal(4, "{\"loaded\":true,\"rendered\":true,\"height\":" + HEIGHT_DP + "}");
        instance.backend.signal(6, "");
    }

    static void visible(long session, boolean visible) {}

    static void width(long session, float widthDp) {
        Instance instance = instances.get(session);
        if (instance == null) return;
        instance.widthDp = widthDp;
        instance.backend.signal(2, "");
    }

    static void repaint(long session) {
        Instance instance = instances.get(session);
        if (instance != null) instance.backend.signal(2, "");
    }

    static void theme(long session, byte[] scheme) {}

    static void data(long session, byte[] json) {}

    static void safeArea(long session, byte[] json) {}

    static void touch(long session, int phase, float x, float y, int pointerNumber, boolean primary, boolean secondary,
                      int pointerType, int synchronizedMask) {}

    static void hover(long session, int phase, float x, float y, int pointerType) {}

    static void answerRequest(long session, long requestId, int status, byte[] payload) {}
}
