/*
 * Bean for one designated hospital, filled from JSON, with its place held as a nested Location
 * object. Both classes are Serializable so that a Hospital can be passed whole as an Intent extra.
 * Java serialization requires every non-transient field to be serializable too, which is why
 * Location implements the interface.
 */
package com.garbedor.hr365.entity;

import java.io.Serializable;

/**
 * A hospital of the designated-hospital list.
 */
public class Hospital implements Serializable {
    private String name;
    private String address;
    /**
     * level and property are held as received text, not as codes.
     */
    private String level;
    private String property;
    private String telephone;
    /**
     * Null when the record has no location object at all.
     */
    private Location location;

    public String getAddress() {
        return address;
    }

    public String getLevel() {
        return level;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getProperty() {
        return property;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Where the hospital is; 0 latitude and longitude mean no known place.
     */
    public static class Location implements Serializable {
        /**
         * Both coordinates start at 0 when their key is absent, which then reads as no known
         * place.
         */
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
