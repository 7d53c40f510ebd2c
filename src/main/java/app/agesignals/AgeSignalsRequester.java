package app.agesignals;

import com.google.android.gms.tasks.Task;

/**
 * An interface for requesting information from the Google Play Age Signals API.
 */
public interface AgeSignalsRequester {

  /**
   * Asynchronously requests age signals.
   *
   * @param request The request for age signals data.
   */
  Task<AgeSignalsResult> requestAgeSignals(AgeSignalsRequest request);
}
