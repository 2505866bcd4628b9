/*
 * Serializable holder built directly from an org.json JSONObject. The constructor copies the
 * optional string keys call, address, subject and message into fields of the same names, and
 * setters can overwrite them later.
 */
package com.dravivex.hr.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad body
 */
public class AdBody implements Serializable {

    /**
     * With a fixed serialVersionUID, Java serialization compares against this value instead of one
     * computed from the class layout.
     */
    private static final long serialVersionUID = 2554936385130495526L;

    private String call;

    private String address;

    private String subject;

    private String message;

    public AdBody(JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field null rather than reaching getString.
        if(!json.isNull("call"))
            this.call=json.getString("call");
        if(!json.isNull("address"))
            this.address=json.getString("address");
        if(!json.isNull("subject"))
            this.subject=json.getString("subject");
        if(!json.isNull("message"))
            this.message=json.getString("message");
    }

    public String getAddress() {
        return address;
    }

    public String getCall() {
        return call;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

}
