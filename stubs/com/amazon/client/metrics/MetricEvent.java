// Stand-in for the device metrics service's metric event: counters and timers kept in memory.
package com.amazon.client.metrics;

import java.util.Map;
import java.util.TreeMap;

public class MetricEvent {

    private final String program;
    private final String source;
    private final Map<String, Double> counters = new TreeMap<>();
    private final Map<String, Double> timers = new TreeMap<>();

    MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public synchronized void incrementCounter(String name, double value) {
        add(counters, name, value);
    }

    public synchronized void addCounter(String name, double value) {
        add(counters, name, value);
    }

    /**
     * @param value the elapsed time in milliseconds; timers of the same name add up
     */
    public synchronized void addTimer(String name, double value) {
        add(timers, name, value);
    }

    private static void add(Map<String, Double> values, String name, double value) {
        Double old = values.get(name);
        values.put(name, old == null ? value : old + value);
    }

    @Override
    public synchronized String toString() {
        return program + "/" + source + " counters=" + counters + " timers=" + timers;
    }
}
