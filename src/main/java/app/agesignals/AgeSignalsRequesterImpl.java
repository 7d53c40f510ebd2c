package app.agesignals;

import com.google.android.gms.tasks.Task;

/**
 * Concrete implementation of the {@link AgeSignalsRequester} interface.
 */
public final class AgeSignalsRequesterImpl implements AgeSignalsRequester {

  /**
   * Stays the same for this wrapper's lifetime; every request goes to the same client.
   */
  private final AgeSignalsClient client;

  AgeSignalsRequesterImpl(AgeSignalsClient client) {
    this.client = client;
  }

  @Override
  public Task<AgeSignalsResult> requestAgeSignals(AgeSignalsRequest request) {
    // Results and errors arrive in the client's Task unchanged.
    return client.requestAgeSignals(request);
  }
}
