/*
 * Exposes a constant version string declared with static type Object.
 */
package com.garbedor.hr365.api;

public class AppVersion {
	public static final Object VERSION = "1.0";
}
