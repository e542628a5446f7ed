/*
 * Reports an application disconnect with its status code to the controller's cast listener.
 * SessionCallbacks.zzd posts it only when that listener exists.
 */
package cast;

public final class ReplyTask implements Runnable {
    public final SessionCallbacks session;
    public final int code;

    public ReplyTask(SessionCallbacks session, int code) {
        this.session = session;
        this.code = code;
    }

    @Override
    public final void run() {
        CastClientImpl.getCastListener(this.session.controller).onApplicationDisconnected(this.code);
    }
}
