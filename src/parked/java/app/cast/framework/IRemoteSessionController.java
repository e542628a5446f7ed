/*
 * Declares a controller as an Android IInterface, and every method may throw RemoteException. It
 * has getters for the session id, session wrapper, session state and volume level, and for the
 * active, connected and muted flags, plus int setters for active state, route state and volume
 * level.
 */
package app.cast.framework;

import android.os.IInterface;
import android.os.RemoteException;

import app.lifecycle.IObjectWrapper;

public interface IRemoteSessionController extends IInterface {
    IObjectWrapper getSessionWrapper() throws RemoteException;

    String getSessionId() throws RemoteException;

    int getVolumeLevel() throws RemoteException;

    boolean isActive() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isMuted() throws RemoteException;

    void setActiveState(int i) throws RemoteException;

    void setRouteState(int i) throws RemoteException;

    void setVolumeLevel(int i) throws RemoteException;

    int getSessionState() throws RemoteException;
}
