// Stand-in for the GDCompress image library's com.wgd.gdcp.gdcplibrary.GDCompressC (not served): compresses one image to JPEG with the platform's Bitmap.
package com.wgd.gdcp.gdcplibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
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
    /** OnError codes: the source can't be read or decoded / the JPEG can't be written. */
    static final int ERROR_READ = 1, ERROR_WRITE = 2;

    public GDCompressC(final Context context, final GDConfig config, final GDCompressImageListener listener) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                String error = null;
                int code = 0;
                try {
                    compress(context, config);
                } catch (IOException | RuntimeException e) {
                    code = e instanceof WriteException ? ERROR_WRITE : ERROR_READ;
                    error = String.valueOf(e.getMessage());
                }
                final int c = code;
                final String err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) listener.OnSuccess(config.getSavePath());
                        else listener.OnError(c, err);
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) new Thread(work, "gdcompress").start();
        else work.run();
    }

    static final class WriteException extends IOException {
        WriteException(String message) {
            super(message);
        }
    }

    /** Decodes the source (turned upright), scales it down if asked and writes it as JPEG to the save path. */
    static void compress(Context context, GDConfig config) throws IOException {
        String src = config.getmPath();
        if (src == null || config.getSavePath() == null) throw new IOException("no source or save path");
        if (!src.startsWith("content:") && !new File(src).isFile()) throw new IOException("no such file: " + src);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + src);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        if (config.isChangeWH()) {
            while (longest / (opts.inSampleSize * 2) >= MAX_SIDE) opts.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(context, src, opts);
        if (bitmap == null) throw new IOException("cannot decode: " + src);
        Matrix m = new Matrix();
        int degrees = rotation(src);
        if (degrees != 0) m.postRotate(degrees);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (config.isChangeWH() && side > MAX_SIDE) m.postScale(MAX_SIDE / (float) side, MAX_SIDE / (float) side);
        if (!m.isIdentity()) {
            Bitmap t = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (t != bitmap) bitmap.recycle();
            bitmap = t;
        }
        File out = new File(config.getSavePath());
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) throw new WriteException("JPEG encoding failed");
        } catch (WriteException e) {
            throw e;
        } catch (IOException e) {
            throw new WriteException("cannot write " + out + ": " + e.getMessage());
        } finally {
            bitmap.recycle();
        }
    }

    private static Bitmap decode(Context context, String src, BitmapFactory.Options opts) throws IOException {
        // A stream, not decodeFile: the host JVM's decoder cannot reach a file's descriptor.
        try (InputStream in = src.startsWith("content:") ? context.getContentResolver().openInputStream(Uri.parse(src)) : new FileInputStream(src)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }

    private static int rotation(String src) {
        if (src.startsWith("content:")) return 0;
        try {
            switch (new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
