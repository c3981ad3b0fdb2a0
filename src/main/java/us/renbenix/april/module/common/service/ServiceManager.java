/*
 * Process-wide singleton list of Runnables: any thread may add a task, and each AlarmService start
 * runs them all. Adding and snapshotting lock on the instance, while the tasks run outside the
 * lock. A task may therefore add another without deadlock, and the new task waits for the next
 * run.
 */
package us.renbenix.april.module.common.service;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.common.log.Logger;

/**
 * The background tasks that AlarmService runs each time it starts.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();
    /**
     * Tasks are never removed, so each one runs on every later start.
     */
    private final List<Runnable> tasks = new ArrayList<>();

    public static ServiceManager getInstance() {
        return instance;
    }

    public synchronized void addTask(Runnable task) {
        tasks.add(task);
    }

    /** Runs every task in the order added; a failing task does not stop the others. */
    public void runTasks() {
        List<Runnable> copy;
        synchronized (this) {
            // Running from a copy lets addTask proceed during a long run without a
            // ConcurrentModificationException.
            copy = new ArrayList<>(tasks);
        }
        for (Runnable task : copy) {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.e("ServiceManager :runTasks: " + task.getClass().getSimpleName() + " failed: " + e);
            }
        }
    }
}
