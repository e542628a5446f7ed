/*
 * Wraps one native widget sandbox instance: creates it off the UI thread, forwards theme, width,
 * safe area, data and input to it, and receives its worker callbacks through onWorkerFrame and
 * onWorkerSignal. Worker-thread callbacks hand results to the main thread, with frames and
 * diagnostics held in single pending slots under publicationLock and published by publishPending.
 * Native ticks are driven by Choreographer and by direct frame requests, and tickInFlight keeps at
 * most one tick outstanding until signal 6 clears it. close() marks the session closed, cancels
 * queued callbacks, discards any pending frame and destroys the native instance on the IO
 * executor.
 */
package org.telegram.utils.twidget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.view.Choreographer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AppGlobalConfig;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;

/** Owns one native instance, the main-thread delegate, and at most one Choreographer frame. */
public final class WidgetSandboxSession {

	/**
	 * Status values a caller can pass to answerRequest, which forwards the int unchanged to the
	 * native instance.
	 */
	public static final int REQUEST_ANSWERED=0;
	public static final int REQUEST_TIMEOUT=1;
	public static final int REQUEST_RATE_LIMITED=2;
	public static final int REQUEST_FAILED=3;
	public static final int REQUEST_REJECTED=4;
	public static final int REQUEST_BAD_REQUEST=5;

	/**
	 * Read once in the constructor; pixel widths are divided by it before native calls, and signal
	 * 4 uses it to turn the last frame height back into dp.
	 */
	final float density;

	/**
	 * An extra node of a frame with its clip, clip radii and timing values as the worker supplied
	 * them; Frame.recorded() also requires each layer node to be recorded.
	 */
	public static final class Layer {
		public final WidgetFrameNode node;
		public final float[] clip;
		public final float[] clipRadii;
		public final double start, duration;
		public final boolean repeat;
		public final float[] keys;
		public Layer(WidgetFrameNode node, float[] clip, float[] clipRadii,
		             double start, double duration, boolean repeat, float[] keys) {
			this.node=node; this.clip=clip; this.clipRadii=clipRadii;
			this.start=start; this.duration=duration; this.repeat=repeat; this.keys=keys;
		}
	}

	/**
	 * Snapshot of one worker-built frame; publishPending copies its statistics into the session's
	 * public fields. loaded holds whether rendered was already set when the frame was queued, and
	 * anchorBottom copies the session flag at that moment.
	 */
	public static final class Frame {
		public final WidgetFrameNode node;
		public final Layer[] layers;
		public final double clockOffset;
		public final int width, height;
		public final WidgetText text;
		final boolean loaded;
		final boolean anchorBottom;
		final float layout, record; public final int passes, builds, ops;
		public Frame(WidgetFrameNode n, Layer[] l, double o, int w, int h, float layout, float record, int passes, int builds, int ops, WidgetText text, boolean loaded, boolean anchorBottom) {
			this.text=text; this.loaded=loaded; this.anchorBottom=anchorBottom; node=n; layers=l; clockOffset=o; width=w; height=h; this.layout=layout; this.record=record; this.passes=passes; this.builds=builds; this.ops=ops;
		}
		/**
		 * False as soon as the main node or any layer node is not recorded, which makes
		 * ensureDisplayList ask for a repaint.
		 */
		public boolean recorded() {
			if (!node.recorded()) return false;
			for (Layer each : layers) {
				if (!each.node.recorded()) return false;
			}
			return true;
		}
	}

	/**
	 * Every callback except onStorageCommit stops after close(), because close() nulls listener
	 * while storage commits go through storageListener.
	 */
	public interface Listener {
		void onFrame(WidgetSandboxSession session);
		void onRequest(long requestId, String requestJson, boolean payment);
		void onWallet(long requestId, JSONObject payload);
		void onStorageCommit(String area, JSONObject values);
		void onAction(JSONObject action);
		void onDiagnostics(JSONObject diagnostics);
		void onFailure(String message);
		void onGesture(boolean x, boolean y, boolean hold);
		void onCursor(String css);
		void onCopyText(String text);
		void onWatchPublicData(boolean enabled);
	}

