/*
 * Loads the image from the intent's data Uri, reduced and turned upright, and crops it once in
 * onCreate to a centred rectangle of the requested aspect, shrunk to the max size. Unreadable
 * images end at once with RESULT_UNREADABLE and the caller's lastRequestCode. Anything thrown
 * while loading or cropping ends with RESULT_ERROR and the throwable. Confirm writes the cropped
 * bitmap to the output Uri and returns RESULT_OK; cancel returns RESULT_CANCELED.
 */
package com.talmetro.ljlife.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.common.util.BitmapUtil;
import com.talmetro.ljlife.R;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the centre part of the source image in the requested aspect (the whole image without
 * one), scaled down to the max size, and saves it to the output Uri on the confirm button.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    /**
     * Longest side allowed after subsampling, which bounds the memory used by the decoded bitmap.
     */
    private static final int MAX_DECODE = 2048;

    private Uri output;
    private Bitmap cropped;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap src = decode(intent.getData());
            if (src == null) {
                Toast.makeText(this, R.string.crop_unreadable, Toast.LENGTH_SHORT).show();
                // Passes back the caller's lastRequestCode (0 when none was sent) so the caller
                // can reopen the same picker.
                setResult(Crop.RESULT_UNREADABLE, new Intent().putExtra(Crop.EXTRA_LAST_REQUEST,
                        intent.getIntExtra(Crop.EXTRA_LAST_REQUEST, 0)));
                finish();
                return;
            }
            // Missing extras read as 0, which turns off the aspect crop and the size limit.
            cropped = crop(src, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0), intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0),
                    intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
        } catch (Throwable e) {
            // Catches Throwable, so an OutOfMemoryError while decoding is also returned as
            // RESULT_ERROR instead of crashing.
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
            finish();
            return;
        }

        setContentView(R.layout.activity_crop_image);
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        btnOk = (Button) findViewById(R.id.btn_crop_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm button saves; every other click returns RESULT_CANCELED, and both paths
        // finish.
        if (v == btnOk) {
            save();
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void save() {
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(output);
            String name = output.getLastPathSegment();
            // A name ending in .png (any case) gives PNG; any other name, or none, gives JPEG.
            Bitmap.CompressFormat format = name != null && name.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // The quality of 90 affects JPEG only, because PNG compression is lossless.
            cropped.compress(format, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            // A failed save, for example a null output Uri or a stream that cannot be opened,
            // returns the exception under EXTRA_ERROR.
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        } finally {
            close(out);
        }
    }

    /**
     * Decodes at most MAX_DECODE pixels a side and turns it upright by its EXIF orientation;
     * null when the image can't be read.
     */
    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixel memory is allocated.
            opts.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            close(in);
            // Non-positive bounds mean the stream held no decodable image, and the result is null.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample size doubles until both sides fit. Example: 5000×3000 tries 1, then 2
            // (2500 is still over 2048), then 4, giving 1250×750.
            while (opts.outWidth / sample > MAX_DECODE || opts.outHeight / sample > MAX_DECODE) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            close(in);
            // Rotates the decoded bitmap by the EXIF angle so the crop works on the upright image.
            return BitmapUtil.recreateBitmap(readDegree(uri), bitmap);
        } catch (Exception e) {
            close(in);
            return null;
        }
    }

    private int readDegree(Uri uri) {
        InputStream in = null;
        try {
            ExifInterface exif;
            // File Uris are read through their path. Content Uris need the stream constructor,
            // which exists only from API 24, so older devices get 0 and no rotation.
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = getContentResolver().openInputStream(uri);
                exif = new ExifInterface(in);
            } else {
                return 0;
            }
            return BitmapUtil.readImageDegree(exif);
        } catch (Exception e) {
            // Unreadable EXIF counts as 0 degrees rather than failing the crop.
            return 0;
        } finally {
            close(in);
        }
    }

    static Bitmap crop(Bitmap src, int aspectX, int aspectY, int maxX, int maxY) {
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = h;
        if (aspectX > 0 && aspectY > 0) {
            // The longs keep the cross-multiplication from overflowing. Example: 4000×3000 at 1:1
            // has 4000 > 3000, so cw = 3000 and ch stays 3000.
            if ((long) w * aspectY > (long) h * aspectX) {
                cw = h * aspectX / aspectY;
            } else {
                ch = w * aspectY / aspectX;
            }
        }
        // Centres the crop; in that example the x offset is (4000−3000)/2 = 500 and the y offset
        // is 0.
        Bitmap result = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // Scales down only, by the smaller ratio so both limits hold. Example: 3000×3000 with a
        // 300×300 limit gives scale 0.1 and 300×300. Math.max keeps each side at least 1 pixel.
        if (maxX > 0 && maxY > 0 && (cw > maxX || ch > maxY)) {
            float scale = Math.min((float) maxX / cw, (float) maxY / ch);
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(cw * scale)),
                    Math.max(1, Math.round(ch * scale)), true);
        }
        return result;
    }

    /**
     * Close failures are ignored, since the data has already been read or written by then.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
