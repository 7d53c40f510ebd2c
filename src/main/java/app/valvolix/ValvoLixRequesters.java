package app.valvolix;

import android.content.Context;

/**
 * Provides a way to create age signals API clients instances.
 */
public abstract class ValvoLixRequesters {

  /**
   * Creates a new instance of the age signals API client with the given context.
   *
   * @param context The caller's context.
   * @return A new instance of the age signals API client.
   */
  public static ValvoLixRequester create(Context context) {
    // Each call builds a new client and wrapper; nothing is cached or shared between the
    // requesters it returns.
    return new ValvoLixRequesterImpl(new ValvoLixClient(context));
  }
}
