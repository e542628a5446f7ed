/*
 * A marker binder interface with no methods, passed as the install listener argument.
 */
package moduleinstall;

import android.os.IInterface;

public interface ModuleInstallListener extends IInterface {
}
