/*
 * Dispatches binder transactions to CastConnectionController methods. Each branch reads its
 * arguments from data in a fixed order and then passes data to Oooo0o_2.OooO0O0. It then calls the
 * target method and writes the no-exception header to reply.
 */
package app.cast.framework;

import android.os.Parcel;

import com.google.android.gms.cast.LaunchOptions;

/**
 * Binder stub that dispatches incoming cast connection controller calls.
 */
public abstract class CastConnectionControllerStub extends com.google.android.gms.internal.cast.OooOo_2 implements CastConnectionController {
	public CastConnectionControllerStub() {
        super("com.google.android.gms.cast.framework.ICastConnectionController");
    }

    @Override
    public final boolean o00OoOoO(int code, Parcel data, Parcel reply, int flags) {
        // The nested tests map code 1 to setSessionInfo with two strings, 2 to launchApplication
        // with a string and LaunchOptions, 3 to setSessionId, and 4 to setConnectionState. Code 5
        // replies with a fixed int without calling anything. Any other code returns false.
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            return false;
                        }
                        reply.writeNoException();
                        reply.writeInt(12451000);
                    } else {
                        // Arguments must be read in the order the sender wrote them, or later
                        // reads would take the wrong bytes.
                        int connectionState = data.readInt();
                        com.google.android.gms.internal.cast.Oooo0o_2.OooO0O0(data);
                        setConnectionState(connectionState);
                        reply.writeNoException();
                    }
                } else {
                    String sessionId = data.readString();
                    com.google.android.gms.internal.cast.Oooo0o_2.OooO0O0(data);
                    setSessionId(sessionId);
                    reply.writeNoException();
                }
            } else {
            	String applicationId = data.readString();
                // The LaunchOptions argument is rebuilt through its CREATOR after the application
                // ID string has been read.
                LaunchOptions launchOptions = (LaunchOptions) com.google.android.gms.internal.cast.Oooo0o_2.OooO00o(data, LaunchOptions.CREATOR);
                com.google.android.gms.internal.cast.Oooo0o_2.OooO0O0(data);
                launchApplication(applicationId, launchOptions);
                reply.writeNoException();
            }
        } else {
            // The first string read becomes the session ID and the second the other parameters;
            // swapping these reads would swap the arguments passed to setSessionInfo.
            String sessionId = data.readString();
            String otherParameters = data.readString();
            com.google.android.gms.internal.cast.Oooo0o_2.OooO0O0(data);
            setSessionInfo(sessionId, otherParameters);
            reply.writeNoException();
        }
        return true;
    }
}
