package app.agesignals;

import android.content.Context;

/**
 * Provides a way to create age signals API clients instances.
 */
public abstract class AgeSignalsRequesters {

  /**
   * Creates a new instance of the age signals API client with the given context.
   *
   * @param context The caller's context.
   * @return A new instance of the age signals API client.
   */
  public static AgeSignalsRequester create(Context context) {
    // Each call builds a new client and wrapper; nothing is cached or shared between the
    // requesters it returns.
    return new AgeSignalsRequesterImpl(new AgeSignalsClient(context));
  }
}
