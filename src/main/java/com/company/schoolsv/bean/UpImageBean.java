package com.company.schoolsv.bean;

/**
 * A post attachment waiting for upload: a local path or a remote URL, and whether it is a video.
 */
public class UpImageBean {
    private String path;
    private boolean isVideo;

    public UpImageBean(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }

    public String getPath() { return path; }
    public boolean isVideo() { return isVideo; }
}
