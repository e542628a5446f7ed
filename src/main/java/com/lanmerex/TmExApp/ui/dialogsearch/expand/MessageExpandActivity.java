/*
 * Shows one dialog search hit in expanded form: a header row for the matched chat, a label row,
 * and then the matching messages, with the search query shown read-only in the action bar.
 * createActionBar builds the toolbar. createView builds the list from dialogItem and gives the
 * query to MultiTypeAdapter through QueryProvider; a tap opens the chat, or opens the tapped
 * message inside its chat. openChatPreview takes this fragment and its adapter and shows a chat
 * preview over a blurred snapshot, which prepareBlurBitmap draws into blurView; the transition
 * callbacks then fade the overlay and hide it. The fragment listens for needDeleteDialog between
 * onFragmentCreate and onFragmentDestroy.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.TmExApp.adapter.DomainContext;
import com.lanmerex.TmExApp.adapter.ItemBinder;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.common.AutoSizeEtx;

import java.util.LinkedList;
import java.util.List;

import app.ui2.LayoutParamsFactory;

import app.hashtag.ui.ExpandLongClickListener;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;
import org.telegram.ui.ActionBar.ActionBarPopupWindow;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.DialogCell;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.BlurredRecyclerView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.MessengerItemAnimator;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickerEmptyView;
import org.telegram.ui.SearchExt.SearchExtHelper;

@SuppressWarnings("all")
public class MessageExpandActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate
{

    /**
     * Never null: the constructor turns a null query into an empty string, which openChatPreview
     * later tests with TextUtils.isEmpty.
     */
    public final String query;

    /**
     * May be null, in which case createView builds an empty list.
     */
    public final SearchExtHelper.DialogSearchItem dialogItem;

    public MessageExpandActivity(String query, SearchExtHelper.DialogSearchItem dialogItem)
    {
        this.query = query == null ? "" : query;
        this.dialogItem = dialogItem;
    }

    public RecyclerListView recyclerView;

    public ActionBarMenuItem searchItem;

    public StickerEmptyView emptyView;

    /**
     * Full-screen overlay that holds the blurred snapshot while a chat preview is shown; it stays
     * hidden at all other times.
     */
    public View blurView;

    @Override
    public ActionBar createActionBar(Context context)
    {
        var actionBar = super.createActionBar(context);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        var menu = actionBar.createMenu();
        // This first listener recolours the search field and hides the menu item when the search
        // expands.
        searchItem = menu.addItem(0, 0).setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener()
        {
            @Override
            public void onSearchExpand()
            {
                searchItem.setVisibility(View.GONE);
                var field = searchItem.getSearchField();
                field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                field.setHintTextColor(Theme.getColor(Theme.key_player_time));
                field.setCursorColor(Theme.getColor(Theme.key_chat_messagePanelCursor));
            }

            @Override
            public boolean canCollapseSearch()
            {
                // Returning false keeps the search field from collapsing.
                return false;
            }

            @Override
            public void onTextChanged(EditText editText)
            {

            }
        });
        searchItem.setSearchFieldHint(LocaleController.getString("Search", R.string.Search));
        searchItem.setContentDescription(LocaleController.getString("Search", R.string.Search));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick()
        {
            @Override
            public void onItemClick(int id)
            {
                // The action bar reports id -1 for the back button image set above; that closes
                // this fragment.
                if (id == -1)
                    finishFragment();
            }
        });
        // This listener makes a collapse of the search field close the whole fragment, and it
        // still returns false so the field stays open.
        searchItem.setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener()
        {
            @Override
            public boolean canCollapseSearch()
            {

                finishFragment();
                return false;
            }
        });
        // Opens the field already filled with the query, then disables it, removes focus and hides
        // the clear button, so the text can be neither edited nor cleared.
        menu.openSearchField(true, false, query, false);
        searchItem.getSearchField().setEnabled(false);
        searchItem.getSearchField().setFocusable(false);
        searchItem.getSearchField().setFocusableInTouchMode(false);
        searchItem.getSearchField().clearFocus();
        searchItem.getSearchClearButton().setVisibility(View.GONE);
        return actionBar;
    }

    @Override
    public View createView(Context context)
    {
        var layoutContainer = new FrameLayout(context);
        recyclerView = new BlurredRecyclerView(context);
        recyclerView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        // Added rows fade in over 150 ms and moved rows slide over 350 ms with a slight overshoot;
        // changes and removals have no animation.
        var itemAnimator = new MessengerItemAnimator();
        itemAnimator.setAddDuration(150);
        itemAnimator.setMoveDuration(350);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setRemoveDuration(0);
        itemAnimator.setMoveInterpolator(new OvershootInterpolator(1.1f));
        itemAnimator.setTranslationInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);

        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setPivotY(0);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setInstantClick(true);
        recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerListView.SCROLLBAR_POSITION_LEFT : RecyclerListView.SCROLLBAR_POSITION_RIGHT);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAnimateEmptyView(true, 0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                var lp = view.getLayoutParams();
                // Only the row at adapter position 0 gets an 8dp top gap and every other row gets
                // none. Views whose params are not RecyclerView.LayoutParams leave outRect as it
                // was passed in.
                if (lp instanceof RecyclerView.LayoutParams) {
                    var position = ((RecyclerView.LayoutParams) lp).getViewAdapterPosition();
                    if (position == 0) {
                        outRect.set(0, AutoSizeEtx.dp(8), 0, 0);
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                super.onDraw(c, parent, state);
            }
        });

        // Row order is the dialog item, then the label string, then the messages in extraData
        // order. Messages are added only after the dialog item has been added, so a null
        // searchObject or a null dialogItem gives an empty list.
        List<Object> data = new LinkedList<>();
        if (dialogItem != null) {
            if (dialogItem.searchObject != null) {
                data.add(dialogItem);
            }
            if (dialogItem.extraData instanceof List) {
                var msgs = (List<?>) dialogItem.extraData;
                if (!data.isEmpty()) {
                    data.add("相关消息");
                    data.addAll(msgs);
                }
            }
        }
        // QueryProvider gives the fragment's query to the adapter as its context.
        var adapter = new MultiTypeAdapter(new QueryProvider()
        {
            @Override
            public String getQuery()
            {
                return MessageExpandActivity.this.query;
            }
        });
        recyclerView.setOnItemLongClickListener(new ExpandLongClickListener(MessageExpandActivity.this, adapter));
        // Any error while opening a chat is swallowed, so a failed tap does nothing.
        recyclerView.setOnItemClickListener((view, position) ->
        {
            try {
                var object = adapter.getData(position);
                if (object instanceof SearchExtHelper.DialogSearchItem) {
                    // The dialog id keeps users positive, negates chat ids, and maps encrypted
                    // chats through makeEncryptedDialogId. Any other searchObject type leaves the
                    // id at 0, and the tap is then ignored.
                    long did = 0;
                    var search = (SearchExtHelper.DialogSearchItem) object;
                    if (search.searchObject instanceof TLRPC.User) {
                        did = ((TLRPC.User) search.searchObject).id;
                    } else if (search.searchObject instanceof TLRPC.EncryptedChat) {
                        did = DialogObject.makeEncryptedDialogId(((TLRPC.EncryptedChat) search.searchObject).id);
                    } else if (search.searchObject instanceof TLRPC.Chat) {
                        did = -((TLRPC.Chat) search.searchObject).id;
                    }
                    if (did != 0L) {
                        Bundle args = new Bundle();
                        if (DialogObject.isEncryptedDialog(did)) {
                            args.putInt("enc_id", DialogObject.getEncryptedChatId(did));
                        } else {
                            if (DialogObject.isUserDialog(did)) {
                                args.putLong("user_id", did);
                            } else {
                                // chat_id is stored positive: chat id 42 gives did -42, which is
                                // saved back as chat_id 42.
                                args.putLong("chat_id", -did);
                            }
                        }
                        // ChatActivity is pushed only when checkCanOpenChat allows the chat to be
                        // opened.
                        if (getMessagesController().checkCanOpenChat(args, MessageExpandActivity.this)) {
                            presentFragment(new ChatActivity(args));
                        }
                    }
                } else if (object instanceof MessageObject) {
                    var msg = (MessageObject) object;
                    var did = msg.getDialogId();
                    var messageId = msg.getId();
                    // Looked up with -did, so for a chat dialog this returns that chat; it is read
                    // only in the chat branch below.
                    var chat = getMessagesController().getChat(-did);
                    if (did != 0L) {
                        Bundle args = new Bundle();
                        if (DialogObject.isEncryptedDialog(did)) {
                            args.putInt("enc_id", DialogObject.getEncryptedChatId(did));
                        } else {
                            if (DialogObject.isUserDialog(did)) {
                                args.putLong("user_id", did);
                            } else {
                                // A message in a chat that has moved to a channel opens the
                                // channel. For example, did -100 migrated to channel 500 gives
                                // migrated_to -100 and chat_id 500.
                                if (messageId != 0 && chat != null && chat.migrated_to != null) {
                                    args.putLong("migrated_to", did);
                                    did = -chat.migrated_to.channel_id;
                                }
                                args.putLong("chat_id", -did);
                            }
                        }
                        // A message id of 0 opens the chat without jumping to any message.
                        if (messageId != 0) {
                            args.putInt("message_id", messageId);
                        }
                        if (getMessagesController().checkCanOpenChat(args, MessageExpandActivity.this)) {
                            presentFragment(new ChatActivity(args));
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        });

        var loaderView = new FlickerLoadingView(context);
        loaderView.setViewType(1);

        emptyView = new StickerEmptyView(context, loaderView, 1);
        emptyView.title.setText(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.subtitle.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // The loader becomes the first child of the empty view.
        emptyView.addView(loaderView, 0);
        layoutContainer.setLayoutParams(LayoutParamsFactory.createFrameParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        layoutContainer.addView(emptyView, LayoutParamsFactory.createFrameParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Added after the empty view, so the list draws over it.
        layoutContainer.addView(recyclerView, LayoutParamsFactory.createFrameParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        this.fragmentView = layoutContainer;

        blurView = new View(context);
        // A window-background tint at alpha 100 of 255, drawn over whatever blurred background is
        // set later.
        blurView.setForeground(new ColorDrawable(ColorUtils.setAlphaComponent(getThemedColor(Theme.key_windowBackgroundWhite), 100)));
        blurView.setFocusable(false);
        blurView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Tapping the overlay closes the preview.
        blurView.setOnClickListener(v -> finishPreviewFragment());
        blurView.setVisibility(View.GONE);
        blurView.setFitsSystemWindows(true);
        layoutContainer.addView(blurView, LayoutParamsFactory.createFrameParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Each binder maps one item class to its holder: DialogSearchItem to the title layout,
        // String to the label layout, and MessageObject to a DialogCell.
        adapter.registerHolderFactory(new ItemBinder(SearchExtHelper.DialogSearchItem.class)
        {
            @Override
            public BaseViewHolder createHolder(ViewGroup parent, int viewType)
            {
                return new DialogSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_title, parent, false));
            }
        })
                .registerHolderFactory(new ItemBinder(String.class)
                {
                    @Override
                    public BaseViewHolder createHolder(ViewGroup parent, int viewType)
                    {
                        return new MessageLabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_label, parent, false));
                    }
                })
                .registerHolderFactory(new ItemBinder(MessageObject.class)
                {
                    @Override
                    public BaseViewHolder createHolder(ViewGroup parent, int viewType)
                    {
                        // Each holder gets its own DialogCell, with isForumCell overridden to
                        // always return false.
                        return new MessageCellHolder(new DialogCell(null, context, false, false)
                        {
                            @Override
                            public boolean isForumCell()
                            {
                                return false;
                            }
                        });
                    }
                });

        // Data is set only after every binder is registered, and before the adapter is attached.
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
        return fragmentView;
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args)
    {
        // Acts only while the view exists and the fragment is not paused. args are read in order
        // as the dialog id, user, chat and admin flag.
        if (id == NotificationCenter.needDeleteDialog) {
            if (fragmentView != null && !isPaused) {
                long did = (Long) args[0];
                TLRPC.User user = (TLRPC.User) args[1];
                TLRPC.Chat chat = (TLRPC.Chat) args[2];
                boolean admin = (Boolean) args[3];
                // If the account is no longer in the chat, the dialog is deleted; otherwise the
                // current user is removed from the chat. A dialog with no chat is simply deleted.
                if (chat != null) {
                    if (ChatObject.isNotInChat(chat)) {
                        getMessagesController().deleteDialog(did, 0, admin);
                    } else {
                        TLRPC.User currentUser = getMessagesController().getUser(getUserConfig().getClientUserId());
                        getMessagesController().deleteParticipantFromChat(-did, currentUser, null, admin, admin);
                    }
                } else {
                    getMessagesController().deleteDialog(did, 0, admin);
                }
            }
        }
    }

    @Override
    public boolean onFragmentCreate()
    {
        // Removed again in onFragmentDestroy, so notifications arrive only while the fragment is
        // alive.
        getNotificationCenter().addObserver(this, NotificationCenter.needDeleteDialog);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy()
    {
        getNotificationCenter().removeObserver(this, NotificationCenter.needDeleteDialog);
        super.onFragmentDestroy();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // When the fragment resumes outside preview mode, any leftover overlay is hidden and its
        // bitmap background is dropped.
        if (parentLayout != null && !parentLayout.isInPreviewMode()) {
            if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
                blurView.setVisibility(View.GONE);
                blurView.setBackground(null);
            }
        }
    }

    @Override
    public void onTransitionAnimationProgress(boolean isOpen, float progress)
    {
        // When isOpen, alpha falls from 1 to 0 as progress goes to 1; otherwise it rises from 0 to
        // 1. At progress 0.25 that gives 0.75 and 0.25.
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            if (isOpen) {
                blurView.setAlpha(1f - progress);
            } else {
                blurView.setAlpha(progress);
            }
        }
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward)
    {
        // Once an opening transition ends, the overlay is hidden and its bitmap is dropped.
        if (isOpen) {
            if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
                blurView.setVisibility(View.GONE);
                blurView.setBackground(null);
            }
        }
    }

    private void prepareBlurBitmap()
    {
        if (blurView == null) {
            return;
        }
        // The snapshot is one sixth of the measured size, so a 1080 by 2340 view gives a 180 by
        // 390 bitmap. The canvas scale lets the full view draw into it.
        int w = (int) (fragmentView.getMeasuredWidth() / 6.0f);
        int h = (int) (fragmentView.getMeasuredHeight() / 6.0f);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1.0f / 6.0f, 1.0f / 6.0f);
        fragmentView.draw(canvas);
        // The blur radius is the larger side divided by 180, but never less than 7; for 390 that
        // gives 2, so 7 is used.
        Utilities.stackBlurBitmap(bitmap, Math.max(7, Math.max(w, h) / 180));
        blurView.setBackground(new BitmapDrawable(bitmap));
        // The overlay is made visible but fully transparent, so that onTransitionAnimationProgress
        // can fade it.
        blurView.setAlpha(0.0f);
        blurView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when a chat preview was shown. That needs a non-tablet device, a
     * MessageObject row, and a point (x, y) inside the cell's avatar; any exception makes it
     * return false.
     */
    public static boolean openChatPreview(MessageExpandActivity activity, MultiTypeAdapter adapter, View view, int position, float x, float y)
    {
        try {
            if (!AndroidUtilities.isTablet()) {
                var item = adapter.getData(position);
                if (item instanceof MessageObject) {
                    // The row view must be a DialogCell, which is what the MessageObject binder
                    // creates.
                    var cell = (DialogCell) view;
                    if (cell.isPointInsideAvatar(x, y)) {
                        final long dialogId = cell.getDialogId();
                        Bundle args = new Bundle();
                        int messageId = cell.getMessageId();
                        final ChatActivity[] chat = new ChatActivity[1];
                        if (DialogObject.isEncryptedDialog(dialogId)) {
                            // Encrypted dialogs are never previewed.
                            return false;
                        } else if (DialogObject.isUserDialog(dialogId)) {
                            args.putLong("user_id", dialogId);
                        } else {
                            long did = dialogId;
                            TLRPC.Chat chat2;
                            // Same migration rule as for a tap: a chat that moved to a channel is
                            // previewed as that channel.
                            if (messageId != 0 && (chat2 = activity.getMessagesController().getChat(-dialogId)) != null && chat2.migrated_to != null) {
                                args.putLong("migrated_to", dialogId);
                                did = -chat2.migrated_to.channel_id;
                            }
                            args.putLong("chat_id", -did);
                        }
                        if (messageId != 0) {
                            args.putInt("message_id", messageId);
                        }
                        ActionBarPopupWindow.ActionBarPopupWindowLayout previewMenu = new ActionBarPopupWindow.ActionBarPopupWindowLayout(activity.getParentActivity(), R.drawable.popup_fixed_alert2, activity.getResourceProvider(), 2);
                        // The mute toggle is left out only for a user dialog whose user is the
                        // current account.
                        if (!DialogObject.isUserDialog(dialogId) || !UserObject.isUserSelf(activity.getMessagesController().getUser(dialogId))) {
                            ActionBarMenuSubItem muteItem = new ActionBarMenuSubItem(activity.getParentActivity(), false, false);
                            if (!activity.getMessagesController().isDialogMuted(dialogId, 0)) {
                                muteItem.setTextAndIcon(LocaleController.getString("Mute", R.string.Mute), R.drawable.msg_mute);
                            } else {
                                muteItem.setTextAndIcon(LocaleController.getString("Unmute", R.string.Unmute), R.drawable.msg_unmute);
                            }
                            muteItem.setMinimumWidth(160);
                            muteItem.setOnClickListener(view1 ->
                            {
                                // The mute state is read again at click time, so the toggle acts
                                // on the current setting rather than the one used for the label.
                                final boolean isMuted = activity.getMessagesController().isDialogMuted(dialogId, 0);
                                if (!isMuted) {
                                    activity.getNotificationsController().setDialogNotificationsSettings(dialogId, 0, NotificationsController.SETTING_MUTE_FOREVER);
                                } else {
                                    activity.getNotificationsController().setDialogNotificationsSettings(dialogId, 0, NotificationsController.SETTING_MUTE_UNMUTE);
                                }
                                // The bulletin reports the new state, and then the preview is
                                // closed.
                                BulletinFactory.createMuteBulletin(activity, !isMuted, null).show();
                                activity.finishPreviewFragment();
                            });
                            previewMenu.addView(muteItem);
                        }

                        if (activity.getMessagesController().checkCanOpenChat(args, activity)) {
                            if (TextUtils.isEmpty(activity.query)) {
                                activity.getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
                            }
                            // The snapshot is taken before the preview is presented, so it
                            // captures this list.
                            activity.prepareBlurBitmap();
                            activity.parentLayout.setHighlightActionButtons(true);
                            // In landscape (width greater than height) the preview is shown
                            // without a menu; in portrait it comes with the mute menu and can be
                            // expanded by a click.
                            if (AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y) {
                                chat[0] = new ChatActivity(args);
                                activity.presentFragmentAsPreview(chat[0]);
                            } else {
                                chat[0] = new ChatActivity(args);
                                activity.presentFragmentAsPreviewWithMenu(chat[0], previewMenu);
                                chat[0].allowExpandPreviewByClick = true;
                                try {
                                    // Moves accessibility focus to the preview's avatar; any
                                    // failure here is ignored.
                                    chat[0].getAvatarContainer().getAvatarImageView().performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                                } catch (Exception e2) {
                                }
                            }
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    /**
     * Context given to MultiTypeAdapter so it can read the current search query.
     */
    public interface QueryProvider extends DomainContext
    {
        String getQuery();
    }
}
