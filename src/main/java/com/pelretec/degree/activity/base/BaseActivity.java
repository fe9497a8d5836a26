/*
 * Locks the screen to portrait, records the top activity and the count of started activities in
 * BaseApplication, reports resume and pause to the analytics agent, and runs repeating interval
 * tasks only between onResume and onPause. Tasks live in one static list shared by every
 * BaseActivity. onResume creates a Handler and schedules them, and each run reschedules through
 * the activity its weak reference points to. onPause removes the callbacks and drops the Handler,
 * so the chain stops.
 */
package com.pelretec.degree.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.common.net.API;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends FragmentActivity {

    /**
     * Shared by all instances and created on the first registration. Tasks registered in one
     * activity run in whichever BaseActivity resumes next, since onResume repoints every task's
     * reference to itself.
     */
    private static ArrayList<IntervalTask> intervalTasks;
    // for timer only
    private Handler handler;

    private HashMap<String, Object> listenerRef = new HashMap<String, Object>();

    /**
     * Tasks are matched by id through IntervalTask.equals. A new task is added and scheduled, but
     * nothing is posted until onResume has created the Handler. A task whose id is already
     * registered is not added again; only the stored task's activity reference is updated.
     */
    public synchronized void registerForgroundIntervalTask(IntervalTask task) {

        if (intervalTasks == null) {
            intervalTasks = new ArrayList<BaseActivity.IntervalTask>();
        }

        if (!intervalTasks.contains(task)) {
            task.baseActivityRef = new WeakReference<BaseActivity>(this);
            intervalTasks.add(task);
            scheduleTask();
        } else {
            task = intervalTasks.get(intervalTasks.indexOf(task));
            task.baseActivityRef = new WeakReference<BaseActivity>(this);
        }

    }

    public synchronized void unregisterForgroundIntervalTask(IntervalTask task) {
        // The callback is removed only when the task was in the list and a Handler exists, that
        // is, between onResume and onPause.
        if (intervalTasks != null && intervalTasks.remove(task) && handler != null) {
            handler.removeCallbacks(task.delegateRunnable);
        }
    }

    public boolean addListenerRef(String tag, Object listener) {
        // Returns true when the tag had no earlier non-null listener; an existing listener is
        // replaced either way.
        return listenerRef.put(tag, listener) == null;
    }

    public boolean removeListenerRef(String tag) {
        return listenerRef.remove(tag) != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.setTopActivity(this);

        // The Handler is created only when tasks exist, so with none registered, scheduling stays
        // a no-op until the next resume.
        if (intervalTasks != null && intervalTasks.size() > 0) {
            handler = new Handler();

            // make sure within handler, we can get BaseActivity
            for (final IntervalTask task : intervalTasks) {
                task.baseActivityRef = new WeakReference<BaseActivity>(this);
            }

            scheduleTask();
        }

        MobclickAgent.onResume(this);
    }

    /**
     * Posts each task for the time left in its interval. With interval 5000 ms and a last fire
     * 3000 ms ago, it is posted with a 2000 ms delay. A task that never fired has lastFireTime 0,
     * so the remainder is negative and it is posted at once.
     */
    private void scheduleTask() {
        if (intervalTasks != null && handler != null && intervalTasks.size() > 0) {
            for (final IntervalTask task : intervalTasks) {
                long remainedTime = task.interval
                        - (System.currentTimeMillis() - task.lastFireTime);
                if (remainedTime > 0) {
                    handler.removeCallbacks(task.delegateRunnable);
                    handler.postDelayed(task.delegateRunnable, remainedTime);
                } else {
                    handler.post(task.delegateRunnable);
                }
            }
        }
    }

    private void unscheduleTask() {
        if (intervalTasks != null && handler != null && intervalTasks.size() > 0) {
            for (final IntervalTask task : intervalTasks) {
                handler.removeCallbacks(task.delegateRunnable);
            }
        }
        // Without a Handler, later scheduleTask calls do nothing until onResume, including the one
        // a task makes after firing.
        handler = null;
    }

    public static class IntervalTask {

        private final int id;
        private Runnable runnable;
        private long lastFireTime;
        private long interval;
        private WeakReference<BaseActivity> baseActivityRef;
        // delegate for avoid activity has been destroyed
        private Runnable delegateRunnable = new Runnable() {

            @Override
            public void run() {
                // Stamped before the task runs, so the next delay counts from the start of this
                // run.
                lastFireTime = System.currentTimeMillis();
                runnable.run();
                // The weak reference lets the activity be collected; if it is gone, reposting ends
                // here.
                BaseActivity activity = baseActivityRef.get();
                if (activity != null) {
                    activity.scheduleTask();
                }
            }
        };

        public IntervalTask(int id, Runnable runnable, long interval) {
            this.runnable = runnable;
            this.interval = interval;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by id alone, and contains, indexOf and remove on the task list go by it.
            return (o instanceof IntervalTask) && id == ((IntervalTask) o).id;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ++BaseApplication.startedActivityCount;
    }

    @Override
    protected void onStop() {
        super.onStop();
        --BaseApplication.startedActivityCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listenerRef.clear();
        API.cancelByContextRef(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unscheduleTask();
        MobclickAgent.onPause(this);
    }

}
