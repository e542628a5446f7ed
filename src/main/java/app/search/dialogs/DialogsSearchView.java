/*
 * A dialog search screen built from a RecyclerView and an empty/progress view layered in a
 * FrameLayout. A DialogSearchManager holds the current request and the result rows. It feeds one
 * SearchAdapter2 whose DataSource, a Storage bound to this view, answers row holders by reading
 * the manager and passes their actions on to searchDelegate. The constructor wires the manager's
 * start/end events to the empty view's progress state and gives the same adapter to both the list
 * and the manager. setSearchFilter builds a request, pushes its filter state to filtersDelegate,
 * then starts the search; both delegates are attached after construction.
 */
package app.search.dialogs;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.search.DialogSearchManager;
import app.search.LabelModel;
import app.search.SearchEntries;

import app.ui2.LayoutParamsFactory;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.TmExApp.adapter.ItemBinder;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;

import java.util.ArrayList;

import cells.DialogCell2;

import ui.search.holders.AddContactHolder;
import ui.search.holders.DialogSearchItemCell;
import ui.search.holders.HintListHolder;
import ui.search.holders.LabelHolder;
import ui.search.holders.SearchItemHolder;
import ui.search.holders.ValueHolder;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Adapters.RecentRepository;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.BlurredRecyclerView;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.MessengerItemAnimator;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickerEmptyView;
import org.telegram.ui.FilteredSearchView;
import org.telegram.ui.SearchExt.SearchExtHelper;

@SuppressWarnings({"deprecation", "Convert2Lambda"})
public class DialogsSearchView extends FrameLayout {
    // Holds the current request, query text and result rows; the constructor gives it its listener
    // and adapter.
    public final DialogSearchManager model = new DialogSearchManager();
    public final BlurredRecyclerView listView;
    public final BaseFragment fragment;
    public final MessengerItemAnimator itemAnimator;
    public final StickerEmptyView emptyView;
    // Stays null until setDialogsSearchAdapterDelegate is called; the click handlers and most
    // Storage callbacks check for null before using it.
    public DialogsSearchAdapter.DialogsSearchAdapterDelegate searchDelegate;
    public FilteredSearchView.Delegate filtersDelegate;