	/**
	 * Destruction runs on the IO executor so neither close() nor start's failure path blocks the
	 * caller on native teardown.
	 */
	private static void destroyInBackground(long session) {
		WidgetSandboxResources.IO.execute(() -> {
			Trace.beginSection("WidgetSandbox:Destroy");
			try { WidgetSandboxNative.destroy(session); } finally { Trace.endSection(); }
		});
	}

	/**
	 * True when any of account slots 0 to 9 is activated and its config disables widgets; start()
	 * refuses to run in that case.
	 */
	public static boolean disabledByConfig() {
		for (int i=0; i<10; ++i) {
			if (UserConfig.getInstance(i).isClientActivated() && AppGlobalConfig.getInstance(i).widgetsDisabled.get()) return true;
		}
		return false;
	}

	private final Context context;
	private final String html;
	private String theme;
	private boolean dark;
	/**
	 * Volatile because setSdk may be called on any thread while start() reads it off the main
	 * thread.
	 */
	private volatile String sdk="{}";
	private final int cpuMultiplier;
	private final String locale;
	private final String storage;
	private final Handler main=new Handler(Looper.getMainLooper());
	private final WidgetSandboxBackend backend=new WidgetSandboxBackend(this);
	/**
	 * Zero until start's main-thread post assigns it and zero again after close(); each native
	 * call copies it into a local first so the check and the call use the same handle.
	 */
	private volatile long session;
	private volatile boolean loaded;
	private volatile boolean rendered;
	private volatile boolean renderedHeight;
	/**
	 * Pixels, written by the worker in onWorkerFrame and read in signal 4 to compare against the
	 * reported height in dp.
	 */
	private volatile int lastFrameHeight;
	private volatile boolean anchorBottom;
	private volatile Utilities.Callback2<Integer,String> stressListener;
	private volatile Utilities.Callback<float[]> workListener;
	/** Worker timings from signal 18, completed and handed to the work listener in onRecorded. */
	private float[] nativeWork;
	private Listener listener;
	/** Kept after close() so an in-flight storage commit still reaches it. */
	private Listener storageListener;
	private volatile boolean visible;
	private volatile boolean framed;
	private String failure;
	private volatile boolean closed;
	private volatile Utilities.Callback<String> attackListener;
	private volatile Utilities.Callback<String> conformanceListener;
	/**
	 * Zero means no width is known yet; while zero, frameMatchesWidth accepts any frame.
	 */
	private int widthPx;
	/**
	 * Tick timestamps are sent as milliseconds elapsed since this origin.
	 */
	private final long clockOrigin=System.nanoTime();
	/**
	 * When the last frame-requesting tick went out; frameRequested uses it to throttle direct
	 * ticks.
	 */
	private long frameSentAt;
	
	/**
	 * dirty (signal 2) forces a tick even while hidden; frameWanted (signal 1), animating (signal
	 * 7 with zero delay) and animationDue (delayed wake fired) only count while visible.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean();
	/**
	 * Set when a tick is sent and cleared by signal 6, so no second tick reaches the native side
	 * while one is running.
	 */
	private final AtomicBoolean tickInFlight = new AtomicBoolean();
	private final AtomicBoolean frameWanted = new AtomicBoolean();
	private final AtomicBoolean animating = new AtomicBoolean();
	private final AtomicBoolean animationDue = new AtomicBoolean();

	/** Last display list and composition as UTF-8 JSON; readable from another thread. */
	volatile byte[] lastList, lastComposition;
	/**
	 * Guards pending, pendingDiagnostics and publicationScheduled, which the worker thread writes
	 * and the main thread drains.
	 */
	private final Object publicationLock=new Object();
	/**
	 * At most one unpublished frame; a newer frame discards the older one's node, so only the
	 * latest is shown.
	 */
	private Frame pending;
	private JSONObject pendingDiagnostics;
	private boolean publicationScheduled;
	private final Runnable publish=this::publishPending;
	/**
	 * Main thread only; keeps a single Choreographer callback posted at a time.
	 */
	private boolean frameScheduled;
	private volatile String safeArea;
	private boolean scriptsReleased;

