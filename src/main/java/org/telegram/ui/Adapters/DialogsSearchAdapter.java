package org.telegram.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HintDialogCell;
import org.telegram.ui.Components.RecyclerListView;

/** The dialog search's parts: its recent entry, the host's delegate and the hints strip's adapter. */
public class DialogsSearchAdapter {

    /** A dialog opened from the search: its id, when, and its user or chat. Equal by dialog. */
    public static class RecentSearchObject {
        public final long did;
        public final int date;
        public TLObject object;

        public RecentSearchObject(long did, int date, TLObject object) {
            this.did = did;
            this.date = date;
            this.object = object;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof RecentSearchObject && ((RecentSearchObject) obj).did == did;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(did);
        }
    }

    /** What the screen hosting the search does with taps on its rows and sections. */
    public interface DialogsSearchAdapterDelegate {
        void onItemClick(View view, int position, RecyclerListView listView, RecyclerView.Adapter adapter);

        boolean onItemLongClick(View view, int position, float x, float y, RecyclerListView listView, RecyclerView.Adapter adapter);

        boolean isSelected(long dialogId);

        void clearHashtags();

        void clearRecent();

        void didPressedOnSubDialog(long did);

        void needRemoveHint(long did);
    }

    /**
     * The strip of the account's top correspondents (MediaDataController.hints): one HintDialogCell
     * per peer, its tag the dialog id.
     */
    public static class CategoryAdapterRecycler extends RecyclerListView.SelectionAdapter {
        public final Context mContext;
        public final int currentAccount;
        public final boolean drawChecked;
        public final Theme.ResourcesProvider resourcesProvider;
        public HintDialogCell.ViewBuilder viewBuilder;
        public int cellWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int cellHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        public CategoryAdapterRecycler(Context context, int account, boolean drawChecked, boolean showPremiumBlock, Theme.ResourcesProvider resourcesProvider) {
            this.mContext = context;
            this.currentAccount = account;
            this.drawChecked = drawChecked;
            this.resourcesProvider = resourcesProvider;
        }

        public void setCellSize(int width, int height) {
            cellWidth = width;
            cellHeight = height;
        }

        public void setViewBuilder(HintDialogCell.ViewBuilder viewBuilder) {
            this.viewBuilder = viewBuilder;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HintDialogCell cell = viewBuilder == null ? new HintDialogCell(mContext, drawChecked, resourcesProvider) : new HintDialogCell(mContext, drawChecked, viewBuilder);
            cell.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, cellHeight));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.Peer peer = MediaDataController.getInstance(currentAccount).hints.get(position).peer;
            long did = peer.user_id != 0 ? peer.user_id : peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id;
            TLObject object = MessagesController.getInstance(currentAccount).getUserOrChat(did);
            String name = object instanceof TLRPC.User ? UserObject.getFirstName((TLRPC.User) object) : object instanceof TLRPC.Chat ? ((TLRPC.Chat) object).title : "";
            HintDialogCell cell = (HintDialogCell) holder.itemView;
            cell.setTag(did);
            cell.setDialog(object, name, MessagesController.getInstance(currentAccount).getDialog(did) == null ? 0 : MessagesController.getInstance(currentAccount).getDialog(did).unread_count);
        }

        @Override
        public int getItemCount() {
            return MediaDataController.getInstance(currentAccount).hints.size();
        }
    }

    /** The dialogs last opened from a search, newest first (and the secret chats among them: none here). */
    public static void loadRecentSearch(int currentAccount, int folderId, org.telegram.messenger.Utilities.Callback2<java.util.ArrayList<RecentSearchObject>, java.util.ArrayList<TLRPC.EncryptedChat>> callback) {
        RecentRepository repository = new RecentRepository(currentAccount);
        repository.load();
        callback.run(new java.util.ArrayList<>(repository.recentObjects()), new java.util.ArrayList<>());
    }

    /** Puts the dialog on top of the recent searches. */
    public static void putRecentSearch(int currentAccount, long did) {
        TLObject object = MessagesController.getInstance(currentAccount).getUserOrChat(did);
        if (object != null) {
            RecentRepository repository = new RecentRepository(currentAccount);
            repository.load();
            repository.put(did, object);
        }
    }
}
