/*
 * Binder-facing interface whose four methods are invoked by CastConnectionControllerStub when
 * transaction codes 1 to 4 arrive.
 */
package app.cast.framework;

import android.os.IInterface;

import com.google.android.gms.cast.LaunchOptions;

public interface CastConnectionController extends IInterface {
	void setConnectionState(int connectionState);
	
	void setSessionId(String sessionId);
	
	void launchApplication(String applicationId, LaunchOptions launchOptions);
	
	void setSessionInfo(String sessionId, String otherParameters);
}
