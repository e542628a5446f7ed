package org.telegram.ui.Stories.recorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

/**
 * Who sees a story: Everyone, My Contacts, Close Friends or Selected Contacts, a list of choices;
 * a tap picks one, marks it and hands it to the sheet's callback.
 */
public class StoryPrivacyBottomSheet extends BottomSheet {

    public static final int TYPE_EVERYONE = 0, TYPE_CONTACTS = 1, TYPE_CLOSE_FRIENDS = 2, TYPE_SELECTED_CONTACTS = 3;
    private static final int[] TITLES = {R.string.StoryPrivacyEveryone, R.string.StoryPrivacyContacts, R.string.StoryPrivacyCloseFriends, R.string.StoryPrivacySelectedContacts};

    public int selectedType;
    private final Utilities.Callback<Integer> whenSelected;
    public final Page page;

    public StoryPrivacyBottomSheet(Context context, int selectedType, Theme.ResourcesProvider resourcesProvider, Utilities.Callback<Integer> whenSelected) {
        super(context, false, resourcesProvider);
        this.selectedType = selectedType;
        this.whenSelected = whenSelected;
        setTitle(LocaleController.getString(R.string.StoryPrivacyTitle));
        page = new Page(this, context);
        setCustomView(page);
    }

    /** The list of choices, a row each, the picked one checked. */
    public static class Page extends FrameLayout {

        final StoryPrivacyBottomSheet sheet;
        public final RecyclerListView listView;

        Page(StoryPrivacyBottomSheet sheet, Context context) {
            super(context);
            this.sheet = sheet;
            listView = new RecyclerListView(context, sheet.resourcesProvider);
            listView.setLayoutManager(new LinearLayoutManager(context));
            listView.setAdapter(new RecyclerListView.SelectionAdapter() {
                @Override
                public boolean isEnabled(RecyclerView.ViewHolder holder) {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return TITLES.length;
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = new CheckBoxCell(context, 1, sheet.resourcesProvider);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    return new RecyclerListView.Holder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((CheckBoxCell) holder.itemView).setText(LocaleController.getString(TITLES[position]), null, position == sheet.selectedType, position < TITLES.length - 1);
                }
            });
            listView.setOnItemClickListener(new PageItemClickListener(this, context));
            addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }

        /** A row tap: its choice becomes the sheet's and goes to the callback. */
        public static void handleItemClick(Page page, Context context, View view, int position, float x, float y) {
            page.sheet.selectedType = position;
            page.listView.getAdapter().notifyDataSetChanged();
            page.sheet.whenSelected.run(position);
        }
    }
}
