package com.company.schoolsv.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.UUID;

/**
 * Values the requests carry: the install id, the xiao_yuan digest and this device's address.
 */
public class HttpValueUtils {
    private static final String KEY_APPID = "appId";

    /**
     * The id of this install, kept in SPUtil. It is the device's ANDROID_ID when there is one (so it
     * comes back the same after SPUtil.clear), else a random UUID.
     */
    public static String getAppid(Context context) {
        String appid = SPUtil.getString(context, KEY_APPID, "");
        if (TextUtils.isEmpty(appid)) {
            appid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(appid)) {
                appid = UUID.randomUUID().toString().replace("-", "");
            }
            SPUtil.setString(context, KEY_APPID, appid);
        }
        return appid;
    }

    /** Lower-case hex MD5 of value (null counts as ""). */
    public static String getCookieMD5(Context context, String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first IPv4 address of an active, non-loopback interface; "" if there is none. */
    public static String getHttpIP(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
