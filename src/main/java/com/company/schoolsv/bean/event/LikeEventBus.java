package com.company.schoolsv.bean.event;

/**
 * The follow state of the liker at position changed.
 */
public class LikeEventBus {
    private int position;

    public LikeEventBus(int position) {
        this.position = position;
    }

    public int getPosition() { return position; }
}
