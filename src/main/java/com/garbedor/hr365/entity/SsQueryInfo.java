/*
 * Fastjson-bound result of a query: header fields such as user name, company and credentials code,
 * plus a list of monthly Detail rows. Annotations rename the wire keys to the Java fields, so
 * changing a JSONField name changes which key is read.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SsQueryInfo {

    /**
     * declare_wages is bound to base as an int, while the Detail payments are kept as strings.
     */
    @JSONField(name = "declare_wages")
    private int base;
    /**
     * department_name is stored as company, distinct from Detail.companyName, which comes from
     * enterprise_name.
     */
    @JSONField(name = "department_name")
    private String company;
    @JSONField(name = "credentials_code")
    private String credentialsCode;
    /**
     * details has no annotation, so it binds under the key details and stays null when that key is
     * absent.
     */
    private List<Detail> details;
    @JSONField(name = "user_name")
    private String userName;

    public int getBase() {
        return base;
    }

    public String getCompany() {
        return company;
    }

    public String getCredentialsCode() {
        return credentialsCode;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public String getUserName() {
        return userName;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCredentialsCode(String credentialsCode) {
        this.credentialsCode = credentialsCode;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Detail is a non-static inner class, so creating one outside fastjson needs an enclosing
     * SsQueryInfo instance.
     */
    public class Detail {
        @JSONField(name = "enterprise_name")
        private String companyName;
        @JSONField(name = "enterprise_payment")
        private String companyPayment;
        private int month;
        @JSONField(name = "personal_payment")
        private String personalPayment;
        /**
         * insurance_type fills the int type, while the JSON key type fills the string typeName
         * below; the two are easy to confuse when editing the mapping.
         */
        @JSONField(name = "insurance_type")
        private int type;

        @JSONField(name = "type")
        private String typeName;
        /**
         * year and month bind by their own names and place each row in its period.
         */
        private int year;

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyPayment() {
            return companyPayment;
        }

        public int getMonth() {
            return month;
        }

        public String getPersonalPayment() {
            return personalPayment;
        }

        public int getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getYear() {
            return year;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setCompanyPayment(String companyPayment) {
            this.companyPayment = companyPayment;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setPersonalPayment(String personalPayment) {
            this.personalPayment = personalPayment;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setYear(int year) {
            this.year = year;
        }

    }

}
