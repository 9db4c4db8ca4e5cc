package com.company.schoolsv.bean;

import java.io.Serializable;

/**
 * One image of a banner or picture viewer; lists of it travel in Intents.
 */
public class BannerImageBean implements Serializable {
    private String imageRes;

    public BannerImageBean(String imageRes) {
        this.imageRes = imageRes;
    }

    public String getImageRes() { return imageRes; }
}
