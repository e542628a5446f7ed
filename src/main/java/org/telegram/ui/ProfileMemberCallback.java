/*
 * Carries a participant context (channel participant, user, chat participant, a flag and text)
 * into a Utilities.Callback. When the callback fires, its option is cast to Integer and handed
 * with that context to ProfileActivity.onParticipantResult.
 */
package org.telegram.ui;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;

public final class ProfileMemberCallback implements Utilities.Callback {
    public final ProfileActivity activity;
    public final TLRPC.ChannelParticipant channelParticipant;
    public final TLRPC.User user;
    public final TLRPC.ChatParticipant chatParticipant;
    public final boolean flag;
    public final String text;

    public ProfileMemberCallback(ProfileActivity activity, TLRPC.ChannelParticipant channelParticipant, TLRPC.User user, TLRPC.ChatParticipant chatParticipant, boolean flag, String text) {
        this.activity = activity;
        this.channelParticipant = channelParticipant;
        this.user = user;
        this.chatParticipant = chatParticipant;
        this.flag = flag;
        this.text = text;
    }

    @Override
    public final void run(Object option) {
        // The option must be an Integer or null; any other type throws ClassCastException at this
        // cast.
        ProfileActivity.onParticipantResult(this.activity, this.channelParticipant, this.user, this.chatParticipant, this.flag, this.text, (Integer) option);
    }
}
