/*
 * Shows a bottom-anchored dialog filled from a PopupInfo. Its confirm button opens the target link
 * in a browser and closes the dialog, and the cancel button only closes it. onCreate styles the
 * window, inflates the binding and wires both buttons. It then replaces each default layout text
 * only where PopupInfo gives a non-empty value.
 */
package app.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.lanmerex.config.data.PopupInfo;

import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.messenger.databinding.DialogUsefulBinding;

/**
 * 底部弹窗。
 * 展示 PopupInfo 中的标题、描述、内容与按钮文案，确认时跳转到目标链接。
 */
public class UpgradeDialog extends AlertDialog {

    /**
     * Assigned in onCreate, so it stays null until the dialog is first created.
     */
    private DialogUsefulBinding binding;
    private final PopupInfo popupInfo;


    public UpgradeDialog(Context context, PopupInfo popupInfo) {
        super(context);
        this.popupInfo = popupInfo;
    }

    /**
     * 打开目标链接（浏览器）
     *
     * @param view 当前点击的 View
     */
    private void openTargetUrl(View view) {
        // With a null or empty link, a confirm click does nothing and the dialog stays open.
        if (popupInfo.getTargetUrl() == null || popupInfo.getTargetUrl().isEmpty()) return;
        Browser.openUrl(getContext(), popupInfo.getTargetUrl());
        // The dialog is dismissed only after the browser has been asked to open the link.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置底部弹出
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Anchors the window to the bottom of the screen and dims the content behind it by half.
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_upgrade_bg);
        // Full width, with height wrapping the content, so the sheet spans the bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 绑定布局
        binding = DialogUsefulBinding.inflate(LayoutInflater.from(getContext()), null, false);
        // The root is inflated without a parent; setContentView attaches it to the dialog window.
        setContentView(binding.getRoot());
        setCancelable(true);

        // 初始化事件
        binding.btnCancelUpgrade.setOnClickListener(v -> dismiss());
        binding.btnConfirmUpgrade.setOnClickListener(this::openTargetUrl);

        // 初始化内容
        if (popupInfo.getDialogTitle() != null && !popupInfo.getDialogTitle().isEmpty()) {
            binding.tvTitle.setText(popupInfo.getDialogTitle());
        }
        if (popupInfo.getDialogDesc() != null && !popupInfo.getDialogDesc().isEmpty()) {
            binding.textDesc.setText(popupInfo.getDialogDesc());
        }
        if (popupInfo.getDialogContent() != null && !popupInfo.getDialogContent().isEmpty()) {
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
