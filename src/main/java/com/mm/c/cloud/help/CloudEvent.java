package com.mm.c.cloud.help;

import com.mm.c.cloud.EnumCloudEventType;

/**
 * A cloud account event posted on the bus: its type, its data, and while refreshing a status text
 * and the progress.
 */
public class CloudEvent<T> {
    private final EnumCloudEventType type;
    private final T data;
    private final String status;
    private final int progress;

    public CloudEvent(EnumCloudEventType type, T data) {
        this(type, data, null, 0);
    }

    public CloudEvent(EnumCloudEventType type, T data, int progress) {
        this(type, data, null, progress);
    }

    public CloudEvent(EnumCloudEventType type, T data, String status, int progress) {
        this.type = type;
        this.data = data;
        this.status = status;
        this.progress = progress;
    }

    public EnumCloudEventType getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
