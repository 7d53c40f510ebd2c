package app.valvolix;

import com.google.android.gms.tasks.Task;

/**
 * An interface for requesting information from the Google Play Age Signals API.
 */
public interface ValvoLixRequester {

  /**
   * Asynchronously requests age signals.
   *
   * @param request The request for age signals data.
   */
  Task<ValvoLixResult> requestValvoLix(ValvoLixRequest request);
}
