/*
 * Keeps one process-wide map from string keys to holders, each wrapping a value that is held
 * either strongly or only weakly. Callers store with put or putStrong, which overwrite any entry
 * under the same key without destroying the old one. get returns the wrapper rather than the
 * object itself, and remove destroys the wrapper before returning it. LifeServerHolder ties an
 * entry to a Lifecycle and, on destruction, clears its value and deletes the entry from its bus's
 * map.
 */
package com.lanmerex.life;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.ref.WeakReference;

public class ServerBus {
	public static ServerBus instance;
	public final ConcurrentHashMap<String, Holder> holders = new ConcurrentHashMap<>();
	public static ServerBus getInstance() {
		// The first check skips locking once the instance exists; the second, inside the lock,
		// stops two racing threads from each creating an instance.
		if (instance == null) {
			synchronized (ServerBus.class) {
				if (instance == null) {
					instance = new ServerBus();
				}
			}
		}
		return instance;
	}
	// Holds its value only weakly, so the bus does not keep it alive
	public static class WeakValue implements DisposableValue {
		public WeakReference<Object> ref;
		public WeakValue(Object value) {
			// A null value leaves ref null, so getValue returns null without a reference object.
			if (value != null)
				ref = new WeakReference<>(value);
		}
		@Override
		@SuppressWarnings("unchecked")
		public <T> T getValue() {
			if (ref == null) {
				return null;
			}
			try {
				// This yields null once the referent has been garbage-collected.
				return (T) ref.get();
			} catch (Throwable ignored) {
				return null;
			}
		}
		@Override
		public void destroy() {
			ref = null;
		}
	}
	public static class StrongValue implements DisposableValue {
		public Object value;
		public StrongValue(Object value) {
			this.value = value;
		}
		@Override
		@SuppressWarnings("unchecked")
		public <T> T getValue() {
			try {
				return (T) value;
			} catch (Throwable ignored) {
				return null;
			}
		}
		@Override
		public void destroy() {
			value = null;
		}
	}
	public static class StrongHolder implements Holder {
		public DisposableValue value;
		public StrongHolder(DisposableValue value) {
			this.value = value;
		}
		@Override
		public DisposableValue getDisposable() {
			return value;
		}
	}
	public interface DisposableValue extends Value {
		void destroy();
	}
	public interface Holder {
		DisposableValue getDisposable();
	}
	public interface Value {
		/** The held value, typed as the caller expects it (getValue<PagerController>() in Kotlin). */
		<T> T getValue();
	}
	public boolean put(String key, Object value, boolean isWeak) {
		if (isWeak) {
			Holder holder = new StrongHolder(new WeakValue(value));
			// Weak entries still use StrongHolder: only the inner WeakValue is weak.
			holders.put(key, holder);
			return true;
		} else {
			return putStrong(key, value);
		}
	}
	public boolean putStrong(String key, Object value) {
		StrongHolder holder = new StrongHolder(new StrongValue(value));
		holders.put(key, holder);
		return true;
	}
	/**
	 * The returned wrapper is already destroyed, so calling getValue on it gives null for both
	 * weak and strong values.
	 */
	public Value remove(String key) {
		Holder holder = holders.remove(key);
		if (holder == null) {
			return null;
		}
		DisposableValue value = holder.getDisposable();
		if (value != null) {
			value.destroy();
		}
		return value;
	}
	/**
	 * A missing key gives null, while a key stored with a null value gives a non-null wrapper
	 * whose getValue is null.
	 */
	public Value get(String key) {
		Holder holder = holders.get(key);
		if (holder == null) {
			return null;
		}
		try {
			return holder.getDisposable();
		} catch (Throwable e) {
			return null;
		}
	}
	// Entry that drops itself from its bus once the lifecycle is destroyed
	public class LifeServerHolder implements Holder, LifecycleEventObserver {
		public Lifecycle lifecycle;
		public ServerBus bus;
		public DisposableValue value;
		public String key;
		@Override
		public DisposableValue getDisposable() {
			return value;
		}
		@Override
		public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
			if (event == Lifecycle.Event.ON_DESTROY) {
				lifecycle.removeObserver(this);
				lifecycle = null;
				DisposableValue value = this.value;
				if (value != null) {
					value.destroy();
				}
				// This deletes the entry under key only while it is still this holder.
				bus.holders.remove(key, this);
			}
		}
	}

	/** Removes the entry under key and destroys its value, for callers that do not need it back. */
	public void remove2(String key) {
		remove(key);
	}

	/** The object stored under key, or null when there is none or a weak value was collected. */
	@SuppressWarnings("unchecked")
	public <T> T find(String key) {
		Value value = get(key);
		return value == null ? null : (T) value.getValue();
	}

	/**
	 * What a host puts on the bus for its pages: the page finds it by the key it was given
	 * ("server_name") and asks it for the host's current server object, or null once the host is gone.
	 */
	public interface Quote<T> {
		T quote();
	}

	/** Puts a host's callback under key (held strongly) so pages given that key find it; replaces any entry. */
	public boolean register(String key, Object value) {
		return putStrong(key, value);
	}

	/** Drops the entry under key, so pages no longer reach the host. */
	public void unregister(String key) {
		remove(key);
	}
}