	private void publishPending() {
		Frame frame; final JSONObject report;
		// Both slots are taken and publicationScheduled cleared in one step, so any worker update
		// after this point posts a fresh publication.
		synchronized (publicationLock) { frame=pending; pending=null; report=pendingDiagnostics; pendingDiagnostics=null; publicationScheduled=false; }
		if (closed) {
			// A frame that slipped in before close still owns a node that must be released.
			if (frame != null) frame.node.discard();
			return;
		}
		// A frame built for an outdated width is dropped, and repaintPending is cleared so
		// ensureDisplayList can request a new one.
		if (frame != null && !frameMatchesWidth(frame)) { frame.node.discard(); frame=null; repaintPending=false; }
		if (frame != null) {
			// records counts published frames; the other fields mirror the newest frame's
			// statistics.
			current=frame; repaintPending=false; layoutMs=frame.layout; recordMs=frame.record; layoutPasses=frame.passes; nativeBuilds=frame.builds; displayOps=frame.ops; ++records;
			if (listener != null) listener.onFrame(this);
		}
		if (report != null) {
			diagnostics=report;
			if (listener != null) listener.onDiagnostics(report);
		}
	}

	private void scheduleFrame() {
		if (closed || session == 0 || frameScheduled || tickInFlight.get()) return;
		// Invisible sessions still tick for dirty state so that state is processed, but frame and
		// animation work waits until visible.
		if (dirty.get() || (visible && (frameWanted.get() || animating.get() || animationDue.get()))) {
			frameScheduled = true;
			Choreographer.getInstance().postFrameCallback(frameCallback);
		}
	}

	/**
	 * Caller must hold publicationLock; many worker updates between main-thread runs collapse into
	 * one posted publish.
	 */
	private void schedulePublicationLocked() { if (!publicationScheduled) { publicationScheduled=true; main.post(publish); } }

	/** A frame matches when no width is set yet or it differs by at most one pixel. */
	private boolean frameMatchesWidth(Frame frame) {
		int width=widthPx;
		// With widthPx 1080, frames 1079 and 1081 wide match, while a frame 1078 wide does not.
		return width == 0 || Math.abs(frame.width-width) <= 1;
	}

	public WidgetSandboxSession(Context context, String html, boolean dark, int multiplier) {
		this(context, html, WidgetSandboxTheme.scheme(dark), multiplier, null, null);
	}

	public WidgetSandboxSession(Context context, String html, String theme, int multiplier,
	                            String locale, String storage) {
		// Rejects multipliers outside 1 to 4 before any state is set.
		if (multiplier < 1 || multiplier > 4) throw new IllegalArgumentException("CPU multiplier must be 1..4");
		this.context=context.getApplicationContext();
		// dark is derived by searching the scheme for the quoted token "dark"; setTheme applies
		// the same rule.
		this.html=html; this.theme=theme; dark=theme.contains("\"dark\"");
		cpuMultiplier=multiplier; this.locale=locale==null?"en-US":locale;
		this.storage=storage==null?"{}":storage;
		density=context.getResources().getDisplayMetrics().density;
	}

	/**
	 * storageListener keeps the last non-null listener, so setting null here or in close() leaves
	 * storage commits deliverable.
	 */
	public void setListener(Listener listener) {
		this.listener=listener;
		if (listener != null) storageListener=listener;
	}

	public void setWorkListener(Utilities.Callback<float[]> listener) { workListener=listener; }

	/** Completes the pending worker timings with layout and record times and hands them to the work listener. */
	public void onRecorded(float layout, float record) {
		// nativeWork is consumed once; another onRecorded without a new signal 18 sends nothing.
		// Slots 4 and 5 were left zero by signal 18 for these two times.
		Utilities.Callback<float[]> listener=workListener; float[] values=nativeWork; nativeWork=null;
		if (listener != null && values != null) { values[4]=layout; values[5]=record; listener.run(values); }
	}

	/** Queues a worker-built frame for publication on the main thread. */
	public void onWorkerFrame(WidgetFrameNode node, Layer[] layers, double clockOffset,
	                          int width, int height, float layout, float record,
	                          int passes, int builds, int ops, WidgetText text) {
		// Read before the lock and stored as Frame.loaded, so it reflects signal 4 reports
		// received before this frame.
		boolean hadHeight=rendered;
		synchronized (publicationLock) {
			// Checked under the lock so close() either discards this frame as pending or this call
			// discards the node itself.
			if (closed) { node.discard(); return; }
			if (pending != null) pending.node.discard();
			pending=new Frame(node, layers, clockOffset, width, height, layout, record, passes, builds, ops, text, hadHeight, anchorBottom);
			schedulePublicationLocked();
		}
		// Written after queuing; signal 4 uses both to decide renderedHeight.
		lastFrameHeight=height; framed=true;
	}

