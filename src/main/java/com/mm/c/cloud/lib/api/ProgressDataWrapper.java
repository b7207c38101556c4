package com.mm.c.cloud.lib.api;

/**
 * One progress report of a long task: how far it is (0 to 100), whether it is done, a message and
 * the data it works on.
 */
public class ProgressDataWrapper<T> {
    private final boolean completed;
    private final int progress;
    private final String message;
    private final T data;

    public ProgressDataWrapper(boolean completed, int progress, String message) {
        this(completed, progress, message, null);
    }

    public ProgressDataWrapper(boolean completed, int progress, String message, T data) {
        this.completed = completed;
        this.progress = progress;
        this.message = message;
        this.data = data;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getProgress() {
        return progress;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
