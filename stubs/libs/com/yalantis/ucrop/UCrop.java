// Stand-in for uCrop's com.yalantis.ucrop.UCrop (2.2.0 is pre-AndroidX and can't build beside androidx here): starts the crop screen and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Intent extras = new Intent();

    private UCrop(Uri source, Uri destination) {
        extras.putExtra(EXTRA_INPUT_URI, source);
        extras.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    /** Crops source into destination (JPEG). */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The result is center-cropped to x:y. */
    public UCrop withAspectRatio(float x, float y) {
        extras.putExtra(EXTRA_ASPECT_RATIO_X, x);
        extras.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The result is scaled down to fit width x height. */
    public UCrop withMaxResultSize(int width, int height) {
        extras.putExtra(EXTRA_MAX_SIZE_X, width);
        extras.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /** Starts UCropActivity; the activity gets REQUEST_CROP with RESULT_OK or RESULT_ERROR. */
    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(extras).setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