	/** Handles a worker signal; listener callbacks are posted to the main thread. */
	public void onWorkerSignal(int code, String jsonOrScalar) {
		// Code 8 is handled before the closed check so a storage commit that arrives after close
		// still reaches storageListener. Missing values become an empty object; malformed JSON is
		// dropped.
		if (code == 8) {
			main.post(() -> {
				if (storageListener == null) return;
				try {
					JSONObject message=new JSONObject(jsonOrScalar); JSONObject values=message.optJSONObject("values");
					storageListener.onStorageCommit(message.optString("area"), values == null ? new JSONObject() : values);
				} catch (Exception ignored) {}
			});
			return;
		}
		if (code == 10) {
			// With an attack listener set, code 10 runs it directly on the worker thread; without
			// one, code 10 falls through and matches no later branch.
			Utilities.Callback<String> listener=attackListener;
			if (listener != null) { listener.run(jsonOrScalar); return; }
		}
		// Every code below is ignored once the session is closed.
		if (closed) return;
		// Code 13 passes raw text to copy, code 14 enables public-data watching only for "1", code
		// 19 is a wallet call with id and call, and code 12 a request with id, data and an
		// optional wallet flag. Parse failures drop the message.
		if (code == 12 || code == 13 || code == 14 || code == 19) {
			main.post(() -> {
				if (closed || listener == null) return;
				if (code == 13) {
					listener.onCopyText(jsonOrScalar);
					return;
				}
				if (code == 14) { listener.onWatchPublicData("1".equals(jsonOrScalar)); return;}
				try {
					JSONObject message=new JSONObject(jsonOrScalar);
					if (code==19) listener.onWallet(message.getLong("id"), message.getJSONObject("call"));
					else listener.onRequest(message.getLong("id"), message.getString("data"), message.optBoolean("wallet"));
				} catch (Exception ignored) {}
			});
			return;
		}
		// Code 11 carries a cursor string, forwarded as is.
		if (code == 11) {
			main.post(() -> { if (!closed && listener != null) listener.onCursor(jsonOrScalar); });
			return;
		}
		// Code 18 builds an 11-slot timing array; missing keys become NaN, except validate and
		// hop, which default to -1. A newer report replaces one onRecorded has not yet consumed.
		if (code==18) {
			try {
				JSONObject value=new JSONObject(jsonOrScalar);
				nativeWork=new float[] {
						(float) value.optDouble("receive"), (float) value.optDouble("animate"), (float) value.optDouble("paint"),
						(float) value.optDouble("serialize"), 0f, 0f, (float) value.optDouble("ticks"),
						(float) value.optDouble("framesSent"), (float) value.optDouble("opsLatency"),
						(float) value.optDouble("validate", -1), (float) value.optDouble("hop", -1)
				};
			} catch (Exception ignored) {}
			return;
		}
		// Stress codes 16 and 17 run the listener on the worker thread, not the main thread.
		if (code == 16 || code == 17) {
			Utilities.Callback2<Integer,String> listener=stressListener;
			if (listener != null) listener.run(code, jsonOrScalar);
			return;
		}
		if (code == 9) {
			Utilities.Callback<String> listener=conformanceListener;
			if (listener != null) main.post(() -> listener.run(jsonOrScalar));
			return;
		}
		// Code 6 ends the running tick; rescheduling on the main thread serves requests that
		// arrived while it was in flight.
		if (code == 6) {
			tickInFlight.set(false);
			main.post(wake);
			return;
		}
		// Code 1 tries a direct throttled tick; code 2 marks state dirty and replaces any queued
		// wake so only one is pending.
		if (code == 1) { frameWanted.set(true); main.post(frameRequested); return; }
		if (code == 2) { dirty.set(true); main.removeCallbacks(wake); main.post(wake); return; }
		if (code == 3) {
			try {
				JSONObject value=new JSONObject(jsonOrScalar);
				// The x and y keys are read into momentum and gesture flags and passed on in that
				// order.
				boolean momentum=value.optBoolean("x"), gesture=value.optBoolean("y"), hold=value.optBoolean("hold");
				main.post(() -> { if (!closed && listener != null) listener.onGesture(momentum, gesture, hold); });
			} catch (Exception ignored) {}
			return;
		}
		if (code == 4) {
			try {
				JSONObject value=new JSONObject(jsonOrScalar);
				boolean loaded=value.optBoolean("loaded");
				// loaded only ever moves from false to true, while anchorBottom is reassigned on
				// every report.
				if (loaded) this.loaded=true; anchorBottom="bottom".equals(value.optString("resizeAnchor"));
				// Latched once. renderedHeight requires a frame already queued whose height, in dp
				// clamped to 50..600, is within 1 of the report: 300 px at density 2 is 150 dp, so
				// a reported 150.5 matches.
				if (value.optBoolean("rendered") && !rendered) {
					double height=value.optDouble("height", -1);
					// The reported height is in dp; the last frame height is in pixels.
					double framedHeight=Math.min(600f, Math.max(50f, lastFrameHeight / density));
					if (framed && height > 0 && Math.abs(framedHeight-height) <= 1) renderedHeight=true;
					rendered=true;
				}
				// Replaces any earlier unpublished report; publishPending delivers only the
				// latest.
				synchronized (publicationLock) { if (closed) return; pendingDiagnostics=value; schedulePublicationLocked(); }
			} catch (Exception ignored) {}
			return;
		}
		if (code == 5) {
			main.post(() -> {
				if (closed || listener == null) return;
				try { listener.onAction(new JSONObject(jsonOrScalar)); } catch (Exception ignored) {}
			});
			return;
		}
		// Delay in milliseconds: zero turns on continuous animation and schedules now, positive
		// arms one wake after the rounded-up delay (16.2 becomes 17), and negative only clears
		// animating and cancels the wake. Unparseable values are ignored.
		if (code == 7) {
			final float delay;
			try { delay=Float.parseFloat(jsonOrScalar); } catch (NumberFormatException e) { return; }
			animating.set(delay == 0f);
			main.post(() -> {
				if (closed) return;
				main.removeCallbacks(animationWake);
				if (delay > 0) main.postDelayed(animationWake, (long) Math.ceil(delay));
				else if (delay == 0f) scheduleFrame();
			});
		}
	}

