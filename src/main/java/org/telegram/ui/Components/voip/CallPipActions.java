/*
 * Turns the shared VoIPService's state into picture-in-picture call controls and carries out the
 * one the user taps. build() ranks mic, camera and end by priority, drops the weakest when fewer
 * fit, then restores their fixed display order, while perform() maps an action id back onto
 * service calls. onSystemEnter() and onSystemExit() bracket a PiP session by setting the static
 * cameraWasOn flag that build() reads. stateKey() packs most of build()'s inputs into one number.
 */
package org.telegram.ui.Components.voip;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.voip.Instance;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.GroupCallActivity;
import org.telegram.utils.pip.PipAction;

/**
 * Builds and performs the call controls (mic, camera, end) shown in the
 * picture-in-picture window. Directly controls the current
 * VoIPService.
 */
final class CallPipActions {

    /**
     * Ids carried by each PipAction and matched again in perform().
     */
    static final int ACTION_MIC = 1;
    static final int ACTION_CAMERA = 2;
    static final int ACTION_END = 3;

    /**
     * Higher values survive trimming in build(). The mic is kept first, an active camera outranks
     * end, and an inactive camera is dropped before end.
     */
    private static final int PRIORITY_MIC = 100;
    private static final int PRIORITY_CAMERA_ON = 90;
    private static final int PRIORITY_END = 80;
    private static final int PRIORITY_CAMERA_OFF = 60;

    // Whether the camera was on or paused when the system PiP was entered;
    // keeps the "start video" action available while in PiP.
    private static boolean cameraWasOn;

    private CallPipActions() {
    }

    /**
     * Appends at most maxActions controls to out. It adds nothing without a call service or when
     * maxActions is zero or less. With maxActions 2 and the camera active, priorities 100, 90 and
     * 80 keep mic and camera. With the camera off, 100, 80 and 60 keep mic and end.
     */
    public static void build(@NonNull List<PipAction> out, int maxActions, boolean isGroup) {
        VoIPService service = VoIPService.getSharedInstance();
        if (service == null || maxActions <= 0) {
            return;
        }

        List<Candidate> candidates = new ArrayList<>(3);
        // When an admin has muted the user in a group call, the mic control follows the
        // raised-hand state instead of the local mute. self comes from the participant map keyed
        // by the service's self id and may be absent.
        if (isGroup && service.mutedByAdmin()) {
            ChatObject.Call call = service.groupCall;
            TLRPC.GroupCallParticipant self = call != null ?
                    call.participants.get(service.getSelfId()) : null;
            // A nonzero raise_hand_rating switches the title and passes false as the last
            // PipAction argument.
            final boolean raised = self != null && self.raise_hand_rating != 0;
            final int titleRes = raised ?
                    R.string.VoipGroupCancelRaiseHand : R.string.VoipMutedTapForSpeak;
            candidates.add(new Candidate(
                    new PipAction(ACTION_MIC, R.drawable.msg_voice_muted,
                            LocaleController.getString(titleRes), !raised),
                    PRIORITY_MIC, 0));
        } else if (service.isMicMute()) {
            candidates.add(new Candidate(
                    new PipAction(ACTION_MIC, R.drawable.msg_voice_muted,
                            LocaleController.getString(R.string.VoipUnmute), true),
                    PRIORITY_MIC, 0));
        } else {
            candidates.add(new Candidate(
                    new PipAction(ACTION_MIC, R.drawable.msg_voice_unmuted,
                            LocaleController.getString(R.string.VoipMute), true),
                    PRIORITY_MIC, 0));
        }

        // The camera control shows for active video, or for video that was on or paused at PiP
        // entry, so turning it off inside PiP still leaves a start-video button.
        final int cameraState = service.getVideoState(false);
        if (cameraState == Instance.VIDEO_STATE_ACTIVE) {
            candidates.add(new Candidate(
                    new PipAction(ACTION_CAMERA, R.drawable.pip_camera_on,
                            LocaleController.getString(R.string.VoipStopVideo), true),
                    PRIORITY_CAMERA_ON, 1));
        } else if (cameraWasOn || cameraState == Instance.VIDEO_STATE_PAUSED) {
            candidates.add(new Candidate(
                    new PipAction(ACTION_CAMERA, R.drawable.pip_camera_off,
                            LocaleController.getString(R.string.VoipStartVideo), canStartCamera(service, isGroup)),
                    PRIORITY_CAMERA_OFF, 1));
        }

        candidates.add(new Candidate(
                new PipAction(ACTION_END, R.drawable.msg_endcall,
                        LocaleController.getString(isGroup ?
                                R.string.VoipGroupLeave : R.string.VoipEndCall), true),
                PRIORITY_END, 2));

        // Descending priority puts the least important controls at the tail, where the loop below
        // trims them.
        Collections.sort(candidates, (a, b) -> Integer.compare(b.priority, a.priority));
        while (candidates.size() > maxActions) {
            candidates.remove(candidates.size() - 1);
        }
        // Re-sorting by order restores mic, camera, end positions whichever controls survived.
        Collections.sort(candidates, (a, b) -> Integer.compare(a.order, b.order));
        for (final Candidate candidate : candidates) {
            out.add(candidate.action);
        }
    }

