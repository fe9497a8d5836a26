package com.pelretec.degree.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /**
     * True when this process is the app's main one, i.e. its name is the package name. If the
     * process can't be found in the running list it is taken to be the main process.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        return processName == null || processName.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
