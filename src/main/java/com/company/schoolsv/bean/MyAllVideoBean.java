/*
 * Groups MyVideoBean rows under one date string so that videos can be listed by day.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyAllVideoBean extends BaseData implements Serializable {
    /**
     * Starts as an empty list and an empty date, so the getters return non-null values unless null
     * is passed to a constructor or setter.
     */
    private List<MyVideoBean.RowsBean> childData = new ArrayList<>();
    private String date = "";

    public MyAllVideoBean() {

    }

    public MyAllVideoBean(String date, List<MyVideoBean.RowsBean> childData) {
        this.date = date;
        this.childData = childData;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<MyVideoBean.RowsBean> getChildData() {
        return childData;
    }

    public void setChildData(List<MyVideoBean.RowsBean> childData) {
        this.childData = childData;
    }
}
