package com.company.schoolsv.bean.event;

/**
 * Something of mine of the given type was published or edited; its list reloads.
 */
public class MyPublicRefEventBus {
    private String type;

    public MyPublicRefEventBus(String type) {
        this.type = type;
    }

    public String getType() { return type; }
}
