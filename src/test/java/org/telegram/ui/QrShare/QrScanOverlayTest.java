package org.telegram.ui.QrShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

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
}
