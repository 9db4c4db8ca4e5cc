// Stand-in for uCrop's com.yalantis.ucrop.UCropActivity (2.2.0 is pre-AndroidX): crops without a UI, center crop to the aspect ratio, then finishes.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the source (turned upright by its EXIF orientation), crops the largest centered area of
 * the asked aspect ratio, scales it down to the max size and writes it as JPEG to the destination.
 * Finishes with RESULT_OK and the output Uri, or UCrop.RESULT_ERROR with the Throwable.
 */
public class UCropActivity extends Activity {
    private static final int QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        final Intent in = getIntent();
        // The crop starts as soon as the activity is created, with no chance to move, zoom or
        // confirm the frame. uCrop's own screen waits for the user to do that before it writes a
        // result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent();
                int code;
                try {
                    Uri out = crop(in);
                    // Only the output Uri goes back. uCrop's own activity also puts more details
                    // of the finished crop in the result intent, which this stub leaves out.
                    result.putExtra(UCrop.EXTRA_OUTPUT_URI, out);
                    code = RESULT_OK;
                } catch (Throwable t) {
                    result.putExtra(UCrop.EXTRA_ERROR, t);
                    code = UCrop.RESULT_ERROR;
                }
                final int resultCode = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(resultCode, result);
                        finish();
                    }
                });
            }
        }, "ucrop").start();
    }

    private Uri crop(Intent in) throws IOException {
        Uri src = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri dst = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxW = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), maxH = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + src);
        int degrees = rotation(src);
        boolean swap = degrees == 90 || degrees == 270;
        int rw = swap ? bounds.outHeight : bounds.outWidth, rh = swap ? bounds.outWidth : bounds.outHeight;

        // crop size in upright source pixels
        float cw = rw, ch = rh;
        if (ax > 0 && ay > 0) {
            float ratio = ax / ay;
            if (rw / (float) rh > ratio) cw = rh * ratio;
            else ch = rw / ratio;
        }
        float scale = 1f;
        if (maxW > 0) scale = Math.min(scale, maxW / cw);
        if (maxH > 0) scale = Math.min(scale, maxH / ch);
        int targetW = Math.max(1, Math.round(cw * scale)), targetH = Math.max(1, Math.round(ch * scale));

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (opts.inSampleSize * 2 <= 1f / scale) opts.inSampleSize *= 2;
        Bitmap decoded = decode(src, opts);
        if (decoded == null) throw new IOException("cannot decode " + src);

        // the decoded bitmap is sampled and not yet upright: map the centered crop back onto it
        float f = (swap ? decoded.getHeight() : decoded.getWidth()) / (float) rw;
        int dw = Math.max(1, Math.min(Math.round((swap ? ch : cw) * f), decoded.getWidth()));
        int dh = Math.max(1, Math.min(Math.round((swap ? cw : ch) * f), decoded.getHeight()));
        int x = (decoded.getWidth() - dw) / 2, y = (decoded.getHeight() - dh) / 2;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        float s = targetW / (float) (swap ? dh : dw);
        m.postScale(s, s);
        Bitmap cropped = Bitmap.createBitmap(decoded, x, y, dw, dh, m, true);
        try (OutputStream os = "file".equals(dst.getScheme()) ? new FileOutputStream(dst.getPath())
                : getContentResolver().openOutputStream(dst)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) throw new IOException("JPEG encoding failed");
        } finally {
            if (cropped != decoded) cropped.recycle();
            decoded.recycle();
        }
        return dst;
    }

    private InputStream open(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
        try (InputStream is = open(uri)) {
            return BitmapFactory.decodeStream(is, null, opts);
        }
    }

    private int rotation(Uri uri) throws IOException {
        try (InputStream is = open(uri)) {
            return new ExifInterface(is).getRotationDegrees();
        }
    }
}
