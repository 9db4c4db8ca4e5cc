// Stand-in for the GDCompress image library's com.wgd.gdcp.gdcplibrary.GDCompressImageS (not served): compresses several images to JPEG.
package com.wgd.gdcp.gdcplibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts at once, like GDCompressC. On the main thread afterwards: OnSuccess with the written images
 * (if any), then OnError with the failed ones (if any).
 */
public class GDCompressImageS {
    public GDCompressImageS(Context context, final List<GDImageBean> images, final GDCompressImageSListener listener) {
        GDCompressC.start(new Runnable() {
            @Override
            public void run() {
                final List<GDImageBean> done = new ArrayList<>();
                final List<GDImageBean> failed = new ArrayList<>();
                for (GDImageBean image : images) {
                    try {
                        GDCompressC.compress(image.getmGDConfig());
                        done.add(image);
                    } catch (IOException | RuntimeException e) {
                        failed.add(image);
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!done.isEmpty() || failed.isEmpty()) listener.OnSuccess(done);
                        if (!failed.isEmpty()) listener.OnError(failed);
                    }
                });
            }
        });
    }
}
