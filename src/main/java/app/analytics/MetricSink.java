package app.analytics;

/** Metric sink that ignores recorded values. */
public final class MetricSink {
    /**
     * The private constructor makes this the only instance, and record discards every value.
     */
    public static final MetricSink INSTANCE = new MetricSink();
    private MetricSink() {}

    /** Does nothing. */
    public final void record(double value) {
    }
}