	private final Runnable wake=this::scheduleFrame;
	private final Runnable animationWake=() -> { animationDue.set(true); scheduleFrame(); };
	/**
	 * Sends a frame-only tick without waiting for vsync, unless one went out within 90% of the
	 * refresh interval. At 60 Hz the interval is about 16.7 ms, so requests within 15 ms fall back
	 * to the Choreographer path; rates under 30 Hz count as 30.
	 */
	private final Runnable frameRequested=() -> {
		long s=session;
		long now=System.nanoTime();
		long interval=(long)(1_000_000_000d/Math.max(30f, AndroidUtilities.screenRefreshRate));
		if (closed || s == 0 || !visible || !frameWanted.get() || now-frameSentAt < interval*9/10 || !tickInFlight.compareAndSet(false, true)) {
			scheduleFrame();
			return;
		}
		frameWanted.set(false); frameSentAt=now;
		WidgetSandboxNative.tick(s, (now-clockOrigin)/1_000_000f, true, false, false);
	};
	/**
	 * Clears frameScheduled first so scheduleFrame can post again. If a tick is already running
	 * this frame is skipped, and signal 6 reschedules. While hidden, animationDue and frameWanted
	 * are left set, but dirty is always consumed.
	 */
	private final Choreographer.FrameCallback frameCallback=frameTimeNanos -> {
		frameScheduled=false;
		long s=session;
		if (closed || s == 0 || !tickInFlight.compareAndSet(false, true)) return;
		boolean animate=visible && (animationDue.getAndSet(false) | animating.get());
		boolean frame=visible && frameWanted.getAndSet(false);
		if (frame) frameSentAt=frameTimeNanos;
		WidgetSandboxNative.tick(s, (frameTimeNanos-clockOrigin)/1_000_000f, frame, animate, dirty.getAndSet(false));
	};

