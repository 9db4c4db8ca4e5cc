/*
 * Carries no data: its class alone is the signal that a subscriber checks for.
 */
package com.company.schoolsv.bean.event.updateData;

/**
 * @description:我的界面刷新
 */
public class MyUpdateEventBus {


    public MyUpdateEventBus() {

    }
}
