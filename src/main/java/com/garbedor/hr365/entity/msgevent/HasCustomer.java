package com.garbedor.hr365.entity.msgevent;

/**
 * Tells the order steps that a customer now exists. Carries no data.
 */
public class HasCustomer {
}
