// Stand-in for the GDCompress image library's com.wgd.gdcp.gdcplibrary.GDCompressC (not served): compresses one image to JPEG with the platform's Bitmap.
package com.wgd.gdcp.gdcplibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts at once: on the calling thread when that is a worker, else on a new thread. The listener
 * is called on the main thread.
 */
public class GDCompressC {
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 80;
    /** The OnError code of every failure (the source can't be read or decoded, or the JPEG can't be written). */
    static final int ERROR = 1;

    public GDCompressC(Context context, final GDConfig config, final GDCompressImageListener listener) {
        start(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    compress(config);
                } catch (IOException | RuntimeException e) {
                    error = String.valueOf(e.getMessage());
                }
                final String err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) listener.OnSuccess(config.getSavePath());
                        else listener.OnError(ERROR, err);
                    }
                });
            }
        });
    }

    /** Runs work on the calling thread when that is a worker, else on a new thread. */
    static void start(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) new Thread(work, "gdcompress").start();
        else work.run();
    }

    /** Decodes the source file (turned upright), scales it down if asked and writes it as JPEG to the save path. */
    static void compress(GDConfig config) throws IOException {
        String src = config.getmPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(src, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        if (config.isChangeWH()) {
            while (longest / (opts.inSampleSize * 2) >= MAX_SIDE) opts.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(src, opts);
        if (bitmap == null) throw new IOException("cannot decode: " + src);
        Matrix m = new Matrix();
        int degrees = new ExifInterface(src).getRotationDegrees();
        if (degrees != 0) m.postRotate(degrees);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (config.isChangeWH() && side > MAX_SIDE) m.postScale(MAX_SIDE / (float) side, MAX_SIDE / (float) side);
        if (!m.isIdentity()) {
            Bitmap t = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (t != bitmap) bitmap.recycle();
            bitmap = t;
        }
        try (OutputStream os = new FileOutputStream(config.getSavePath())) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) throw new IOException("JPEG encoding failed");
        } finally {
            bitmap.recycle();
        }
    }

    private static Bitmap decode(String src, BitmapFactory.Options opts) throws IOException {
        // A stream, not decodeFile: the host JVM's decoder cannot reach a file's descriptor.
        try (InputStream in = new FileInputStream(src)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }
}
