/*
 * Keeps one process-wide list of activities in push order; getTopActivity returns the latest entry
 * still present, or null when empty. Duplicates are kept, and pop removes the first matching
 * entry.
 */
package com.zaldeto.reader.common.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	private List<Activity> activities = new ArrayList<>();
	private static ActivityStack instance = new ActivityStack();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	public void push(Activity activity) {
		activities.add(activity);
	}

	public void pop(Activity activity) {
		activities.remove(activity);
	}

	public Activity getTopActivity() {
		return getInstance().activities.size() > 0 ? getInstance().activities.get(getInstance().activities.size()-1) : null;
	}
}
