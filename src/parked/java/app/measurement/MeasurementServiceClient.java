/*
 * Sends measurement work (events, user properties, consent and queries) to a measurement service,
 * holding each request as a Runnable until a service interface is present. Each public entry point
 * checks that it is on the handler thread and initialized, usually builds zzr metadata, and hands
 * a task to enqueueTask. enqueueTask runs the task at once when service is set, or else queues it
 * and calls connectToService. setService stores the bound interface, re-arms the inactivity timer
 * and runs the queue in order. isServiceAvailable decides once per instance, partly from the
 * "use_service" preference, whether connectToService goes through the listener or binds the app's
 * own AppMeasurementService component.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.measurement.internal.zzaf;
import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzbf;
import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzoo;
import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;

import app.measurement.Checks;
import app.connection.BindingTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class MeasurementServiceClient extends AppMeasurementBase {
   /**
    * Non-null only while connected. isServiceConnected tests nothing else, so this field alone
    * decides whether enqueueTask runs a task or queues it.
    */
   public IMeasurementService service;
   /**
    * Holds the result of isServiceAvailable. It stays null until the first call computes it, and
    * is then reused for the life of this instance. Being volatile, getServiceAvailable sees the
    * latest write from any thread.
    */
   public volatile Boolean serviceAvailable;
   public ScheduledExecutorService scheduledExecutor;
   public final EventBatcher eventBatcher;
   public final ServiceListener serviceListener;
   /**
    * Re-armed through scheduleInactivityTimeout after each successful service call, using the
    * delay from scheduleDelayFlag.
    */
   public final DelayedTask inactivityTimeoutTask;
   /**
    * Holds Runnables waiting for a connection, in submission order. enqueueTask caps it at 1000
    * entries, and only flushQueue empties it.
    */
   public final List queuedTasks;
   /**
    * Armed for 60000 ms each time a task is queued, and cancelled when the queue is flushed.
    */
   public final DelayedTask longQueueWarningTask;

   /**
    * Releases the connection through disconnect when connected, so an idle binding is not held.
    */
   public final void onInactivityTimeout() {
      if (this.isServiceConnected()) {
         this.disconnect();
      }
   }

   /**
    * Both delayed tasks receive this client and the context, so they can call back into it when
    * they fire.
    */
   public MeasurementServiceClient(MeasurementContext appMeasurement) {
      super(appMeasurement);
      this.queuedTasks = new ArrayList();
      this.eventBatcher = new EventBatcher(appMeasurement.getClock());
      this.serviceListener = new ServiceListener(this);
      InactivityTimeoutTask timeoutTask = new InactivityTimeoutTask(this, appMeasurement);
      this.inactivityTimeoutTask = timeoutTask;
      LongQueueWarningTask warningTask = new LongQueueWarningTask(this, appMeasurement);
      this.longQueueWarningTask = warningTask;
   }

   @Override
   public final boolean onInitialize() {
      return false;
   }

   /**
    * The property is written to the local event store before the task is queued. The store result,
    * the property and metadata that carries the cached app instance id all go to the task.
    */
   public final void setUserProperty(zzpl userProperty) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      this.ensureInitialized();
      boolean stored = this.owner.getEventStore().storeUserProperty(userProperty);
      zzr metadata = this.buildAppMetadata(true);
      this.enqueueTask(new SetUserPropertyTask(this, metadata, stored, userProperty));
   }

   /**
    * Local event-store data is cleared right away, even when the reset task must wait in the queue
    * for a connection.
    */
   public final void resetAnalyticsData() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.ensureInitialized();
      this.owner.getEventStore().resetData();
      this.enqueueTask(new ResetAnalyticsDataTask(this, metadata));
   }

   public final void getAppInstanceIdForReceiver(com.google.android.gms.internal.measurement.o00o0O0_2 receiver) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(new AppInstanceIdReceiverTask(this, metadata, receiver));
   }

   public final void getAppInstanceId(AtomicReference reference) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(new AppInstanceIdTask(this, reference, metadata));
   }

   /**
    * Stale local data is cleared before the launch task is queued, and the metadata includes the
    * cached app instance id.
    */
   public final void sendAppLaunch() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(true);
      this.ensureInitialized();
      this.owner.getConfig().getBooleanFlag(null, ConfigFlags.featureFlag);
      this.owner.getEventStore().clearStaleData();
      this.enqueueTask(new AppLaunchTask(this, metadata, true));
   }

   public final Boolean getServiceAvailable() {
      return this.serviceAvailable;
   }

   public final void setCurrentScreen(ScreenInfo screenInfo) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      this.enqueueTask(new ScreenInfoTask(this, screenInfo));
   }

   public final void checkMeasurementEnabled() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(true);
      this.enqueueTask(new MeasurementEnabledTask(this, metadata));
   }

   /**
    * stored is true only when the feature flag is on and the store accepts the parameters. With
    * the flag off, the && short-circuits and storeDefaultEventParameters is never called.
    */
   public final void setDefaultEventParameters(Bundle bundle) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzbf parameters = new zzbf(bundle);
      this.ensureInitialized();
      boolean stored = this.owner.getConfig().getBooleanFlag(null, ConfigFlags.featureFlag)
              && this.owner.getEventStore().storeDefaultEventParameters(parameters);
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(new DefaultEventParametersTask(this, true, metadata, stored, parameters, bundle));
   }

   /**
    * When the availability check returns nonzero, no task is queued. The callback is answered at
    * once with an empty byte array instead.
    */
   public final void bundleAndSendEvent(com.google.android.gms.internal.measurement.o00o0O0_2 callback, zzbh eventParcel, String string) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      if (this.owner.getAvailability().checkAvailability(12451000) != 0) {
         this.owner.getLogger().warning().log("Not bundling data. Service unavailable or out of date");
         this.owner.getAvailability().sendEmptyBundle(callback, new byte[0]);
      } else {
         this.enqueueTask(new BundleEventTask(this, eventParcel, string, callback));
      }
   }

   public final void clearService(IMeasurementService service) {
      this.service = null;
   }

   /**
    * Does nothing when already connected. An available service is reached through
    * serviceListener.connect. Otherwise, unless lite measurement is enabled, the app's manifest is
    * queried for the local AppMeasurementService, and an intent with the START action is bound to
    * it. If that component is not registered, only an error is logged, and queued tasks stay
    * waiting.
    */
   public final void connectToService() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      if (!this.isServiceConnected()) {
         if (this.isServiceAvailable()) {
            this.serviceListener.connect();
         } else {
            MeasurementContext context = this.owner;
            if (!context.getConfig().isLiteMeasurementEnabled()) {
               context.ensureInitialized();
               List<ResolveInfo> services = context.getContext().getPackageManager().queryIntentServices((new Intent()).setClassName(context.getContext(), "com.google.android.gms.measurement.AppMeasurementService"), 65536);
               if (services != null && !services.isEmpty()) {
                  Intent intent = new Intent("com.google.android.gms.measurement.START");
                  Context appContext = context.getContext();
                  context.ensureInitialized();
                  intent.setComponent(new ComponentName(appContext, "com.google.android.gms.measurement.AppMeasurementService"));
                  this.serviceListener.bind(intent);
               } else {
                  context.getLogger().error().log("Unable to use remote or local measurement implementation. Please register the AppMeasurementService service in the app manifest");
               }
            }
         }
      }
   }

   /**
    * Exceptions from unbinding are swallowed, so this may be called when nothing is bound. The
    * field service is cleared either way, so later enqueueTask calls queue their tasks and start a
    * reconnect.
    */
   public final void disconnect() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      ServiceListener listener = this.serviceListener;
      listener.ensureInitialized();
      try {
         BindingTracker.getInstance().unbindService(this.owner.getContext(), listener);
      } catch (IllegalStateException | IllegalArgumentException e) {
         // The connection was not bound; nothing to release.
      }

      this.service = null;
   }

   /**
    * When connected, the task runs synchronously on the calling thread. Example: with 999 tasks
    * queued, a new one becomes the 1000th; the next call sees size 1000 and drops its task with
    * only an error log. Every successful add re-arms the 60 s warning timer and starts
    * connectToService.
    */
   public final void enqueueTask(Runnable task) {
      this.checkOnHandlerThread();
      if (this.isServiceConnected()) {
         task.run();
         return;
      }
      List tasks = this.queuedTasks;
      long queueSize = tasks.size();
      this.owner.getConfig();
      if (queueSize >= 1000L) {
         this.owner.getLogger().error().log("Discarding data. Max runnable queue size reached");
      } else {
         tasks.add(task);
         this.longQueueWarningTask.schedule(60000L);
         this.connectToService();
      }
   }

   /**
    * Tasks run in queue order. A RuntimeException from one is logged and the remaining tasks still
    * run. The list is cleared only after the loop, and the warning timer is cancelled last.
    */
   private final void flushQueue() {
      this.checkOnHandlerThread();
      Logger2 logger = this.owner.getLogger().debug();
      List tasksList = this.queuedTasks;
      logger.log("Processing queued up service tasks", tasksList.size());

      // When reached from setService, service is already set. Any enqueueTask call made by a
      // running task therefore executes directly instead of adding to the list being iterated.
      for (Runnable task : (List<Runnable>) tasksList) {
         try {
            task.run();
         } catch (RuntimeException e) {
            this.owner.getLogger().error().log("Task exception while flushing queue", e);
         }
      }

      this.queuedTasks.clear();
      this.longQueueWarningTask.cancel();
   }

   /**
    * The app instance id is added only when requested and a cached pair exists that is neither
    * null nor PreferenceStore.EMPTY_PAIR; otherwise the provider receives null. The string is
    * second, then a colon, then first. Example: the pair ("id", 5) gives "5:id".
    */
   public final zzr buildAppMetadata(boolean includeAppInstanceId) {
      MeasurementContext context = this.owner;
      context.ensureInitialized();
      AppMetadataProvider provider = this.owner.getAppMetadataProvider();
      String appInstanceId = null;
      if (includeAppInstanceId) {
         MeasurementContext loggerOwner = context.getLogger().owner;
         if (loggerOwner.getPreferenceStore().appInstanceIdCache != null) {
            Pair cached = loggerOwner.getPreferenceStore().appInstanceIdCache.getValue();
            if (cached != null && cached != PreferenceStore.EMPTY_PAIR) {
               StringBuilder builder = new StringBuilder();
               builder.append(cached.second);
               builder.append(":");
               builder.append((String) cached.first);
               appInstanceId = builder.toString();
            }
         }
      }

      return provider.buildAppMetadata(appInstanceId);
   }

   /**
    * Returns true whenever the service is not available, so the minVersionFlag floor applies only
    * to the service path.
    */
   public final boolean isServiceVersionSupported() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      if (this.isServiceAvailable()) {
         MeasurementContext context = this.owner;
         if (context.getAvailability().getGmsVersion() < (Integer) ConfigFlags.minVersionFlag.get((Object) null)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Same shape as isServiceVersionSupported, but with a fixed floor. Example: with the service
    * available and a reported version of 241100, the result is false; with 241200 it is true.
    */
   public final boolean isUploadSupported() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      if (this.isServiceAvailable()) {
         MeasurementContext context = this.owner;
         if (context.getAvailability().getGmsVersion() < 241200) {
            return false;
         }
      }

      return true;
   }

   public final boolean isServiceAvailable() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      // Computed only once. Later calls return the cached Boolean even if the "use_service"
      // preference changes afterwards.
      if (this.serviceAvailable == null) {
         this.checkOnHandlerThread();
         this.checkInitialized();
         MeasurementContext context = this.owner;
         PreferenceStore preferenceStore = context.getPreferenceStore();
         preferenceStore.checkOnHandlerThread();
         Boolean storedUseService;
         if (preferenceStore.getPreferences().contains("use_service")) {
            storedUseService = preferenceStore.getPreferences().getBoolean("use_service", false);
         } else {
            storedUseService = null;
         }

         boolean useService = true;
         // A stored positive decision is reused; otherwise availability is checked again.
         if (storedUseService == null || !storedUseService) {
            context.ensureInitialized();
            boolean available = false;
            boolean persist = true;
            // When the metadata provider reports mode 1, the availability check is skipped, and
            // true is treated as available and persisted.
            if (this.owner.getAppMetadataProvider().getMode() != 1) {
               context.getLogger().debug().log("Checking service availability");
               int status = context.getAvailability().checkAvailability(12451000);
               // Outcomes by status: 0 and 18 count as available and are persisted; 1 stays
               // unavailable, and that false is persisted; 3, 9 and any unlisted code are not
               // persisted, so a later instance checks again.
               if (status != 0) {
                  if (status != 1) {
                     if (status != 2) {
                        if (status != 3) {
                           if (status != 9) {
                              if (status == 18) {
                                 context.getLogger().warning().log("Service updating");
                                 available = true;
                              } else {
                                 context.getLogger().warning().log("Unexpected service status", status);
                                 persist = false;
                              }
                           } else {
                              context.getLogger().warning().log("Service invalid");
                              persist = false;
                           }
                        } else {
                           context.getLogger().warning().log("Service disabled");
                           persist = false;
                        }
                     } else {
                        context.getLogger().info().log("Service container out of date");
                        // For status 2, a version of 17443 or more leaves nothing persisted and
                        // counts as available only when no preference existed, so a stored false
                        // stays false. Below that version, persist stays true and false is
                        // written.
                        if (context.getAvailability().getGmsVersion() >= 17443) {
                           available = storedUseService == null;
                           persist = false;
                        }
                     }
                  } else {
                     context.getLogger().debug().log("Service missing");
                  }
               } else {
                  context.getLogger().debug().log("Service available");
                  available = true;
               }
            } else {
               available = true;
            }

            // When unavailable with lite measurement enabled, only the error is logged and nothing
            // is persisted, so the check repeats in a later instance.
            if (!available && context.getConfig().isLiteMeasurementEnabled()) {
               context.getLogger().error().log("No way to upload. Consider using the full version of Analytics");
            } else if (persist) {
               preferenceStore = context.getPreferenceStore();
               preferenceStore.checkOnHandlerThread();
               SharedPreferences.Editor editor = preferenceStore.getPreferences().edit();
               editor.putBoolean("use_service", available);
               editor.apply();
            }

            useService = available;
         }

         // If the stored preference was true, the block above was skipped and useService keeps its
         // initial true.
         this.serviceAvailable = useService;
      }

      return this.serviceAvailable;
   }

   public final ScheduledExecutorService getScheduledExecutor() {
      return this.scheduledExecutor;
   }

   /**
    * Acts only when a service was set. Clearing it first makes isServiceConnected false, so
    * connectToService really attempts to connect again.
    */
   public final void onServiceDisconnected(ComponentName componentName) {
      this.checkOnHandlerThread();
      if (this.service != null) {
         this.service = null;
         this.owner.getLogger().debug().log("Disconnected from device MeasurementService", componentName);
         this.checkOnHandlerThread();
         this.connectToService();
      }

   }

   public final ServiceListener getServiceListener() {
      return this.serviceListener;
   }

   public final void runQueuedTasks() {
      this.flushQueue();
   }

   public final IMeasurementService getService() {
      return this.service;
   }

   /**
    * Always returns true once the owner's initialization has run.
    */
   public final boolean ensureInitialized() {
      this.owner.ensureInitialized();
      return true;
   }

   public final void setScheduledExecutor(ScheduledExecutorService executor) {
      this.scheduledExecutor = executor;
   }

   public final void sendAppStart() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(true);
      this.enqueueTask(new AppStartTask(this, metadata));
   }

   /**
    * No task is queued when isServiceVersionSupported returns false. When the service is not
    * available, that check always passes.
    */
   public final void requestUploadIfSupported(boolean enabled) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      if (this.isServiceVersionSupported()) {
         zzr metadata = this.buildAppMetadata(false);
         this.enqueueTask(new UploadRequestTask(this, metadata));
      }
   }

   /**
    * The event is written to the local store before queuing. The store result and metadata
    * carrying the app instance id travel with the task.
    */
   public final void logEvent(zzbh event, String origin) {
      Checks.checkNotNull(event);
      this.checkOnHandlerThread();
      this.checkInitialized();
      this.ensureInitialized();
      boolean stored = this.owner.getEventStore().storeEvent(event);
      zzr metadata = this.buildAppMetadata(true);
      this.enqueueTask(new LogEventTask(this, true, metadata, stored, event, origin));
   }

   /**
    * A new zzah built from the argument is passed to the task together with the original, along
    * with whether the event store allows the property.
    */
   public final void sendConditionalProperty(zzah conditionalProperty) {
      Checks.checkNotNull(conditionalProperty);
      this.checkOnHandlerThread();
      this.checkInitialized();
      this.owner.ensureInitialized();
      boolean allowed = this.owner.getEventStore().isConditionalPropertyAllowed(conditionalProperty);
      zzah propertyCopy = new zzah(conditionalProperty);
      zzr metadata = this.buildAppMetadata(true);
      this.enqueueTask(new ConditionalPropertyTask(this, true, metadata, allowed, propertyCopy, conditionalProperty));
   }

   /**
    * Results are delivered into reference by the queued task, using metadata without an app
    * instance id.
    */
   public final void getConditionalUserProperties(AtomicReference reference, String appId, String origin, String name) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(new ConditionalPropertiesTask(this, reference, null, origin, name, metadata));
   }

   public final void getConditionalUserPropertiesForReceiver(com.google.android.gms.internal.measurement.o00o0O0_2 receiver, String origin, String name) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(new ConditionalPropertiesReceiverTask(this, origin, name, metadata, receiver));
   }

   public final void getUserPropertiesForReceiver(com.google.android.gms.internal.measurement.o00o0O0_2 receiver, String origin, String name, boolean includeInternal) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(new UserPropertiesReceiverTask(this, origin, name, metadata, includeInternal, receiver));
   }

   public final void getUserProperties(AtomicReference reference, String appId, String origin, String name, boolean includeInternal) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(new UserPropertiesTask(this, reference, null, origin, name, metadata, includeInternal));
   }

   /**
    * The remote call is made while holding the reference's monitor. Results reach the reference
    * through TriggerUrisCallback, and on a RemoteException any thread waiting on the reference is
    * woken here.
    */
   public final void getTriggerUris(AtomicReference reference, Bundle bundle) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(() -> {
         synchronized (reference) {
            try {
               IMeasurementService currentService = this.service;
               if (currentService != null) {
                  Checks.checkNotNull(metadata);
                  currentService.getTriggerUris(metadata, bundle, new TriggerUrisCallback(this, reference));
                  this.scheduleInactivityTimeout();
                  return;
               }
               this.owner.getLogger().error().log("Failed to request trigger URIs; not connected to service");
            } catch (RemoteException e) {
               this.owner.getLogger().error().log("Failed to request trigger URIs; remote exception", e);
               reference.notifyAll();
            }
         }
      });
   }

   /**
    * Same locking pattern as getTriggerUris. The zzoo request is forwarded, and
    * UploadBatchesCallback receives the reference.
    */
   public final void getUploadBatches(AtomicReference reference, zzoo uploadRequest) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(false);
      this.enqueueTask(() -> {
         synchronized (reference) {
            try {
               IMeasurementService currentService = this.service;
               if (currentService != null) {
                  Checks.checkNotNull(metadata);
                  currentService.getUploadBatches(metadata, uploadRequest, new UploadBatchesCallback(this, reference));
                  this.scheduleInactivityTimeout();
                  return;
               }
               this.owner.getLogger().error().log("[sgtm] Failed to get upload batches; not connected to service");
            } catch (RemoteException e) {
               this.owner.getLogger().error().log("[sgtm] Failed to get upload batches; remote exception", e);
               reference.notifyAll();
            }
         }
      });
   }

   /**
    * Each round loads up to 100 stored parcels, and rounds repeat while a round returns exactly
    * 100, for at most 1001 rounds. Example: with 250 stored, rounds return 100, 100 and 50.
    * pendingParcel is appended only in a round returning fewer than 100, so it follows all stored
    * items. A null load counts as 0 and ends the loop after that round.
    */
   public final void sendQueuedEvents(IMeasurementService measurementService, AbstractSafeParcelable pendingParcel, zzr appMetadata) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      this.ensureInitialized();
      MeasurementContext context = this.owner;
      context.getConfig();
      zzr metadata = appMetadata;
      int batchSize = 100;
      // Keep draining stored parcels while full batches come back.
      for (int round = 0; round < 1001 && batchSize == 100; round++) {
         List parcels = new ArrayList();
         List storedParcels = this.owner.getEventStore().loadEvents(100);
         if (storedParcels != null) {
            parcels.addAll(storedParcels);
            batchSize = storedParcels.size();
         } else {
            batchSize = 0;
         }

         if (pendingParcel != null && batchSize < 100) {
            parcels.add(new QueuedEvent(pendingParcel, metadata.o000000o, metadata.o0000Ooo));
         }

         int count = parcels.size();
         for (int index = 0; index < count; index++) {
            // Every loaded entry and the appended pending parcel are read as QueuedEvent, so
            // loadEvents must return QueuedEvent items.
            QueuedEvent queuedEvent = (QueuedEvent) parcels.get(index);
            AbstractSafeParcelable parcel = queuedEvent.parcel;
            // With the flag on and a non-empty name, metadata is rebuilt with that name and
            // timestamp in the third and fourth constructor positions. Because metadata is
            // reassigned, the replacement carries over to later items in this call, including
            // later rounds.
            if (context.getConfig().getBooleanFlag(null, ConfigFlags.featureFlag)) {
               String name = queuedEvent.name;
               if (!TextUtils.isEmpty(name)) {
                  metadata = new zzr(metadata.o000000, metadata.o000000O, name, queuedEvent.timestamp, metadata.o00000,
                          metadata.o00000O0, metadata.o00000O, metadata.o00000OO, metadata.o00000Oo, metadata.o00000o0,
                          metadata.o00000oO, metadata.o00000oo, metadata.o0000, metadata.o0000O00, metadata.o0000oo,
                          metadata.o0000oO, metadata.o0000O0, metadata.o0000O0O, metadata.o000OO, metadata.o0000O,
                          metadata.o0000OO0, metadata.o0000OO, metadata.o0000OOO, metadata.o0000OOo, metadata.o0000Oo0,
                          metadata.o0000Oo, metadata.o0000OoO_3, metadata.o0000o0_3, metadata.o0000o0O,
                          metadata.o0000o0o, metadata.o0000o, metadata.o0000oO0);
               }
            }

            if (parcel instanceof zzbh) {
               // The telemetry record takes the wall-clock start and end plus an elapsedRealtime
               // duration cast to int. The status is 0 on success and 13 on failure, and the
               // failure record is skipped while startTime is still 0.
               long startTime = 0L;
               long startElapsed = 0L;
               try {
                  startTime = this.owner.getClock().currentTimeMillis();
                  startElapsed = this.owner.getClock().elapsedRealtime();
                  measurementService.logEvent((zzbh) parcel, metadata);
                  context.getLogger().debug().log("Logging telemetry for logEvent from database");
                  TelemetryLogger.getInstance(this.owner).log(36301, 0, startTime, this.owner.getClock().currentTimeMillis(),
                          (int) (this.owner.getClock().elapsedRealtime() - startElapsed));
               } catch (RemoteException e) {
                  this.owner.getLogger().error().log("Failed to send event to the service", e);
                  if (startTime != 0L) {
                     TelemetryLogger.getInstance(this.owner).log(36301, 13, startTime, this.owner.getClock().currentTimeMillis(),
                             (int) (this.owner.getClock().elapsedRealtime() - startElapsed));
                  }
               }
            } else if (parcel instanceof zzpl) {
               try {
                  measurementService.setUserProperty((zzpl) parcel, metadata);
               } catch (RemoteException e) {
                  this.owner.getLogger().error().log("Failed to send user property to the service", e);
               }
            } else if (parcel instanceof zzah) {
               try {
                  measurementService.setConditionalUserProperty((zzah) parcel, metadata);
               } catch (RemoteException e) {
                  this.owner.getLogger().error().log("Failed to send conditional user property to the service", e);
               }
            } else if (this.owner.getConfig().getBooleanFlag(null, ConfigFlags.featureFlag) && parcel instanceof zzbf) {
               try {
                  measurementService.setDefaultEventParameters(((zzbf) parcel).o0000OO(), metadata);
               } catch (RemoteException e) {
                  this.owner.getLogger().error().log("Failed to send default event parameters to the service", e);
               }
            } else {
               this.owner.getLogger().error().log("Discarding data. Unrecognized parcel type.");
            }
         }
      }
   }

   /**
    * Unlike most entry points, metadata is built inside the task, when it runs, rather than when
    * it is queued.
    */
   public final void setDmaConsent() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      this.enqueueTask(() -> {
         IMeasurementService currentService = this.service;
         if (currentService == null) {
            this.owner.getLogger().error().log("Failed to send Dma consent settings to service");
            return;
         }
         try {
            zzr metadata = this.buildAppMetadata(false);
            Checks.checkNotNull(metadata);
            currentService.sendDmaConsent(metadata);
            this.scheduleInactivityTimeout();
         } catch (RemoteException e) {
            this.owner.getLogger().error().log("Failed to send Dma consent settings to the service", e);
         }
      });
   }

   /**
    * Metadata is built when the task runs, as in setDmaConsent.
    */
   public final void setStorageConsent(boolean granted) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      this.enqueueTask(() -> {
         IMeasurementService currentService = this.service;
         if (currentService == null) {
            this.owner.getLogger().error().log("Failed to send storage consent settings to service");
            return;
         }
         try {
            zzr metadata = this.buildAppMetadata(false);
            Checks.checkNotNull(metadata);
            currentService.sendStorageConsent(metadata);
            this.scheduleInactivityTimeout();
         } catch (RemoteException e) {
            this.owner.getLogger().error().log("Failed to send storage consent settings to the service", e);
         }
      });
   }

   /**
    * Metadata with the app instance id is built and null-checked before queuing, so a null result
    * fails on the caller's thread rather than in the task.
    */
   public final void updateBatchUploadStatus(zzaf status) {
      this.checkOnHandlerThread();
      this.checkInitialized();
      zzr metadata = this.buildAppMetadata(true);
      Checks.checkNotNull(metadata);
      this.enqueueTask(() -> {
         IMeasurementService currentService = this.service;
         if (currentService == null) {
            this.owner.getLogger().error().log("[sgtm] Discarding data. Failed to update batch upload status.");
            return;
         }
         try {
            currentService.updateBatchUploadStatus(metadata, status);
            this.scheduleInactivityTimeout();
         } catch (RemoteException e) {
            this.owner.getLogger().error().log("[sgtm] Failed to update batch upload status, rowId, exception", status.o000000, e);
         }
      });
   }

   /**
    * Not queued: the remote call happens on the calling thread. When unconnected, it starts a
    * connection and returns null immediately, and the caller must ask again once connected. A
    * RemoteException also yields null.
    */
   public final zzao getConsents() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      IMeasurementService currentService = this.service;
      if (currentService == null) {
         this.connectToService();
         this.owner.getLogger().info().log("Failed to get consents; not connected to service yet.");
         return null;
      } else {
         zzr metadata = this.buildAppMetadata(false);
         Checks.checkNotNull(metadata);

         try {
            zzao consents = currentService.getConsents(metadata);
            this.scheduleInactivityTimeout();
            return consents;
         } catch (RemoteException e) {
            this.owner.getLogger().error().log("Failed to get consents; remote exception", e);
            return null;
         }
      }
   }

   /**
    * Flushes the event batcher, then re-arms the inactivity task with the delay read from
    * scheduleDelayFlag.
    */
   public final void scheduleInactivityTimeout() {
      this.checkOnHandlerThread();
      this.eventBatcher.flush();
      MeasurementContext context = this.owner;
      context.getConfig();
      long delay = (Long) ConfigFlags.scheduleDelayFlag.get((Object) null);
      this.inactivityTimeoutTask.schedule(delay);
   }

   /**
    * Only tests service for null.
    */
   public final boolean isServiceConnected() {
      this.checkOnHandlerThread();
      this.checkInitialized();
      IMeasurementService currentService = this.service;
      boolean connected = true;
      if (currentService == null) {
         connected = false;
      }

      return connected;
   }

   /**
    * The field is set before flushQueue so that queued tasks, and any enqueueTask calls they make,
    * see a live connection. The inactivity timer is armed before the flush.
    */
   public final void setService(IMeasurementService measurementService) {
      this.checkOnHandlerThread();
      Checks.checkNotNull(measurementService);
      this.service = measurementService;
      this.scheduleInactivityTimeout();
      this.flushQueue();
   }
}
