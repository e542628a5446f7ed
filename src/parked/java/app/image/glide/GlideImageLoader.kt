/*
 * Implements ImageLoader with Glide, tying each request to the given Context. The view-based
 * methods load asynchronously, while loadBitmap blocks for a decoded result.
 */
package app.image.glide

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import imageloader.ImageLoader
import imageoptions.ImageRequestOptions
import java.util.concurrent.ExecutionException

object GlideImageLoader : ImageLoader {
    override fun load(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).o00000oo(ImageRequestOptions.defaultOptions()).into(imageView)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun loadBitmap(context: Context, uri: Uri, width: Int, height: Int): Bitmap {
        // get() waits until a bitmap sized width by height is ready and throws ExecutionException
        // if loading fails, so call it off the main thread.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get()
    }

    override fun loadGif(context: Context, gifUri: Uri, imageView: ImageView) {
        // Same chain as load, with OooOOO0() inserted after with(context).
        Glide.with(context).OooOOO0().load(gifUri).o00000oo(ImageRequestOptions.defaultOptions()).into(imageView)
    }

    override fun loadBitmapInto(context: Context, gifUri: Uri, imageView: ImageView) {
        // asBitmap shows a GIF as a single still frame, and no default options are applied here.
        Glide.with(context).asBitmap().load(gifUri).into(imageView)
    }
}
