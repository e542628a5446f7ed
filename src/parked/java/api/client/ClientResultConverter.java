/*
 * ApiCall that passes each incoming result to the stored OooOO0 through OooO0O0. It then returns
 * that same OooOO0 object, so the task completes with it rather than with the raw result.
 */
package api.client;

public final class ClientResultConverter implements TaskApiCalls.ApiCall {
    public final com.google.android.gms.common.api.OooOO0 listener;

    public ClientResultConverter(com.google.android.gms.common.api.OooOO0 resultHolder) {
        this.listener = resultHolder;
    }

    @Override
    public final Object run(com.google.android.gms.common.api.OooOO0O result) {
        com.google.android.gms.common.api.OooOO0 resultHolder = this.listener;
        resultHolder.OooO0O0(result);
        return resultHolder;
    }
}
