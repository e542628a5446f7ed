/*
 * Shows an auto-advancing image carousel whose height is a quarter of the width left after side
 * margins and padding. The constructor builds a Banner with a BannerAdapter and a circle
 * indicator, then adds it to fill this frame. setData passes a list of banner entries and their
 * count to the carousel. For each page, the adapter loads the entry's image URL with Glide into
 * the holder's image and opens the entry's target with Browser.openUrl on click. The side margins
 * are used twice: onMeasure subtracts them, and each BannerViewHolder applies them to its images.
 */
package com.lanmerex.explore.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import banneradapter.BaseBannerAdapter;

import bannerdata.BannerContent;

import com.lanmerex.banner.util.BannerUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanmerex.banner.Banner;
import com.lanmerex.common.AutoSizeEtx;

import java.util.List;

import com.lanmerex.banner.indicator.CircleIndicator;
import com.lanmerex.banner.indicator.Indicator;

import com.lanmerex.banner.config.IndicatorConfig;

import org.telegram.messenger.browser.Browser;
import org.telegram.ui.Components.BackupImageView;

import skin.support.widget.SkinCompatFrameLayout;

public class BannerView extends SkinCompatFrameLayout {

	/**
	 * Carousel child, created in the constructor and used by every other method of this view.
	 */
	private Banner banner;

	/**
	 * Side margins in pixels, set to 16 dp in the constructor and not changed elsewhere in this
	 * class, so onMeasure and every holder see the same values.
	 */
	private int itemMarginStart;
	private int itemMarginEnd;
	/**
	 * Width-to-height ratio of the image area: onMeasure divides the child width by 4 to get the
	 * height.
	 */
	private float aspectRatio = 4f;

	public BannerView(@NonNull Context context) {
		this(context,null);
	}

	/**
	 * After a skin change, re-reads both indicator colors from resources and invalidates the
	 * indicator view, so dots drawn in the old colors are repainted.
	 */
	@Override
	public void applySkin() {
		super.applySkin();

		banner.setIndicatorNormalColor(ContextCompat.getColor(getContext(),org.telegram.group.R.color.banner_indicator_normal))
				.setIndicatorSelectedColor(ContextCompat.getColor(getContext(),org.telegram.group.R.color.banner_indicator_select));

		Indicator idc = banner.getIndicator();
		if(idc != null){
			idc.getIndicatorView().invalidate();
		}
	}

	public long getAutoPlayCount(){
		return banner.getAutoPlayCount();
	}

