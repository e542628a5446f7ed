/*
 * Bottom-anchored dialog that shows the texts of a PopupInfo and can open its target URL. onCreate
 * styles the window, inflates the layout into binding and wires the two buttons. It then
 * overwrites the layout's default texts with any non-empty PopupInfo fields. Confirm opens the URL
 * in a browser and dismisses the dialog. With a null or empty URL, confirm does nothing, and only
 * cancel or a back press closes the dialog.
 */
package app.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.lanmerex.config.data.PopupInfo;

import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.messenger.databinding.DialogUsefulBinding;

public class UpgradePopupDialog extends AlertDialog {
    public final PopupInfo popupInfo;
    /**
     * This stays null until onCreate runs, so read it only after the dialog has been shown.
     */
    public DialogUsefulBinding binding;

    public UpgradePopupDialog(Context context, PopupInfo popupInfo) {
        super(context);
        this.popupInfo = popupInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog sits at the bottom of the screen and dims what lies behind it by half.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.dimAmount = 0.5f;
        getWindow().setAttributes(attributes);

        getWindow().setBackgroundDrawableResource(R.drawable.dialog_upgrade_bg);
        // The dialog is as wide as the screen and as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        binding = DialogUsefulBinding.inflate(LayoutInflater.from(getContext()), null, false);
        setContentView(binding.getRoot());

        setCancelable(true);

        binding.btnCancelUpgrade.setOnClickListener(v -> dismiss());
        binding.btnConfirmUpgrade.setOnClickListener(v -> {
            // Without a URL the click is ignored, and the dialog stays open.
            if (popupInfo.getTargetUrl() != null && !popupInfo.getTargetUrl().isEmpty()) {
                Browser.openUrl(getContext(), popupInfo.getTargetUrl());
                dismiss();
            }
        });

        // Each text is replaced only when its field is non-empty, so the layout's own string
        // remains as the fallback.
        if (popupInfo.getDialogTitle() != null && !popupInfo.getDialogTitle().isEmpty()) {
            binding.tvTitle.setText(popupInfo.getDialogTitle());
        }
        if (popupInfo.getDialogDesc() != null && !popupInfo.getDialogDesc().isEmpty()) {
            binding.textDesc.setText(popupInfo.getDialogDesc());
        }
        if(popupInfo.getDialogContent()!= null && !popupInfo.getDialogContent().isEmpty()){
            binding.tvUpgradeText.setText(popupInfo.getDialogContent());
        }
        if (popupInfo.getButtonTarget() != null && !popupInfo.getButtonTarget().isEmpty()) {
            binding.btnConfirmUpgrade.setText(popupInfo.getButtonTarget());
        }
        if (popupInfo.getButtonCancel() != null && !popupInfo.getButtonCancel().isEmpty()) {
            binding.btnCancelUpgrade.setText(popupInfo.getButtonCancel());
        }
    }
}
