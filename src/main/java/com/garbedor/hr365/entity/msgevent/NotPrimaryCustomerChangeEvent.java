/*
 * Carries the Customer passed to the constructor; with no setter, the event always returns that
 * same reference.
 */
package com.garbedor.hr365.entity.msgevent;

import com.garbedor.hr365.entity.Customer;

public class NotPrimaryCustomerChangeEvent {

    private Customer customer;

    public NotPrimaryCustomerChangeEvent(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }
}
