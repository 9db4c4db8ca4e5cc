package com.company.schoolsv.bean.event;

/**
 * The comment count of a post (id) is now total.
 */
public class DyCommentsTotalEventBus {
    private String id;
    private String total;

    public DyCommentsTotalEventBus(String id, String total) {
        this.id = id;
        this.total = total;
    }

    public String getId() { return id; }
    public String getTotal() { return total; }
}
