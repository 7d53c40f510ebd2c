package app.valvolix;

/**
 * The request passed to {@link ValvoLixRequester#requestValvoLix(ValvoLixRequest)}.
 *
 * <p>Create a new instance using {@link ValvoLixRequest#newBuilder()}.
 *
 */
public class ValvoLixRequest {

  /**
   * A request builder.
   *
   * <p>Create a new instance using the {@link ValvoLixRequest#newBuilder()} static factory method.
   *
   */
  public static class ValvoLixRequestBuilder {
    /** Creates an empty builder. */
    ValvoLixRequestBuilder(ValvoLixRequestOptions unused) {}

    /**
     * The builder holds no fields, so every built request is empty and carries null options.
     */
    public ValvoLixRequest build() {
      return new ValvoLixRequest(null);
    }

  }

  /**
   * Creates a new builder.
   *
   * @return A new builder for constructing an ValvoLixRequest.
   */
  public static ValvoLixRequestBuilder newBuilder() {
    // Passes null options, and the builder constructor discards its argument anyway.
    return new ValvoLixRequestBuilder(null);
  }

  /** Creates an empty request. */
  ValvoLixRequest(ValvoLixRequestOptions unused) {}

}