	/**
	 * Always measures with exact specs: the full given width, and a height derived from the space
	 * inside the margins and padding, with the vertical padding added back.
	 */
	@Override
	protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec){
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		// Clamped at zero, so margins or padding wider than the view cannot give a negative width.
		final int childwidth = Math.max(0, width - itemMarginStart - itemMarginEnd - getPaddingStart() - getPaddingEnd());
		// With no room left, the frame is measured at 0 x 0 and the height formula below is
		// skipped.
		if(childwidth == 0){
			super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
			return;
		}

		// For example, width 400 px, 16 px margins on each side and no padding: child width 368,
		// height (int)(368 / 4) = 92, then the top and bottom padding are added.
		final int height = Math.max((int)(childwidth / aspectRatio),0);


		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				, MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
	}

	public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		itemMarginStart = AutoSizeEtx.INSTANCE.dp(16f);
		itemMarginEnd = AutoSizeEtx.INSTANCE.dp(16f);
		// Pages advance every 5000 ms; indicator dots are 5 dp in size, spaced 4 dp apart, with a
		// 4 dp bottom margin.
		banner = new Banner<com.lanmerex.config.data.Banner,BannerAdapter>(context)
				.setAdapter(new BannerAdapter())
				.setIndicator(new CircleIndicator(context))
				.setLoopTime(5000L)
				.setAutoLoop(true)
				.setIndicatorSize(BannerUtils.dpToPx(5f),BannerUtils.dpToPx(5f))
				.setIndicatorSpace(BannerUtils.dpToPx(4f))
				.setIndicatorNormalColor(ContextCompat.getColor(context,org.telegram.group.R.color.banner_indicator_normal))
				.setIndicatorSelectedColor(ContextCompat.getColor(context,org.telegram.group.R.color.banner_indicator_select))
				.setIndicatorMargins(new IndicatorConfig.Margins(0,0,0, BannerUtils.dpToPx(4f)))
				.setIndicatorGravity(1);

		// Fills this frame, so the carousel takes the exact size onMeasure sets.
		addView(banner,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}

	/**
	 * Null content clears the data and sets the count to 0; otherwise the list and its size are
	 * passed together, keeping the data and the count in step.
	 */
	public void setData(BannerContent content){
		List<com.lanmerex.config.data.Banner> data = content == null ? null : content.getBanners();
		if(content == null){
			banner.setData(null);
			banner.setItemCount(0);
		}else{
			banner.setData(data);
			banner.setItemCount(data.size());
		}
	}

	/**
	 * Builds one holder per page from item_banner and binds one banner entry to it.
	 */
	private class BannerAdapter extends BaseBannerAdapter<com.lanmerex.config.data.Banner,BannerView.BannerViewHolder> {

		public BannerAdapter() {
			super(null);
		}

		@Override
		public BannerViewHolder onCreateHolder(final ViewGroup parent,final int viewType){
			return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(org.telegram.group.R.layout.item_banner,parent,false));
		}

		@Override
		public void onBindView(@NonNull final BannerViewHolder holder,final com.lanmerex.config.data.Banner data,final int position,final int listSize){
			// An entry with no image clears the drawable and the click listener, so a reused
			// holder neither shows nor opens the previous entry.
			if(data == null || data.getImage() == null){
				holder.image.setImageDrawable(null);
				holder.itemView.setOnClickListener(null);
				return;
			}

			// A failed load and a cleared resource both blank the image; only a ready drawable is
			// shown.
			Glide.with(holder.image).asDrawable().load(data.getImage().getUrl())
					.into(new CustomViewTarget<BackupImageView,Drawable>(holder.image) {
						@Override
						public void onLoadFailed(@Nullable final Drawable errorDrawable){
							holder.image.setImageDrawable(null);
						}

						@Override
						protected void onResourceCleared(@Nullable final Drawable placeholder){
							holder.image.setImageDrawable(null);
						}

						@Override
						public void onResourceReady(@NonNull final Drawable resource,@Nullable final Transition<? super Drawable> transition){
							holder.image.setImageDrawable(resource);
						}
					});

			// The listener captures this entry, so a click opens its target whether or not the
			// image has loaded.
			holder.itemView.setOnClickListener(v->openBanner(data,v));
		}

		private static void openBanner(final com.lanmerex.config.data.Banner banner,final View v){
			Browser.openUrl(v.getContext(),banner.getTarget());
		}
	}

	/**
	 * Rounds the real image's corners by 8 dp and gives both the real and the placeholder image
	 * the outer view's side margins, but only when their layout params support margins;
	 * requestLayout makes the new margins apply.
	 */
	private class BannerViewHolder extends RecyclerView.ViewHolder {

		private BackupImageView image;

		public BannerViewHolder(@NonNull final View itemView){
			super(itemView);

			image = itemView.findViewById(org.telegram.group.R.id.banner_real_image);
			image.setRoundRadius(AutoSizeEtx.INSTANCE.dp(8f));
			final ViewGroup.LayoutParams imageLayoutParams = image.getLayoutParams();
			if(imageLayoutParams instanceof ViewGroup.MarginLayoutParams){
				final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)imageLayoutParams;

				marginParams.setMarginStart(itemMarginStart);
				marginParams.setMarginEnd(itemMarginEnd);
				image.requestLayout();
			}

			ImageView placeImage = itemView.findViewById(org.telegram.group.R.id.banner_place_image);
			final ViewGroup.LayoutParams placeImageLayoutParams = placeImage.getLayoutParams();
			if(placeImageLayoutParams instanceof ViewGroup.MarginLayoutParams){
				final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)placeImageLayoutParams;

				marginParams.setMarginStart(itemMarginStart);
				marginParams.setMarginEnd(itemMarginEnd);
				placeImage.requestLayout();
			}
		}
	}
}
