package app.agesignals;

import android.content.Intent;

/**
 * Holds the {@link Intent} used to bind the age signals service.
 */
abstract class AgeSignalsIntents {

  /** Intent used by {@link AgeSignalsClient} to find a matching service. */
  static final Intent BIND_INTENT =
      new Intent("com.google.android.finsky.ageverification.BIND").setPackage("com.android.vending");
}
