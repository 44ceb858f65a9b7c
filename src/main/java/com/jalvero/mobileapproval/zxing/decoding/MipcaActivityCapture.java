/*
 * Scans a QR code from the camera preview and returns its text. onCreate builds a
 * MultiFormatReader limited to QR_CODE and waits for the preview surface. surfaceCreated then
 * opens the camera and asks for one preview frame. onPreviewFrame decodes that frame on a new
 * thread and, back on the UI thread, either finishes with the text or asks for the next frame
 * while the camera is still open, so frames are decoded one after another. closeCamera releases
 * the camera and nulls the field, which ends that loop.
 */
package com.jalvero.mobileapproval.zxing.decoding;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.jalvero.mobileapproval.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：相机预览，逐帧解码，扫到后以 "result" 返回文字（RESULT_OK）；返回键或相机不可用时
 * RESULT_CANCELED。
 */
public class MipcaActivityCapture extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    /**
     * Set in surfaceCreated and nulled by closeCamera; the UI-thread callback in onPreviewFrame
     * asks for another frame only while it is non-null.
     */
    private Camera camera;
    /**
     * Shared by every decode and reset after each one; a new frame is requested only after the
     * previous decode has answered.
     */
    private MultiFormatReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Limiting POSSIBLE_FORMATS to QR_CODE keeps the reader from trying its other barcode
        // formats on each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader = new MultiFormatReader();
        reader.setHints(hints);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        // The camera is opened only once the surface exists, in surfaceCreated, because the
        // preview needs a display holder.
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, so the next call throws and lands in the catch.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only the shown preview; the frame bytes passed to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            // A one-shot callback delivers a single frame; onPreviewFrame re-arms it after each
            // failed decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // 没有相机或没有权限
            closeCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The frame size is read here on the callback's thread because decode needs the width and
        // height to read the luminance plane at the start of the data.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        // 解码放到子线程，结果回到主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a frame with no readable code yields null.
                final String text = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            Intent intent = new Intent();
                            intent.putExtra("result", text);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
                        }
                    }
                });
            }
        }).start();
    }

    private String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame (left 0, top 0, full width and height) and is not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            // decodeWithState reuses the QR-only hints set in onCreate instead of setting them
            // again for each frame.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // A not-found, checksum or format failure is turned into null, which makes
            // onPreviewFrame ask for the next frame.
            return null;
        } finally {
            // Runs on success and failure alike, so no state from this frame carries over to the
            // next.
            reader.reset();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field stops the re-arm in onPreviewFrame and turns a second closeCamera
            // into a no-op.
            camera = null;
        }
    }
}
