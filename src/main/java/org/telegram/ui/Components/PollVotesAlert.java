package org.telegram.ui.Components;

import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Who voted for what in a public poll: each answer with its vote count and the voters' names, one
 * messages.getPollVotes per answer that has votes; the list is filled once every answer is in.
 */
public class PollVotesAlert extends BottomSheet {

    private static final int VOTERS_LIMIT = 50;

    final BaseFragment parentFragment;
    final TLRPC.Poll poll;
    final LinearLayout listLayout;
    final ArrayList<TextView> answerViews = new ArrayList<>();
    final ArrayList<TextView> voterViews = new ArrayList<>();

    public PollVotesAlert(BaseFragment fragment, MessageObject messageObject) {
        super(fragment.getParentActivity(), false, fragment.getResourceProvider());
        parentFragment = fragment;
        TLRPC.TL_messageMediaPoll media = (TLRPC.TL_messageMediaPoll) messageObject.messageOwner.media;
        poll = media.poll;
        mediaResults = media.results;
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(listLayout);
        setCustomView(scrollView);
        setTitle(poll.question.text);

        ArrayList<TLObject> results = new ArrayList<>(Arrays.asList(new TLObject[poll.answers.size()]));
        Integer[] pending = {0};
        ArrayList<Runnable> requests = new ArrayList<>();
        for (int a = 0; a < poll.answers.size(); a++) {
            TLRPC.PollAnswerVoters voters = votersOf(media.results, poll.answers.get(a).option);
            if (voters == null || voters.voters == 0) {
                continue;
            }
            pending[0]++;
            TLRPC.TL_messages_getPollVotes req = new TLRPC.TL_messages_getPollVotes();
            req.peer = fragment.getMessagesController().getInputPeer(messageObject.getDialogId());
            req.id = messageObject.getId();
            req.option = voters.option;
            req.flags |= 1;
            req.limit = VOTERS_LIMIT;
            int index = a;
            requests.add(() -> fragment.getConnectionsManager().sendRequest(req, new PollVotersRequestDelegate(this, pending, index, results, voters)));
        }
        if (requests.isEmpty()) {
            fill(media.results, results);
        }
        for (Runnable request : requests) {
            request.run();
        }
    }

    final TLRPC.PollResults mediaResults;

    static TLRPC.PollAnswerVoters votersOf(TLRPC.PollResults results, byte[] option) {
        if (results == null) {
            return null;
        }
        for (TLRPC.PollAnswerVoters voters : results.results) {
            if (Arrays.equals(voters.option, option)) {
                return voters;
            }
        }
        return null;
    }

    /** The rows: each answer with its count, then the names of the voters the server gave. */
    void fill(TLRPC.PollResults pollResults, ArrayList<TLObject> results) {
        listLayout.removeAllViews();
        answerViews.clear();
        voterViews.clear();
        for (int a = 0; a < poll.answers.size(); a++) {
            TLRPC.PollAnswerVoters voters = votersOf(pollResults, poll.answers.get(a).option);
            int count = voters == null ? 0 : voters.voters;
            TextView answer = addText(poll.answers.get(a).text.text + " — " + LocaleController.formatPluralString("Vote", count), 15);
            answerViews.add(answer);
            if (results.get(a) instanceof TLRPC.TL_messages_votesList) {
                StringBuilder names = new StringBuilder();
                for (TLRPC.MessagePeerVote vote : ((TLRPC.TL_messages_votesList) results.get(a)).votes) {
                    TLRPC.User user = vote.peer == null ? null : parentFragment.getMessagesController().getUser(vote.peer.user_id);
                    if (user != null) {
                        names.append(names.length() > 0 ? "\n" : "").append(UserObject.getUserName(user));
                    }
                }
                voterViews.add(addText(names.toString(), 14));
            }
        }
        updateThemeColors(this);
    }

    private TextView addText(CharSequence text, int size) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(8), AndroidUtilities.dp(21), AndroidUtilities.dp(8));
        listLayout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return view;
    }

    /**
     * One answer's voters came (or an error): the users join MessagesController, the answer's
     * slot in results takes the list, and once no answer is pending (counters[0]) the rows are filled.
     */
    public static void onVotersLoaded(PollVotesAlert alert, Integer[] counters, int index, ArrayList results, TLRPC.PollAnswerVoters voters,
                                      TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            counters[0]--;
            if (response instanceof TLRPC.TL_messages_votesList) {
                TLRPC.TL_messages_votesList list = (TLRPC.TL_messages_votesList) response;
                alert.parentFragment.getMessagesController().putUsers(list.users, false);
                results.set(index, response);
            }
            if (counters[0] == 0) {
                alert.fill(alert.mediaResults, results);
            }
        });
    }

    /** The theme changed: answers in the text colour, voters in the grey one. */
    public static void updateThemeColors(PollVotesAlert alert) {
        for (TextView view : alert.answerViews) {
            view.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, alert.parentFragment.getResourceProvider()));
        }
        for (TextView view : alert.voterViews) {
            view.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, alert.parentFragment.getResourceProvider()));
        }
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new PollVotesThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }
}
