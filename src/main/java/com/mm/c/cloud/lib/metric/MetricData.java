package com.mm.c.cloud.lib.metric;

import java.util.HashMap;
import java.util.Map;

/**
 * One metric record: its name and its named values.
 */
public class MetricData {
    private final String name;
    private final Map<String, Object> values = new HashMap<>();

    public MetricData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