	/**
	 * Before start completes, start's main-thread post sends the current visibility; becoming
	 * visible may immediately serve queued frame or animation requests.
	 */
	public void setVisible(boolean visible) {
		if (closed || this.visible == visible) return;
		this.visible = visible;
		long local=session;
		if (local != 0) WidgetSandboxNative.visible(local, visible);
		if (visible) scheduleFrame();
	}

	/**
	 * The native side receives dp; widths set before the session exists are applied by start's
	 * post when they differ from the start width.
	 */
	public void setWidthPx(int px) {
		if (px <= 0 || px == widthPx || closed) return;
		widthPx=px;
		long local=session;
		if (local != 0) WidgetSandboxNative.width(local, px / density);
	}

	/** Requests a repaint unless the current frame matches the width and is fully recorded. */
	public void ensureDisplayList() {
		// repaintPending blocks repeat requests until a frame is published or dropped for width.
		if (closed || session == 0 || repaintPending) return;
		Frame frame=current;
		if (frame != null && frameMatchesWidth(frame) && frame.recorded()) return;
		repaintPending=true;
		WidgetSandboxNative.repaint(session);
	}

	private boolean repaintPending;
	private Frame current;
	public float layoutMs;
	public float recordMs;
	public int layoutPasses;
	public int nativeBuilds;
	public int displayOps;
	public int records;
	public JSONObject diagnostics=new JSONObject();
	public Frame frame() { return current; }
	public boolean closed() { return closed; }
	public String failure() { return failure; }
	public boolean loaded() { return loaded; }
	/**
	 * True once the current frame was queued after rendered was reported, or once signal 4
	 * confirmed the rendered height.
	 */
	public boolean hasLoadedFrame() { return current != null && (current.loaded || renderedHeight); }

	public int widthPx() { return widthPx; }

	public void setDarkTheme(boolean dark) {
		if (this.dark != dark && !closed) setTheme(WidgetSandboxTheme.scheme(dark));
	}

	/**
	 * Before the session exists the new scheme is only stored; start's post resends it if it
	 * differs from the scheme used at creation.
	 */
	public void setTheme(String scheme) {
		if (closed || scheme == null || scheme.equals(theme)) return;
		theme=scheme;
		dark=scheme.contains("\"dark\"");
		long local=session;
		if (local != 0) WidgetSandboxNative.theme(local, scheme.getBytes(StandardCharsets.UTF_8));
	}

