/*
 * ApiCall that ignores the result it is given and always returns null for the task.
 */
package api.client;

public final class NullResultConverter implements TaskApiCalls.ApiCall {
	@Override
	public final Object run(com.google.android.gms.common.api.OooOO0O result) {
		return null;
	}
}
