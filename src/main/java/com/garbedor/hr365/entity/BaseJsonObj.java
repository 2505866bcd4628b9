/*
 * Holds the success flag and the raw entity text of one response; a reader checks isSuccess() and
 * then parses getEntityJson() into T itself.
 */
package com.garbedor.hr365.entity;

/**
 * The older response envelope {"success":bool,"entity":<json>} that MyJsonResponeHandler hands
 * over. The entity is kept as raw JSON text; T names what the caller parses it into.
 */
public class BaseJsonObj<T> {
    private boolean success;
    /**
     * Kept as text so one envelope class serves any entity shape; T appears in no field.
     */
    private String entity;

    /**
     * The entity as JSON text, for JSON.parseArray/parseObject.
     */
    public String getEntityJson() {
        return entity;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
