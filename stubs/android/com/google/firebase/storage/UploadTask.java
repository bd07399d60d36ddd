// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), written from this project's callers.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * A finished upload; listeners hear its outcome on the main thread.
 */
public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }

    /**
     * The state of an upload.
     */
    public static class TaskSnapshot {
    }
}
