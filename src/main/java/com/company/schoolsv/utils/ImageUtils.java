package com.company.schoolsv.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for photos, object names for uploads, and file paths of picked media.
 */
public class ImageUtils {

    /**
     * A new, not yet written file for a camera photo, in the app's external Pictures folder
     * (internal files folder if there is no external storage). The FileProvider's paths must cover it.
     */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "JPEG_" + stamp + ".jpg");
    }

    /**
     * The object name of an upload: "{type}/{yyyyMMdd}/{userId}_{millis}{index}.{jpg|mp4}", e.g.
     * "image/20240501/15_1714550000000_2.jpg". type is "image" or "video"; index tells apart
     * the files of one batch ("" for a single file).
     */
    public static String createPath(Context context, String type, String index) {
        String userId = SPUtil.getString(context, "userId", "");
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        StringBuilder sb = new StringBuilder(type).append('/').append(day).append('/');
        if (!TextUtils.isEmpty(userId)) {
            sb.append(userId).append('_');
        }
        sb.append(System.currentTimeMillis());
        if (!TextUtils.isEmpty(index)) {
            sb.append('_').append(index);
        }
        return sb.append("video".equals(type) ? ".mp4" : ".jpg").toString();
    }

    /**
     * The file path behind a picked uri: the path of a file uri, the media store's DATA column of
     * a content uri, else a copy of the content in the cache folder. "" if it cannot be read.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = column < 0 ? null : cursor.getString(column);
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            copy.delete();
            return "";
        }
    }
}
