package cast.media2;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of a notification actions provider.
 */
public interface NotificationActionsProvider extends IInterface {
    /**
     * Returns the indices of the notification actions shown in the compact view.
     */
    int[] getCompactViewIndices() throws RemoteException;

    /**
     * Returns the notification actions currently provided.
     */
    List getNotificationActions() throws RemoteException;
}
