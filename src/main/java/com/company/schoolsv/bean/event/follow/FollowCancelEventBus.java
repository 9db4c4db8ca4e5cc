package com.company.schoolsv.bean.event.follow;

/**
 * The current user stopped following userId.
 */
public class FollowCancelEventBus {
    private String userId;

    public FollowCancelEventBus(String userId) {
        this.userId = userId;
    }

    public String getUserId() { return userId; }
}
