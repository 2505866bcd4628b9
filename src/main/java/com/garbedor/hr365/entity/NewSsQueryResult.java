/*
 * Declares an empty type with no fields or methods.
 */
package com.garbedor.hr365.entity;

public class NewSsQueryResult {
}
