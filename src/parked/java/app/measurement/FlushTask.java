/*
 * A Runnable that flushes the controller's encoder; the encoder field is read when the task runs,
 * not when it is built.
 */
package app.measurement;

import java.util.Objects;

/**
 * Flushes the sender's encoder.
 */
public final class FlushTask implements Runnable {

    private final EventSender controller;

	public FlushTask(EventSender controller) {
        this.controller = Objects.requireNonNull(controller);
    }

    @Override
    public final void run() {
        EntryEncoder encoder = controller.encoder;
		encoder.flush();
    }
}
