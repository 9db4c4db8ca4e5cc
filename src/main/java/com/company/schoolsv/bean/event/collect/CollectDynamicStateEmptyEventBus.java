/*
 * Carries no data: its class alone is the signal that a subscriber checks for.
 */
package com.company.schoolsv.bean.event.collect;

/**
 * @description:收藏的动态为空的event
 */
public class CollectDynamicStateEmptyEventBus {


    public CollectDynamicStateEmptyEventBus() {

    }
}
