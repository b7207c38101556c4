/*
 * Declares one processing step that maps an input MetricData to an output.
 */
package com.mm.c.cloud.lib.metric;

public interface MetricProcessChain {

    MetricData process(MetricData input);
}
