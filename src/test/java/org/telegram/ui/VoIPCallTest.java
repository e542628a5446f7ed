package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.voip.VoIPService;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.GroupCallPip;
import org.telegram.ui.Components.voip.GroupCallPipContent;
import org.telegram.ui.Components.voip.VoIPHelper;
import org.telegram.ui.Components.voip.VoIPPiPView;
import org.telegram.ui.Components.voip.VoIPPipContent;
import org.telegram.utils.pip.PipCoordinator;
import org.telegram.utils.pip.PipSession;

/**
 * A one-to-one call from the chat header's Call item: the call service asks the stand-in server,
 * whose other side rings and answers; the call screen shows the running call and its end button
 * hangs up, back in the chat with the call's service message, which the call log lists. Leaving the screen while the call
 * runs shows its floating window. A busy user's call ends as busy.
 * A group's voice chat: its link opens the group and joins the running call, whose sheet lists the
 * participants with their mute state and leaves it; a call started in a group is joined, and
 * another member joins after; a call ended for everyone ends the service and can't be joined.
 * Closing the sheet while the call runs leaves the call in its bubble, whose tap opens the sheet
 * again with the participants reloaded; a participant's row opens the participant's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class VoIPCallTest {

    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        backend.server.BackendServer.start();
        com.lanmerex.TmExApp.netconfig.SignedInAccount.INSTANCE.logIn();
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        VoIPService service = VoIPService.getSharedInstance();
        if (service != null) {
            service.hangUp();
            waitFor(() -> VoIPService.getSharedInstance() == null);
        }
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
        SettingsScreensTestUtil.idle();
    }

    /** Opens the chat and taps the header's Call item; the system starts the service the app asked for. */
    private ChatActivity call(long dialogId, String text) {
        ChatActivity chat = ChatActivity.of(dialogId);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.messageText != null && text.contentEquals(m.messageText))));
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(32);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(VoIPService.class, started).create().startCommand(0, 1);
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof VoIPFragment));
        return chat;
    }

    private static boolean hasCallMessage(ChatActivity chat, Class<?> reason) {
        for (MessageObject m : chat.messages) {
            if (m.messageOwner.action instanceof TLRPC.TL_messageActionPhoneCall && reason.isInstance(((TLRPC.TL_messageActionPhoneCall) m.messageOwner.action).reason)
                    && m.messageText.toString().startsWith("Outgoing call")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callFromTheChatHeaderIsAnsweredThenHungUp() {
        ChatActivity chat = call(1002L, "Hi Alex! Are you coming on Saturday?");
        VoIPFragment screen = VoIPFragment.getInstance();
        assertTrue(findText(screen.getFragmentView(), "Bea Lindqvist") != null);
        assertTrue(waitFor(() -> VoIPService.getSharedInstance().getCallState() == VoIPService.STATE_ESTABLISHED));
        assertTrue(waitFor(() -> findText(screen.getFragmentView(), "0:01") != null));

        findText(screen.getFragmentView(), "Mute").performClick();
        assertTrue(VoIPService.getSharedInstance().isMicMute());
        assertTrue(findText(screen.getFragmentView(), "Unmute") != null);

        findText(screen.getFragmentView(), "End call").performClick();
        assertTrue(waitFor(() -> VoIPService.getSharedInstance() == null && activity.getLastFragment() == chat));
        assertTrue(waitFor(() -> hasCallMessage(chat, TLRPC.TL_phoneCallDiscardReasonHangup.class)));

        // the contacts tab's Calls lists it
        CallLogActivity log = new CallLogActivity();
        activity.presentFragment(log);
        assertTrue(waitFor(() -> log.getCalls().size() == 1 && log.getCalls().get(0).peer_id.user_id == 1002L));
        assertTrue(waitFor(() -> findText(log.getFragmentView(), "Bea Lindqvist") != null));
    }

    @Test
    public void callToABusyUserEndsAsBusy() {
        ChatActivity chat = call(1003L, "The report is ready, see https://example.org/report");
        VoIPFragment screen = VoIPFragment.getInstance();
        assertTrue(waitFor(() -> findText(screen.getFragmentView(), "Line busy") != null));
        assertEquals(null, VoIPService.getSharedInstance());
        assertTrue(waitFor(() -> activity.getLastFragment() == chat));
        assertTrue(waitFor(() -> hasCallMessage(chat, TLRPC.TL_phoneCallDiscardReasonBusy.class)));
    }

    @Test
    public void leavingTheCallScreenShowsThePip() {
        ChatActivity chat = call(1002L, "Hi Alex! Are you coming on Saturday?");
        assertTrue(waitFor(() -> VoIPService.getSharedInstance().getCallState() == VoIPService.STATE_ESTABLISHED));
        activity.onBackPressed();
        assertTrue(waitFor(() -> activity.getLastFragment() == chat && VoIPPiPView.getInstance() != null));
        VoIPPiPView pip = VoIPPiPView.getInstance();
        assertTrue(pip.isAttachedToWindow());
        PipSession session = PipCoordinator.getInstance().getSessions().stream().filter(s -> s.content instanceof VoIPPipContent).findFirst().orElse(null);
        assertTrue(session != null && session.isFloating());

        // a tap opens the call screen again, and the floating window goes
        pip.performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof VoIPFragment && VoIPPiPView.getInstance() == null));
        assertTrue(!pip.isAttachedToWindow() && !session.isFloating());
    }

    /** The screen's move into its small window: the start/end pairs at the animator's fraction, the controls fading with it. */
    @Test
    public void screenAnimationMovesByTheFractionAndFadesTheControls() {
        call(1002L, "Hi Alex! Are you coming on Saturday?");
        VoIPFragment screen = VoIPFragment.getInstance();
        android.view.View header = (android.view.View) findText(screen.getFragmentView(), "Bea Lindqvist").getParent();
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(null);
        animator.setCurrentFraction(0.25f);
        new VoIPAnimationListener(screen, true, 1f, 0.5f, 1f, 0.5f, 0f, 100f, 0f, 200f, 1f, 2f, 1f, 2f, 0f, 0f, 40f, 0f).onAnimationUpdate(animator);
        assertEquals(0.875f, screen.getFragmentView().getScaleX(), 0.001f);
        assertEquals(50f, screen.getFragmentView().getTranslationY(), 0.001f);
        assertEquals(1.25f, screen.getCallingUserVideoView().getScaleY(), 0.001f);
        assertEquals(30f, screen.getCallingUserVideoView().getTranslationY(), 0.001f);
        assertEquals(0.75f, header.getAlpha(), 0.001f);
        new VoIPAnimationListener(screen, false, 1f, 0.5f, 1f, 0.5f, 0f, 100f, 0f, 200f, 1f, 2f, 1f, 2f, 0f, 0f, 40f, 0f).onAnimationUpdate(animator);
        assertEquals(0.25f, header.getAlpha(), 0.001f);
        assertEquals(1f, screen.getCallingUserVideoView().getAlpha(), 0.001f);
    }

    // ---- group calls ----

    private VoIPService start(boolean create) {
        TLRPC.Chat chat = MessagesController.getInstance(0).getChat(2002L);
        VoIPHelper.startCall(chat, MessagesController.getInstance(0).getInputPeer(-2002L), null, create, true, activity, null, AccountInstance.getInstance(0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(VoIPService.class, started).create().startCommand(0, 1).get();
    }

    private void openGroup() {
        activity.presentFragment(ChatActivity.of(-2002L));
        assertTrue(waitFor(() -> MessagesController.getInstance(0).getChat(2002L) != null));
    }

    /** Opens Gardeners' voice chat link and joins its running call. */
    private VoIPService joinGardeners() {
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/gardeners?voicechat")));
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        assertEquals(3002L, started[0].getLongExtra("chat_id", 0));
        Robolectric.buildService(VoIPService.class, started[0]).create().startCommand(0, 1);
        VoIPService service = VoIPService.getSharedInstance();
        assertTrue(waitFor(() -> service.getCallState() == VoIPService.STATE_ESTABLISHED));
        return service;
    }

    @Test
    public void voiceChatLinkJoinsTheRunningCallAndItsScreenLeavesIt() {
        VoIPService service = joinGardeners();
        assertTrue(activity.getLastFragment() instanceof ChatActivity);

        GroupCallActivity screen = GroupCallActivity.groupCallInstance;
        android.view.View view = screen.getContainerView();
        assertTrue(findText(view, "Gardeners") != null);
        assertTrue(waitFor(() -> findText(view, "3 participants") != null));
        assertTrue(findText(view, "Bea Lindqvist · listening") != null && findText(view, "Alex Morgan · listening") != null);

        findText(view, "Mute").performClick();
        assertTrue(service.isMicMute());
        assertTrue(findText(view, "Unmute") != null);

        findText(view, "Leave").performClick();
        assertTrue(waitFor(() -> VoIPService.getSharedInstance() == null && GroupCallActivity.groupCallInstance == null));
    }

    @Test
    public void startedCallIsJoinedThenLeft() {
        openGroup();
        VoIPService service = start(true);
        assertTrue(waitFor(() -> service.getCallState() == VoIPService.STATE_ESTABLISHED));
        ChatObject.Call call = service.groupCall;
        assertTrue(waitFor(() -> call.participants.get(service.getSelfId()) != null));
        // Bea, a member, joins after
        assertTrue(waitFor(() -> call.participants.get(1002L) != null && call.sortedParticipants.size() == 2));

        service.hangUp();
        assertTrue(waitFor(() -> VoIPService.getSharedInstance() == null));
        assertEquals(VoIPService.STATE_ENDED, service.getCallState());
    }

    @Test
    public void endedCallEndsTheServiceAndCannotBeJoined() {
        openGroup();
        VoIPService service = start(true);
        assertTrue(waitFor(() -> service.getCallState() == VoIPService.STATE_ESTABLISHED));
        TLRPC.TL_phone_discardGroupCall req = new TLRPC.TL_phone_discardGroupCall();
        req.call = service.groupCall.getInputGroupCall();
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> MessagesController.getInstance(0).processUpdates((TLRPC.Updates) response, false));
        assertTrue(waitFor(() -> VoIPService.getSharedInstance() == null));
        assertEquals(VoIPService.STATE_ENDED, service.getCallState());
        assertNull(MessagesController.getInstance(0).getGroupCall(2002L, false));

        VoIPService again = start(false);
        assertTrue(waitFor(() -> again.getCallState() == VoIPService.STATE_FAILED));
        assertNull(VoIPService.getSharedInstance());
    }

    @Test
    public void closedSheetLeavesTheCallInItsBubble() {
        VoIPService service = joinGardeners();
        assertTrue(waitFor(() -> service.groupCall.participants.get(1002L) != null));
        GroupCallActivity.groupCallInstance.onBackPressed();
        assertTrue(waitFor(() -> GroupCallActivity.groupCallInstance == null && GroupCallPip.getInstance() != null));
        GroupCallPip bubble = GroupCallPip.getInstance();
        assertTrue(bubble.isAttachedToWindow() && findText(bubble, "Gardeners") != null);
        PipSession session = PipCoordinator.getInstance().getSessions().stream().filter(s -> s.content instanceof GroupCallPipContent).findFirst().orElse(null);
        assertTrue(session != null && session.isFloating());

        // Bea dropped out of the list kept here: the sheet opened again reloads the participants
        ChatObject.Call call = service.groupCall;
        call.sortedParticipants.remove(call.participants.get(1002L));
        call.participants.remove(1002L);
        bubble.performClick();
        assertTrue(waitFor(() -> GroupCallActivity.groupCallInstance != null && GroupCallPip.getInstance() == null));
        assertTrue(!bubble.isAttachedToWindow() && !session.isFloating());
        android.view.View view = GroupCallActivity.groupCallInstance.getContainerView();
        assertTrue(waitFor(() -> findText(view, "Bea Lindqvist · listening") != null));

        // Bea's row opens her profile; the call goes on in its bubble
        android.view.View row = findText(view, "Bea Lindqvist · listening");
        android.view.View list = (android.view.View) row.getParent();
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ProfileActivity && GroupCallPip.getInstance() != null));
        assertEquals(1002L, activity.getLastFragment().getArguments().getLong("user_id"));

        // the call's end takes the bubble and the picture-in-picture along
        service.hangUp();
        assertTrue(waitFor(() -> VoIPService.getSharedInstance() == null && GroupCallPip.getInstance() == null));
        assertTrue(!session.isAlive() && PipCoordinator.getInstance().getSessions().stream().noneMatch(s -> s.content instanceof GroupCallPipContent));
    }

    /** A group call that is a stream floats in its own window (the sheet closes), and the window goes with the call's end. */
    @Test
    public void streamFloatsInItsWindowUntilTheCallEnds() {
        VoIPService service = joinGardeners();
        assertTrue(GroupCallActivity.groupCallInstance != null);
        assertFalse(org.telegram.ui.Components.voip.RtmpStreamPipContent.openFloating(activity)); // a voice chat is no stream
        service.groupCall.call.rtmp_stream = true;
        assertTrue(org.telegram.ui.Components.voip.RtmpStreamPipContent.openFloating(activity));
        assertTrue(org.telegram.ui.Components.voip.RtmpStreamPipContent.isFloating());
        assertTrue(waitFor(() -> GroupCallActivity.groupCallInstance == null));

        service.hangUp();
        assertTrue(waitFor(() -> VoIPService.getSharedInstance() == null && !org.telegram.ui.Components.voip.RtmpStreamPipContent.isFloating()));
        assertTrue(PipCoordinator.getInstance().getSessions().stream().noneMatch(s -> s.content instanceof org.telegram.ui.Components.voip.RtmpStreamPipContent));
    }
}
