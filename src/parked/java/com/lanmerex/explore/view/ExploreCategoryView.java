/*
 * Shows one explore category as a themed block with a title, a horizontal row of session cards and
 * an optional horizontal row of tag chips. The constructor inflates the layout and links each
 * row's list model to its own adapter once. setCategory then refills both models from a
 * CategorySt, resets both scroll positions and decides whether the tag row shows. Taps on the
 * title, the more control, a session or a tag, and a drag on the session row, all go to the
 * listener from setCategoryClickListener. They do nothing until a category and a listener are both
 * set.
 */
package com.lanmerex.explore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.DomainContext;
import com.lanmerex.TmExApp.adapter.EmptyDomainContext;
import com.lanmerex.TmExApp.adapter.HolderFactor;
import com.lanmerex.TmExApp.adapter.ListModel;
import com.lanmerex.TmExApp.adapter.SuperAdapter;
import com.lanmerex.TmExApp.adapter.SuperViewHolder;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.explore.bean.CategorySt;
import com.lanmerex.explore.bean.SessionSt;
import com.lanmerex.language.TranslateServer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.telegram.group.R;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.regular.databinding.ViewCategoryBinding;
import org.telegram.ui.ActionBar.Theme;

import skin.support.app.SkinCompatDelegate;
import skin.support.constraint.SkinCompatConstraintLayout;
import skin.support.widget.SkinCompatSupportable;

public class ExploreCategoryView extends SkinCompatConstraintLayout {
	/**
	 * Backs the session row; the constructor hands it the session adapter, and setCategory refills
	 * it.
	 */
	private final ListModel<SessionSt> mListModel = new ListModel<>(new LinkedList<>());
	/**
	 * Backs the tag row; it is only cleared when the chosen filter key has a list.
	 */
	private final ListModel<String> mTagsListModel = new ListModel<>(new LinkedList<>());
	private final ViewCategoryBinding mBinding;
	private CategorySt mCategory;
	/**
	 * Filter key whose tags are shown, "tag" or "tagTrans", or null when the tag row is hidden;
	 * tag clicks pass it back to the listener.
	 */
	private String mTagCategory;
	private String mTitle;
	/**
	 * Passed to the listener on more and tag clicks, while the title argument is what gets
	 * displayed.
	 */
	private String mRealTitle;
	private ExploreCategoryClickListener mCategoryClickListener;

	public ExploreCategoryView(@NonNull Context context) {
		this(context, null);
	}

