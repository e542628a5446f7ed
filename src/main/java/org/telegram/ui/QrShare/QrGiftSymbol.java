/*
 * Turns a pattern document into a white silhouette bitmap of a given size. Loader waits until the
 * file is on disk, then hands it to render on Utilities.globalQueue and delivers the result on the
 * UI thread. render draws frame 0 of the Lottie file and repaints it white while keeping its
 * alpha. A Loader renders at most once, and cancel both stops waiting and discards a result still
 * in flight.
 */
package org.telegram.ui.QrShare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.Nullable;

import java.io.File;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.RLottieNative;

/**
 * Rasterizes the first frame of a Lottie pattern document into a white alpha mask and loads it
 * asynchronously; the render runs on a background queue.
 */
final class QrGiftSymbol {

    private QrGiftSymbol() {}

    @Nullable
    private static Bitmap render(File file, int size) {
        RLottieNative source = null;
        try {
            source = RLottieNative.createFromFile(file.getAbsolutePath());
            if (source == null) return null;
            Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            source.getFrame(0, frame, true);
            Bitmap white = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // SRC_IN with opaque white keeps each pixel's alpha and replaces its colour, e.g. a
            // half-transparent red pixel becomes half-transparent white.
            paint.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
            new Canvas(white).drawBitmap(frame, 0, 0, paint);
            frame.recycle();
            white.setHasMipMap(true);
            return white;
        } catch (Throwable e) {
            FileLog.e(e);
            return null;
        } finally {
            if (source != null) source.recycle();
        }
    }

    /** Downloads the file on first use, rasterizes on a background queue, then calls back on the UI thread. */
    public static final class Loader implements NotificationCenter.NotificationCenterDelegate {
        private final int currentAccount;
        private final TLRPC.Document pattern;
        private final int size;
        private final Utilities.Callback<Bitmap> onPattern;
        /**
         * started makes checkFile render only once. done is set on the UI thread when rendering
         * ends, even if the render produced null or the loader was cancelled.
         */
        private boolean cancelled, started, done;

        public Loader(int account, TLRPC.Document pattern, @Nullable Object parentObject, int size, Utilities.Callback<Bitmap> onPattern) {
            currentAccount = account;
            this.pattern = pattern;
            this.size = size;
            this.onPattern = onPattern;
            // The observer is added before the download starts and before checkFile runs, so a
            // file that finishes in between still triggers a check.
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.fileLoaded);
            if (!getFile().exists()) {
                FileLoader.getInstance(account).loadFile(pattern, parentObject, 3, 1);
            }
            checkFile();
        }

        private void checkFile() {
            // Every fileLoaded notification lands here, whatever file it names, so only the file's
            // existence decides whether rendering can start.
            if (cancelled || started || !getFile().exists()) return;
            started = true;
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
            final File file = getFile();
            final Loader self = this;
            Utilities.globalQueue.postRunnable(() -> {
                Bitmap pattern = render(file, self.size);
                AndroidUtilities.runOnUIThread(() -> {
                    self.done = true;
                    if (self.cancelled) {
                        // After cancel, nobody receives the bitmap, so it is recycled here.
                        if (pattern != null) pattern.recycle();
                        return;
                    }
                    // A failed render never calls onPattern, so callers only see isDone turn true.
                    if (pattern != null) self.onPattern.run(pattern);
                });
            });
        }

        private File getFile() {
            return FileLoader.getInstance(currentAccount).getPathToAttach(pattern, true);
        }

        public void cancel() {
            cancelled = true;
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileLoaded);
        }

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            if (id == NotificationCenter.fileLoaded) {
                checkFile();
            }
        }

        public boolean isDone() {
            return done;
        }
    }
}