    /**
     * Needs the runtime CAMERA permission. A group call also needs a non-null groupCall whose
     * canRecordVideo() is true.
     */
    private static boolean canStartCamera(@NonNull VoIPService service, boolean isGroup) {
        final boolean hasPermission = ApplicationLoader.applicationContext.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            return false;
        }
        if (isGroup) {
            final ChatObject.Call call = service.groupCall;
            return call != null && call.canRecordVideo();
        }
        return true;
    }

    // Records whether the camera is on or paused at the moment the PiP
    // window becomes active
    public static void onSystemEnter() {
        // Any state other than VIDEO_STATE_INACTIVE sets the flag. No service clears it.
        final VoIPService service = VoIPService.getSharedInstance();
        cameraWasOn = service != null && service.getVideoState(false) != Instance.VIDEO_STATE_INACTIVE;
    }

    public static void onSystemExit() {
        cameraWasOn = false;
    }

    public static void perform(int actionId, boolean isGroup) {
        VoIPService service = VoIPService.getSharedInstance();
        if (service == null) {
            return;
        }
        if (BuildVars.LOGS_ENABLED) FileLog.d("call pip: action " + actionId + ", camera " + service.getVideoState(false) + ", mic muted " + service.isMicMute());
        if (actionId == ACTION_MIC) {
            // When admin-muted in a group, the mic action goes through editCallMember for the
            // account's current user instead of toggling the local mute.
            if (isGroup && service.mutedByAdmin()) {
                service.editCallMember(UserConfig.getInstance(service.getAccount()).getCurrentUser(),
                        null, null, null, true, null);
            } else {
                service.setMicMute(!service.isMicMute(), false, true);
            }
        } else if (actionId == ACTION_CAMERA) {
            final int state = service.getVideoState(false);
            // Active video is turned off. Any other state is turned on only if canStartCamera()
            // passes, so a tap without permission does nothing.
            if (state == Instance.VIDEO_STATE_ACTIVE) {
                service.setVideoState(false, Instance.VIDEO_STATE_INACTIVE);
            } else if (canStartCamera(service, isGroup)) {
                // From inactive, a capture device is created and video requested first. A paused
                // camera only has its state set to active.
                if (state == Instance.VIDEO_STATE_INACTIVE) {
                    // Bringing up a fresh capture device before starting
                    service.createCaptureDevice(false);
                    service.requestVideoCall(false);
                }
                service.setVideoState(false, Instance.VIDEO_STATE_ACTIVE);
            }
        } else if (actionId == ACTION_END) {
            if (isGroup) {
                GroupCallActivity.onLeaveClick(ApplicationLoader.applicationContext, null, false, true);
            } else {
                service.hangUp();
            }
        }
    }

    // Key that changes whenever the camera, mute, admin-mute or raised-hand state changes,
    // so the displayed actions are only rebuilt when needed
    public static long stateKey() {
        final VoIPService service = VoIPService.getSharedInstance();
        // Computes ((v*2 + micMuted)*2 + adminMuted)*2 + handRaised. For video state v with the
        // mic muted, no admin mute and no raised hand, that gives 8v + 4. With no service the
        // result is 0.
        return service == null ? 0 : ((service.getVideoState(false) * 2L +
                (service.isMicMute() ? 1 : 0)) * 2 + (service.mutedByAdmin() ? 1 : 0)) * 2 +
                (isHandRaised(service) ? 1 : 0);
    }

    private static boolean isHandRaised(@NonNull VoIPService service) {
        final ChatObject.Call call = service.groupCall;
        final TLRPC.GroupCallParticipant self = call != null ?
                call.participants.get(service.getSelfId()) : null;
        return self != null && self.raise_hand_rating != 0;
    }

    /**
     * Pairs an action with its trimming priority and its display order. build() sorts on each in
     * turn.
     */
    public static final class Candidate {
        final PipAction action;
        final int priority;
        final int order;

        public Candidate(PipAction action, int priority, int order) {
            this.action = action;
            this.priority = priority;
            this.order = order;
        }
    }

}
