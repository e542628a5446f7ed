/*
 * Request that expects data back: the reply's "data" bundle completes the task, and a reply
 * without one completes with Bundle.EMPTY instead of null.
 */
package app.cloudmessaging;

import android.os.Bundle;

public final class TwoWayRequest extends IpcRequest {
    public TwoWayRequest(int requestId,int what,Bundle arg){
        super(requestId,what,arg);
    }

    @Override
    public final boolean isOneWay() {
        return false;
    }

    @Override
    public final void onResponse(Bundle response){
        Bundle data = response.getBundle("data");
        if (data == null){
            data = Bundle.EMPTY;
        }
        complete( data);
    }


}
