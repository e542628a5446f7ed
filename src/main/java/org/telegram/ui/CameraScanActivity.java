package org.telegram.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MrzRecognizer;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Components.LayoutHelper;

/**
 * QR scanner: the back camera's preview with a hint line; every preview frame is decoded (zxing)
 * off the UI thread until a code is found. The delegate then decides: processQrWithParam may hold
 * the result (a login token being accepted) and approve or reject it later; an approved or
 * unheld code goes to didFindQr and the scanner closes. showAsSheet opens it in a bottom sheet
 * whose relateFragment is the scanner, so the opener can forward pause and resume to it.
 */
public class CameraScanActivity extends BaseFragment {

    public static final int TYPE_MRZ = 0;
    public static final int TYPE_QR = 1;
    public static final int TYPE_QR_LOGIN = 2;
    public static final int TYPE_QR_WEB_BOT = 3;
    public static final int TYPE_QR_ADD_FRIEND = 4;

    /** What the screen that opened the scanner does with what it read. */
    public interface CameraScanActivityDelegate {

        interface ParamRunnable {
            void run(boolean approved);
        }

        default void didFindMrzInfo(MrzRecognizer.Result result) {
            CameraScanDelegateUtils.onMrzResult(this, result);
        }

        default void didFindQr(String text) {
            CameraScanDelegateUtils.onQrText(this, text);
        }

        default void didFindQrWithParam(BaseFragment fragment, String text, boolean lastStep) {
            CameraScanDelegateUtils.sendQrResult(this, fragment, text, lastStep);
        }

        default String getSubtitleText() {
            return CameraScanDelegateUtils.getQrSource(this);
        }

        default void onDismiss() {
            CameraScanDelegateUtils.dismissQr(this);
        }

        default boolean processQr(String text, Runnable onLoadEnd) {
            return CameraScanDelegateUtils.processQrText(this, text, onLoadEnd);
        }

        default boolean processQrFail(BaseFragment fragment, boolean show, ParamRunnable onResult) {
            return CameraScanDelegateUtils.handleQrPermission(this, fragment, show, onResult);
        }

        default boolean processQrWithParam(BaseFragment fragment, String text, boolean show, ParamRunnable onResult) {
            return CameraScanDelegateUtils.processQrWithCallback(this, fragment, text, show, onResult);
        }
    }

    private final int type;
    private final CameraScanActivityDelegate delegate;
    private final BaseFragment opener;
    private BottomSheet sheet;
    private Camera camera;
    private TextureView preview;
    private volatile boolean decoding;
    private boolean found;
    private final QRCodeReader reader = new QRCodeReader();

    public CameraScanActivity(BaseFragment opener, int type, CameraScanActivityDelegate delegate) {
        this.opener = opener;
        this.type = type;
        this.delegate = delegate;
    }

    /**
     * Opens the scanner in a bottom sheet over parent. gallery: whether picking a photo is offered
     * (not offered here). type: what is scanned (TYPE_QR_ADD_FRIEND for contacts).
     */
    public static BottomSheet showAsSheet(BaseFragment parent, boolean gallery, int type, CameraScanActivityDelegate delegate) {
        if (parent == null || parent.getParentActivity() == null) {
            return null;
        }
        Context context = parent.getParentActivity();
        CameraScanActivity scanner = new CameraScanActivity(parent, type, delegate);
        // the scanner's own clean-up runs in dismissInternal, so an opener's dismiss listener does not replace it
        BottomSheet sheet = new BottomSheet(context, false) {
            @Override
            public void dismissInternal() {
                scanner.closeCamera();
                if (delegate != null) {
                    delegate.onDismiss();
                }
                super.dismissInternal();
            }
        };
        scanner.sheet = sheet;
        sheet.relateFragment = scanner;
        sheet.setCustomView(scanner.createScanView(context));
        sheet.show();
        scanner.onResume();
        return sheet;
    }

    @Override
    public View createView(Context context) {
        return fragmentView = createScanView(context);
    }

    private View createScanView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(0xff000000);
        preview = new TextureView(context);
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                closeCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        layout.addView(preview, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 420));
        TextView hint = new TextView(context);
        hint.setTextColor(0xffffffff);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        hint.setGravity(Gravity.CENTER);
        hint.setBackgroundColor(0x99000000);
        String subtitle = delegate != null ? delegate.getSubtitleText() : null;
        hint.setText(subtitle != null ? subtitle : LocaleController.getString("ScanQrHint", R.string.ScanQrHint));
        layout.addView(hint, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 16, 0, 16, 24));
        return layout;
    }

    private void openCamera(SurfaceTexture surface) {
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewTexture(surface);
            camera.setPreviewCallback((data, cam) -> {
                if (decoding || found || data == null) {
                    return;
                }
                Camera.Size size = cam.getParameters().getPreviewSize();
                decoding = true;
                Utilities.globalQueue.postRunnable(() -> {
                    String text = decode(data, size.width, size.height);
                    decoding = false;
                    if (text != null) {
                        AndroidUtilities.runOnUIThread(() -> onCodeFound(text));
                    }
                });
            });
            camera.startPreview();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                FileLog.e(e);
            }
            camera = null;
        }
    }

    /** The text of the QR code in an NV21 preview frame, or null when none is readable. */
    public String decode(byte[] nv21, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * A code was read: the delegate may hold it (processQrWithParam returns true and later reports
     * approved or not); otherwise it is delivered right away. A rejected code lets scanning go on.
     */
    public void onCodeFound(String text) {
        if (found) {
            return;
        }
        found = true;
        BaseFragment owner = opener != null ? opener : this;
        boolean held = delegate != null && delegate.processQrWithParam(owner, text, true, approved -> {
            if (approved) {
                deliver(owner, text);
            } else {
                found = false;
            }
        });
        if (!held) {
            deliver(owner, text);
        }
    }

    private void deliver(BaseFragment owner, String text) {
        if (delegate != null) {
            delegate.didFindQrWithParam(owner, text, true);
        }
        if (sheet != null) {
            sheet.dismiss();
        } else {
            finishFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera == null && preview != null && preview.isAvailable()) {
            openCamera(preview.getSurfaceTexture());
        }
    }

    public int getType() {
        return type;
    }
}
