/*
 * Keeps a static stack of activities registered with addActivity so the most recently added one
 * can later be finished and removed. The stack is shared by all callers and created on the first
 * add.
 */
package com.fenlevo.staticvalue;

import android.app.Activity;

import java.util.Stack;

public class ActivityManager {
	private ActivityManager() {
	}

	private static volatile ActivityManager instance = null;
	@SuppressWarnings("rawtypes")
	private static Stack stackActivity = null;

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** 
	 * 添加Activity 到堆栈 
	 * */
	@SuppressWarnings("unchecked")
	public void addActivity(Activity activity) {
		if (stackActivity == null) {
			stackActivity = new Stack();
		}
		stackActivity.add(activity);
	}

	/**
	 * Needs at least one prior addActivity call: the stack is created there, and lastElement
	 * throws on an empty Stack.
	 */
	public void finishActivity() {
		Activity activity = (Activity)stackActivity.lastElement();
		finishActivity(activity);
	}

	/** 
	 * 结束指定的Activity 
	 */
	private void finishActivity(Activity activity) {
		if (activity != null) {
			stackActivity.remove(activity);
			activity.finish();
		}
	}
	
}
