// Stand-in for the GDCompress image library's com.wgd.gdcp.gdcplibrary.GDCompressImageSListener (not served): result of a batch.
package com.wgd.gdcp.gdcplibrary;

import java.util.List;

public interface GDCompressImageSListener {
    /** The images that were written, in the given order. */
    void OnSuccess(List<GDImageBean> list);

    /** The images that could not be compressed. */
    void OnError(List<GDImageBean> list);
}
