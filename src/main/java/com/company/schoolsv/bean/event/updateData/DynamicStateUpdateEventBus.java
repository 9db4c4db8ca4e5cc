/*
 * Carries no data: its class alone is the signal that a subscriber checks for.
 */
package com.company.schoolsv.bean.event.updateData;

/**
 * @description:动态页面数据刷新
 */
public class DynamicStateUpdateEventBus {


    public DynamicStateUpdateEventBus() {

    }
}
