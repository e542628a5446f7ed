/*
 * Builds and shows a confirmation-style dialog whose icon, title, message and up to two buttons
 * are each shown only when the builder supplies them. MessageDialogBuilder collects the values,
 * and create() passes the builder to the MessageDialog constructor. The constructor inflates the
 * view binding, times it for analytics, installs skinned backgrounds and sets each part's
 * visibility from the builder. onCreate later installs that same inflated view as a full-window
 * content view on a transparent window. Button clicks are forwarded to the builder's listeners
 * along with the dialog itself.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanmerex.common.AutoSizeEtx;

import app.analytics2.EventTracker;

import app.bot.auth.NexusWrapException;

import org.telegram.messenger.R;
import org.telegram.messenger.databinding.ViewDialogBinding;

public class MessageDialog extends Dialog
{
    /**
     * Inflated once in the constructor and reused by onCreate as the content view, so every view
     * reference is valid before the dialog is shown.
     */
    public final ViewDialogBinding binding;

    /**
     * Holds the dialog's content in public mutable fields. Icon and message are set only through
     * the three-argument constructor or by assigning the fields directly, since no setters exist
     * for them.
     */
    public static class MessageDialogBuilder
    {
        public final Context context;

        public Drawable icon;
        public String   title;
        public String   message;
        public String   confirmText;
        public String   cancelText;
        public ButtonClickListener confirmListener;
        public ButtonClickListener cancelListener;

        public MessageDialogBuilder(Context context)
        {
            this.context = context;
        }

        /**
         * These static readers are how the dialog constructor and the click lambdas reach the
         * builder's fields.
         */
        public static Context getContext(MessageDialogBuilder builder)
        {
            return builder.context;
        }

        public static Drawable getIcon(MessageDialogBuilder builder)
        {
            return builder.icon;
        }

        public static String getTitle(MessageDialogBuilder builder)
        {
            return builder.title;
        }

        public static String getMessage(MessageDialogBuilder builder)
        {
            return builder.message;
        }

        public static String getConfirmText(MessageDialogBuilder builder)
        {
            return builder.confirmText;
        }

        public static String getCancelText(MessageDialogBuilder builder)
        {
            return builder.cancelText;
        }

        public static ButtonClickListener getConfirmListener(MessageDialogBuilder builder)
        {
            return builder.confirmListener;
        }

        public static ButtonClickListener getCancelListener(MessageDialogBuilder builder)
        {
            return builder.cancelListener;
        }

        public MessageDialogBuilder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setCancelButton(String cancelText, ButtonClickListener listener)
        {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        public MessageDialogBuilder setConfirmButton(String confirmText, ButtonClickListener listener)
        {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        /**
         * Each call inflates a new, independent dialog from the builder's current values.
         */
        public MessageDialog create()
        {
            return new MessageDialog(this);
        }

        public MessageDialogBuilder(Context context, Drawable icon, String message)
        {
            this.icon = icon;
            this.message = message;
            this.context = context;
        }
    }

    public MessageDialog(MessageDialogBuilder builder)
    {
        super(MessageDialogBuilder.getContext(builder));
        // Only the inflate call falls inside the timed span. The elapsed milliseconds are reported
        // with getSimpleName(), so a subclass reports under its own name.
        long start = System.currentTimeMillis();
        binding = ViewDialogBinding.inflate(LayoutInflater.from(MessageDialogBuilder.getContext(builder)));
        long end = System.currentTimeMillis();
        EventTracker.INSTANCE.trackViewInflate(end - start, this.getClass().getSimpleName());
        // The callback builds rounded backgrounds from theme colors: an 8dp radius for both
        // buttons and 12dp for the content panel. When it runs is decided by SkinViewHelper.
        SkinViewHelper.INSTANCE.attachSkinSupport(binding.getRoot(), () -> {
            binding.dialogBtnCancel.setBackground(DrawableFactory.INSTANCE.createRoundedDrawable(ContextCompat.getColor(binding.dialogBtnCancel.getContext(), R.color.chat_inFileBackground), AutoSizeEtx.dpf2(8), 0, 0));
            binding.dialogContentBg.setBackground(DrawableFactory.INSTANCE.createRoundedDrawable(ContextCompat.getColor(binding.dialogContentBg.getContext(), R.color.windowBackgroundWhite), AutoSizeEtx.dpf2(12), 0, 0));
            binding.dialogBtnConfirm.setBackground(DrawableFactory.INSTANCE.createRoundedDrawable(ContextCompat.getColor(binding.dialogBtnCancel.getContext(), R.color.windowBackgroundWhiteBlueHeader), AutoSizeEtx.dpf2(8), 0, 0));
        });
        // The space between the buttons is only kept when both buttons are shown
        boolean hasBothBtns = false;
        // Set in the cancel branch, which runs before the confirm branch, so that the confirm
        // branch can tell whether both buttons end up visible.
        boolean hasCancelBtn = false;
        // With no icon, the top margin is dropped so the content panel starts at the top. With an
        // icon, the core gets a 30dp bottom margin instead.
        if (MessageDialogBuilder.getIcon(builder) == null)
        {
            binding.dialogHeadIcon.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) binding.dialogContentBg.getLayoutParams()).topMargin = 0;
        }
        else
        {
            binding.dialogHeadIcon.setImageDrawable(MessageDialogBuilder.getIcon(builder));
            ((ViewGroup.MarginLayoutParams)binding.dialogCore.getLayoutParams()).bottomMargin = AutoSizeEtx.dp(30);
        }
        // TextUtils.isEmpty treats null and "" alike, so an unset title hides the view. The
        // message and button texts below follow the same rule.
        if (TextUtils.isEmpty(MessageDialogBuilder.getTitle(builder)))
        {
            binding.dialogTitle.setVisibility(View.GONE);
        }
        else
        {
            binding.dialogTitle.setText(MessageDialogBuilder.getTitle(builder));
            binding.dialogTitle.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(MessageDialogBuilder.getMessage(builder)))
        {
            binding.dialogDes.setVisibility(View.VISIBLE);
            binding.dialogDes.setText(MessageDialogBuilder.getMessage(builder));
        }
        else
        {
            binding.dialogDes.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(MessageDialogBuilder.getCancelText(builder)))
        {
            binding.dialogBtnCancel.setVisibility(View.GONE);
        }
        else
        {
            binding.dialogBtnCancel.setText(MessageDialogBuilder.getCancelText(builder));
            // The listener is read from the builder at click time, so later changes to the builder
            // take effect. A null listener makes the click do nothing, and the dialog is not
            // dismissed automatically.
            binding.dialogBtnCancel.setOnClickListener(view -> {
                if (MessageDialogBuilder.getCancelListener(builder) != null)
                {
                    MessageDialogBuilder.getCancelListener(builder).onClick(MessageDialog.this, view);
                }
            });
            binding.dialogBtnCancel.setVisibility(View.VISIBLE);
            hasCancelBtn = true;
        }

        if (TextUtils.isEmpty(MessageDialogBuilder.getConfirmText(builder)))
        {
            binding.dialogBtnConfirm.setVisibility(View.GONE);
        }
        else
        {
            // The ripple with an 8 radius is applied only when the confirm button is shown.
            SkinViewHelper.INSTANCE.applyRippleBackground(binding.dialogBtnConfirm, 8f);
            binding.dialogBtnConfirm.setText(MessageDialogBuilder.getConfirmText(builder));
            binding.dialogBtnConfirm.setOnClickListener(view -> {
                if (MessageDialogBuilder.getConfirmListener(builder) != null)
                {
                    MessageDialogBuilder.getConfirmListener(builder).onClick(MessageDialog.this, view);
                }
            });
            // With cancel text "No" and confirm text "Yes", this becomes true and the space stays.
            // With only "Yes", hasCancelBtn is false, so the space is hidden.
            hasBothBtns = hasCancelBtn;
        }
        // This also covers the case of no buttons at all, since hasBothBtns then keeps its initial
        // false.
        if (!hasBothBtns)
        {
            binding.dialogBtnSpace.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Window window;
        if ((window = getWindow()) != null)
        {
            // Android requires requestFeature before setContentView, so this step must stay ahead
            // of that call.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The transparent background lets the rounded content panel's corners show, instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        final View root = binding.getRoot();
        // MATCH_PARENT on the root plus the zero decor padding lets the layout fill the whole
        // window.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        if (window != null)
        {
            try
            {
                // This runs after setContentView so that the window is sized to full screen. If it
                // fails, the error is recorded to Crashlytics instead of crashing, and the dialog
                // keeps its default size.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            catch (Throwable e)
            {
                FirebaseCrashlytics.getInstance()
                        .recordException(new NexusWrapException("dialog-full", e));
            }
        }
    }

    /**
     * The dialog is passed in so a listener can dismiss it or act on it, because clicks never
     * dismiss it themselves.
     */
    public interface ButtonClickListener
    {
        void onClick(MessageDialog dialog, View view);
    }
}
