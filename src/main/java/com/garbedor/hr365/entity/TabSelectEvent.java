/*
 * Immutable event holding the bottom-tab index fixed at construction; the receiver reads it with
 * getIndex.
 */
package com.garbedor.hr365.entity;

/**
 * Asks the main screen to select the bottom tab at index.
 */
public class TabSelectEvent {
    private int index;

    public TabSelectEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
