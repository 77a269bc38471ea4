// Replacement for xUtils' TaskHandler interface: only the members this app calls.
package com.lidroid.xutils.task;

/**
 * Control surface of a running task (common.task.ExecutableTask implements it; the app only calls
 * cancel()).
 */
public interface TaskHandler {

    void cancel();
}
