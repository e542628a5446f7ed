/*
 * A search screen: text typed in the action bar's search field goes, trimmed, to SearchState.
 * SearchState cancels any pending request and starts a new one through SearchExtHelper, either a
 * group search or a username search depending on searchType. Results come back through
 * ThreadSafeSearchListener, which delivers them on the main thread, and are pushed into the
 * MultiTypeAdapter backing the RecyclerListView. Tapping a user or chat row opens a ChatActivity.
 * SearchState holds the query, results, adapter and pending request id; it is initialised on
 * fragment create and released on destroy.
 */
package com.lanmerex.TmExApp.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.telegram.ui.Components.MessengerItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.TmExApp.adapter.ItemBinder;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;

import java.util.List;

import app.search.SearchEntries;
import app.search.dialogs.SearchCallbacks;
import app.search.dialogs.SearchSubDialogs;

import ui.search.holders.DialogSearchItemCell;
import ui.search.holders.ValueHolder;

import cells.DialogCell2;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.BlurredRecyclerView;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickerEmptyView;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class SimpleSearchActivity extends BaseFragment
{
	/**
	 * Read from the "search_type" argument, default 0. The value 1 selects username search and
	 * adds the show_add_force flag on click; any other value uses group search.
	 */
	public final int searchType;

	public MessengerItemAnimator itemAnimator;
	public ActionBarMenuItem searchItem;
	public RecyclerListView recyclerView;
	public StickerEmptyView emptyView;

	/**
	 * Created together with the fragment, so onFragmentCreate can use it before createView has
	 * built any views.
	 */
	public SearchState searchState = new SearchState();

	public SimpleSearchActivity(Bundle args)
	{
		searchType = args.getInt("search_type", 0);
	}

	@Override
	public ActionBar createActionBar(Context context)
	{

		ActionBar actionBar = super.createActionBar(context);
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		searchItem = actionBar.createMenu().addItem(0, 0)
				.setIsSearchField(true)
				.setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener()
				{

					@Override
					public boolean canCollapseSearch()
					{
						// Collapsing the search field closes the whole screen; returning false
						// keeps the field expanded while the fragment finishes.
						finishFragment();
						return false;
					}

					@Override
					public void onSearchExpand()
					{
						// Once the field is expanded, the menu icon itself is hidden, so only the
						// text field remains in the action bar.
						searchItem.setVisibility(View.GONE);
					}

					@Override
					public void onTextChanged(EditText editText)
					{
						Editable text = editText.getText();
						String string = text != null ? text.toString() : null;
						// The text is trimmed, so input made only of spaces becomes empty and
						// hides the list instead of starting a search.
						searchState.onQueryChanged(string != null ? string.trim() : null);
					}

				});
		searchItem.setSearchFieldHint(LocaleController.getString("Search", R.string.Search));
		searchItem.setContentDescription(LocaleController.getString("Search", R.string.Search));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick()
		{
			@Override
			public void onItemClick(int id)
			{
				// The back button set above reports id -1; every other id is ignored.
				if (id == -1)
				{
					finishFragment();
				}
			}
		});
		// The field is opened 100 ms later rather than at once, so it expands after the action bar
		// returned here has been attached.
		actionBar.postDelayed(() -> searchItem.openSearch(true), 100);
		return actionBar;
	}

	@Override
	public View createView(Context context)
	{
		FrameLayout frameLayout = new FrameLayout(context);
		// Tapping the empty background hides the keyboard for whichever view currently has focus.
		frameLayout.setOnClickListener(v ->
		{
			Activity parentActivity = getParentActivity();
			if (parentActivity != null)
			{
				View view = parentActivity.getCurrentFocus();
				AndroidUtilities.hideKeyboard(view);
			}
		});

		recyclerView = new BlurredRecyclerView(context);
		itemAnimator = new MessengerItemAnimator();
		itemAnimator.setAddDuration(150L);
		itemAnimator.setMoveDuration(350L);
		// Changes and removals are instant, so rows cleared by each new query vanish at once.
		// Added rows appear over 150 ms, and moves take 350 ms with a slight overshoot.
		itemAnimator.setChangeDuration(0L);
		itemAnimator.setRemoveDuration(0L);
		itemAnimator.setMoveInterpolator(new OvershootInterpolator(1.1f));
		itemAnimator.setTranslationInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);

		recyclerView.setItemAnimator(itemAnimator);
		recyclerView.setPivotY(0f);
		recyclerView.setVerticalScrollBarEnabled(true);
		recyclerView.setInstantClick(true);
		recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerView.SCROLLBAR_POSITION_LEFT : RecyclerView.SCROLLBAR_POSITION_RIGHT);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		recyclerView.setAnimateEmptyView(true, 0);

		FlickerLoadingView flickerLoadingView = new FlickerLoadingView(context);
		flickerLoadingView.setViewType(1);
		emptyView = new StickerEmptyView(context, flickerLoadingView, 1);
		emptyView.title.setText(LocaleController.getString("NoResult", R.string.NoResult));
		emptyView.subtitle.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		// The flicker loading view is placed as the first child of the empty view, which shows it
		// as the progress state before the "NoResult" title.
		emptyView.addView(flickerLoadingView, 0);

		recyclerView.setEmptyView(emptyView);
		// The list starts hidden; onQueryChanged shows it only for a non-empty query.
		recyclerView.hide();
		recyclerView.setOnItemClickListener((view, position) ->
		{
			// getItem returns null for an out-of-range position or when there are no results. A
			// null item or a ResultGroup label fails the instanceof check, so tapping it does
			// nothing.
			Object object = searchState.getItem(position);
			Bundle args = new Bundle();
			if (object instanceof SearchExtHelper.DialogSearchItem)
			{
				TLObject searchObject = ((SearchExtHelper.DialogSearchItem) object).searchObject;
				if (searchObject instanceof TLRPC.User)
				{
					if (searchType == 1)
					{
						// For username search, show_add_force is true for human users and false
						// for bots.
						args.putBoolean("show_add_force", !((TLRPC.User) searchObject).bot);
					}
					args.putLong("user_id", ((TLRPC.User) searchObject).id);
				}
				else if (searchObject instanceof TLRPC.Chat)
				{
					args.putLong("chat_id", ((TLRPC.Chat) searchObject).id);
				}
				// The chat opens only if checkCanOpenChat accepts the arguments. An object that is
				// neither a User nor a Chat leaves the bundle empty.
				if (getMessagesController().checkCanOpenChat(args, SimpleSearchActivity.this))
				{
					presentFragment(new ChatActivity(args));
				}
			}
		});


		// Each binder maps an item class to its holder: ResultGroup becomes a label row and
		// DialogSearchItem a DialogCell2 row.
		MultiTypeAdapter adapter = new MultiTypeAdapter(createDataSource());
		adapter.registerHolderFactory(new ItemBinder(SearchEntries.ResultGroup.class)
		{
			@Override
			public BaseViewHolder createHolder(ViewGroup parent, int viewType)
			{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_label, parent, false);
				return new ValueHolder(view);
			}
		}).registerHolderFactory(new ItemBinder(SearchExtHelper.DialogSearchItem.class)
		{
			@Override
			public BaseViewHolder createHolder(ViewGroup parent, int viewType)
			{
				DialogCell2 cell = new DialogCell2(parent.getContext());
				return new DialogSearchItemCell(cell);
			}

		});

		// attachAdapter fills the new adapter with any results already held, so a view recreated
		// after a search shows those results again.
		RecyclerView.Adapter recyclerAdapter = searchState.attachAdapter(adapter);
		recyclerView.setAdapter(recyclerAdapter);

		frameLayout.addView(emptyView);
		frameLayout.addView(recyclerView);

		fragmentView = frameLayout;

		return frameLayout;
	}

	/**
	 * Most callbacks hand themselves to SearchSubDialogs. getQuery reads the live query from
	 * searchState, every position reports type 0, and getItemTitle gives null.
	 */
	public final SearchCallbacks createDataSource()
	{
		return new SearchCallbacks()
		{
			@Override
			public String getQuery()
			{
				return searchState.query;
			}

			@Override
			public boolean isSelected2(long did)
			{
				return SearchSubDialogs.isSubDialogOpen(this, did);
			}

			@Override
			public int getItemType(int position)
			{
				return 0;
			}

			@Override
			public void toggleSection(int typeId, SearchEntries.ResultGroup type)
			{
				SearchSubDialogs.insertLabel(this, typeId, type);
			}

			@Override
			public void didPressSubDialog(long did)
			{
				SearchSubDialogs.removeSubDialog(this, did);
			}

			@Override
			public String getItemTitle(int position)
			{
				return null;
			}

			@Override
			public void removeHint(long did)
			{
				SearchSubDialogs.toggleSubDialog(this, did);
			}
		};
	}

	@Override
	public boolean onFragmentCreate()
	{
		searchState.init();
		return super.onFragmentCreate();
	}

	@Override
	public void onFragmentDestroy()
	{
		// Cancels any pending request and empties the adapter before the base fragment tears down.
		searchState.release();
		super.onFragmentDestroy();
	}

	/**
	 * Forwards each callback to the wrapped listener. On the main thread it calls the listener
	 * directly; on any other thread it posts the call through runOnUIThread, so that call runs
	 * later on the main thread.
	 */
	public class ThreadSafeSearchListener implements SearchExtHelper.SearchListener
	{
		public final SearchExtHelper.SearchListener listener;
		public ThreadSafeSearchListener(SearchExtHelper.SearchListener listener)
		{
			this.listener = listener;
		}

		public final boolean isMainThread()
		{
			// A thread without a looper has null here, so it never counts as the main thread.
			return Looper.getMainLooper() == Looper.myLooper();
		}

		@Override
		public void onErrorMessage(String error)
		{
			if (!isMainThread())
			{
				AndroidUtilities.runOnUIThread(() -> listener.onErrorMessage(error));
			}
			else
			{
				listener.onErrorMessage(error);
			}
		}

		@Override
		public void onSearch(SearchEntries result)
		{
			if (!isMainThread())
			{
				AndroidUtilities.runOnUIThread(() -> listener.onSearch(result));
			}
			else
			{
				listener.onSearch(result);
			}
		}
	}

	public class SearchState
	{
		/**
		 * Set at once when the query is empty, but for a non-empty query only when its results
		 * arrive, so it matches the query behind the rows shown.
		 */
		public String query = null;
		public List results = null;
		public MultiTypeAdapter adapter = null;
		/**
		 * -1 means no request is pending; any other value is the id returned by SearchExtHelper.
		 */
		public int requestId = -1;

		public void init()
		{

		}

		public void release()
		{
			if (adapter != null)
			{
				adapter.setData(null);
				adapter.notifyDataSetChanged();
				adapter = null;
			}
			if (requestId != -1)
			{
				SearchExtHelper.cancelRequest(requestId);
				requestId = -1;
			}
		}

		public void onQueryChanged(String query)
		{
			// Old results are dropped on every change, so stale rows vanish while the new search
			// runs.
			if (this.results != null)
			{
				this.results = null;
				if (adapter != null)
				{
					adapter.setData(null);
					adapter.notifyDataSetChanged();
				}
			}
			if (query == null || query.isEmpty())
			{
				if (requestId != -1)
				{
					SearchExtHelper.cancelRequest(requestId);
					requestId = -1;
				}
				searchState.query = query;
				getRecyclerView(SimpleSearchActivity.this).hide();
			}
			else
			{
				getRecyclerView(SimpleSearchActivity.this).show();
				// The empty view shows its loading state until results or an error arrive.
				getEmptyView(SimpleSearchActivity.this).showProgress(true, false);
				performSearch(query, new ThreadSafeSearchListener(new SearchExtHelper.SearchListener()
				{
					@Override
					public void onSearch(SearchEntries entries)
					{
						searchState.query = query;
						SearchState.this.results = entries;
						if (SearchState.this.adapter != null)
						{
							SearchState.this.adapter.setData(entries);
							SearchState.this.adapter.notifyDataSetChanged();
						}
						// Progress is turned off only for null or empty results, letting the empty
						// view show "NoResult"; with rows present the list itself is visible.
						if (SearchState.this.results == null || SearchState.this.results.isEmpty())
						{
							getEmptyView(SimpleSearchActivity.this).showProgress(false);
						}
					}

					@Override
					public void onErrorMessage(String errorMessage)
					{
						// An error only stops the progress indicator; the message is not shown.
						getEmptyView(SimpleSearchActivity.this).showProgress(false);
					}
				}));
			}
		}

		public final void performSearch(String query, SearchExtHelper.SearchListener listener)
		{
			// A pending request is cancelled first, so only one request id is tracked at a time.
			if (requestId != -1)
			{
				SearchExtHelper.cancelRequest(requestId);
				requestId = -1;
			}
			SearchExtHelper.SearchListener searchListener = new SearchExtHelper.SearchListener()
			{
				@Override
				public void onErrorMessage(String item)
				{
					// requestId is reset before forwarding, so a search started from inside the
					// listener keeps its new id instead of having it overwritten with -1.
					requestId = -1;
					listener.onErrorMessage(item);
				}

				@Override
				public void onSearch(SearchEntries inlineQueryPeerTypeChannel)
				{
					requestId = -1;
					listener.onSearch(inlineQueryPeerTypeChannel);
				}
			};
			// searchType 1 uses searchByUserName; every other value uses searchGroup. Both return
			// the id stored for cancellation.
			if (getSearchType(SimpleSearchActivity.this) != 1)
			{
				this.requestId = SearchExtHelper.searchGroup(query, searchListener);
			}
			else
			{
				this.requestId = SearchExtHelper.searchByUserName(query, searchListener);
			}
		}

		public Object getItem(int position)
		{
			// With three results, positions 0 to 2 return items, while 3 or -1 return null.
			if (results == null || position < 0 || position >= results.size())
			{
				return null;
			}
			return results.get(position);
		}

		public RecyclerView.Adapter attachAdapter(MultiTypeAdapter adapter)
		{
			// The previously attached adapter is emptied, so it no longer shows the list this
			// state owns.
			if (this.adapter != null)
			{
				this.adapter.setData(null);
				this.adapter.notifyDataSetChanged();
			}
			// The adapter gets the current results, which may be null, before it is stored for
			// later updates.
			adapter.setData(results);
			adapter.notifyDataSetChanged();
			this.adapter = adapter;
			return adapter;
		}
	}

	/**
	 * Static accessors that the inner classes use to reach the fragment's fields.
	 */
	public static RecyclerListView getRecyclerView(SimpleSearchActivity activity)
	{
		return activity.recyclerView;
	}
	public static SearchState getSearchState(SimpleSearchActivity activity)
	{
		return activity.searchState;
	}

	public static ActionBarMenuItem getSearchItem(SimpleSearchActivity activity)
	{
		return activity.searchItem;
	}

	public static int getSearchType(SimpleSearchActivity activity)
	{
		return activity.searchType;
	}

	public static StickerEmptyView getEmptyView(SimpleSearchActivity activity)
	{
		return activity.emptyView;
	}
}
