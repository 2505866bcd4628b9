/*
 * Wraps the default EventBus. register and unregister check the current state first, so repeated
 * or unmatched calls do nothing.
 */
package com.garbedor.hr365.util;

import de.greenrobot.event.EventBus;

public class EventBusUtil {

	/**
	 * 注册Event
	 */
	public static void register(Object receiver) {
		if (!EventBus.getDefault().isRegistered(receiver)) {
			EventBus.getDefault().register(receiver);
		}
	}
	
	/**
	 * 发送Event
	 */
	public static void sendEvent(Object object) {
		EventBus.getDefault().post(object);
	}
	
	/**
	 * 反注册Event
	 */
	public static void unregister(Object receiver) {
		if (EventBus.getDefault().isRegistered(receiver)) {
			EventBus.getDefault().unregister(receiver);
		}
	}
}
