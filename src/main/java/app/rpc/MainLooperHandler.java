/*
 * A Handler that runs on the Looper passed in and also records the main Looper when it is created.
 */
package app.rpc;

import android.os.Handler;
import android.os.Looper;

public class MainLooperHandler extends Handler{

	public final Looper mainLooper = Looper.getMainLooper();
	
    public MainLooperHandler(Looper looper, Callback callback) {

        super(looper, callback);
    }

    public MainLooperHandler(Looper looper) {
        super(looper);
    }

}
