/*
 * Queries the activity manager's running tasks. One method names the top activity of the most
 * recent task, and the other checks whether any task's top activity belongs to a given package.
 */
package com.britedor.roundee.util.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CActivity {

    public static String getTopClass(Context context) {
        String result = null;
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Asking for 1 returns only the most recent task. The result stays null when no
                // task is reported or no context is given.
                List<ActivityManager.RunningTaskInfo> taskInfoes = activityManager.getRunningTasks(1);
                if (taskInfoes != null && taskInfoes.size() > 0) {
                    result = taskInfoes.get(0).topActivity.getClassName();
                }
            }
        }
        return result;
    }

    public static boolean isRunningTask(Context context, String packagName) {
        if (context != null && packagName != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // Integer.MAX_VALUE asks for every task, but only each task's top activity is
                // compared. A package whose activity sits below another app's activity in the same
                // task is not found.
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
                if (tasks != null) {
                    for (ActivityManager.RunningTaskInfo info : tasks) {
                        if (packagName.equals(info.topActivity.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
