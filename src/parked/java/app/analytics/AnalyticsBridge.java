/*
 * Adapter that implements MeasurementProxy by forwarding each call, with its arguments unchanged,
 * to one wrapped delegate. It keeps no state besides that reference, and results and exceptions
 * come back from the delegate as they are.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.o00oOooo_2;

import java.util.List;
import java.util.Map;

import app.measurement.MeasurementProxy;

/**
 * Bridge implementation of analytics system.
 */
public final class AnalyticsBridge implements MeasurementProxy {
	/**
	 * Set once by the constructor and read by every method, so a null delegate makes every call
	 * throw NullPointerException.
	 */
	public final o00oOooo_2 delegate;

	public AnalyticsBridge(final o00oOooo_2 delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void logEvent(String origin, String name,
			Bundle params) {
		this.delegate.OooOo0o(origin, name, params);
		
	}

	@Override
	public final void setDefaultParams(Bundle params) {
		this.delegate.OooOoO0(params);
		
	}

	@Override
	public final void setUserId(String id) {
		this.delegate.Oooo000(id);
		
	}

	@Override
	public final void setCurrentScreen(String screenName) {
		this.delegate.OooOooo(screenName);
		
	}

	/**
	 * The includeInternal flag is passed through to the delegate rather than applied here, and the
	 * delegate's Map is returned without copying.
	 */
	@Override
	public final Map getUserProperties(String origin,
			String name, boolean includeInternal) {
		return this.delegate.OooO0OO(origin, name, includeInternal);
	}

	@Override
	public final int getMaxUserProperties(String origin) {
		return this.delegate.OooO0o0(origin);
	}

	@Override
	public final void setConditionalUserProperty(String origin,
			String name, Bundle conditionalProperty) {
		this.delegate.OooOoO(origin, name, conditionalProperty);
		
	}

	/**
	 * The delegate's List is returned as is, not copied or filtered.
	 */
	@Override
	public final List getConditionalUserProperties(String origin, String name) {
		return this.delegate.OooOoOO(origin, name);
	}

	@Override
	public final String getAppId() {
		return this.delegate.OooO00o();
	}

	@Override
	public final String getAppVersion() {
		return this.delegate.OooO0O0();
	}

	@Override
	public final String getGmpAppId() {
		return this.delegate.Oooo0();
	}

	@Override
	public final String getAppInstanceId() {
		return this.delegate.Oooo00o();
	}

	@Override
	public final long getCurrentTime() {
		// The unit and clock of this value are whatever the delegate uses.
		return this.delegate.Oooo0O0();
	}
	
	

}
