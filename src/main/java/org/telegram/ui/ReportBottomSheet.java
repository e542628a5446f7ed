package org.telegram.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Reporting a chat, group or channel: the reasons as rows; a pick sends account.reportPeer with
 * that reason, and the chat says thanks (or shows the server's error).
 */
public class ReportBottomSheet extends BottomSheet {

    private static final int[] REASON_TEXTS = {R.string.ReportChatSpam, R.string.ReportChatViolence, R.string.ReportChatPornography,
            R.string.ReportChatChild, R.string.ReportChatOther};

    public static void openChat(ChatActivity chatActivity) {
        if (chatActivity.getParentActivity() == null) {
            return;
        }
        chatActivity.showDialog(new ReportBottomSheet(chatActivity.getParentActivity(), chatActivity, chatActivity.getDialogId()));
    }

    public static TLRPC.ReportReason reasonAt(int index) {
        switch (index) {
            case 0:
                return new TLRPC.TL_inputReportReasonSpam();
            case 1:
                return new TLRPC.TL_inputReportReasonViolence();
            case 2:
                return new TLRPC.TL_inputReportReasonPornography();
            case 3:
                return new TLRPC.TL_inputReportReasonChildAbuse();
            default:
                return new TLRPC.TL_inputReportReasonOther();
        }
    }

    public ReportBottomSheet(Context context, BaseFragment fragment, long dialogId) {
        super(context, false, fragment.getResourceProvider());
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int a = 0; a < REASON_TEXTS.length; a++) {
            int index = a;
            TextView row = new TextView(context);
            row.setText(LocaleController.getString(REASON_TEXTS[a]));
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
            row.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, fragment.getResourceProvider()));
            row.setOnClickListener(v -> {
                dismiss();
                TLRPC.TL_account_reportPeer req = new TLRPC.TL_account_reportPeer();
                req.peer = fragment.getMessagesController().getInputPeer(dialogId);
                req.reason = reasonAt(index);
                req.message = "";
                fragment.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    if (fragment.getFragmentView() == null) {
                        return;
                    }
                    if (error != null) {
                        BulletinFactory.of(fragment).showForError(error);
                    } else {
                        BulletinFactory.of(fragment).createSimpleBulletin(0, LocaleController.getString(R.string.ReportChatSent)).show();
                    }
                }));
            });
            rows.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        setCustomView(rows);
        setTitle(LocaleController.getString(R.string.ReportChat));
    }

    /** Hears of the sheet's outcome; ReportListenerHelpers holds its defaults. */
    public interface Listener {
    }
}
