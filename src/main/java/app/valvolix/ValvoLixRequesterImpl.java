package app.valvolix;

import com.google.android.gms.tasks.Task;

/**
 * Concrete implementation of the {@link ValvoLixRequester} interface.
 */
public final class ValvoLixRequesterImpl implements ValvoLixRequester {

  /**
   * Stays the same for this wrapper's lifetime; every request goes to the same client.
   */
  private final ValvoLixClient client;

  ValvoLixRequesterImpl(ValvoLixClient client) {
    this.client = client;
  }

  @Override
  public Task<ValvoLixResult> requestValvoLix(ValvoLixRequest request) {
    // Results and errors arrive in the client's Task unchanged.
    return client.requestValvoLix(request);
  }
}
