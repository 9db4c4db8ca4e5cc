/*
 * Event that pairs a list position with the MyVideoBean.RowsBean found at that position.
 */
package com.company.schoolsv.bean.event.video;

import com.company.schoolsv.bean.MyVideoBean;

/**
 * @description: 删除视频event
 */
public class VideoRemoveEventBus {


    /**
     * Stored exactly as given, with no range check, so the receiver must match it against its own
     * list.
     */
    private int position ;
    private MyVideoBean.RowsBean rowsBean;

    public VideoRemoveEventBus(int position, MyVideoBean.RowsBean rowsBean) {
        this.position = position;
        this.rowsBean = rowsBean;

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MyVideoBean.RowsBean getRowsBean() {
        return rowsBean;
    }

    public void setRowsBean(MyVideoBean.RowsBean rowsBean) {
        this.rowsBean = rowsBean;
    }
}
