package com.garbedor.hr365.entity.msgevent;

/**
 * Posted when a customer has been added. Carries no data.
 */
public class AddCustomer {
}
