/*
 * Lazily created singleton that keeps every activity passed to addActivity() so
 * finishAllActivity() can end them together.
 */
package com.pririlor.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理, 用于退出程序
 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束所有还没结束的Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing after the loop leaves the stack empty for later additions.
		activityStack.clear();
	}
}
