package com.dorravex.OAConnect.base.screen;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理：BaseActivity 在 onCreate 时入栈、onDestroy 时出栈，栈顶即当前界面。
 */
public class ScreenManager {
    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing (as it
     * is when BaseActivity.onDestroy pops itself).
     */
    public synchronized void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 栈顶界面；栈为空时为 null
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public synchronized boolean containsActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops from the top until an activity of class cls is on top. With null, or a class not in
     * the stack, every activity is popped.
     */
    public synchronized void popAllActivityExceptNamed(Class<?> cls) {
        while (!activityStack.isEmpty()) {
            Activity activity = currentActivity();
            if (cls != null && activity.getClass().equals(cls)) {
                break;
            }
            popActivity(activity);
        }
    }
}
