package com.company.schoolsv.bean.event.favorite;

/**
 * The current user removed targetId from the favourites.
 */
public class FavoriteCancelEventBus {
    private String targetId;

    public FavoriteCancelEventBus(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() { return targetId; }
}
