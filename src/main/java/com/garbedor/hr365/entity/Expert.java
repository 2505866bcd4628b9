/*
 * Bean that fastjson fills from an expert record: the two snake_case keys are bound to camel-case
 * fields through @JSONField, and the rest match by name. A Question carries one of these as its
 * expert.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An expert who answers questions.
 */
public class Expert {
    private int id;
    private String name;
    private String description;
    private String icon;
    private int level;
    /**
     * Read from the "last_conversation_id" key and held as a String, unlike the numeric id.
     */
    @JSONField(name = "last_conversation_id")
    private String lastConversationId;
    /**
     * Read from "user_avatar"; it is a separate field from icon, which maps by its own name.
     */
    @JSONField(name = "user_avatar")
    private String userAvatar;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getLastConversationId() {
        return lastConversationId;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastConversationId(String lastConversationId) {
        this.lastConversationId = lastConversationId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
