package com.pelretec.degree.qrcode;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelretec.degree.R;
import com.pelretec.degree.activity.base.BaseActivity;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.qrcode.core.CameraManager;
import com.pelretec.degree.qrcode.core.QRCodeFinderView;
import com.pelretec.degree.qrcode.core.ViewfinderResultPointCallback;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner. The camera preview runs behind the finder view; preview frames are decoded one
 * at a time until one holds a QR code. The text is shown in a toast and returned as the "result"
 * extra, then the screen closes.
 */
public class QRCodeScanActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String EXTRA_RESULT = "result";

    /**
     * Screen density, read by QRCodeFinderView when it is built.
     */
    public static float mDensity;

    private QRCodeFinderView finderView;
    private boolean hasSurface = false;
    private QRCodeReader reader = new QRCodeReader();
    private Map<DecodeHintType, Object> hints;
    private DialogUtil dialogUtil = new DialogUtil();

    public static Intent createIntent(Context context) {
        return new Intent(context, QRCodeScanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDensity = getResources().getDisplayMetrics().density;
        CameraManager.init(getApplication());
        setContentView(R.layout.qrcode_activity_scan);
        finderView = (QRCodeFinderView) findViewById(R.id.viewfinder_view);

        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                new ViewfinderResultPointCallback(finderView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = getSurfaceHolder();
        if (hasSurface) {
            // Back from pause with the surface still there: surfaceCreated will not come again.
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraManager.get().closeDriver();
        if (!hasSurface) {
            getSurfaceHolder().removeCallback(this);
        }
    }

    private SurfaceHolder getSurfaceHolder() {
        return ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {
            // No camera, or another app holds it.
            CameraManager.get().closeDriver();
            dialogUtil.showToast(this, "无法打开相机", false);
            finish();
            return;
        }
        CameraManager.get().startPreview();
        finderView.drawViewfinder();
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Gets one NV21 frame. It is cropped to the framing rect and decoded here; a frame without a
     * QR code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, size.width, size.height)));
            result = reader.decode(bitmap, hints);
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            reader.reset();
        }

        if (result != null) {
            handleResult(result.getText());
        } else {
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    private void handleResult(String text) {
        CameraManager.get().stopPreview();
        dialogUtil.showToast(this, text, false);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
