/*
 * Scans QR codes with the camera. onResume opens camera 0 and starts the preview with this screen
 * as the frame callback, onPause releases the camera, and surfaceCreated attaches the preview
 * surface to the camera that onResume opened. Each preview frame is tried with ZXing until one
 * decodes.
 */
package com.bribenex.tools.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bribenex.tools.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The camera scan screen: decodes QR codes from the preview frames and returns RESULT_OK with the
 * text in the extra "type"; leaving it returns RESULT_CANCELED.
 */
public class CaptureShareControlActivity extends AppCompatActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.title)).setText("扫码");
        findViewById(R.id.left_title).setOnClickListener(v -> finish());
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera 0 is the first camera the platform lists, and this screen always uses it.
        camera = Camera.open(0);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frame callback is cleared before the camera is stopped and released, so that no
        // frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the luminance plane of the YUV preview frame is read, over the whole frame and not
        // mirrored; the size is read again for each frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The first frame that decodes ends the scan, and the caller reads the text under the
            // extra "type".
            setResult(RESULT_OK, new Intent().putExtra("type", text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
