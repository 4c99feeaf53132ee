/*
 * Scans QR codes from the back camera's preview and from images picked in the album. Frames are
 * requested one at a time: each is decoded on the qr-decode HandlerThread. A miss re-arms the next
 * one-shot callback from the main thread, and a hit is sent to mHandler as message 300. showResult
 * then sets scanned, closes the camera and shows the text in a dialog that finishes the activity.
 * The camera opens once the surface exists and CAMERA permission is granted, whichever of
 * onResume, surfaceCreated or the permission callback comes last.
 */
package com.talmetro.ljlife.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.app.common.util.BitmapUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.crop.MediaFileTools;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: decodes camera preview frames, or an album image through ScanImageRunnable, and
 * shows the decoded text.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * Path of the picked album image, set from the returned Uri in onActivityResult just before
     * ScanImageRunnable starts.
     */
    String photo_path;
    /**
     * Main-looper handler through which decoding threads report. In message 300, obj holds the
     * decoded text for showResult; message 303 only shows the not-found toast.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 300) {
                showResult((String) msg.obj);
            } else if (msg.what == 303) {
                Toast.makeText(MipcaActivityCapture.this, R.string.scan_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Hints shared by camera and album decoding: QR codes only, UTF-8 text, and TRY_HARDER for a
     * slower, more thorough search.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private SurfaceHolder holder;
    private boolean hasSurface;
    /**
     * Set once a result is shown. After that, openCamera refuses and no further frame callback is
     * armed.
     */
    private boolean scanned;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Decoding runs on this thread so the main thread stays responsive; quitting it in onDestroy
     * drops any decode tasks still queued.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        setContentView(R.layout.activity_capture);
        findViewById(R.id.btn_scan_album).setOnClickListener(this);

        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        // Asks only when the permission is missing. The answer arrives in
        // onRequestPermissionsResult, which opens the camera if the surface already exists.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceCreated is not called again when the surface outlives a pause, so the camera is
        // reopened here.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause; onResume or surfaceCreated opens it again.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera();
                }
            } else {
                Toast.makeText(this, R.string.scan_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openCamera() {
        // Early return when the camera is already open, a result was shown or permission is
        // missing, so calls from the three callers never open it twice.
        if (camera != null || scanned || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            Toast.makeText(this, R.string.scan_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Falls back to camera 0 when no camera faces back.
        int id = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        // Reloads info for the chosen id, because when nothing matched, the loop leaves info
        // describing the last camera it checked.
        Camera.getCameraInfo(id, info);
        try {
            camera = Camera.open(id);
            // getRotation gives 0 to 3, so degrees is 0, 90, 180 or 270.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras are mirrored. For example, orientation 270 in portrait (degrees
                // 0): (270+0)%360 = 270, and (360-270)%360 = 90.
                camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
            } else {
                // Example: a back sensor at 90 with the device in landscape (degrees 90) gives
                // (90-90+360)%360 = 0.
                camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            }
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // Kept so the luminance source is built with the same width and height as the preview
            // frame buffer.
            previewSize = params.getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // A one-shot callback delivers a single frame, and the next is requested only after
            // that frame has been decoded, so frames never pile up on the decode thread.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Releases a camera that opened but could not be configured.
            closeCamera();
            Toast.makeText(this, R.string.scan_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Read on the main thread into a final local so the decode task uses the size in effect
        // for this frame.
        final Camera.Size size = previewSize;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                if (result != null) {
                    mHandler.obtainMessage(300, result.getText()).sendToTarget();
                } else {
                    // A miss re-arms on the main thread, and only while the camera is open and no
                    // result has been shown; closing the camera therefore ends the loop.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (camera != null && !scanned) {
                                camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Any decoding exception, including the one thrown when no code is found, becomes null, so
     * callers only test for a result.
     */
    private Result decode(LuminanceSource source) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes the QR code in the image file at path, read scaled down towards 1024 pixels a side;
     * null when there is none.
     */
    Result scanningImage(String path) {
        if (path == null) {
            return null;
        }
        // A reduced bitmap keeps the pixel array small: near 1024×1024 it is about a million ints
        // instead of one per full-size pixel.
        Bitmap bitmap = BitmapUtil.getSmallBitmap(path, 1024, 1024);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    @Override
    public void onClick(View v) {
        // The album button is the only view given this listener.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data starts a scan; a cancelled picker changes
        // nothing.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            photo_path = MediaFileTools.getPath(this, data.getData());
            new Thread(new ScanImageRunnable(this)).start();
        }
    }

    private void showResult(String text) {
        // Ignores a second result, such as a camera hit that arrives after an album hit, and a
        // result for an activity that is finishing.
        if (scanned || isFinishing()) {
            return;
        }
        scanned = true;
        closeCamera();
        // The dialog cannot be cancelled, so the only way out is confirm, which finishes the
        // activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.scan_result)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
