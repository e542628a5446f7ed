package org.telegram.ui.QrShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.ImageLoader;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import backend.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** Scan from a gallery image: the picked file is loaded and read; only messenger links are taken. */
@RunWith(RobolectricTestRunner.class)
public class QrScanOverlayTest {

    private static File qrFile(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File file = File.createTempFile("qrcode", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void readsMessengerLinkFromPickedImageAndRejectsOtherCodes() throws Exception {
        Bitmap picked = ImageLoader.loadBitmap(qrFile("https://t.me/bea").getAbsolutePath(), null, 1080, 1920, true);
        assertEquals("https://t.me/bea", QrScanOverlay.readQr(picked, QrScanOverlay::isTelegramLink));

        Bitmap other = ImageLoader.loadBitmap(qrFile("https://example.com/bea").getAbsolutePath(), null, 1080, 1920, true);
        assertNull(QrScanOverlay.readQr(other, QrScanOverlay::isTelegramLink));
        // The same code is read when the caller's rule takes any text.
        assertEquals("https://example.com/bea", QrScanOverlay.readQr(other, url -> true));
    }

    /** The camera scanner opens in place over the shown screen; closing it shrinks it away and tells the opener. */
    @Test
    public void scannerOpensOverScreenAndCloses() throws Exception {
        BackendServer.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BaseFragment fragment = activity.getLastFragment();
        AtomicBoolean closed = new AtomicBoolean();
        QrScanOverlay overlay = QrScanOverlay.open(fragment, fragment.getFragmentView(), QrScanOverlay::isTelegramLink, url -> {}, () -> closed.set(true));
        assertNotNull(overlay);
        assertSame(fragment.getParentLayout().getOverlayContainerView(), overlay.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        overlay.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(closed.get());
        assertNull(overlay.getParent());
    }
}
