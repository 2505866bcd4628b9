/*
 * Holds the Customer given at construction; no setter exists, so getCustomer always returns that
 * reference.
 */
package com.garbedor.hr365.entity.msgevent;

import com.garbedor.hr365.entity.Customer;

public class PrimaryCustomerChangeEvent {

    private Customer customer;

    public PrimaryCustomerChangeEvent(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }
}
