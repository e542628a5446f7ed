/*
 * A handler that runs its messages on the given looper, optionally passing them to a callback.
 */
package cloudmessaging;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    public MainHandler(Looper looper) {
        super(looper);
        Looper.getMainLooper();
    }

    public MainHandler(Looper looper, Handler.Callback handlerCallback) {
        super(looper, handlerCallback);
        Looper.getMainLooper();
    }
}
