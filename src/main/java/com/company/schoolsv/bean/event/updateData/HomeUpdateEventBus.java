/*
 * Carries no data: its class alone is the signal that a subscriber checks for.
 */
package com.company.schoolsv.bean.event.updateData;

public class HomeUpdateEventBus {


    public HomeUpdateEventBus() {

    }
}
