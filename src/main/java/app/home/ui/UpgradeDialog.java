/*
 * Bottom-anchored upgrade prompt that shows a version name and release text, with cancel and
 * confirm buttons. onCreate styles the window, inflates the layout, and wires the views; onClick
 * then handles the two buttons.
 */
package app.home.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui2.DrawableFactory;
import app.ui2.SkinViewHelper;

import skin.widget.SkinSupportable;

import org.telegram.group.R;
import org.telegram.messenger.LocaleController;

import com.lanmerex.about.UpdateNavigator;

public class UpgradeDialog extends AlertDialog implements View.OnClickListener {

    public final String versionName;
    public final String upgradeText;

    public UpgradeDialog(Context context, String versionName, String upgradeText) {
        super(context);
        this.versionName = versionName;
        this.upgradeText = upgradeText;
    }


    /**
     * A null view is ignored. Cancel dismisses the dialog. Confirm hands off to
     * UpdateNavigator.startUpgrade without calling dismiss, so the dialog stays open unless that
     * call closes it.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.btn_cancel_upgrade) {
                dismiss();
            } else if (v.getId() == R.id.btn_confirm_upgrade) {
                UpdateNavigator.startUpgrade(getContext());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are changed here, after super.onCreate, so the dialog sits at the
        // bottom and dims what is behind it to half.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_upgrade_bg);
        // The dialog takes the full screen width, and its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The layout must be set before the findViewById lookups below; otherwise each lookup
        // returns null and its block is skipped.
        setContentView(R.layout.dialog_force_upgrade);
        setCancelable(true);
        TextView cancelButton = findViewById(R.id.btn_cancel_upgrade);
        if (cancelButton != null) {
            cancelButton.setText(LocaleController.getString(R.string.text_cancel));
            // applySkin rebuilds the selector background from the button's own context, so the
            // button picks up the current skin when skins change.
            SkinViewHelper.INSTANCE.attachSkinSupport(cancelButton, new SkinSupportable() {
                @Override
                public void applySkin() {
                    cancelButton.setBackground(DrawableFactory.INSTANCE.createSelectorDrawable(cancelButton.getContext()));
                }
            });
            cancelButton.setOnClickListener(this);
        }
        TextView confirmButton = findViewById(R.id.btn_confirm_upgrade);
        if (confirmButton != null) {
            confirmButton.setText(LocaleController.getString(R.string.text_upgrade));
            // The confirm button is marked selected, while cancel is not. Both get the same kind
            // of selector background, so their state is what tells them apart visually.
            confirmButton.setSelected(true);
            SkinViewHelper.INSTANCE.attachSkinSupport(confirmButton, new SkinSupportable() {
                @Override
                public void applySkin() {
                    confirmButton.setBackground(DrawableFactory.INSTANCE.createSelectorDrawable(confirmButton.getContext()));
                }
            });
            confirmButton.setOnClickListener(this);
        }
        TextView versionText = findViewById(R.id.text_version_name);
        if (versionText != null) {
            versionText.setText(versionName);
        }
        TextView title = findViewById(R.id.tv_discover);
        if(title != null){
            title.setText(LocaleController.getString(R.string.text_discover_new_version));
        }
        TextView upgradeTv = findViewById(R.id.tv_upgrade_text);
        if(upgradeTv != null){
            upgradeTv.setText(upgradeText);
            // ScrollingMovementMethod lets long release text scroll inside its TextView instead of
            // stretching the dialog.
            upgradeTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

    }

    @Override
    public void show() {
        super.show();
    }

}
