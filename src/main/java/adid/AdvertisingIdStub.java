/*
 * Abstract Binder base for the service side of the advertising ID interface, declaring no members.
 */
package adid;

import android.os.Binder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends Binder  implements IInterface {
}
