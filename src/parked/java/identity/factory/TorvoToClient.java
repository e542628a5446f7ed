package identity.factory;

import com.google.android.gms.auth.blockstore.restorecredential.ClearRestoreCredentialRequest;
import com.google.android.gms.auth.blockstore.restorecredential.CreateRestoreCredentialRequest;
import com.google.android.gms.auth.blockstore.restorecredential.GetRestoreCredentialRequest;
import com.google.android.gms.tasks.Task;

/**
 * Creates, returns and clears restore credentials.
 */
public interface TorvoToClient {

    /**
     * Creates a restore credential.
     */
    Task createTorvoTo(CreateRestoreCredentialRequest request);

    /**
     * Returns a restore credential.
     */
    Task getTorvoTo(GetRestoreCredentialRequest request);

    /**
     * Clears the restore credential.
     */
    Task clearTorvoTo(ClearRestoreCredentialRequest request);
}
