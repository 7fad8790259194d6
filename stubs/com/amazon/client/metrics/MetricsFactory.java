// Stand-in for the device metrics service's factory of metric events.
package com.amazon.client.metrics;

public interface MetricsFactory {

    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
