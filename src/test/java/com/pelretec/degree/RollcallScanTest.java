/*
 * Drives the roll-call screen's scan button into the QR scan screen under Robolectric, then feeds
 * the shadow camera two generated NV21 preview frames. The first is plain grey and must be
 * ignored; the second carries a QR code and must end the scan with that text as the result. The
 * test fires the preview surface callbacks by hand and reads the camera from CameraManager's
 * private field. It reads the camera only after those callbacks have run, and asserts at that
 * point that previewing has begun.
 */
package com.pelretec.degree;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelretec.degree.activity.user.RollcallActivity;
import com.pelretec.degree.qrcode.QRCodeScanActivity;
import com.pelretec.degree.qrcode.core.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RollcallScanTest {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    @Test
    public void scanButtonOpensTheCameraAndAQrCodeIsTheResult() throws Exception {
        RollcallActivity rollcall = Robolectric.buildActivity(RollcallActivity.class).setup().get();
        rollcall.findViewById(R.id.title_fl_right_view).performClick();
        QRCodeScanActivity scan = TestSupport.launch(TestSupport.nextStarted(rollcall, QRCodeScanActivity.class));

        // Robolectric never creates the preview surface itself
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Each registered callback gets surfaceCreated with the view's own holder. The assertions
        // that follow expect the camera to be previewing on that same holder.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowCamera camera = shadowOf(openCamera());
        assertTrue(camera.isPreviewing());
        assertEquals(holder, camera.getPreviewDisplay());

        // a frame without a code asks for the next one
        camera.invokePreviewCallback(frame(null));
        assertFalse(scan.isFinishing());

        camera.invokePreviewCallback(frame("ROLLCALL-2041"));
        // A decoded frame must do four things: finish the screen, return RESULT_OK with the text
        // under the "result" extra, toast the same text, and stop the preview.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("ROLLCALL-2041", shadowOf(scan).getResultIntent().getStringExtra("result"));
        assertEquals("ROLLCALL-2041", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isPreviewing());
    }

    /** The camera the scan screen opened (CameraManager keeps it to itself). */
    private static Camera openCamera() throws Exception {
        // Reflection reaches the singleton's private camera field, so renaming that field in
        // CameraManager makes this helper throw NoSuchFieldException.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    /** A 640x480 NV21 preview frame, plain grey, or with a QR code of the text in its middle. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size Y plane followed by a half-resolution interleaved chroma plane, so
        // 640x480 takes 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Every byte set to 128 gives mid-grey luma and neutral chroma, a frame with no edges to
        // decode.
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            // For a 200x200 matrix this centres the code at left = (640 - 200) / 2 = 220 and top =
            // (480 - 200) / 2 = 140.
            int left = (WIDTH - code.getWidth()) / 2;
            int top = (HEIGHT - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Only the Y plane is written, at row offset (top + y) * WIDTH. Dark modules
                    // become 0 and light ones 255, while the chroma bytes stay 128.
                    nv21[(top + y) * WIDTH + left + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
                }
            }
        }
        return nv21;
    }
}
