// Stand-in for the GDCompress image library's com.wgd.gdcp.gdcplibrary.GDImageBean (not served): one image of a batch.
package com.wgd.gdcp.gdcplibrary;

public class GDImageBean {
    private final GDConfig mGDConfig;

    public GDImageBean(GDConfig config) {
        this.mGDConfig = config;
    }

    public GDConfig getmGDConfig() {
        return mGDConfig;
    }
}
