/*
 * Adapts Glide to the EasyPhotos ImageEngine interface. Three methods load into an ImageView
 * asynchronously, with a cross-fade for photos and animated GIFs. loadGifAsBitmap shows only a
 * still frame.
 */
package com.lanmerex.TmExtApp.glide

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.huantansheng.easyphotos.engine.ImageEngine
import java.util.concurrent.ExecutionException

object GlideEngine : ImageEngine
{

	override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView)
	{
		Glide.with(context)
			.load(uri)
			.transition(DrawableTransitionOptions.withCrossFade())
			.into(imageView)
	}

	override fun loadGifAsBitmap(context: Context, gifUri: Uri, imageView: ImageView)
	{
		Glide.with(context)
			.asBitmap()
			.load(gifUri)
			.into(imageView)
	}

	override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView)
	{
		Glide.with(context)
			.asGif()
			.load(gifUri)
			.transition(DrawableTransitionOptions.withCrossFade())
			.into(imageView)
	}

	// Blocks the calling thread until the bitmap, requested at maxWidth by maxHeight, is decoded,
	// so it must not run on the main thread; load failures surface as the declared exceptions.
	@Throws(InterruptedException::class, ExecutionException::class)
	override fun getCacheBitmap(context: Context, uri: Uri, maxWidth: Int, maxHeight: Int): Bitmap
	{
		return Glide.with(context)
			.asBitmap()
			.load(uri)
			.submit(maxWidth, maxHeight)
			.get()
	}
}
