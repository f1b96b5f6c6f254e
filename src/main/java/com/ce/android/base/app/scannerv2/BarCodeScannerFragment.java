/*
 * Opens the camera once permission is granted and the preview surface exists, feeds each preview
 * frame to zxing, and stops at the first barcode found. Frames are turned to match the portrait
 * preview before decoding, while bitmaps are decoded as they are. The camera is released on pause,
 * when the surface is destroyed, when opening fails and once a result is delivered. onResume
 * clears the delivered flag so a new scan can start.
 */
package com.ce.android.base.app.scannerv2;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Base scanner screen. Subclasses inflate a layout holding a SurfaceView with the id
 * scanner_preview_view; camera preview frames are decoded with zxing and the first result is
 * handed to the callback set by setmCallBack.
 */
public class BarCodeScannerFragment extends BaseFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = BarCodeScannerFragment.class.getSimpleName();

    /**
     * Receives the decoded barcode.
     */
    public interface IResultCallback {
        void result(Result result);
    }

    private IResultCallback mCallBack;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private Camera camera;
    /**
     * Set by the first delivered result and cleared on each resume, so one scan reports at most
     * once even if another decode finishes after it.
     */
    private boolean isResultDelivered = false;

    public void setmCallBack(IResultCallback mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResultDelivered = false;
        checkForCameraPermissions();
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void cameraPermissionGranted(boolean hasPermissions) {
        SurfaceView preview = (getView() != null) ? (SurfaceView) getView().findViewById(R.id.scanner_preview_view) : null;
        // The null check on camera avoids opening it twice; without a view there is no surface to
        // preview on.
        if (hasPermissions && camera == null && preview != null) {
            preview.getHolder().addCallback(this);
            // If the surface already exists, surfaceCreated will not fire for this newly added
            // callback, so the preview starts here; otherwise surfaceCreated starts it.
            if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
                startPreview(preview.getHolder());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface created while the fragment is not resumed does not open the camera.
        if (isResumed()) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // the device has none.
            camera = Camera.open();
            if (camera != null) {
                // This rotates only the displayed preview; frame data still arrives unrotated,
                // which is why decodeFrame turns it by the same 90 degrees.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (Exception e) {
            Log.d(TAG, "Unable to open the camera. " + e.getMessage());
            // Releases a half-opened camera so a later attempt can open it again.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed before stopping so no frame is delivered for a camera being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one camera preview frame (YUV, as the camera delivers it), its luminance turned as the
     * preview is (90 degrees clockwise).
     */
    public void decodeFrame(byte[] yuvData, int width, int height) {
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luminance plane (the first width*height bytes) is used. Pixel (x, y)
                // moves to row x, column height-1-y of an image height wide; with width 4 and
                // height 2, pixel (1, 0) lands at index 1*2+2-1-0 = 3.
                turned[x * height + height - 1 - y] = yuvData[y * width + x];
            }
        }
        // The turned image is height wide and width tall, hence the swapped sizes; the crop covers
        // the whole image and false means no mirror flip.
        decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
    }

    /**
     * Decodes a picture, such as a frame taken by another camera source.
     */
    public void decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        decode(new RGBLuminanceSource(width, height, pixels));
    }

    private void decode(LuminanceSource source) {
        try {
            // HybridBinarizer turns the luminance into black and white using local thresholds
            // before any format reader runs.
            handleDecode(multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source))));
        } catch (ReaderException e) {
            // No barcode in this frame.
        } finally {
            // Reset in finally, after success or failure alike, so state from this frame does not
            // carry into the next decode.
            multiFormatReader.reset();
        }
    }

    /**
     * Hands the first decoded result of this resume to the callback.
     */
    public void handleDecode(Result rawResult) {
        if (!isResultDelivered && mCallBack != null) {
            isResultDelivered = true;
            // The camera is released before the callback, so it is free whatever the callback does
            // next.
            releaseCamera();
            mCallBack.result(rawResult);
        }
    }
}
