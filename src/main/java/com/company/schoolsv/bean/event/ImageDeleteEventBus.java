/*
 * EventBus message carrying the ImageBean to be removed from an image list.
 */
package com.company.schoolsv.bean.event;

import com.company.schoolsv.bean.ImageBean;

public class ImageDeleteEventBus {
    private ImageBean imageBean;

    public ImageDeleteEventBus(ImageBean imageBean) {
        this.imageBean = imageBean;
    }

    public ImageBean getImageBean() {
        return imageBean;
    }

    public void setImageBean(ImageBean imageBean) {
        this.imageBean = imageBean;
    }
}
