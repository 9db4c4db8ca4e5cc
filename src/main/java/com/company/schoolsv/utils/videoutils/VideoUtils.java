/*
 * Makes cover pictures for local videos. createVideoThumbnail reads the first frame and the
 * duration on a new thread, scales the frame by kind and hands the outcome to the main thread,
 * where the callback gets either result or error. saveBitmapFilePath can then store such a bitmap
 * as a JPEG in the cache folder.
 */
package com.company.schoolsv.utils.videoutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Cover pictures of local videos.
 */
public class VideoUtils {

    public interface CallBack {
        /** bitmap: the cover; filePath: the video; duration: its length in ms (0 if unknown). */
        void result(Bitmap bitmap, String filePath, long duration);

        /**
         * error: the exception's message (the text "null" when it has none), or "no frame in"
         * followed by the path.
         */
        void error(String error);
    }

    /**
     * Takes the video's first frame on a background thread, scaled to fit 512 px for
     * MediaStore.Images.Thumbnails.MINI_KIND (1) or 96 px for MICRO_KIND (3); any other kind
     * keeps the frame's size. The callback runs on the main thread.
     */
    public static void createVideoThumbnail(final String filePath, final int kind, final CallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // A new retriever for each call, released in finally whatever happens; an
                // exception from release is ignored.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;
                long duration = 0;
                String error = null;
                try {
                    retriever.setDataSource(filePath);
                    // OPTION_CLOSEST_SYNC takes the key frame nearest to time 0, the start of the
                    // video.
                    bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // If the duration cannot be parsed, the error is set but a frame already read
                    // is kept, so the callback still gets result, with duration 0.
                    duration = d == null ? 0 : Long.parseLong(d);
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // A null frame without an exception still ends in error().
                if (bitmap == null && error == null) {
                    error = "no frame in " + filePath;
                }
                // Scaling happens here, off the main thread.
                final Bitmap cover = bitmap == null ? null : scale(bitmap, kind);
                final long length = duration;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cover == null) {
                            callBack.error(message);
                        } else {
                            callBack.result(cover, filePath, length);
                        }
                    }
                });
            }
        }.start();
    }

    /** Writes the bitmap as a JPEG in the cache folder and returns its path; "" if it fails. */
    public static String saveBitmapFilePath(Context context, Bitmap bitmap) {
        // Each call writes a new file named by the current time in ms.
        File file = new File(context.getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Bitmap scale(Bitmap bitmap, int kind) {
        int max = kind == MediaStore.Images.Thumbnails.MINI_KIND ? 512
                : kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 96 : 0;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A frame already within the limit is returned unchanged, so no kind ever enlarges a
        // frame.
        if (max == 0 || longest <= max) {
            return bitmap;
        }
        float f = (float) max / longest;
        // E.g. a 1920x1080 frame for MINI_KIND: f = 512/1920, giving 512x288.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
                Math.max(1, Math.round(bitmap.getHeight() * f)), true);
    }
}
