/*
 * Shares a web page to WeChat in two steps. A new thread downloads and shrinks the thumbnail, then
 * the main thread builds the message, cuts title and description to the SDK's limits and sends it
 * through BaseApplication.newIns.api. A missing or unusable picture only drops the thumbnail; the
 * page is still shared.
 */
package com.company.schoolsv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.company.schoolsv.base.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sharing a web page to WeChat through BaseApplication.newIns.api.
 */
public class ShareUtils {
    /**
     * Longest side of the thumbnail in pixels; smaller pictures are never enlarged.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Shares url with title and description; the picture at imageUrl (fetched off the main thread)
     * becomes the thumbnail when it can be read. shareType 0 = a chat (WXSceneSession),
     * 1 = Moments (WXSceneTimeline).
     */
    public static void shareWeb(Context context, final String url, final String imageUrl, final String title,
                                final String description, final int shareType) {
        // The picture is fetched on this thread because network access on the main thread throws
        // on Android.
        new Thread() {
            @Override
            public void run() {
                final byte[] thumb = thumbData(imageUrl);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
                        msg.title = cut(title, WXMediaMessage.TITLE_LENGTH_LIMIT);
                        msg.description = cut(description, WXMediaMessage.DESCRIPTION_LENGTH_LIMIT);
                        msg.thumbData = thumb;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage" + System.currentTimeMillis();
                        req.message = msg;
                        // Any shareType other than 1, an unknown value included, goes to a chat.
                        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                        BaseApplication.newIns.api.sendReq(req);
                    }
                });
            }
        }.start();
    }

    /**
     * Null becomes "", and longer text is cut to its first limit chars, since the SDK caps the
     * length of title and description.
     */
    private static String cut(String text, int limit) {
        if (text == null) {
            return "";
        }
        return text.length() > limit ? text.substring(0, limit) : text;
    }

    /** JPEG bytes of the picture scaled to fit 150 px, or null if it cannot be fetched or decoded. */
    private static byte[] thumbData(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The connection is closed in finally, whether decoding worked or not.
                connection.disconnect();
            }
            if (bitmap == null) {
                return null;
            }
            // E.g. 600x300 gives scale 150/600 = 0.25, so 150x75; a 100x80 picture keeps scale 1
            // and its size.
            float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // Math.max keeps each side at least 1 px; e.g. 3000x8 at scale 0.05 would otherwise
            // round its height to 0.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            byte[] data = out.toByteArray();
            // A JPEG above the SDK's thumbnail size limit is dropped, so the share goes out
            // without a picture rather than failing.
            return data.length > WXMediaMessage.THUMB_LENGTH_LIMIT ? null : data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
