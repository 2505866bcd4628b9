/*
 * Bean for one push registration, where type selects how topic is read; for type 2, topic holds
 * the alias rather than a topic name.
 */
package com.garbedor.hr365.entity;

/**
 * A push registration of the activated device; type 2 carries the alias in topic.
 */
public class PushToken {
    private int type;
    private String topic;

    public String getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }
}
