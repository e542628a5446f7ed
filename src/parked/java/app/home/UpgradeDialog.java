/*
 * Shows a bottom-anchored, full-width dialog offering an app upgrade, using the version name and
 * notes given to the constructor. onCreate styles the window, inflates the layout, then fills and
 * wires each view, skipping any view the layout lacks. Cancel dismisses the dialog. Confirm starts
 * UpgradeHelper's upgrade and leaves the dialog open.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanmerex.about.UpgradeHelper;
import com.lanmerex.widget.SkinDrawables;
import com.lanmerex.widget.SkinViewRegistry;

import skin.SkinCompatSupportable;

import org.telegram.group.R;
import org.telegram.messenger.LocaleController;

public class UpgradeDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Release notes are shown in a scrollable text view. Both strings are stored at construction
     * and read only in onCreate.
     */
    private final String upgradeText;
    private final String versionName;

    public UpgradeDialog(final Context context, final String versionName, final String upgradeText) {
        super(context);
        this.versionName = versionName;
        this.upgradeText = upgradeText;
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored. A click on any view other than the two buttons also does
        // nothing.
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.btn_cancel_upgrade) {
            dismiss();
        } else if (v.getId() == R.id.btn_confirm_upgrade) {
            UpgradeHelper.startUpgrade(getContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window attributes are changed after super.onCreate. A dim of 0.5 darkens the screen
        // behind the dialog by half.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_upgrade_bg);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The content view must be set before any of the findViewById calls below, or they would
        // find nothing.
        setContentView(R.layout.dialog_force_upgrade);

        // A cancelable dialog can also be closed with the back key, outside the two buttons.
        setCancelable(true);

        final TextView tvCancel = findViewById(R.id.btn_cancel_upgrade);
        if (tvCancel != null) {
            tvCancel.setText(LocaleController.getString(R.string.text_cancel));
            // The skin registry keeps this callback so the button background is rebuilt from
            // SkinDrawables whenever the skin is applied. The view is captured in the closure.
            SkinViewRegistry.INSTANCE.register(tvCancel, new SkinCompatSupportable() {
                @Override
                public void applySkin() {
                    tvCancel.setBackground(SkinDrawables.INSTANCE.createButtonBackground(tvCancel.getContext()));
                }
            });
            tvCancel.setOnClickListener(this);
        }

        final TextView tvConfirm = findViewById(R.id.btn_confirm_upgrade);
        if (tvConfirm != null) {
            tvConfirm.setText(LocaleController.getString(R.string.text_upgrade));
            // Only the confirm button is put in the selected state, so its background can differ
            // from the cancel button's even though both come from the same factory.
            tvConfirm.setSelected(true);
            SkinViewRegistry.INSTANCE.register(tvConfirm, new SkinCompatSupportable() {
                @Override
                public void applySkin() {
                    tvConfirm.setBackground(SkinDrawables.INSTANCE.createButtonBackground(tvConfirm.getContext()));
                }
            });
            tvConfirm.setOnClickListener(this);
        }
        final TextView tvVersionNme = findViewById(R.id.text_version_name);
        if (tvVersionNme != null) {
            tvVersionNme.setText(versionName);
        }
        final TextView tvDiscover = findViewById(R.id.tv_discover);
        if (tvDiscover != null) {
            tvDiscover.setText(LocaleController.getString(R.string.text_discover_new_version));
        }
        final TextView tvUpgrade = findViewById(R.id.tv_upgrade_text);
        if (tvUpgrade != null) {
            tvUpgrade.setText(upgradeText);
            // A scrolling movement method lets long release notes scroll inside the text view
            // instead of growing the dialog.
            tvUpgrade.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    @Override
    public void show() {
        // Only forwards to AlertDialog.show and adds no behaviour.
        super.show();
    }
}
