// Stand-in for the GDCompress image library's com.wgd.gdcp.gdcplibrary.GDCompressImageListener (not served): result of one compression.
package com.wgd.gdcp.gdcplibrary;

public interface GDCompressImageListener {
    /** The path of the written JPEG (the config's save path). */
    void OnSuccess(String path);

    void OnError(int code, String error);
}