	public void setData(String json) {
		long local=session;
		// json must be non-null; data set before start completes or after close is dropped, not
		// queued.
		if (!closed && local != 0) WidgetSandboxNative.data(local, json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Returns null until a display list is stored; a missing composition is written as the JSON
	 * literal null.
	 */
	public String dump() {
		byte[] list=lastList, composition=lastComposition;
		if (list == null) return null;
		return "{\"list\":"+new String(list, StandardCharsets.UTF_8)+",\"composition\":"+
				(composition == null ? "null" : new String(composition, StandardCharsets.UTF_8))+"}";
	}

	/** SDK JSON passed to the native instance when the session starts. */
	public void setSdk(String json) { if (json != null) sdk=json; }

	/**
	 * A value set before start is folded into the SDK JSON as contentSafeArea, and start's post
	 * resends it if it changed since.
	 */
	public void setSafeArea(String json) {
		if (closed || json == null || json.equals(safeArea)) return;
		safeArea=json;
		long local=session;
		if (local != 0) WidgetSandboxNative.safeArea(local, json.getBytes(StandardCharsets.UTF_8));
	}

	public void releaseScripts() { scriptsReleased=true; }

	public boolean scriptsReleased() { return scriptsReleased; }

	public void setStressListener(Utilities.Callback2<Integer,String> listener) { stressListener=listener; }

	public void setConformanceListener(Utilities.Callback<String> listener) { conformanceListener=listener; }

	public void setAttackListener(Utilities.Callback<String> listener) { attackListener=listener; }

	public void start(int surfaceWidthPx, boolean serviceContext) throws IOException, NoSuchAlgorithmException, JSONException {
		// Must run off the main thread; preparing resources and creating the native instance are
		// done here synchronously.
		if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Start WidgetSandboxSession off UI");
		if (disabledByConfig()) throw new IllegalStateException("Widgets are disabled by the app config");
		// A width set earlier through setWidthPx wins over the surface width.
		if (widthPx == 0) widthPx=surfaceWidthPx;
		Trace.beginSection("WidgetSandbox:Create");
		long created=0;
		try {
			String directory=WidgetSandboxResources.prepare(context).getAbsolutePath();
			if (closed) return;
			// theme and safeArea are snapshotted so changes made during creation can be detected
			// and resent once the session is live.
			final String scheme=theme;
			String viewport=safeArea, startSdk=sdk;
			if (viewport != null) startSdk=new JSONObject(startSdk).put("contentSafeArea", new JSONObject(viewport)).toString();
			created=WidgetSandboxNative.create(directory.getBytes(StandardCharsets.UTF_8),
					html.getBytes(StandardCharsets.UTF_8), scheme.getBytes(StandardCharsets.UTF_8),
					surfaceWidthPx/density, density, cpuMultiplier, locale.getBytes(StandardCharsets.UTF_8),
					storage.getBytes(StandardCharsets.UTF_8), startSdk.getBytes(StandardCharsets.UTF_8),
					LocaleController.getString(R.string.WidgetStopped).getBytes(StandardCharsets.UTF_8),
					visible, backend);
			long ready=created;
			// The handle is published only on the main thread; if close() ran meanwhile, the new
			// instance is destroyed instead.
			main.post(() -> {
				if (closed) { destroyInBackground(ready); return; }
				session=ready;
				if (widthPx != surfaceWidthPx && widthPx > 0) WidgetSandboxNative.width(ready, widthPx/density);
				if (!theme.equals(scheme)) WidgetSandboxNative.theme(ready, theme.getBytes(StandardCharsets.UTF_8));
				if (this.safeArea != null && !this.safeArea.equals(viewport)) WidgetSandboxNative.safeArea(ready, this.safeArea.getBytes(StandardCharsets.UTF_8));
				scriptsReleased=true;
				WidgetSandboxNative.visible(ready, visible); scheduleFrame();
			});
		} catch (Exception e) {
			// A created handle is destroyed, the failure is recorded and reported on the main
			// thread, and the exception is still rethrown to the caller.
			if (created != 0) destroyInBackground(created);
			main.post(() -> {
				failure=e.toString();
				if (!closed && listener != null) listener.onFailure(failure);
			});
			throw e;
		} finally { Trace.endSection(); }
	}

	public void touch(int phase, float x, float y, int pointerNumber, boolean primary) {
		// Short form with no secondary button, pointer type 0 and an empty synchronized mask.
		touch(phase, x, y, pointerNumber, primary, false, 0, 0);
	}

	public void touch(int phase, float x, float y, int pointerNumber, boolean primary,
	                  boolean secondary, int pointerType, int synchronizedMask) {
		long local=session;
		// Touches before start completes or after close are dropped.
		if (!closed && local != 0) WidgetSandboxNative.touch(
				local, phase, x, y, pointerNumber, primary, secondary, pointerType,
				synchronizedMask);
	}

	public void hover(int phase, float x, float y, int pointerType) {
		long local=session;
		if (!closed && local != 0) WidgetSandboxNative.hover(local, phase, x, y, pointerType);
	}

	public void answerRequest(long requestId, int status, String jsonOrWalletError) {
		long local=session;
		if (closed || local == 0) return;
		// A null payload is passed to the native side as null rather than empty bytes.
		WidgetSandboxNative.answerRequest(local, requestId, status,
				jsonOrWalletError == null ? null : jsonOrWalletError.getBytes(StandardCharsets.UTF_8));
	}

	public void close() {
		// Runs once; closed is set first so posted runnables and worker paths stop. The
		// Choreographer callback is removed from this thread's Choreographer, so call it on the
		// main thread.
		if (closed) return;
		closed=true;
		listener=null; main.removeCallbacks(wake);
		main.removeCallbacks(publish); main.removeCallbacks(animationWake);
		if (frameScheduled) Choreographer.getInstance().removeFrameCallback(frameCallback);
		frameScheduled=false;
		// Cleared under the lock so a racing onWorkerFrame cannot leave a frame behind.
		synchronized (publicationLock) { if (pending != null) pending.node.discard(); pending=null; pendingDiagnostics=null; }
		// session is zeroed before destruction so later calls see no handle.
		long local=session; session=0;
		if (local != 0) destroyInBackground(local);
	}
}
