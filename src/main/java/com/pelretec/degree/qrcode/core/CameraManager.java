package com.pelretec.degree.qrcode.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scan screen: opens it on a preview surface, runs the preview and
 * hands out single preview frames. The screen is portrait, the camera image landscape, so the
 * preview is turned by 90 degrees and the framing rect is turned back when frames are cropped.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    /**
     * Null until init has been called.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and shows its preview on the given surface. Does nothing if it is open.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            try {
                camera.setPreviewDisplay(holder);
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                // The activity is locked to portrait.
                camera.setDisplayOrientation(90);
            } catch (IOException e) {
                closeDriver();
                throw e;
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
                // No continuous focus: focus once on start.
                camera.autoFocus(null);
            }
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; the callback gets that one frame only.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * The scan square in screen pixels: centred, its side 60% of the screen width.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = metrics.widthPixels * 3 / 5;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * Crops a landscape preview frame (NV21, width x height) to the part shown in the framing
     * rect. With the preview turned by 90 degrees, screen y runs along the frame's x axis and
     * screen x runs backwards along its y axis.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int left = rect.top * width / screenHeight;
        int right = rect.bottom * width / screenHeight;
        int top = (screenWidth - rect.right) * height / screenWidth;
        int bottom = (screenWidth - rect.left) * height / screenWidth;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left,
                bottom - top, false);
    }
}
