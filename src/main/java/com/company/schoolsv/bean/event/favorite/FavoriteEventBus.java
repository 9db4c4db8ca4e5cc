/*
 * Event object holding only the favourited target's id, set once in the constructor.
 */
package com.company.schoolsv.bean.event.favorite;

/**
 * The current user favourited targetId.
 */
public class FavoriteEventBus {
    private String targetId;

    public FavoriteEventBus(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() { return targetId; }
}
