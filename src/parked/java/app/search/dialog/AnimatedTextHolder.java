/*
 * Binds a section header row: a title plus an AnimatedTextView that the constructor adds on the
 * right edge of the row's FrameLayout. bindItem sets the text without animation. updateItem
 * redraws it with animation only when the update type matches updateType. Taps on the animated
 * text pass the adapter position and section to SearchContext.onSectionAction. Taps elsewhere on
 * the row are consumed and do nothing.
 */
package app.search.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.widget.LayoutParamsFactory;

import app.search.dialogs.SearchContext;

import app.hashtag.data.SectionedList;

import skin.LayoutInflation;

import theme.SkinAware;

import org.telegram.messenger.R;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.LayoutHelper;

public class AnimatedTextHolder extends BaseViewHolder {
    /**
     * This is a shared, mutable static. updateItem compares it against the type it is given, and
     * it starts at 1.
     */
    public static int updateType = 1;
    private TextView titleView;
    private AnimatedTextView animatedText;
    private final SkinAware skinCallback;

    public AnimatedTextHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.label_title);
        // The row view must be a FrameLayout that contains label_title, otherwise the cast below
        // fails.
        animatedText = new AnimatedTextView(view.getContext(), true, true, true);
        ((FrameLayout) view).addView(animatedText, LayoutParamsFactory.createFrame(
                LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 16, 0));
        animatedText.setTextSize(AutoSizeEtx.dp(12));
        animatedText.setGravity(Gravity.CENTER);
        // A listener on the row makes the row take the click, but onTextClick is empty.
        view.setOnClickListener(AnimatedTextHolder::onTextClick);
        skinCallback = () -> applyTextColor(view);
        skinCallback.applySkin();
        LayoutInflation.register(LayoutInflater.from(view.getContext()), skinCallback);
    }

    private void applyTextColor(View view) {
        animatedText.setTextColor(ContextCompat.getColor(view.getContext(), R.color.windowBackgroundWhiteValueText));
    }

    // Consumes clicks on the row without any action.
    private static void onTextClick(View view) {
    }

    private void onAddClick(SectionedList.Section section, View view) {
        ((SearchContext) mDomainContext).onSectionAction(getAdapterPosition(), section);
    }

    private void onActionClick(SectionedList.Section section, View view) {
        ((SearchContext) mDomainContext).onSectionAction(getAdapterPosition(), section);
    }

    public void bindItem(SectionedList.Section section) {
        super.onBindData(section);
        titleView.setText(section.getTag());
        int viewType = section.getSectionId();
        // Section ids 10 and 11 always show getText. Any other id shows text only when the section
        // has overflow.
        if (viewType == 10 || viewType == 11) {
            animatedText.setVisibility(View.VISIBLE);
            animatedText.setText(section.getText());
            animatedText.setOnClickListener(view -> onAddClick(section, view));
        } else {
            if (section.hasOverflow()) {
                animatedText.setVisibility(View.VISIBLE);
                if (section.isRetractActive()) {
                    // On bind, the second argument is false, so the text is set without animation.
                    // The third flag is true only while retract is active.
                    animatedText.setText(section.getText(), false, true);
                } else {
                    animatedText.setText(section.getExtra(), false, false);
                }
                animatedText.setOnClickListener(view -> onActionClick(section, view));
            } else {
                // INVISIBLE, not GONE, keeps the right-hand space reserved. It also hides text
                // left over from a recycled row.
                animatedText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateItem(SectionedList.Section section, int type) {
        super.onUpdate(section, type);
        // An update whose type differs from updateType is ignored. So is a section without
        // overflow. Visibility is never changed here, so a hidden label stays hidden until the
        // next bind.
        if (type == updateType) {
            if (section.hasOverflow()) {
                if (section.isRetractActive()) {
                    // This is the same text choice as in bindItem, but with the animation flag set
                    // to true.
                    animatedText.setText(section.getText(), true, true);
                } else {
                    animatedText.setText(section.getExtra(), true, false);
                }
            }
        }
    }

    @Override
    public void onBindData(Object data) {
        bindItem((SectionedList.Section) data);
    }

    @Override
    public void onUpdate(Object data, int type) {
        updateItem((SectionedList.Section) data, type);
    }
}
