/*
 * Describes one item in an image list: a picture or video path, an optional playback path for
 * videos, and a flag marking an add entry.
 */
package com.company.schoolsv.bean;

public class ImageBean {
    /**
     * Defaults to true, so new ImageBean() and new ImageBean(true) both create an add entry; isAdd
     * must be cleared for a real image.
     */
    private boolean isAdd = true;
    private String path;
    private boolean isVideo = false;
    private String playPath;

    public ImageBean() {
    }

    public ImageBean(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public ImageBean(boolean isAdd, String path) {
        this.isAdd = isAdd;
        this.path = path;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getPlayPath() {
        return playPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
