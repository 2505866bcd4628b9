/*
 * The two constructors give the two forms: new CloseActivity() leaves name null for all screens,
 * and new CloseActivity(className) targets one screen.
 */
package com.garbedor.hr365.entity.msgevent;

/**
 * Asks open screens to close. Without a name every receiver closes; with one, a receiver that
 * checks it closes only when the name is its own class name.
 */
public class CloseActivity {
    private String name;

    public CloseActivity() {
    }

    public CloseActivity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
