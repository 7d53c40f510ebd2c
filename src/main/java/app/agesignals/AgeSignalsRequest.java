package app.agesignals;

/**
 * The request passed to {@link AgeSignalsRequester#requestAgeSignals(AgeSignalsRequest)}.
 *
 * <p>Create a new instance using {@link AgeSignalsRequest#newBuilder()}.
 *
 */
public class AgeSignalsRequest {

  /**
   * A request builder.
   *
   * <p>Create a new instance using the {@link AgeSignalsRequest#newBuilder()} static factory method.
   *
   */
  public static class AgeSignalsRequestBuilder {
    /** Creates an empty builder. */
    AgeSignalsRequestBuilder(AgeSignalsRequestOptions unused) {}

    /**
     * The builder holds no fields, so every built request is empty and carries null options.
     */
    public AgeSignalsRequest build() {
      return new AgeSignalsRequest(null);
    }

  }

  /**
   * Creates a new builder.
   *
   * @return A new builder for constructing an AgeSignalsRequest.
   */
  public static AgeSignalsRequestBuilder newBuilder() {
    // Passes null options, and the builder constructor discards its argument anyway.
    return new AgeSignalsRequestBuilder(null);
  }

  /** Creates an empty request. */
  AgeSignalsRequest(AgeSignalsRequestOptions unused) {}

}
