/*
 * Shows a full-screen dialog that asks where downloads go, offering a public or a secret folder
 * plus a do-not-ask-again box. A Builder carries the context and two optional listeners; the
 * constructor inflates the layout, wires the clicks and registers for didCloseDialog, and onCreate
 * installs the view in a transparent, borderless window. Confirm stores both choices in
 * LanmerexPrefs and reports the folder type, while close only reports it. Both then dismiss, which
 * also unregisters the observer.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanmerex.common.AutoSizeEtx;

import app.bot.auth.NexusWrapException;
import lanmerex.prefs.LanmerexPrefs;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.databinding.ChooseDownloadPathDialogBinding;
import org.telegram.ui.ActionBar.Theme;

public class PathSelectDialog extends Dialog implements NotificationCenter.NotificationCenterDelegate {

    public final ChooseDownloadPathDialogBinding binding;
    public NotificationCenter notificationCenter;
    /**
     * Either "publicFolder" or "secretFolder"; it starts as public to match the initially checked
     * button, and it is the value both listeners receive.
     */
    public String folderType = "publicFolder";

    public PathSelectDialog(Builder builder) {
        super(Builder.getContext(builder));
        // The observer is tied to the account selected at construction time and is removed only in
        // dismiss.
        notificationCenter = AccountInstance.getInstance(UserConfig.selectedAccount).getNotificationCenter();
        notificationCenter.addObserver(this, NotificationCenter.didCloseDialog);

        LayoutInflater inflater = LayoutInflater.from(Builder.getContext(builder));
        binding = ChooseDownloadPathDialogBinding.inflate(inflater);

        // The callback passed here builds the rounded backgrounds from theme color resources: 12
        // dp corners for the content panel and 8 dp for the confirm button.
        SkinViewHelper.INSTANCE.attachSkinSupport(binding.getRoot(), () -> {

            binding.dialogContentBg.setBackground(
                    DrawableFactory.INSTANCE.createRoundedDrawable(
                            ContextCompat.getColor(binding.dialogContentBg.getContext(), R.color.windowBackgroundWhite),
                            AutoSizeEtx.dpf2(12f), 0, 0));
            binding.dialogBtnConfirm.setBackground(
                    DrawableFactory.INSTANCE
                            .createRoundedDrawable(
                                    ContextCompat.getColor(binding.dialogBtnConfirm.getContext(), R.color.windowBackgroundWhiteBlueHeader),
                                    AutoSizeEtx.dpf2(8f), 0, 0));
        });

        //初始化checkbox
        binding.publicCheckButton.setSize(AndroidUtilities.dp(18));
        binding.publicCheckButton.setColor(Theme.getColor(Theme.key_dialogRadioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));

        binding.secretCheckButton.setSize(AndroidUtilities.dp(18));
        binding.secretCheckButton.setColor(Theme.getColor(Theme.key_dialogRadioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));

        //初始化文本
        binding.dialogTitle.setText(LocaleController.getString(R.string.ChooseDownloadPath));
        binding.dialogDes.setText(LocaleController.getString(R.string.ChooseDownloadPathTips));
        binding.publicFolderText.setText(LocaleController.getString(R.string.PublicFolder));
        binding.secretFolderText.setText(LocaleController.getString(R.string.SecretFolder));
        binding.noAskText.setText(LocaleController.getString(R.string.NoAsk));


        //默认选择公共文件夹
        binding.publicCheckButton.setChecked(true, true);
        binding.secretCheckButton.setChecked(false, false);

        //不在询问
        binding.selectBox.setDrawBackgroundAsArc(14);
        binding.selectBox.setColor(Theme.key_windowBackgroundWhiteBlueHeader, Theme.key_windowBackgroundWhiteBlueHeader, Theme.key_windowBackgroundWhite);
        binding.selectBox.setChecked(false, false);


        //checkbox点击事件

        binding.clPublicCheck.setOnClickListener(view -> {
            // The two rows keep the check buttons mutually exclusive and set folderType in the
            // same step, so the stored type matches the visible check.
            binding.publicCheckButton.setChecked(true, true);
            binding.secretCheckButton.setChecked(false, false);
            folderType = "publicFolder";
        });

        binding.clSecretCheck.setOnClickListener(view -> {
            binding.secretCheckButton.setChecked(true, true);
            binding.publicCheckButton.setChecked(false, false);
            folderType = "secretFolder";
        });

        binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports the current folderType without writing any preference.
                if (Builder.getCloseListener(builder) != null) {
                    Builder.getCloseListener(builder).onSelect(PathSelectDialog.this, getFolderType(PathSelectDialog.this), v);
                }
                PathSelectDialog.this.dismiss();
            }
        });

        //不在询问点击事件
        binding.llNoAsk.setOnClickListener(view -> {
            // Toggling the box only changes its state; it is persisted only when Confirm is
            // pressed.
            boolean isChecked = binding.selectBox.isChecked();
            binding.selectBox.setChecked(!isChecked, true);
        });

        binding.dialogBtnConfirm.setText(LocaleController.getString(R.string.Confirm));
        binding.dialogBtnConfirm.setOnClickListener(view -> {
            // Preferences are written before the listener runs, so a listener reading "no_ask" or
            // "downloadPathType" already sees the new values.
            LanmerexPrefs.INSTANCE.putBooleanPref("no_ask", binding.selectBox.isChecked());
            LanmerexPrefs.INSTANCE.putStringPref("downloadPathType", folderType);
            if (Builder.getConfirmListener(builder) != null) {
                Builder.getConfirmListener(builder).onSelect(PathSelectDialog.this, folderType, view);
            }
            PathSelectDialog.this.dismiss();
        });

    }

    /**
     * Static accessor the close handler uses to read the current choice.
     */
    public static String getFolderType(PathSelectDialog dialog) {
        return dialog.folderType;
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didCloseDialog) {
            // Any didCloseDialog post for this account closes the dialog, whatever its arguments.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Unregisters before the superclass dismisses, so later didCloseDialog posts no longer
        // reach this dialog.
        notificationCenter.removeObserver(this, NotificationCenter.didCloseDialog);
        super.dismiss();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWin = getWindow();
        if (dialogWin != null) {
            // requestFeature must run before setContentView, because the platform rejects feature
            // requests once content has been added.
            dialogWin.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background and zero decor padding let the rounded content panel
            // fill the screen edge to edge.
            dialogWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWin.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWin.getDecorView().setPadding(0, 0, 0, 0);
        }

        View rootView = binding.getRoot();
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);

        if (dialogWin != null) {
            try {
                // The layout is applied again after setContentView; a failure here is wrapped with
                // the tag "dialog-full" and sent to Crashlytics instead of crashing the dialog.
                dialogWin.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Throwable th) {
                NexusWrapException ex = new NexusWrapException("dialog-full", th);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * The click handlers fetch listeners from the builder at click time, so a listener set on the
     * builder after create still takes effect.
     */
    public static class Builder {
        public final Context context;

        public PathSelectListener confirmListener;
        public PathSelectListener closeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }


        public static PathSelectListener getConfirmListener(Builder builder) {
            return builder.confirmListener;
        }

        public static PathSelectListener getCloseListener(Builder builder) {
            return builder.closeListener;
        }

        public Builder setConfirmListener(PathSelectListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public PathSelectDialog create() {
            return new PathSelectDialog(this);
        }

        public Builder setCloseListener(PathSelectListener listener) {
            this.closeListener = listener;
            return this;
        }
    }

    public interface PathSelectListener {
        void onSelect(PathSelectDialog dialog, String folderType, View v);
    }
}