	public ExploreCategoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout with this view as parent, then sets up both rows the same way: a
	 * horizontal linear layout, an 8dp gap after each item but the last, and an adapter shared by
	 * the list model and the RecyclerView.
	 */
	public ExploreCategoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
		setPadding(0, 0, 0, AutoSizeEtx.dp(12.0F));
		mBinding = ViewCategoryBinding.inflate(LayoutInflater.from(context), this);
		RecyclerView categorySessionContainer = mBinding.categorySessionContainer;
		categorySessionContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
		categorySessionContainer.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		// Puts the gap on the right of every item except the last, so the row ends flush; for 3
		// items, positions 0 and 1 get 8dp and position 2 gets 0. With no adapter no gap is added.
		categorySessionContainer.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				RecyclerView.Adapter<?> adapter = parent.getAdapter();
				if (adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
					outRect.set(0, 0, 0, 0);
				} else {
					outRect.set(0, 0, AutoSizeEtx.dp(8.0F), 0);
				}
			}
		});
		SuperAdapter adapter = new SuperAdapter<>(new EmptyDomainContext());
		// Each session becomes an ExploreSessionViewV2; the click listener is set again on every
		// bind, so a recycled view reports the session it now shows.
		adapter.registerHolderFactory(new HolderFactor<SessionSt>(SessionSt.class) {
			@Override
			protected SuperViewHolder<?, SessionSt> createHolder(ViewGroup viewGroup, int viewType) {
				ExploreSessionViewV2 view = new ExploreSessionViewV2(viewGroup.getContext());
				return new SuperViewHolder<DomainContext, SessionSt>(view) {
					@Override
					public void onBindData(SessionSt item) {
						super.onBindData(item);
						view.setSession(item);
						view.setOnClickListener(v -> onClickSession(item));
					}
				};
			}
		});
		mListModel.setAdapter(adapter);
		categorySessionContainer.setAdapter(adapter);
		RecyclerView categoryFlex = mBinding.categoryFlex;
		categoryFlex.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		categoryFlex.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				RecyclerView.Adapter<?> adapter = parent.getAdapter();
				if (adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) {
					outRect.set(0, 0, 0, 0);
				} else {
					outRect.set(0, 0, AutoSizeEtx.dp(8.0F), 0);
				}
			}
		});
		SuperAdapter adapter2 = new SuperAdapter<>(new EmptyDomainContext());
		adapter2.registerHolderFactory(new HolderFactor<String>(String.class) {
			@Override
			protected SuperViewHolder<?, String> createHolder(ViewGroup viewGroup, int viewType) {
				TagView tagView = new TagView(context);
				// Each new tag chip is passed to the skin delegate when it is created, before it
				// is bound.
				SkinCompatDelegate.inject(LayoutInflater.from(context), tagView);
				return new SuperViewHolder<DomainContext, String>(tagView) {
					@Override
					public void onBindData(String item) {
						super.onBindData(item);
						tagView.setText(item);
						// The lambda reads the field mTagCategory when the tap happens, so it
						// reports the key chosen by the latest setCategory, not the one from bind
						// time.
						tagView.setOnClickListener(v -> {
							onClickTag(item, mTagCategory);
						});
					}
				};
			}
		});
		mTagsListModel.setAdapter(adapter2);
		categoryFlex.setAdapter(adapter2);
		// Title and more control both lead to onMore.
		mBinding.categoryTitle.setOnClickListener(v -> onMore());
		mBinding.categoryMoreClick.setOnClickListener(v -> onMore());
		mBinding.categoryMore.setText(LocaleController.getString("DescriptionMore", R.string.DescriptionMore));
	}

	/**
	 * Replaces both rows' contents from the category; category must not be null, because
	 * getSessions is called on it before any check.
	 */
	@SuppressLint("NotifyDataSetChanged")
	public void setCategory(String title, String realTitle, CategorySt category) {
		mCategory = category;
		mTitle = title;
		mRealTitle = realTitle;
		mBinding.categoryTitle.setText(title);
		List<SessionSt> sessions = category.getSessions();
		// Clears before adding so a reused view does not keep the previous category's sessions; a
		// null sessions list leaves the row empty.
		mListModel.clear();
		if (sessions != null) {
			mListModel.addAll(sessions);
		}
		LinearLayoutManager layoutManager = (LinearLayoutManager) mBinding.categorySessionContainer.getLayoutManager();
		// Scrolls back to the first item, since a reused view would otherwise keep its old
		// horizontal offset.
		layoutManager.scrollToPositionWithOffset(0, 0);
		boolean hasTags = false;
		HashMap<String, List<String>> filter = mCategory.getFilter();
		if (filter != null) {
			// Translated tags are used only when explore translation is on, the current locale's
			// language contains "zh" and the filter has "tagTrans"; for example, a zh locale with
			// translation off falls back to "tag".
			if (TranslateServer.getInstance().isExploreTranslateEnable() && LocaleController.getInstance().getCurrentLocale().getLanguage().contains("zh") && filter.containsKey("tagTrans")) {
				mTagCategory = "tagTrans";
			} else
				mTagCategory = "tag";
			List<String> tags = filter.get(mTagCategory);
			// If the chosen key has no list, the tag row is hidden and its model keeps whatever it
			// held before, since it is not cleared here.
			if (tags != null) {
				mTagsListModel.clear();
				mTagsListModel.addAll(tags);
				LinearLayoutManager layoutManager2 = (LinearLayoutManager) mBinding.categoryFlex.getLayoutManager();
				layoutManager2.scrollToPositionWithOffset(0, 0);
				hasTags = true;
			}
		}

		// Hiding also resets mTagCategory to null, so tag clicks cannot report a key from an
		// earlier category.
		if (!hasTags) {
			mTagCategory = null;
			mBinding.categoryDivider.setVisibility(GONE);
			mBinding.categoryFlex.setVisibility(GONE);
		} else {
			mBinding.categoryDivider.setVisibility(VISIBLE);
			mBinding.categoryFlex.setVisibility(VISIBLE);
		}
		// A drag on the session row's refresh container also opens more; the listener is set again
		// on every call.
		mBinding.categorySessionContainerRefresh.setOnChildDragListener(directionType -> onMore());
	}

	public void setCategoryClickListener(ExploreCategoryClickListener categoryClickListener) {
		mCategoryClickListener = categoryClickListener;
	}

	/**
	 * Restores the themed background, then applies the skin only to tag chips currently attached
	 * as children of the tag row.
	 */
	@Override
	public void applySkin() {
		super.applySkin();
		setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
		for (int i = 0; i < mBinding.categoryFlex.getChildCount(); i++) {
			View child = mBinding.categoryFlex.getChildAt(i);
			if (child instanceof SkinCompatSupportable) {
				((SkinCompatSupportable) child).applySkin();
			}
		}
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field's value at tap
	 * time.
	 */
	private void onClickTag(String tag, String mTagCategory) {
		if (mCategory != null) {
			if (tag == null) {
				return;
			}
			if (mCategoryClickListener != null) {
				mCategoryClickListener.onTagClick(this, mCategory, tag, mTagCategory, mRealTitle);
			}
		}
	}

	private void onClickSession(SessionSt session) {
		if (mCategory != null) {
			if (session == null) {
				return;
			}
			if (mCategoryClickListener != null) {
				mCategoryClickListener.onSessionClick(this, mCategory, session);
			}
		}
	}

	private void onMore() {
		if (mCategory != null) {
			if (mCategoryClickListener != null) {
				mCategoryClickListener.onMoreClick(this, mCategory, mRealTitle);
			}
		}
	}

	/**
	 * Receives the three kinds of taps; the view argument is always this category view.
	 */
	public interface ExploreCategoryClickListener {
		void onMoreClick(View view, CategorySt category,String realTitle);

		void onTagClick(View view, CategorySt category, String tag, String mTagCategory, String realTitle);

		void onSessionClick(View view, CategorySt category, SessionSt session);
	}
}
