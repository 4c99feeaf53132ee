/*
 * Builds intents for picking an image from the album or the camera, and for cropping it in
 * CropImageActivity. The builder methods add aspect, max-size and output extras to one intent, and
 * start launches it with REQUEST_CROP. The static helpers read the output Uri or the error back
 * out of the returned intent.
 */
package com.talmetro.ljlife.ui.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Picks an image (album 9162, camera 9163) and crops it in CropImageActivity (6709). The crop
 * answers RESULT_OK with the output Uri, 404 with an error, or 403 when the image can't be read,
 * with "lastRequestCode" so the caller can pick again.
 */
public class Crop {
    /**
     * The three request codes let onActivityResult tell the album, camera and crop answers apart.
     */
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CAMERA = 9163;
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    /**
     * Returned when the source image cannot be decoded; the result also carries EXTRA_LAST_REQUEST
     * so the caller knows which picker to open again.
     */
    public static final int RESULT_UNREADABLE = 403;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_LAST_REQUEST = "lastRequestCode";

    /**
     * Carries the source Uri as its data, plus every extra set through the builder methods, until
     * start hands it to CropImageActivity.
     */
    private Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        // Without this extra, CropImageActivity has no target, and saving ends with RESULT_ERROR.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /**
     * Both values must be above 0 for the crop to apply the aspect; otherwise the whole image is
     * kept.
     */
    public Crop withAspect(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public Crop asSquare() {
        return withAspect(1, 1);
    }

    /**
     * Both values must be above 0; the crop then shrinks the image to fit inside width by height,
     * keeping its proportions.
     */
    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    /**
     * lastRequestCode (9162 or 9163) comes back with a 403 result.
     */
    public void start(Activity activity, int lastRequestCode) {
        cropIntent.setClass(activity, CropImageActivity.class);
        cropIntent.putExtra(EXTRA_LAST_REQUEST, lastRequestCode);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * Sets no lastRequestCode, so a 403 result started this way carries 0.
     */
    public void start(Context context, Fragment fragment) {
        cropIntent.setClass(context, CropImageActivity.class);
        fragment.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * Reads the Uri that CropImageActivity put under EXTRA_OUTPUT with RESULT_OK.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Reads the Throwable that CropImageActivity put under "error" with a 404 result.
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static void pickImageFromFile(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    public static void pickImageFromFile(Fragment fragment) {
        fragment.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    /**
     * The caller supplies where the photo is written; that Uri is later the crop source.
     */
    public static void picImageFromCamera(Activity activity, Uri output) {
        activity.startActivityForResult(cameraIntent(activity, output), REQUEST_CAMERA);
    }

    public static void picImageFromCamera(Fragment fragment, Uri output) {
        fragment.startActivityForResult(cameraIntent(fragment.getActivity(), output), REQUEST_CAMERA);
    }

    private static Intent pickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The camera app writes to output; since API 24 a file Uri is handed over through the app's
     * FileProvider.
     */
    private static Intent cameraIntent(Context context, Uri output) {
        // Only file Uris are converted. The authority is the package name plus ".fileprovider",
        // which must match the provider declared by the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(output.getScheme())) {
            output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    new File(output.getPath()));
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Grants the camera app read and write access to a content Uri it could not otherwise
        // open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
