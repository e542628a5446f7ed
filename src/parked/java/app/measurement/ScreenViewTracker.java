/*
 * Tracks which screen the app shows and turns screen changes into "_vs" events. Activity lifecycle
 * callbacks and the manual setCurrentScreen and logScreenView calls update the volatile
 * currentScreen, previousScreen and pendingScreen on the calling thread, then schedule a task on
 * the task runner with the new and previous screen and an elapsed time read at the call.
 * sendScreenView runs the worker-thread check and is the only writer of lastScreen, while
 * defaultScreen is set there and cleared by clearDefaultScreen. Per-activity screens live in
 * activityScreens, keyed by each activity's o000000 value, and can be saved to and restored from a
 * Bundle. Most paths branch on whether automatic screen reporting is enabled.
 */
package app.measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdd;

import api.client.Preconditions;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public final class ScreenViewTracker extends AppMeasurementBase {
    /**
     * Guards inForeground, currentActivity and resumedLogPending, so logScreenView validates
     * against the same foreground state the lifecycle callbacks write.
     */
    public final Object lock = new Object();
    /**
     * Screen per activity, keyed by the activity's o000000 value: filled lazily by
     * getScreenForActivity, replaced by setCurrentScreen and restoreScreenState, and removed per
     * activity in onActivityDestroyed.
     */
    public final Map activityScreens = new ConcurrentHashMap();
    /**
     * Last screen passed to sendScreenView; written only there, and ended through markScreenEnd
     * when the next screen is sent with invalidation.
     */
    public ConditionalProperty lastScreen;
    public zzdd currentActivity;
    /**
     * True between onActivityResumed and onActivityPaused; logScreenView refuses to log while it
     * is false.
     */
    public boolean inForeground;
    /**
     * Most recent screen sent with triggerEnabled set, such as one built by logScreenView;
     * getScreen falls back to it.
     */
    public ConditionalProperty defaultScreen;
    /**
     * Screen shown now, or null after a pause; read and written outside lock.
     */
    public volatile ConditionalProperty currentScreen;
    public volatile ConditionalProperty previousScreen;
    /**
     * Screen from the latest logScreenView call; getScreenForActivity returns it in place of the
     * activity's own entry until a different activity resumes with automatic reporting on.
     */
    public volatile ConditionalProperty pendingScreen;
    /**
     * Set on pause; the next logScreenView that finds a current screen clears it and rejects a
     * view repeating that screen's class and name, and resuming a different activity also clears
     * it.
     */
    public volatile boolean resumedLogPending;

    public ScreenViewTracker(MeasurementContext measurementContext) {
        super(measurementContext);
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Returns lastScreen after updateCurrentScreenState and the worker-thread check; with
     * mayBeDefault true a null lastScreen falls back to defaultScreen, so the result is still null
     * when both are unset.
     */
    public final ConditionalProperty getScreen(boolean mayBeDefault) {
        updateCurrentScreenState();
        checkWorkerThread();
        ConditionalProperty last = lastScreen;
        if (mayBeDefault) {
            ConditionalProperty conditionalProperty = lastScreen;
            if (conditionalProperty == null) {
                last = defaultScreen;
            } else {
                last = conditionalProperty;
            }
        }
        return last;
    }

    /**
     * Reduces a dotted class name to its last segment and cuts it to the configured maximum string
     * length; a null name yields "Activity". For "com.example.ui.MainActivity" the result is
     * "MainActivity", and with a maximum of 5 it would be "MainA".
     */
    public final String trimClassName(String classFullName, String validateClassName) {
        if (classFullName == null) {
            return "Activity";
        }
        String[] pieces = classFullName.split("\\.");
        int length = pieces.length;
        String name = "";
        // A name made only of dots splits to an empty array, which leaves the empty name.
        if (length > 0) {
            String[] split = classFullName.split("\\.");
            int i = split.length - 1;
            name = split[i];
        }
        if (name.length() > measurementContext.getConfig().getMaxStringLength((String) null, false)) {
            int validateClassName2 = measurementContext.getConfig().getMaxStringLength(null, false);
            return name.substring(0, validateClassName2);
        }
        return name;
    }

    /**
     * Manual override of the screen for an activity already in the lifecycle. Each guard logs a
     * warning and returns without changing state, in this order: reporting disabled, no current
     * screen, activity absent from activityScreens, same class and name as the current screen, bad
     * name length, bad class length.
     */
    public final void setCurrentScreen(zzdd activity, String screenName, String screenClass) {
        String name;
        if (!measurementContext.getConfig().isAutomaticScreenReportingEnabled()) {
            measurementContext.getLogger().getWarn().log("setCurrentScreen cannot be called while screen reporting is disabled.");
            return;
        }
        ConditionalProperty screenInfo = currentScreen;
        if (screenInfo == null) {
            measurementContext.getLogger().getWarn().log("setCurrentScreen cannot be called while no activity active");
            return;
        }
        Map map = activityScreens;
        Integer activityId = activity.o000000;
        ConditionalProperty screenInfo2 = (ConditionalProperty) map.get(activityId);
        if (screenInfo2 == null) {
            measurementContext.getLogger().getWarn().log("setCurrentScreen must be called with an activity in the activity lifecycle");
            return;
        }
        // Without an explicit class the activity's trimmed class name is used, so passing only a
        // name still yields a class for the comparison and the stored screen.
        if (screenClass == null) {
            String name2 = activity.o000000O;
            screenClass = trimClassName(name2, "Activity");
        }
        String screenClassPath = screenInfo.origin;
        String screenName2 = screenInfo.name;
        // Compared against currentScreen, not the activity's stored entry, so re-setting the
        // screen already shown is refused.
        boolean isSameClass = Objects.equals(screenClassPath, screenClass);
        boolean isSameName = Objects.equals(screenName2, screenName);
        if (isSameClass && isSameName) {
            measurementContext.getLogger().getWarn().log("setCurrentScreen cannot be called with the same class and name");
            return;
        }
        // A null name passes; an empty one or one longer than the configured maximum is rejected,
        // and the class check below follows the same rule.
        if (screenName != null && (screenName.length() <= 0 || screenName.length() > measurementContext.getConfig().getMaxStringLength((String) null, false))) {
            int length = screenName.length();
            measurementContext.getLogger().getWarn().log("Invalid screen name length in setCurrentScreen. Length", Integer.valueOf(length));
            return;
        }
        if (screenClass != null && (screenClass.length() <= 0 || screenClass.length() > measurementContext.getConfig().getMaxStringLength((String) null, false))) {
            int length2 = screenClass.length();
            measurementContext.getLogger().getWarn().log("Invalid class name length in setCurrentScreen. Length", Integer.valueOf(length2));
            return;
        }
        AppMeasurementContext logger = measurementContext.getLogger().getVerbose();
        if (screenName == null) {
            name = "null";
        } else {
            name = screenName;
        }
        logger.log("Setting current screen to name, class", name, screenClass);
        // The fresh creation time becomes this screen's id in saved state and in the "_pi"
        // parameter of the next screen's event.
        ConditionalProperty screenInfo3 = new ConditionalProperty(screenName, screenClass, measurementContext.getUtils().getCurrentTime());
        Map map2 = activityScreens;
        // Replacing the map entry makes later resumes of this activity report the manual screen
        // instead of the class-derived one.
        map2.put(activityId, screenInfo3);
        String name3 = activity.o000000O;
        // Passes explicit as true, unlike the lifecycle path in onActivityResumed, which passes
        // false.
        updateCurrentScreen(name3, screenInfo3, true);
    }

    /**
     * Logs a screen view from a caller-supplied bundle. Validation runs under lock so it sees the
     * foreground flag and current activity the lifecycle callbacks write; the state update and
     * task scheduling happen after the lock is released.
     */
    public final void logScreenView(Bundle bundle, long timestampMillis, long elapsedMillis) {
        String screenName;
        String screenClass;
        synchronized (lock) {
            if (!inForeground) {
                measurementContext.getLogger().getWarn().log("Cannot log screen view event when the app is in the background.");
                return;
            }
            screenName = bundle.getString("screen_name");
            // Accepts a null name or one of 1 to max characters; anything else ends at the warning
            // in the else branch.
            if (screenName == null || (screenName.length() > 0 && screenName.length() <= measurementContext.getConfig().getMaxStringLength((String) null, false))) {
                screenClass = bundle.getString("screen_class");
                if (screenClass != null) {
                    if (screenClass.length() <= 0 || screenClass.length() > measurementContext.getConfig().getMaxStringLength((String) null, false)) {
                        int length2 = screenClass.length();
                        measurementContext.getLogger().getWarn().log("Invalid screen class length for screen view. Length", Integer.valueOf(length2));
                        return;
                    }
                } else {
                    // With no class in the bundle, the class comes from the current activity's
                    // trimmed name, or "Activity" when no activity is current.
                    zzdd activity = currentActivity;
                    if (activity != null) {
                        screenClass = activity.o000000O;
                        screenClass = trimClassName(screenClass, "Activity");
                    } else {
                        screenClass = "Activity";
                    }
                }
                ConditionalProperty screen = currentScreen;
                // Only the first view after a pause is checked for duplicates, and only when a
                // current screen exists; the flag is cleared before the comparison, so a rejected
                // duplicate does not block the next call.
                if (resumedLogPending) {
                    if (screen != null) {
                        resumedLogPending = false;
                        String screenClassPath = screen.origin;
                        String screenName2 = screen.name;
                        boolean isSpecialCondition = Objects.equals(screenClassPath, screenClass);
                        boolean isCondition2 = Objects.equals(screenName2, screenName);
                        if (isSpecialCondition && isCondition2) {
                            measurementContext.getLogger().getWarn().log("Ignoring call to log screen view event with duplicate parameters.");
                            return;
                        }
                    }
                }
            } else {
                int length = screenName.length();
                measurementContext.getLogger().getWarn().log("Invalid screen name length for screen view. Length", Integer.valueOf(length));
                return;
            }
        }
        MeasurementContext context = measurementContext;
        AppMeasurementContext logger = context.getLogger().getVerbose();
        logger.log("Logging screen view with name, class", screenName == null ? "null" : screenName,
                screenClass == null ? "null" : screenClass);
        ConditionalProperty previous;
        // The predecessor is the current screen, or the one saved by the last pause when nothing
        // is current.
        ConditionalProperty pendingOuter = currentScreen;
        if (pendingOuter == null) {
            previous = previousScreen;
        } else {
            ConditionalProperty conditionalProperty = currentScreen;
            previous = conditionalProperty;
        }
        long currentTime = measurementContext.getUtils().getCurrentTime();
        // triggerEnabled is true and the caller's timestampMillis and elapsedMillis fill the two
        // trailing fields, which sendScreenView uses as event time and duration when they are
        // non-zero.
        ConditionalProperty pendingInner = new ConditionalProperty(screenName, screenClass, currentTime, true, timestampMillis, elapsedMillis);
        currentScreen = pendingInner;
        previousScreen = previous;
        // pendingScreen makes getScreenForActivity return this screen on later resumes until a
        // different activity resumes with automatic reporting on.
        pendingScreen = pendingInner;
        // Elapsed time is read here, so the task receives the moment of this call rather than the
        // moment it runs.
        long realtime = measurementContext.getClock().elapsedRealtime();
        measurementContext.getTaskRunner().execute(new ScreenViewTask(this, bundle, pendingInner, previous, realtime));
    }

    public final ConditionalProperty getCurrentScreenInfo() {
        return currentScreen;
    }

    /**
     * Writes the activity's screen into b2 as a nested bundle: creationTimestamp as "id", name as
     * "name" and class as "referrer_name". Nothing is written when automatic reporting is off, b2
     * is null or the activity has no entry.
     */
    public final void saveScreenState(zzdd outState, Bundle b2) {
        if (measurementContext.getConfig().isAutomaticScreenReportingEnabled()) {
            if (b2 != null) {
                Map map = activityScreens;
                Integer activityId = outState.o000000;
                ConditionalProperty screenInfo = (ConditionalProperty) map.get(activityId);
                if (screenInfo != null) {
                    Bundle bundle = new Bundle();
                    long creationTimestamp = screenInfo.creationTimestamp;
                    bundle.putLong("id", creationTimestamp);
                    String name = screenInfo.name;
                    bundle.putString("name", name);
                    String origin = screenInfo.origin;
                    bundle.putString("referrer_name", origin);
                    b2.putBundle("com.google.app_measurement.screen_service", bundle);
                }
            }
        }
    }

    /**
     * Reverses saveScreenState: rebuilds the screen from the nested bundle with the three-argument
     * constructor and stores it under the activity's o000000 key, keeping the saved creation time.
     * A missing "id" reads as 0 through getLong.
     */
    public final void restoreScreenState(zzdd outState, Bundle b2) {
        if (measurementContext.getConfig().isAutomaticScreenReportingEnabled()) {
            if (b2 != null) {
                String key = "com.google.app_measurement.screen_service";
                Bundle screenBundle = b2.getBundle(key);
                if (screenBundle != null) {
                    String name = screenBundle.getString("name");
                    String origin = screenBundle.getString("referrer_name");
                    long creationTimestamp = screenBundle.getLong("id");
                    ConditionalProperty screenInfo = new ConditionalProperty(name, origin, creationTimestamp);
                    activityScreens.put(outState.o000000, screenInfo);
                }
            }
        }
    }

    /**
     * Builds and logs the "_vs" event for a screen change, then records screenInfo as lastScreen
     * and hands it to the conditional properties. When previousScreenInfo has the same creation
     * time, class and name, the event is skipped but lastScreen and the conditional properties are
     * still updated.
     */
    public final void sendScreenView(ConditionalProperty screenInfo, ConditionalProperty previousScreenInfo, long now, boolean invalidateLastScreen, Bundle extras) {
        long endTime = now;
        checkWorkerThread();
        boolean invalidateLastScreen2 = true;
        boolean differentScreen = true;
        // With no previous screen every call counts as a change.
        if (previousScreenInfo != null) {
            long currentTimestamp = screenInfo.creationTimestamp;
            long timestamp = previousScreenInfo.creationTimestamp;
            differentScreen = timestamp != currentTimestamp || !Objects.equals(previousScreenInfo.origin, screenInfo.origin) || !Objects.equals(previousScreenInfo.name, screenInfo.name);
        }
        // The old lastScreen is closed out only when the caller asks for it and a lastScreen
        // exists.
        if (!invalidateLastScreen || lastScreen == null) {
            invalidateLastScreen2 = false;
        }
        if (differentScreen) {
            boolean triggerEnabled;
            Bundle bundle;
            if (extras != null) {
                // Copies extras so the parameters added below do not alter the caller's bundle.
                bundle = new Bundle(extras);
            } else {
                bundle = new Bundle();
            }
            Bundle eventParams = bundle;
            ScreenParams.addToBundle(screenInfo, eventParams, true);
            // _pn, _pc and _pi describe the previous screen; a null name or class is left out, the
            // creation time is always added.
            if (previousScreenInfo != null) {
                String name = previousScreenInfo.name;
                if (name != null) {
                    eventParams.putString("_pn", name);
                }
                String origin = previousScreenInfo.origin;
                if (origin != null) {
                    eventParams.putString("_pc", origin);
                }
                long creationTimestamp = previousScreenInfo.creationTimestamp;
                eventParams.putLong("_pi", creationTimestamp);
            }
            long duration = 0;
            // Swaps the screen timer's last time for now and reports the gap when positive: a last
            // time of 1000 and now of 4000 passes 3000 to putElapsedTime. A gap of zero or less
            // adds nothing but still resets the timer.
            if (invalidateLastScreen2) {
                SessionTimer screenTimer = measurementContext.getSessionTimer().screenReportingTimer;
                long elapsedRealtime = screenTimer.lastTime;
                screenTimer.lastTime = endTime;
                long diff = endTime - elapsedRealtime;
                if (diff > 0) {
                    measurementContext.getUtils().putElapsedTime(eventParams, diff);
                }
            }
            MeasurementContext measurementContext = this.measurementContext;
            // _mst is set to 1 only when automatic screen reporting is off.
            if (!measurementContext.getConfig().isAutomaticScreenReportingEnabled()) {
                eventParams.putLong("_mst", 1);
            }
            triggerEnabled = screenInfo.triggerEnabled;
            // Screens with triggerEnabled, such as those from logScreenView, are logged with
            // origin "app", all others with "auto".
            String manual = "app";
            if (true != triggerEnabled) {
                manual = "auto";
            }
            String screenOrigin = manual;
            // Event time is the wall clock unless a triggered screen carries a non-zero
            // triggerTimeout, which then takes its place.
            long eventTime = measurementContext.getClock().currentTimeMillis();
            if (triggerEnabled) {
                long triggerTimeout = screenInfo.triggerTimeout;
                if (triggerTimeout != 0) {
                    eventTime = triggerTimeout;
                }
            }
            boolean isTrackingEnabled = measurementContext.getConfig().getBooleanFlag(null, ConfigFlags.screenReportingFlag);
            // The value passed after eventTime to logEvent is 0 unless the screen-reporting flag
            // is on, then elapsed realtime; a triggered screen's non-zero timeToLive overrides
            // both.
            if (isTrackingEnabled) {
                duration = measurementContext.getClock().elapsedRealtime();
            }
            if (triggerEnabled) {
                long timeToLive = screenInfo.timeToLive;
                if (timeToLive != 0) {
                    duration = timeToLive;
                }
            }
            measurementContext.getEventService().logEvent(screenOrigin, "_vs", eventTime, duration, eventParams);
        }
        // Runs before lastScreen is replaced below, so it ends the old lastScreen with manual set
        // to true.
        if (invalidateLastScreen2) {
            markScreenEnd(lastScreen, true, endTime);
        }
        lastScreen = screenInfo;
        boolean isSpecialScreen = screenInfo.triggerEnabled;
        if (isSpecialScreen) {
            defaultScreen = screenInfo;
        }
        ConditionalPropertyTask conditionalProperties = measurementContext.getConditionalProperties();
        conditionalProperties.setCurrentScreen(screenInfo);
    }

    /**
     * Marks the app as in the foreground and makes the resumed activity's screen current, through
     * updateCurrentScreen when automatic reporting is on or ActivityResumeTask when it is off.
     */
    public final void onActivityResumed(zzdd createEvent) {
        synchronized (lock) {
            inForeground = true;
            // Only a different activity resets resumedLogPending and, with automatic reporting,
            // clears pendingScreen and schedules ScreenUpdateTask; resuming the same activity
            // keeps a pending manual screen.
            if (!Objects.equals(createEvent, currentActivity)) {
                synchronized (lock) {
                    currentActivity = createEvent;
                    resumedLogPending = false;
                }
                MeasurementContext measurementContext = this.measurementContext;
                if (measurementContext.getConfig().isAutomaticScreenReportingEnabled()) {
                    pendingScreen = null;
                    measurementContext.getTaskRunner().execute(new ScreenUpdateTask(this));
                }
            }
        }
        MeasurementContext eventService = measurementContext;
        // With automatic reporting off, the current screen becomes whatever logScreenView left
        // pending, which may be null.
        if (!eventService.getConfig().isAutomaticScreenReportingEnabled()) {
            currentScreen = pendingScreen;
            eventService.getTaskRunner().execute(new ActivityResumeTask(this));
            return;
        }
        // Passes explicit false for this lifecycle-driven change, then gives ClearSessionTask the
        // elapsed realtime from the dispatcher's context.
        ConditionalProperty screenInfo = getScreenForActivity(createEvent);
        String name = createEvent.o000000O;
        updateCurrentScreen(name, screenInfo, false);
        EventDispatcher dispatcher = eventService.getEventDispatcher();
        MeasurementContext eventService2 = dispatcher.measurementContext;
        long realtime = eventService2.getClock().elapsedRealtime();
        eventService2.getTaskRunner().execute(new ClearSessionTask(dispatcher, realtime));
    }

    /**
     * Leaves the foreground and arms the duplicate check in logScreenView; realtime is read once
     * before the branch so either task receives the pause time.
     */
    public final void onActivityPaused(zzdd createEvent) {
        synchronized (lock) {
            inForeground = false;
            resumedLogPending = true;
        }
        long realtime = measurementContext.getClock().elapsedRealtime();
        if (!measurementContext.getConfig().isAutomaticScreenReportingEnabled()) {
            currentScreen = null;
            measurementContext.getTaskRunner().execute(new ActivityPauseTask(this, realtime));
            return;
        }
        ConditionalProperty screenInfo = getScreenForActivity(createEvent);
        // Keeps the paused screen as previousScreen so the next logScreenView or resume can name
        // it as the predecessor.
        previousScreen = currentScreen;
        currentScreen = null;
        measurementContext.getTaskRunner().execute(new ScreenResetTask(this, screenInfo, realtime));
    }

    /**
     * Ends screenInfo through markScreenEnd with manual false and the given time.
     */
    public final void endSession(ConditionalProperty screenInfo, boolean invalidateLastScreen, long now) {
        markScreenEnd(screenInfo, false, now);
    }

    /**
     * currentActivity is cleared only if it is the destroyed activity, and its activityScreens
     * entry is removed only when automatic reporting is enabled.
     */
    public final void onActivityDestroyed(zzdd createEvent) {
        synchronized (lock) {
            if (Objects.equals(currentActivity, createEvent)) {
                currentActivity = null;
            }
        }
        if (!measurementContext.getConfig().isAutomaticScreenReportingEnabled()) {
            return;
        }
        activityScreens.remove(createEvent.o000000);
    }

    /**
     * Returns defaultScreen, the last triggered screen sent by sendScreenView, not previousScreen.
     */
    public final ConditionalProperty getPreviousScreen() {
        return defaultScreen;
    }

    /**
     * Makes screenInfo current and schedules ScreenEventTask with the screen it replaces. A screen
     * without a class gets the trimmed name as class in a new object with the other fields copied,
     * so an activityScreens entry with a null class keeps it.
     */
    public final void updateCurrentScreen(String name, ConditionalProperty screenInfo, boolean explicit) {
        String str;
        // The task's predecessor falls back to previousScreen when nothing is current, as right
        // after a pause; previousScreen itself is then set to currentScreen, which may be null.
        ConditionalProperty previous = currentScreen;
        if (previous == null) {
            previous = previousScreen;
        }
        if (screenInfo.origin == null) {
            // A null name leaves the class null.
            if (name != null) {
                str = trimClassName(name, "Activity");
            } else {
                str = null;
            }
            String name2 = screenInfo.name;
            long timestamp = screenInfo.creationTimestamp;
            boolean triggerEnabled = screenInfo.triggerEnabled;
            long verifyProperty = screenInfo.triggerTimeout;
            long timeToLive = screenInfo.timeToLive;
            screenInfo = new ConditionalProperty(name2, str, timestamp, triggerEnabled, verifyProperty, timeToLive);
        }
        previousScreen = currentScreen;
        currentScreen = screenInfo;
        long realtime = measurementContext.getClock().elapsedRealtime();
        measurementContext.getTaskRunner().execute(new ScreenEventTask(this, screenInfo, previous, realtime, explicit));
    }

    /**
     * Clears defaultScreen whatever screen is passed.
     */
    public final void clearDefaultScreen(ConditionalProperty timestamp) {
        defaultScreen = null;
    }

    /**
     * Refreshes the event dispatcher's session timestamp with the current elapsed realtime rather
     * than time, then asks the screen timer whether the screen ends and, if so, clears its active
     * flag. A null screen is passed to the timer as inactive.
     */
    public final void markScreenEnd(ConditionalProperty previousScreenInfo, boolean manual, long time) {
        measurementContext.getEventDispatcher().updateSessionTimestamp(measurementContext.getClock().elapsedRealtime());
        boolean active = previousScreenInfo != null && previousScreenInfo.active;
        SessionTimer screenTimer = measurementContext.getSessionTimer().screenReportingTimer;
        if (screenTimer.shouldEnd(active, manual, time) && previousScreenInfo != null) {
            previousScreenInfo.active = false;
        }
    }

    /**
     * Returns the activity's screen, creating it on first use with a null name, the trimmed class
     * name as class and the current time, so repeated calls reuse one creation time; for
     * "com.example.ShopActivity" the class is "ShopActivity". A pending screen from logScreenView
     * is returned instead, though the entry is still created.
     */
    public final ConditionalProperty getScreenForActivity(zzdd createEvent) {
        Preconditions.checkNotNull(createEvent);
        Integer activityId = createEvent.o000000;
        Map map = activityScreens;
        ConditionalProperty screenInfo = (ConditionalProperty) map.get(activityId);
        if (screenInfo == null) {
            String name = createEvent.o000000O;
            String className = trimClassName(name, "Activity");
            String uri = className;
            long currentTime = measurementContext.getUtils().getCurrentTime();
            screenInfo = new ConditionalProperty(null, uri, currentTime);
            map.put(activityId, screenInfo);
        }
        if (pendingScreen != null) {
            return pendingScreen;
        }
        return screenInfo;
    }
}
