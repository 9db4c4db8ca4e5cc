/*
 * Turns a numeric distance string into a label: "" stays "", "1534.7" gives "1.5KM" (1534/1000),
 * "820.3" gives "820m", and text without "." just gets "m" appended.
 */
package com.company.schoolsv.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class AddressUtils {
    public static String getDistance(String distance) {
        if (TextUtils.isEmpty(distance)) {
            return "";
        }
        String dis;
        if (distance.contains(".")) {
            dis = distance.substring(0, distance.indexOf("."));
            if (Integer.parseInt(dis) < 1000) {
                dis += "m";
            } else {
                // Only the digits before the point are used.
                dis = new DecimalFormat("0.0").format(Integer.parseInt(dis) / 1000f) + "KM";
            }
        } else {
            dis = distance + "m";
        }
        return dis;
    }

}
