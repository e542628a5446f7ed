package org.telegram.ui.QrShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A drawn code, its middle left free for a logo, still reads back as its text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeLayerTest {

    @Test
    public void drawnCodeWithLogoRoomReadsBack() {
        String text = "ton://transfer/EQBea0000000000000000000000000000000000000000000";
        QrCodeLayer.Code code = QrCodeLayer.build(text, 768, ErrorCorrectionLevel.H, 1f, new ColorDrawable(0xffffffff));
        float share = QrCodeLayer.logoShare(code);
        assertTrue(share > 0.15f && share < 0.3f);
        assertEquals(0f, QrCodeLayer.logoShare(QrCodeLayer.build(text, 768, ErrorCorrectionLevel.L, 1f, null)), 0f);

        QrCodeLayer layer = new QrCodeLayer();
        layer.setColor(0xff000000);
        layer.assemble(code);
        layer.setBuildOverride(1f);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        Canvas canvas = new Canvas(bitmap);
        layer.draw(canvas, 40, 40, 320);
        assertEquals(text, QrScanOverlay.readQr(bitmap, t -> true));
    }
}
