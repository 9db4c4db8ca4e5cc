package com.company.schoolsv.bean.event;

import com.company.schoolsv.bean.DynamicStateBean;

/**
 * A post changed on its details screen; position is its row in the list that opened it.
 * (Not the field-less bean.event.updateData.DynamicStateUpdateEventBus, which asks for a reload.)
 */
public class DynamicStateUpdateEventBus {
    private DynamicStateBean.RowsBean rowsBean;
    private int position;

    public DynamicStateUpdateEventBus(DynamicStateBean.RowsBean rowsBean, int position) {
        this.rowsBean = rowsBean;
        this.position = position;
    }

    public DynamicStateBean.RowsBean getRowsBean() { return rowsBean; }
    public int getPosition() { return position; }
}
