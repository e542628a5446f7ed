/*
 * Abstract base for the ICastContext binder stub; its asInterface turns an IBinder into a
 * CastLoaderBinder.
 */
package app.cast.framework;

import android.os.IBinder;
import android.os.IInterface;

public abstract class CastContextStub extends com.google.android.gms.internal.cast.OooOo_2 implements CastLoaderBinder {
	/**
	 * Returns null for a null binder, and the local object when the binder answers the
	 * ICastContext descriptor with a CastLoaderBinder. Otherwise it returns a new SearchMeta
	 * wrapping the binder.
	 */
	public static CastLoaderBinder asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.cast.framework.ICastContext");
		if (localInterface instanceof CastLoaderBinder) {
			return (CastLoaderBinder) localInterface;
		}
		return new SearchMeta(binder);
	}

	protected CastContextStub() {
		super(null);
	}
}
