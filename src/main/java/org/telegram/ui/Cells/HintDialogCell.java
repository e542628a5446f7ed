package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.tgnet.TLObject;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CheckBox2;
import org.telegram.ui.Components.LayoutHelper;

/**
 * One peer of the search's top-correspondents strip: avatar, first name under it, unread counter
 * and (when drawChecked) a pick mark. A ViewBuilder may make the views in its own style.
 */
public class HintDialogCell extends FrameLayout {

    /** The unread counter the builder makes. */
    public interface ICountView {
        Context getContext();

        void setColorsValue(int textColor, int backgroundColor);

        void setCount(int count, boolean animated);
    }

    /** Makes the cell's views and says where they go. */
    public interface ViewBuilder {
        int getCheckCircleRadius();

        Rect getOnlineParam();

        BackupImageView buildAvatar(Context context);

        TextView buildName(Context context);

        CheckBox2 buildCheckBox(Context context);

        ICountView buildCounter(Context context);

        default boolean enableCheckCircle() {
            return true;
        }
    }

    private final BackupImageView imageView;
    private final TextView nameTextView;
    private final ICountView counterView;
    private final CheckBox2 checkBox;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();

    public HintDialogCell(Context context, boolean drawChecked, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        imageView = new BackupImageView(context);
        imageView.setRoundRadius(org.telegram.messenger.AndroidUtilities.dp(27));
        addView(imageView, LayoutHelper.createFrame(54, 54, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 7, 0, 0));
        nameTextView = new TextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        nameTextView.setMaxLines(1);
        nameTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 6, 64, 6, 0));
        counterView = null;
        checkBox = drawChecked ? new CheckBox2(context, 21) : null;
        if (checkBox != null) {
            addView(checkBox, LayoutHelper.createFrame(24, 24, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 19, 42, 0, 0));
        }
    }

    public HintDialogCell(Context context, boolean drawChecked, ViewBuilder builder) {
        super(context);
        imageView = builder.buildAvatar(context);
        addView(imageView);
        nameTextView = builder.buildName(context);
        addView(nameTextView);
        counterView = builder.buildCounter(context);
        if (counterView instanceof View) {
            addView((View) counterView);
        }
        checkBox = drawChecked && builder.enableCheckCircle() ? builder.buildCheckBox(context) : null;
        if (checkBox != null) {
            addView(checkBox);
        }
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public ICountView getCounterView() {
        return counterView;
    }

    /** Shows the peer (a user or chat), the name under it and its unread count (0 hides it). */
    public void setDialog(TLObject object, CharSequence name, int unreadCount) {
        avatarDrawable.setInfo(object);
        imageView.setForUserOrChat(object, avatarDrawable);
        nameTextView.setText(name);
        if (counterView != null) {
            counterView.setCount(unreadCount, false);
        }
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checkBox != null) {
            checkBox.setChecked(checked, animated);
        }
    }
}
