package com.company.schoolsv.bean.event;

/**
 * The current user now follows (follow true) or no longer follows userId.
 */
public class UserFollowEventBus {
    private String userId;
    private boolean follow;

    public UserFollowEventBus(String userId, boolean follow) {
        this.userId = userId;
        this.follow = follow;
    }

    public String getUserId() { return userId; }
    public boolean isFollow() { return follow; }
}
