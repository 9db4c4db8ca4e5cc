package com.company.schoolsv.bean.event;

/**
 * The number of users who liked the shown target.
 */
public class StarTotalEventBus {
    private int total;

    public StarTotalEventBus(int total) {
        this.total = total;
    }

    public int getTotal() { return total; }
}
