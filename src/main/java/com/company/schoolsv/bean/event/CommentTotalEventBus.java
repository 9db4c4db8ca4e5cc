/*
 * EventBus message carrying a target id and its new total comment count.
 */
package com.company.schoolsv.bean.event;

public class CommentTotalEventBus {
    private String targetId; //动态id
    private int total;  //评论数量

    /**
     * The count is stored as given, with no range check.
     */
    public CommentTotalEventBus(String targetId, int totals) {
        this.targetId = targetId;
        this.total = totals;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
