/*
 * Stand-in for the Java side the native widget sandbox calls back into (part of the native
 * engine's bridge): it hands the sandbox's frames and signals to the session it was made for.
 */
package org.telegram.utils.twidget;

final class WidgetSandboxBackend {

    private final WidgetSandboxSession session;

    WidgetSandboxBackend(WidgetSandboxSession session) {
        this.session = session;
    }

    void frame(WidgetFrameNode node, WidgetSandboxSession.Layer[] layers, double clockOffset, int width, int height,
               float layout, float record, int passes, int builds, int ops, WidgetText text) {
        session.onWorkerFrame(node, layers, clockOffset, width, height, layout, record, passes, builds, ops, text);
    }

    void signal(int code, String jsonOrScalar) {
        session.onWorkerSignal(code, jsonOrScalar);
    }
}
