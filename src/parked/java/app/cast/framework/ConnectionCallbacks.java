/*
 * Relays SessionListener connection events to the callbacks, session client and listener reached
 * through ConnectionOwner's static accessors, which are queried fresh on each event rather than
 * cached. Every handler does nothing when the owner has no callbacks. Failures and disconnections
 * are both reported as onConnectionResult with a ConnectionResult built from the status code. A
 * RemoteException from the callbacks is logged and never rethrown.
 */
package app.cast.framework;

import android.os.RemoteException;

import cast.SessionListener;
import com.google.android.gms.common.ConnectionResult;

/**
 * Listener of CastFramework connection events.
 */
public final class ConnectionCallbacks extends SessionListener {
	  public final ConnectionOwner owner;

	  /**
	   * The marker argument is ignored; only the owner is kept.
	   */
	  public ConnectionCallbacks(ConnectionOwner owner, ListenerMarker marker) {
	    this.owner = owner;
	  }

	  @Override
	    public final void onConnected() {
		  // Order matters here: the session client is told first, then the callbacks receive
		  // onConnected with a null argument, and the plain listener comes last.
		  if (ConnectionOwner.getCallbacks(owner) != null) {
			try {
				if (ConnectionOwner.getSessionClient(owner) != null) {
					ConnectionOwner.getSessionClient(owner).onConnectionEstablished();
				}
				ConnectionOwner.getCallbacks(owner).onConnected(null);
			} catch (RemoteException e) {
				ConnectionOwner.getLogger()
						.warn(e, "Unable to call %s on %s.", "onConnected", CastFrameworkBinder.class.getSimpleName());
	        }

	        // Runs even if the remote calls above threw, because that exception is caught first,
	        // but it is skipped entirely when the owner has no callbacks.
	        if (ConnectionOwner.getListener(owner) != null) {
	        	ConnectionOwner.getListener(owner).onConnected();
	        }
	    }
	}

	  @Override
	    public final void onConnectionFailed(int statusCode) {
		  if (ConnectionOwner.getCallbacks(owner) == null) {
	        return;
	    }
	    try {
	        ConnectionOwner.getCallbacks(owner).onConnectionResult(new ConnectionResult(statusCode));
	    } catch (RemoteException e) {
	    	ConnectionOwner.getLogger()
	            .warn(e, "Unable to call %s on %s.", "onConnectionFailed", CastFrameworkBinder.class.getSimpleName());
	    }
	}

	  @Override
	    public final void onConnectionSuspended(int cause) {
		  if (ConnectionOwner.getCallbacks(owner) == null) {
	        return;
	    }
	    try {
	        ConnectionOwner.getCallbacks(owner).onConnectionSuspended(cause);
	    } catch (RemoteException e) {
	    	ConnectionOwner.getLogger()
	            .warn(e, "Unable to call %s on %s.", "onConnectionSuspended", CastFrameworkBinder.class.getSimpleName());
	    }
	}

	  @Override
	    public final void onDisconnected(int statusCode) {
		  if (ConnectionOwner.getCallbacks(owner) == null) {
	        return;
	    }
	    try {
	        ConnectionOwner.getCallbacks(owner).onConnectionResult(new ConnectionResult(statusCode));
	    } catch (RemoteException e) {
	    	ConnectionOwner.getLogger()
	            .warn(e, "Unable to call %s on %s.", "onDisconnected", CastFrameworkBinder.class.getSimpleName());
	    }
	}
}
