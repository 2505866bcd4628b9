/*
 * Immutable value built in code, not parsed: the constructor sets icon, name and type once, and
 * only getters follow. icon is a drawable resource id.
 */
package com.garbedor.hr365.entity;

/**
 * A target of the share panel: its icon (drawable id), its name and the share type it starts.
 */
public class ShowShare {
    private int icon;
    private String name;
    private int type;

    public ShowShare(int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
