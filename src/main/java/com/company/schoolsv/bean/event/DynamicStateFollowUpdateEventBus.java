/*
 * EventBus message carrying one DynamicStateBean row whose follow state changed.
 */
package com.company.schoolsv.bean.event;

import com.company.schoolsv.bean.DynamicStateBean;

public class DynamicStateFollowUpdateEventBus {
    private DynamicStateBean.RowsBean rowsBean;

    public DynamicStateFollowUpdateEventBus(DynamicStateBean.RowsBean rowsBean) {
        this.rowsBean = rowsBean;
    }

    public DynamicStateBean.RowsBean getRowsBean() {
        return rowsBean;
    }

    public void setRowsBean(DynamicStateBean.RowsBean rowsBean) {
        this.rowsBean = rowsBean;
    }
}
