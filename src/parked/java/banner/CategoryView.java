/*
 * Shows one explore category as a card: a clickable title and "more" label, a horizontal strip of
 * session cards, and an optional horizontal row of tag chips under a divider. The constructor
 * inflates the layout and links each RecyclerView to its own MultiTypeAdapter through an
 * ObservableList, so bindCategory only has to refill those lists. Taps on the title, the more
 * label or a card, a drag on the session strip, and taps on a chip all end in one of three
 * dispatch methods. These forward to the registered CategoryClickListener along with the category
 * and source id saved by the last bindCategory call.
 */
package banner;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.AdapterSource;
import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.TmExApp.adapter.HolderFactory;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.adapter.ObservableList;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.explore.bean.CategorySt;
import com.lanmerex.explore.bean.SessionSt;
import com.lanmerex.language.TranslationController;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import Diagnostics.PerfLogger;

import inflation.LayoutInflation;

import org.telegram.group.R;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.regular.databinding.ViewCategoryBinding;
import org.telegram.ui.ActionBar.Theme;

import skinning.Skinnable;

import skin.support.constraint.SkinCompatConstraintLayout;

public class CategoryView
		extends SkinCompatConstraintLayout
{
	/**
	 * Callbacks receive this view as the view argument, and from carries the sourceId passed to
	 * bindCategory.
	 */
	public interface CategoryClickListener
	{
		void onSessionClick(View view, CategorySt categorySt, SessionSt sessionSt);

		void onCategoryClick(View view, CategorySt categorySt, String from);

		void onTagClick(View view, CategorySt categorySt, String tag, String tagKey, String from);
	}

	private CategoryClickListener clickListener;
	private String sourceId;
	private String title;
	private CategorySt category;
	/**
	 * Filter key whose list fills the tag row, either "tag" or "tagTrans", or null when no tag row
	 * is shown; it is passed on as tagKey with every tag click.
	 */
	private String selectedTagKey;
	private final ViewCategoryBinding binding;

	/**
	 * Each list is linked to one adapter in the constructor; bindCategory changes only these
	 * lists, never the adapters directly.
	 */
	private final ObservableList sessionItems = new ObservableList(new LinkedList<>());
	private final ObservableList tagItems = new ObservableList(new LinkedList<>());

	public CategoryView(Context context)
	{
		this(context, null);
	}

	public CategoryView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CategoryView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
		setPadding(0, 0, 0, AutoSizeEtx.dp(12));
		// Times only the inflation and divider setup, in milliseconds, and reports it under the
		// class's simple name.
		long time = System.currentTimeMillis();
		binding = ViewCategoryBinding.inflate(LayoutInflater.from(context), this);
		binding.categoryDivider.setBackground(new ColorDrawable(Theme.getColor(Theme.key_divider)));
		long end = System.currentTimeMillis();
		long spend = end - time;
		PerfLogger.Companion.log(spend, getClass().getSimpleName());
		RecyclerView categorySessionContainer = binding.categorySessionContainer;
		categorySessionContainer.setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
		// Both strips get horizontal LinearLayoutManagers here; bindCategory casts their layout
		// managers to LinearLayoutManager, which only holds because of this setup.
		categorySessionContainer.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		// Puts an 8dp gap to the right of every item except the last; with three items, positions
		// 0 and 1 get 8dp and position 2 gets none. Without an adapter no offset is added.
		categorySessionContainer.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
			{
				RecyclerView.Adapter<?> adapter = parent.getAdapter();
				if (adapter != null)
				{
					if (parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1)
					{
						outRect.set(0, 0, 0, 0);
					}
					else
					{
						outRect.set(0, 0, AutoSizeEtx.dp(8), 0);
					}
				}
				else
				{
					outRect.set(0, 0, 0, 0);
				}
			}
		});
		final MultiTypeAdapter adapter = new MultiTypeAdapter(new AdapterSource());
		// Session cards are SessionView instances; each bind sets a new click listener, so a
		// reused holder reports the session it currently shows.
		adapter.registerHolderFactory(new HolderFactory(SessionSt.class)
		{
			@Override
			protected BaseViewHolder createHolder(ViewGroup parent, int viewType)
			{
				final SessionView sessionView = new SessionView(parent.getContext());

				return new BaseViewHolder(sessionView)
				{
					private void onItemClick(SessionSt data, View view)
					{
						CategoryView.this.dispatchSessionClick(data);
					}

					public void bindSession(final SessionSt data)
					{
						super.onBindData(data);
						sessionView.setSession(data);
						sessionView.setOnClickListener(v -> onItemClick(data, v));
					}

					@Override
					public void onBindData(Object data)
					{
						bindSession((SessionSt) data);
					}
				};
			}
		});
		sessionItems.setAdapter(adapter);

		categorySessionContainer.setAdapter(adapter);
		RecyclerView categoryFlex = binding.categoryFlex;
		categoryFlex.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		// Same spacing rule as the session strip: 8dp after every chip but the last.
		categoryFlex.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
			{
				RecyclerView.Adapter<?> adapter = parent.getAdapter();
				if (adapter != null)
				{
					if (parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1)
					{
						outRect.set(0, 0, 0, 0);
					}
					else
					{
						outRect.set(0, 0, AutoSizeEtx.dp(8), 0);
					}
				}
				else
				{
					outRect.set(0, 0, 0, 0);
				}
			}
		});
		final MultiTypeAdapter tagAdapter = new MultiTypeAdapter(new AdapterSource());
		// Each chip is a SkinnedTextChip built from the constructor's context, inflated through
		// LayoutInflation, and showing one tag string.
		tagAdapter.registerHolderFactory(new HolderFactory(String.class)
		{
			@Override
			protected BaseViewHolder createHolder(ViewGroup parent, int viewType)
			{
				final SkinnedTextChip chip = new SkinnedTextChip(context);
				LayoutInflation.inflate(LayoutInflater.from(context), chip);

				return new BaseViewHolder(chip)
				{
					private void onTagItemClick(String data, View view)
					{
						// Reads selectedTagKey when the chip is tapped, not when it was bound, so
						// it reports the key chosen by the latest bindCategory.
						CategoryView.this.dispatchTagClick(data, CategoryView.this.selectedTagKey);
					}

					public void bindTag(final String data)
					{
						super.onBindData(data);
						chip.setText(data);
						chip.setOnClickListener(v -> onTagItemClick(data, v));
					}

					@Override
					public void onBindData(@NonNull Object data)
					{
						bindTag((String) data);
					}
				};
			}
		});
		tagItems.setAdapter(tagAdapter);
		categoryFlex.setAdapter(tagAdapter);
		binding.categoryTitle.setOnClickListener(this::onTitleClick);
		binding.categoryMoreClick.setOnClickListener(this::onMoreClick);
		binding.categoryMore.setText(LocaleController.getString("DescriptionMore", R.string.DescriptionMore));
	}

	private void onMoreClick(View view)
	{
		dispatchCategoryClick();
	}

	private void onTitleClick(View view)
	{
		dispatchCategoryClick();
	}

	/**
	 * Dragging the session strip opens the whole category, the same as tapping the title or the
	 * more label.
	 */
	private void onChildDragged(View view)
	{
		dispatchCategoryClick();
	}

	/**
	 * Each dispatch method silently drops the event when no category is bound yet or no listener
	 * is set; the item checks also drop null sessions or tags.
	 */
	private void dispatchSessionClick(SessionSt item)
	{
		if (category != null)
		{
			if (item != null)
			{
				if (clickListener != null)
				{
					clickListener.onSessionClick(this, category, item);
				}
			}
		}
	}

	private void dispatchCategoryClick()
	{
		if (category != null)
		{
			if (clickListener != null)
			{
				clickListener.onCategoryClick(this, category, sourceId);
			}
		}
	}

	private void dispatchTagClick(String item, String tagKey)
	{
		if (category != null)
		{
			if (item != null)
			{
				if (clickListener != null)
				{
					clickListener.onTagClick(this, category, item, tagKey, sourceId);
				}
			}
		}
	}

	/**
	 * Requires a non-null category, since its sessions and filter are read without a check.
	 * Calling it again replaces the previous sessions and tags and scrolls both strips back to
	 * their first item.
	 */
	public void bindCategory(final String title, final String sourceId, final CategorySt category)
	{
		this.category = category;
		this.title = title;
		this.sourceId = sourceId;

		binding.categoryTitle.setText(title);

		// A null session list leaves the strip empty after the clear.
		final List<SessionSt> data = category.getSessions();
		sessionItems.clear();
		if (data != null)
		{
			sessionItems.addAll(data);
		}
		((LinearLayoutManager) binding.categorySessionContainer.getLayoutManager()).scrollToPositionWithOffset(0, 0);

		// When the translated-tag conditions fail, the "tag" list is used instead. If the chosen
		// list is missing, or there is no filter at all, the divider and tag row are hidden and
		// selectedTagKey becomes null.
		final HashMap<String, List<String>> filter = this.category.getFilter();
		if (filter != null)
		{
			// Translated tags are only used for Chinese locales when translation is enabled
			if (TranslationController.getDefaultInstance().isExploreTranslateEnabled() && LocaleController.getInstance().getCurrentLocale().getLanguage().contains("zh") && filter.containsKey("tagTrans"))
			{
				selectedTagKey = "tagTrans";
			}
			else
			{
				selectedTagKey = "tag";
			}
			List<String> tags = filter.get(selectedTagKey);
			if (tags != null)
			{
				tagItems.clear();
				tagItems.addAll(tags);
				((LinearLayoutManager) binding.categoryFlex.getLayoutManager()).scrollToPositionWithOffset(0, 0);
				binding.categoryDivider.setVisibility(View.VISIBLE);
				binding.categoryFlex.setVisibility(View.VISIBLE);
			}
			else
			{
				selectedTagKey = null;
				binding.categoryDivider.setVisibility(View.GONE);
				binding.categoryFlex.setVisibility(View.GONE);
			}
		}
		else
		{
			selectedTagKey = null;
			binding.categoryDivider.setVisibility(View.GONE);
			binding.categoryFlex.setVisibility(View.GONE);
		}

		binding.categorySessionContainerRefresh.setOnChildDragListener(this::onChildDragged);
	}

	/**
	 * Reapplies the theme colors to the background and divider, and reskins the tag chips that
	 * implement Skinnable; only chips currently attached to the tag row are reached.
	 */
	@Override
	public void applySkin()
	{
		super.applySkin();
		setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
		for (int i = 0; i < binding.categoryFlex.getChildCount(); i++)
		{
			final View child = binding.categoryFlex.getChildAt(i);
			if (child instanceof Skinnable)
			{
				((Skinnable) child).applySkin();
			}
		}
		binding.categoryDivider.setBackground(new ColorDrawable(Theme.getColor(Theme.key_divider)));
	}

	/**
	 * Passing null stops all click callbacks, since the dispatch methods then drop every event.
	 */
	public void setCategoryClickListener(CategoryClickListener listener)
	{
		this.clickListener = listener;
	}
}
