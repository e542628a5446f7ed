/*
 * Settles a request whose reply carries no payload: a reply with the "ack" flag set to true
 * completes the task with null, and any other reply fails it with code 4.
 */
package app.cloudmessaging;

import android.os.Bundle;

import com.google.android.gms.cloudmessaging.zzt;

public final class OneWayRequest extends IpcRequest {
    public OneWayRequest(int requestId,int what,Bundle arg) {
        super(requestId,what,arg);
    }

    @Override
    public final boolean isOneWay() {
        return true;
    }

    // A one-way request only expects an "ack" flag in the reply.
    @Override
    public final void onResponse(Bundle bundle){
        if (bundle.getBoolean("ack",false)){
            complete(null);
        }else {
            fail(new zzt(4,"Invalid response to one way request" , null));
        }
    }


}
