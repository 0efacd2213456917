/*
 * Stand-in for the camera (a device): Robolectric's ShadowCamera provides camera 0 with a
 * 640x480 NV21 preview, and show() hands it one frame in which zxing's encoder has drawn a QR code
 * of the given text.
 */
package com.bribenex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class CameraStandIn {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** Fits the phone with its back camera. */
    public static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Points the open camera of the scan screen at a QR code of text (null: at a blank wall). */
    public static void show(Activity scanScreen, String text) throws WriterException {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, (byte) 0xEB);
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 0x80);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            int left = (WIDTH - code.getWidth()) / 2;
            int top = (HEIGHT - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * WIDTH + left + x] = 0x10;
                    }
                }
            }
        }
        Camera camera = ReflectionHelpers.getField(scanScreen, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
