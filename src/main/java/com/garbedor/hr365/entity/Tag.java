/*
 * Bean with one name; it is Serializable so that a Faq holding a tag list can itself be
 * serialized.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;

/**
 * A label on an article, FAQ or question; only its name is shown.
 */
public class Tag implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
