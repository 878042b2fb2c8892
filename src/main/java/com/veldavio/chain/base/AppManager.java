/*
 * Keeps a process-wide list of activities so that callers can finish a given screen, or every
 * screen of one class, from anywhere.
 */
package com.veldavio.chain.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stack of open activities; BaseActivity adds itself on create and removes itself on destroy.
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    /**
     * synchronized so that two threads cannot create two instances.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it if it is still running.
     */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        // An activity that is already finishing is only dropped from the list and is not finished
        // twice.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivitiesByClass(Class<?> cls) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // Exact class match, so subclasses of cls stay open.
            if (activity.getClass().equals(cls)) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // looping.
                it.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
