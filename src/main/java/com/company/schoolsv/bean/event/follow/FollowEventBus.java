/*
 * Event object holding only the followed user's id, set once in the constructor.
 */
package com.company.schoolsv.bean.event.follow;

/**
 * The current user followed userId.
 */
public class FollowEventBus {
    private String userId;

    public FollowEventBus(String userId) {
        this.userId = userId;
    }

    public String getUserId() { return userId; }
}
