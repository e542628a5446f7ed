package vision.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

import vision.ImageFrame;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorTest {

    private static final String LINK = "https://t.me/example_channel_a";

    private static BitMatrix qr() throws Exception {
        return new QRCodeWriter().encode(LINK, BarcodeFormat.QR_CODE, 200, 200);
    }

    private static BarcodeDetector detector() {
        return new BarcodeDetector.Builder(RuntimeEnvironment.getApplication()).setFormats(Barcode.QR_CODE).build();
    }

    @Test
    public void readsQrCodeFromBitmapAndFromLuminanceBuffer() throws Exception {
        BitMatrix m = qr();
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        byte[] luminance = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                luminance[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        BarcodeDetector detector = detector();
        assertTrue(detector.isOperational());
        SparseArray<Barcode> codes = detector.detect(new ImageFrame.FrameBuilder().setBitmap(bitmap).build());
        assertEquals(1, codes.size());
        assertEquals(LINK, codes.valueAt(0).rawValue);
        assertTrue(codes.valueAt(0).cornerPoints.length >= 3);

        // NV21 frames carry their luminance plane first.
        codes = detector.detect(new ImageFrame.FrameBuilder().setImageData(ByteBuffer.wrap(luminance), w, h, 17).build());
        assertEquals(1, codes.size());
        assertEquals(LINK, codes.valueAt(0).rawValue);
    }

    @Test
    public void blankFrameGivesNoCodesAndReleasedDetectorIsNotOperational() {
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        BarcodeDetector detector = detector();
        assertEquals(0, detector.detect(new ImageFrame.FrameBuilder().setBitmap(blank).build()).size());
        detector.release();
        assertFalse(detector.isOperational());
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingFrameIsRejected() {
        detector().detect(null);
    }
}
