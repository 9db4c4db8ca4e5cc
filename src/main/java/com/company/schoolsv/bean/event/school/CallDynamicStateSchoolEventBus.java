/*
 * Event that carries one SchoolBean.RowsBean. The constructor fills it, the setter can replace it,
 * and a subscriber reads it back with getRowsBean.
 */
package com.company.schoolsv.bean.event.school;

import com.company.schoolsv.bean.SchoolBean;

public class CallDynamicStateSchoolEventBus {

    private SchoolBean.RowsBean rowsBean;

    public CallDynamicStateSchoolEventBus(SchoolBean.RowsBean rowsBean) {
        this.rowsBean = rowsBean;
    }

    public SchoolBean.RowsBean getRowsBean() {
        return rowsBean;
    }

    public void setRowsBean(SchoolBean.RowsBean rowsBean) {
        this.rowsBean = rowsBean;
    }
}