    // The manager listener reads emptyView, which is assigned further down, so no search may start
    // before this constructor returns.
    public DialogsSearchView(BaseFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        // createDataSource is public and called from the constructor, so an override in a subclass
        // runs before that subclass's own fields are initialised.
        DataSource dataSource = createDataSource();
        SearchAdapter2 searchDataSource = registerHolders(new SearchAdapter2(dataSource));
        // Search start and end only switch the empty view's progress indicator on and off.
        model.setListener(new DialogSearchManager.SearchStateListener() {
            @Override
            public void onStart() {
                emptyView.showProgress(true, true);
            }

            @Override
            public void onEnd() {
                emptyView.showProgress(false, false);
            }
        });

        listView = new BlurredRecyclerView(getContext());
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // New rows fade in over 150 ms and moved rows take 350 ms with an overshoot. Changes and
        // removals are instant, so collapsing a section drops its rows at once.
        itemAnimator = new MessengerItemAnimator();
        itemAnimator.setAddDuration(150L);
        itemAnimator.setMoveDuration(350L);
        itemAnimator.setChangeDuration(0L);
        itemAnimator.setRemoveDuration(0L);
        itemAnimator.setMoveInterpolator(new OvershootInterpolator(1.1f));
        itemAnimator.setTranslationInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        listView.setItemAnimator(itemAnimator);
        // Pivot at the top edge, so any scaling of the list is anchored there.
        listView.setPivotY(0);
        listView.setVerticalScrollBarEnabled(true);
        listView.setInstantClick(true);
        // The scrollbar goes on the left in right-to-left locales and on the right otherwise.
        listView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerListView.SCROLLBAR_POSITION_LEFT : RecyclerListView.SCROLLBAR_POSITION_RIGHT);
        listView.setAnimateEmptyView(false, 0);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The keyboard is hidden as soon as the user starts dragging the results.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AndroidUtilities.hideKeyboard(fragment.getParentActivity().getCurrentFocus());
                }
            }
        });
        // Long presses go to the delegate along with the list and its adapter. Any Throwable is
        // swallowed and reported as not handled (false).
        listView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListenerExtended() {
            @Override
            public boolean onItemClick(View view, int position, float x, float y) {
                try {
                    if (searchDelegate != null) {
                        return searchDelegate.onItemLongClick(view, position, x, y, listView, listView.getAdapter());
                    }
                } catch (Throwable ignored) {

                }
                return false;
            }
        });
        // Taps are forwarded in the same way; exceptions are swallowed and nothing happens when no
        // delegate is set.
        listView.setOnItemClickListener((view, position) -> {
            try {
                if (searchDelegate != null) {
                    searchDelegate.onItemClick(view, position, listView, listView.getAdapter());
                }
            } catch (Throwable ignored) {

            }
        });
        // Placeholder shimmer, inserted as the empty view's first child and shown through
        // showProgress.
        FlickerLoadingView loadingView = new FlickerLoadingView(getContext());
        loadingView.setViewType(1);


        emptyView = new StickerEmptyView(getContext(), loadingView, 1) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
            }
        };
        emptyView.title.setText(LocaleController.getString("NoResult", R.string.NoResult));
        emptyView.subtitle.setVisibility(GONE);
        // Starts hidden with progress off; it is then handed to the list as its empty view.
        emptyView.setVisibility(GONE);
        emptyView.addView(loadingView, 0);
        emptyView.showProgress(false);
        listView.setEmptyView(emptyView);
        // The same adapter instance goes to the list and the manager, so Storage.toggleSection's
        // notifications through listView.getAdapter() reach the adapter the manager fills.
        listView.setAdapter(searchDataSource);
        model.setAdapter(searchDataSource);

        // Both children fill the frame. The list is added last, so FrameLayout draws it above the
        // empty view.
        addView(emptyView, LayoutParamsFactory.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(listView, LayoutParamsFactory.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Passed unchanged to the empty view.
    public void setKeyboardHeight(int keyboardHeight, boolean isHeightAnimator) {
        emptyView.setKeyboardHeight(keyboardHeight, isHeightAnimator);
    }

    public DataSource createDataSource() {
        return new Storage(this);
    }

    // Rather than emptying the list itself, this reruns the current request through the manager.
    public void clearResults() {
        model.rerunCurrentSearch();
    }


    // Inner, not static, so every DataSource is tied to one DialogsSearchView. It adds position
    // checks for recent and hashtag rows to SearchCallbacks.
    public abstract class DataSource implements SearchCallbacks {

        public abstract boolean isRecentType(int i);

        public abstract boolean isHashtagType(int i);

    }

    // Registers one ItemBinder per row model class, and each binder builds holders for its class.
    // Binders are registered on the given adapter, which is returned for chaining.
    public SearchAdapter2 registerHolders(SearchAdapter2 adapter2) {
        adapter2
                .registerHolderFactory(new ItemBinder(SearchExtHelper.DialogSearchItem.class) {
                    // Field initialisers run when the binder is created, so these sub-type ids
                    // exist before createHolder is called. searchType 7 and 10 get their own ids;
                    // every other DialogSearchItem falls through to the DialogCell2 holder.
                    public final int addContactType = registerSubViewTypeSelection(item -> ((SearchExtHelper.DialogSearchItem) item).searchType == 7);
                    public final int hintType = registerSubViewTypeSelection(item -> ((SearchExtHelper.DialogSearchItem) item).searchType == 10);

                    @Override
                    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
                        if (viewType == addContactType) {
                            return new AddContactHolder(new TextCell(parent.getContext(), 16, false));
                        }
                        if (viewType == hintType) {
                            return new SearchItemHolder(new TextView(parent.getContext()));
                        }
                        return new DialogSearchItemCell(new DialogCell2(parent.getContext()));
                    }
                })
                .registerHolderFactory(new ItemBinder(SearchEntries.ResultGroup.class) {
                    @Override
                    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
                        // Inflated with attachToRoot false, so the RecyclerView attaches the row
                        // itself.
                        return new ValueHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_label, parent, false));
                    }
                })
                .registerHolderFactory(new ItemBinder(LabelModel.class) {
                    @Override
                    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
                        return new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_global_search_label, parent, false));
                    }
                })
                .registerHolderFactory(new ItemBinder(SearchEntries.HintsType.class) {
                    @Override
                    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
                        // Each hint row is a nested list. On every intercepted touch it asks the
                        // views above the outer list not to intercept while it can still scroll
                        // horizontally in either direction, so sideways swipes stay with it. When
                        // it cannot scroll either way, its ancestors may take the gesture again.
                        RecyclerListView listView = new RecyclerListView(parent.getContext()) {
                            @Override
                            public boolean onInterceptTouchEvent(MotionEvent e) {
                                if (getParent() != null && getParent().getParent() != null) {
                                    getParent().getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(-1) || canScrollHorizontally(1));
                                }
                                return super.onInterceptTouchEvent(e);
                            }
                        };
                        // Spans the row's width and sizes its height to its content.
                        listView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        return new HintListHolder(listView);
                    }
                })
        ;
        return adapter2;
    }

    public void setSearchFilter(long tipID, long start, long end, boolean isArchive, String query) {
        // isArchive is passed as 1 or 0. The filter view is updated from the request's tipDates
        // and archiveSearch before the search runs, and only when a filters delegate is set.
        DialogSearchManager.SearchRequest request = new DialogSearchManager.SearchRequest(tipID, start, end, isArchive ? 1 : 0, query);
        if (filtersDelegate != null) {
            filtersDelegate.updateFiltersView(false, null, request.tipDates, request.archiveSearch);
        }
        model.runSearch(request);
    }

    // When updateFilters is true and a request already exists, its filter state is re-applied to
    // the new delegate. Passing null simply detaches the delegate.
    public void setFiltersDelegate(FilteredSearchView.Delegate filtersDelegate, boolean updateFilters) {
        this.filtersDelegate = filtersDelegate;
        if (updateFilters) {
            DialogSearchManager.SearchRequest currentRequest = model.getCurrentRequest();
            if (currentRequest != null && filtersDelegate != null) {
                filtersDelegate.updateFiltersView(false, null, currentRequest.tipDates, currentRequest.archiveSearch);
            }
        }
    }

    public RecyclerListView getListView() {
        return listView;
    }

    // Registers the list background, the empty-title colour and the DialogCell2 avatar and badge
    // drawables, so a theme change recolours them.
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite));
        descriptions.add(new ThemeDescription(emptyView.title, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText));
        // for dialogs
        descriptions.add(new ThemeDescription(listView, 0, new Class[]{DialogCell2.class}, null, Theme.avatarDrawables, null, Theme.key_avatar_text));
        descriptions.add(new ThemeDescription(listView, 0, new Class[]{DialogCell2.class}, null, new Drawable[]{Theme.dialogs_lockDrawable}, null, Theme.key_chats_secretIcon));
        descriptions.add(new ThemeDescription(listView, 0, new Class[]{DialogCell2.class}, null, new Drawable[]{Theme.dialogs_scamDrawable, Theme.dialogs_fakeDrawable}, null, Theme.key_chats_draft));
        descriptions.add(new ThemeDescription(listView, 0, new Class[]{DialogCell2.class}, null, new Drawable[]{Theme.dialogs_verifiedCheckDrawable}, null, Theme.key_chats_verifiedCheck));
        descriptions.add(new ThemeDescription(listView, 0, new Class[]{DialogCell2.class}, null, new Drawable[]{Theme.dialogs_verifiedDrawable}, null, Theme.key_chats_verifiedBackground));
        return descriptions;
    }

    public void setDialogsSearchAdapterDelegate(DialogsSearchAdapter.DialogsSearchAdapterDelegate delegate) {
        searchDelegate = delegate;
    }

    public void setRecentRepository(RecentRepository repository) {
        model.setRecentRepository(repository);
    }

    // A MultiTypeAdapter that takes the DataSource as its callback context, which lets holders
    // reach the SearchCallbacks methods.
    public static class SearchAdapter2 extends MultiTypeAdapter {

        public SearchAdapter2(DataSource storage) {
            super(storage);
        }
    }

    // Reads results through owner.model, but takes listView and searchDelegate from the enclosing
    // view. createDataSource passes the same view for both.
    public class Storage extends DataSource {
        public final DialogsSearchView owner;

        public Storage(DialogsSearchView owner) {
            this.owner = owner;
        }

        @Override
        public String getQuery() {
            return owner.model.getCurrentQueryText();
        }

        @Override
        public boolean isRecentType(int i) {
            // getResultAt returns a plain Object. The instanceof check makes rows of other
            // classes, such as group headers, answer false.
            Object t = owner.model.getResultAt(i);
            return t instanceof SearchExtHelper.DialogSearchItem && ((SearchExtHelper.DialogSearchItem) t).searchType == 11;
        }

        @Override
        public boolean isHashtagType(int i) {
            Object t = owner.model.getResultAt(i);
            return t instanceof SearchExtHelper.DialogSearchItem && ((SearchExtHelper.DialogSearchItem) t).searchType == 9;
        }

        @Override
        public boolean isSelected2(long cid) {
            // With no delegate, nothing counts as selected.
            if (searchDelegate != null) {
                return searchDelegate.isSelected(cid);
            }
            return false;
        }

        @Override
        public int getItemType(int i) {
            return owner.model.getTypeIcon(i);
        }

        @Override
        public void toggleSection(int pos, SearchEntries.ResultGroup label) {
            // Groups of type 10 and 11 are not expanded or collapsed; they clear hashtags or
            // recent entries through the delegate.
            if (label.getType() == 10) {
                searchDelegate.clearHashtags();
                return;
            }
            if (label.getType() == 11) {
                searchDelegate.clearRecent();
                return;
            }
            RecyclerView.Adapter adapter = listView.getAdapter();
            // The visible count is read before the flag flips because the difference between the
            // two counts sizes the range. Example: 3 rows visible collapsed and 8 expanded.
            // Expanding reports rows pos+3 through pos+7 as inserted, and collapsing removes the
            // same 5 rows.
            if (label.isCollapsed()) {
                int count = label.getVisibleCount();
                label.setCollapsed(false);
                // Without an attached adapter the group's state still flips, but no change is
                // reported.
                if (adapter != null) {
                    // The ValueHolder.updateType payload lets the header rebind partially rather
                    // than fully.
                    adapter.notifyItemChanged(pos, ValueHolder.updateType);
                    adapter.notifyItemRangeInserted(pos + count, label.getVisibleCount() - count);
                }
            } else {
                int count = label.getVisibleCount();
                label.setCollapsed(true);
                if (adapter != null) {
                    adapter.notifyItemChanged(pos, ValueHolder.updateType);
                    adapter.notifyItemRangeRemoved(pos + label.getVisibleCount(), count - label.getVisibleCount());
                }
            }
        }

        @Override
        public void didPressSubDialog(long id) {
            // Ignored when no delegate is attached.
            if (searchDelegate != null) {
                searchDelegate.didPressedOnSubDialog(id);
            }
        }

        @Override
        public String getItemTitle(int pos) {
            // The title comes from the manager for that position.
            return owner.model.getTypeTitle(pos);
        }

        @Override
        public void removeHint(long did) {
            // Removal is left to the delegate; nothing is removed here when none is set.
            if (searchDelegate != null) {
                searchDelegate.needRemoveHint(did);
            }
        }
    }
}
