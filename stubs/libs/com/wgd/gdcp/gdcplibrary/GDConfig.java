// Stand-in for the GDCompress image library's com.wgd.gdcp.gdcplibrary.GDConfig (not served): what to compress and where to.
package com.wgd.gdcp.gdcplibrary;

public class GDConfig {
    private String mPath;
    private String savePath;
    private boolean changeWH;

    /** The source image: a file path (or a content:// URI). */
    public GDConfig setmPath(String mPath) {
        this.mPath = mPath;
        return this;
    }

    public String getmPath() {
        return mPath;
    }

    /** Where the JPEG is written. */
    public GDConfig setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    /** Whether the image is also scaled down (longest side at most 1280 px). */
    public GDConfig setChangeWH(boolean changeWH) {
        this.changeWH = changeWH;
        return this;
    }

    public boolean isChangeWH() {
        return changeWH;
    }
}
