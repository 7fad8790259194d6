/*
 * Process-wide registry of CloudDriveTask objects, created lazily on the first getInstance call
 * and shared by all callers.
 */
package com.amazon.clouddrive.task;

import java.util.Vector;

/**
 * Collection of tasks
 */
public class GlobalTasks {
    
    private static GlobalTasks sInstance = null;
    
    public static synchronized GlobalTasks getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalTasks();
        }
        return sInstance;
    }
    
    private Vector<CloudDriveTask> mCloudDriveTasks = new Vector<CloudDriveTask>();
    
    public void addTask(CloudDriveTask task) {
        // No duplicate check is made, so a task added twice is listed twice, and one removeTask
        // call drops only its first occurrence.
        mCloudDriveTasks.add(task);
    }
    
    public void removeTask(CloudDriveTask task) {
        mCloudDriveTasks.remove(task);
    }
    
    /**
     * The live vector is returned, so callers see later additions and removals.
     */
    public Vector<CloudDriveTask> getTasks() {
        return mCloudDriveTasks;
    }
    
    /**
     * Returns a new vector, which is empty when nothing matches; tasks with a null id never match.
     */
    public Vector<CloudDriveTask> findTaskById(String id) {
        Vector<CloudDriveTask> results = new Vector<CloudDriveTask>();
        for (CloudDriveTask task : mCloudDriveTasks) {
            if (task.getId() != null && task.getId().equals(id)) {
                results.add(task);
            }
        }
        return results;
    }
}
