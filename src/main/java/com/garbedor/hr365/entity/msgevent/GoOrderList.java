/*
 * Singleton event with a private constructor; callers post getInstance(), the one shared object.
 */
package com.garbedor.hr365.entity.msgevent;

/**
 * Asks for the order list once an order has been made. Carries no data, so one instance serves
 * every post.
 */
public class GoOrderList {
    private static final GoOrderList INSTANCE = new GoOrderList();

    private GoOrderList() {
    }

    public static GoOrderList getInstance() {
        return INSTANCE;
    }
}
