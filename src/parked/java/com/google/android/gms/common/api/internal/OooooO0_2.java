/*
 * Runs one API client's calls on the manager's handler thread. Calls made while the client is
 * disconnected are queued, and queued calls run once the client connects. Connection callbacks are
 * moved onto that looper. Then OooO0OO re-registers the listeners in OooO0oo, drains the queue and
 * re-arms the delayed message 12, while OooOOo0 fails or parks the queue on errors. A call that
 * needs a feature the client lacks is either failed with UnsupportedApiCallException or parked
 * under an OooooOO_2 key, with messages 15 and 16 scheduled for it. Most methods assert the
 * handler thread, which is why the collections here are unsynchronized.
 */
package com.google.android.gms.common.api.internal;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.collection.ArrayMap;

import api.client.ObjectUtils;
import common.Preconditions;
import app.telemetry.TelemetryServiceClient;
import app.build.ArrayUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.UnsupportedApiCallException;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public final class OooooO0_2 implements com.google.android.gms.common.api.OooO0o0_2.OooO0O0_2, com.google.android.gms.common.api.OooO0o0_2.OooO0OO_2, o0000O0_2 {
	/**
	 * OooooOO_2 keys of calls waiting on a missing feature; a key is present while its messages 15
	 * and 16 are pending.
	 */
	public final List OooOO0o;
	public final OooOo_2 OooO0o;
	public final int OooO;
	public final OooO0oO OooOOOO;
	/**
	 * FIFO of calls not yet run or not yet failed; it is read and changed on the handler thread.
	 */
	public final Queue OooO0OO;
	/**
	 * Listener registrations, re-registered on every connect; a non-empty map keeps OooOOO0 from
	 * disconnecting.
	 */
	public final Map OooO0oo;
	public final Set OooO0oO_3;
	public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooO0Oo;
	public final OooO0O0_2 OooO0o0;
	/**
	 * Failure remembered when nothing was queued; OooOOo replays it for the next call if o0000OO0
	 * holds, and OooOo0O clears it.
	 */
	public ConnectionResult OooOOO0;
	public int OooOOO;
	public OooooO0_2(OooO0oO apiManager, com.google.android.gms.common.api.OooO0Oo_2 api) {
		Objects.requireNonNull(apiManager);

		OooOOOO = apiManager;
		OooO0OO = new LinkedList();
		OooO0oO_3 = new HashSet();
		OooO0oo = new HashMap();
		OooOO0o = new ArrayList();
		OooOOO0 = null;
		OooOOO = 0;
		// The client is built on the manager handler's looper, with this object as both connection
		// and failure callback.
		com.google.android.gms.common.api.OooO00o_2.OooO0o apiClient = api.OoooOOo(apiManager.OooO0oO().getLooper(), this);
		OooO0Oo = apiClient;
		OooO0o0 = api.Oooo0oO();
		OooO0o = new OooOo_2();
		OooO = api.OoooO();
		// OooOO0 stays null unless the client's OooOO0 flag is set; OooOOo0 and OooOoO check for
		// this before using it.
		if (apiClient.OooOO0()) {
			OooOO0 = api.OoooOO0(apiManager.Oooo00o(), apiManager.OooO0oO());
		} else {
			OooOO0 = null;
		}
	}

	// Fails queued calls with either a status or an exception, never both.
	public final void OooO(Status status, Exception exception, boolean onlyStarted) {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		boolean allowedConditions;
		if (status==null) {
			allowedConditions = true;
		} else {
			allowedConditions = false;
		}
		// Both null gives true == true and throws; so does both non-null (false == false).
		if (allowedConditions == (exception==null)) {
			throw new IllegalArgumentException("Status XOR exception should be null");
		} else {
			Iterator iterator = OooO0OO.iterator();
			while (iterator.hasNext()) {
				o00000OO_2 call = (o00000OO_2) iterator.next();
				// With onlyStarted, only calls whose OooO00o is 2 are failed, and the others stay
				// queued.
				if (!onlyStarted || call.OooO00o == 2) {
					if (status != null) {
						call.OooO00o(status);
					} else {
						call.OooO0O0(exception);
					}
					iterator.remove();
				}
			}
		}
	}

	public final OooO0O0_2 OooO00o() {
		return OooO0o0;
	}

	public final boolean OooO0O0() {
		return OooOO0O_2;
	}

	/**
	 * Connected path: clears the stored failure, reports success, stops the resume timers,
	 * re-registers listeners, then drains the queue and reschedules message 12.
	 */
	public final void OooO0OO() {
		OooOo0O();
		OooOOO(ConnectionResult.o00000O);
		OooOO0O();
		Iterator iterator = OooO0oo.values().iterator();
		while (iterator.hasNext()) {
			OooOOOO_2 method = ((o00oO0O_2) iterator.next()).OooO00o;
			// A registration whose features the client lacks is dropped instead of re-registered.
			if (OooOOOO(method.OooO0OO()) != null) {
				iterator.remove();
			} else {
				try {
					method.OooO0Oo(OooO0Oo, new TaskCompletionSource());
				} catch (DeadObjectException e) {
					// A dead binder counts as suspension cause 3 and ends the loop, so the
					// remaining registrations stay in the map for the next connect.
					onConnectionSuspended(3);
					OooO0Oo.OooO0Oo("DeadObjectException thrown while calling register listener method.");
					break;
				} catch (RuntimeException | RemoteException e) {
					Log.e("GoogleApiManager", "Failed to register listener on re-connection.", e);
					iterator.remove();
				}
			}
		}
		OooO0o();
		OooOO0o();
	}

	/**
	 * Suspension: sets the resuming flag and schedules messages 9 (5 s) and 11 (120 s) keyed by
	 * the API key, which OooOO0O later cancels, then runs each registration's OooO0OO runnable.
	 */
	public final void OooO0Oo(int cause) {
		OooOo0O();
		OooOO0O_2 = true;
		String error = OooO0Oo.OooOOo();
		OooO0o.OooO0o0(cause, error);
		Handler handler = OooOOOO.OooO0oO();
		handler.sendMessageDelayed(Message.obtain(OooOOOO.OooO0oO(), 9, OooO0o0), 5000L);
		Handler handler2 = OooOOOO.OooO0oO();
		handler2.sendMessageDelayed(Message.obtain(OooOOOO.OooO0oO(), 11, OooO0o0), 120000L);
		OooOOOO.OooO0OO().OooO0OO();
		Iterator iterator = OooO0oo.values().iterator();
		while (iterator.hasNext()) {
			((o00oO0O_2) iterator.next()).OooO0OO.run();
		}
	}

	public final void OooO0o() {
		// Iterates a snapshot so removing from the live queue cannot disturb the loop.
		ArrayList list = new ArrayList(OooO0OO);
		int size = list.size();
		for (int i=0; i<size; i++) {
			o00000OO_2 call = (o00000OO_2) list.get(i);
			// Stops once the client drops, leaving the rest of the calls queued in order.
			if (!OooO0Oo.isConnected()) {
				return;
			}
			if (OooO0oO(call)) {
				OooO0OO.remove(call);
			}
		}
	}

	/**
	 * Under a manager-wide lock, hands the failure to OooO0o0() only if this API key is in
	 * OooO0o(); returns whether it was handed off.
	 */
	public final boolean OooO0o0(ConnectionResult result) {
		synchronized (OooO0oO.Oooo00O()) {
			if (OooOOOO.OooO0o0() == null || !OooOOOO.OooO0o().contains(OooO0o0)) {
				return false;
			}
			OooOOOO.OooO0o0().OooO0o(result, OooO);
			OooOOOO.OooO0O0().OooOo0o(OooOOOO.Oooo00o(), result, true);
		}
		return true;
	}

	// Runs the call unless the client lacks a feature it needs; returns whether the call left the queue.
	public final boolean OooO0oO(o00000OO_2 call) {
		// Only oo000o_2 calls declare required features; every other call runs directly.
		if (!(call instanceof oo000o_2)) {
			OooO0oo(call);
			return true;
		} else {
			oo000o_2 featureCall = (oo000o_2) call;
			Feature missingFeature = OooOOOO(featureCall.OooO0o(this));
			if (missingFeature == null) {
				OooO0oo(call);
				return true;
			}
			String className = OooO0Oo.getClass().getName();
			String featureName = missingFeature.getName();
			long version = missingFeature.getVersion();
			Log.w("GoogleApiManager", new StringBuilder(className.length() + 53 + String.valueOf(featureName).length() + 2 + String.valueOf(version).length() + 2).append(className).append(" could not execute call because it requires feature (").append(featureName).append(", ").append(version).append(").").toString());
			// The call is failed at once unless both the manager's OooO0oo flag and the call's
			// OooO0oO allow it to wait.
			if (!OooOOOO.OooO0oo() || !featureCall.OooO0oO(this)) {
				featureCall.OooO0O0(new UnsupportedApiCallException(missingFeature));
				return true;
			} else {
				int err = featureCall.OooO0oo(this);
				OooooOO_2 featureKey = new OooooOO_2(OooO0o0, missingFeature, null);
				// A known key only pushes message 15 back to 5 s from now, leaving its 120 s
				// message 16 as is; a new key schedules both.
				int i = OooOO0o.indexOf(featureKey);
				if (i >= 0) {
					OooooOO_2 oldKey = (OooooOO_2) OooOO0o.get(i);
					OooOOOO.OooO0oO().removeMessages(15, oldKey);
					Handler handler = OooOOOO.OooO0oO();
					Message retry = Message.obtain(OooOOOO.OooO0oO(), 15, oldKey);
					handler.sendMessageDelayed(retry, 5000L);
				} else {
					OooOO0o.add(featureKey);
					Handler handler2 = OooOOOO.OooO0oO();
					Message retry2 = Message.obtain(OooOOOO.OooO0oO(), 15, featureKey);
					handler2.sendMessageDelayed(retry2, 5000L);
					Handler handler3 = OooOOOO.OooO0oO();
					Message retry3 = Message.obtain(OooOOOO.OooO0oO(), 16, featureKey);
					handler3.sendMessageDelayed(retry3, 120000L);
					// Error code 2 carries the value the call returned from OooO0oo.
					ConnectionResult newResult = new ConnectionResult(2, null, null, err);
					if (!OooO0o0(newResult)) {
						if (OooOOOO.OooOoO(newResult, OooO)) {
							String newFeatureName = missingFeature.getName();
							long newVersion = missingFeature.getVersion();
							Log.w("GoogleApiManager", new StringBuilder(String.valueOf(newFeatureName).length() + 55 + String.valueOf(newVersion).length()).append("Notification displayed for missing feature: ").append(newFeatureName).append(", version: ").append(newVersion).toString());
							return false;
						} else {
							return false;
						}
					} else {
						String newFeatureName2 = missingFeature.getName();
						long newVersion2 = missingFeature.getVersion();
						Log.w("GoogleApiManager", new StringBuilder(String.valueOf(newFeatureName2).length() + 61 + String.valueOf(newVersion2).length()).append("A dialog should be displayed for missing feature: ").append(newFeatureName2).append(", version: ").append(newVersion2).toString());
					}
				}
			}
			// Every waiting branch returns false, so the call stays in the queue.
			return false;
		}
	}

	public final void OooO0oo(o00000OO_2 call) {
		// The call gets the OooOo_2 tracker and the client's OooOO0 flag before it runs.
		call.OooO0OO(OooO0o, OooOoOO());
		try {
			call.OooO0Oo(this);
		} catch (DeadObjectException e) {
			// A dead binder while running counts as suspension cause 1, then the client is
			// disconnected.
			onConnectionSuspended(1);
			OooO0Oo.OooO0Oo("DeadObjectException thrown while running ApiCallRunner.");
		}
	}

	public final void OooOO0(Status status) {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		OooO(status, null, false);
	}

	public final void OooOO0O() {
		// Does nothing unless resuming, so calling it when not suspended is harmless.
		if (OooOO0O_2) {
			Handler handler = OooOOOO.OooO0oO();
			handler.removeMessages(11, OooO0o0);
			Handler handler2 = OooOOOO.OooO0oO();
			handler2.removeMessages(9, OooO0o0);
			OooOO0O_2 = false;
		}
	}

	public final void OooOO0o() {
		Handler handler = OooOOOO.OooO0oO();
		// Replaces any pending message 12, so only one is scheduled at a time, delayed by the
		// manager's OooOooo.
		handler.removeMessages(12, OooO0o0);
		Handler handler2 = OooOOOO.OooO0oO();
		Handler hndler = OooOOOO.OooO0oO();
		Message msg = hndler.obtainMessage(12, OooO0o0);
		handler2.sendMessageDelayed(msg, OooOOOO.OooOooo());
	}

	public final void OooOOO(ConnectionResult result) {
		Iterator iterator = OooO0oO_3.iterator();
		if (iterator.hasNext()) {
			android.support.v4.media.OooO00o_2.OooO00o(iterator.next());
			if (ObjectUtils.objectsEqual(result, ConnectionResult.o00000O)) {
				OooO0Oo.OooO0o();
			}
			throw null;
		}
		OooO0oO_3.clear();
	}

	// Disconnects a connected client that has no registrations left once its reconnect state allows it.
	public final boolean OooOOO0(boolean rescheduleKeepAlive) {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		if (OooO0Oo.isConnected() && OooO0oo.isEmpty()) {
			// Returns true only when it disconnects; when OooO0o.OooO0OO() is true it may instead
			// reschedule message 12 and return false.
			if (!OooO0o.OooO0OO()) {
				OooO0Oo.OooO0Oo("Timing out service connection.");
				return true;
			}
			if (rescheduleKeepAlive) {
				OooOO0o();
				return false;
			}
		}
		return false;
	}

	// Returns the first required feature that the client lacks or offers only in an older version.
	public final Feature OooOOOO(Feature[] features) {
		Feature featur;
		ArrayMap map;
		Feature afea[];
		int j;
		// Null or empty means the call requires nothing.
		if (features == null || features.length == 0) {
			return null;
		}
		Feature[] afeature = OooO0Oo.OooOOo0();
		// A null list from the client counts as empty, so every required feature is reported
		// missing.
		if (afeature == null) {
			afeature = new Feature[0];
		}
		map = new ArrayMap(afeature.length);
		j = 0;
		
		while (true) {
			int k = afeature.length;
			if (j >= k) {
				afea = features;
				k = afea.length;
				j = 0;
				while (true) {
					if (j >= k) {
						return null;
					}
					featur = afea[j];
					Long long1 = (Long) map.get(featur.getName());
					// Example: the client offers ("a", 3) and the call needs ("a", 5), so 3 < 5
					// returns feature a; a name the client lacks maps to null and is returned as
					// well.
					if (long1 == null || long1 < featur.getVersion()) {
						break;
					}
					j++;
				}
				break;
			}
			Feature feature = afeature[j];
			map.put(feature.getName(), feature.getVersion());
			j++;
		}
		return featur;
	}

	public final boolean OooOoOO() {
		return OooO0Oo.OooOO0();
	}

	@Override
	public final void o00OoOoO(ConnectionResult result, com.google.android.gms.common.api.OooO00o_2 api, boolean canDisplay) {
		throw null;
	}

	@Override
	public final void onConnected(Bundle bundle) {
		// Callbacks may come from another thread; reposting keeps all state changes on the handler
		// looper.
		if(Looper.myLooper()==OooOOOO.OooO0oO().getLooper()) {
			OooO0OO();
		} else {
			Handler handler = OooOOOO.OooO0oO();
			handler.post(new OoooOoO_2(this));
		}
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		OooOOo0(result, null);
	}

	@Override
	public final void onConnectionSuspended(int cause) {
		// Same hop to the handler looper as onConnected, carrying the cause.
		if(Looper.myLooper()==OooOOOO.OooO0oO().getLooper()) {
			OooO0Oo(cause);
		} else {
			Handler handler = OooOOOO.OooO0oO();
			handler.post(new OoooOoo_2(this, cause));
		}
	}

	public final int OooOoo() {
		return OooOOO;
	}

	public final int OooOoo0() {
		return OooO;
	}

	public final void OooOooO() {
		// Counter with no bound, read through OooOoo.
		OooOOO = OooOOO + 1;
	}

	public final void OooOooo() {
		OooO0OO();
	}

	// Fails every queued call that needs the feature of the given key.
	public final void Oooo0(OooooOO_2 key) {
		// Acts only if the key is still pending, and cancels its messages 15 and 16.
		if (OooOO0o.remove(key)) {
			OooOOOO.OooO0oO().removeMessages(15, key);
			OooOOOO.OooO0oO().removeMessages(16, key);
			Feature feature = key.OooO0O0();
			// Matching calls are collected first and removed afterwards, so the queue is not
			// changed while iterating it.
			ArrayList list = new ArrayList(OooO0OO.size());
			Iterator iterator = OooO0OO.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					int size = list.size();
					for (int i=0; i<size; i++) {
						o00000OO_2 call = (o00000OO_2) list.get(i);
						OooO0OO.remove(call);
						call.OooO0O0(new UnsupportedApiCallException(feature));
					}
					break;
				}
				o00000OO_2 call = (o00000OO_2) iterator.next();
				if (call instanceof oo000o_2) {
					Feature[] features = ((oo000o_2) call).OooO0o(this);
					if (features != null && ArrayUtils.contains(features, feature)) {
						list.add(call);
					}
				}
			}
		}
	}

	public final void Oooo000(int cause) {
		OooO0Oo(cause);
	}

	public final void Oooo00O(Status status) {
		OooOO0(status);
	}

	public final Map OooOo0() {
		return OooO0oo;
	}

	public final void Oooo00o(OooooOO_2 key) {
		// Retries a parked key unless the client is resuming: it connects if disconnected,
		// otherwise it drains the queue.
		if (OooOO0o.contains(key) && !OooOO0O_2) {
			if (!OooO0Oo.isConnected()) {
				OooOoO();
			} else {
				OooO0o();
			}
		}
	}

	public final com.google.android.gms.common.api.OooO00o_2.OooO0o OooOo00() {
		return OooO0Oo;
	}

	public final com.google.android.gms.common.api.OooO00o_2.OooO0o Oooo0O0() {
		return OooO0Oo;
	}

	public final oo0o0Oo_2 OooOO0;

	public boolean OooOO0O_2;

	public final void OooOOo0(ConnectionResult result, Exception exception) {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		// The OooOO0 helper is stopped first, on every failure.
		if (OooOO0 != null) {
			OooOO0.o00oo00O();
		}
		OooOo0O();
		OooOOOO.OooO0OO().OooO0OO();
		OooOOO(result);
		// A telemetry client failing with any code but 24 sets a manager flag and schedules
		// message 19 after 300 s.
		if (OooO0Oo instanceof TelemetryServiceClient && result.getErrorCode() != 24) {
			OooOOOO.Oooo000(true);
			OooOOOO.OooO0oO().sendMessageDelayed(OooOOOO.OooO0oO().obtainMessage(19), 300000L);
		}
		// Codes 4 and 25 fail every queued call with a status, whatever else holds.
		if (result.getErrorCode() == 4) {
			OooOO0(OooO0oO.OooOooO());
		} else if (result.getErrorCode() == 25) {
			OooOO0(OooO0oO.OooOoo(OooO0o0, result));
		} else {
			// With nothing queued, the result is only stored, to be replayed by the next OooOOo.
			if (OooO0OO.isEmpty()) {
				OooOOO0 = result;
				return;
			} else {
				// A given exception fails every queued call with that exception instead of a
				// status.
				if (exception != null) {
					Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
					OooO(null, exception, false);
					return;
				} else if (OooOOOO.OooO0oo()) {
					// Fails started calls first; the rest keep waiting if the failure was handed
					// off or OooOoO accepted it.
					OooO(OooO0oO.OooOoo(OooO0o0, result), null, true);
					if (!OooO0OO.isEmpty() && !OooO0o0(result) && !OooOOOO.OooOoO(result, OooO)) {
						// Code 18 switches to resuming and retries through message 9 after 5 s;
						// any other code fails the whole queue.
						if (result.getErrorCode() == 18) {
							OooOO0O_2 = true;
						}
						if (OooOO0O_2) {
							Handler handler = OooOOOO.OooO0oO();
							handler.sendMessageDelayed(Message.obtain(OooOOOO.OooO0oO(), 9, OooO0o0), 5000L);
						} else {
							OooOO0(OooO0oO.OooOoo(OooO0o0, result));
						}
					}
				} else {
					OooOO0(OooO0oO.OooOoo(OooO0o0, result));
					return;
				}
			}
		}
	}

	/**
	 * Fails the queue with o0000oO, resets OooO0o, and submits an o00000O_2 call for each
	 * registration key. It then reports code 4 and, if connected, passes an Ooooo0o_2 callback to
	 * OooOO0O.
	 */
	public final void OooOOoo() {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		OooOO0(OooO0oO.o0000oO);
		OooO0o.OooO0Oo();
		OooOO0o_2.OooO00o_2[] keys = (OooOO0o_2.OooO00o_2[]) OooO0oo.keySet().toArray(new OooOO0o_2.OooO00o_2[0]);
		int i = keys.length;
		for (int j = 0; j<i; j++) {
			OooOO0o_2.OooO00o_2 listenerKey = keys[j];
			OooOOo(new o00000O_2(listenerKey, new TaskCompletionSource()));
		}
		OooOOO(new ConnectionResult(4));
		if (OooO0Oo.isConnected()) {
			OooO0Oo.OooOO0O(new Ooooo0o_2(this));
		}
	}
	public final void OooOo() {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		// Only while resuming: the timers are stopped, the queue is failed with 21 if the
		// manager's OooO returns 18 and with 22 otherwise, and the client is disconnected.
		if (OooOO0O_2) {
			OooOO0O();
			String message;
			Status status;
			if (OooOOOO.OooO0O0().OooO(OooOOOO.Oooo00o()) == 18) {
				message = "Connection timed out waiting for Google Play services update to complete.";
				status = new Status(21, message);
			} else {
				message = "API failed to connect while resuming due to an unknown error.";
				status = new Status(22, message);
			}
			OooOO0(status);
			OooO0Oo.OooO0Oo("Timing out connection while resuming.");
		}
	}

	public final void OooOo0O() {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		OooOOO0 = null;
	}

	public final void OooOo0o() {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		if (OooOO0O_2) {
			OooOoO();
		}
	}

	public final void OooOoO() {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		com.google.android.gms.common.api.OooO00o_2.OooO0o apiClient = OooO0Oo;
		// Does nothing if the client is connected or its OooO0o0 is true.
		if (!apiClient.isConnected() && !apiClient.OooO0o0()) {
			try {
				int statusCode = OooOOOO.OooO0OO().OooO00o(OooOOOO.Oooo00o(), OooO0Oo);
				// A non-zero availability code fails the connection before any attempt; an
				// IllegalStateException does the same with code 10.
				if (statusCode != 0) {
					ConnectionResult result = new ConnectionResult(statusCode, null);
					String className = OooO0Oo.getClass().getName();
					String resultStr = result.toString();
					Log.w("GoogleApiManager", new StringBuilder(className.length() + 35 + resultStr.length()).append("The service for ").append(className).append(" is not available: ").append(resultStr).toString());
					OooOOo0(result, null);
					return;
				}
			} catch (IllegalStateException illegalStateException) {
				OooOOo0(new ConnectionResult(10), illegalStateException);
				return;
			}
			Oooooo0_2 onClientConnectedCallbacks = new Oooooo0_2(OooOOOO, apiClient, OooO0o0);
			// The OooOO0 helper gets the callbacks before the client starts connecting.
			if (OooO0Oo.OooOO0()) {
				((oo0o0Oo_2) Preconditions.checkNotNull(OooOO0)).o00oOooo(onClientConnectedCallbacks);
			}
			try {
				OooO0Oo.OooO0oo(onClientConnectedCallbacks);
			} catch (SecurityException securityException) {
				// A SecurityException from connecting fails with code 10 and keeps the exception.
				OooOOo0(new ConnectionResult(10), securityException);
			}
		}
	}

	public final boolean OooOoO0() {
		return OooOOO0(true);
	}

	public final void OooOOo(o00000OO_2 call) {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		// A call that leaves the queue at once re-arms message 12; a call waiting on a feature is
		// queued instead.
		if (OooO0Oo.isConnected()) {
			if (OooO0oO(call)) {
				OooOO0o();
			} else {
				OooO0OO.add(call);
			}
		} else {
			OooO0OO.add(call);
			// A stored failure that o0000OO0 accepts is replayed at once instead of reconnecting.
			if (OooOOO0 != null && OooOOO0.o0000OO0()) {
				OooOOo0(OooOOO0, null);
			} else {
				OooOoO();
			}
		}
	}

	public final void OooOOOo(ConnectionResult connectionResult) {
		Preconditions.checkHandlerThread(OooOOOO.OooO0oO());
		com.google.android.gms.common.api.OooO00o_2.OooO0o apiClient = OooO0Oo;
		String s = apiClient.getClass().getName();
		String s1 = String.valueOf(connectionResult);
		// Disconnects the client with a message naming it, then runs the normal failure path.
		apiClient.OooO0Oo((new StringBuilder(s.length() + 25 + s1.length())).append("onSignInFailed for ").append(s).append(" with ").append(s1).toString());
	
		OooOOo0(connectionResult, null);
	}
}
