/*
 * Holds one year and month with a list of Detail rows, each pairing a type name and base with
 * companyCnt and myCnt values. It has no JSON annotations; fields are filled through setters.
 */
package com.garbedor.hr365.entity;

import java.util.ArrayList;
import java.util.List;

public class SsQueryResult {
    private int month;
    private int year;
    /**
     * Starts as an empty list so getDetails returns non-null until setDetails replaces it,
     * possibly with null.
     */
    private List<Detail> details = new ArrayList<SsQueryResult.Detail>();

    public List<Detail> getDetails() {
        return details;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Static nested, so rows can be created without an SsQueryResult; base is a string while the
     * two counts are doubles.
     */
    public static class Detail {
        private String base;
        private double companyCnt;
        private double myCnt;
        private String typeName;

        public String getBase() {
            return base;
        }

        public double getCompanyCnt() {
            return companyCnt;
        }

        public double getMyCnt() {
            return myCnt;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setBase(String base) {
            this.base = base;
        }

        public void setCompanyCnt(double companyCnt) {
            this.companyCnt = companyCnt;
        }

        public void setMyCnt(double myCnt) {
            this.myCnt = myCnt;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

    }
}
