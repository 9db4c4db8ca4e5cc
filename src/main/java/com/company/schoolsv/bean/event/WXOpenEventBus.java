package com.company.schoolsv.bean.event;

/**
 * The app was opened from a WeChat share of the given target type and id.
 */
public class WXOpenEventBus {
    private String type;
    private String id;

    public WXOpenEventBus(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() { return type; }
    public String getId() { return id; }
}
