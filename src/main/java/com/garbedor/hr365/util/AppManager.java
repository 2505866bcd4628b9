/*
 * Keeps one shared list of open activities so they can all be finished together and the main
 * screen's presence checked. getInstance creates the instance on first call. addActivity prunes
 * finishing entries before appending, exit finishes and empties the list, and isRunning scans it.
 */
package com.garbedor.hr365.util;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 此类设计目的是一个单例
 * <p>
 * 单例的使用场合：全局只有一个实例。
 * </p>
 * AppManager类用来管理所有的Activity对象
 */
public class AppManager extends Application {

	private List<Activity> activities;

	private static AppManager instance;

	private AppManager() {
		activities = new LinkedList<Activity>();
	}

	/**
	 * 单例模式中获取唯一的AppManager实例
	 */
	public static AppManager getInstance() {
		if (null == instance) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		// Dropping activities that are already finishing on each add keeps the list from growing.
		// Removing through the iterator avoids a ConcurrentModificationException.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activities.add(activity);
	}
	
    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Emptying the list after finishing means a later isRunning returns false and a second
		// exit does nothing.
		activities.clear();
	}
	
	/**
     * 判断主程序是否运行
     */
	public boolean isRunning() {
		boolean isRun = false;
		for (Activity activity : activities) {
			// The match is on the fully qualified class name, and an instance that is finishing
			// does not count as running.
			if (!activity.isFinishing() && "com.garbedor.hr365.MainActivity".equals(activity.getComponentName().getClassName())) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}
}
